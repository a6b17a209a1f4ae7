package com.renmeza.model_v2.controls.dynamic;

import android.view.View;

import com.jalrorel.www.MoDel.Entities.ControlConfigurationBase;
import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.FormControlType;
import com.jalrorel.www.MoDel.Entities.PreferredLayout;
import com.renmeza.model_v2.EditingContext;

/**
 * Interface for communicating with dynamic controls A general interface for all controls
 */
public interface IDynamicControl  {
    FormControlType getType();
    PreferredLayout getPreferredLayout();
    void setChangeListener(IDynamicControlChangeListener changeListener);
    String getTitle();

    long getControlId();
    String getName();

    boolean isEmpty();
    boolean isControlFocusable();
    void focus();
    boolean shouldFocus();
    void setFocusListener(View.OnFocusChangeListener listener);

    /**
     * Whether the form requires a value before it can be accepted.
     */
    boolean isMandatory();
    ControlConfigurationBase getConfiguration();

    void hide();
    void show();

    /**
     * Get the control's view
     * @return
     *View
     */
    View  getToolkitUIElement();
    int getHeight();
    void setHeight(int height);
    int getWidth();
    void setWidth(int width);

    /**
     * Set error
     * @param errorText
     *  Error message
     */
    void setError(CharSequence errorText);

    /**
     * Load value
     * @param value
     *  Value to load into the control
     */
    void setValue(FieldValueBase2 value, boolean saveOnly);

    /**
     * The value to save. Implementations may return null when nothing is selected.
     */
    FieldValueBase2 getSelectedValue();

    /**
     * Whether the named event has happened. Event names are plain strings, such as "Changed".
     */
    boolean isEventFired(String eventName, EditingContext editingContext, FieldValueBase2 fillerInfo);

    boolean shouldSave();
}
