package com.renmeza.model_v2.location;

import static org.junit.Assert.assertEquals;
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
import android.location.LocationManager;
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
import com.renmeza.model_v2.tasks.BackOfficeJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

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
