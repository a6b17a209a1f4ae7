package com.renmeza.model_v2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.renmeza.model_v2.common.BitmapCache;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.entities.UserSession;
import com.renmeza.model_v2.ksoap.KSHelperExtension;
import com.renmeza.model_v2.storage.HelperFactory;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.storage.StorageOptions;
import com.renmeza.model_v2.tasks.CheckUpdatesTask;
import com.renmeza.model_v2.tasks.PeriodicRoutine;
import com.renmeza.model_v2.tasks.TaskService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import ksoap2.generator.KSHelper;

/**
 * Keeps a static reference to itself for the static helpers, so onCreate must have run before any
 * of them. It also chains a crash logger onto the default handler, and initialize() runs one-time
 * setup.
 */
public class MainApplication extends Application {

// Attributes

    private static MainApplication sObject;     // Saving object reference

    private static GoogleAnalytics sAnalytics;  // Used to collect basic statistics
    private static Tracker sTracker;            // Used to store one analytics session

    private Thread.UncaughtExceptionHandler mUncaughtHandler;

    private boolean mInitialized;

    private Thread.UncaughtExceptionHandler mUnCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            EventManager.logException(ex, EventLevel.Error, thread.getName());
            // After logging, the crash is passed on, so the platform's usual crash handling still
            // happens.
            mUncaughtHandler.uncaughtException(thread, ex);
        }
    };

// Methods

    @Override
    public void onCreate() {
        // Call the original method in system
        super.onCreate();

        sObject = this;
        // The previous handler is captured before it is replaced. Otherwise the crash logger would
        // hand each crash back to itself.
        mUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(mUnCaughtExceptionHandler);

        // Register notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }
        return sTracker;
    }

    /**
     * Track an event on Google Analytics
     * @param eventTracking_disabled specify if the event should be skipped
     * @param eventCategory specify the event category
     * @param eventAction specify the event action
     * @param eventLabel specify the event label
     * @param eventValues specify arguments to build the event label
     */
    public void trackEvent(boolean eventTracking_disabled, String eventCategory, String eventAction, String eventLabel, Object... eventValues) {
        if (eventTracking_disabled) return;

        // Varargs with no arguments give an empty array, not null, so the label normally passes
        // through String.format. A literal '%' must then be written as '%%'.
        if (eventValues != null) {
            eventLabel = String.format(eventLabel, eventValues);
        }

        // Build the event
        Tracker tracker = getDefaultTracker();

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(eventCategory)
                .setAction(eventAction)
                .setLabel(eventLabel)
                .build());
    }

    public void startAnalyticsSession(String clientID) {
        // Only the first call sets the client ID. Later calls are ignored.
        if (sAnalytics != null) {
            return;
        }

        sAnalytics = GoogleAnalytics.getInstance(this);
        // In dry-run mode Google Analytics builds hits but does not send them.
        GoogleAnalytics.getInstance(this).setDryRun(true);

        // Get default tracker
        Tracker tracker = getDefaultTracker();

        tracker.setClientId(clientID);

        // Start a new session
        tracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
    }

    private void createNotificationChannel() {
        // Must be run on API 26 or greater
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel ID and name are the same string. IMPORTANCE_NONE and VISIBILITY_SECRET
            // keep this channel's notifications out of sight.
            NotificationChannel channel = new NotificationChannel(Global.CHANNEL_NAME, Global.CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(0);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager nm = getSystemService(NotificationManager.class);
            nm.createNotificationChannel(channel);
        }
    }

    /**
     * onCreate must have set sObject first. Repeated calls return early once mInitialized is true.
     */
    public static void initialize() {
        sObject.onInitialize();
    }

    private void onInitialize() {
        if (mInitialized) {
            return;
        }
        // Initialize GlobalClass
        Global.initialize(this);

        // Create random session id
        Global.setSessionId(UUID.randomUUID());

        KSHelper.setKSHelperExtension(new KSHelperExtension());

        // When Build.SERIAL reads "unknown", ANDROID_ID in upper case is used as the device ID.
        String deviceId = Build.SERIAL;

        if ("unknown".equals(deviceId)) {
            String sec = Settings.Secure.ANDROID_ID;

            ContentResolver res = getContentResolver();
            deviceId = Settings.Secure.getString(res, sec).toUpperCase();
        }

        // Initialize HelperFactory (database)
        HelperFactory.loadHelper(getApplicationContext());

        // Query the last driver
        try {
            Repository.getDrivers().getLastDriver();
        } catch(SQLException excep) {
            // Just ignore exceptions
        }

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            EventManager.logException(e);
        }

        // Without package info the version is "" and the code is 0.
        if (pInfo != null) {
            Global.setVersionCode(pInfo.versionCode);
            Global.setAppVersion(pInfo.versionName);
        } else {
            Global.setAppVersion("");
            Global.setVersionCode(0);
        }

        // Initialize Global class
        Global.setDeviceId(deviceId);

        String imei = getIMEINumber();  // gets IMEI from TELEPHONY_SERVICE, ensure permission:"android.permission.READ_PHONE_STATE"

        // With READ_PHONE_STATE denied getIMEINumber returns "", and the device ID stands in for
        // the IMEI.
        if (TextUtils.isEmpty(imei)) {
            Global.setIMEI(deviceId);
        } else {
            Global.setIMEI(imei);
        }

        UserSession session = null;
        try {
            session = Repository.getUserSessions().getLastSession();
        } catch(SQLException excep) {
            // Ignored
        }

        //Generate user session id before Analytics start
        if (session == null) {
            UUID guid = UUID.randomUUID();
            session = new UserSession();
            session.setGuid(guid);
            // Save user session into database
            try {
                Repository.getUserSessions().add(session);
            } catch(SQLException excep) {
                // Ignored
            }
        }

        // Log analytics session
        startAnalyticsSession(session.getGuid().toString());

        // Initialize bitmap cache
        BitmapCache.initialize(this);

        // That's it
        mInitialized = true;
    }

    @SuppressLint("MissingPermission")
    private String getIMEINumber() {
        String result = "";

        // The string stays "" unless the permission is granted. On API 26+ getImei is used instead
        // of getDeviceId.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
        {
            TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                result = tm.getImei();
            } else {
                result = tm.getDeviceId();
            }
        }

        return result;
    }

    /**
     * Write the errors in a file.
     * @param e the exception to write
     */
    public static void writeErrors(Exception e) {

        // Print the stack trace on the debug
        e.printStackTrace();

        // Create the string for later
        String elements = "";

        try {
            // Open file if it exist, if not, create a new one
            File file = new File(sObject.getFilesDir() + File.separator + "Errors.txt");
            if (!file.exists()) { file.createNewFile(); }

            //Open writer
            FileWriter write = new FileWriter(file, true);
            BufferedWriter br = new BufferedWriter(write);

            //Build the string to print in the file
            for (int i = 0; i < e.getStackTrace().length; i++) {

                //Add a line
                elements += e.getStackTrace()[i].toString() + "\n";
            }

            //Print the exception
            br.write("---------------------------------------------------------------------------" +
                    "\nDate : " + new Date().toString() +
                    "\nException: " + e.toString() +
                    "\nMessage: " + e.getMessage() +
                    "\nStackTrace: " + "\n" + elements +
                    "\n---------------------------------------------------------------------------");

            //Add a line
            br.newLine();

            //Close file
            br.close();

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Perform a clean exit
     * @param currentActivity the instance of the existing activity
     */
    public static void exit(final Activity currentActivity) {

        // Empty analytics data
        sAnalytics.dispatchLocalHits();

        // Go back to the main activity
        if(currentActivity.getClass() != MainActivity.class) {
            Intent myIntent = new Intent(currentActivity, MainActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // If this is not MainActivity, CLEAR_TOP with the EXIT extra brings MainActivity
            // forward and removes the activities above it.
            myIntent.putExtra("EXIT", true);

            // Call main activity
            currentActivity.startActivity(myIntent);
        }

        Thread callback = new Thread(new Runnable() {
            public void run() {

                // Stop periodic routine
                PeriodicRoutine.stopRoutine();
                // This blocks until the routine ends, which is why the shutdown runs on its own
                // thread and not the UI thread.
                PeriodicRoutine.awaitRoutine();

                // Stop task service
                TaskService.stop();
                Intent intent = new Intent(currentActivity, TaskService.class);
                currentActivity.stopService(intent);

                // Execute in main thread to ensure app. exit
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Restore the flag
                        CheckUpdatesTask.setIsCanceled(false);

                        // Try to move database if selected in configuration
                        if (StorageOptions.moveDatabase(currentActivity)) {
                            // After a move the helper is released and loaded again.
                            reInitDatabase(sObject.getApplicationContext());
                        }

                        //Exit of the Main activity
                        currentActivity.finish();
                    }
                });
            }
        }, "main_activity_exit_callback");
        callback.start();
    }

    /**
     * Reinitialize database helper.
     * @param context the context used to load the helper
     */
    public static void reInitDatabase(Context context) {
        // Release comes before load, so the new helper is opened after the old one has been
        // released.
        HelperFactory.releaseHelper();
        HelperFactory.loadHelper(context);
    }

    public static void restartApplication(Context context) {

        // Empty analytics data
        sAnalytics.dispatchLocalHits();

        // Get the app launch intent and add this flag since we are restarting the launch activity!
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The relaunch is set 5000 ms ahead, giving exit time to finish first. RTC alarms do not
        // wake a sleeping device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, pendingIntent);

        // The context must be an Activity, or this cast throws.
        exit((Activity) context);
    }

    public static void executeDiagnosticTool(Activity source) {
        Intent intent = new Intent(source, com.renmeza.model_v2_tools.diagnostic.MainActivity.class);
        source.startActivity(intent);
    }
}
