/*
 * Compares the installed app version with the latest version reported by the Android broker, and
 * keeps a single ongoing notification in step with the result. When the check finds a newer
 * version, it posts the notification, which opens the store page. It also sends a local
 * "app_update_available" broadcast and stores the reported version in the default shared
 * preferences. Otherwise it cancels the notification. When the latest version is unknown, nothing
 * is changed.
 */
package com.renmeza.model_v2.tasks;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jalrorel.www.MoDel.Android.Android;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.Utils;

/**
 * Checks if an application update is available.
 * Shows a notification of the new version, or cancels it when there is none.
 */
public class CheckAppUpdatesTask extends TaskBase {
		
	/**
	 * The same fixed id is used by notify and by cancel, so each later check replaces or removes
	 * this one notification instead of adding another.
	 */
	private int mUpdateAvailableNotificationId = 30;
	private NotificationManager mNotificationManager;
	
	public CheckAppUpdatesTask(Activity act){
		// The task name carries the time at which the task was created.
		super("Check for app update: " + Global.getCurrentTime().toString(), act);
		mNotificationManager = (NotificationManager)act.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	protected boolean doInBackground(Object... arg0) {
		String appVersion =
				Global.getAppVersion();
		final String url = String.format(
				"%s%s", Global.PLAY_STORE_URL, "com.renmeza.model_v2");
		final String marketUrl = String.format(
				"%s%s", Global.MARKET_URL, "com.renmeza.model_v2");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		String lastKnownAppVersion = prefs.getString("AppPlayStoreVersion", null);
		String currentAppVersion = null;
		try {
			Android a = new Android();
			currentAppVersion = a.getLatestVersion();
		} catch (Exception e) {
			EventManager.logException(e);
		}

		// A failed broker call also ends up here, because currentAppVersion is then still null.
		if(TextUtils.isEmpty(currentAppVersion))
			// returning here if the latest app version is unknown, so the notification is left as it is
			{
				return true;
			}

		// This single comparison decides whether the notification is posted or cancelled, and
		// whether the version is saved.
		boolean newVersion =
				Utils.isNewVersionHigher(appVersion, currentAppVersion);
		if(newVersion){	
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse(marketUrl));
			// The activity is launched from the notification rather than from a running activity,
			// so it needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pending = PendingIntent.getActivity(getContext(), 0, intent, 0);

			NotificationManager notificationManager =
					(NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
			// Because the notification is ongoing and not auto-cancelled, tapping it does not
			// remove it; it stays until a later check finds no newer version and cancels it.
			NotificationCompat.Builder mBuilder = 
		            new NotificationCompat.Builder(getContext())
		            .setContentTitle(getContext().getString(R.string.app_update_available))
		            .setContentText(getContext().getString(R.string.update_from_google_play))
		            .setSmallIcon(android.R.drawable.ic_menu_upload)
		            .setLargeIcon(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.model_logo))
		            .setAutoCancel(false)
		            .setTicker(getContext().getString(R.string.model_update_available))
		            .setContentIntent(pending)
		            .setOngoing(true);
			
			notificationManager.notify(mUpdateAvailableNotificationId, mBuilder.build());

			// The local broadcast lets receivers in this process react to the update without
			// polling.
			Intent localIntent = new Intent("app_update_available");
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(localIntent);
		}else{
			mNotificationManager.cancel(mUpdateAvailableNotificationId);
		}
		
		if(newVersion){

			// The preference is written only when a newer version was found, and commit writes it
			// before the method returns.
			SharedPreferences.Editor out = prefs.edit();
			out.putString("AppPlayStoreVersion",currentAppVersion);
			out.commit();
		}
	    
		// The result is true even when the latest version could not be fetched.
		return true;
	}
	
	@Override
	protected void onPostExecute(boolean result) {
		super.onPostExecute(result);
	}
}
