/*
 * Handles the route configuration file. getEndpointsFromConfig reads four settings from
 * config.xml, using a copy in external storage if present and the bundled raw resource otherwise.
 * loadConfig makes sure the app's model folder holds a copy of the bundled file.
 * configureBrokerService runs loadConfig before asking ServiceRouting for the broker URL, then
 * sets the timeout and broker configuration. A first-launch flag in the default SharedPreferences
 * makes the first run replace any existing copy.
 */
package com.renmeza.model_v2.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.jalrorel.www.MoDel.Android.AndroidConfiguration;
import com.jalrorel.www.MoDel.Android.BrokerAndroidConfiguration;
import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.ServiceRouting;
import com.renmeza.model_v2.storage.StorageOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RouteConfiguration {
    public static HashMap<String, String> getEndpointsFromConfig(Context context) throws XmlPullParserException, IOException {
        File file = new File(Environment.getExternalStorageDirectory() + "//Android/data/com.renmeza.model_v2/files/config.xml");
        InputStream configInputStream;
        if(file.exists()) {
            configInputStream = new FileInputStream(file);
        } else {
            configInputStream = context.getResources().openRawResource(R.raw.route_config);
        }
        try {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        HashMap<String, String> result = new HashMap<String, String>();
        XmlPullParser parser = factory.newPullParser();
        // Holds the name of the last start tag; the text that follows is stored only if it belongs
        // to one of the four known tags.
        String type = null;
        parser.setInput(configInputStream , null);
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                type = "" + parser.getName();
            } else if (event == XmlPullParser.TEXT) {
                if (type.equals("endpoint")) {
                    result.put("endpoint", "" + parser.getText());
                    // Clearing the tag name stops later text, such as whitespace after the closing
                    // tag, from overwriting the value. A repeated tag keeps its last value, and a
                    // missing tag leaves no key.
                    type = "";
                }
                if (type.equals("internationalEndpoint")) {
                    result.put("internationalEndpoint", "" + parser.getText());
                    type = "";
                }
                if(type.equals("culture")) {
                    result.put("culture", "" + parser.getText());
                    type = "";
                }
                if(type.equals("serviceName")) {
                    result.put("serviceName", "" + parser.getText());
                    type = "";
                }
            }
            event = parser.next();
        }

        return result;
        } finally {
            // The stream is closed in every case, including parse failures.
            configInputStream.close();
        }
    }

    public static void loadConfig(Context context) {
        File dir = Global.getModelFolder();
        File file = new File(dir + "/", "config.xml");
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
//Depending on if it is first run for the version or not.

        Boolean isFirstRun = prefs.getBoolean(PreferenceKeys.KEY_PREFS_FIRST_LAUNCH, true);
            // The flag defaults to true when the key is absent, so the first run deletes any old
            // copy and the bundled file is copied again below.
            if (isFirstRun) {
                file.delete();
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(PreferenceKeys.KEY_PREFS_FIRST_LAUNCH, false);  //Sets first run for the next runs.
                editor.commit();
            }

        if (file.exists()) {
            try {
                // The parsed values are not used here; only whether reading succeeds matters. Any
                // failure is logged and falls through, so the bundled file overwrites the copy.
                getEndpointsFromConfig(context);
                return;
            } catch (FileNotFoundException e) {
                EventManager.logException(e);
            } catch (XmlPullParserException e) {
                EventManager.logException(e);
            } catch (IOException e) {
                EventManager.logException(e);
            }
        }

        if(!dir.exists()) {
            StorageOptions.createAppDataFolders(context);
        }

        // Folder creation can fail, and then nothing is copied.
        if(!dir.exists()) {
            return;
        }

        InputStream inputStream = context.getResources().openRawResource(R.raw.route_config);
        final File outputFile = new File(dir, "config.xml");
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.close();
        } catch (Exception e) {
            // Copy errors are logged, not thrown, so the caller continues with whatever file is
            // present.
            EventManager.logException(e, EventLevel.Error, null);
        } finally {
            Utils.closeQuietly(inputStream);
            Utils.closeQuietly(outputStream);
        }
    }

    public static void configureBrokerService(Context context) {
        try {
            RouteConfiguration.loadConfig(context);
            String serviceUrl = ServiceRouting.getBrokerServiceUrlFromConfig(context);
            // 180000 ms is a three-minute timeout.
            AndroidConfiguration.setTimeOut(180000);

            BrokerAndroidConfiguration.setConfiguration(serviceUrl, "http://www.fleetvendor.example/MoDel/Android",
                    "http://www.fleetvendor.example/MoDel/Android/BrokerAndroid/");
        } catch (final Exception ex) {
            // Failures are only logged and leave the broker unconfigured;
            // ensureBrokerServiceConfigured tries again on a later call while the URL stays empty.
            EventManager.logException(ex);
        }
    }

    public static void ensureBrokerServiceConfigured(Context context) {
        // Configures only when no URL is set yet, whether null or empty, so repeated calls cost
        // little.
        if (TextUtils.isEmpty(BrokerAndroidConfiguration.getWsUrl())) {
            configureBrokerService(context);
        }
    }
}
