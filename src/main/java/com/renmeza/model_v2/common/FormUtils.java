/*
 * Reads flat-car details from form sections. A section with exactly one control of type FlatCar
 * counts as a flat-car section, and that control's configuration names a selector. The selector
 * name, together with a vehicle type, is looked up among the stored selector groups. Each step
 * returns null instead of throwing when something is absent.
 */
package com.renmeza.model_v2.common;

import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.jalrorel.www.MoDel.Entities.FlatCarConfiguration2;
import com.jalrorel.www.MoDel.Entities.FlatCarSelector2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.FormControlType;
import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.renmeza.model_v2.entities.FlatCarSelectorGroup;
import com.renmeza.model_v2.storage.Repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FormUtils {

    public static boolean hasPageBreak(FormSection2 section) {
        // Flat-car sections always break the page, whatever their own flag says.
        return section.getHasPageBreak() || isFlatCarSection(section);
    }

    public static boolean isFlatCarSection(FormSection2 section) {
        // An empty section returns false, because the size check runs before the iterator is read.
        return section.getControls().size() == 1 && ((FormControl2) section.getControls().iterator().next()).getType() == FormControlType.FlatCar;
    }

    public static FlatCarConfiguration2 getFlatCarConfiguration(FormSection2 section) {
        Collection<FormControl2> controls = section.getControls();
        if (controls.size() != 1) {
            return null;
        }
        FormControl2 control = controls.iterator().next();
        if (control.getType() != FormControlType.FlatCar) {
            return null;
        }
        // This cast assumes a FlatCar control's configuration is a FlatCarConfiguration2; any
        // other type throws ClassCastException.
        return (FlatCarConfiguration2) control.getConfiguration();
    }

    public static FlatCarSelectorGroup getFlatCarSelectorGroup(String vehicleType, String flatcarSelectorName) {
        if (Utils.isEmpty(flatcarSelectorName)) {
            return null;
        }
        FlatCarSelectorGroup selectorGroup;
        try {
            selectorGroup = Repository.getFlatCarSelectorGroups().get(vehicleType, flatcarSelectorName);
        } catch (Exception e) {
            String message = String.format("FlatCarSelectorGroup with name '%1$s' for vehicle '%2$s' is not found", flatcarSelectorName, vehicleType);
            EventManager.logException(e, EventLevel.Error, message);
            selectorGroup = null;
        }
        return selectorGroup;
    }

    public static FlatCarSelectorGroup getFlatCarSelectorGroup(String vehicleType, FormSection2 section) {
        FlatCarConfiguration2 flatCarConfiguration = getFlatCarConfiguration(section);
        if (flatCarConfiguration == null) {
            return null;
        }
        return getFlatCarSelectorGroup(vehicleType, flatCarConfiguration.getSelector());
    }

    public static List<String> getVehicleTypes(FlatCarSelectorGroup selectorGroup) {
        List<String> list = new ArrayList<>();
        // The list has one entry per selector in group order, and duplicate types are kept.
        for (FlatCarSelector2 selector : selectorGroup.getSelectors()) {
            list.add(selector.getType());
        }
        return list;
    }
}
