/*
 * Wraps a second SOAP service the same way Android does, but takes all endpoint settings from
 * BrokerAndroidConfiguration. Each method builds a request named after its operation and adds its
 * parameters. It then sends the request with the broker action namespace followed by the operation
 * name, logs completion, and reads the response. Binary data travels as base64 text in both
 * directions. Event lists are sent as a SOAP array of PdaClientEvent2 elements.
 */
package com.jalrorel.www.MoDel.Android;

import android.util.Log;

import com.jalrorel.www.MoDel.Entities.ClientVersion;
import com.jalrorel.www.MoDel.Entities.CurrentRoutes;
import com.jalrorel.www.MoDel.Entities.PdaClientEvent2;

import java.io.IOException;

import ksoap2.generator.KSHelper;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.Transport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Has no fields; each call reads its settings from BrokerAndroidConfiguration at the moment it
 * runs.
 */
public class BrokerAndroid {

	public ClientVersion checkForUpdate(String appVersion, String osVersion)
			throws HttpResponseException, IOException, XmlPullParserException,
			SoapFault {
		SoapObject soapClient = BrokerAndroidConfiguration.createClient("CheckForUpdate");
		// The app version goes out under the name "version" here, while getCurrentRoute uses
		// "appVersion". Property names must match what each operation expects, so the two requests
		// can't share code blindly.
		soapClient.addProperty("version", appVersion);
		soapClient.addProperty("osVersion", osVersion);
		SoapSerializationEnvelope envelope = BrokerAndroidConfiguration.createEnvelope(soapClient);
		Transport transport = BrokerAndroidConfiguration.createTransport("CheckForUpdate");

		transport.call(BrokerAndroidConfiguration.getActionNamespace() + "CheckForUpdate", envelope);
		Log.d("BrokerAndroid service", "CheckForUpdate is completed");

		// The reply is turned into a ClientVersion with no null check.
		return KSHelper.getInstanceFromSoapObject(envelope.getResponse(), ClientVersion.class);
	}

	/**
	 * Sends the app and OS versions and turns the reply into CurrentRoutes, again with no null
	 * check.
	 */
	public CurrentRoutes getCurrentRoute(String appVersion, String osVersion)
			throws HttpResponseException, IOException, XmlPullParserException,
			SoapFault {
		SoapObject soapClient = BrokerAndroidConfiguration.createClient("GetCurrentRoute");
		soapClient.addProperty("appVersion", appVersion);
		soapClient.addProperty("osVersion", osVersion);
		SoapSerializationEnvelope envelope = BrokerAndroidConfiguration.createEnvelope(soapClient);
		Transport transport = BrokerAndroidConfiguration.createTransport("GetCurrentRoute");

		transport.call(BrokerAndroidConfiguration.getActionNamespace() + "GetCurrentRoute", envelope);
		Log.d("BrokerAndroid service", "GetCurrentRoute is completed");

		return KSHelper.getInstanceFromSoapObject(envelope.getResponse(), CurrentRoutes.class);
	}

	public void testUpload(byte[] data) throws HttpResponseException,
			IOException, XmlPullParserException, SoapFault {
		SoapObject soapClient = BrokerAndroidConfiguration.createClient("TestUpload");
		// The bytes are base64-encoded into a primitive typed base64 in the SOAP encoding
		// namespace; every three input bytes become four characters, so six bytes are sent as
		// eight characters.
		soapClient.addProperty("data",
				new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/",
						"base64", Base64.encode(data)));
		SoapSerializationEnvelope envelope = BrokerAndroidConfiguration.createEnvelope(soapClient);
		Transport transport = BrokerAndroidConfiguration.createTransport("TestUpload");

		transport.call(BrokerAndroidConfiguration.getActionNamespace() + "TestUpload", envelope);
		Log.d("BrokerAndroid service", "TestUpload is completed");

		// Raises a SoapFault if the service answered with one
		envelope.getResponse();
	}

	public byte[] testDownload() throws HttpResponseException, IOException,
			XmlPullParserException, SoapFault {
		SoapObject soapClient = BrokerAndroidConfiguration.createClient("TestDownload");
		SoapSerializationEnvelope envelope = BrokerAndroidConfiguration.createEnvelope(soapClient);
		Transport transport = BrokerAndroidConfiguration.createTransport("TestDownload");

		transport.call(BrokerAndroidConfiguration.getActionNamespace() + "TestDownload", envelope);
		Log.d("BrokerAndroid service", "TestDownload is completed");

		// The reply is cast to SoapPrimitive and its text is decoded back to bytes, so a reply of
		// any other type throws ClassCastException.
		return Base64.decode(((SoapPrimitive) envelope.getResponse())
				.toString());
	}

	public void sendEvents(PdaClientEvent2[] events)
			throws HttpResponseException, IOException, XmlPullParserException,
			SoapFault {
		SoapObject soapClient = BrokerAndroidConfiguration.createClient("SendEvents");
		// Each event becomes an element named PdaClientEvent2 in the Entities namespace, matching
		// the service's entity type.
		soapClient.addProperty("events", KSHelper.createSoapArray(events,
				"http://www.ebbon-fleet.com/MoDel/Entities",
				"PdaClientEvent2"));
		SoapSerializationEnvelope envelope = BrokerAndroidConfiguration.createEnvelope(soapClient);
		Transport transport = BrokerAndroidConfiguration.createTransport("SendEvents");

		transport.call(BrokerAndroidConfiguration.getActionNamespace() + "SendEvents", envelope);
		Log.d("BrokerAndroid service", "SendEvents is completed");

		// Raises a SoapFault if the service answered with one
		envelope.getResponse();
	}

	/**
	 * Sends the app version and returns the reply text, or null when the response is null.
	 */
	public String serverStatus(String appVersion) throws HttpResponseException,
			IOException, XmlPullParserException, SoapFault {
		SoapObject soapClient = BrokerAndroidConfiguration.createClient("ServerStatus");
		soapClient.addProperty("appVersion", appVersion);
		SoapSerializationEnvelope envelope = BrokerAndroidConfiguration.createEnvelope(soapClient);
		Transport transport = BrokerAndroidConfiguration.createTransport("ServerStatus");

		transport.call(BrokerAndroidConfiguration.getActionNamespace() + "ServerStatus", envelope);
		Log.d("BrokerAndroid service", "ServerStatus is completed");

		if ((envelope.getResponse() == null)) {
			return null;
		}

		return envelope.getResponse().toString();
	}
}
