/*
 * Keeps translations in the repository up to date and looks them up by item type and key. Loading
 * asks the web service only for entries changed since the repository's last update date and adds
 * or updates each one, polling the cancellation callable between entries. Lookups use the device
 * locale name and return null when the key is empty or the query fails, logging the failure.
 */
package com.renmeza.model_v2.loaders;

import com.jalrorel.www.MoDel.Android.Android;
import com.jalrorel.www.MoDel.Entities.MobileLocaleEntry;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.ProgressState;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.storage.Repository;

import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.Callable;

public class TranslationsLoader {

  public static void loadTranslations(String userId,
                                      String token,
                                      Callable<Boolean> setFormStatusToCancelled,
                                      ProgressState state) throws Exception {
    Date lastDate = Repository.getTranslations().getLastUpdate();

    Android webService = new Android();
    MobileLocaleEntry[] entries = webService.getTranslations(lastDate, Global.getAppVersionCode(), userId, token);
    if (Utils.isNotEmpty(entries)) {
      for (MobileLocaleEntry entry : entries) {
        boolean cancel = setFormStatusToCancelled.call();
        if (cancel) {
          // Returning here skips the progress increase; entries already written stay stored.
          return;
        }
        Repository.getTranslations().addOrUpdate(entry);
      }
    }
    state.increaseProgress(5);
  }

  public static String getDamageTranslation(String key) {
    return getTranslation("Damages", key);
  }

  public static String getFlatCarTranslation(String key) {
    return getTranslation("FlatCars", key);
  }

  private static String getTranslation(String itemType, String key) {
    if (Utils.isEmpty(key)) return null;
    String deviceLocale = Utils.getLocaleName();
    try {
      return Repository.getTranslations().getTranslation(deviceLocale, itemType, key);
    } catch (SQLException e) {
      EventManager.logException(e);
    }
    return null;
  }
}
