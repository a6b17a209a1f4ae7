/*
 * Asks the broker whether a client update exists for the current app and OS version. When the
 * offered version differs from the installed one, it downloads the package into an UPDATES folder
 * under the model folder. Progress is kept in the static UPDATE_STATUS and UPDATE_VERSION. The
 * static flags set through setIsCanceled and setIsUpdateDialogActive suppress either the download
 * or the prompt. Afterwards, onPostExecute opens UpdateServiceDialog only if all of these hold:
 * the download finished, the update was not cancelled, and the repository holds no vehicles,
 * documents or events.
 */
package com.renmeza.model_v2.tasks;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.jalrorel.www.MoDel.Android.BrokerAndroid;
import com.jalrorel.www.MoDel.Entities.ClientVersion;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.UpdateServiceDialog;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.ksoap.ServiceConnectionSE2;
import com.renmeza.model_v2.storage.Repository;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.util.ByteArrayBuffer;

/**
 * This task checks if an update is available and downloads it.
 */
public class CheckUpdatesTask extends TaskBase{
	/**
	 * downloadFromUrl sets UpdateStarted before the transfer, then UpdateFinished once the file is
	 * written, or NoUpdate after a failure.
	 */
	public enum UpdateStatus {NoUpdate, UpdateFinished, UpdateStarted};

	private File mUpdateFolder = new File(Global.getModelFolder() + "/UPDATES");
	private File mUpdateFile = new File(mUpdateFolder + "/MoDel_Update.apk");
	/**
	 * These flags are static, so they are shared by every task instance and survive between
	 * checks.
	 */
	private static boolean mIsUpdateDialogActive = false;
	private static boolean mIsUpdateCanceled = false;
	/**
	 * This flag is set in doInBackground and read in onPostExecute to decide whether to show the
	 * update dialog.
	 */
	private static boolean mStartUpdate = false;
	public static UpdateStatus UPDATE_STATUS = UpdateStatus.NoUpdate;
	public static String UPDATE_VERSION = "";

	public CheckUpdatesTask(Activity act){
		super("Check for update: " + Global.getCurrentTime().toString(), act);
	}

	public static void setIsCanceled(boolean isCanceled)
	{
		mIsUpdateCanceled = isCanceled;
	}

	public static void setIsUpdateDialogActive(boolean isUpdateDialogActive)
	{
		mIsUpdateDialogActive = isUpdateDialogActive;
	}

	@Override
	protected boolean doInBackground(Object... arg0) {
		BrokerAndroid b = new BrokerAndroid();
		ClientVersion version = null;
		
		try {
			String appVersion = Global.getAppVersion();
			String androidVersion = Global.getOsVersion();
			version = b.checkForUpdate(appVersion, androidVersion);
		} catch (Exception e) {
			EventManager.logException(e);
		}
		if(version != null){
			// Any version string that differs from the installed one triggers a download, not only
			// a higher one; an open update dialog blocks a new download.
			if(!version.getVersion().equals(Global.getAppVersion()) && !mIsUpdateDialogActive){			
				downloadFromUrl(version.getPathToSource(), "MoDel_Update.apk");
				// downloadFromUrl sets the status synchronously, so reading it right away tells
				// whether this particular download completed.
				mStartUpdate = UPDATE_STATUS == UpdateStatus.UpdateFinished;
				if(mStartUpdate){
					UPDATE_VERSION = version.getVersion();
				}
			}
		}
		else{
			// A null version, which is also what a failed broker call gives, removes a leftover
			// package unless a downloaded version has already been recorded.
			if(mUpdateFile.exists() && TextUtils.isEmpty(UPDATE_VERSION)) {
				mUpdateFile.delete();
			}

			mStartUpdate = false;
		}
		return true;
	}
	
	public void downloadFromUrl(String url, String fileName) {
		// mUpdateFile matches the target only when fileName is "MoDel_Update.apk", as
		// doInBackground passes it, so the previous package is removed before the new one is
		// written.
		if(!mUpdateFolder.exists()){
			mUpdateFolder.mkdir();
		}
		else if(mUpdateFile.exists()){
			mUpdateFile.delete();
		}
		
		InputStream is = null;
		FileOutputStream fos = null;
		boolean downloaded = false;
		try {
		    markUpdateDownloadStarted();
		    
		    File file = new File(mUpdateFolder, fileName);
		    
	        is = ServiceConnectionSE2.openConnection(url).getInputStream();
	        BufferedInputStream bis = new BufferedInputStream(is);
	        // The whole body is read byte by byte into a growing in-memory buffer that starts at
	        // 5000 bytes, and the file is created only after reading completes.
	        ByteArrayBuffer baf = new ByteArrayBuffer(5000);
	        int current = 0;
	        while ((current = bis.read()) != -1) {
	             baf.append((byte) current);
	        }
	        fos = new FileOutputStream(file);
	        fos.write(baf.toByteArray());
	        fos.flush();
	        fos.close();
	        downloaded = true;
		} catch (MalformedURLException e) {
			EventManager.logException(e);
		} catch (FileNotFoundException e) {
			EventManager.logException(e);
		} catch (IOException e) {
			EventManager.logException(e);
		} finally {
			// These calls run on every path, so the output file and the connection stream are
			// released even when reading or writing fails.
			Utils.closeQuietly(fos);
			Utils.closeQuietly(is);
		}
		
		// Any caught failure leaves downloaded false; the partly written file is deleted and the
		// status is reset, so doInBackground will not offer the update.
		if(!downloaded){
			new File(mUpdateFolder, fileName).delete();
			UPDATE_STATUS = UpdateStatus.NoUpdate;
			return;
		}
		
		markUpdateDownloadFinished();
	}
	
	@Override
	protected void onPostExecute(boolean result) {		
		long vehicleCount = Repository.getVehicles().getCount(); 
		long receiptCount = Repository.getDocuments().getCount(); 
		long eventCount = Repository.getEvents().getCount();
		
		// All three repository counts must be zero, so the dialog appears only when no local
		// vehicles, receipts or events would be affected.
		if(!mIsUpdateCanceled && vehicleCount == 0 && receiptCount == 0 && eventCount == 0 && mStartUpdate){
			Intent intent = new Intent(getContext(), UpdateServiceDialog.class);
			getContext().startActivity(intent);
		}
		
		super.onPostExecute(result);
	}
	
	public void markUpdateDownloadStarted(){
		CheckUpdatesTask.UPDATE_STATUS = UpdateStatus.UpdateStarted;
	}
	
	public void markUpdateDownloadFinished(){
		CheckUpdatesTask.UPDATE_STATUS = UpdateStatus.UpdateFinished;
	}
}
