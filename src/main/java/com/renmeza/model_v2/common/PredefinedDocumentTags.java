/*
 * Document tag keys; each string equals the name of its constant.
 */
package com.renmeza.model_v2.common;

public class PredefinedDocumentTags {
    public static final String ReturnVehicleRegNo = "ReturnVehicleRegNo";
    public static final String ReturnVehicleUniqueId = "ReturnVehicleUniqueId";
}
