/*
 * Tests GPS job tracking from end to end against the local back office: activation from the
 * details dialog, LocationCollectionService started by hand through a ServiceController, and the
 * app's receivers. The helpers carry the shared state: fix feeds simulated locations whose times
 * move 2 minutes apart, run sends one start command with a rising start id and waits for the
 * service's wake lock to be released, and activate confirms activation with location allowed and
 * GPS on, then returns the service start intent. Results are read from Repository rows, from
 * notifications by id and from the back office's recorded locations and active jobs.
 */
package com.renmeza.model_v2.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.backoffice.BackOfficeServer;
import com.renmeza.model_v2.AppTestBase;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.MainActivity;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.entities.ActiveVehicle;
import com.renmeza.model_v2.entities.ActivityType;
import com.renmeza.model_v2.entities.TrackingData;
import com.renmeza.model_v2.entities.TrackingDataStatus;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.storage.VehicleDataRemove;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

/** GPS job tracking: activation from the vehicle details, the tracking service and its receivers. */
public class JobTrackingTest extends AppTestBase {

    /**
     * The application under test, the target of the shadows for permissions, started services,
     * alarms and notifications.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void activationAsksForLocationThenGpsAndStartsTracking() throws Exception {
        Vehicle2 vehicle = addVehicle("AB12 CDE", "1234");
        // GPS starts off, so the activation goes through the GPS settings dialog.
        shadowOf(mApp.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openVehicle("1234");
        details().findViewById(R.id.activateBTN).performClick();
        idle();
        // Confirmed: the app asks for location, then, GPS being off, sends the driver to its settings.
        click("JobActivationDialogFragment", R.id.yesBTN);
        ShadowActivity shadow = shadowOf(mMain);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The app asks for location with its own request code.
        assertEquals(MainActivity.LOCATION_PERMISSSION_CODE, request.requestCode);
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The shadow only records the request, so the permission is granted first and the result
        // is delivered by hand.
        mMain.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        click("GpsProviderDialogFragment", R.id.yesBTN);
        Intent settings = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // While the driver is in the settings, no active job exists yet.
        assertNull(Repository.getActiveVehicles().getByVehicleId(vehicle.getId()));

        // Back with GPS on: the job is active, its activation waits to be sent, tracking starts.
        shadowOf(mApp.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Cleared, so the next started service read is the one that this result starts.
        shadowOf(mApp).clearStartedServices();
        // Hands the settings activity's result back to MainActivity, with GPS now on.
        shadow.receiveResult(settings, Activity.RESULT_OK, null);
        ActiveVehicle active = Repository.getActiveVehicles().getByVehicleId(vehicle.getId());
        // The access key is the location token that the local back office holds for this vehicle.
        assertEquals("loc-token-ab12cde", active.getAccessKey());
        TrackingData jobActive = Repository.getTrackingData().getLastTrackingData(active.getId());
        assertEquals(ActivityType.JobActive, jobActive.getType());
        assertEquals(TrackingDataStatus.Pending, jobActive.getTrackingDataStatus());
        assertEquals(LocationCollectionService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void trackingSendsTheJobItsLocationsAndItsEndThenStops() throws Exception {
        Vehicle2 vehicle = addVehicle("AB12 CDE", "1234");
        Intent start = activate(vehicle);
        ServiceController<LocationCollectionService> service = Robolectric.buildService(LocationCollectionService.class, start).create();
        // create alone already puts the service in the foreground with the background notice.
        assertEquals(mApp.getString(R.string.model_running_background), title(shadowOf(service.get()).getLastForegroundNotification()));
        run(service, start);
        ShadowNotificationManager notifications = shadowOf(mApp.getSystemService(NotificationManager.class));
        // The running notice is posted under the process id as its notification id.
        Notification running = notifications.getNotification(Process.myPid());
        assertEquals(mApp.getString(R.string.service_started), title(running));
        assertNotNull(running.getLargeIcon());

        // The alarm wakes collection up again; without a fix yet it tells the driver to check GPS.
        start = alarm();
        // Starts from the alarm carry interactive=false; the default true would make a missing
        // extra fail here.
        assertFalse(start.getBooleanExtra("interactive", true));
        run(service, start);
        // Notification 12 is the timeout warning; it is posted while no fix has come yet.
        assertEquals(mApp.getString(R.string.tracking_timeout), title(notifications.getNotification(12)));
        // The first fix sends the job's activation with its key; the tracker answers a tracking number.
        fix(51.5, -0.12);
        // A fix clears the timeout warning at once, before the next pass.
        assertNull(notifications.getNotification(12));
        run(service, start);
        String trackingNr = Repository.getActiveVehicles().getByVehicleId(vehicle.getId()).getTrackingNr();
        assertNotNull(trackingNr);
        fix(51.6, -0.13);
        run(service, start);
        // Exactly one location has reached the tracker, the second fix, formatted as tracking
        // number, latitude and longitude; the first fix went on the activation.
        assertEquals(Arrays.asList(trackingNr + " 51.6 -0.13"), mServer.getLocations());
        // GPS switched off while tracking: the driver is asked to switch it on until it is.
        ShadowLocationManager gps = shadowOf(mApp.getSystemService(LocationManager.class));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        // Notification 10 asks for GPS and stays only while the provider is off.
        assertEquals(mApp.getString(R.string.disabled_tracking), title(notifications.getNotification(10)));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle();
        assertNull(notifications.getNotification(10));

        // Swiped away while tracking (the task's intent carries no "stop"), it is back 3 s later.
        service.get().onTaskRemoved(mMain.getIntent());
        shadowOf(mApp).clearStartedServices();
        // The restart alarm is the one of type ELAPSED_REALTIME among those scheduled; sending its
        // PendingIntent starts the service.
        shadowOf(mApp.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .filter(alarm -> alarm.type == AlarmManager.ELAPSED_REALTIME).findFirst().get().operation.send();
        assertEquals(LocationCollectionService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());

        // Removing the vehicle ends its job; with no active vehicle left the service stops.
        shadowOf(mApp).clearStartedServices();
        // Removing the vehicle starts the service with an intent, which is captured for the next
        // pass.
        VehicleDataRemove.removeVehicle(mApp, vehicle.getId(), false);
        Intent inactive = shadowOf(mApp).getNextStartedService();
        fix(51.7, -0.14);
        run(service, inactive);
        // That pass finds no active vehicle left and the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(0, Repository.getActiveVehicles().getDao().countOf());
    }

    @Test
    public void trackerErrorsEndTheJobWithTheAppsNotification() throws Exception {
        // A single error: the activation of a vehicle whose location token has expired.
        Vehicle2 expired = addVehicle("XY34 ZZZ", "9876");
        // The first vehicle added here has an expired location token, so its activation fails on
        // the first fix.
        Intent start = activate(expired);
        ServiceController<LocationCollectionService> service = Robolectric.buildService(LocationCollectionService.class, start).create();
        run(service, start);
        fix(51.5, -0.12);
        run(service, start);
        assertEnded(expired, R.string.location_error_TOKEN_EXPIRED);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Errors per tracking number: the restarted back office no longer tracks the job.
        Vehicle2 vehicle = addVehicle("AB12 CDE", "1234");
        start = activate(vehicle);
        service = Robolectric.buildService(LocationCollectionService.class, start).create();
        run(service, start);
        fix(51.6, -0.13);
        run(service, start);
        // The back office is restarted on the same port: the app's URL still reaches it, but the
        // jobs it tracked are gone.
        int port = new URL(mServer.getBaseUrl()).getPort();
        mServer.stop();
        mServer = BackOfficeServer.start(port);
        fix(51.7, -0.14);
        run(service, start);
        assertEnded(vehicle, R.string.location_error_TERMINATED_JOB);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aTrackerErrorForTheSecondJobEndsOnlyThatJob() throws Exception {
        // The back office renewed XY34 ZZZ's location token: both vehicles are tracked.
        ((JsonObject) ReflectionHelpers.getField(mServer, "mData")).getAsJsonArray("vehicles").get(1)
                .getAsJsonObject().remove("LocationTokenExpires");
        Vehicle2 first = addVehicle("AB12 CDE", "1234");
        Vehicle2 second = addVehicle("XY34 ZZZ", "9876");
        Intent start = activate(first);
        // The second activation's start intent is not needed; the one service instance tracks both
        // jobs.
        activate(second);
        ServiceController<LocationCollectionService> service = Robolectric.buildService(LocationCollectionService.class, start).create();
        run(service, start);
        fix(51.5, -0.12);
        run(service, start);
        // The back office ends the second job only; the next location names both jobs.
        ((Map<?, ?>) ReflectionHelpers.getField(mServer, "mActiveJobs"))
                .remove(Repository.getActiveVehicles().getByVehicleId(second.getId()).getTrackingNr());
        fix(51.6, -0.13);
        run(service, start);
        assertNotNull("the first job goes on", Repository.getActiveVehicles().getByVehicleId(first.getId()));
        assertEnded(second, R.string.location_error_TERMINATED_JOB);
    }

    @Test
    public void anActiveJobIsOfferedActivationAgainOnlyOnceItBroke() throws Exception {
        Vehicle2 vehicle = addVehicle("AB12 CDE", "1234");
        activate(vehicle);
        openVehicle("1234");
        // While the job is active and not broken, Activate is disabled.
        assertFalse(details().findViewById(R.id.activateBTN).isEnabled());

        // Dismissed, so the next openVehicle shows fresh details that read the changed row.
        dialog("vehicleDetailsDialog").dismiss();
        ActiveVehicle active = Repository.getActiveVehicles().getByVehicleId(vehicle.getId());
        // Marking the job broken is enough to offer Activate again.
        active.setIsBroken(true);
        Repository.getActiveVehicles().update(active);
        openVehicle("1234");
        assertTrue(details().findViewById(R.id.activateBTN).isEnabled());
    }

    /** The job is completed and broken, which offers Activate again, and the app tells why. */
    private void assertEnded(Vehicle2 vehicle, int message) throws Exception {
        // The lookup covers every status, since the job is completed by now.
        ActiveVehicle active = Repository.getActiveVehicles().getByVehicleIdAllStatuses(vehicle.getId());
        assertTrue(active.getCompleted() && active.getIsBroken());
        // Each job's error goes to notification 100 plus the active row's id; for example, row 3
        // gives 103.
        Notification notification = shadowOf(mApp.getSystemService(NotificationManager.class)).getNotification(100 + active.getId());
        assertEquals(mApp.getString(R.string.location_error_for_job, vehicle.getCode(), vehicle.getOrderNo()), title(notification));
        assertEquals(mApp.getString(message), String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertNotNull(notification.getLargeIcon());
    }

    @Test
    public void bootStartsTrackingAndAnUpdateRemovesTheCopiedConfig() {
        shadowOf(mApp).clearStartedServices();
        // The boot broadcast starts the tracking service.
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(LocationCollectionService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());

        // The copied config has to exist first, so that its removal by the package-replaced
        // broadcast is what the test sees.
        File config = new File(Global.getModelFolder(), "config.xml");
        assertTrue(config.exists());
        mApp.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        idle();
        assertFalse(config.exists());
    }

    /** The wake-up alarm the service set goes off: the service start it gives. */
    private Intent alarm() throws Exception {
        shadowOf(mApp).clearStartedServices();
        // Fires the service's next wake-up alarm; the PendingIntent then starts the service, and
        // that start intent is returned.
        shadowOf(mApp.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        idle();
        return shadowOf(mApp).getNextStartedService();
    }

    /** Activation as the details' Activate button asks for it, with location allowed and GPS on. */
    private Intent activate(Vehicle2 vehicle) {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(mApp.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Called directly, with no view, as the Activate button's click would call it.
        mMain.onActivateClicked(null, vehicle.getId());
        idle();
        // Cleared after the dialog opens, so the intent returned is the one that the yes click
        // starts.
        shadowOf(mApp).clearStartedServices();
        click("JobActivationDialogFragment", R.id.yesBTN);
        return shadowOf(mApp).getNextStartedService();
    }

    /**
     * Rises with each start command, so each one gets a new start id, as real starts do.
     */
    private int mStartId;
    /**
     * Fix time in milliseconds, moved by 2 minutes per fix; the first fix is at the test's start
     * time plus 120000.
     */
    private long mFixTime = System.currentTimeMillis();

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Two minutes apart: fixes come at most every half sending interval.
        location.setTime(mFixTime += 120000);
        // Elapsed realtime follows the same clock, in nanoseconds: 120000 ms later is 120000000000
        // ns later.
        location.setElapsedRealtimeNanos(mFixTime * 1000000L);
        shadowOf(mApp.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    /** One start of the service, as its alarm gives it, up to the end of its collect-and-send pass. */
    private void run(ServiceController<LocationCollectionService> service, Intent intent) throws Exception {
        service.withIntent(intent).startCommand(0, ++mStartId);
        // The end of the pass is taken to be the release of the latest wake lock, which the pass
        // holds while it collects and sends.
        waitUntil("send pass", () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private static String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private void click(String tag, int buttonId) {
        // Clicks the button in the dialog fragment with that tag, then runs what the click posted.
        dialog(tag).getDialog().findViewById(buttonId).performClick();
        idle();
    }
}
