/*
 * Namespace URIs; PdaHeadersUri equals the literal RouteConfiguration passes to
 * BrokerAndroidConfiguration.
 */
package com.renmeza.model_v2.common;

public class SharedNamespaces {
    public static final String Entities = "http://www.fleetvendor.example/MoDel/Entities";
    public static final String PdaHeadersUri = "http://www.fleetvendor.example/MoDel/Android";
}
