package com.renmeza.model_v2.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        HelperFactory.releaseHelper();
    }

    @Test
    public void newDatabaseHasATableForEveryEntity() throws Exception {
        HelperFactory.loadHelper(context);
        DatabaseHelper helper = HelperFactory.getHelper();

        // Reading the private map by reflection makes the test cover every mapped entity without
        // naming any; only its keys are used.
        Map<Class<?>, Class<?>> entities = ReflectionHelpers.getField(helper, "mEntityToDaoMap");
        for (Class<?> entity : entities.keySet()) {
            // The entity's simple name is the failure message, so a failure names the entity whose
            // table is missing.
            assertTrue(entity.getSimpleName(), helper.getDaoFor(entity).isTableExists());
        }
    }

    @Test
    public void databaseOfVersion58IsUpgradedToTheNewSchema() {
        HelperFactory.loadHelper(context);
        SQLiteDatabase db = HelperFactory.getHelper().getWritableDatabase();
        // The full schema of a new database, taken before anything is dropped, is what the
        // upgraded database must contain again.
        Set<String> current = schema(db);

        // Take away what versions 59 to 72 brought (the entities no longer map tVehicle2.DefaultFormEnabled
        // and tForm2.DefaultForm of version 69).
        for (String table : new String[] {"tActiveVehicle", "tLocationData", "tTrackingActivity", "tTrackingData",
                "tDeviceNumber", "tFlatCarSelectorGroup", "tMobileLocaleEntry", "tUserSession"}) {
            db.execSQL("DROP TABLE `" + table + "`");
        }
        for (String column : new String[] {"tDocument.UserPhone", "tFlatCarOverall2.Type", "tVehicle2.SpecialNotes",
                "tForm2.VersionCode", "tDamage2.TranslationKey", "tFlatCarOverall2.TranslationKey",
                "tFlatCarRegion2.TranslationKey", "tFlatCarPart2.TranslationKey", "tVehicle2.CopyDamages",
                "tVehicle2.SkipFlatCar", "tVehicle2.CopyData", "tFormControl2.AllowCopy", "tFormControl2.ControlLink",
                "tForm2.IsFinal", "tForm2.FormOrder",
                "tProfile2.SendJobActive"}) {
            // Each entry is table.column; splitting on the escaped dot gives the two names, e.g.
            // tDocument.UserPhone gives tDocument and UserPhone.
            String[] tc = column.split("\\.");
            db.execSQL("ALTER TABLE `" + tc[0] + "` DROP COLUMN `" + tc[1] + "`");
        }
        // The stored version 58 is lower than the helper's, so opening the file again takes the
        // upgrade path from 58, which has to add back every dropped table and column.
        db.setVersion(58);
        // The helper is released so that the next loadHelper opens the file anew and sees the
        // lowered version.
        HelperFactory.releaseHelper();

        HelperFactory.loadHelper(context);
        // removeAll leaves only expected pairs that the upgraded database lacks; columns the
        // upgrade adds beyond them do not fail the test.
        current.removeAll(schema(HelperFactory.getHelper().getWritableDatabase()));
        // Comparing with "[]" makes a failure print the sorted list of missing table.column pairs.
        assertEquals("[]", current.toString());
    }

    /** Every table.column of the database. */
    private static Set<String> schema(SQLiteDatabase db) {
        // The TreeSet keeps the pairs sorted, so the failure listing comes in a stable order.
        Set<String> columns = new TreeSet<>();
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (tables.moveToNext()) {
                // The outer cursor stays on the same table row while its columns are read, so
                // tables.getString(0) still names that table inside the loop.
                try (Cursor info = db.rawQuery("PRAGMA table_info(`" + tables.getString(0) + "`)", null)) {
                    while (info.moveToNext()) {
                        columns.add(tables.getString(0) + "." + info.getString(1));
                    }
                }
            }
        }
        return columns;
    }
}
