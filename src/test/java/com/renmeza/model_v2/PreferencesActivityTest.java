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
import android.database.sqlite.SQLiteDatabase;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.storage.HelperFactory;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.tasks.TaskService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
    public void changingTheRegionCopiesTheConfigAgainAndQueuesTheRouting() throws Exception {
        openSettings();
        ReflectionHelpers.setStaticField(ServiceRouting.class, "sClientService", null);

        ListPreference region = choose(1, 1);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mSettings);
        assertEquals("EU", prefs.getString("Location", null));
        assertEquals("Current: EU", region.getSummary().toString());
        // The first launch's copy: the bundled config replaces the server's, and the flag is spent.
        assertFalse(prefs.getBoolean("first_launch", true));
        String config = new String(Files.readAllBytes(new File(Global.getModelFolder(), "config.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(config, config.contains("<internationalEndpoint>http://localhost:8085/International/BrokerAndroid.svc<"));
        waitUntil("routing", () -> ReflectionHelpers.getStaticField(ServiceRouting.class, "sClientService") != null);
    }

    @Test
    public void movingTheDatabaseOverAnExistingOneBacksItUpMovesItAtExitReopensItAndTheStatusSizesIt() throws Exception {
        // The internal card is the device's primary external storage (EXTERNAL_STORAGE), and a
        // database is already there.
        File card = new File(System.getenv("EXTERNAL_STORAGE"));
        Utils.deleteFolderAndContents(card);
        File target = new File(card, "Android/data/com.renmeza.model_v2/files/MoDel.sqlite");
        target.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(target, null);
        old.execSQL("CREATE TABLE tOld (Id INTEGER)");
        old.close();
        File system = mMain.getDatabasePath("MoDel.sqlite");
        long sessions = Repository.getUserSessions().getDao().countOf();
        openSettings();

        choose(0, 1);
        AlertDialog exists = shown("datbaseExistDialogFragm");
        exists.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog restart = shown("connfirmDialogFragment");
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("exit", () -> mSettings.isFinishing());

        ShadowAlarmManager.ScheduledAlarm relaunch = shadowOf(mSettings.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(LoginActivity.class.getName(), shadowOf(relaunch.operation).getSavedIntent().getComponent().getClassName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mSettings);
        assertEquals("Internal_Sd_Card", prefs.getString("storage_path", null));
        assertNull(prefs.getString("storage_action", null));
        assertFalse(system.exists());
        File backup = new File(target.getParentFile(), "BACKUP/MoDel.sqlite");
        SQLiteDatabase backedUp = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, backedUp.rawQuery("SELECT * FROM sqlite_master WHERE name = 'tOld'", null).getCount());
        backedUp.close();
        // The helper is open again on the moved database, with the data it had.
        assertEquals(target.getPath(), HelperFactory.getHelper().getReadableDatabase().getPath());
        assertEquals(sessions, Repository.getUserSessions().getDao().countOf());

        // After the restart the status screen gives the size of the database on the card.
        Robolectric.buildService(TaskService.class).create();
        shadowOf((ListView) mMain.findViewById(R.id.left_drawer)).performItemClick(0);
        ApplicationStatusActivity status = Robolectric.buildActivity(ApplicationStatusActivity.class,
                shadowOf(mMain).getNextStartedActivity()).setup().get();
        TextView size = status.findViewById(R.id.appStatus_dataSize);
        waitUntil("status", () -> size.getText().length() > 0);
        assertTrue(size.getText().toString(), size.getText().toString().startsWith(Math.round(target.length() / 1048576f * 10) / 10.0f + " / "));
        Utils.deleteFolderAndContents(card);
    }
}
