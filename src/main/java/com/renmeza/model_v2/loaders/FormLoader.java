/*
 * Loads a form for offline use, along with everything it references, and returns it. The form
 * comes from the local repository when its stored version code is current; otherwise it is fetched
 * from the web service and replaces the stored copy. Its controls are then scanned: read-only
 * templates of repeaters are loaded by recursive calls, flat car selectors are fetched and cached,
 * the collected flat cars are loaded through FlatCarLoader, and DocumentLoader fetches the form's
 * documents last. The cancellation callable is polled before each selector and each flat car, and
 * progress rises by 5 once the form itself is resolved.
 */
package com.renmeza.model_v2.loaders;

import com.jalrorel.www.MoDel.Android.Android;
import com.jalrorel.www.MoDel.Entities.DeviceType;
import com.jalrorel.www.MoDel.Entities.FlatCarConfiguration2;
import com.jalrorel.www.MoDel.Entities.FlatCarSelector2;
import com.jalrorel.www.MoDel.Entities.Form2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.FormControlType;
import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.jalrorel.www.MoDel.Entities.RepeaterConfiguration;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.MainApplication;
import com.renmeza.model_v2.ProgressState;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.entities.FlatCarSelectorGroup;
import com.renmeza.model_v2.storage.Repository;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import org.ksoap2.SoapFault;
import org.ksoap2.transport.HttpResponseException;
import org.xmlpull.v1.XmlPullParserException;

class FormLoader {

  static Form2 getForm(Long formId,
                              String userId,
                              String token,
                              Callable<Boolean> setFormStatusToCancelled,
                              ProgressState state,
                              MainApplication mainApplication) throws HttpResponseException, SoapFault, IOException, XmlPullParserException, SQLException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException, Exception {

    Android webService = new Android();
    Form2 emptyForm = new Form2();
    Form2 rv = emptyForm;
    // Forms are stamped with this value when stored, so a newer app version makes them be fetched
    // again.
    int versionCode = Global.getAppVersionCode();

    if (Repository.getForms().exists(formId)) {
      rv = Repository.getForms().get(formId);
      // A stored form with no version code, or one stamped by an older app version, is refreshed;
      // for example a form stamped 41 is fetched again when the app reports 42, while one stamped
      // 42 is returned as stored.
      if (rv.getVersionCode() == null || rv.getVersionCode() < versionCode) {
        try {
          Form2 form = new Form2();
          form = webService.getOrderedForm(formId, userId, token, DeviceType.Android10Inch, versionCode);
          // The old copy is deleted only after the fetch has succeeded, so a failed fetch leaves
          // it in the repository.
          Repository.getForms().delete(rv);
          form.setVersionCode(versionCode);
          Repository.getForms().add(form);
          rv = form;
        } catch (Exception ex) {
          EventManager.logException(ex);
          // A failed refresh is logged, not thrown, and the caller gets the empty form instead of
          // the stored copy.
          rv = emptyForm;
        }
      }
    } else {
      try {
        rv = webService.getOrderedForm(formId, userId, token, DeviceType.Android10Inch, versionCode);
        rv.setVersionCode(versionCode);
        Repository.getForms().add(rv);
      } catch (Exception ex) {
        EventManager.logException(ex);
      }
    }

    state.increaseProgress(5);

    Collection<FormSection2> sections = rv.getSections();

    List<Collection<FormControl2>> controls = new ArrayList<>();
    for (FormSection2 section : sections) {
      controls.add(section.getControls());
    }

    // flatCarDefinitionIds and flatCarIds are parallel lists: index i of one pairs with index i of
    // the other, so they are always appended together.
    List<Long> flatCarDefinitionIds = new ArrayList<>();
    List<Long> flatCarIds = new ArrayList<>();
    List<String> selectors = new ArrayList<>();
    List<Long> readOnlyTemplateIds = new ArrayList<>();
    boolean loadDamages = false;

    for (Collection<FormControl2> control : controls) {
      for (FormControl2 formControl : control) {
        if (formControl.getType() == FormControlType.FlatCar) {
          FlatCarConfiguration2 flatCarConfiguration = (FlatCarConfiguration2) formControl.getConfiguration();
          // Any flat car control that allows copying damages sets the loadDamages flag passed to
          // DocumentLoader at the end.
          if (flatCarConfiguration.getAllowCopyDamages()) loadDamages = true;
          // Only configurations with a positive flat car id are collected, and only the first flat
          // car seen for each definition id is kept; later ones with the same definition are
          // skipped.
          if (flatCarConfiguration.getFlatCarId() > 0) {
            if (!flatCarDefinitionIds.contains(flatCarConfiguration.getFlatCarDefinitionId())) {
              flatCarDefinitionIds.add(flatCarConfiguration.getFlatCarDefinitionId());
              flatCarIds.add(flatCarConfiguration.getFlatCarId());
            }
          }
          String selector = flatCarConfiguration.getSelector();
          if (Utils.isNotEmpty(selector)) {
            if (!selectors.contains(selector)) selectors.add(selector);
          }
        }

        if (formControl.getType() == FormControlType.Repeater) {
          RepeaterConfiguration repeaterConfiguration = new RepeaterConfiguration();
          repeaterConfiguration = (RepeaterConfiguration) formControl.getConfiguration();
          if (!readOnlyTemplateIds.contains(repeaterConfiguration.getReadOnlyTemplateId())) {
            readOnlyTemplateIds.add(repeaterConfiguration.getReadOnlyTemplateId());
          }
        }
      }
    }
    // Each distinct read-only template is itself loaded as a form through a recursive call, which
    // also pulls in its own flat cars and documents; the returned form is not used here.
    for (Long templateId : readOnlyTemplateIds) getForm(templateId, userId, token, setFormStatusToCancelled, state, mainApplication);


    for (int i = 0; i < selectors.size(); i++) {
      String selector = selectors.get(i);
      // Returning early hands back the form but skips the remaining selectors, all flat car
      // loading and the document load.
      boolean cancelled = setFormStatusToCancelled.call();
      if (cancelled) {
        return rv;
      }
      FlatCarSelector2[] flatCarSelectors = null;
      try {
        flatCarSelectors = webService.getFlatCarSelectors(selector, userId, token);
      } catch (Exception ex) {
        EventManager.logException(ex);
        // Unlike a failed form fetch, a failed selector fetch is logged and rethrown, which aborts
        // the whole load.
        throw ex;
      }
      if (Utils.isNotEmpty(flatCarSelectors)) {
        FlatCarSelectorGroup flatCarSelectorGroup = new FlatCarSelectorGroup();
        flatCarSelectorGroup.setSelectors(Arrays.asList(flatCarSelectors));
        // Selectors are cached per user and selector string, and the flat cars they point to join
        // the same deduplicated lists as those from the form's controls.
        Repository.getFlatCarSelectorGroups().addOrUpdate(userId, selector, flatCarSelectorGroup);
        for (FlatCarSelector2 flatCarSelector2 : flatCarSelectors) {
          if (flatCarSelector2.getFlatCarId() > 0) {
            if (!flatCarDefinitionIds.contains(flatCarSelector2.getFlatCarDefinitionId())) {
              flatCarDefinitionIds.add(flatCarSelector2.getFlatCarDefinitionId());
              flatCarIds.add(flatCarSelector2.getFlatCarId());
            }
          }
        }
      }
    }

    for (int i = 0; i < flatCarDefinitionIds.size(); i++) {
      long flatCarDefinitionId = flatCarDefinitionIds.get(i);
      // Definition id and flat car id are read at the same index from the parallel lists.
      long flatCarId = flatCarIds.get(i);
      boolean cancel = setFormStatusToCancelled.call();
      if (cancel) {
        return rv;
      }
      FlatCarLoader.getFlatCar(flatCarDefinitionId, flatCarId, userId, token, setFormStatusToCancelled, state);
    }

    // Reached only when no cancellation occurred above; this call receives the same cancellation
    // callable and progress state.
    DocumentLoader.getDocuments(formId, userId, token, loadDamages, setFormStatusToCancelled, state, mainApplication);

    return rv;
  }
}
