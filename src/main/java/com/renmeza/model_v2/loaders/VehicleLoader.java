/*
 * Fetches the user's vehicle from the web service, asking for the 10-inch Android device type; any
 * failure is logged and then rethrown to the caller.
 */
package com.renmeza.model_v2.loaders;

import com.jalrorel.www.MoDel.Android.Android;
import com.jalrorel.www.MoDel.Entities.DeviceType;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.model_v2.common.EventManager;

public class VehicleLoader {
  public static Vehicle2 getVehicle(String userId, String token) throws Exception {
    Android webService = new Android();
    try {
      return webService.getVehicle(userId, token, DeviceType.Android10Inch);
    } catch (Exception ex) {
      EventManager.logException(ex);
      throw ex;
    }
  }
}
