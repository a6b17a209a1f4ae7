package com.renmeza.model_v2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renmeza.model_v2.controls.dialogs.ConfirmationDialogFragment;
import com.renmeza.model_v2.tasks.CheckUpdatesTask;
import com.renmeza.model_v2.tasks.PeriodicRoutine;
import com.renmeza.model_v2.tasks.TaskBase;
import com.renmeza.model_v2.tasks.TaskService;

import java.io.File;

public class UpdateServiceDialog extends Activity implements ConfirmationDialogFragment.IConfirmationListener {
	
	private ConfirmationDialogFragment mConfirmFrag;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This activity displays the update dialog for user
		mConfirmFrag = ConfirmationDialogFragment.newInstance(
				getString(R.string.update_available, 
						CheckUpdatesTask.UPDATE_VERSION), 
				getString(R.string.update));
		mConfirmFrag.show(getFragmentManager(), "fillDocumentDialogFragment");
		mConfirmFrag.setCancelable(false);
		// Mark the update dialog as active
		CheckUpdatesTask.setIsUpdateDialogActive(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}	
	
	/*
	 * This dialog launches MoDel APK for update
	 */
	@Override
	public void onDialogConfirmed(DialogInterface dialogInterface) {
		// Finish this activity and start the update task
		finish();
		TaskService.addTask(new UpdateAppTask(), TaskService.QUEUE_PRIMARY);		
	}

	/*
	 * Stops the task service and starts the MoDel APK install 
	 */
	private class UpdateAppTask extends TaskBase {
		
		public UpdateAppTask() {
			super("UpdateAppTask", UpdateServiceDialog.this);
		}

		@Override
		protected boolean doInBackground(Object... params) {
			// Make sure that the required update file exists
			File updateFolder = new File(Global.getModelFolder()+"/UPDATES");
			File updateFile = new File(updateFolder+"/MoDel_Update.apk");
			if (!updateFile.exists()) {
				// Dialog is not active
				CheckUpdatesTask.setIsUpdateDialogActive(false);
				return true;
			}
			// Stop the service
			stopService(new Intent(UpdateServiceDialog.this, TaskService.class));
			TaskService.stop();
			// Complete or halt current running task...
			PeriodicRoutine.pauseAndAwaitRoutine();
			
			if (updateFile.exists()) {
				installApkPackage(updateFile);
	   		}
			return true;
		}

		private void installApkPackage(File updateFile) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/*
	 * If update is cancelled 
	 */
	@Override
	public void onDialogCanceled(DialogInterface dialogInterface) {
		finish();
		// Dialog is cancelled
		CheckUpdatesTask.setIsCanceled(true);
		// Dialog is not active
		CheckUpdatesTask.setIsUpdateDialogActive(false);
	}
}
