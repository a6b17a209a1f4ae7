/*
 * Tests PermissionsHelper.ensurePermissionsGranted from a minimal calling activity. askAndAnswer
 * resets the process state, runs the helper, opens the TedPermissionActivity it started and
 * answers its three-permission request with the given results. A full grant must initialize the
 * app and pass the same extras bundle to the caller's callback. A single refusal must finish the
 * caller with the missing-permissions toast and skip the callback.
 */
package com.renmeza.model_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.renmeza.model_v2.storage.HelperFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionsHelperTest {

    /** A screen that asks for the permissions the way LoginActivity does. */
    public static class CallerActivity extends Activity implements PermissionsHelper.OnRequestPermissionsGrantedCallback {
        /**
         * This field stays null until the callback runs, which the refusal test relies on.
         */
        Bundle granted;

        @Override
        public void onPermissionsGranted(Bundle extras) {
            granted = extras;
        }
    }

    /**
     * A single bundle is created per test instance and checked by identity, which shows the helper
     * hands over the very object it was given.
     */
    private final Bundle extras = new Bundle();

    @After
    public void tearDown() {
        HelperFactory.releaseHelper();
    }

    /** Runs ensurePermissionsGranted and answers the request the user is asked, one result per permission. */
    private CallerActivity askAndAnswer(int... results) {
        MainApplicationTest.newProcess((MainApplication) RuntimeEnvironment.getApplication());
        CallerActivity caller = Robolectric.buildActivity(CallerActivity.class).setup().get();
        new PermissionsHelper(caller).ensurePermissionsGranted(extras);

        Intent request = shadowOf(caller).getNextStartedActivity();
        TedPermissionActivity asking = Robolectric.buildActivity(TedPermissionActivity.class, request).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
        // Exactly three permissions are expected, and results gives one answer per permission, in
        // the same order.
        assertEquals(3, asked.requestedPermissions.length);
        for (int i = 0; i < results.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                // Granted answers are also granted in the shadow application, so later permission
                // checks agree with the results passed to the handler.
                shadowOf(caller.getApplication()).grantPermissions(asked.requestedPermissions[i]);
            }
        }
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // The permission activity must finish after the answer, whichever way it went.
        assertTrue(asking.isFinishing());
        return caller;
    }

    @Test
    public void grantedPermissionsInitializeTheAppAndReachTheCallback() {
        CallerActivity caller = askAndAnswer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED);

        assertSame(extras, caller.granted);
        // A database helper existing after a full grant shows the app was initialized, and the
        // caller stays open.
        assertNotNull(HelperFactory.getHelper());
        assertFalse(caller.isFinishing());
    }

    @Test
    public void oneRefusedPermissionShowsTheMessageAndFinishesTheCaller() {
        CallerActivity caller = askAndAnswer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED);

        assertNull(caller.granted);
        assertTrue(caller.isFinishing());
        // After one refusal the callback never runs, the caller finishes and the latest toast is
        // the missing_permissions string.
        assertEquals(caller.getString(R.string.missing_permissions), ShadowToast.getTextOfLatestToast());
    }
}
