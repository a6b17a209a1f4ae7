/*
 * Lets the user choose where the app's database is stored and which location its services use. A
 * storage choice is not saved directly. The listener remembers the old path and queues
 * CheckStorageTask, which sorts the choice into same storage, unavailable, database already
 * present, or fine. Its onPostExecute then shows an alert, the database-exists dialog, or a
 * restart prompt after checkFreeSpace passes. The public dialog handlers write storage_path,
 * next_storage_path, storage_action and restart_later to the default SharedPreferences for the
 * restart to act on. A location change is saved at once and reruns configuration initialization.
 */
package com.renmeza.model_v2;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.renmeza.model_v2.GoogleAnalytics.AnalyticEvents;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.controls.dialogs.AlertDialogFragment;
import com.renmeza.model_v2.controls.dialogs.DatabaseExistDialogFragment;
import com.renmeza.model_v2.controls.dialogs.ProgressDialogFragment;
import com.renmeza.model_v2.controls.dialogs.RestartConfirmationDialogFragment;
import com.renmeza.model_v2.storage.StorageOptions;
import com.renmeza.model_v2.tasks.TaskBase;
import com.renmeza.model_v2.tasks.TaskService;

import java.io.File;

public class PreferencesFragment extends PreferenceFragment {
	
    /**
     * Created in CheckStorageTask.onPreExecute and dismissed in each branch of onPostExecute;
     * showRestartDialog also dismisses it when the space check fails.
     */
    private ProgressDialogFragment mProgressDialog;
	private SharedPreferences mSharedPreferences;
	private ListPreference mStoragePreference, mLocationPreference; 
	// Constants
	private static final String DATABASE_EXIST = "database_exists";
	/**
	 * Outcome codes that CheckStorageTask stores in mStorage and that showRestartDialog and
	 * onPostExecute compare with equals.
	 */
	private static final String SAME_STORAGE = "same_storage";
	private static final String NO_STORAGE = "no_storage";
	private static final String ERROR = "error";
	private static final String FINE = "fine";
	// External and internal database's saving locations
	private File mInternalDatabase, mExternalDatabase, mSystemDatabase;
	// Extra space added to the required space
	private static long sAdditionalSpace = 50 * 1024 * 1024;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preferences);		
		// Get the sharedPreferences
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());			
		// Get the ListPreference 
		mStoragePreference = (ListPreference) findPreference("storage_path");
		// Set current summary 
		mStoragePreference.setSummary(getString(R.string.current)+mStoragePreference.getEntry());
		
		// Returning false stops ListPreference from saving the picked value, so storage_path
		// changes only in onRestartDialogConfirmed after the checks pass.
		mStoragePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {				
				String test = mSharedPreferences.getString("restart_later", null);							
				// restart_later is present only while a move waits for a later restart; only when
				// it is absent is the active storage_path copied to previous_storage_path, so a
				// pending move keeps the earlier original.
				if (test == null) {
					addSharedStringPreference("previous_storage_path", 
							mSharedPreferences.getString("storage_path", "System_Memory"));
				}
				// Execute checkStorage task
				TaskService.addTask(new CheckStorageTask((String) newValue), TaskService.QUEUE_PRIMARY);
				return false;
			}
		});	
		
		mLocationPreference = (ListPreference) findPreference("Location");
		mLocationPreference.setSummary(getString(R.string.current)+mLocationPreference.getEntry());
		mLocationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			// Unlike storage, a location choice is committed at once and returning true lets
			// ListPreference store it too. The summary shows the raw value, not the entry label.
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean("first_launch", true);
				editor.commit();
				
				addSharedStringPreference("Location", (String) newValue);
				mLocationPreference.setSummary(getString(R.string.current)+newValue);
				// Runs after both commits, so any preference it reads already holds the new
				// location.
				ConfigurationInitialization configInit = new ConfigurationInitialization(getActivity());
				configInit.init();
				return true;
			}
		});

		// Define the File objects
		mSystemDatabase = getActivity().getDatabasePath("MoDel.sqlite");
		// The card paths use the same file name as the system database, so the exists checks in
		// CheckStorageTask detect a database already at each destination.
		mInternalDatabase = new File(StorageOptions.getInternalSdCard()+"/Android/data/com.renmeza.model_v2/files/MoDel.sqlite");
		mExternalDatabase = new File(StorageOptions.getExternalSdCard()+"/Android/data/com.renmeza.model_v2/files/MoDel.sqlite");			
	}
	
	/*
	 * Checks required and available space for the new storage
	 */
	private String checkFreeSpace(String newStorage) {
		// Declare the required Files
		File internalBackups = new File(StorageOptions.getInternalSdCard()+"/Android/data/com.renmeza.model_v2/files/BACKUP/");
		File externalBackups = new File(StorageOptions.getExternalSdCard()+"/Android/data/com.renmeza.model_v2/files/BACKUP/");
		// Declare variables and initialize them
		long systemFreeSpace = new File(getActivity().getFilesDir().getAbsoluteFile().toString()).getFreeSpace();
		long internalFreeSpace = StorageOptions.getInternalSdCard().getFreeSpace();
		// Stays 0 when no external card is returned, so an external target then has no free space
		// to count.
		long externalFreeSpace = 0;
		if (StorageOptions.getExternalSdCard() != null) {
			externalFreeSpace = StorageOptions.getExternalSdCard().getFreeSpace();
		}	
				
		// A missing database file counts as 0 bytes.
		long systemDatabaseSpace = mSystemDatabase.exists() ? mSystemDatabase.length() : 0;
		long externalDatabaseSpace = mExternalDatabase.exists() ? mExternalDatabase.length() : 0;
		long internalDatabaseSpace = mInternalDatabase.exists() ? mInternalDatabase.length() : 0;		
		long databaseSize = 0;
		// Set databaseSize to the original storage's size
		String currentStorage = mSharedPreferences.getString("storage_path", "System_Memory");
		// The amount to move is the database at the active storage_path; any value other than the
		// two named ones is treated as the external card.
		if (currentStorage.equals("System_Memory")) {
			databaseSize = systemDatabaseSpace;
		} else if (currentStorage.equals("Internal_Sd_Card")) {
			databaseSize = internalDatabaseSpace;
		} else {
			databaseSize = externalDatabaseSpace;
		}

		// Perform the check	
		if (newStorage.equals("System_Memory")) {
			// System memory needs free space above the database size plus the 50 MB margin
			// (52,428,800 bytes), and the internal card needs free space above the margin less its
			// BACKUP folder size.
			if (systemFreeSpace - (databaseSize+sAdditionalSpace) > 0 && 
					internalFreeSpace - (sAdditionalSpace - Utils.getFolderSize(internalBackups)) > 0) {
				return FINE;
			} else {
				return ERROR;
			}
		// External option
		} else if (newStorage.equals("External_Sd_Card")) {
			// Backup size already on the card is subtracted from the need. Example: a 10 MB
			// database with 20 MB in the external BACKUP folder needs 10 + 50 - 20 = 40 MB, so the
			// card must have more than 40 MB free.
			if (externalFreeSpace - (databaseSize+sAdditionalSpace - Utils.getFolderSize(externalBackups)) > 0) {
				return FINE;
			} else {
				return ERROR;
			}
		// Internal option
		} else if (newStorage.equals("Internal_Sd_Card")) {
			if (internalFreeSpace - (databaseSize+sAdditionalSpace - Utils.getFolderSize(internalBackups)) > 0) {
				return FINE;
			} else {
				return ERROR;
			}
		}
		// An unrecognised target value is reported as an error.
		return ERROR;
	}

	/*
	 * Add new string into SharedPreferences
	 */
	private void addSharedStringPreference(String key, String value) {
		// Declare a new Editor
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously, so values are stored before the restart calls further down
		// run.
		editor.commit();
	}	

	/*
	 * Shows required restart dialog 
	 */
	private void showRestartDialog(String newStoragePath, String newAction) {
		// checkFreeSpace returns only FINE or ERROR, so exactly one branch below runs.
		String freeSpace = checkFreeSpace (newStoragePath);	

		if (freeSpace.equals(FINE)) {
			RestartConfirmationDialogFragment connfirmDialogFragm = RestartConfirmationDialogFragment.newInstance(
					getString(R.string.storage_restart_prompt), getString(R.string.confirm), newStoragePath, newAction);
			// Not cancelable, so the dialog cannot be dismissed by back press or an outside tap
			// without a choice.
			connfirmDialogFragm.setCancelable(false);
			connfirmDialogFragm.show(getFragmentManager(), "connfirmDialogFragment");
		} 
		// Error
		if (freeSpace.equals(ERROR)) {
			mProgressDialog.dismissAllowingStateLoss();
			AlertDialogFragment.newInstance(getActivity(), R.string.storage_change_error,
					R.string.error, R.drawable.ic_action_warning).show(getFragmentManager(), "storageChangeError");
		}
	}
	
	/**
	 * Closes the calling dialog and reruns the space check for the chosen storage and action.
	 */
	public void onStorageDialogConfirmed (DialogInterface dialog, String storage, String action) {
		dialog.dismiss();
		showRestartDialog(storage, action);
	}
	
	/*
	 * Confirm that the user wants to restart right now
	 */
	public void onRestartDialogConfirmed (DialogInterface dialog, String newStoragePath, String action) {	
		// Add the new storage path and required save operation
		addSharedStringPreference("storage_path", newStoragePath);
		addSharedStringPreference("storage_action", action);
		// Passing null to putString removes the key, so restart_later is cleared and the next
		// storage change again records previous_storage_path.
		addSharedStringPreference("restart_later", null);	

		// "Use database" restarts with the action as stored. "Overwrite existing database" is
		// first rewritten to restart_move_and_backup. The two move codes restart as they are, and
		// any other action saves the preferences without restarting.
		if ("Use database".equals(action)) {
			MainApplication.restartApplication(getActivity());
		}
		if ("Overwrite existing database".equals(action)) {
			// Add storage action to old database to shared preferences
			addSharedStringPreference("storage_action", "restart_move_and_backup");
			MainApplication.restartApplication(getActivity());
		}
		if (action.equals("restart_move_and_backup") || action.equals("restart_and_move")) {			
			MainApplication.restartApplication(getActivity());
		}

	}

	/*
	 * Cancels required database move
	 */
	public void onRestartDialogCanceled (DialogInterface dialog, String storage, String action) {
		// Defers the move: the target goes to next_storage_path instead of storage_path and
		// restart_later is set. Dialog actions are turned into stored codes, "Use database" to
		// restart and "Overwrite existing database" to restart_move_and_backup.
		addSharedStringPreference("next_storage_path", storage);
		addSharedStringPreference("storage_action", action);
		addSharedStringPreference("restart_later", "restart_later");
		if ("Use database".equals(action)) {
			addSharedStringPreference("storage_action", "restart");
		}
		if ("Overwrite existing database".equals(action)) {
			addSharedStringPreference("storage_action", "restart_move_and_backup");
		}
	}

	/*
	 * Checks database before restart
	 */
	private class CheckStorageTask extends TaskBase {
		
		private String mNewConfigValue;
		/**
		 * Outcome code set in doInBackground and read in onPostExecute.
		 */
		private String mStorage;
		
		public CheckStorageTask(String newConfigValue) {
			// Each task created also sends an analytics event naming the requested storage.
			super("CheckStorageTask", PreferencesFragment.this.getActivity());
			mNewConfigValue = newConfigValue;
			((MainApplication) getActivity().getApplication())
				.trackEvent(false, AnalyticEvents.DeviceEvents.name(), "Database storage change", 
						"Device storage changed to: %s", mNewConfigValue);
		}
		
		@Override
		protected void onPreExecute() {
			// Create and show a new dialog with a notification text
			mProgressDialog = ProgressDialogFragment.newInstance(R.string.please_wait);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show(getFragmentManager(), "storageChangeInfo");
		}
		
		@Override
		protected boolean doInBackground(Object... params) {
			// Read shared preference
			String nextStorage = mSharedPreferences.getString("next_storage_path", null);
			// A pending next_storage_path counts as the current storage and the saved storage_path
			// is compared too. Picking either the pending target or the active storage is
			// therefore treated as no change.
			String prevStorage = mSharedPreferences.getString("storage_path", "System_Memory");
			// Stringify currentStorage 
			String currentStorage = nextStorage == null ? mSharedPreferences.getString("storage_path", "System_Memory") : nextStorage;

			// Same storage option than current or previous 
			if (mNewConfigValue.equals(currentStorage) || mNewConfigValue.equals(prevStorage)) {
				mStorage = SAME_STORAGE;
				return true;			
			}
			// External storage option is not available
			if (mNewConfigValue.equals("External_Sd_Card") && StorageOptions.getExternalSdCard() == null) {
				// Availability checks run before the database-exists checks, so a missing card
				// reports NO_STORAGE. Internal is unavailable only when its root is null and no
				// database file is found there.
				mStorage = NO_STORAGE;
				return true;
			}
			// Internal storage option is not available
			if (mNewConfigValue.equals("Internal_Sd_Card") && !mInternalDatabase.exists() 
					&&  StorageOptions.getInternalSdCard() == null) {
				mStorage = NO_STORAGE;
				return true;
			}
			// External database exist
			if (mNewConfigValue.equals("External_Sd_Card") && mExternalDatabase.exists() 
					&& StorageOptions.getExternalSdCard() != null) {
				mStorage = DATABASE_EXIST;
				return true;
			}
			// Internal database exist
			if (mNewConfigValue.equals("Internal_Sd_Card") && mInternalDatabase.exists()
					&& StorageOptions.getInternalSdCard() != null) {
				mStorage = DATABASE_EXIST;
				return true;
			}
			// System database exist
			if (mNewConfigValue.equals("System_Memory") && mSystemDatabase.exists()) {
					// System memory has no availability check; it is tested only for an existing
					// database.
					mStorage = DATABASE_EXIST;
					return true;
			}
			// New storage can be used
			mStorage = FINE;
			// Every path returns true; the result travels in mStorage.
			return true;
		}
		
		/**
		 * mStorage holds one code, so one branch runs, and each dismisses the wait dialog. FINE
		 * goes to the space check with action restart_and_move, and DATABASE_EXIST shows a dialog
		 * carrying the target value. SAME_STORAGE only closes the dialog, and NO_STORAGE shows an
		 * alert.
		 */
		@Override
		protected void onPostExecute(boolean result) {
			// If no errors appeared
			if (mStorage.equals(FINE)) {
				// Dismiss the progress dialog
				mProgressDialog.dismissAllowingStateLoss();
				// Show required dialog
				showRestartDialog(mNewConfigValue, "restart_and_move");
			}
			// Database exist at selected destination
			if (mStorage.equals(DATABASE_EXIST)) {
				mProgressDialog.dismissAllowingStateLoss();
				// Show warning of existing database at destination
				DatabaseExistDialogFragment.newInstance(getString(R.string.storage_already_exists), getString(R.string.warning), mNewConfigValue.toString())
				.show(getFragmentManager(), "datbaseExistDialogFragm");
			}
			// Same storage as previously selected
			if (mStorage.equals(SAME_STORAGE)) {
				mProgressDialog.dismissAllowingStateLoss();
			}
			// No storage option viable
			if (mStorage.equals(NO_STORAGE)) {
				mProgressDialog.dismissAllowingStateLoss();
				// Show storage error warning
				AlertDialogFragment.newInstance(getActivity(), R.string.storage_error,
				R.string.error, R.drawable.ic_action_warning).show(getFragmentManager(), "storageChangeInfo");
			}
			
			super.onPostExecute(result);
		}
	}
}
