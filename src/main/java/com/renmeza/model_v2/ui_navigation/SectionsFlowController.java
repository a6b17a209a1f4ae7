package com.renmeza.model_v2.ui_navigation;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.renmeza.model_v2.EditingContext;
import com.renmeza.model_v2.common.FormUtils;
import com.renmeza.model_v2.controls.dynamic.FlatCarSelectorControl;
import com.renmeza.model_v2.controls.events.EventResultHandlers;
import com.renmeza.model_v2.entities.FlatCarSelectorGroup;
import com.renmeza.model_v2.presenters.IFormSectionPresenter;
import com.renmeza.model_v2.presenters.PagePresenter;
import com.renmeza.model_v2.presenters.VirtualSectionPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a form page by page. The form's sections are cut into pages after every section that
 * breaks the page, and a flat-car section always gets a page of its own, preceded by a vehicle
 * type selector when its selector group offers more than one type. The moves only position the
 * flow and return the item; the caller shows and hides it.
 */
public class SectionsFlowController {

    private final ViewGroup mContainer;
    private final Context mContext;
    private final List<IFormSectionPresenter> mItems = new ArrayList<>();
    private int mPosition;

    public SectionsFlowController(ViewGroup container, Context context) {
        mContainer = container;
        mContext = context;
    }

    /**
     * Runs after every move, once the new item is the active one.
     */
    protected void onUpdate() {
    }

    public void addForm(EditingContext editingContext) {
        // no section is current before the first show; the first onUpdate reads the empty list
        editingContext.setNullSections();
        List<FormSection2> page = new ArrayList<>();
        for (FormSection2 section : editingContext.getForm().getSections()) {
            if (FormUtils.isFlatCarSection(section)) {
                addPage(page, editingContext);
                page = new ArrayList<>();

                FlatCarSelectorGroup group = FormUtils.getFlatCarSelectorGroup(editingContext.getVehicle().getUniqueId(), section);
                if (group != null && FormUtils.getVehicleTypes(group).size() > 1) {
                    FormControl2 control = section.getControls().iterator().next();
                    mItems.add(new VirtualSectionPresenter(mContainer, section, mContext, editingContext,
                            new FlatCarSelectorControl(mContext, control, group)));
                }
            }

            page.add(section);

            if (FormUtils.hasPageBreak(section)) {
                addPage(page, editingContext);
                page = new ArrayList<>();
            }
        }
        addPage(page, editingContext);
    }

    private void addPage(List<FormSection2> page, EditingContext editingContext) {
        if (!page.isEmpty()) {
            mItems.add(new PagePresenter(mContainer, page, mContext, editingContext));
        }
    }

    public IFormSectionPresenter getActiveItem() {
        return mItems.get(mPosition);
    }

    // The first and last items that are not skipped.
    private int getFirstPosition() {
        int position = 0;
        while (position < mItems.size() - 1 && mItems.get(position).getShouldSkip()) {
            position++;
        }
        return position;
    }

    private int getLastPosition() {
        int position = mItems.size() - 1;
        while (position > 0 && mItems.get(position).getShouldSkip()) {
            position--;
        }
        return position;
    }

    public boolean isStart() {
        return mPosition <= getFirstPosition();
    }

    public boolean isEnd() {
        return mPosition >= getLastPosition();
    }

    public IFormSectionPresenter moveToStart() {
        mPosition = getFirstPosition();
        onUpdate();
        return getActiveItem();
    }

    public IFormSectionPresenter moveToPosition(int position) {
        if (position < 0 || position >= mItems.size()) {
            return null;
        }
        mPosition = position;
        onUpdate();
        return getActiveItem();
    }

    public IFormSectionPresenter next() {
        int position = mPosition + 1;
        while (position < getLastPosition() && mItems.get(position).getShouldSkip()) {
            position++;
        }
        mPosition = Math.min(position, mItems.size() - 1);
        onUpdate();
        return getActiveItem();
    }

    public IFormSectionPresenter back() {
        int position = mPosition - 1;
        while (position > getFirstPosition() && mItems.get(position).getShouldSkip()) {
            position--;
        }
        mPosition = Math.max(position, 0);
        onUpdate();
        return getActiveItem();
    }

    public void hideActiveSection() {
        if (anyViews()) {
            getActiveItem().hide();
        }
    }

    /**
     * Sets the position without showing anything.
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    public int getCurrentPosition() {
        return mPosition;
    }

    /**
     * Nothing is reported while the active item has nothing on show.
     */
    public void saveControlValues(EventResultHandlers.EventResultHandler eventResultHandler) {
        if (anyViews()) {
            getActiveItem().saveControlValues(eventResultHandler);
        }
    }

    public String validateControlValues() {
        if (!anyViews()) {
            return null;
        }
        return getActiveItem().validateControlValues();
    }

    /**
     * True when one of the given controls of the active item already holds a value.
     */
    public boolean checkEmptyControlValues(List<String> controlKeys) {
        return anyViews() && getActiveItem().checkIfEmptyControlValues(controlKeys);
    }

    public void saveControlValuesToBundle(Bundle bundle) {
        if (anyViews()) {
            getActiveItem().saveControlValuesToBundle(bundle);
        }
    }

    public void loadControlValuesFromBundle(Bundle bundle) {
        if (anyViews()) {
            getActiveItem().loadControlValuesFromBundle(bundle);
        }
    }

    /**
     * Whether a section is on show in the container.
     */
    public boolean anyViews() {
        return mContainer.getChildCount() > 0;
    }
}
