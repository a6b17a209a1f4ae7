/*
 * Settings screen that puts a new PreferencesFragment in place of the whole content area and sets
 * up the action bar with an up button. Dialog callbacks from the storage and restart dialogs
 * arrive at this activity and are forwarded to that fragment; a cancelled restart also closes the
 * screen.
 */
package com.renmeza.model_v2;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;

import com.renmeza.model_v2.controls.dialogs.DatabaseExistDialogFragment;
import com.renmeza.model_v2.controls.dialogs.RestartConfirmationDialogFragment;

public class PreferencesActivity extends Activity implements RestartConfirmationDialogFragment.IRestartConfirmationListener, DatabaseExistDialogFragment.IDatabaseExistsListener{

    public static final String USE_DATABASE = "Use database";
    public static final String RESTART_AND_MOVE = "restart_and_move";
    public static final String RESTART_MOVE_AND_BACKUP = "restart_move_and_backup";
    public static final String RESTART = "restart";

    /**
     * Set in onCreate and used by every forwarded dialog callback.
     */
    private PreferencesFragment mPreferencesFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setTitle(R.string.settings);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();	

        mPreferencesFragment = new PreferencesFragment();
        // replace keeps a single preferences fragment in the content area.
        transaction.replace(android.R.id.content, mPreferencesFragment);

        transaction.commit();
    }

    @Override
    public void onStorageDialogConfirmed(DialogInterface dialog, String firstOption, String secondOption) {
        mPreferencesFragment.onStorageDialogConfirmed(dialog, firstOption, secondOption);
    }

    @Override
    public void onStorageDialogCanceled(DialogInterface dialog) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up simply closes the screen; other items return false without calling super.
                finish();

                return true;
        }
        return false;
    }

    @Override
    public void onRestartDialogConfirmed(DialogInterface dialog, String firstOption, String secondOption) {
        mPreferencesFragment.onRestartDialogConfirmed(dialog, firstOption, secondOption);
    }

    @Override
    public void onRestartDialogCanceled(DialogInterface dialog, String firstOption, String secondOption) {
        // The fragment handles the cancel before the activity finishes.
        mPreferencesFragment.onRestartDialogCanceled(dialog, firstOption, secondOption);
        finish();
    }

}
