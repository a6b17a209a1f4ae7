package com.renmeza.model_v2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;

/**
 * Requests runtime permissions through TedPermission. When they are granted, it initializes
 * MainApplication and then calls back the parent activity.
 */
public class PermissionsHelper {
	
	public interface OnRequestPermissionsGrantedCallback {
		void onPermissionsGranted(Bundle extras);
	}
	
	private Activity mParentActivity;
	private Bundle mExtras;
	
	public PermissionsHelper(Activity parentActivity) {
		mParentActivity = parentActivity;
	}
	
	/**
	 * Initialization runs before the callback, so the activity resumes with the application
	 * already initialized.
	 */
	private void notifyPermissionsGranted() {
		// now all permissions are granted we can initialize the application
		MainApplication.initialize();
		
		// Activities that do not implement the callback get only the initialization and no
		// notification.
		if (mParentActivity instanceof OnRequestPermissionsGrantedCallback) {
			((OnRequestPermissionsGrantedCallback)mParentActivity).onPermissionsGranted(mExtras);
		}		
	}
	
	/**
	 * Ensure that the default set of permissions is granted to this app. 
	 * <p>
	 * After this method returns, the calling activity should wait for
	 * {@link OnRequestPermissionsGrantedCallback#onPermissionsGranted(Bundle)}
	 * to be called on it, to continue with the workflow. 
	 * In case of missing permissions, the calling activity is finished.
	 * </p>
	 * @param extras Some extras that will be passed back as is to the callback
	 */
	public void ensurePermissionsGranted(Bundle extras) {
		ensurePermissionsGranted(extras, R.string.missing_permissions, 
				"android.permission.READ_PHONE_STATE",
				"android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_EXTERNAL_STORAGE");
	}
	
	/**
	 * Checks a set of permissions, requests them if needed and will notify {@link OnRequestPermissionsGrantedCallback#onPermissionsGranted(Bundle)} when done. 
	 * @param extras Some extras that will be passed back as is to the callback
	 */
	public void ensurePermissionsGranted(Bundle extras, int deniedMessage, String... permissions) {
		// Extras are kept for the callback. A later call replaces them.
		mExtras = extras;
		// Below API 22 no request is made and success is reported at once.
		if (Build.VERSION.SDK_INT >= 22) {
			new TedPermission(mParentActivity)
	        .setPermissionListener(permissionlistener)
	        .setDeniedMessage(deniedMessage) 
	        .setPermissions(permissions)
	        .check();
		} else {
			notifyPermissionsGranted();
		}
	}
	
	PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
			notifyPermissionsGranted();
        }

        // Any denied permission finishes the parent activity, and the callback is never reached.
        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            // close the calling activity
        	mParentActivity.finish();
        }
	};
	
	/**
	 * The caller supplies the listener here. No initialization happens and the activity is not
	 * finished on denial.
	 */
	public static void checkPermissions(PermissionListener permissionListener, Context context, int deniedMessage, String... permissions) {
		if (Build.VERSION.SDK_INT >= 22) {
			new TedPermission(context)
	        .setPermissionListener(permissionListener)
	        .setDeniedMessage(deniedMessage) 
	        .setPermissions(permissions)
	        .check();
		} else {
			permissionListener.onPermissionGranted();
		}		
	}
}
