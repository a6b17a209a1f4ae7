/*
 * Runs a routing refresh as a background task, turning any exception from
 * ServiceRouting.updateRouting into a logged false result, and asks to be re-enqueued whenever
 * that happens.
 */
package com.renmeza.model_v2.tasks;

import android.content.Context;

import com.renmeza.model_v2.ServiceRouting;
import com.renmeza.model_v2.common.EventManager;

public class AsyncRoutingUpdateTask extends TaskBase {
	public AsyncRoutingUpdateTask(Context ctx) {
		super("AsyncRoutingUpdateTask", ctx);
	}

	@Override
	protected boolean doInBackground(Object... params){
		return startServiceRouting();
	}

	private boolean startServiceRouting(){
		boolean ret = true;
		try {
			ServiceRouting.updateRouting();
		} catch (Exception e) {
			EventManager.logException(e);
			ret = false;
		}
		return ret;
	}

	@Override
	protected boolean getReEnqueueOnError(){
		return true;
	}
}
