/*
 * Checks the local database file: it opens the file at the given path, runs SQLite's integrity
 * check and closes it, and on success inserts an info-level test event through the DAO helper. The
 * test passes when the integrity check passes. It fails with 'does not exist' when opening throws,
 * and with no message when the check fails.
 */
package com.renmeza.model_v2_tools.diagnostic;

import android.database.sqlite.SQLiteDatabase;

import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.entities.EventDetail;
import com.renmeza.model_v2.storage.HelperFactory;
import com.renmeza.model_v2.storage.daos.GenericDao;

import java.sql.SQLException;
import java.util.UUID;

public class TestDatabase extends TestBase
{
    private final String mDatabasePath;
    private static final String TEST_DATABASE = "Database";

    public TestDatabase(String databasePath)
    {
        mDatabasePath = databasePath;
        super.setTestName(TEST_DATABASE);
    }

    @Override protected boolean doTest() throws Exception
    {
        SQLiteDatabase database;
        try
        {
            database = SQLiteDatabase.openOrCreateDatabase(mDatabasePath, null, null);
        }
        catch(Exception e)
        {
            EventManager.logException(e, EventLevel.Debug, null);
            mLastErrorMessage = "does not exist";
            return false;
        }

        boolean integrityOk;
        try
        {
            // Closing in finally keeps the handle from staying open when the integrity check
            // throws; that exception then reaches TestBase.run.
            integrityOk = database.isDatabaseIntegrityOk();
        }
        finally
        {
            database.close();
        }

        if(integrityOk)
        {
            GenericDao<EventDetail, ?> dao = HelperFactory.getHelper().getDaoFor(EventDetail.class);

            EventDetail event = new EventDetail();
            event.setTime(Global.getCurrentTime());
            event.setEventLevel(EventLevel.Info);
            event.setExceptionType("TestExceptionType");
            event.setMessage("Database check");
            event.setStackTrace("TestStackTrace");
            event.setFileName("TestDatabase.java");
            event.setLineNr(53);
            event.setAdditionalInfo("This is a test entry");
            event.setDeviceUniqueId(Global.getDeviceId());
            event.setUserName(Global.getUserName());
            event.setAppVersion(Global.getAppVersion());
            UUID sessionId = Global.getSessionId();
            if(sessionId != null)
            {
                event.setSessionId(sessionId.toString());
            }

            try
            {
                // A failed insert is logged but does not change the result, which depends on the
                // integrity check alone.
                dao.create(event);
            }
            catch(SQLException e)
            {
                EventManager.logException(e);
                e.printStackTrace();
            }

            return true;
        }
        else
        {
            return false;
        }
    }
}
