/*
 * Holds the static endpoint URL, service namespace, action namespace and timeout that every
 * Android request reads, and builds the request object, envelope and transport from them. Values
 * change through setConfiguration or the single setters. createClient and createTransport read the
 * values current when they run, so a change affects only requests built after it.
 */
package com.jalrorel.www.MoDel.Android;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.Transport;

/**
 * Service config
 */
public final class AndroidConfiguration {

  /**
   * Read only through getWsUrl when a transport is created.
   */
  private static String sWsUrl = "";
  private static String sServiceNamespace = "http://www.ebbon-fleet.com/MoDel/Android";
  /**
   * Ends with a slash because Android appends operation names to it directly.
   */
  private static String sActionNamespace = "http://www.ebbon-fleet.com/MoDel/Android/Android/";
  /**
   * Passed unchanged to KSHelper.createTransport for each new transport.
   */
  private static int sTimeOut = 90000;

  private AndroidConfiguration() {
  }

  /**
   * Replaces the URL and both namespaces together but leaves the timeout as it is.
   */
  public static void setConfiguration(String wsUrl, String namespace,
                                      String actionNamespace) {
    AndroidConfiguration.sWsUrl = wsUrl;
    AndroidConfiguration.sServiceNamespace = namespace;
    AndroidConfiguration.sActionNamespace = actionNamespace;
  }

  public static String getWsUrl() {
    return AndroidConfiguration.sWsUrl;
  }

  public static void setWsUrl(String wsUrl) {
    AndroidConfiguration.sWsUrl = wsUrl;
  }

  public static String getNamespace() {
    return AndroidConfiguration.sServiceNamespace;
  }

  public static void setNamespace(String namespace) {
    AndroidConfiguration.sServiceNamespace = namespace;
  }

  public static String getActionNamespace() {
    return AndroidConfiguration.sActionNamespace;
  }

  public static void setActionNamespace(String actionNamespace) {
    AndroidConfiguration.sActionNamespace = actionNamespace;
  }

  public static int getTimeOut() {
    return sTimeOut;
  }

  public static void setTimeOut(int timeOut) {
    sTimeOut = timeOut;
  }

  public static SoapObject createClient(String methodName) {
    // The request element takes the current service namespace, with the operation name as its
    // element name.
    return new SoapObject(sServiceNamespace, methodName);
  }

  public static SoapSerializationEnvelope createEnvelope(SoapObject soapClient) {
    return KSHelper.createEnvelope(soapClient);
  }

  /**
   * Passes this class, the operation name, the current URL and the timeout to KSHelper; a new
   * transport is made for every call.
   */
  public static Transport createTransport(String methodName) {
    return KSHelper.createTransport(AndroidConfiguration.class, methodName,
        getWsUrl(), sTimeOut);
  }
}
