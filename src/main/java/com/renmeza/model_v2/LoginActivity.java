/*
 * Runs the login screen, which is reached only after a chain of startup steps that hand off
 * through callbacks in a fixed order. PermissionsHelper calls back into onPermissionsGranted, then
 * a saved location is required, then an optional duplicate-event cleanup runs, and only then is
 * the UI wired up and background services started. Configuration loading runs as a queued task
 * that sets mIsConfigInitialized; doLogin waits on that flag while a network connection exists. A
 * successful login saves or updates the driver record, stores the name and telephone in Global,
 * starts MainActivity and finishes this one.
 */
package com.renmeza.model_v2;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.controls.dialogs.LocationSelectionDialogFragment;
import com.renmeza.model_v2.controls.dialogs.ProgressDialogFragment;
import com.renmeza.model_v2.entities.Driver;
import com.renmeza.model_v2.entities.UserSession;
import com.renmeza.model_v2.location.LocationCollectionService;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.tasks.PeriodicRoutine;
import com.renmeza.model_v2.tasks.TaskBase;
import com.renmeza.model_v2.tasks.TaskService;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class LoginActivity extends Activity implements PermissionsHelper.OnRequestPermissionsGrantedCallback, LocationSelectionDialogFragment.ILocationSelectionListener {

    /**
     * Upper bound on how many stored drivers are loaded as name suggestions for the autocomplete
     * field.
     */
    private static final long DRIVER_COUNT = 100;

    // Attributes

    private Button mEnterBTN;
    private AutoCompleteTextView mDriversNameAC;
    private EditText mUserTelephoneET;
    private LinearLayout mTermsAndConditionsLL;
    private TextView mTermsConditionsLinkTV;
    private TextView mLoginErrorTV;
    private CheckBox mTermsConditionsCB;
    private SharedPreferences mSharedPrefs;

    /**
     * Stays false until AsyncConfigInit finishes, whether or not the configuration load succeeded;
     * doLogin shows a wait dialog instead of logging in while this is false and the device is
     * online.
     */
    private boolean mIsConfigInitialized = false;
    /**
     * Non-null only after doLogin had to wait for configuration; AsyncConfigInit checks it to
     * decide whether to dismiss the dialog and retry the login.
     */
    private DialogFragment mProgressDialogFragment;

    public LoginActivity() {}

    // Inner classes

    private class AsyncConfigInit extends TaskBase {
        public AsyncConfigInit() {
            super("AsyncConfigInit", LoginActivity.this);
        }

        /**
         * Any exception from the configuration load is logged and reported as false rather than
         * thrown out of the background work.
         */
        @Override
        protected boolean doInBackground(Object... params) {
            try {
                new ConfigurationInitialization(getApplicationContext()).init();
                return true;
            } catch(Exception e) {
                EventManager.logException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(boolean result) {
            // The flag is set before doLogin is called again, so the retried login takes the real
            // login branch instead of showing the wait dialog a second time.
            mIsConfigInitialized = true;
            PeriodicRoutine.addCheckUpdatesRoutine(LoginActivity.this);
            if (mProgressDialogFragment != null) {
                mProgressDialogFragment.dismissAllowingStateLoss();

                // Retries the login the user asked for while configuration was loading; if the
                // user never pressed enter, the dialog is null and no login starts.
                doLogin();
            }
            super.onPostExecute(result);
        }
    }

    // User name filter
    private InputFilter mLoginNameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String letters = "";
            // Scan every character in source
            for (int i = start; i < end; i++) {
                char letter = source.charAt(i);
                // Letters are always accepted
                if (Character.isLetter(letter))
                    letters += letter;

                // And spaces
                else if (letter == ' ')
                    letters += " ";

                // But dashes too
                else if (letter == '-')
                    letters += "-";
                // The other characters are dropped
            }
            // Any edit to the name hides a previous login error; this relies on mLoginErrorTV
            // being looked up before the filter is attached.
            mLoginErrorTV.setVisibility(View.GONE);
            return letters;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove activity title
        getActionBar().hide();

        // Set main look
        setContentView(R.layout.activity_login);

        // Check permissions
        PermissionsHelper permissionsHelper = new PermissionsHelper(this);
        // onCreate stops here; the rest of startup continues only when the helper calls
        // onPermissionsGranted.
        permissionsHelper.ensurePermissionsGranted(savedInstanceState);     // continues the execution in the callback
    }

    @Override
    public void onPermissionsGranted(Bundle savedInstanceState) {
        finishDatabaseUpgrade();
    }

    private void finishDatabaseUpgrade() {
        // mSharedPrefs must be set here because completeInit and onLocationDialogConfirmed both
        // read it and only run after this point.
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);

        String savedLocation = mSharedPrefs.getString("Location", "");
        // A missing or empty "Location" means first run, so the user must pick a region in the
        // dialog, which continues startup through onLocationDialogConfirmed.
        if (TextUtils.isEmpty(savedLocation)) {
            LocationSelectionDialogFragment locationSelectionDialogFragment;
            locationSelectionDialogFragment = LocationSelectionDialogFragment.newInstance(getString(R.string.location_selection), getString(R.string.warning));
            locationSelectionDialogFragment.show(getFragmentManager(), "locationSelectionFragm");
        } else {
            completeInit();
        }
    }

    /**
     * Opens the terms page in whatever app handles ACTION_VIEW for that URI.
     */
    public void onTermsClicked(View v) {
        Intent myIntent;
        myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Global.TERMS_AND_CONDITIONS_URL));

        startActivity(myIntent);
    }

    private void completeInit() {
        // The duplicate-event cleanup runs only while this flag is stored as true; otherwise the
        // UI is set up immediately.
        if (mSharedPrefs.getBoolean("Remove event duplicates", false)) {

            new AsyncTask<Void, Void, Void>() {
                // A separate field that shadows the activity's own dialog field, so this cleanup
                // dialog never triggers the login retry in AsyncConfigInit.
                private DialogFragment mProgressDialogFragment;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    mProgressDialogFragment = ProgressDialogFragment.newInstance(R.string.upgrading_database);
                    // Not cancelable, so the user cannot reach the login form while the cleanup is
                    // still running.
                    mProgressDialogFragment.setCancelable(false);
                    mProgressDialogFragment.show(getFragmentManager(), "RemoveEventDuplicatesProgressDialog");
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    EventManager.removeDuplicates();

                    // The key is removed and committed synchronously inside the background work,
                    // so the next launch reads the default false and skips the cleanup.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.remove("Remove event duplicates");
                    editor.commit();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (mProgressDialogFragment != null) {
                        mProgressDialogFragment.dismissAllowingStateLoss();
                    }

                    // The login UI is built only after the cleanup finishes, keeping the same
                    // order as the path without cleanup.
                    completeCreateActivity();
                }
            }.execute(null, null, null);

        } else {
            completeCreateActivity();
        }
    }

    private void completeCreateActivity() {
        // Get UI references
        mEnterBTN = (Button) findViewById(R.id.loginBTN);
        // The error view is looked up before the name filter is attached, because the filter
        // writes to it.
        mLoginErrorTV = (TextView) findViewById(R.id.loginErrorTV);
        mDriversNameAC = (AutoCompleteTextView) findViewById(R.id.userNameAC);
        mUserTelephoneET = (EditText) findViewById(R.id.userTelephoneET);
        mDriversNameAC.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Add a press event handler on the login button
        mEnterBTN.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        // The character filter runs before the 50-character length limit, so dropped characters do
        // not count toward the limit.
        mDriversNameAC.setFilters(new InputFilter[]{mLoginNameFilter, new InputFilter.LengthFilter(50)});

        // Attach done action to the log in with keyboard ENTER
        mDriversNameAC.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either a hardware ENTER key-down or the keyboard's Done action submits the
                // login; returning true consumes the event so it is not handled again.
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    doLogin();
                    return true;
                }

                return false;
            }
        });

        // Terms and conditions HUD
        mTermsAndConditionsLL = (LinearLayout) findViewById(R.id.termsAndConditionsLL);
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
        boolean bTermsAUseActual = myPrefs.getBoolean("terms_and_conditions", false);
        // The checkbox is looked up only when the terms have not been accepted yet; a null
        // checkbox later tells doLogin to skip the terms check.
        if (!bTermsAUseActual) {
            mTermsAndConditionsLL.setVisibility(View.VISIBLE);
            mTermsConditionsLinkTV = (TextView) findViewById(R.id.termsConditionsLinkTV);
            mTermsConditionsCB = (CheckBox) findViewById(R.id.termsConditionsCB);
        }

        // Try retrieving drivers from database
        List<Driver> drivers = null;

        try {
            // Request driver to database
            drivers = Repository.getDrivers().getOrderedByFieldLimitedCount("LoginDate", DRIVER_COUNT, false);
        } catch (SQLException excep) {
            EventManager.logException(excep);
        }

        // Without stored drivers the name field keeps no suggestions and no prefilled values.
        if (drivers != null && drivers.size() > 0) {
            // Add all drivers to an array
            String[] entries = new String[drivers.size()];

            for (int i = 0; i < drivers.size(); ++i) {
                entries[i] = drivers.get(i).getName();
            }

            Driver lastDriver = null;
            try {
                lastDriver = Repository.getDrivers().getLastDriver();
            } catch (SQLException excep) {
                EventManager.logException(excep);
            }

            if (lastDriver != null) {
                mDriversNameAC.setText(lastDriver.getName());
                mUserTelephoneET.setText(lastDriver.getTelephone());
                // Removing focus keeps the suggestion dropdown from opening over the prefilled
                // name.
                mDriversNameAC.clearFocus();
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, entries);
            mDriversNameAC.setAdapter(adapter);

            // Puts the cursor after the prefilled name so typing appends to it.
            mDriversNameAC.setSelection(mDriversNameAC.getText().length());
        }

        // Start the TaskService class
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 the service must be started as a foreground service.
            ContextCompat.startForegroundService(this, new Intent(this, TaskService.class));
        } else {
            startService(new Intent(this, TaskService.class));
        }

        // Start LocationCollectionService after LoginActivity
        boolean allowMoreThanOneInstance = true;
        LocationCollectionService.startService(this, allowMoreThanOneInstance);

        // Initialize Configuration
        AsyncConfigInit task = new AsyncConfigInit();

        // Queued on the primary queue; its onPostExecute later sets mIsConfigInitialized and may
        // resume a pending login.
        TaskService.addTask(task, TaskService.QUEUE_PRIMARY);

        PeriodicRoutine.startRoutine();
    }

    @Override
    public void onLocationDialogConfirmed(DialogInterface dialog, String locationSelected) {
        SharedPreferences.Editor myEditor = mSharedPrefs.edit();

        // Any value other than Global.EU, including null, is saved as Global.UK.
        if (TextUtils.equals(locationSelected, Global.EU)) {
            myEditor.putString("Location", Global.EU);
        } else {
            myEditor.putString("Location", Global.UK);
        }

        // Flag for the first time the app is run
        myEditor.putBoolean("first_launch", true);
        myEditor.commit();

        // Continues the startup chain that was paused while the location dialog was shown.
        completeInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Call the original method in system
        super.onBackPressed();
        // Exit application
        MainApplication.exit(this);
    }

    // Methods

    private void doLogin() {
        // Online with configuration still loading, the login is postponed: the dialog is shown and
        // AsyncConfigInit calls doLogin again when it finishes. Offline, the login proceeds
        // without waiting.
        if (!mIsConfigInitialized && Utils.haveNetworkConnection(this)) {
            mProgressDialogFragment = ProgressDialogFragment.newInstance(R.string.getting_information);
            mProgressDialogFragment.setCancelable(false);
            mProgressDialogFragment.show(getFragmentManager(), "VehicleLoadingProgressDialog");
        }
        else {
            String driverName = mDriversNameAC.getText().toString();
            String telephone = mUserTelephoneET.getText().toString();
            // An empty telephone is stored as null, both in the driver record and in Global.
            if (TextUtils.isEmpty(telephone)) {
                telephone = null;
            }

            if (TextUtils.isEmpty(driverName)) {
                mLoginErrorTV.setText(getResources().getString(R.string.please_enter_your_name));
                mLoginErrorTV.setVisibility(View.VISIBLE);
            } else if ((mTermsConditionsCB != null) && (!mTermsConditionsCB.isChecked())) {
                mLoginErrorTV.setText(getResources().getString(R.string.please_agree_with_terms));
                mLoginErrorTV.setVisibility(View.VISIBLE);
            } else {
                // A database failure here is only logged; the login still continues to
                // MainActivity.
                try {
                    // Retrieve information for the specified driver
                    if (Repository.getDrivers().getDriverByName(driverName) != null) {
                        // Update the existing driver with the telephone (if any)
                        Repository.getDrivers().updateDriverByName(driverName, telephone);
                    } else {
                        // Create new driver object
                        Driver driver = new Driver();

                        // Update its private fields
                        driver.setName(driverName);
                        // The current time becomes the new driver's date; existing drivers are
                        // only updated with the telephone.
                        driver.setDate(new Date(System.currentTimeMillis()));
                        driver.setTelephone(telephone);

                        // Store the new driver
                        Repository.getDrivers().add(driver);
                    }
                } catch(SQLException excep) {
                    EventManager.logException(excep);
                }

                // Saving acceptance means later launches leave the checkbox reference null and
                // skip the terms check.
                if ((mTermsConditionsCB != null)  && (mTermsConditionsCB.isChecked())) {
                    SharedPreferences.Editor myEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    myEditor.putBoolean("terms_and_conditions", true);
                    myEditor.commit();
                }

                // Create new Intent with current and target activity
                Intent intent = new Intent(this, MainActivity.class);

                // Store on global object
                Global.setUserName(driverName);
                Global.setUserTelephone(telephone);
                // The session is generated after the name and telephone are set, and the newest
                // stored session is read back only for the log message.
                Global.generateUserSession();

                try {
                    UserSession userSession = Repository.getUserSessions().getLastSession();
                    // A database error while reading the session skips the log line but does not
                    // stop the login.
                    EventManager.logEvent(EventLevel.Info, String.format("UserSession started, Guid: %s", userSession.getGuid().toString()));
                } catch(SQLException excep) {
                    // Ignored
                }

                // Call the target activity
                startActivity(intent);
                // Finish current activity
                finish();
            }
        }
    }
}
