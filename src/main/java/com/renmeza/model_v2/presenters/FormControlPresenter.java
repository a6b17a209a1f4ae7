/*
 * Turns form control definitions into dynamic Android views, and into matching empty field values,
 * for a form being edited. createControl picks a view class per control type and routes scroll
 * requests and repeater control keys back to the subclass's abstract scrollTo and getControlKey.
 * When the control names a linked control, it fills an info label from that control's stored
 * value. renderControl wraps creation with the control's preferred size, makeReadOnly disables a
 * rendered control and its nested views, and createControlValue gives the field value type that
 * stores each control type's answer.
 */
package com.renmeza.model_v2.presenters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;

import com.jalrorel.www.MoDel.Entities.BoolFieldValue2;
import com.jalrorel.www.MoDel.Entities.ControlConfigurationBase;
import com.jalrorel.www.MoDel.Entities.DateControlConfiguration;
import com.jalrorel.www.MoDel.Entities.DateTimeFieldValue2;
import com.jalrorel.www.MoDel.Entities.EmailFieldValue2;
import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.FormControlType;
import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.jalrorel.www.MoDel.Entities.PictureFieldValue2;
import com.jalrorel.www.MoDel.Entities.PreferredLayout;
import com.jalrorel.www.MoDel.Entities.SignatureFieldValue2;
import com.jalrorel.www.MoDel.Entities.StringFieldValue2;
import com.renmeza.model_v2.EditingContext;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.controls.dynamic.DynamicCheckBox;
import com.renmeza.model_v2.controls.dynamic.DynamicDatePicker;
import com.renmeza.model_v2.controls.dynamic.DynamicEditText;
import com.renmeza.model_v2.controls.dynamic.DynamicEmailControl;
import com.renmeza.model_v2.controls.dynamic.DynamicInfoLabel;
import com.renmeza.model_v2.controls.dynamic.DynamicNumericField;
import com.renmeza.model_v2.controls.dynamic.DynamicPicture;
import com.renmeza.model_v2.controls.dynamic.DynamicRadioButton;
import com.renmeza.model_v2.controls.dynamic.DynamicSignature;
import com.renmeza.model_v2.controls.dynamic.DynamicSpinner;
import com.renmeza.model_v2.controls.dynamic.DynamicWebView;
import com.renmeza.model_v2.controls.dynamic.IDynamicControl;
import com.renmeza.model_v2.controls.dynamic.ISupportsReadonly;
import com.renmeza.model_v2.renderers.RepeaterRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;

// Refactor: partial form editing presenters (render(), (make)readonly()) are mixed with view abstractions (e.g. Intent.start() in FlatCarPresenter) etc
public abstract class FormControlPresenter {

    private Context mContext;
    private EditingContext mEditingContext;

    public FormControlPresenter(Context context, EditingContext editingContext)
    {
        mContext = context;
        mEditingContext = editingContext;
    }

    /**
     * Returns null when the type has no view, such as FlatCar. Width and height are each applied
     * only when the preferred layout sets them, so an unset side keeps the control's own size.
     */
    public IDynamicControl renderControl(FormControl2 control)
    {
        IDynamicControl dynamicControl = createControl(control);
        if (dynamicControl != null)
        {
            PreferredLayout layout = dynamicControl.getPreferredLayout();
            if (layout != null)
            {
                if (layout.getPreferredHeight() != null)
                    dynamicControl.setHeight(layout.getPreferredHeight());
                if (layout.getPreferredWidth() != null)
                    dynamicControl.setWidth(layout.getPreferredWidth());
            }
        }
        return dynamicControl;
    }

    /**
     * Sets an info label's text from the value of the control named in the configuration. The
     * linked name is expected as section.control, and the data set key prepends the form name, so
     * linked Vehicle.Arrival in form Checkin reads Checkin.Vehicle.Arrival. When no value is
     * stored, every type check fails and the label gets an empty string.
     */
    private void setLinkedControlValue(FormControl2 control, IDynamicControl dynamicControl)
    {
        String controlText = "";
        String linkedControl = control.getConfiguration().getLinkedFormControl();
        FieldValueBase2 linkedControlValue = mEditingContext.getDocument().getDataSet().get(mEditingContext.getForm().getName_() + "." + linkedControl);

        if (dynamicControl.getType() ==  FormControlType.InfoLabel) {
            if (linkedControlValue instanceof DateTimeFieldValue2) {
                DateTimeFieldValue2 dateTimeFieldValue = (DateTimeFieldValue2) linkedControlValue;
                Date fieldValue = dateTimeFieldValue.getValue();
                if (fieldValue != null) {
                    // A date equal to the default server time counts as unset. It is shown as the
                    // unknown text only when the value is flagged as an unknown date, and
                    // otherwise stays empty.
                    if (fieldValue.getTime() != Global.getDefaultServerTime().getTime()) {
                        // The linked control's configuration must be a DateControlConfiguration;
                        // its picker type chooses date only, time only or both. When no
                        // configuration is found, the day/month/year hours:minutes pattern is
                        // used.
                        DateControlConfiguration config = (DateControlConfiguration) getConfigurationByKey(linkedControl);
                        SimpleDateFormat dateFormat = new SimpleDateFormat();
                        if (config != null) {
                            switch (config.getDatePickerType()) {
                                case DateOnly:
                                    dateFormat.applyPattern("dd/MM/yyyy");
                                    controlText = dateFormat.format(fieldValue).toString();
                                    break;
                                case TimeOnly:
                                    dateFormat.applyPattern("HH:mm");
                                    controlText = dateFormat.format(fieldValue).toString();
                                    break;
                                case DateAndTime:
                                    dateFormat.applyPattern("dd/MM/yyyy HH:mm");
                                    controlText = dateFormat.format(fieldValue).toString();
                                    break;
                            }
                        } else {
                            dateFormat.applyPattern("dd/MM/yyyy HH:mm");
                            controlText = dateFormat.format(fieldValue).toString();

                        }
                    } else {
                        if (dateTimeFieldValue.getUnknownDate()) {
                            controlText = mContext.getString(R.string.unknown);
                        }
                    }
                }
            }
            if (linkedControlValue instanceof StringFieldValue2) {
                StringFieldValue2 stringFieldValue = (StringFieldValue2) linkedControlValue;
                if (stringFieldValue.getValue() != null) {
                    controlText = stringFieldValue.getValue().toString();
                }
            }
            if (linkedControlValue instanceof BoolFieldValue2) {
                BoolFieldValue2 bool = (BoolFieldValue2) linkedControlValue;
                // Booleans are shown as the literal text true or false.
                controlText = String.valueOf(bool.getValue());
            }
            ((DynamicInfoLabel) dynamicControl).setLabelText(controlText);
        } else if (dynamicControl.getType() != FormControlType.FlatCar) {
            // Other linked control types are only logged as a warning, while FlatCar is passed
            // over without a log.
            EventManager.logEvent(EventLevel.Warn, "Linked control for control type %s is not supported.", dynamicControl.getType().name());
        }
    }

    /**
     * Builds the view for one control by type. TextBox, Numeric and RadioButton views forward
     * scrollParentTo to this presenter's scrollTo, so the enclosing view can scroll them into
     * sight. A Repeater is built by a RepeaterRenderer whose child keys come from this presenter's
     * getControlKey. FlatCar and types without a case yield null.
     */
    private IDynamicControl createControl(FormControl2 control)
    {
        IDynamicControl dynamicControl = null;
        FormControlType controlType = control.getType();
        String linkedControl = control.getConfiguration().getLinkedFormControl();
        switch (controlType)
        {
            case TextBox:
                dynamicControl = new DynamicEditText(mContext, control)
                {
                    @Override
                    public void scrollParentTo(int x, int y)
                    {
                        FormControlPresenter.this.scrollTo(x, y);
                    }
                };
                break;
            case CheckBox:
                dynamicControl = new DynamicCheckBox(mContext, control);
                break;
            case DateBox:
                dynamicControl = new DynamicDatePicker(mContext, control);
                break;
            case Numeric:
                dynamicControl = new DynamicNumericField(mContext, control)
                {
                    @Override
                    public void scrollParentTo(int x, int y)
                    {
                        FormControlPresenter.this.scrollTo(x, y);
                    }
                };
                break;
            case InfoLabel:
                // The label is marked as linked whenever a linked control name is set at all.
                boolean isLinkedControl = linkedControl != null;
                dynamicControl = new DynamicInfoLabel(mContext, control, isLinkedControl);
                break;
            case RadioButton:
                dynamicControl = new DynamicRadioButton(mContext, control)
                {
                    @Override
                    public void scrollParentTo(int x, int y)
                    {
                        FormControlPresenter.this.scrollTo(x, y);
                    }
                };
                break;
            case DropDownList:
                dynamicControl = new DynamicSpinner(mContext, control);
                break;
            case Signature:
                dynamicControl = new DynamicSignature(mContext, control);
                break;
            case EmailControl:
                dynamicControl = new DynamicEmailControl(mContext, control);
                break;
            case FlatCar:
                // flat car sections are handled by FlatCarPresenter, no control is created here
                break;
            case Repeater:
                RepeaterRenderer renderer = new RepeaterRenderer(control, mContext, mEditingContext)
                {
                    @Override
                    public String getControlKey(IDynamicControl control)
                    {
                        return FormControlPresenter.this.getControlKey(control);
                    }
                };
                dynamicControl = renderer.renderRepeater();
                break;
            case Picture:
                dynamicControl = new DynamicPicture(mContext, control, mEditingContext);
                break;
            case WebView:
                dynamicControl = new DynamicWebView(mContext, control);
                break;

            default:
                dynamicControl = null;
                Exception ex = new Exception("FormControlType " + controlType.toString() + " is not supported");
        }

        // Linked values are applied after the view exists, so setLinkedControlValue can cast and
        // fill it; a null view skips this step.
        if (dynamicControl != null && linkedControl != null) {
            setLinkedControlValue(control, dynamicControl);
        }
        return dynamicControl;
    }

    /**
     * Supplies the keys that Repeater child controls use; subclasses decide their format.
     */
    public abstract String getControlKey(IDynamicControl control);

    /**
     * Gives the empty field value that stores an answer of the given control type. Numeric, info
     * label, radio button and drop-down answers are all kept as strings, while WebView, like
     * CheckBox, stores a boolean. FlatCar, Repeater and any other type not listed return null.
     */
    public FieldValueBase2 createControlValue(FormControlType type)
    {
        FieldValueBase2 fieldValue = null;
        switch (type) {
            case TextBox:
                fieldValue = new StringFieldValue2();
                break;
            case CheckBox:
                fieldValue = new BoolFieldValue2();
                break;
            case DateBox:
                fieldValue = new DateTimeFieldValue2();
                break;
            case Numeric:
                fieldValue = new StringFieldValue2();
                break;
            case InfoLabel:
                fieldValue = new StringFieldValue2();
                break;
            case RadioButton:
                fieldValue = new StringFieldValue2();
                break;
            case DropDownList:
                fieldValue = new StringFieldValue2();
                break;
            case Signature:
                fieldValue = new SignatureFieldValue2();
                break;
            case EmailControl:
                fieldValue = new EmailFieldValue2();
                break;
            case Picture:
                fieldValue = new PictureFieldValue2();
                break;
            case WebView:
                fieldValue = new BoolFieldValue2();
                break;
            default:
                fieldValue = null;
                Exception ex = new Exception("FormControlType " + type.toString() + " is not supported");
        }

        return fieldValue;
    }

    /**
     * Returns the same instance. Controls implementing ISupportsReadonly switch themselves. A
     * control that is a LinearLayout also has its direct children disabled, plus one level below
     * them inside a nested LinearLayout or RadioGroup, and the buttons of a radio table's rows.
     */
    public IDynamicControl makeReadOnly(IDynamicControl dynamicControl)
    {
        if (dynamicControl instanceof ISupportsReadonly) {
            ((ISupportsReadonly) dynamicControl).setReadOnly(true);
        }
        Object control = dynamicControl;
        if (control instanceof LinearLayout) {
            LinearLayout llView = (LinearLayout) control;
            // Focus is cleared first so no child keeps focus once it is disabled.
            llView.clearFocus();
            for (int i = 0; i < llView.getChildCount(); i++) {
                View v = llView.getChildAt(i);
                v.setEnabled(false);
                if (v instanceof LinearLayout) {
                    LinearLayout ll = (LinearLayout) v;
                    // For a WebView control the nested layout's second child, which must itself be
                    // a LinearLayout, is the one whose children get disabled.
                    if (dynamicControl instanceof DynamicWebView) {
                        ll = (LinearLayout) ll.getChildAt(1);
                    }
                    for (int j = 0; j < ll.getChildCount(); j++) {
                        View subControl = ll.getChildAt(j);
                        subControl.setEnabled(false);
                        if (subControl instanceof TableRow) {
                            TableRow row = (TableRow) subControl;
                            for (int k = 0; k < row.getChildCount(); k++) {
                                row.getChildAt(k).setEnabled(false);
                            }
                        }
                    }
                }
                if (v instanceof RadioGroup) {
                    RadioGroup rg = (RadioGroup) v;
                    for (int j = 0; j < rg.getChildCount(); j++) {
                        View radioButton = rg.getChildAt(j);
                        ((RadioButton) radioButton).setEnabled(false);
                    }
                }
            }
        }
        return dynamicControl;
    }

    /**
     * Called by the TextBox, Numeric and RadioButton views built here when they ask their parent
     * to scroll to a position.
     */
    public abstract void scrollTo(int x, int y);

    /**
     * Finds a control's configuration from a section.control key by scanning the form's sections
     * for a name match and then that section's controls. The key must contain a dot, or reading
     * the second part fails; parts after the second are ignored. Vehicle.Arrival looks for section
     * Vehicle, control Arrival, and null is returned when either is not found.
     */
    private ControlConfigurationBase getConfigurationByKey(String key) {

        String[] formControlKeyParts = TextUtils.split(key, "\\.");
        String sectionName = formControlKeyParts[0];
        String formControlName = formControlKeyParts[1];

        for (FormSection2 section : mEditingContext.getForm().getSections()) {
            if (section.getName_().equals(sectionName)) {
                for (FormControl2 control : section.getControls()) {
                    if (control.getName_().equals(formControlName)) {
                        return control.getConfiguration();
                    }
                }
            }
        }
        return null;
    }
}
