package com.renmeza.model_v2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.backoffice.BackOfficeServer;
import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.storage.HelperFactory;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.tasks.PeriodicRoutine;
import com.renmeza.model_v2.tasks.TaskBase;
import com.renmeza.model_v2.tasks.TaskService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * The state the login leaves, built the way the app builds it: the back-office server replacement
 * on a free loopback port with config.xml pointing at it, the prefs a first start leaves (region,
 * accepted terms), TaskService running, LoginActivity started and its login clicked; the test then
 * holds the MainActivity the login starts. App statics outlive a test, so they are reset afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackOfficeServer mServer;
    protected ActivityController<MainActivity> mMainController;
    protected MainActivity mMain;
    private ServiceController<TaskService> mTaskService;

    @Before
    public void logIn() throws Exception {
        mServer = BackOfficeServer.start(0);
        mServer.writeRouteConfig(Environment.getExternalStorageDirectory());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        MainApplicationTest.newProcess((MainApplication) app);
        newProcess();
        // Robolectric's networks (mobile, connected) have no type names; a device names them.
        for (NetworkInfo info : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Location", "UK")
                .putBoolean("first_launch", false).putBoolean("terms_and_conditions", true).commit();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Robolectric records the login's startForegroundService without creating the service.
        mTaskService = Robolectric.buildService(TaskService.class).create();
        ((EditText) login.findViewById(R.id.userNameAC)).setText("Sam Driver");
        login.findViewById(R.id.loginBTN).performClick();
        waitUntil("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        waitUntil("routes", () -> String.valueOf(ServiceRouting.getClientServiceUrl()).startsWith(mServer.getBaseUrl()));
        mMainController = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        mMain = mMainController.get();
    }

    @After
    public void tearDown() throws Exception {
        // Its receivers are registered with the process-wide LocalBroadcastManager.
        if (mMainController != null) {
            mMainController.pause().stop().destroy();
        }
        PeriodicRoutine.stopAndAwaitRoutine();
        if (mTaskService != null) {
            mTaskService.destroy();
        }
        mServer.stop();
        HelperFactory.releaseHelper();
    }

    /** Drops the entities and PINs a new process starts without (see MainApplicationTest.newProcess). */
    protected static void newProcess() {
        ReflectionHelpers.setStaticField(EntityCache.class, "sInstance", null);
    }

    /** Runs the main looper while TaskService's workers and AsyncTasks go on, up to 30 s or the timeout given. */
    protected static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        waitUntil(what, 30000, done);
    }

    protected static void waitUntil(String what, long timeoutMillis, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Makes the tasks TaskService holds back for a retry delay due now. */
    protected static void runDelayedTasksNow() {
        Object queues = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(TaskService.class, "sQueueManager"), "mQueueSet");
        for (Object queue : (Object[]) ReflectionHelpers.getField(queues, "mQueues")) {
            for (Object task : (Collection<?>) queue) {
                ((TaskBase) task).setExecuteOnTime(null);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the reg no and PIN, taps submit and waits for GetVehicle to answer. */
    protected void getVehicle(String regNo, String pin) throws Exception {
        ((EditText) mMain.findViewById(R.id.regNoET)).setText(regNo);
        ((EditText) mMain.findViewById(R.id.pinCodeET)).setText(pin);
        mMain.findViewById(R.id.submit).performClick();
        waitUntil("GetVehicle", () -> mMain.findViewById(R.id.getVehiclePB).getVisibility() != View.VISIBLE
                && (isShown("vehicleConfirmationDialog") || mMain.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE));
    }

    /** Adds a vehicle through the confirmation dialog and waits for its profile load to end. */
    protected Vehicle2 addVehicle(String regNo, String pin) throws Exception {
        getVehicle(regNo, pin);
        dialog("vehicleConfirmationDialog").getDialog().findViewById(R.id.confirm_btn).performClick();
        waitForProfileLoad();
        return Repository.getVehicles().getByRegNo(regNo);
    }

    protected void waitForProfileLoad() throws Exception {
        waitUntil("profile load", () -> dialog("profileLoadingProgressDialog") == null);
    }

    /** Taps the vehicle's card and answers the PIN dialog. */
    protected void openVehicle(String pin) throws Exception {
        GridView cards = (GridView) mMain.findViewById(R.id.vehicleCardsGridView);
        waitUntil("vehicle card", () -> cards.getAdapter().getCount() == 1);
        cards.getAdapter().getView(0, null, cards).performClick();
        idle();
        Dialog pinDialog = dialog("pinCodeConfirmationDialog").getDialog();
        ((EditText) pinDialog.findViewById(R.id.regNoET)).setText(pin);
        pinDialog.findViewById(R.id.confirmPinCodeIB).performClick();
        idle();
    }

    protected Dialog details() {
        return dialog("vehicleDetailsDialog").getDialog();
    }

    protected DialogFragment dialog(String tag) {
        return (DialogFragment) mMain.getFragmentManager().findFragmentByTag(tag);
    }

    protected boolean isShown(String tag) {
        DialogFragment fragment = dialog(tag);
        return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing();
    }
}
