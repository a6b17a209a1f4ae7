/*
 * Runs a long-lived Android service that, while the local repository holds any active vehicle,
 * keeps GPS updates registered, stores the latest fix and posts stored tracking activities to the
 * location-tracker server. Each start command runs pollActiveVehicles, which refreshes the
 * smallest sending interval and re-arms a wake-up alarm. After the location permission check it
 * requests GPS updates and starts a worker thread that runs the collector and then the sender. The
 * inner GpsLocationListener holds the last fix and drives the GPS timeout and disabled
 * notifications. LocationDataSender pings the server, posts each sendable activity and writes the
 * reply back to tracking rows and vehicles in one transaction; once no active vehicle remains, old
 * rows are purged and the service stops itself.
 */
package com.renmeza.model_v2.location;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.MainActivity;
import com.renmeza.model_v2.MainApplication;
import com.renmeza.model_v2.PermissionsHelper;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.ServiceRouting;
import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.RouteConfiguration;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.entities.ActiveVehicle;
import com.renmeza.model_v2.entities.ActivityType;
import com.renmeza.model_v2.entities.LocationData;
import com.renmeza.model_v2.entities.TrackingActivity;
import com.renmeza.model_v2.entities.TrackingData;
import com.renmeza.model_v2.entities.TrackingDataStatus;
import com.renmeza.model_v2.storage.ActiveVehicleStorage;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.storage.TrackingDataStorage;
import com.google.gson.Gson;
import com.gun0912.tedpermission.PermissionListener;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onStartCommand can run many times on one instance, so flags such as mIsLocationUpdatesRequested
 * keep GPS updates from being registered twice.
 */
public class LocationCollectionService extends Service {
    /**
     * Extra key read by onTaskRemoved: when it is true in the root intent, the service is not
     * scheduled for a restart. stopService puts it on its own intent.
     */
    private static final String ALLOW_TO_STOP_SVC = "stop";
    /**
     * Extra key carrying the interactive flag; an interactive start suppresses the GPS timeout
     * notification.
     */
    private static final String CMD_START_INTERACTIVE = "interactive";

    /**
     * Retry ceiling for a tracking row: a row whose count is already above 5 is marked Error on
     * its next failure, while the three fatal server codes set the count to 6 at once.
     */
    private static final int SENDING_RETRY_COUNT = 5;
    /**
     * Two minutes in milliseconds (120000). It is both the starting poll interval and the floor
     * below which a stored minimum interval is ignored.
     */
    private static final int MIN_SENDING_INTERVAL = 2 * 60 * 1000;
    /**
     * Upper bound on the partial wake lock held while collecting and sending, so the lock lapses
     * after two minutes even if the worker never releases it.
     */
    private static final long WAKELOCK_PROCESS_SEND_DATA_TIMEOUT = 2 * 60 * 1000;
    /**
     * Rows fetched per cleanup query; cleanOldData keeps looping until a batch yields nothing to
     * delete.
     */
    private static final int DB_CLEAN_BATCH = 1000;

    private NotificationManager mNotificationManager;
    private LocationManager mLocationManager;
    /**
     * Volatile because the sender thread writes it in updateSendingInterval while the main thread
     * reads it when arming alarms and requesting GPS updates.
     */
    private volatile int mUpdateInterval = MIN_SENDING_INTERVAL;
    /**
     * Zero means GPS updates are not filtered by distance moved, only by time.
     */
    private float mUpdateDistance = 0;
    private GpsLocationListener mLocationListener;
    /**
     * Fixed ids let the disabled and timeout notifications replace rather than stack, and let them
     * be cancelled by id.
     */
    private int mGpsDisabledNotificationId = 10;
    private int mGpsTimeoutNotificationId = 12;

    private LocationDataCollector mLocationCollector;
    private LocationDataSender mLocationSender;

    /**
     * Set by ensureLocationUpdatesScheduled and cleared by removeLocationUpdates, so each
     * registration and removal happens once.
     */
    private boolean mIsLocationUpdatesRequested = false;
    /**
     * Set from each start command; when true the listener skips timeout warnings but still shows
     * the GPS-disabled one.
     */
    private boolean mIsGpsTimeoutNotificationDisabled = false;

    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Context appContext = getApplicationContext();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mLocationListener = new GpsLocationListener();

        mLocationCollector = new LocationDataCollector(mLocationListener);
        mLocationSender = new LocationDataSender(this);

        // From API 26 a service started with startForegroundService must call startForeground
        // promptly. A low-priority notification is therefore posted here, before any start command
        // runs, and tapping it opens this app's system settings page.
        if (Build.VERSION.SDK_INT >= 26) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));

            Notification notification = GetNotificationBuilder(this)
                    .setSmallIcon(android.R.drawable.ic_dialog_alert)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setContentTitle(getString(R.string.model_running_background))
                    .setContentText(getString(R.string.battery_data_usage))
                    .setContentIntent(PendingIntent.getActivity(this, 123, intent, 0))
                    .build();

            // Id 123 is also the pending intent's request code; pollActiveVehicles posts the
            // running notice under the process id, separate from this one.
            startForeground(123, notification);
        }
    }

    /**
     * Reports Doze idle mode on API 23 and above; older releases have no such mode, so the result
     * is false.
     */
    private boolean isDeepIdle() {
        if (Build.VERSION.SDK_INT >= 23) {
            PowerManager pwrService = (PowerManager) getSystemService(POWER_SERVICE);
            return pwrService.isDeviceIdleMode();
        } else {
            return false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, before pollActiveVehicles touches the repository.
        MainApplication.initialize();
        RouteConfiguration.ensureBrokerServiceConfigured(getApplicationContext());

        // A null intent arrives when the system recreates a sticky service, and such a start
        // counts as non-interactive.
        boolean interactive = false;
        if (intent != null) {
            interactive = intent.getBooleanExtra(CMD_START_INTERACTIVE, false);
        }

        //no GPS timeout notification when started interactively
        mIsGpsTimeoutNotificationDisabled = interactive;

        // START_STICKY asks the system to recreate the service if it is killed while vehicles
        // remain. With none, the service has already stopped itself and should not be recreated.
        if (pollActiveVehicles(interactive)) {
            return START_STICKY;
        }

        return START_NOT_STICKY;
    }

    /**
     * Returns false and stops everything when no vehicle is active. Otherwise the interval is
     * refreshed before the alarm is armed, so the alarm uses the current minimum. GPS requests and
     * the send cycle start only from the permission callback.
     */
    private boolean pollActiveVehicles(boolean isInteractiveRequest) {

        if (!hasActiveVehicles()) {
            stopLocationCollection();
            return false;
        }

        // Passing false skips re-registering GPS updates here; only the sender's later call
        // reposts them.
        updateSendingInterval(false);
        // Re-arms the single alarm aimed at PeriodicLocationReceiver for now plus the interval
        // plus jitter.
        scheduleWakeUpAlarm();

        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // Registers GPS only if not already registered, then collects and sends on a
                // worker thread.
                ensureLocationUpdatesScheduled();
                processAndSendData();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            }
        };

        // Work proceeds only through the granted callback. The denied callback does nothing, so if
        // the helper reports denial this cycle neither collects nor sends.
        PermissionsHelper.checkPermissions(permissionListener, this, R.string.missing_permissions_gps, Manifest.permission.ACCESS_FINE_LOCATION);

        Notification notification = createServiceNotification();

        // On API 26 and above the foreground slot is already held by the onCreate notification, so
        // the running notice is only posted. Older releases enter the foreground here with it.
        if (Build.VERSION.SDK_INT >= 26) {
            mNotificationManager.notify(android.os.Process.myPid(), notification);
        } else {
            startForeground(android.os.Process.myPid(), notification);
        }

        return true;
    }

    /**
     * Location updates are removed before the sender and collector are closed. The timeout,
     * disabled and running-service notifications are cancelled, and stopForeground(true) also
     * removes the foreground notification.
     */
    private void stopLocationCollection() {
        removeLocationUpdates();
        // Purges completed vehicles that have no pending data, and orphaned tracking rows, before
        // the service stops.
        cleanOldData();

        mLocationSender.close();
        mLocationCollector.close();

        mNotificationManager.cancel(mGpsTimeoutNotificationId);
        mNotificationManager.cancel(mGpsDisabledNotificationId);
        mNotificationManager.cancel(android.os.Process.myPid());

        stopForeground(true);
        // onDestroy calls this method again; the flag in removeLocationUpdates makes the second
        // unregister a no-op.
        stopSelf();
    }

    /**
     * Keeps only the latest GPS fix. mIsDirty records that the stored fix has already been read
     * once, so reading a dirty fix means no new fix arrived since the previous cycle, and that
     * raises the timeout notification.
     */
    public class GpsLocationListener implements LocationListener {
        /**
         * Wall-clock time of the last fix, or of a forced refresh after a timeout; it stays 0
         * until the first fix.
         */
        private long mLastUpdated;
        private boolean mIsGpsDisabled;
        private boolean mIsDirty;

        private double mLatitude;
        private double mLongitude;

        @Override
        public void onLocationChanged(Location location) {
            // The very first fix, or a fix after a dirty read, clears any timeout notification
            // raised by getCurrentLocation.
            if (mIsDirty || mLastUpdated <= 0) {
                mNotificationManager.cancel(mGpsTimeoutNotificationId);
            }

            mIsDirty = false;

            mLastUpdated = System.currentTimeMillis();

            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
        }

        /**
         * Returns null while there is no fix yet. A stale fix is still returned, with the timeout
         * notification shown, and its timestamp is moved to now when updateTimeOnError is true.
         * Example: a fix at 10:00 is read at 10:02 and marked dirty; with no new fix by 10:04,
         * that read warns and reuses the 10:00 coordinates.
         */
        private LocationData getCurrentLocation(boolean updateTimeOnError) {
            if (mLastUpdated <= 0) {
                showGpsTimeoutNotification();
                return null;
            }

            if (mIsDirty) {
                showGpsTimeoutNotification();

                if (updateTimeOnError) {
                    mLastUpdated = System.currentTimeMillis();
                }
            }

            // Marked before returning, so the next read can tell whether onLocationChanged ran in
            // between.
            mIsDirty = true;
            Calendar cal = Calendar.getInstance();
            // Offset in ms of the local zone at this moment, daylight saving included; UTC+2 gives
            // 7200000.
            long timeZone = cal.getTimeZone().getOffset(cal.getTimeInMillis());
            // Subtracting the offset makes the Date read as UTC wall time when formatted in the
            // local zone. With offset 7200000, a fix at 12:00 local is stored as a Date that shows
            // 10:00 locally.
            Date date = new Date(mLastUpdated - timeZone);

            LocationData locationData = new LocationData();
            locationData.setLongitude(mLongitude);
            locationData.setLatitude(mLatitude);
            locationData.setTimeZone(timeZone);
            locationData.setRetrievalTime(date);

            return locationData;
        }

        /**
         * Persists the fix from getCurrentLocation. A database failure is only logged, and the
         * unsaved fix is still returned.
         */
        public LocationData saveCurrentLocation(boolean updateTimeOnError) {
            LocationData data = getCurrentLocation(updateTimeOnError);
            if (data == null) {
                return null;
            }

            try {
                Repository.getLocationData().add(data);
            } catch (SQLException e) {
                EventManager.logException(e);
            }

            return data;
        }

        /**
         * No timeout warning while GPS is off, since the disabled notification covers that case,
         * and none after an interactive start.
         */
        private void showGpsTimeoutNotification() {
            if (mIsGpsDisabled || mIsGpsTimeoutNotificationDisabled) {
                return;
            }

            showErrorNotification(R.string.tracking_timeout, R.string.check_gps_tracking, mGpsTimeoutNotificationId, null);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
            // Other providers are ignored; only GPS state drives these notifications.
            if (!"gps".equals(provider)) {
                return;
            }

            mIsGpsDisabled = false;
            mNotificationManager.cancel(mGpsDisabledNotificationId);
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (!"gps".equals(provider)) {
                return;
            }

            mIsGpsDisabled = true;

            // The timeout warning gives way to the disabled warning, so only one GPS notice shows.
            mNotificationManager.cancel(mGpsTimeoutNotificationId);
            showErrorNotification(R.string.disabled_tracking, R.string.switch_on_gps_tracking, mGpsDisabledNotificationId, null);
        }

        /**
         * With no intent given, tapping opens the system location settings. The notification is
         * ongoing and not auto-cancelled, so it stays until cancelled by id. The toast is posted
         * to the main looper because callers may be off the main thread.
         */
        private void showErrorNotification(final int titleResId, int messageResId, int notificationId, PendingIntent intent) {
            if (intent == null) {
                Intent notificationIntent = new Intent(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                intent = PendingIntent.getActivity(LocationCollectionService.this.getBaseContext(), 0, notificationIntent, 0);
            }

            NotificationCompat.Builder builder = LocationCollectionService.this.GetNotificationBuilder(LocationCollectionService.this.getBaseContext())
                    .setContentTitle(LocationCollectionService.this.getString(titleResId))
                    .setContentText(getString(messageResId))
                    .setSmallIcon(android.R.drawable.ic_dialog_alert)
                    .setLargeIcon(BitmapFactory.decodeResource(LocationCollectionService.this.getBaseContext().getResources(), R.drawable.model_logo))
                    .setAutoCancel(false)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(messageResId)))
                    .setContentIntent(intent)
                    .setOngoing(true);

            mNotificationManager.notify(notificationId, builder.build());

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), titleResId, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Used on the worker thread from processAndSendData. It posts stored tracking activities with
     * one HTTP request each, then writes the outcome back to the tracking rows and vehicles.
     */
    public class LocationDataSender implements Closeable {
        private final Context mContext;
        /**
         * Base for per-vehicle error notification ids: vehicle id 7 posts under 107, so repeat
         * errors for one vehicle replace each other.
         */
        private int mErrorNotificationInitialId = 100;

        /**
         * Upper bound on how many activities one send cycle fetches.
         */
        private long mSendableDataCount = 20;

        public LocationDataSender(Context context) {
            mContext = context;
        }

        /**
         * Does nothing when the server cannot be reached. Otherwise it sends each activity in the
         * batch in turn, purges old rows and stops the service if no active vehicle remains.
         */
        public void addToSendableQueue() {

            if (!checkConnection()) {
                return;
            }

            List<TrackingActivity> trackingActivities = null;
            try {
                trackingActivities = Repository.getTrackingActivities().getSendableBatch(mSendableDataCount);
            } catch (SQLException e) {
                EventManager.logException(e);
                return;
            }

            for (TrackingActivity trackingActivity : trackingActivities) {
                sendTrackingActivities(trackingActivity);
            }

            cleanOldData();

            if (!hasActiveVehicles()) {
                stopLocationCollection();
            }
        }

        /**
         * True only when a network is up and a GET on the tracker's status endpoint answers 200
         * within the 10-second connect timeout. Any IO error counts as offline.
         */
        private boolean checkConnection() {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                if (!isConnected) {
                    return false;
                }

                String moDelPingUrl = String.format("%s%s", ServiceRouting.getLocationTrackerUrl(true), "status");
                HttpURLConnection urlc = (HttpURLConnection) (new URL(moDelPingUrl).openConnection());
                try {
                    urlc.setConnectTimeout(10 * 1000);
                    urlc.connect();

                    return urlc.getResponseCode() == 200;
                } finally {
                    urlc.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Posts one activity as JSON to the endpoint chosen by the type of its first sendable
         * tracking row. Rows are marked Sent on success, or ServerError on HTTP 503 or 404; other
         * failures leave the status to processResponse and handleServerError. All rows and the
         * vehicle are then written in one transaction.
         */
        private void sendTrackingActivities(final TrackingActivity trackingActivity) {

            String moDelUrl = ServiceRouting.getLocationTrackerUrl(true);
            String url = "";

            List<TrackingData> trackingDataList = null;

            ActiveVehicle activeVehicle = null;
            try {
                trackingDataList = Repository.getTrackingData().getSendableForTrackingActivity(trackingActivity.getId());
                if (trackingDataList.size() <= 0) {
                    return;
                }

                // The first row picks both the vehicle and the endpoint for the whole list.
                TrackingData lastTrackingData = trackingDataList.get(0);
                int activeVehicleId = lastTrackingData.getActiveVehicleId();
                activeVehicle = Repository.getActiveVehicles().get(activeVehicleId);
            } catch (SQLException e) {
                EventManager.logException(e);
                return;
            }

            ActivityType lastActivity = trackingDataList.get(0).getType();
            switch (lastActivity) {
                case JobActive:
                    url = String.format("%s%s", moDelUrl, "saveJobActive");
                    break;
                case JobInactive:
                    url = String.format("%s%s", moDelUrl, "saveJobInactive");
                    break;
                case JobLocation:
                    url = String.format("%s%s", moDelUrl, "saveJobLocation");
                    break;
            }

            Gson gson = new Gson();
            // The whole activity object is serialized, not its tracking rows; the rows only pick
            // the endpoint and receive the result.
            String trackingActivityJson = gson.toJson(trackingActivity);

            HttpPost httppost = new HttpPost(url);

            try {
                StringEntity jsonEntity = new StringEntity(trackingActivityJson);
                httppost.setEntity(jsonEntity);
            } catch (UnsupportedEncodingException e) {
                EventManager.logException(e);
                return;
            }

            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-Type", "application/json");
            // Job-location posts go without the vehicle's access key, while active and inactive
            // posts carry it.
            if (lastActivity != ActivityType.JobLocation) {
                httppost.setHeader("AccessKey", activeVehicle.getAccessKey());
            }

            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 1000;
            // Only the connect timeout is set; reads keep the client default.
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);

            HttpResponse response;
            boolean isSuccess;

            try {
                response = httpclient.execute(httppost);
                isSuccess = processResponse(response, activeVehicle, trackingDataList, lastActivity);
            } catch (IOException e) {
                // The log names the activity's tracking numbers when present, or else the
                // vehicle's single tracking number.
                String errorMessage = String.format("Error while sending data to location tracker, tracking numbers: [%s], tracking activity id: %d",
                        Utils.isNotEmpty(trackingActivity.getTrackingNr()) ? TextUtils.join(",", trackingActivity.getTrackingNr()) : activeVehicle.getTrackingNr(),
                        trackingActivity.getId());
                EventManager.logException(e, EventLevel.Error, errorMessage);
                isSuccess = false;
                response = null;
            }
            // Shut down on both paths, after processResponse has already read the entity.
            httpclient.getConnectionManager().shutdown();

            // Stays 0 when the request threw, so no status branch below matches.
            int responseCode = 0;
            if (response != null) {
                StatusLine status = response.getStatusLine();
                if (status != null) {
                    responseCode = status.getStatusCode();
                }
            }

            if (isSuccess) {
                for (TrackingData trackingData : trackingDataList) {
                    trackingData.setTrackingDataStatus(TrackingDataStatus.Sent);
                }
            } else {
                // Only 503 and 404 mark the rows ServerError, and such rows also skip the vehicle
                // completion below.
                if (responseCode == 503 || responseCode == 404) {
                    for (TrackingData trackingData : trackingDataList) {
                        if (trackingData.getTrackingDataStatus() != TrackingDataStatus.ServerError) {
                            trackingData.setTrackingDataStatus(TrackingDataStatus.ServerError);
                        }
                    }
                }
            }

            // Serializes these writes on the sender instance; cleanOldData locks the service
            // object instead.
            synchronized (this) {
                try {
                    final ActiveVehicle finalVehicle = activeVehicle;
                    final List<TrackingData> finalTrackingDataList = trackingDataList;
                    // A single transaction stores the row statuses and vehicle flags together.
                    Repository.callInTransaction(new Callable<Void>() {
                        @Override
                        public Void call() throws SQLException {
                            for (TrackingData trackingData : finalTrackingDataList) {
                                Repository.getTrackingData().update(trackingData);

                                // An inactive row that did not hit a server error completes its
                                // vehicle. For the request's own vehicle only the in-memory object
                                // is flagged, since it is saved at the end along with any interval
                                // or tracking number set by processResponse. Other vehicles are
                                // loaded and saved here.
                                if (trackingData.getType() == ActivityType.JobInactive &&
                                        trackingData.getTrackingDataStatus() != TrackingDataStatus.ServerError) {

                                    int id = trackingData.getActiveVehicleId();
                                    if (id == finalVehicle.getId()) {
                                        finalVehicle.setCompleted(true);
                                    } else {
                                        ActiveVehicle completeVehicle = Repository.getActiveVehicles().get(id);
                                        completeVehicle.setCompleted(true);
                                        Repository.getActiveVehicles().update(completeVehicle);
                                    }
                                }
                            }

                            Repository.getActiveVehicles().update(finalVehicle);

                            // A vehicle marked broken by handleServerError triggers a local
                            // broadcast carrying its vehicle id.
                            if (finalVehicle.getIsBroken()) {
                                Intent i = new Intent("VEHICLE_DEACTIVATED");
                                i.putExtra("vehicle_id", finalVehicle.getVehicleid());
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                            }
                            return null;
                        }
                    });
                } catch (SQLException e) {
                    EventManager.logException(e);
                }

                // Adopts any new minimum interval; passing true reposts the GPS request on the
                // main handler so the new rate takes effect.
                updateSendingInterval(true);
            }
        }

        /**
         * Returns true only when the body parses and success is true. For job-active replies the
         * vehicle takes the server's interval in seconds, so Interval 180 becomes 180000 ms, along
         * with its tracking number. A single error code applies to the first row, and an errors
         * array applies each code to rows whose vehicle carries the matching tracking number.
         * Unreadable or malformed bodies return false.
         */
        private boolean processResponse(final HttpResponse response, final ActiveVehicle activeVehicle, List<TrackingData> trackingDataList, ActivityType type) {
            HttpEntity entity = response.getEntity();
            String responseString;
            try {
                responseString = EntityUtils.toString(entity, "UTF-8");
            } catch (IOException e) {
                String errorMessage = String.format("Error while reading response from location tracker, response: %s, active vehicle id: %d", response, activeVehicle.getId());
                EventManager.logException(e, EventLevel.Error, errorMessage);
                return false;
            }

            try {
                JSONObject jsonObject = new JSONObject(responseString);
                boolean success = jsonObject.getBoolean("success");

                if (success) {
                    if (type == ActivityType.JobActive) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        int downloadInterval = dataObject.getInt("Interval");
                        String trackingNr = dataObject.getString("TrackingNr");

                        activeVehicle.setSendingInterval(downloadInterval * 1000);
                        activeVehicle.setTrackingNr(trackingNr);
                        activeVehicle.setModifiedDate(Global.getCurrentTime());
                    }

                    return true;
                }

                JSONArray errors = null;
                if (jsonObject.has("errors")) {
                    errors = jsonObject.getJSONArray("errors");
                }

                // Without an errors array the reply must carry a single error string, or a
                // JSONException ends processing.
                if (errors == null) {
                    String errorCode = jsonObject.getString("error");

                    TrackingData trackingData = trackingDataList.get(0);
                    handleServerError(errorCode, activeVehicle, trackingData);
                } else {
                    for (int i = 0; i < errors.length(); i++) {
                        JSONObject error = errors.getJSONObject(i);
                        String errorCode = error.getString("error");
                        String trackingNumber = error.getString("trackingNr");

                        for (TrackingData trackingData : trackingDataList) {
                            ActiveVehicle vehicle;
                            try {
                                int id = trackingData.getActiveVehicleId();
                                vehicle = Repository.getActiveVehicles().get(id);
                            } catch (SQLException e) {
                                EventManager.logException(e);
                                continue;
                            }

                            if (trackingNumber.equals(vehicle.getTrackingNr())) {
                                // The request's own vehicle is saved later by
                                // sendTrackingActivities, so only other vehicles are saved here.
                                if (vehicle.getId() == activeVehicle.getId()) {
                                    handleServerError(errorCode, activeVehicle, trackingData);
                                } else {
                                    handleServerError(errorCode, vehicle, trackingData);
                                    try {
                                        Repository.getActiveVehicles().update(vehicle);
                                    } catch (SQLException e) {
                                        EventManager.logException(e);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                String errorMessage = String.format("Error while processing response from location tracker, response: %s, active vehicle id: %d",
                        response, activeVehicle.getId());
                EventManager.logException(e, EventLevel.Error, errorMessage);
                return false;
            }

            // Every failure reply returns false, even after its errors have been applied.
            return false;
        }

        /**
         * Logs and notifies, then changes the row and vehicle in memory only; callers persist
         * them. TERMINATED_JOB, TOKEN_EXPIRED and UNAUTHORIZED end tracking: the row becomes an
         * inactive Error row past the retry limit, and the vehicle is completed and broken. Other
         * codes add a retry, so count 3 becomes 4, until a count above 5 marks the row Error.
         */
        private void handleServerError(String errorCode, ActiveVehicle activeVehicle, TrackingData trackingData) {

            String errorMessage = String.format("Error occurred while sending data to location tracker: %s, active vehicle id: %d",
                    errorCode, activeVehicle.getId());
            EventManager.logEvent(EventLevel.Error, errorMessage);

            showServerError(errorCode, activeVehicle);

            if ("TERMINATED_JOB".equals(errorCode) ||
                    "TOKEN_EXPIRED".equals(errorCode) ||
                    "UNAUTHORIZED".equals(errorCode)) {

                trackingData.setRetryCount(SENDING_RETRY_COUNT + 1);
                trackingData.setType(ActivityType.JobInactive);
                trackingData.setTrackingDataStatus(TrackingDataStatus.Error);

                activeVehicle.setCompleted(true);
                activeVehicle.setIsBroken(true);

                return;
            }

            int retries = trackingData.getRetryCount();
            if (retries > SENDING_RETRY_COUNT) {
                trackingData.setTrackingDataStatus(TrackingDataStatus.Error);
                return;
            }

            trackingData.setRetryCount(retries + 1);
        }

        /**
         * Text follows the error code: the three fatal codes have their own messages and all
         * others share one. Nothing is shown if the vehicle is not in the entity cache.
         */
        private void showServerError(String errorCode, ActiveVehicle activeVehicle) {
            String errorMessage;
            switch (errorCode) {
                case "TERMINATED_JOB":
                    errorMessage = mContext.getString(R.string.location_error_TERMINATED_JOB);
                    break;
                case "TOKEN_EXPIRED":
                    errorMessage = mContext.getString(R.string.location_error_TOKEN_EXPIRED);
                    break;
                case "UNAUTHORIZED":
                    errorMessage = mContext.getString(R.string.location_error_UNAUTHORIZED);
                    break;
                default:
                    errorMessage = mContext.getString(R.string.location_error_other);
                    break;
            }

            long vehicleId = activeVehicle.getVehicleid();
            Vehicle2 vehicle = EntityCache.getInstance().getVehicle(vehicleId);
            if (vehicle == null) {
                return;
            }

            String errorTitle = String.format(mContext.getString(R.string.location_error_for_job), vehicle.getCode(), vehicle.getOrderNo());

            NotificationCompat.Builder builder = LocationCollectionService.this.GetNotificationBuilder(mContext)
                    .setContentTitle(errorTitle)
                    .setContentText(errorMessage)
                    .setSmallIcon(android.R.drawable.ic_dialog_alert)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.model_logo))
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(errorMessage));

            int notificationId = mErrorNotificationInitialId + activeVehicle.getId();
            mNotificationManager.notify(notificationId, builder.build());
        }

        @Override
        public void close() {
        }
    }

    /**
     * Created with the service on the main thread, so runnables posted here re-register GPS
     * updates on that thread even when the sender thread posts them.
     */
    final Handler mLocationUpdateHandler = new Handler();

    private void ensureLocationUpdatesScheduled() {
        if (mIsLocationUpdatesRequested) {
            return;
        }

        // Updates are requested below API 23, or on API 23 or higher with fine location granted.
        // Otherwise the flag stays false and a later call tries again.
        if (Build.VERSION.SDK_INT < 23 ||
                ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // The GPS minimum time is half the sending interval. For example, 120000 ms asks for
            // fixes no more often than every 60000 ms, so a fresh fix is likely at each cycle.
            long minTime = mUpdateInterval / 2;
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, mUpdateDistance, mLocationListener);
            mIsLocationUpdatesRequested = true;
        }
    }

    /**
     * The flag is cleared before unregistering, so a later ensureLocationUpdatesScheduled
     * registers again.
     */
    private void removeLocationUpdates() {
        if (!mIsLocationUpdatesRequested) {
            return;
        }

        mIsLocationUpdatesRequested = false;
        mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * The wake lock is taken on the calling thread and released in the worker's finally block, and
     * its timeout releases it anyway after two minutes. Collector errors are swallowed so that
     * sending still runs.
     */
    private void processAndSendData() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        final PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LocationService:PROCESS_SEND_DATA");
        mWakeLock.acquire(WAKELOCK_PROCESS_SEND_DATA_TIMEOUT);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        mLocationCollector.processLocationData();
                    } catch (Exception ex) {
                        //ignore errors
                    }

                    mLocationSender.addToSendableQueue();
                } finally {
                    try {
                        mWakeLock.release();
                    } catch (Exception e) {
                        // ignore release errors
                    }
                }
            }
        }).start();
    }

    /**
     * Synchronized on the service. It makes two passes in one transaction: completed vehicles with
     * no pending tracking data are deleted in batches, then tracking rows without a vehicle are
     * deleted along with their location and activity rows.
     */
    private synchronized void cleanOldData() {
        try {
            Repository.callInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    TrackingDataStorage trackingDataStorage = Repository.getTrackingData();

                    //clean completed vehicles
                    boolean clean;
                    ActiveVehicleStorage storage;
                    do {
                        clean = false;
                        storage = Repository.getActiveVehicles();
                        // A batch in which every completed vehicle still has pending data ends the
                        // loop, even if more completed vehicles exist.
                        List<ActiveVehicle> completedList = storage.getCompletedVehicleBatch(DB_CLEAN_BATCH);

                        List<ActiveVehicle> batch = new ArrayList<>();
                        for (ActiveVehicle vehicle : completedList) {
                            if (!trackingDataStorage.hasPendingDataForVehicle(vehicle.getId())) {
                                batch.add(vehicle);
                            }
                        }

                        if (batch.size() > 0) {
                            storage.getDao().delete(batch);
                            clean = true;
                        }
                    } while (clean);

                    //clean tracking data
                    List<TrackingData> trackingDataBatch;
                    do {
                        // Each pass deletes what it fetched, so the next query returns new rows
                        // until none are left.
                        trackingDataBatch = trackingDataStorage.getNoActiveVehicleBatch(DB_CLEAN_BATCH);
                        if (Utils.isNotEmpty(trackingDataBatch)) {
                            Collection<Integer> locationIds = new ArrayList<>();
                            Collection<Integer> activityIds = new ArrayList<>();

                            for (TrackingData trackingData : trackingDataBatch) {
                                locationIds.add(trackingData.getLocationDataId());
                                activityIds.add(trackingData.getTrackingActivityId());
                            }

                            Repository.getTrackingData().getDao().delete(trackingDataBatch);

                            // The ids were gathered before the tracking rows were deleted, since
                            // those rows hold the links to these records.
                            Repository.getLocationData().getDao().deleteIds(locationIds);
                            Repository.getTrackingActivities().getDao().deleteIds(activityIds);
                        }
                    } while (Utils.isNotEmpty(trackingDataBatch));

                    return null;
                }
            });
        } catch (SQLException e) {
            EventManager.logException(e);
        }
    }

    /**
     * Removing and then requesting re-registers GPS at the current mUpdateInterval; without the
     * removal, the flag would make the request a no-op.
     */
    final Runnable mUpdateLocationListener = new Runnable() {
        @Override
        public void run() {
            removeLocationUpdates();
            ensureLocationUpdatesScheduled();
        }
    };

    /**
     * Takes the smallest sending interval among stored vehicles. It is adopted only if it differs
     * and is at least 120000 ms: a minimum of 60000 is ignored, while 300000 replaces 120000. A
     * database error keeps the old interval.
     */
    private void updateSendingInterval(boolean proceedWithHandler) {
        try {
            ActiveVehicleStorage storage = Repository.getActiveVehicles();
            int minValue = storage.getMinimumSendingInterval();
            if (mUpdateInterval != minValue && minValue >= MIN_SENDING_INTERVAL) {
                mUpdateInterval = minValue;

                if (proceedWithHandler) {
                    try {
                        mLocationUpdateHandler.post(mUpdateLocationListener);
                    } catch (Exception e) {
                        EventManager.logException(e);
                    }
                }
            }
        } catch (SQLException e) {
            EventManager.logException(e);
        }
    }

    private void scheduleWakeUpAlarm() {
        scheduleWakeUpAlarm(this, mUpdateInterval);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT yields one pending intent, so each call replaces the
     * previous alarm. A random offset under 8192 ms is added, so an interval of 120000 with offset
     * 5000 fires 125000 ms from now. From API 23 an alarm clock is used, which fires even in Doze;
     * older releases use an RTC wakeup alarm.
     */
    private void scheduleWakeUpAlarm(Context context, long timeout) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context, PeriodicLocationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Random rand = new Random(System.currentTimeMillis());
        int offset = rand.nextInt(1 << 13); // max. 8 seconds
        long time = System.currentTimeMillis() + timeout + offset;
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(time, pendingIntent), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    /**
     * A database error counts as having no active vehicles, which makes callers stop the service.
     */
    private boolean hasActiveVehicles() {
        try {
            long activeVehiclesCount = Repository.getActiveVehicles().getActiveVehiclesCount();
            return activeVehiclesCount > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static boolean isServiceRunning(Context context) {
        return Utils.isServiceRunning(context, LocationCollectionService.class);
    }

    /**
     * From API 26 a background start must use startForegroundService, and onCreate meets that with
     * its startForeground call.
     */
    public static void startService(Context context, boolean forceInteractive) {
        Intent intent = new Intent(context, LocationCollectionService.class);
        intent.putExtra(CMD_START_INTERACTIVE, forceInteractive);

        if (Build.VERSION.SDK_INT >= 26) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * The stop extra is put on this intent, while onTaskRemoved reads it from the task's root
     * intent.
     */
    public static void stopService(Context context) {
        Intent intent = new Intent(context, LocationCollectionService.class);
        intent.putExtra(ALLOW_TO_STOP_SVC, true);
        context.stopService(intent);
    }

    /**
     * Ongoing and flagged as a foreground-service notification, with no tap action.
     */
    private Notification createServiceNotification() {
        String title = getString(R.string.service_started);

        NotificationCompat.Builder builder = GetNotificationBuilder(getBaseContext())
                .setContentTitle(title)
                .setSmallIcon(android.R.drawable.ic_dialog_map)
                .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.model_logo))
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(null);

        Notification notification = builder.setOngoing(true).build();

        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        return notification;
    }

    /**
     * Opens the main activity and reuses it when it is already on top.
     */
    private PendingIntent createMainPendingIntent() {
        Intent notifyIntent = new Intent(this, MainActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return PendingIntent.getActivity(this, 0, notifyIntent, 0);
    }

    /**
     * When the task is swiped away without the stop extra in its root intent, a one-shot alarm
     * restarts this service about 3 seconds later.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        boolean allowToDestroy = rootIntent != null && rootIntent.getBooleanExtra(ALLOW_TO_STOP_SVC, false);
        if (!allowToDestroy) {
            Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
            restartServiceIntent.setPackage(getPackageName());
            int flags = PendingIntent.FLAG_ONE_SHOT;
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, flags);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 3 * 1000, restartServicePendingIntent);
        }

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // Runs the full stop path again; the flag in removeLocationUpdates prevents a second
        // unregister.
        stopLocationCollection();
        mLocationManager = null;
        super.onDestroy();
    }

    /**
     * From Android O a notification needs a channel, so builders take Global.CHANNEL_NAME there;
     * older releases use the channel-less constructor.
     */
    private NotificationCompat.Builder GetNotificationBuilder(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new NotificationCompat.Builder(context, Global.CHANNEL_NAME)
                : new NotificationCompat.Builder(context);
    }
}
