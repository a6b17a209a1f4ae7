/*
 * Drives the home screen of the base test class through its drawer, version-check notice,
 * connection-error link, GeoComms broadcasts and background event upload. It checks the activities
 * started, the dialogs shown and what the repository holds afterwards. Drawer clicks go through
 * clickDrawerItem, which hands back whatever activity Robolectric recorded as started. Both
 * GeoComms tests first call geoCommsChangeWithGpsOff, which sets up the vehicle, profile,
 * permission and GPS state before any lifecycle step. The upload test stops the periodic routine
 * and points the app at a local HTTP broker, so the recorded batches follow the task it queues
 * itself.
 */
package com.renmeza.model_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.jalrorel.www.MoDel.Entities.Profile2;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.RouteConfiguration;
import com.renmeza.model_v2.entities.EventDetail;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.tasks.CheckAppUpdatesTask;
import com.renmeza.model_v2.tasks.PeriodicRoutine;
import com.renmeza.model_v2.tasks.SendEventsTask;
import com.renmeza.model_v2.tasks.TaskService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/** Home screen jobs besides the vehicles (JOBS.md 2.2, 3): drawer, update notice, diagnostics link, background uploads. */
public class HomeScreenTest extends AppTestBase {

    /**
     * Builds the row view from the drawer's own adapter and passes it to performItemClick, with
     * the position given as both position and id, so the drawer's item listener sees a real click.
     * After idling it returns the next started activity, which Robolectric reports as null when
     * nothing was started.
     */
    private Intent clickDrawerItem(int position) {
        ListView drawer = (ListView) mMain.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle();
        return shadowOf(mMain).getNextStartedActivity();
    }

    @Test
    public void drawerItemsOpenTheirScreensAndExit() throws Exception {
        // Positions 0 to 2 start activities and are checked by component class name. Positions 4
        // and 5 open URLs and are checked by the intent's data string.
        assertEquals(ApplicationStatusActivity.class.getName(), clickDrawerItem(0).getComponent().getClassName());
        assertEquals(com.renmeza.model_v2_tools.diagnostic.MainActivity.class.getName(), clickDrawerItem(1).getComponent().getClassName());
        assertEquals(PreferencesActivity.class.getName(), clickDrawerItem(2).getComponent().getClassName());
        // Position 3 starts no activity but shows the support dialog, which is closed by its own
        // button before the next click.
        clickDrawerItem(3);
        assertTrue(isShown("SupportInfoDialog"));
        dialog("SupportInfoDialog").getDialog().findViewById(R.id.closeBTN).performClick();
        idle();
        assertEquals(Global.PRIVACY_POLICY_URL, clickDrawerItem(4).getDataString());
        assertEquals(Global.TERMS_AND_CONDITIONS_URL, clickDrawerItem(5).getDataString());
        clickDrawerItem(6);
        // The last item exits. The wait holds until the activity is finishing and the task service
        // reports itself stopped, since both can come after the click returns.
        waitUntil("exit", () -> mMain.isFinishing() && TaskService.isTaskServiceStopped());
    }

    /**
     * B5, as its daily routine queues it (its first run, at the login's config init, races the
     * routing update), and M7, the notice it leaves.
     */
    @Test
    public void versionCheckShowsTheUpdateNoticeThatLeadsToTheStore() throws Exception {
        TaskService.addTask(new CheckAppUpdatesTask(mMain), TaskService.QUEUE_BACKGROUND);
        View icon = mMain.findViewById(R.id.updateAvailableAppIV);
        // The icon turns visible asynchronously, so its visibility is polled. By then the version
        // found must be saved under AppPlayStoreVersion, and a notification with id 30 must be
        // posted.
        waitUntil("version check", () -> icon.getVisibility() == View.VISIBLE);
        assertEquals("2.4.0", PreferenceManager.getDefaultSharedPreferences(mMain).getString("AppPlayStoreVersion", null));
        assertNotNull(shadowOf(mMain.getSystemService(NotificationManager.class)).getNotification(30));

        icon.performClick();
        idle();
        // The download text in the update dialog must start ACTION_VIEW on the market page of this
        // app's own package.
        dialog("AppUpdateDialog").getDialog().findViewById(R.id.downloadAppUpdateTV).performClick();
        Intent market = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.renmeza.model_v2", market.getDataString());
    }

    @Test
    public void connectionErrorOffersTheDiagnosticTool() throws Exception {
        // Stopping the back office first makes the login submit fail to connect, which brings up
        // the error block holding the diagnostic link.
        mServer.stop();
        ((EditText) mMain.findViewById(R.id.regNoET)).setText("AB12 CDE");
        ((EditText) mMain.findViewById(R.id.pinCodeET)).setText("1234");
        mMain.findViewById(R.id.submit).performClick();
        View link = mMain.findViewById(R.id.internet_connection_errorLL);
        waitUntil("connection error", () -> link.getVisibility() == View.VISIBLE);
        mMain.findViewById(R.id.diagnosticLinkTV).performClick();
        assertEquals(com.renmeza.model_v2_tools.diagnostic.MainActivity.class.getName(),
                shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
    }

    /** GeoComms' change for a send-jobs vehicle, with location allowed and GPS off. */
    private Intent geoCommsChangeWithGpsOff() throws Exception {
        // A profile with send-jobs active (the sample back office has none) and a non-final form.
        Vehicle2 vehicle = addVehicle("AB12 CDE", "1234");
        // The profile is fetched by the vehicle's profile id, flagged in memory and written back
        // with update before the broadcast is built.
        Profile2 profile = Repository.getProfiles().get(vehicle.getProfileId());
        profile.setSendJobActive(true);
        Repository.getProfiles().update(profile);
        // Fine location is granted while the shadow location manager has the GPS provider off, the
        // case in which the screen is expected to offer the GPS dialog.
        shadowOf(mMain.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        shadowOf(mMain.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        return new Intent("GEOCOMMS_CHANGED").putExtra("vehicle_id", vehicle.getId())
                .putExtra("PROFILE_ID", profile.getId()).putExtra("FORM_ID", 1L);
    }

    @Test
    public void geoCommsChangeAfterAStopAndStartActivatesOnce() throws Exception {
        Intent changed = geoCommsChangeWithGpsOff();
        // A full pause, stop, start and resume comes before the broadcast. If the restart left the
        // receiver registered twice, two EnableGpsDialogFragment instances would appear, which the
        // tag count below catches.
        mMainController.pause().stop().start().resume();
        LocalBroadcastManager.getInstance(mMain).sendBroadcast(changed);
        idle();
        // Fragments are counted by tag rather than checked with isShown, because isShown would
        // also pass with duplicates.
        List<Fragment> gpsDialogs = new ArrayList<>();
        for (Fragment fragment : mMain.getFragmentManager().getFragments()) {
            if ("EnableGpsDialogFragment".equals(fragment.getTag())) {
                gpsDialogs.add(fragment);
            }
        }
        assertEquals(1, gpsDialogs.size());
        // Declined GPS still activates a send-jobs vehicle.
        dialog("EnableGpsDialogFragment").getDialog().findViewById(R.id.noBTN).performClick();
        // Exactly one active vehicle after the dialog is declined shows the vehicle was activated
        // once.
        assertEquals(1, Repository.getActiveVehicles().getCount());
    }

    @Test
    public void geoCommsChangeWhileStoppedShowsTheGpsDialogOnReturn() throws Exception {
        Intent changed = geoCommsChangeWithGpsOff();
        // The receiver stays registered while the home screen is stopped, its state saved.
        mMainController.pause().saveInstanceState(new Bundle()).stop();
        LocalBroadcastManager.getInstance(mMain).sendBroadcast(changed);
        idle();
        // The dialog is expected only after the return. The broadcast came after the state was
        // saved, when Android does not allow a fragment commit.
        mMainController.start().resume();
        assertTrue(isShown("EnableGpsDialogFragment"));
    }

    @Test
    public void errorLogUploadHalvesTheBatchUntilTheServerTakesIt() throws Exception {
        // The upload every 5 minutes starts with the home screen: the login's events go.
        waitUntil("events sent", () -> Repository.getEvents().getCount() == 0);
        // Once the login's events are gone, the routine is stopped and awaited, so it cannot send
        // the events logged below before the broker is configured.
        PeriodicRoutine.stopAndAwaitRoutine();

        // A broker that refuses (HTTP 413) any request holding more than one event.
        List<Integer> batches = Collections.synchronizedList(new ArrayList<Integer>());
        // A loopback address with port 0 lets the system pick a free port, which is read back from
        // getAddress when the endpoint is written.
        HttpServer broker = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broker.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            // Bodies may arrive gzip-compressed, and the Content-Encoding header decides whether
            // to unzip before counting.
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            // Events are counted by their PdaClientEvent2 opening tags, with or without a
            // namespace prefix. The space-or-bracket class stops longer tag names with the same
            // start from counting.
            Matcher event = Pattern.compile("<(\\w+:)?PdaClientEvent2[ >]").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            int count = 0;
            while (event.find()) {
                count++;
            }
            // Each request's count is recorded in arrival order. The list is synchronized because
            // the handler runs on the server's dispatcher thread, not the test thread.
            batches.add(count);
            // A count of 0 or 1 gets a SOAP SendEventsResponse with status 200. Any larger count
            // gets status 413 with a plain text body.
            byte[] reply = (count > 1 ? "Request Entity Too Large" : "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<s:Body><SendEventsResponse xmlns=\"http://www.fleetvendor.example/MoDel/Android\"/></s:Body></s:Envelope>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(count > 1 ? 413 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        broker.start();
        try {
            // The device's config.xml is overwritten with the broker's endpoint, and
            // configureBrokerService is called so the app takes it up.
            File config = new File(Environment.getExternalStorageDirectory(), "Android/data/com.renmeza.model_v2/files/config.xml");
            Files.write(config.toPath(), ("<config><endpoint>http://localhost:" + broker.getAddress().getPort()
                    + "/BrokerAndroid.svc</endpoint></config>").getBytes(StandardCharsets.UTF_8));
            RouteConfiguration.configureBrokerService(mMain);
            for (int i = 0; i < 5; i++) {
                EventManager.logEvent(EventLevel.Info, "event " + i);
            }
            // The message of the event returned by getOrderedLimitedCount(1, true) marks
            // completion: the wait below ends once no stored event carries it.
            String oldest = Repository.getEvents().getOrderedLimitedCount(1, true).get(0).getMessage();
            // The app may log more events of its own meanwhile: the halving starts from all of them.
            List<Integer> expected = new ArrayList<>();
            // The expected batches halve by integer division down to 1. With 7 events stored they
            // are 7, 3, 1, and with 5 they are 5, 2, 1. The loop stops when 1 / 2 gives 0.
            for (int batch = (int) Repository.getEvents().getCount(); batch >= 1; batch /= 2) {
                expected.add(batch);
            }

            TaskService.addTask(new SendEventsTask(mMain), TaskService.QUEUE_BACKGROUND);
            waitUntil("oldest event sent", () -> {
                for (EventDetail left : Repository.getEvents().getAll()) {
                    if (oldest.equals(left.getMessage())) {
                        return false;
                    }
                }
                return true;
            });
            // The recorded counts must match that sequence exactly, so a retry at the same size,
            // or a jump straight to one event, fails the test.
            assertEquals(expected, batches);
        } finally {
            // The broker is stopped with no delay in finally, so a failed assertion does not leave
            // its port bound.
            broker.stop(0);
        }
    }
}
