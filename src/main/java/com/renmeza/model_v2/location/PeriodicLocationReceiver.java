/*
 * Starts the location collection service, passing false, whenever this receiver gets a broadcast.
 */
package com.renmeza.model_v2.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PeriodicLocationReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    LocationCollectionService.startService(context, false);
  }
}
