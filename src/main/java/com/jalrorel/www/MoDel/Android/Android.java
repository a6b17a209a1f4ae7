/*
 * Wraps the operations of one SOAP service as Java methods. Each method follows the same order: it
 * builds a request with AndroidConfiguration.createClient, adds the arguments as named properties,
 * wraps the request in an envelope, and sends it through a fresh transport. The SOAP action for
 * the call is the configured action namespace followed by the operation name. After the call
 * returns it logs completion and reads envelope.getResponse(). Entity results are built from the
 * response by KSHelper, arrays are built from the response's child properties one at a time, and
 * scalar results are parsed from the response text. Endpoint and namespace values come from
 * AndroidConfiguration's static state as it stands when each call runs.
 */
package com.jalrorel.www.MoDel.Android;

import android.util.Log;

import com.jalrorel.www.MoDel.Entities.DeviceType;
import com.jalrorel.www.MoDel.Entities.Document2;
import com.jalrorel.www.MoDel.Entities.DocumentBinaryType;
import com.jalrorel.www.MoDel.Entities.DocumentStatus;
import com.jalrorel.www.MoDel.Entities.FlatCarOverall2;
import com.jalrorel.www.MoDel.Entities.FlatCarSelector2;
import com.jalrorel.www.MoDel.Entities.Form2;
import com.jalrorel.www.MoDel.Entities.MobileLocaleEntry;
import com.jalrorel.www.MoDel.Entities.Profile2;
import com.jalrorel.www.MoDel.Entities.SubmitResult;
import com.jalrorel.www.MoDel.Entities.Vehicle2;

import java.io.IOException;
import java.util.Date;

import ksoap2.generator.KSHelper;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.Transport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Has no fields, so every call reads its endpoint settings again from AndroidConfiguration rather
 * than from the instance.
 */
public class Android {

	/**
	 * Sends one document under the vehicle credentials and turns the reply into a SubmitResult; a
	 * fault in the reply surfaces as SoapFault from getResponse, and transport or parsing failures
	 * propagate as the declared exceptions.
	 */
	public SubmitResult submitDocument(String vehicleUid, String vehicleKey,
			Document2 document) throws HttpResponseException, IOException,
			XmlPullParserException, SoapFault {
		SoapObject soapClient = AndroidConfiguration.createClient("SubmitDocument");
		soapClient.addProperty("vehicleUid", vehicleUid);
		soapClient.addProperty("vehicleKey", vehicleKey);
		// The document's namespace is written out here rather than taken from
		// AndroidConfiguration.getNamespace(), so setNamespace does not change how this element is
		// qualified.
		soapClient.addProperty(KSHelper.createProperty(
				"http://www.ebbon-fleet.com/MoDel/Android",
				"document", document));
		SoapSerializationEnvelope envelope = AndroidConfiguration.createEnvelope(soapClient);
		Transport transport = AndroidConfiguration.createTransport("SubmitDocument");

		// The default action namespace ends with a slash, so the action becomes that namespace
		// followed directly by SubmitDocument; a replacement namespace set without the trailing
		// slash would run the two together.
		transport.call(AndroidConfiguration.getActionNamespace() + "SubmitDocument", envelope);
		// Reached only when transport.call returned without throwing, so the log marks a finished
		// round trip, not a successful result.
		Log.d("Android service", "SubmitDocument is completed");

		// Unlike the array and scalar methods, there is no null check here; whatever getResponse
		// returns goes straight to KSHelper.
		return KSHelper.getInstanceFromSoapObject(envelope.getResponse(), SubmitResult.class);
	}

	/**
	 * Returns null when the response is null, an empty array when the response has no child
	 * properties, and otherwise one Document2 per child in the order the response lists them.
	 */
	public Document2[] getDocuments(Long formId, Long profileId,
			String vehicleUid, String vehicleKey) throws HttpResponseException,
			IOException, XmlPullParserException, SoapFault {
		SoapObject soapClient = AndroidConfiguration.createClient("GetDocuments");
		soapClient.addProperty("formId", formId);
		soapClient.addProperty("profileId", profileId);
		soapClient.addProperty("vehicleUid", vehicleUid);
		soapClient.addProperty("vehicleKey", vehicleKey);
		SoapSerializationEnvelope envelope = AndroidConfiguration.createEnvelope(soapClient);
		Transport transport = AndroidConfiguration.createTransport("GetDocuments");

		transport.call(AndroidConfiguration.getActionNamespace() + "GetDocuments", envelope);
		Log.d("Android service", "GetDocuments is completed");

		// The null check has to come before the cast below, which reads the response again and
		// treats it as a SoapObject holding the list.
		if ((envelope.getResponse() == null)) {
			return null;
		}

		SoapObject objects = (SoapObject) envelope.getResponse();
		// For example, a response with three child properties gives an array of length 3, and
		// indexes 0 to 2 are each converted in turn.
		int count = objects.getPropertyCount();
		Document2[] result = new Document2[count];
		for (int i = 0; i < count; i++) {
			result[i] = (Document2) KSHelper
					.getInstanceFromSoapObject(objects
							.getProperty(i), Document2.class);
		}

		return result;
	}

	/**
	 * Same parameters and result handling as getDocuments; only the operation name, and so the
	 * action sent, differs.
	 */
	public Document2[] getAllDocuments(Long formId, Long profileId,
			String vehicleUid, String vehicleKey) throws HttpResponseException,
			IOException, XmlPullParserException, SoapFault {
		SoapObject soapClient = AndroidConfiguration.createClient("GetAllDocuments");
		soapClient.addProperty("formId", formId);
		soapClient.addProperty("profileId", profileId);
		soapClient.addProperty("vehicleUid", vehicleUid);
		soapClient.addProperty("vehicleKey", vehicleKey);
		SoapSerializationEnvelope envelope = AndroidConfiguration.createEnvelope(soapClient);
		Transport transport = AndroidConfiguration.createTransport("GetAllDocuments");

		transport.call(AndroidConfiguration.getActionNamespace() + "GetAllDocuments", envelope);
		Log.d("Android service", "GetAllDocuments is completed");

		if ((envelope.getResponse() == null)) {
			return null;
		}

		SoapObject objects = (SoapObject) envelope.getResponse();
		int count = objects.getPropertyCount();
		Document2[] result = new Document2[count];
		for (int i = 0; i < count; i++) {
			result[i] = (Document2) KSHelper
					.getInstanceFromSoapObject(objects
							.getProperty(i), Document2.class);
		}

		return result;
	}

	/**
	 * Identifies the document by its own uid and key instead of vehicle credentials.
	 */
	public DocumentStatus getDocumentStatus(String documentUid,
			String documentKey) throws HttpResponseException, IOException,
			XmlPullParserException, SoapFault {
		SoapObject soapClient = AndroidConfiguration.createClient("GetDocumentStatus");
		soapClient.addProperty("documentUid", documentUid);
		soapClient.addProperty("documentKey", documentKey);
		SoapSerializationEnvelope envelope = AndroidConfiguration.createEnvelope(soapClient);
		Transport transport = AndroidConfiguration.createTransport("GetDocumentStatus");

		transport.call(AndroidConfiguration.getActionNamespace() + "GetDocumentStatus", envelope);
		Log.d("Android service", "GetDocumentStatus is completed");

		if ((envelope.getResponse() == null)) {
			return null;
		}

		// The response's text form is passed to DocumentStatus.valueOf, so the server's text must
		// match what valueOf accepts for the call to return a status.
		return DocumentStatus.valueOf(envelope.getResponse().toString());
	}

	/**
	 * Returns nothing; the reply is read only so that a fault from the service is raised.
	 */
	public void submitDocumentGroup(String vehicleUid, String vehicleKey,
			String[] documentGuids) throws HttpResponseException, IOException,
			XmlPullParserException, SoapFault {
		SoapObject soapClient = AndroidConfiguration.createClient("SubmitDocumentGroup");
		soapClient.addProperty("vehicleUid", vehicleUid);
		soapClient.addProperty("vehicleKey", vehicleKey);
		// Each guid string becomes an element named guid in the serialization arrays namespace, so
		// the strings must be in a form the service reads as guids.
		soapClient.addProperty("documentGuids", KSHelper.createSoapArray(
				documentGuids,
				"http://schemas.microsoft.com/2003/10/Serialization/Arrays",
				"guid"));
		SoapSerializationEnvelope envelope = AndroidConfiguration.createEnvelope(soapClient);
		Transport transport = AndroidConfiguration.createTransport("SubmitDocumentGroup");

		transport.call(AndroidConfiguration.getActionNamespace() + "SubmitDocumentGroup", envelope);
		Log.d("Android service", "SubmitDocumentGroup is completed");

		// Raises a SoapFault if the service answered with one
		envelope.getResponse();
	}

	/**
	 * Has three possible results: a null response gives null, response text exactly "true" gives
	 * TRUE, and any other text gives FALSE. The comparison is case-sensitive, so "True" also gives
	 * FALSE.
	 */
	public Boolean createDocumentGroup(String vehicleUid, String vehicleKey,
			String[] documentGuids) throws HttpResponseException, IOException,
			XmlPullParserException, SoapFault {
		SoapObject soapClient = AndroidConfiguration.createClient("CreateDocumentGroup");
		soapClient.addProperty("vehicleUid", vehicleUid);
		soapClient.addProperty("vehicleKey", vehicleKey);
		soapClient.addProperty("documentGuids", KSHelper.createSoapArray(
				documentGuids,
				"http://schemas.microsoft.com/2003/10/Serialization/Arrays",
				"guid"));
		SoapSerializationEnvelope envelope = AndroidConfiguration.createEnvelope(soapClient);
		Transport transport = AndroidConfiguration.createTransport("CreateDocumentGroup");

		transport.call(AndroidConfiguration.getActionNamespace() + "CreateDocumentGroup", envelope);
		Log.d("Android service", "CreateDocumentGroup is completed");

		if ((envelope.getResponse() == null)) {
			return null;
		}

		return "true".equals(envelope.getResponse().toString());
	}

	/**
	 * Sends the form id, the vehicle credentials and the client's versionCode, and turns the reply
	 * into a Form2.
	 */
	public Form2 getForm(Long formId, String vehicleUid, String vehicleKey,
			Integer versionCode) throws HttpResponseException, IOException,
			XmlPullParserException, SoapFault {
		SoapObject soapClient = AndroidConfiguration.createClient("GetForm");
		soapClient.addProperty("formId", formId);
		soapClient.addProperty("vehicleUid", vehicleUid);
		soapClient.addProperty("vehicleKey", vehicleKey);
		soapClient.addProperty("versionCode", versionCode);
		SoapSerializationEnvelope envelope = AndroidConfiguration.createEnvelope(soapClient);
		Transport transport = AndroidConfiguration.createTransport("GetForm");

		transport.call(AndroidConfiguration.getActionNamespace() + "GetForm", envelope);
		Log.d("Android service", "GetForm is completed");

		return KSHelper.getInstanceFromSoapObject(envelope.getResponse(), Form2.class);
	}

	/**
	 * Same request shape as getForm without versionCode; the reply is turned into a Profile2 with
	 * no null check.
	 */
	public Profile2 getProfile(Long profileId, String vehicleUid,
			String vehicleKey) throws HttpResponseException, IOException,
			XmlPullParserException, SoapFault {
		SoapObject soapClient = AndroidConfiguration.createClient("GetProfile");
		soapClient.addProperty("profileId", profileId);
		soapClient.addProperty("vehicleUid", vehicleUid);
		soapClient.addProperty("vehicleKey", vehicleKey);
		SoapSerializationEnvelope envelope = AndroidConfiguration.createEnvelope(soapClient);
		Transport transport = AndroidConfiguration.createTransport("GetProfile");

		transport.call(AndroidConfiguration.getActionNamespace() + "GetProfile", envelope);
		Log.d("Android service", "GetProfile is completed");

		return KSHelper.getInstanceFromSoapObject(envelope.getResponse(), Profile2.class);
	}

	/**
	 * Fetches one flat car by id under the vehicle credentials; the reply is turned into a
	 * FlatCarOverall2 with no null check.
	 */
	public FlatCarOverall2 getFlatCar(Long flatCarId, String vehicleUid,
			String vehicleKey) throws HttpResponseException, IOException,
			XmlPullParserException, SoapFault {
		SoapObject soapClient = AndroidConfiguration.createClient("GetFlatCar");
		soapClient.addProperty("flatCarId", flatCarId);
		soapClient.addProperty("vehicleUid", vehicleUid);
		soapClient.addProperty("vehicleKey", vehicleKey);
		SoapSerializationEnvelope envelope = AndroidConfiguration.createEnvelope(soapClient);
		Transport transport = AndroidConfiguration.createTransport("GetFlatCar");

		transport.call(AndroidConfiguration.getActionNamespace() + "GetFlatCar", envelope);
		Log.d("Android service", "GetFlatCar is completed");

		return KSHelper.getInstanceFromSoapObject(envelope.getResponse(), FlatCarOverall2.class);
	}

	/**
	 * Identifies the vehicle by registration number and pin rather than uid and key.
	 */
	public Vehicle2 getVehicle(String regNo, String pinCode,
			DeviceType deviceType) throws HttpResponseException, IOException,
			XmlPullParserException, SoapFault {
		SoapObject soapClient = AndroidConfiguration.createClient("GetVehicle");
		soapClient.addProperty("regNo", regNo);
		soapClient.addProperty("pinCode", pinCode);
		// deviceType is sent as its toString text, so a null deviceType throws
		// NullPointerException here, before any request is sent.
		soapClient.addProperty("deviceType", deviceType.toString());
		SoapSerializationEnvelope envelope = AndroidConfiguration.createEnvelope(soapClient);
		Transport transport = AndroidConfiguration.createTransport("GetVehicle");

		transport.call(AndroidConfiguration.getActionNamespace() + "GetVehicle", envelope);
		Log.d("Android service", "GetVehicle is completed");

		return KSHelper.getInstanceFromSoapObject(envelope.getResponse(), Vehicle2.class);
	}

	/**
	 * Like getForm with deviceType added; deviceType is sent as text and must not be null.
	 */
	public Form2 getOrderedForm(Long formId, String vehicleUid,
			String vehicleKey, DeviceType deviceType, Integer versionCode)
			throws HttpResponseException, IOException, XmlPullParserException,
			SoapFault {
		SoapObject soapClient = AndroidConfiguration.createClient("GetOrderedForm");
		soapClient.addProperty("formId", formId);
		soapClient.addProperty("vehicleUid", vehicleUid);
		soapClient.addProperty("vehicleKey", vehicleKey);
		soapClient.addProperty("deviceType", deviceType.toString());
		soapClient.addProperty("versionCode", versionCode);
		SoapSerializationEnvelope envelope = AndroidConfiguration.createEnvelope(soapClient);
		Transport transport = AndroidConfiguration.createTransport("GetOrderedForm");

		transport.call(AndroidConfiguration.getActionNamespace() + "GetOrderedForm", envelope);
		Log.d("Android service", "GetOrderedForm is completed");

		return KSHelper.getInstanceFromSoapObject(envelope.getResponse(), Form2.class);
	}

	/**
	 * Looks selectors up by name. A null response gives null; otherwise each child property
	 * becomes one FlatCarSelector2, in response order.
	 */
	public FlatCarSelector2[] getFlatCarSelectors(String selectorName,
			String vehicleUid, String vehicleKey) throws HttpResponseException,
			IOException, XmlPullParserException, SoapFault {
		SoapObject soapClient = AndroidConfiguration.createClient("GetFlatCarSelectors");
		soapClient.addProperty("selectorName", selectorName);
		soapClient.addProperty("vehicleUid", vehicleUid);
		soapClient.addProperty("vehicleKey", vehicleKey);
		SoapSerializationEnvelope envelope = AndroidConfiguration.createEnvelope(soapClient);
		Transport transport = AndroidConfiguration.createTransport("GetFlatCarSelectors");

		transport.call(AndroidConfiguration.getActionNamespace() + "GetFlatCarSelectors", envelope);
		Log.d("Android service", "GetFlatCarSelectors is completed");

		if ((envelope.getResponse() == null)) {
			return null;
		}

		SoapObject objects = (SoapObject) envelope.getResponse();
		int count = objects.getPropertyCount();
		FlatCarSelector2[] result = new FlatCarSelector2[count];
		for (int i = 0; i < count; i++) {
			result[i] = (FlatCarSelector2) KSHelper
					.getInstanceFromSoapObject(objects
							.getProperty(i), FlatCarSelector2.class);
		}

		return result;
	}

	/**
	 * binaryType is sent as its text form and must not be null.
	 */
	public String[] getUnsubmittedBinaries(DocumentBinaryType binaryType,
			String documentUid, String documentKey)
			throws HttpResponseException, IOException, XmlPullParserException,
			SoapFault {
		SoapObject soapClient = AndroidConfiguration.createClient("GetUnsubmittedBinaries");
		soapClient.addProperty("binaryType", binaryType.toString());
		soapClient.addProperty("documentUid", documentUid);
		soapClient.addProperty("documentKey", documentKey);
		SoapSerializationEnvelope envelope = AndroidConfiguration.createEnvelope(soapClient);
		Transport transport = AndroidConfiguration.createTransport("GetUnsubmittedBinaries");

		transport.call(AndroidConfiguration.getActionNamespace() + "GetUnsubmittedBinaries", envelope);
		Log.d("Android service", "GetUnsubmittedBinaries is completed");

		if ((envelope.getResponse() == null)) {
			return null;
		}

		SoapObject objects = (SoapObject) envelope.getResponse();
		int count = objects.getPropertyCount();
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			// Each child property is read through KSHelper.getString, so the result is a plain
			// String array in response order.
			result[i] = KSHelper.getString(objects.getProperty(i));
		}

		return result;
	}

	/**
	 * The only operation here that sends the vehicle uid without its key.
	 */
	public Long getDefaultExpensesForm(String vehicleUid)
			throws HttpResponseException, IOException, XmlPullParserException,
			SoapFault {
		SoapObject soapClient = AndroidConfiguration.createClient("GetDefaultExpensesForm");
		soapClient.addProperty("vehicleUid", vehicleUid);
		SoapSerializationEnvelope envelope = AndroidConfiguration.createEnvelope(soapClient);
		Transport transport = AndroidConfiguration.createTransport("GetDefaultExpensesForm");

		transport.call(AndroidConfiguration.getActionNamespace() + "GetDefaultExpensesForm", envelope);
		Log.d("Android service", "GetDefaultExpensesForm is completed");

		if ((envelope.getResponse() == null)) {
			return null;
		}

		// The response text is parsed with Long.parseLong: "42" gives 42, and non-numeric text
		// throws NumberFormatException instead of returning.
		return Long.parseLong(envelope.getResponse().toString());
	}

	public MobileLocaleEntry[] getTranslations(Date lastUpdated,
			Integer versionCode, String vehicleUid, String vehicleKey)
			throws HttpResponseException, IOException, XmlPullParserException,
			SoapFault {
		SoapObject soapClient = AndroidConfiguration.createClient("GetTranslations");
		// lastUpdated goes through KSHelper.createProperty with the same written-out namespace as
		// the document in submitDocument, not through plain addProperty.
		soapClient.addProperty(KSHelper.createProperty(
				"http://www.ebbon-fleet.com/MoDel/Android",
				"lastUpdated", lastUpdated));
		soapClient.addProperty("versionCode", versionCode);
		soapClient.addProperty("vehicleUid", vehicleUid);
		soapClient.addProperty("vehicleKey", vehicleKey);
		SoapSerializationEnvelope envelope = AndroidConfiguration.createEnvelope(soapClient);
		Transport transport = AndroidConfiguration.createTransport("GetTranslations");

		transport.call(AndroidConfiguration.getActionNamespace() + "GetTranslations", envelope);
		Log.d("Android service", "GetTranslations is completed");

		if ((envelope.getResponse() == null)) {
			return null;
		}

		// A null response gives null; otherwise each child becomes one MobileLocaleEntry, in
		// response order.
		SoapObject objects = (SoapObject) envelope.getResponse();
		int count = objects.getPropertyCount();
		MobileLocaleEntry[] result = new MobileLocaleEntry[count];
		for (int i = 0; i < count; i++) {
			result[i] = (MobileLocaleEntry) KSHelper
					.getInstanceFromSoapObject(objects
							.getProperty(i), MobileLocaleEntry.class);
		}

		return result;
	}

	/**
	 * Sends a request with no parameters and returns the response text, or null when there is no
	 * response.
	 */
	public String getLatestVersion() throws HttpResponseException, IOException,
			XmlPullParserException, SoapFault {
		SoapObject soapClient = AndroidConfiguration.createClient("GetLatestVersion");
		SoapSerializationEnvelope envelope = AndroidConfiguration.createEnvelope(soapClient);
		Transport transport = AndroidConfiguration.createTransport("GetLatestVersion");

		transport.call(AndroidConfiguration.getActionNamespace() + "GetLatestVersion", envelope);
		Log.d("Android service", "GetLatestVersion is completed");

		if ((envelope.getResponse() == null)) {
			return null;
		}

		return envelope.getResponse().toString();
	}
}
