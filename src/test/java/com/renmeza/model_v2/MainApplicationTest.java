/*
 * Checks MainApplication start-up under Robolectric and supplies reset helpers the other tests
 * share. newProcess returns the application to an uninitialized state, and startAgainstBackOffice
 * initializes it and points its routes at a fresh back office. The single test initializes twice
 * across such a reset. It checks that the session, the analytics client id and the device number
 * are created once and kept.
 */
package com.renmeza.model_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.Settings;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.renmeza.backoffice.BackOfficeServer;
import com.renmeza.model_v2.common.RouteConfiguration;
import com.renmeza.model_v2.storage.HelperFactory;
import com.renmeza.model_v2.storage.Repository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @After
    public void tearDown() {
        HelperFactory.releaseHelper();
    }

    /** What a new process starts with: nothing initialized, no analytics, no database helper. */
    public static void newProcess(MainApplication app) {
        // A fixed ANDROID_ID is set, so every simulated process sees the same device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f0c2a9d41e7b36c");
        HelperFactory.releaseHelper();
        // These fields are cleared by reflection because static state survives between tests in
        // one JVM. Setting mInitialized to false lets initialize run again.
        ReflectionHelpers.setField(app, "mInitialized", false);
        ReflectionHelpers.setStaticField(MainApplication.class, "sAnalytics", null);
        ReflectionHelpers.setStaticField(MainApplication.class, "sTracker", null);
    }

    /**
     * A new process started and pointed at a back office on a loopback port: the first launch puts
     * the bundled route config in place, then the device's copy points at that server.
     */
    public static BackOfficeServer startAgainstBackOffice(MainApplication app) throws Exception {
        newProcess(app);
        MainApplication.initialize();
        RouteConfiguration.loadConfig(app);
        BackOfficeServer server = BackOfficeServer.start(0);
        server.writeRouteConfig(Environment.getExternalStorageDirectory());
        return server;
    }

    @Test
    public void initializeCreatesTheSessionOnceAndKeepsItAndTheDeviceNumberAcrossStarts() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        newProcess(app);

        MainApplication.initialize();
        UUID session = Repository.getUserSessions().getLastSession().getGuid();
        String deviceNo = Repository.getDeviceNumber().getDeviceNo().getDeviceNo();
        // The Analytics client id parameter &cid must equal the session guid, and dry run must be
        // on so no hits leave the device.
        assertEquals(session.toString(), app.getDefaultTracker().get("&cid"));
        assertTrue(GoogleAnalytics.getInstance(app).isDryRunEnabled());

        newProcess(app);
        MainApplication.initialize();

        // After the second start there is still one session row and one device-number row, holding
        // the same values as before.
        assertEquals(1, Repository.getUserSessions().getDao().countOf());
        assertEquals(session, Repository.getUserSessions().getLastSession().getGuid());
        assertEquals(session.toString(), app.getDefaultTracker().get("&cid"));
        assertEquals(deviceNo, Repository.getDeviceNumber().getDeviceNo().getDeviceNo());
        assertEquals(1, Repository.getDeviceNumber().getDao().countOf());
    }
}
