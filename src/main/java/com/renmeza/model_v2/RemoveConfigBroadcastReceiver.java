package com.renmeza.model_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * This class removes config.xml if it exists
 */
public class RemoveConfigBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		//Removes config.xml from app
		File configFile = new File(Global.getModelFolder()+"/", "config.xml");
		if (configFile.exists()) {
			configFile.delete();
		}
	}
}
