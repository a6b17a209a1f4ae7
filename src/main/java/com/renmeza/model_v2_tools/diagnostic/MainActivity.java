/*
 * Runs a connection diagnostic screen. Once permissions are granted it binds five pairs of time
 * and error rows. Opening the options menu queues a configuration task, which then queues
 * DiagnosticTask. That task checks internet access, the server, download, upload and the local
 * database in that order, one test per pass, updating the matching row and appending to a log file
 * after each. Activity fields shared with the inner tasks hold the stop flag, the per-test results
 * and whether a run is in progress. The saved-state bundle carries the results and the in-progress
 * flag across recreation.
 */
package com.renmeza.model_v2_tools.diagnostic;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.model_v2.ConfigurationInitialization;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.PermissionsHelper;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.ServiceRouting;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.storage.StorageOptions;
import com.renmeza.model_v2.tasks.TaskBase;
import com.renmeza.model_v2.tasks.TaskService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity implements PermissionsHelper.OnRequestPermissionsGrantedCallback
{
    /**
     * Upper bound on log files kept in the Logs folder, counting the file created by the new run.
     */
    private static final int MAX_LOG_FILES = 5;

    private static final String STATE_TEST_RESULTS = "test_tesults";
    private static final String STATE_ALREADY_STARTED = "already_started";

    /**
     * Log writer shared by every write method of DiagnosticTask; it is null before a run opens it
     * and after writeResultsEnd closes it.
     */
    BufferedWriter bufferedWriter;

    /**
     * Stop request read by DiagnosticTask after each test; onPause and onBackPressed set it, and
     * queuing a run clears it.
     */
    private boolean mShouldStop;

    private TextView mInternetConnectionSec;
    private TextView mServerSec;
    private TextView mUploadSec;
    private TextView mDownloadSec;
    private TextView mDatabaseState;

    private TextView mInternetConnectionErr;
    private TextView mServerErr;
    private TextView mUploadErr;
    private TextView mDownloadErr;
    private TextView mDatabaseErr;

    private TextView mDeviceNoTV;
    private TextView mAppVerTV;

    private MenuItem mUploadItem;
    private MenuItem mRefreshItem;

    ConfigurationInitialization mConfigInit;

    /**
     * Index i of both arrays, of mTestResults and of DiagnosticTask's test list refers to the same
     * test, so all four must keep the order Internet, Server, Download, Upload, Database.
     */
    private TextView[] mTimeTVs;
    private TextView[] mErrorTVs;

    private boolean[] mTestResults = new boolean[5];

    /**
     * True from the moment a run is queued until DiagnosticTask finishes or stops; it keeps
     * Refresh from starting a second run.
     */
    private boolean mAlreadyStarted = false;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(R.string.model_connection_diagnostic);

        setContentView(R.layout.activity_main_dt);

        // View binding and state restore happen in onPermissionsGranted, which receives this same
        // bundle, so the view fields stay null until the helper reports that permissions are
        // granted.
        new PermissionsHelper(this).ensurePermissionsGranted(savedInstanceState);
    }

    @Override public void onPermissionsGranted(Bundle savedInstanceState)
    {
        completeCreateActivity(savedInstanceState);
    }

    private void completeCreateActivity(Bundle savedInstanceState)
    {
        mInternetConnectionSec = (TextView)findViewById(R.id.internetConnectionSec);
        mInternetConnectionErr = (TextView)findViewById(R.id.internetConnectionErrorTV);

        mServerSec = (TextView)findViewById(R.id.serverSec);
        mServerErr = (TextView)findViewById(R.id.serverErrorTV);

        mDownloadSec = (TextView)findViewById(R.id.downloadSec);
        mDownloadErr = (TextView)findViewById(R.id.downloadErrorTV);

        mUploadSec = (TextView)findViewById(R.id.uploadSec);
        mUploadErr = (TextView)findViewById(R.id.uploadErrorTV);

        mDatabaseState = (TextView)findViewById(R.id.databaseState);
        mDatabaseErr = (TextView)findViewById(R.id.databaseErrorTV);

        mDeviceNoTV = (TextView)findViewById(R.id.deviceNoTV);
        mAppVerTV = (TextView)findViewById(R.id.appVerTV);

        String deviceId = Global.getIMEI();
        // Shows only the last six characters of the device ID; an ID shorter than six characters
        // makes substring throw.
        String brief = deviceId.substring(deviceId.length() - 6, deviceId.length());
        mDeviceNoTV.append(brief);
        mAppVerTV.append(Global.getAppVersion());

        mTimeTVs = new TextView[] { mInternetConnectionSec, mServerSec, mDownloadSec, mUploadSec, mDatabaseState };
        mErrorTVs = new TextView[] { mInternetConnectionErr, mServerErr, mDownloadErr, mUploadErr, mDatabaseErr };

        // On recreation the saved results redraw each row's ok or failed icon by index.
        if(savedInstanceState != null)
        {
            if(savedInstanceState.containsKey(STATE_TEST_RESULTS))
            {
                mTestResults = savedInstanceState.getBooleanArray(STATE_TEST_RESULTS);

                for(int i = 0; i < mTestResults.length; ++i)
                {
                    if(mTestResults[i])
                    {
                        mErrorTVs[i].setVisibility(View.GONE);
                        mTimeTVs[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.diagnostic_ok, 0, 0, 0);
                    }
                    else
                    {
                        // A failed row's error label is shown only when it already holds text, so
                        // a failure with no message keeps just the failed icon.
                        if(!TextUtils.isEmpty(mErrorTVs[i].getText()))
                        {
                            mErrorTVs[i].setVisibility(View.VISIBLE);
                        }
                        mTimeTVs[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.diagnostic_failed, 0, 0, 0);
                    }
                }
            }
            if(savedInstanceState.containsKey(STATE_ALREADY_STARTED))
            {
                mAlreadyStarted = savedInstanceState.getBoolean(STATE_ALREADY_STARTED);
            }
        }
    }

    @Override protected void onResume()
    {
        if(TaskService.isTaskServiceStopped())
        {
            // From Android 8.0 (API 26) a service started while the app may be in the background
            // has to be started as a foreground service, so the compat helper is used there.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, new Intent(this, TaskService.class));
            }
            else {
                startService(new Intent(this, TaskService.class));
            }
        }

        super.onResume();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.upload_diag_data, menu);
        mUploadItem = menu.findItem(R.id.action_upload_diag_data);
        // Upload stays disabled until DiagnosticTask enables it at the end of a run.
        mUploadItem.setEnabled(false);

        getMenuInflater().inflate(R.menu.refresh, menu);
        mRefreshItem = menu.findItem(R.id.action_refresh);

        mShouldStop = false;

        // Creating the menu starts a run at once. It has to happen here because both tasks use
        // mRefreshItem and mUploadItem, which exist only after inflation.
        TaskService.addTask(new AsyncConfigInitTask(), TaskService.QUEUE_PRIMARY);

        mAlreadyStarted = true;

        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.action_refresh:
                // Refresh queues a new run only when none is in progress; DiagnosticTask clears
                // mAlreadyStarted after its last test or after a stop.
                if(!mAlreadyStarted)
                {
                    mShouldStop = false;

                    TaskService.addTask(new AsyncConfigInitTask(), TaskService.QUEUE_PRIMARY);

                    mRefreshItem.setEnabled(false);

                    mAlreadyStarted = true;
                }
                return true;
            case R.id.action_upload_diag_data:
                DiagnosticDataUploader uploader = new DiagnosticDataUploader(this);
                uploader.compressAndUpload();
                return true;
            default:
                return true;
        }
    }

    @Override public void onBackPressed()
    {
        mShouldStop = true;

        super.onBackPressed();
    }

    @Override protected void onPause()
    {
        // Setting the flag does not interrupt the current test; DiagnosticTask reads it after that
        // test finishes and then ends the run.
        mShouldStop = true;
        super.onPause();
    }

    @Override protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only the per-test results and the in-progress flag are saved, for completeCreateActivity
        // to restore.
        outState.putBooleanArray(STATE_TEST_RESULTS, mTestResults);
        outState.putBoolean(STATE_ALREADY_STARTED, mAlreadyStarted);
    }

    private class AsyncConfigInitTask extends TaskBase
    {
        public AsyncConfigInitTask()
        {
            super("AsyncConfigInitTask", MainActivity.this);
        }

        @Override protected void onPreExecute()
        {
            // Replaces the refresh icon with a progress layout while configuration and the tests
            // run; DiagnosticTask removes it at the end of the run.
            mRefreshItem.setActionView(R.layout.diagnostic_refresh);
            mRefreshItem.expandActionView();

            super.onPreExecute();
        }

        @Override protected boolean doInBackground(Object... objects)
        {
            // Configuration is initialised off the UI thread before any test, and the task reports
            // success whenever init returns without throwing.
            mConfigInit = new ConfigurationInitialization(getApplicationContext());
            mConfigInit.init();
            return true;
        }

        @Override protected void onPostExecute(boolean success)
        {
            // Queues the diagnostic run once configuration is ready. Refresh is re-enabled, but a
            // tap during the run is still ignored because mAlreadyStarted stays true until the run
            // ends.
            TaskService.addTask(new DiagnosticTask(), TaskService.QUEUE_PRIMARY);

            mRefreshItem.setEnabled(true);

            super.onPostExecute(success);
        }
    }

    /**
     * Runs the five tests one per pass on a single instance: mTestNumber selects the test,
     * doInBackground runs it, and onPostExecute records it and moves the index on. The list, the
     * index and the open log persist across passes, so this one instance carries the whole run.
     */
    public class DiagnosticTask extends TaskBase
    {
        private ArrayList<TestBase> mTests;
        private TestInternetConnection mTestInternetConnection;
        private TestServerConnection mTestServerConnection;
        private TestDownload mTestDownload;
        private TestUpload mTestUpload;
        private TestDatabase mTestDatabase;

        private int mTestNumber;
        private boolean mIsInitialized;

        /**
         * Formats the per-test start and stop stamps in the log, day first with 24-hour time.
         */
        private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.UK);

        public DiagnosticTask()
        {
            super("DiagnosticTask", MainActivity.this);
        }

        @Override protected Long getReEnqueueDelay()
        {
            return 0L;
        }

        @Override protected boolean getReEnqueueOnError()
        {
            return true;
        }

        @Override protected void onPreExecute()
        {
            super.onPreExecute();

            // Later passes of the same instance return here, so the reset, the list build and the
            // log opening happen once per run.
            if(mIsInitialized)
            {
                return;
            }

            mIsInitialized = true;

            // Clears every row's time text, icon and error label from the previous run.
            mUploadItem.setEnabled(false);

            for(int i = 0; i < mTimeTVs.length; ++i)
            {
                mErrorTVs[i].setVisibility(View.GONE);

                mTimeTVs[i].setText(null);
                mTimeTVs[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Dependencies form a chain: Server needs Internet, and Download and Upload both need
            // Server. A test whose dependency was skipped or failed is not started, so a failed
            // internet check marks all three network tests as cancelled.
            mTests = new ArrayList<TestBase>();

            mTestInternetConnection = new TestInternetConnection();
            mTests.add(mTestInternetConnection);

            mTestServerConnection = new TestServerConnection();
            mTestServerConnection.setDependentOn(mTestInternetConnection);
            mTests.add(mTestServerConnection);

            mTestDownload = new TestDownload();
            mTestDownload.setDependentOn(mTestServerConnection);
            mTests.add(mTestDownload);

            mTestUpload = new TestUpload();
            mTestUpload.setDependentOn(mTestServerConnection);
            mTests.add(mTestUpload);

            // The database test has no dependency and runs even when every network test is
            // cancelled.
            mTestDatabase = new TestDatabase(Global.getDbPath(getApplicationContext()));
            mTests.add(mTestDatabase);

            writeResultsBegin();
        }

        @Override protected boolean doInBackground(Object... objects)
        {
            // Returns false while later tests remain, and true after the last test or once a stop
            // was requested. The index is advanced in onPostExecute, not here.
            TestBase test = mTests.get(mTestNumber);
            test.run();

            if(mShouldStop)
            {
                return true;
            }
            else if(mTestNumber + 1 < mTests.size())
            {
                return false;
            }

            return true;
        }

        /**
         * The time text is the execution time, or 'cancelled' for a skipped test, shown next to
         * the ok or failed icon.
         */
        void setTextViewTimes(TestBase test, TextView timeTV, TextView errorTV)
        {
            if(test.getTestResult())
            {
                errorTV.setText(null);
                errorTV.setVisibility(View.GONE);

                timeTV.setText(test.getExecutionTime());
                timeTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.diagnostic_ok, 0, 0, 0);
            }
            else
            {
                String errorMessage = test.getErrorMessage();
                errorTV.setText(errorMessage);
                // An empty or null message leaves the label's visibility as it was, which the
                // first pass set to GONE.
                if(!TextUtils.isEmpty(errorMessage))
                {
                    errorTV.setVisibility(View.VISIBLE);
                }

                timeTV.setText(test.getExecutionTime());
                timeTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.diagnostic_failed, 0, 0, 0);
            }
        }

        @Override protected void onPostExecute(boolean success)
        {
            TestBase test = mTests.get(mTestNumber);

            mTestResults[mTestNumber] = test.getTestResult();

            TextView timeTV = mTimeTVs[mTestNumber];
            TextView errorTV = mErrorTVs[mTestNumber];

            setTextViewTimes(test, timeTV, errorTV);

            writeResult(test);

            ++mTestNumber;

            // The run ends after the fifth test or at the first pass that finds a stop request;
            // tests not yet run keep blank rows.
            if(mShouldStop || mTestNumber >= mTests.size())
            {
                mRefreshItem.collapseActionView();
                mRefreshItem.setActionView(null);
                mUploadItem.setEnabled(true);

                // Clearing the flag lets Refresh start a new run, and closing the log means the
                // next run opens a new file.
                mAlreadyStarted = false;

                writeResultsEnd();
            }

            super.onPostExecute(success);
        }

        private void writeResultsBegin()
        {
            try
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.UK);

                // Logs live in a Logs folder under the app's internal files directory, created on
                // first use.
                File logDirectory = new File(getFilesDir() + "/Logs");
                if(!logDirectory.exists())
                {
                    logDirectory.mkdir();
                }

                // Create new file for new log
                String currentLog = String.format("/Log_%1$s.txt", sdf.format(Global.getCurrentTime()));
                File logFile = new File(logDirectory + currentLog);

                // Detect how much log files do we have
                List<File> files = Utils.getFilesFromFolder(logDirectory);
                File[] sortedFiles = files.toArray(new File[files.size()]);

                // Order a list of log files from newest to oldest
                Arrays.sort(sortedFiles, new Comparator<File>()
                                         {
                                             @Override public int compare(File f1, File f2)
                                             {
                                                 return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                                             }
                                         }
                                        );

                // Deletes from the fifth-newest file onward, before the new log is created. With
                // seven old logs the fifth to seventh are deleted, leaving four plus the new one,
                // which is MAX_LOG_FILES in total.
                int counter = 0;
                for(File file : Arrays.asList(sortedFiles))
                {
                    counter++;
                    if(counter >= MAX_LOG_FILES)
                    {
                        file.delete();
                    }
                }

                logFile.createNewFile();

                // The writer opens in append mode and stays open for the whole run; writeResult
                // adds to it after each test and writeResultsEnd closes it.
                FileWriter fw = new FileWriter(logFile, true);
                bufferedWriter = new BufferedWriter(fw);

                File internalExternalDirectory = StorageOptions.getInternalSdCard();
                File externalDirectory = null;

                File dir = new File(getFilesDir().getAbsoluteFile().toString());

                // Byte counts are divided by 1048576 (1024 × 1024) and truncated to whole
                // megabytes, so 3221225472 bytes logs as 3072 MB.
                long totalMemoryInMB = dir.getTotalSpace() / 1048576;
                long availableMemoryInMB = dir.getFreeSpace() / 1048576;
                long totalInternalMemoryInMB = internalExternalDirectory.getTotalSpace() / 1048576;
                long availableInternalMemoryInMB = internalExternalDirectory.getFreeSpace() / 1048576;

                long totalExternalMemoryInMB = 0;
                long availableExternalMemoryInMB = 0;

                // When no external card is reported, its figures stay 0 and are not logged.
                if(StorageOptions.getExternalSdCard() != null)
                {
                    externalDirectory = StorageOptions.getExternalSdCard();

                    totalExternalMemoryInMB = externalDirectory.getTotalSpace() / 1048576;
                    availableExternalMemoryInMB = externalDirectory.getFreeSpace() / 1048576;
                }

                writeLnToLog("Tests started. Device No: %1$s, App ver. %2$s, Device model: %3$s", Global.getIMEI(),
                             Global.getAppVersion(), Global.getDeviceModel());

                writeLnToLog("Screen parameters: %1$s", Utils.getScreenInfo(getContext()));
                writeLnToLog("Initial server endpoint: %1$s",
                             ServiceRouting.getBrokerServiceUrlFromConfig(getApplicationContext()));

                writeLnToLog("Total Ram: %1$s, Available Ram: %2$s", Utils.getTotalRam(),
                             Utils.getAvailableRam(MainActivity.this));

                writeLnToLog("System memory Total: %1$d MB, System memory Available: %2$d MB", totalMemoryInMB,
                             availableMemoryInMB);

                if(internalExternalDirectory.exists())
                {
                    writeLnToLog("Internal memory Total: %1$d MB, Internal memory Available: %2$d MB",
                                 totalInternalMemoryInMB, availableInternalMemoryInMB);
                }

                if(externalDirectory != null)
                {
                    if(externalDirectory.exists())
                    {
                        writeLnToLog("External memory Total: %1$d MB, External memory Available: %2$d MB",
                                     totalExternalMemoryInMB, availableExternalMemoryInMB);
                    }
                }

                // Only these fields are requested for the listing below; the anonymous subclasses
                // just pre-fill the lists.
                ArrayList<String> vehicleFields = new ArrayList<String>()
                {
                    {
                        add("UniqueId");
                        add("Id");
                        add("Code");
                    }
                };

                ArrayList<String> documentFields = new ArrayList<String>()
                {
                    {
                        add("VehicleUid");
                        add("Id");
                        add("Guid");
                    }
                };

                final List<Vehicle2> vehicles = Repository.getVehicles().getListByFields(vehicleFields);

                final HashMap<String, Vehicle2> vehicleById = new HashMap<String, Vehicle2>();
                final List<DocumentModel> documents = Repository.getDocuments().getListByFields(documentFields);

                for(Vehicle2 vehicle : vehicles)
                {
                    writeLnToLog("Vehicle in storage: Id = %1$d, GUID = %2$s, RegNo = '%3$s'", vehicle.getId(), vehicle.getUniqueId(), vehicle.getCode());

                    // Indexes vehicles by GUID so each document line can show its vehicle's
                    // registration number.
                    vehicleById.put(vehicle.getUniqueId(), vehicle);
                }

                for(DocumentModel document : documents)
                {
                    // A document whose vehicle is not in storage logs null for the registration
                    // number.
                    Vehicle2 documentVehicle = vehicleById.get(document.getVehicleUid());
                    writeLnToLog("Document in storage: Id = %1$d, GUID = %2$s, FormId = %3$s, Vehicle GUID = %4$s, Vehicle RegNo = '%5$s'",
                                 document.getId(), document.getGuid(), document.getFormId(), document.getVehicleUid(), documentVehicle != null ? documentVehicle.getCode() : null);
                }

                bufferedWriter.newLine();
            }
            catch(IOException e)
            {
                EventManager.logException(e);
            }
            catch(Exception e)
            {
                EventManager.logException(e);
            }
        }

        private void writeResult(TestBase test)
        {
            try
            {
                String startTime = mDateFormat.format(new Date(test.getStartTime()));
                String stopTime = mDateFormat.format(new Date(test.getStopTime()));

                // A started test logs a start line, then a success or failure line; a failure
                // includes the error message when one was set. A test skipped because of its
                // dependency logs only a cancelled line.
                if(test.getWasStarted())
                {
                    writeLnToLog("Test '%1$s' has started at %2$s", test.getTestName(), startTime);

                    if(test.getTestResult())
                    {
                        writeLnToLog("Test '%1$s' has been completed successfully at %2$s, Execution Time: %3$s",
                                     test.getTestName(), stopTime, test.getExecutionTime());
                    }
                    else
                    {
                        if(test.getErrorMessage() != null)
                        {
                            writeLnToLog("Test '%1$s' has failed at %2$s \n %3$s \n Execution Time: %4$s", test.getTestName(), stopTime, test.getErrorMessage(), test.getExecutionTime());
                        }
                        else
                        {
                            writeLnToLog("Test '%1$s' has failed at %2$s, Execution Time: %3$s", test.getTestName(), stopTime, test.getExecutionTime());
                        }
                    }
                }
                else
                {
                    writeLnToLog("Test '%1$s' has been cancelled", test.getTestName(), startTime);
                }
            }
            catch(IOException e)
            {
                EventManager.logException(e);
            }
            catch(Exception e)
            {
                EventManager.logException(e);
            }
        }

        /**
         * Same timestamp prefix and flush as writeLnToLog, but without the line break.
         */
        private void writeToLog(String format, Object... args) throws IOException
        {
            String stringToWrite = Global.getCurrentTimeReadable() + ": ";

            stringToWrite += String.format(format, args);

            bufferedWriter.write(stringToWrite);
            bufferedWriter.flush();
        }

        /**
         * Each line starts with the current readable time and is flushed at once, so the file
         * holds every line written even if the run never reaches writeResultsEnd.
         */
        private void writeLnToLog(String format, Object... args) throws IOException
        {
            String stringToWrite = Global.getCurrentTimeReadable() + ": ";

            stringToWrite += String.format(format, args);

            bufferedWriter.write(stringToWrite);
            bufferedWriter.newLine();
            bufferedWriter.flush();
        }

        private void writeResultsEnd()
        {
            // Ends the entry with two blank lines and closes the file; nulling the field makes a
            // further call do nothing.
            if(bufferedWriter != null)
            {
                try
                {
                    bufferedWriter.newLine();
                    bufferedWriter.newLine();

                    bufferedWriter.close();
                }
                catch(IOException e)
                {
                    EventManager.logException(e);
                }
                bufferedWriter = null;
            }
        }
    }
}
