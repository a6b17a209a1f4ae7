/*
 * Loads a profile and the forms it lists, then registers the vehicle's documents as a group with
 * the web service. The profile comes from the repository if present, otherwise it is fetched and
 * stored; each listed form and the default expenses form go through FormLoader. Progress rises by
 * 5 after the profile is resolved and again at the end.
 */
package com.renmeza.model_v2.loaders;

import com.jalrorel.www.MoDel.Android.Android;
import com.jalrorel.www.MoDel.Entities.Profile2;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.model_v2.MainApplication;
import com.renmeza.model_v2.ProgressState;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.storage.Repository;

import java.util.List;
import java.util.concurrent.Callable;

public class ProfileLoader {

  public static Profile2 getProfile(long profileId,
                                           String userId,
                                           String token,
                                           Callable<Boolean> setFormStatusToCancelled,
                                           ProgressState state,
                                            MainApplication mainApplication) throws Exception {
    Android webService = new Android();
    Profile2 rv;
    if (Repository.getProfiles().exists(profileId)) {
      rv = Repository.getProfiles().get(profileId);
    } else {
      rv = webService.getProfile(profileId, userId, token);
      Repository.getProfiles().add(rv);
    }

    state.increaseProgress(5);

    long[] columns = rv.getFormIds();

    for (long column : columns) {
      // A cancellation returns the profile at once, skipping the remaining forms, the expenses
      // form and the document group.
      boolean cancel = setFormStatusToCancelled.call();
      if (cancel) {
        return rv;
      }
      FormLoader.getForm(column, userId, token, setFormStatusToCancelled, state, mainApplication);
    }

    long expensesFormId = webService.getDefaultExpensesForm(userId);
    // An id of 0 or less means there is no default expenses form, so nothing is loaded.
    if (expensesFormId > 0L) FormLoader.getForm(expensesFormId, userId, token, setFormStatusToCancelled, state, mainApplication);

    Vehicle2 vehicle = Repository.getVehicles().getByUniqueId(userId);

    List<DocumentModel> documentModels = Repository.getDocuments().getByVehicleId(vehicle.getId(), true);

    // One guid per document of the vehicle found by the user id, sent in the same order to
    // createDocumentGroup.
    String[] guids = new String[documentModels.size()];

    for (int i = 0; i < documentModels.size(); i++) {
      guids[i] = documentModels.get(i).getGuid();
    }

    webService.createDocumentGroup(userId, token, guids);

    state.increaseProgress(5);

    return rv;
  }
}
