/*
 * Keeps the app's service URLs in static fields shared across the process and fills them in two
 * ways. getBrokerServiceUrlFromConfig reads endpoints from a configuration file and picks the
 * broker address by the saved Location preference. updateRouting asks the broker for current
 * routes and overwrites every URL. Most getters first call ensureEndpoints, which runs
 * updateRouting only when one of seven checked URLs is empty and logs failures instead of
 * throwing, so getters can return null.
 */
package com.renmeza.model_v2;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.jalrorel.www.MoDel.Android.AndroidConfiguration;
import com.jalrorel.www.MoDel.Android.BrokerAndroid;
import com.jalrorel.www.MoDel.Android.BrokerAndroidConfiguration;
import com.jalrorel.www.MoDel.Entities.CurrentRoutes;
import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.RouteConfiguration;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class ServiceRouting {

	private static String sBrokerService;
	private static String sClientService;
	private static String sBinaryDataUploadUrl;
	private static String sBinaryDataDownloadUrl;
	private static String sPdaUpdateUrl;
	private static String sPdaDiagnosticDataUploadUrl;
	private static String sImageDownloadUrl;
	private static String sFlatCarBinaryDownloadUrl;
	private static String sLocationTrackerUrl;
	
	private static String sCulture, sServiceName;
	
	public final static String ENDPOINT = "endpoint";
	public final static String INTERNATIONAL_ENDPOINT = "internationalEndpoint";
	public final static String CULTURE = "culture";
	public final static String SERVICE_NAME = "serviceName";
	
/*
 * Returns the broker service url acquired from a configuration file.
 */
public static String getBrokerServiceUrlFromConfig(Context context) {
	
	try {
		HashMap<String, String> endpoints = RouteConfiguration.getEndpointsFromConfig(context);
		// Location defaults to Global.UK; only that value selects ENDPOINT, and any other picks
		// INTERNATIONAL_ENDPOINT.
		String location = PreferenceManager.getDefaultSharedPreferences(context).getString("Location", Global.UK);
		if (TextUtils.equals(location, Global.UK)) {
			sBrokerService = endpoints.get(ENDPOINT);
		} else {
			sBrokerService = endpoints.get(INTERNATIONAL_ENDPOINT);
		}
		sCulture = endpoints.get(CULTURE);
		sServiceName = endpoints.get(SERVICE_NAME);
	} catch (XmlPullParserException e) {
		EventManager.logException(e, EventLevel.Error, null);
	} catch (IOException e) {
		EventManager.logException(e, EventLevel.Error, null);
	}
	
	// After a parse or IO error the failure is logged and the previously cached broker URL,
	// possibly null, is returned.
	return sBrokerService;
}

	/*
	 * Getters.
	 */
	
	public static String getBrokerServiceUrl() {
		ensureEndpoints();
		return sBrokerService;
	}
	
	public static String getClientServiceUrl() {
		ensureEndpoints();
		return sClientService;		
	}
	
	public static String getImageDownloadUrl() {
		ensureEndpoints();
		return sImageDownloadUrl;
	}
	
	public static String getFlatCarBinaryDownloadUrl() {
		ensureEndpoints();
		return sFlatCarBinaryDownloadUrl;
	}
	
	public static String getImageDownloadUrl(String guid, String imageKey) {
		String encodedKey = "";
		try {
			encodedKey = URLEncoder.encode(imageKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			EventManager.logException(e);
		}
		// The base ends in "?", so guid abc and key "a b" give base + "guid=abc&key=a+b"; if
		// encoding failed the key would be empty.
		return getImageDownloadUrl()+"guid="+guid+"&key="+encodedKey;
	}
	
	public static String getFlatCarBinaryDownloadUrl(String guid, boolean headerImage, String imageKey) {
		String encodedKey = "";
		try {
			encodedKey = URLEncoder.encode(imageKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			EventManager.logException(e);
		}
		// headerImage is written as true or false in isMask, and guid goes unencoded under hash.
		return getFlatCarBinaryDownloadUrl()+"hash="+guid+"&isMask="+headerImage+"&key="+encodedKey;
	}
	
	public static String getBinaryDataUploadUrl() {
		ensureEndpoints();
		return sBinaryDataUploadUrl;	
	}
	
	public static String getBinaryDataDownloadUrl() {
		ensureEndpoints();
		return sBinaryDataDownloadUrl;
	}
	
	public static String getPdaUpdateUrl() {
		ensureEndpoints();
		return sPdaUpdateUrl;	
	}
	
	public static String getPdaDiagnosticDataUploadUrl() {
		ensureEndpoints();
		return sPdaDiagnosticDataUploadUrl;	
	}
	
	/**
	 * With perform false no refresh is tried, so the URL stays null until updateRouting has run.
	 */
	public static String getLocationTrackerUrl(boolean perform) {
		if (perform) {
			ensureEndpoints();
		}
		return sLocationTrackerUrl;
	}
	  
	// Initialization
	
	public static boolean hasAllEndpoints() {
		// The flat car and location tracker URLs are not checked. They are set together with the
		// image URL from the same routes response.
		return (!TextUtils.isEmpty(sBrokerService) 
				&& !TextUtils.isEmpty(sClientService) 
				&& !TextUtils.isEmpty(sPdaUpdateUrl) 
				&& !TextUtils.isEmpty(sPdaDiagnosticDataUploadUrl) 
				&& !TextUtils.isEmpty(sBinaryDataUploadUrl) 
				&& !TextUtils.isEmpty(sBinaryDataDownloadUrl)
				&& !TextUtils.isEmpty(sImageDownloadUrl));
	}
	
	public static void ensureEndpoints() {
		try {
			// Any exception, including one from the route request, is logged and swallowed, and
			// callers then read whatever is cached.
			if (!hasAllEndpoints()) updateRouting();
		} catch (Exception e) {
			EventManager.logException(e, EventLevel.Error, null);
		}
	}
	
	public static void updateRouting() throws Exception {
		// Routes are requested for the current app and OS versions; if this call throws, no field
		// changes.
		CurrentRoutes routes = new BrokerAndroid().getCurrentRoute(Global.getAppVersion(), Global.getOsVersion());
		
		sBrokerService = routes.getBrokerServiceURL();
		sClientService = routes.getClientServiceURL();
		sBinaryDataUploadUrl = routes.getBinaryDataUploadUrl();
		sBinaryDataDownloadUrl = routes.getBinaryDataDownloadUrl();
		sPdaUpdateUrl = routes.getPDAUpdateUrl();
		sPdaDiagnosticDataUploadUrl = routes.getPDADiagnosticDataUploadUrl();
		// The suffixes give endpoint paths: the image and flat car URLs end in "?" ready for query
		// parameters, and the tracker URL ends in "/api/".
		sImageDownloadUrl = routes.getImageDownloadURL() + "/BinaryDownload?";
		sFlatCarBinaryDownloadUrl = routes.getImageDownloadURL() + "/GetFlatCarBinary?";
		sLocationTrackerUrl = routes.getLocationTrackerURL() + "/api/";
		
		// The broker and client URLs just fetched are passed with fixed namespace strings to the
		// two library configuration classes, so later calls through them use the new addresses.
		BrokerAndroidConfiguration.setConfiguration(sBrokerService, "http://www.vendor.example/MoDel/Android", "http://www.vendor.example/MoDel/Android/BrokerAndroid/");
		AndroidConfiguration.setConfiguration(sClientService, "http://www.vendor.example/MoDel/Android", "http://www.vendor.example/MoDel/Android/Android/");
	}
}
