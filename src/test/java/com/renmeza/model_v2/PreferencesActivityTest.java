package com.renmeza.model_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Android.BrokerAndroidConfiguration;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.storage.HelperFactory;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.tasks.TaskService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

public class PreferencesActivityTest extends AppTestBase {

    private PreferencesActivity mSettings;

    private void openSettings() {
        // Drawer item 2.
        ListView drawer = mMain.findViewById(R.id.left_drawer);
        shadowOf(drawer).performItemClick(2);
        mSettings = Robolectric.buildActivity(PreferencesActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
    }

    /** Opens the list preference at row and picks its entry. */
    private ListPreference choose(int row, int entry) {
        idle();
        ListView list = mSettings.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(row);
        ListPreference preference = (ListPreference) list.getItemAtPosition(row);
        shadowOf((AlertDialog) preference.getDialog()).clickOnItem(entry);
        // The pick closes the dialog through a runnable posted to its window, which Robolectric
        // leaves unrun; the dialog's dismiss is what it runs.
        preference.getDialog().dismiss();
        idle();
        return preference;
    }

    private AlertDialog shown(String tag) throws Exception {
        waitUntil(tag, () -> mSettings.getFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) mSettings.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void changingTheRegionCopiesTheConfigAgainAndRoutesThroughThatRegionsBroker() throws Exception {
        openSettings();

        ListPreference region = choose(1, 1);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mSettings);
        assertEquals("EU", prefs.getString("Location", null));
        assertEquals("Current: EU", region.getSummary().toString());
        // The first launch's copy: the bundled config replaces the server's, and the flag is spent.
        assertFalse(prefs.getBoolean("first_launch", true));
        // The routing update that the change queues asks the EU broker of the copied config.
        assertEquals("http://localhost:8085/International/BrokerAndroid.svc", BrokerAndroidConfiguration.getWsUrl());
    }

    /**
     * A database is already on the internal card, the device's primary external storage
     * (EXTERNAL_STORAGE): the storage change to it asks what to do with that one, then to restart,
     * and the app exits. Returns the card's database file.
     */
    private File changeToTheCardWithADatabase(int option) throws Exception {
        File card = new File(System.getenv("EXTERNAL_STORAGE"));
        Utils.deleteFolderAndContents(card);
        File target = new File(card, "Android/data/com.renmeza.model_v2/files/MoDel.sqlite");
        target.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(target, null);
        old.execSQL("CREATE TABLE tOld (Id INTEGER)");
        old.close();
        openSettings();

        choose(0, 1);
        AlertDialog exists = shown("datbaseExistDialogFragm");
        exists.findViewById(option).performClick();
        exists.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown("connfirmDialogFragment").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("exit", () -> mSettings.isFinishing());

        ShadowAlarmManager.ScheduledAlarm relaunch = shadowOf(mSettings.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(LoginActivity.class.getName(), shadowOf(relaunch.operation).getSavedIntent().getComponent().getClassName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mSettings);
        assertEquals("Internal_Sd_Card", prefs.getString("storage_path", null));
        assertNull(prefs.getString("storage_action", null));
        // The helper is open again, on the card's database.
        assertEquals(target.getPath(), HelperFactory.getHelper().getReadableDatabase().getPath());
        return target;
    }

    private static boolean hasTable(SQLiteDatabase database, String table) {
        return DatabaseUtils.queryNumEntries(database, "sqlite_master", "name = ?", new String[] { table }) == 1;
    }

    @Test
    public void movingTheDatabaseOverAnExistingOneBacksItUpMovesItAtExitReopensItAndTheStatusSizesIt() throws Exception {
        File system = mMain.getDatabasePath("MoDel.sqlite");
        long sessions = Repository.getUserSessions().getDao().countOf();

        File target = changeToTheCardWithADatabase(R.id.overwriteRB);

        assertFalse(system.exists());
        assertEquals(sessions, Repository.getUserSessions().getDao().countOf());
        SQLiteDatabase backup = SQLiteDatabase.openDatabase(target.getParent() + "/BACKUP/MoDel.sqlite", null, SQLiteDatabase.OPEN_READONLY);
        assertTrue(hasTable(backup, "tOld"));
        backup.close();

        // After the restart the status screen gives the size of the database on the card.
        Robolectric.buildService(TaskService.class).create();
        shadowOf((ListView) mMain.findViewById(R.id.left_drawer)).performItemClick(0);
        ApplicationStatusActivity status = Robolectric.buildActivity(ApplicationStatusActivity.class,
                shadowOf(mMain).getNextStartedActivity()).setup().get();
        TextView size = status.findViewById(R.id.appStatus_dataSize);
        waitUntil("status", () -> size.getText().length() > 0);
        assertTrue(size.getText().toString(), size.getText().toString().startsWith(Math.round(target.length() / 1048576f * 10) / 10.0f + " / "));
        Utils.deleteFolderAndContents(target.getParentFile());
    }

    @Test
    public void overwritingFromACardThatIsGoneKeepsTheDatabaseAlreadyThere() throws Exception {
        // The database was on the external card, which has since gone (no SECONDARY_STORAGE).
        PreferenceManager.getDefaultSharedPreferences(mMain).edit().putString("storage_path", "External_Sd_Card").commit();

        File target = changeToTheCardWithADatabase(R.id.overwriteRB);

        // Nothing came from the missing card: the card's database stays and is the one reopened.
        assertTrue("the card's database is kept", hasTable(HelperFactory.getHelper().getReadableDatabase(), "tOld"));
        Utils.deleteFolderAndContents(target.getParentFile());
    }

    @Test
    public void usingTheExistingDatabaseLeavesBothWhereTheyAre() throws Exception {
        File system = mMain.getDatabasePath("MoDel.sqlite");

        File target = changeToTheCardWithADatabase(R.id.useStorageRB);

        assertTrue(system.exists());
        assertTrue(hasTable(HelperFactory.getHelper().getReadableDatabase(), "tOld"));
        assertFalse(new File(target.getParentFile(), "BACKUP").exists());
        Utils.deleteFolderAndContents(target.getParentFile());
    }
}
