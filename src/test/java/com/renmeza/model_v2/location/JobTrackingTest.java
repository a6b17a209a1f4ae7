package com.renmeza.model_v2.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.os.Looper;
import android.provider.Settings;

import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.backoffice.BackOfficeServer;
import com.renmeza.model_v2.MainActivity;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.entities.ActiveVehicle;
import com.renmeza.model_v2.entities.ActivityType;
import com.renmeza.model_v2.entities.TrackingData;
import com.renmeza.model_v2.entities.TrackingDataStatus;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.storage.VehicleDataRemove;
import com.renmeza.model_v2.tasks.BackOfficeJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;

import java.net.URL;
import java.util.Arrays;

/** GPS job tracking: activation from the vehicle details, the tracking service and its receivers. */
@RunWith(RobolectricTestRunner.class)
public class JobTrackingTest {

    private BackOfficeServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mServer = BackOfficeJobsTest.startWithServer();
    }

    @After
    public void tearDown() {
        BackOfficeJobsTest.stop(mServer);
    }

    @Test
    public void activationAsksForLocationThenGpsAndStartsTracking() throws Exception {
        Vehicle2 vehicle = BackOfficeJobsTest.downloadVehicle("AB12 CDE", "1234");
        shadowOf(mApp.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        activity.onActivateClicked(null, vehicle.getId());
        idle();
        click(activity, "JobActivationDialogFragment", R.id.yesBTN);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(MainActivity.LOCATION_PERMISSSION_CODE, request.requestCode);
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        click(activity, "GpsProviderDialogFragment", R.id.yesBTN);
        Intent settings = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertNull(Repository.getActiveVehicles().getByVehicleId(vehicle.getId()));

        shadowOf(mApp.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadow.receiveResult(settings, Activity.RESULT_OK, null);
        ActiveVehicle active = Repository.getActiveVehicles().getByVehicleId(vehicle.getId());
        assertEquals("loc-token-ab12cde", active.getAccessKey());
        TrackingData jobActive = Repository.getTrackingData().getLastTrackingData(active.getId());
        assertEquals(ActivityType.JobActive, jobActive.getType());
        assertEquals(TrackingDataStatus.Pending, jobActive.getTrackingDataStatus());
        assertEquals(LocationCollectionService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void trackingSendsTheJobItsLocationsAndItsEndThenStops() throws Exception {
        Vehicle2 vehicle = BackOfficeJobsTest.downloadVehicle("AB12 CDE", "1234");
        Intent start = activate(vehicle);
        ServiceController<LocationCollectionService> service = Robolectric.buildService(LocationCollectionService.class, start).create();
        assertEquals(mApp.getString(R.string.model_running_background), title(shadowOf(service.get()).getLastForegroundNotification()));
        run(service, start);
        Notification running = shadowOf(mApp.getSystemService(NotificationManager.class)).getNotification(Process.myPid());
        assertEquals(mApp.getString(R.string.service_started), title(running));
        assertNotNull(running.getLargeIcon());

        // The first fix sends the job's activation with its key: the tracker answers a tracking number.
        fix(51.5, -0.12);
        run(service, start);
        String trackingNr = Repository.getActiveVehicles().getByVehicleId(vehicle.getId()).getTrackingNr();
        assertNotNull(trackingNr);
        fix(51.6, -0.13);
        run(service, start);
        assertEquals(Arrays.asList(trackingNr + " 51.6 -0.13"), mServer.getLocations());

        // Removing the vehicle ends its job; with no active vehicle left the service stops.
        shadowOf(mApp).clearStartedServices();
        VehicleDataRemove.removeVehicle(mApp, vehicle.getId(), false);
        Intent inactive = shadowOf(mApp).getNextStartedService();
        fix(51.7, -0.14);
        run(service, inactive);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(0, Repository.getActiveVehicles().getDao().countOf());
    }

    @Test
    public void trackerErrorsEndTheJobWithTheAppsNotification() throws Exception {
        // A single error: the activation of a vehicle whose location token has expired.
        Vehicle2 expired = BackOfficeJobsTest.downloadVehicle("XY34 ZZZ", "9876");
        Intent start = activate(expired);
        ServiceController<LocationCollectionService> service = Robolectric.buildService(LocationCollectionService.class, start).create();
        run(service, start);
        fix(51.5, -0.12);
        run(service, start);
        assertEnded(expired, R.string.location_error_TOKEN_EXPIRED);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Errors per tracking number: the restarted back office no longer tracks the job.
        Vehicle2 vehicle = BackOfficeJobsTest.downloadVehicle("AB12 CDE", "1234");
        start = activate(vehicle);
        service = Robolectric.buildService(LocationCollectionService.class, start).create();
        run(service, start);
        fix(51.6, -0.13);
        run(service, start);
        int port = new URL(mServer.getBaseUrl()).getPort();
        mServer.stop();
        mServer = BackOfficeServer.start(port);
        fix(51.7, -0.14);
        run(service, start);
        assertEnded(vehicle, R.string.location_error_TERMINATED_JOB);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** The job is completed and broken, which offers Activate again, and the app tells why. */
    private void assertEnded(Vehicle2 vehicle, int message) throws Exception {
        ActiveVehicle active = Repository.getActiveVehicles().getByVehicleIdAllStatuses(vehicle.getId());
        assertTrue(active.getCompleted() && active.getIsBroken());
        Notification notification = shadowOf(mApp.getSystemService(NotificationManager.class)).getNotification(100 + active.getId());
        assertEquals(mApp.getString(R.string.location_error_for_job, vehicle.getCode(), vehicle.getOrderNo()), title(notification));
        assertEquals(mApp.getString(message), String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertNotNull(notification.getLargeIcon());
    }

    /** Activation as the details' Activate button runs it with location allowed and GPS on. */
    private Intent activate(Vehicle2 vehicle) {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(mApp.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onActivateClicked(null, vehicle.getId());
        idle();
        shadowOf(mApp).clearStartedServices();
        click(activity, "JobActivationDialogFragment", R.id.yesBTN);
        return shadowOf(mApp).getNextStartedService();
    }

    private int mStartId;
    private long mFixTime = System.currentTimeMillis();

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Two minutes apart: fixes come at most every half sending interval.
        location.setTime(mFixTime += 120000);
        location.setElapsedRealtimeNanos(mFixTime * 1000000L);
        shadowOf(mApp.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    /** One start of the service, as its alarm gives it, up to the end of its collect-and-send pass. */
    private void run(ServiceController<LocationCollectionService> service, Intent intent) throws InterruptedException {
        service.withIntent(intent).startCommand(0, ++mStartId);
        for (int i = 0; i < 100 && ShadowPowerManager.getLatestWakeLock().isHeld(); i++) {
            Thread.sleep(100);
        }
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        idle();
    }

    private static String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static void click(Activity activity, String tag, int buttonId) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        dialog.getDialog().findViewById(buttonId).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
