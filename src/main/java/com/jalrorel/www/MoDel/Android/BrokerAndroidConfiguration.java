/*
 * Holds process-wide SOAP settings in static fields and builds the ksoap2 request object, envelope
 * and transport from them. Callers set the URL, and optionally the namespaces and timeout, first.
 * createClient, createEnvelope and createTransport then read whatever values are current at the
 * moment of each call.
 */
package com.jalrorel.www.MoDel.Android;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.Transport;

public final class BrokerAndroidConfiguration {

	/**
	 * Starts empty, so createTransport receives an empty URL until setWsUrl or setConfiguration
	 * has run.
	 */
	private static String sWsUrl = "";
	private static String sServiceNamespace = "http://www.ebbon-fleet.com/MoDel/Android";
	private static String sActionNamespace = "http://www.ebbon-fleet.com/MoDel/Android/BrokerAndroid/";
	private static int sTimeOut = 90000;

	private BrokerAndroidConfiguration() { }

	/**
	 * Replaces the URL and both namespaces together; the timeout keeps its current value.
	 */
	public static void setConfiguration(String wsUrl, String ns, String action){
		sWsUrl = wsUrl;
		sServiceNamespace = ns;
		sActionNamespace = action;
	}

	public static String getWsUrl() {
		return sWsUrl;
	}
	public static void setWsUrl(String wsUrl){
		sWsUrl = wsUrl;
	}

	public static String getNamespace() {
		return sServiceNamespace;
	}
	public static void setNamespace(String ns){
		sServiceNamespace = ns;
	}

	public static String getActionNamespace(){
		return sActionNamespace;
	}
	public static void setActionNamespace(String action){
		sActionNamespace = action;
	}

	public static int getTimeOut() {
		return sTimeOut;
	}
	public static void setTimeOut(int timeout) {
		sTimeOut = timeout;
	}

	/**
	 * The request object is tagged with the service namespace current at this call, not with the
	 * action namespace.
	 */
	public static SoapObject createClient(String method) {
		return new SoapObject(sServiceNamespace, method);
	}

	public static SoapSerializationEnvelope createEnvelope(SoapObject objClient) {
		return KSHelper.createEnvelope(objClient);
	}

	public static Transport createTransport(String method) {
		return KSHelper.createTransport(BrokerAndroidConfiguration.class, method, getWsUrl(), sTimeOut);
	}

}
