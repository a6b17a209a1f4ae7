package com.renmeza.model_v2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.renmeza.model_v2.storage.StorageOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Represents the global variables
 */
public final class Global {
    /**
     * All paths below are relative and get a storage root prepended, such as the external storage
     * directory or an SD card root.
     */
    public static final String PACKAGE_NAME = "com.renmeza.model_v2";
    public static final String APP_FILES_PATH = "/Android/data/" + Global.PACKAGE_NAME + "/files/";
    /**
     * CONFIG_FILE_NAME is a compile-time constant, so this forward reference gets its value; if it
     * stopped being a constant, the reference would read null during class initialisation.
     */
    public static final String CONFIG_FILE_PATH = APP_FILES_PATH + Global.CONFIG_FILE_NAME;
    /**
     * Same forward-reference rule as above, for UPDATE_FOLDER_NAME.
     */
    public static final String UPDATE_FOLDER_PATH = "/" + Global.UPDATE_FOLDER_NAME;
    public static final String DATABASE_NAME = "MoDel.sqlite";
    public static final String DATABASE_JOURNAL_NAME = "MoDel.sqlite-journal";
    public static final String CONFIG_FILE_NAME = "config.xml";
    public static final String UPDATE_FOLDER_NAME = "UPDATES";
    public static final String UPDATE_FILE_NAME = "MoDel_Update.apk";
    public static final String ERROR_FILE_NAME = "Errors.txt";
    public static final String BACKUP_FOLDER_NAME = "BACKUP";
    public static final String SYSTEM_MEMORY = "System_Memory";
    public static final String Internal_SD_CARD = "Internal_Sd_Card";
    public static final String EXTERNAL_SD_CARD = "External_Sd_Card";
    public static final int DEFAULT_TEXTSIZE_UNIT = 1;

    public static final int FLATCAR_ASSETS_VERSION = 3;

    public static final String LOG_FOLDER = "/Logs";

    /**
     * Not final and can be reassigned at run time.
     */
    public static String CHANNEL_NAME = "MoDel notifications";
    /**
     * Set by initialize from the debuggable flag; false until then.
     */
    public static boolean DEBUG = false;
    public static final String HEADERS_NAMESPACE = "http://tempuri.org/";
    public static final String SERVICE_NAMESPACE = "http://www.company.example/MoDel/Android";
    public static final String BROKER_ACTION_NAMESPACE = SERVICE_NAMESPACE + "/BrokerAndroid/";
    public static final String ANDROID_ACTION_NAMESPACE = SERVICE_NAMESPACE + "/Android/";
    public static final String BROKER_ACTION = "BrokerAndroid";
    public static final String ANDROID_ACTION = "Android";

    // region PlayStore Variables

    public static String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * Prefixes that end expecting an application id to be appended.
     */
    public static String MARKET_URL = "market://details?id=";
    public static String PRIVACY_POLICY_URL = "https://www.webapp.example/PrivacyPolicy/Index";
    public static String TERMS_AND_CONDITIONS_URL = "https://www.webapp.example/Eula/Index";

    //endregion

    //region Datetime formats
    /**
     * The datetime format without the day of the week, date and the time
     * for example: 13/04/2015 11:15
     */
    public static final String DATETIME_FORMAT_DATE_TIME = "dd/MM/yyyy HH:mm";

    /**
     * The datetime format for the date
     * for example: 13/04/2015
     */
    public static final String DATETIME_FORMAT_DATE_ONLY = "dd/MM/yyyy";

    /**
     * The datetime format for the time
     * for example: 11:15
     */
    public static final String DATETIME_FORMAT_TIME_ONLY = "HH:mm";

    /**
     * The ISO 8601 datetime format
     * for example: 2015-04-13T11:15:32+0200
     */
    public static final String DATETIME_FORMAT_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ssZ";

    public static final String DATETIME_FORMAT_READABLE = "dd-MM-yyyy HH:mm:ss";

    //endregion

    public static long MIN_GZIP_SIZE;

    /**
     * Negated in getDefaultServerTime.
     */
    public static long NULLABLE_DATE = 62135683200000L;

    /**
     * Gets the current time including the timezone
     *
     * @return current date
     */
    public static Date getCurrentTime() {
        // A Date holds an instant only; the time zone applies when it is formatted.
        return new java.util.Date();
    }

    /**
     * Gets the default server time
     * @return The default date
     */
    public static Date getDefaultServerTime(){
        final Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // The negated value is read as milliseconds from the epoch in UTC.
        calendar.setTimeInMillis(-NULLABLE_DATE);
        return calendar.getTime();
    }

    /**
     * Gets the current time as a string
     *
     * @return The current request time
     */
    public static String getCurrentTimeString() {
        //get the current time
        Date currentDate = getCurrentTime();
        //return the formatted string
        return new SimpleDateFormat(DATETIME_FORMAT_ISO_8601, Locale.UK).format(currentDate);
    }

    /**
     * A new formatter per call, since SimpleDateFormat is not thread-safe to share. Locale.UK
     * keeps the output independent of the device locale; the device time zone still applies.
     */
    public static String getCurrentTimeReadable() {
        //get the current time
        Date currentDate = getCurrentTime();
        //return the formatted string
        return new SimpleDateFormat(DATETIME_FORMAT_READABLE, Locale.UK).format(currentDate);
    }

    /**
     * Strings start empty, and the session id stays null until generateUserSession or
     * setSessionId.
     */
    private static String sUserName = "";
    private static String sUserTelephone = "";
    private static UUID sSessionId;
    private static String sAppVersion = "";
    private static String sDeviceId = "";
    private static String sIMEI = "";

    private static int sVersionCode;


    //gets the name of the current user
    public static String getUserName() {
        return Global.sUserName;
    }

    //gets the mobile telephone of the current user
    public static String getUserMobile() {
        return Global.sUserTelephone;
    }

    //sets the name of the user
    public static void setUserName(String userName) {
        Global.sUserName = userName;
    }

    //sets the telephone of the user
    public static void setUserTelephone(String userTelephone) {
        Global.sUserTelephone = userTelephone;
    }

    /**
     * Generates the current user session
     */
    public static void generateUserSession() {
        Global.sSessionId = UUID.randomUUID();
    }

    //gets the model folder path
    public static File getModelFolder() {
        // Always on primary external storage, regardless of the storage_path preference.
        return new File(Environment.getExternalStorageDirectory() + APP_FILES_PATH);
    }

    //gets the application version
    public static String getAppVersion() {
        return Global.sAppVersion;
    }

    //sets the application version
    public static void setAppVersion(String appVersion) {
        Global.sAppVersion = appVersion;
    }

    //gets the session id
    public static UUID getSessionId() {
        return Global.sSessionId;
    }

    //sets the session id
    public static void setSessionId(UUID sessionId) {
        Global.sSessionId = sessionId;
    }

    //gets the device id
    public static String getDeviceId() {
        return Global.sDeviceId;
    }

    //sets the device id
    public static void setDeviceId(String deviceId) {
        Global.sDeviceId = deviceId;
    }

    //gets the imei number of the phone
    public static String getIMEI() {
        return Global.sIMEI;
    }

    //sets the imei number of the phone
    public static void setIMEI(String imeiNumber) {
        Global.sIMEI = imeiNumber;
    }

    /**
     * Gets the version of the operating system
     *
     * @return the version name of the operating system
     */
    public static String getOsVersion() {
        // Pipe-separated as release|manufacturer|model.
        return String.format("%s|%s|%s", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL);
    }

    /**
     * Gets the current device model
     *
     * @return the current device model
     */
    public static String getDeviceModel() {
        return String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
    }

    /**
     * Gets the database file location
     *
     * @param context the application context
     * @return The database file path
     */
    public static String getDbPath(Context context) {
        //get the shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        //get the storage path from the preferences
        String storagePath = prefs.getString("storage_path", SYSTEM_MEMORY);
        //if the storage path is the default Android storage
        if (SYSTEM_MEMORY.equals(storagePath))
            return context.getDatabasePath(Global.DATABASE_NAME).toString();
        //if the storage path is the internal SD card and an internal SD card exists
        if (Internal_SD_CARD.equals(storagePath) && StorageOptions.getInternalSdCard() != null)
            return StorageOptions.getInternalSdCard() + Global.APP_FILES_PATH + Global.DATABASE_NAME;
        //if the storage path is the external SD card and an external SD card exists
        if (EXTERNAL_SD_CARD.equals(storagePath) && StorageOptions.getExternalSdCard() != null)
            return StorageOptions.getExternalSdCard() + Global.APP_FILES_PATH + Global.DATABASE_NAME;
        //default to "System_Memory" if a different path
        SharedPreferences.Editor editor = prefs.edit();
        // An unknown or unavailable choice is rewritten to system memory, so later calls go
        // straight to the default; commit writes synchronously.
        editor.putString("storage_path", SYSTEM_MEMORY);
        editor.commit();
        //no valid storage option was chosen, default to the system memory
        return context.getDatabasePath(Global.DATABASE_NAME).toString();
    }


    /**
     * Initialises the Global class
     * @param context The application context
     */
    public static void initialize(Context context) {
        // DEBUG and MIN_GZIP_SIZE keep their defaults until this runs.
        Global.DEBUG = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        Global.MIN_GZIP_SIZE = AndroidHttpClient.getMinGzipSize(context.getContentResolver());
    }

    /**
     * Gets the current screen dimensions
     * @param context The current context
     * @return The screen dimensions
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static DisplayMetrics getDisplayMetrics(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics covers the whole physical display; the older getMetrics may exclude
        // system bars, so sizes differ by OS version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            display.getRealMetrics(displayMetrics);
        else
            display.getMetrics(displayMetrics);
        return displayMetrics;
    }


    public static int getSmallestScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }


    public static void setVersionCode(int versionCode) {
        Global.sVersionCode = versionCode;
    }

    public static int getAppVersionCode() {
        return Global.sVersionCode;
    }

    //region - Form Country of Use codes

    public static String UK = "UK";
    /**
     * Country codes are mutable statics, not constants.
     */
    public static String EU = "EU";

    //endregion
}
