/*
 * Runs LoginActivity under Robolectric from a fresh-process state. setUp resets initialization,
 * replaces the task queues, starts a back office and reports Wi-Fi and mobile networks. tearDown
 * stops the routine and the task service and waits for the queue threads before releasing the
 * database helper. Most tests go through start(), which grants every requested permission, stores
 * a region and a non-first launch, and writes the server's route config. It then builds the
 * activity until the login button is wired and creates the TaskService the activity asked for. The
 * tests click through the screen and check started activities, preferences, stored drivers and
 * events.
 */
package com.renmeza.model_v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Android.BrokerAndroidConfiguration;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.renmeza.backoffice.BackOfficeServer;
import com.renmeza.model_v2.entities.Driver;
import com.renmeza.model_v2.entities.EventDetail;
import com.renmeza.model_v2.storage.HelperFactory;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.tasks.PeriodicRoutine;
import com.renmeza.model_v2.tasks.TaskQueueManager;
import com.renmeza.model_v2.tasks.TaskService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The launcher screen: permissions, region, login, terms, exit, event clean-up and the start chain. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application mApp;
    private SharedPreferences mPrefs;
    private BackOfficeServer mServer;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        MainApplicationTest.newProcess((MainApplication) mApp);
        // A new process starts with empty task queues.
        ReflectionHelpers.setStaticField(TaskService.class, "sQueueManager",
                new TaskQueueManager("taskQueue_primary", "taskQueue_secondary", "taskQueue_background"));
        mServer = BackOfficeServer.start(0);
        // The device is on Wi-Fi (Robolectric's networks have no type names).
        ConnectivityManager connectivity = mApp.getSystemService(ConnectivityManager.class);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both networks are reported as available, but only Wi-Fi is connected.
            NetworkInfo network = ShadowNetworkInfo.newInstance(null, type, 0, true, type == ConnectivityManager.TYPE_WIFI);
            ReflectionHelpers.setField(network, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(connectivity).setNetworkInfo(type, network);
        }
    }

    @After
    public void tearDown() throws InterruptedException {
        // The periodic routine is stopped and awaited before the task service is stopped.
        PeriodicRoutine.stopAndAwaitRoutine();
        TaskService.stop();
        // The queue workers end between tasks, and a task ends on the main thread: it runs while
        // they do, before Robolectric resets it for the next test.
        for (int i = 0; i < 500 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("taskQueue_")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The helper and the server are released only after the queue threads end, so no task
        // still running reaches them.
        HelperFactory.releaseHelper();
        mServer.stop();
    }

    /**
     * Grants every permission the manifest requests, as listed in the package info.
     */
    private void grantPermissions() throws Exception {
        shadowOf(mApp).grantPermissions(mApp.getPackageManager()
                .getPackageInfo(mApp.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /**
     * A later start: the region was chosen on the first one and the operator has pointed the app at
     * the back office (config.xml). The screen, with TaskService created as Android does.
     */
    private LoginActivity start() throws Exception {
        grantPermissions();
        // commit is used rather than apply, so the values are written before the activity is
        // built.
        mPrefs.edit().putString("Location", Global.UK).putBoolean("first_launch", false).commit();
        mServer.writeRouteConfig(Environment.getExternalStorageDirectory());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName())).setup().get();
        // setup can return before the login button is wired, so the main looper is idled until the
        // button has a click listener.
        idleUntil(() -> activity.findViewById(R.id.loginBTN).hasOnClickListeners());
        createTaskService();
        return activity;
    }

    private void createTaskService() {
        // Robolectric only records a service start. The recorded intent is checked to name
        // TaskService and then used to create that service.
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(TaskService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(TaskService.class, service).create();
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times, 20 ms apart (about 20 seconds). A final idle and assertion
        // follow, so a condition that is never met fails the test instead of returning quietly.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void permissionsRefusedFinishTheScreenGrantedInitializeTheApp() throws Exception {
        // Without granted permissions, the screen starts TedPermissionActivity, whose intent
        // carries the list of permissions asked for.
        LoginActivity refused = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent ask = shadowOf(mApp).getNextStartedActivity();
        TedPermissionActivity dialog = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        String[] asked = ask.getStringArrayExtra("permissions");
        // Every answer is a denial, passed to the permission activity's result handler with
        // request code 10.
        int[] answers = new int[asked.length];
        Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
        dialog.onRequestPermissionsResult(10, asked, answers);
        assertTrue(refused.isFinishing());
        // After a refusal the screen finishes and no database helper exists, so the app was not
        // initialized.
        assertNull(HelperFactory.getHelper());

        grantPermissions();
        // Once all permissions are granted, a new screen stays open and initialization has stored
        // a user session.
        assertFalse(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
        assertNotNull(Repository.getUserSessions().getLastSession());
    }

    @Test
    public void firstStartAsksTheRegionThenConfiguresFromTheBundledRoutes() throws Exception {
        grantPermissions();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no stored region, the first start shows a dialog. Picking spinner entry 1 and
        // confirming must store Global.EU.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.locationSpinner)).setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Global.EU, mPrefs.getString("Location", null));

        // After the region is chosen, the bundled raw route_config must be copied byte for byte to
        // config.xml in the model folder, and the broker URL is taken from it.
        createTaskService();
        File config = new File(Global.getModelFolder(), "config.xml");
        try (InputStream bundled = mApp.getResources().openRawResource(R.raw.route_config)) {
            assertArrayEquals(readAll(bundled), Files.readAllBytes(config.toPath()));
        }
        assertEquals("http://localhost:8085/International/BrokerAndroid.svc", BrokerAndroidConfiguration.getWsUrl());
        // A first start shows the terms block.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.termsAndConditionsLL).getVisibility());
    }

    @Test
    public void laterStartRoutesThroughTheOperatorsConfigAndRunsThePeriodicRoutine() throws Exception {
        start();
        // The routes of an earlier start stay in the process: these name this start's server port.
        idleUntil(() -> ServiceRouting.hasAllEndpoints() && ServiceRouting.getClientServiceUrl().startsWith(mServer.getBaseUrl()));
        // The periodic routine counts as running once a thread named check_app_updates_routine
        // exists.
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().equals("check_app_updates_routine")));
    }

    @Test
    public void driverLogsInAndIsOfferedNextTime() throws Exception {
        LoginActivity activity = start();
        TextView error = activity.findViewById(R.id.loginErrorTV);
        activity.findViewById(R.id.loginBTN).performClick();
        // Login is checked step by step. With no name, the error asks for one. With a name but the
        // terms box unchecked, it asks for agreement.
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.please_enter_your_name), error.getText().toString());

        ((TextView) activity.findViewById(R.id.userNameAC)).setText("Anna Lee-Smith");
        activity.findViewById(R.id.loginBTN).performClick();
        assertEquals(activity.getString(R.string.please_agree_with_terms), error.getText().toString());

        ((CheckBox) activity.findViewById(R.id.termsConditionsCB)).setChecked(true);
        activity.findViewById(R.id.loginBTN).performClick();
        // With a name and the terms accepted, MainActivity starts, the login screen finishes and
        // the driver is stored as the last one.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("Anna Lee-Smith", Repository.getDrivers().getLastDriver().getName());

        // A later screen offers the stored name first in the autocomplete and hides the terms
        // block.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AutoCompleteTextView name = next.findViewById(R.id.userNameAC);
        assertEquals("Anna Lee-Smith", name.getAdapter().getItem(0));
        assertEquals(View.GONE, next.findViewById(R.id.termsAndConditionsLL).getVisibility());
    }

    @Test
    public void termsLinkOpensTheTermsPage() throws Exception {
        LoginActivity activity = start();
        activity.findViewById(R.id.termsConditionsLinkTV).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(Global.TERMS_AND_CONDITIONS_URL), view.getData());
    }

    @Test
    public void backExitsTheApp() throws Exception {
        LoginActivity activity = start();
        activity.onBackPressed();
        // Back stops the task service, which is polled because it stops asynchronously, and then
        // finishes the screen.
        idleUntil(() -> TaskService.isTaskServiceStopped());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eventDuplicatesAreRemovedAfterTheDatabaseUpgrade() throws Exception {
        // The helper is loaded directly, so three identical ConnectException events can be stored
        // before the screen starts.
        HelperFactory.loadHelper(mApp);
        Date time = new Date();
        for (int i = 0; i < 3; i++) {
            EventDetail event = new EventDetail();
            event.setTime(time);
            event.setExceptionType("java.net.ConnectException");
            event.setMessage("Connection refused");
            Repository.getEvents().add(event);
        }
        mPrefs.edit().putBoolean("Remove event duplicates", true).commit();
        start();
        // With the flag set, start() must leave one event with a duplicate count of 2, the other
        // two copies having been folded into it, and must remove the flag.
        List<EventDetail> events = Repository.getEvents().getDao().queryForEq("ExceptionType", "java.net.ConnectException");
        assertEquals(1, events.size());
        assertEquals(2, events.get(0).getDuplicatesCount());
        assertFalse(mPrefs.contains("Remove event duplicates"));
    }

    /**
     * Copies the stream into memory in 1 KB chunks until read reports end of stream with -1.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
