/*
 * Presents one form section as a sequence of dynamic controls. render() builds the controls once
 * through ControlSequenceRenderer, focuses the first empty focusable one and adds them to a
 * DynamicControlsContainer panel; onShown() and onHidden() attach and detach that panel from the
 * container. Values move between the controls and the editing context's document data set, keyed
 * by the subclass's getControlKey. Dependent properties are filled by reflection from the vehicle
 * or document scope. Configured control events run on focus loss, change and save through
 * reflectively loaded handler classes, and saveControlValues, the event chains and their callbacks
 * share mTempControlValue, mIsSaving and mIsDocumentModified.
 */
package com.renmeza.model_v2.presenters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalrorel.www.MoDel.Entities.ControlConfigurationBase;
import com.jalrorel.www.MoDel.Entities.ControlEvent;
import com.jalrorel.www.MoDel.Entities.ControlEventAction;
import com.jalrorel.www.MoDel.Entities.EmailControlConfiguration;
import com.jalrorel.www.MoDel.Entities.EmailFieldValue2;
import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.FormControlType;
import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.jalrorel.www.MoDel.Entities.PropertyMappingItem;
import com.jalrorel.www.MoDel.Entities.SignatureConfiguration;
import com.jalrorel.www.MoDel.Entities.SignatureFieldValue2;
import com.jalrorel.www.MoDel.Entities.StringFieldValue2;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.model_v2.EditingContext;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.DocumentFieldComparer;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.ReflectionUtils;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.controls.dynamic.DynamicControlsContainer;
import com.renmeza.model_v2.controls.dynamic.DynamicEditText;
import com.renmeza.model_v2.controls.dynamic.DynamicSignature;
import com.renmeza.model_v2.controls.dynamic.IDynamicControl;
import com.renmeza.model_v2.controls.dynamic.IDynamicControlChangeListener;
import com.renmeza.model_v2.controls.dynamic.IValidatable;
import com.renmeza.model_v2.controls.events.DefaultEventHandler;
import com.renmeza.model_v2.controls.events.EventResultHandlers;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.entities.Driver;
import com.renmeza.model_v2.renderers.ControlSequenceRenderer;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.storage.persisters.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class ControlSequencePresenter {
    protected final EditingContext mEditingContext;
    protected ViewGroup mContainer;
    protected final Context mContext;
    /**
     * Used to find the previous section for the page-break check in renderToContainer and to build
     * keys in checkIfEmptyControlValues; null skips the page-break check.
     */
    private FormSection2 mCurrentSection;
    /**
     * Guards render so controls are created and added to the panel only on the first call.
     */
    protected boolean mIsRendered;
    /**
     * Set by show() and read by onHidden, so the panel is removed only when show() has run.
     */
    protected boolean mIsShown;
    /**
     * Cleared at the start of saveControlValues and set by onSavingControlValue as soon as one
     * saved value differs from the stored one; once true, later comparisons are skipped.
     */
    protected boolean mIsDocumentModified;
    /**
     * Replaced as a whole by createDynamicControls; its order is the render order, which decides
     * which control gets the first focus and which validation error is reported first.
     */
    protected List<IDynamicControl> mDynamicControls = new ArrayList<>();
    protected DynamicControlsContainer mPanel;
    /**
     * Written by event chains with the control's selected value once they succeed, and read by the
     * save callback in saveControlValues to store that value.
     */
    private FieldValueBase2 mTempControlValue = null;
    /**
     * True only while the loop in saveControlValues runs; it stops successful event actions from
     * calling show() and reloading every control in the middle of a save.
     */
    private boolean mIsSaving;

    /**
     * Bundle key under which saveControlValuesToBundle stores the JSON map of control values and
     * loadControlValuesFromBundle reads it back.
     */
    private static final String STATE_CONTROL_VALUES = "ControlValues";

    /**
     * Scope names are compared with the scope of each dependent-property mapping; getScope maps
     * them to the vehicle or the document.
     */
    private static final String DEPENDANT_SCOPE_VEHICLE = "Vehicle";
    private static final String DEPENDANT_SCOPE_DOCUMENT = "Document";
    /**
     * A vehicle source path starting with this name and a dot is flattened by
     * getDependantPropertySource.
     */
    private static final String DEPENDANT_PROPERTY_DELIVERY_DRIVER = "DeliveryDriver";
    private static final String DEPENDANT_PROPERTY_DELIVERY_DRIVER_EMAIL = "DeliveryDriverEmail";
    /**
     * Under the vehicle scope this source name is built from the first and last name instead of
     * being read by reflection; under the document scope UserName selects the user-name branch.
     */
    private static final String DEPENDANT_PROPERTY_DELIVERY_DRIVER_FULL_NAME = "DeliveryDriverFullName";
    private static final String DEPENDANT_PROPERTY_DELIVERY_DRIVER_USER_NAME = "UserName";

    /**
     * Compared with ControlEvent.getScope(): OnFocus runs on focus loss, OnChange on control
     * change and on save, OnSave from saveControlValues.
     */
    private static final String SCOPE_ON_FOCUS = "OnFocus";
    private static final String SCOPE_ON_CHANGE = "OnChange";
    private static final String SCOPE_ON_SAVE = "OnSave";

    /**
     * Gives the key of a control's value in the document data set and in the bundle map; it is
     * also forwarded to the renderer and to the FormControlPresenter used for dependent
     * properties.
     */
    public abstract String getControlKey(IDynamicControl dynamicControl);

    /**
     * Only stores its arguments; nothing is built until render, and the container can later be
     * swapped with setContainer.
     */
    public ControlSequencePresenter(ViewGroup container, Context context, EditingContext editingContext, FormSection2 currentSection)
    {
        mContext = context;
        mContainer = container;
        mEditingContext = editingContext;
        mCurrentSection = currentSection;
    }

    /**
     * The new container is used by onShown, onHidden and the scrollTo redirects, which read
     * mContainer at call time.
     */
    public void setContainer(ViewGroup container)
    {
        mContainer = container;
    }

    /**
     * One-shot: later calls, even with other controls, are ignored because mIsRendered stays true.
     */
    public void render(Collection<FormControl2> controls)
    {
        if (!mIsRendered)
        {
            mPanel = new DynamicControlsContainer(mContext);
            createDynamicControls(controls);
            renderToContainer(mPanel);
            mIsRendered = true;
        }
    }

    /**
     * The anonymous renderer forwards key lookups to this presenter and scrolls only when the
     * container is a ScrollView; other containers ignore scroll requests. This replaces
     * mDynamicControls but does not add anything to the panel.
     */
    public void createDynamicControls(Collection<FormControl2> controls)
    {
        mDynamicControls = new ControlSequenceRenderer(mContext, mEditingContext)
        {
            @Override
            public String getControlKey(IDynamicControl dynamicControl)
            {
                return ControlSequencePresenter.this.getControlKey(dynamicControl);
            }

            @Override
            public void scrollTo(int x, int y)
            {
                if (ControlSequencePresenter.this.mContainer instanceof ScrollView)
                    ControlSequencePresenter.this.mContainer.scrollTo(x, y);
            }
        }.render(controls);
    }

    /**
     * Picks the first control in list order that takes focus and whose value is empty, whether or
     * not it is mandatory, then handles the keyboard, then wires listeners and adds every control
     * to the panel.
     */
    private void renderToContainer(ViewGroup container)
    {
        IDynamicControl firstEmptyMandatoryControl = null;
        for (IDynamicControl dynamicControl: mDynamicControls)
        {
            if (dynamicControl == null)
                continue;

            // Skip controls that should not take the focus
            if (!dynamicControl.shouldFocus())
                continue;

            // String values are judged by the stored text in the data set, so a stored "" counts
            // as empty; any other stored type, or no stored value at all, is judged by
            // control.isEmpty().
            String controlKey = getControlKey(dynamicControl);
            FieldValueBase2 value = mEditingContext.getDocument().getDataSet().get(controlKey);
            boolean isEmptyValue = false;
            if (value instanceof StringFieldValue2)
            {
                if (TextUtils.isEmpty(((StringFieldValue2)value).getValue()))
                    isEmptyValue = true;
            }
            else{
                if(dynamicControl.isEmpty())
                    isEmptyValue = true;
            }
            if(isEmptyValue) {
                firstEmptyMandatoryControl = dynamicControl;
                break;
            }
        }

        // Focus and show keyboard on the first empty focusable control
        if (firstEmptyMandatoryControl == null)
        {
            // No empty focusable control, so the keyboard is hidden.
            Utils.setKeyboardVisibility(false, container, mContext);
        }
        else
        {
            // A read-only target gets neither focus nor a keyboard change, so the keyboard stays
            // as it was.
            boolean readOnly = firstEmptyMandatoryControl.getConfiguration().getReadOnly();
            if (!readOnly)
            {
                firstEmptyMandatoryControl.focus();
                Utils.setKeyboardVisibility(true, container, mContext);
            }
        }

        // Check for page break (manual keyboard check in this case)
        if (mCurrentSection != null)
        {
            // Previous section
            int previousPosition = 0;
            // Counts the sections before the current one by id. For sections A, B, C with C
            // current this gives 2; if the id is absent it ends as the section count.
            Collection<FormSection2> sections = mEditingContext.getForm().getSections();
            long sectionID = mCurrentSection.getId();
            for (FormSection2 section : sections)
            {
                if (section.getId() == sectionID)
                    break;
                previousPosition++;
            }

            // Walks until the counter reaches zero, leaving the section just before the current
            // one: with count 2, A and then B are kept and the loop stops at C, so B is chosen.
            // With count 0 it stops at once and stays null.
            FormSection2 previousSection = null;
            for (FormSection2 section : sections)
            {
                if (previousPosition-- == 0)
                    break;
                previousSection = section;
            }
            if (previousSection != null)
                if (previousSection.getHasPageBreak())
                    if (firstEmptyMandatoryControl == null)
                        Utils.hideKeyboard(container, mContext); // Nothing to focus and need to hide keyboard (because of nothing to focus)
        }

        // Assign the related listeners to each dynamic control and add it to the panel
        for (IDynamicControl control : mDynamicControls)
        {
            control.setFocusListener(mOnFocusChangedListener);
            control.setChangeListener(mDynamicControlChangeListener);
            container.addView((View)control);
        }
    }

    /**
     * Acts only when focus is lost. It casts the view to EditText and its parent to
     * IDynamicControl, and wraps the text in a StringFieldValue2 whatever the control type. With
     * events configured it runs the OnFocus events; on success it stores that text under the
     * control key and reloads every control through show().
     */
    View.OnFocusChangeListener mOnFocusChangedListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus == true)
                return;
            final EditText txtView = (EditText)v;

            String s = txtView.getText().toString();
            final StringFieldValue2 value = new StringFieldValue2();
            value.setValue(s);

            IDynamicControl control = (IDynamicControl)txtView.getParent();
            Collection<ControlEvent> events = control.getConfiguration().getEvents();
            if (events != null)
            {
                // handle control events
                handleControlEvents(SCOPE_ON_FOCUS, control, new EventResultHandlers.EventResultHandlerSave()
                {
                    @Override
                    public void eventExecutedResult(boolean result, IDynamicControl control)
                    {
                        if(result)
                        {
                            DocumentModel document = mEditingContext.getDocument();
                            String controlKey = getControlKey(control);
                            saveControlValue(document, controlKey, value);
                            ControlSequencePresenter.this.show();
                        }
                    }
                });
            }
        }
    };

    /**
     * Runs the control's OnChange events and ignores their result; saveControlValues also calls
     * this for each control with a non-null selected value before saving it.
     */
    IDynamicControlChangeListener mDynamicControlChangeListener = new IDynamicControlChangeListener()
    {
        @Override
        public void onDynamicControlChange(IDynamicControl dynamicControl)
        {
            ControlConfigurationBase config = dynamicControl.getConfiguration();
            Collection<ControlEvent> events = config.getEvents();
            if (events != null)
            {
                handleControlEvents(SCOPE_ON_CHANGE, dynamicControl, new EventResultHandlers.EventResultHandlerSave()
                {
                    @Override
                    public void eventExecutedResult(boolean result, IDynamicControl control)
                    {
                    }
                });
            }
        }
    };

    /**
     * Loads values into the controls and marks the presenter shown; the panel is attached
     * separately by onShown.
     */
    public final void show(){
        loadControlValues();
        mIsShown = true;
    }

    /**
     * Needs render to have run first so that mPanel exists.
     */
    public void onShown()
    {
        mContainer.addView(mPanel);
    }


    /**
     * The panel is removed only when show() set mIsShown, and the flag is cleared either way.
     */
    public void onHidden()
    {
        if (mIsShown)
            mContainer.removeView(mPanel);

        mIsShown = false;
    }


    public final void hide()
    {
    }

    /**
     * Any scope name other than Vehicle or Document yields null.
     */
    protected Object getScope(String scopeName)
    {
        if (DEPENDANT_SCOPE_VEHICLE.equals(scopeName))
        {
            return mEditingContext.getVehicle();
        }
        else if (DEPENDANT_SCOPE_DOCUMENT.equals(scopeName))
        {
            return mEditingContext.getDocument();
        }
        return null;
    }

    /**
     * Load control values from the document data set and fill the dependent properties of the
     * controls from their scopes.
     */

    public void loadControlValues()
    {
        // Returns before touching any control when the list is empty or no vehicle is set, so
        // nothing is loaded without a vehicle.
        List<IDynamicControl> controlsList = mDynamicControls;
        if (!Utils.isNotEmpty(controlsList))
            return;
        HashMap<String, String> lookupParameters = new HashMap<>();;
        HashMap<String, FieldValueBase2> dataSet = mEditingContext.getDocument().getDataSet();
        Vehicle2 vehicle = mEditingContext.getVehicle();
        if(vehicle == null)
            return;
        for (IDynamicControl dynamicControl: controlsList)
        {
            String controlKey = getControlKey(dynamicControl);
            View toolkitUIElement = dynamicControl.getToolkitUIElement();
            // On a training vehicle every EditText child of the VehicleRegNoControl text box is
            // disabled; the UI element is cast to LinearLayout.
            if ( vehicle.getIsTraining() && dynamicControl.getType() ==  FormControlType.TextBox && dynamicControl.getName().equals("VehicleRegNoControl")){
                LinearLayout container = (LinearLayout)toolkitUIElement;
                for (int i = 0; i < container.getChildCount(); i++){
                    View v = container.getChildAt(i);
                    if (v instanceof EditText)
                        v.setEnabled(false);
                }

            }
            ControlConfigurationBase config = dynamicControl.getConfiguration();
            if (Utils.isNotEmpty(config.getDependantProperties()))
            {
                // For a signature, the email sub-configuration's dependent properties are applied
                // first and then the signature's own; the sub-configuration is reached only when
                // the outer configuration has dependent properties.
                if(config instanceof SignatureConfiguration)
                {
                    EmailControlConfiguration sub = ((SignatureConfiguration)config).getEmailControl();
                    if(sub != null) {
                        loadDependentProperties(dynamicControl, sub);
                    }
                }
                loadDependentProperties(dynamicControl, config);
            }

            // The stored value is applied after the dependent properties, so it is the last value
            // set on the control.
            FieldValueBase2 value = dataSet.get(controlKey);
            if (value != null)
            {
                dynamicControl.setValue(value, true);
            }
        }
    }

    /**
     * The comparison in onSavingControlValue must run before put, while the data set still holds
     * the old value.
     */
    private void saveControlValue(DocumentModel document, String controlKey, FieldValueBase2 controlValue)
    {
        onSavingControlValue(document, controlKey, controlValue);
        document.getDataSet().put(controlKey, controlValue);
        onSavedControlValue(document, controlKey, controlValue);
    }
    /**
     * Skips the compare once any change has been recorded, since one change is enough to flag the
     * document.
     */
    private void onSavingControlValue(DocumentModel document, String controlKey, FieldValueBase2 controlValue)
    {
        if (mIsDocumentModified)
            return;
        FieldValueBase2 oldControlValue = document.getDataSet().get(controlKey);
        boolean changed = !DocumentFieldComparer.equals(oldControlValue, controlValue);
        if (changed)
            mIsDocumentModified = true;
    }
    private void onSavedControlValue(DocumentModel document, String controlKey, FieldValueBase2 controlValue)
    {
        // Placeholder
    }
    /**
     * Notifies the editing context once per save, and only when some saved value changed.
     */
    private void onSavedControlValues()
    {
        if (mIsDocumentModified)
            mEditingContext.handleDocumentModified(false);
    }
    /**
     * For each control with a non-null selected value, fires the change listener, then saves
     * controls without events directly when shouldSave allows, and hands controls with events to
     * their OnSave chain. With no event control, eventFinished gets true once; otherwise it is
     * called from eventFinished2 each time a chain reports, which can be several times or later,
     * after a dialog.
     */
    void saveControlValues(final EventResultHandlers.EventResultHandler eventFinished)
    {
        List<IDynamicControl> controlsList = mDynamicControls;
        final DocumentModel document = mEditingContext.getDocument();
        mIsDocumentModified = false;
        Boolean hasEventControl = false;
        mIsSaving = true;
        // On success, stores the value the chain captured in mTempControlValue under this
        // control's key and pushes it back into the control; on failure nothing is saved and false
        // is passed on.
        EventResultHandlers.EventResultHandlerSave eventFinished2 = new EventResultHandlers.EventResultHandlerSave() {
            @Override
            public void eventExecutedResult(boolean result, IDynamicControl control) {
                if (result) {
                    String controlKey = getControlKey(control);
                    if(mTempControlValue != null) {
                        saveControlValue(document, controlKey, mTempControlValue);
                        control.setValue(mTempControlValue, false);
                    }
                    eventFinished.eventExecutedResult(true);
                } else {
                    eventFinished.eventExecutedResult(false);
                }
            }
        };
        for (IDynamicControl control: controlsList)
        {
            FieldValueBase2 controlValue;

            controlValue = control.getSelectedValue();

            if(controlValue == null){
                continue;
            }
            mDynamicControlChangeListener.onDynamicControlChange(control);

            if(!Utils.isNotEmpty(control.getConfiguration().getEvents())){
                if (control.shouldSave()) {
                    String controlKey = getControlKey(control);
                    saveControlValue(document, controlKey, controlValue);
                }
            }else{
                hasEventControl = true;
                handleControlEvents(SCOPE_ON_SAVE, control, eventFinished2);
            }
        }
        // Cleared after the loop, so chains that finish later after a confirmed dialog do call
        // show().
        mIsSaving = false;
        if(!hasEventControl)
        {
            eventFinished.eventExecutedResult(true);
        }
        // Runs right after the loop, so only changes recorded by then lead to
        // handleDocumentModified.
        onSavedControlValues();
    }



    /**
     * Creates a new value of the control's type through a FormControlPresenter, resolves each
     * mapping's source from its scope and passes it to the one-argument setter named "set" plus
     * the mapping key. For example key Email with source DeliveryDriver.Email on the vehicle calls
     * setEmail with the vehicle's DeliveryDriverEmail path value. The control receives the value
     * only if at least one setter ran; failures are logged.
     */
    private void loadDependentProperties(IDynamicControl dynamicControl, ControlConfigurationBase config)
    {
        try
        {
            boolean setValue = false;

            Collection<PropertyMappingItem> dependantMappings = config.getDependantProperties();
            if (Utils.isNullOrEmpty(dependantMappings))
                return;
            FieldValueBase2 fieldValue = new FormControlPresenter(mContext, mEditingContext)
            {
                @Override
                public String getControlKey(IDynamicControl control)
                {
                    return ControlSequencePresenter.this.getControlKey(control);
                }

                @Override
                public void scrollTo(int x, int y)
                {
                    if (ControlSequencePresenter.this.mContainer instanceof ScrollView)
                        ControlSequencePresenter.this.mContainer.scrollTo(x, y);
                }
            }.createControlValue(dynamicControl.getType());

            for (PropertyMappingItem mapping: dependantMappings)
            {
                // Mappings that are null, have no value, or have an empty key are skipped.
                if (mapping == null || mapping.getValue() == null || TextUtils.isEmpty(mapping.getKey()))
                    continue;

                String destinationProperty = "set" + mapping.getKey();
                String sourceProperty = getDependantPropertySource(mapping);
                if (TextUtils.isEmpty(destinationProperty))
                    continue;
                if (TextUtils.isEmpty(sourceProperty))
                    continue;

                Object scope = getScope(mapping.getValue().getScope());
                Object sourceValue;
                try
                {
                    // Joins the names with one space: "Ann" and "Lee" give "Ann Lee", only "Ann"
                    // gives "Ann " with a trailing space, only "Lee" gives "Lee", and neither
                    // gives "".
                    if ((scope instanceof Vehicle2) && DEPENDANT_PROPERTY_DELIVERY_DRIVER_FULL_NAME.equals(sourceProperty))
                    {
                        Vehicle2 vehicle = ((Vehicle2)scope);
                        String firstName =vehicle.getDeliveryDriverFirstName();
                        String lastName = vehicle.getDeliveryDriverLastName();
                        sourceValue =  ((firstName == null) ? "" : (firstName + " ")) + ((lastName == null) ? "" : lastName);
                    }
                    else if ((scope instanceof DocumentModel) && DEPENDANT_PROPERTY_DELIVERY_DRIVER_USER_NAME.equals(sourceProperty))
                    {
                        // With nothing stored, the current user name is used. With a stored
                        // signature or string, the stored person name is kept unless the control
                        // is editable and that name equals the user name or matches a listed
                        // driver, in which case the user name replaces it. Any other stored type
                        // leaves the source null.
                        String controlName = getControlKey(dynamicControl);
                        FieldValueBase2 fieldValue1 = mEditingContext.getDocument().getDataSet().get(controlName);
                        boolean isReadOnly = false;
                        String personName = null;
                        String userName = Global.getUserName();
                        if (fieldValue1 != null)
                        {
                            if (fieldValue1 instanceof SignatureFieldValue2)
                            {
                                // A stored signature value assumes a DynamicSignature control;
                                // when it is read-only the person name is also made non-editable.
                                isReadOnly = ((DynamicSignature)dynamicControl).isReadOnly();
                                personName = ((SignatureFieldValue2)fieldValue1).getPersonName();
                                if (isReadOnly)
                                    ((SignatureConfiguration)dynamicControl.getConfiguration()).setIsPersonNameEditable(false);
                            }
                            else if (fieldValue1 instanceof StringFieldValue2)
                            {
                                personName = ((StringFieldValue2)fieldValue1).getValue();
                                // A stored string value assumes a DynamicEditText control.
                                isReadOnly = ((DynamicEditText)dynamicControl).isReadOnly();
                            }

                            sourceValue = personName;
                            if (!isReadOnly)
                            {
                                boolean isDocumentUserNameInDriverList = false;
                                if ((personName != null) && personName.equals(userName))
                                    isDocumentUserNameInDriverList = true;
                                else
                                {
                                    // Most recently logged in drivers
                                    List<Driver> drivers = Repository.getDrivers().getOrderedByFieldLimitedCount("LoginDate", 10, false);
                                    for (int i = 1; i < drivers.size(); i++)
                                    {
                                        Driver driver = drivers.get(i);
                                        String driverName = driver.getName();
                                        if (personName != null)
                                        {
                                            if (personName.equals(driverName))
                                            {
                                                isDocumentUserNameInDriverList = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (isDocumentUserNameInDriverList)
                                    sourceValue = userName;
                            }
                        }
                        else
                            sourceValue = userName;
                    }
                    else
                        sourceValue = ReflectionUtils.getPropertyValueByPath(scope, sourceProperty);

                    FieldValueBase2 targetValue = fieldValue;
                    // When an email sub-configuration targets a signature value, the setters are
                    // applied to the signature's email part, which is created and attached if
                    // missing.
                    if ((fieldValue instanceof SignatureFieldValue2) && (config instanceof EmailControlConfiguration))
                    {
                        SignatureFieldValue2 signatureFieldValue = (SignatureFieldValue2)fieldValue;
                        targetValue = signatureFieldValue.getEmail();
                        if (targetValue == null)
                        {
                            EmailFieldValue2 emailFieldValue = new EmailFieldValue2();
                            targetValue = emailFieldValue;
                            signatureFieldValue.setEmail(emailFieldValue);
                        }
                    }

                    // Calls the first public method with the destination name and one parameter; a
                    // source value of the wrong type throws, is caught below, and only that
                    // mapping is lost.
                    Method[] methods = targetValue.getClass().getMethods();
                    for (Method method: methods)
                    {
                        if (!method.getName().equals(destinationProperty))
                            continue;
                        if (method.getParameterTypes().length != 1)
                            continue;
                        method.invoke(targetValue, sourceValue);
                        setValue = true;
                        break;
                    }
                }
                catch (Exception ex)
                {
                    // Caught per mapping so one failing mapping does not stop the rest.
                    EventManager.logException(ex);
                }
            }
            // The control gets the value only when at least one setter actually ran.
            if (setValue)
                dynamicControl.setValue(fieldValue, false);
        }
        catch(Exception ex)
        {
            EventManager.logException(ex);
        }
    }

    private String getDependantPropertySource(PropertyMappingItem mapping)
    {
        // Flattens the first segment of a vehicle path: DeliveryDriver.Email becomes
        // DeliveryDriverEmail. Sources of other scopes, and vehicle paths without that prefix, are
        // returned unchanged.
        String sourceProperty = mapping.getValue().getSourceProperty();
        if (mapping.getValue().getScope().equals(DEPENDANT_SCOPE_VEHICLE))
        {
            if (sourceProperty.startsWith(DEPENDANT_PROPERTY_DELIVERY_DRIVER + "."))
                sourceProperty = DEPENDANT_PROPERTY_DELIVERY_DRIVER + sourceProperty.substring(DEPENDANT_PROPERTY_DELIVERY_DRIVER.length() + 1);
        }
        return sourceProperty;
    }

    /**
     * Checks controls in list order and stops at the first failure, highlights it and returns its
     * message; null means every control passed. A validatable control is checked by its own
     * validate first, and still by the mandatory-empty rule afterwards.
     */
    public String validateControlValues()
    {
        List<IDynamicControl> controlsList = mDynamicControls;

        for (IDynamicControl dynamicControl : controlsList)
        {
            if(dynamicControl instanceof IValidatable)
            {
                IValidatable validatable = (IValidatable)dynamicControl;
                String errorMessage = validatable.validate();
                if (!TextUtils.isEmpty(errorMessage))
                {
                    highlightControlError(dynamicControl, errorMessage);
                    return errorMessage;
                }
            }
            if (dynamicControl.isMandatory() && dynamicControl.isEmpty())
            {
                // Every control that is mandatory and empty gets the same message from resources.
                String error = mContext.getString(R.string.err_mandatory_field_not_filled);
                highlightControlError(dynamicControl, error);
                return error;
            }
        }
        return null;
    }

    /**
     * Focus is requested only for controls that are not IValidatable; validatable controls only
     * get the error set.
     */
    private void highlightControlError(IDynamicControl dynamicControl, String error)
    {
        dynamicControl.setError(error);
        if (!(dynamicControl instanceof IValidatable))
        {
            View control = dynamicControl.getToolkitUIElement();
            control.requestFocus();
        }
    }


    /**
     * Expects a non-null event collection, which every caller checks before calling. Each event is
     * matched against the requested scope, and a matching event runs its actions one at a time
     * through a handler instance.
     */
    private void handleControlEvents(final String scopeToHandle, final IDynamicControl control,
                                     final EventResultHandlers.EventResultHandlerSave eventFinished) {


        ControlConfigurationBase config = control.getConfiguration();
        Collection<ControlEvent> events = config.getEvents();
        boolean hasEventOfOtherScope = false;
        for (final ControlEvent controlEvent : events) {

            String eventName  = controlEvent.getName_();
            String controlKey = getControlKey(control);
            // The stored value is read again for each event, so changes saved by earlier events
            // are seen by isEventFired.
            FieldValueBase2 value = mEditingContext.getDocument().getDataSet().get(controlKey);

            // Handle the event when it fires in the requested scope, or on save when the event has no scope
            if (control.isEventFired(eventName, mEditingContext, value) && scopeToHandle.equals(controlEvent.getScope())
                    || SCOPE_ON_SAVE.equals(scopeToHandle) && TextUtils.isEmpty(controlEvent.getScope())) {
                // Obtain the handler class of this event, falling back to the default handler
                String classId  = controlEvent.get_class(); // may be empty
                // One-element arrays let the anonymous handlers below read values that are
                // assigned after they are declared.
                final Class[] handlerClass = new Class[1];
                final Object[] handlerObject = new Object[1];

                if(TextUtils.isEmpty(classId))
                    handlerClass[0] = DefaultEventHandler.class;
                else
                {
                    try {
                        // An unknown class name is logged and falls back to DefaultEventHandler.
                        handlerClass[0] = Class.forName(classId);
                        if (handlerClass[0] == null)
                            handlerClass[0] = DefaultEventHandler.class;
                    } catch (ClassNotFoundException e)
                    {
                        EventManager.logException(e);
                        handlerClass[0] = DefaultEventHandler.class;
                    }
                }
                try {
                    // The handler needs a public no-argument constructor; if creation fails,
                    // handlerObject stays null and only static action methods can run.
                    handlerObject[0] = handlerClass[0].getConstructor().newInstance();
                } catch (NoSuchMethodException e) {
                    EventManager.logException(e);
                } catch (IllegalArgumentException e) {
                    EventManager.logException(e);

                } catch (InstantiationException e) {
                    EventManager.logException(e);

                } catch (IllegalAccessException e) {
                    EventManager.logException(e);
                } catch (InvocationTargetException e) {
                    EventManager.logException(e);
                }


                // Actions run one after another; a confirmed dialog moves on to the next action
                final int[] i = {0};

                // Held in an array so the dialog handler, declared first, can rerun the runnable
                // assigned after it.
                final Runnable[] doEvent = new Runnable[1];
                final EventResultHandlers.DialogResultHandler dialogResultHandler = new EventResultHandlers.DialogResultHandler() {
                    @Override
                    public void DialogResult(boolean result) {
                        // Confirming the dialog advances to the next action. Declining ends the
                        // chain and reports false to eventFinished.
                        if (result) {
                            i[0]++;
                            doEvent[0].run();
                        } else {
                            eventFinished.eventExecutedResult(false, control);
                        }
                    }
                };

                doEvent[0] = new Runnable() {
                    @Override
                    public void run() {

                        // The chain ends here once every action has run and reports success to
                        // eventFinished.
                        if (i[0] >= controlEvent.getActions().size()) {
                            // An event with no actions reaches this branch at once (0 >= 0) and
                            // reports success with the current selected value.
                            mTempControlValue = control.getSelectedValue();
                            eventFinished.eventExecutedResult(true, control);
                            return;
                        }
                        // Actions are a Collection, so the iterator is advanced i+1 times to reach
                        // action i; for i = 2 that is three next() calls.
                        Iterator<ControlEventAction> e = controlEvent.getActions().iterator();
                        ControlEventAction action = null;
                        for (int j = 0; j <= i[0]; j++) {
                            action = e.next();
                        }
                        try {
                            // Each action names a public method on the handler class with exactly
                            // these five parameter types. Any other signature ends in
                            // NoSuchMethodException, which is logged and reported as false.
                            Method method = handlerClass[0].getMethod(action.getAction(), IDynamicControl.class, EditingContext.class, Context.class, String[].class, EventResultHandlers.DialogResultHandler.class);

                            if (method == null) {
                                eventFinished.eventExecutedResult(false, control);
                            }
                            // An instance method cannot run without a handler object, so the chain
                            // reports false.
                            if (handlerObject[0] == null && !Modifier.isStatic(method.getModifiers())) {
                                eventFinished.eventExecutedResult(false, control);
                                return;
                            }
                            try {
                                boolean result = (Boolean) method.invoke(handlerObject[0], control, mEditingContext, mContext, action.getParameters(), dialogResultHandler);
                                // A true result stores the control's current value in
                                // mTempControlValue, reloads every control through show() unless
                                // the save loop is still running, and reports success. A false
                                // result leaves the next step to dialogResultHandler.
                                if (result) {
                                    mTempControlValue = control.getSelectedValue();
                                    if (!mIsSaving)
                                        ControlSequencePresenter.this.show();
                                    // Success ends the chain here; later actions of this event run
                                    // only when an earlier one returns false and its dialog is
                                    // then confirmed.
                                    eventFinished.eventExecutedResult(true, control);
                                }
                            } catch (IllegalAccessException e1) {
                                EventManager.logException(e1);
                                eventFinished.eventExecutedResult(false, control);

                            } catch (InvocationTargetException e1) {
                                EventManager.logException(e1);
                                eventFinished.eventExecutedResult(false, control);
                            }

                        } catch (NoSuchMethodException e1) {
                            EventManager.logException(e1);
                            eventFinished.eventExecutedResult(false, control);

                        } catch (IllegalArgumentException e1) {
                            EventManager.logException(e1);
                            eventFinished.eventExecutedResult(false, control);
                        }

                    }
                };

                // Starts the chain synchronously; it may finish later from a dialog callback,
                // after this method returns.
                doEvent[0].run();


            }else{
                hasEventOfOtherScope = true;
            }

        }
        // The events that do not match still store the selected value and report true, once
        // between them rather than once each.
        if (hasEventOfOtherScope) {
            mTempControlValue = control.getSelectedValue();
            eventFinished.eventExecutedResult(true, control);
        }
    }

    /**
     * Restores control values from the JSON stored by saveControlValuesToBundle; a null bundle or
     * an empty control list does nothing. Unlike loadControlValues it works without a vehicle and
     * loads dependent properties only from each control's own configuration.
     */
    public void loadControlValuesFromBundle(Bundle savedInstanceState)
    {
        List<IDynamicControl> controlsList = mDynamicControls;
        if (!Utils.isNotEmpty(controlsList))
            return;
        HashMap<String, String> lookupParameters = new HashMap<>();;

        if (savedInstanceState != null)
        {
            // Uses the same type token as saveControlValuesToBundle, so the map round-trips
            // through one Gson configuration.
            HashMap<String, FieldValueBase2> dataSet = deserialize(savedInstanceState.getString(STATE_CONTROL_VALUES), new TypeToken<HashMap<String, FieldValueBase2>>(){}.getType());
            for (IDynamicControl dynamicControl: controlsList)
            {
                String controlKey = getControlKey(dynamicControl);
                View toolkitUIElement = dynamicControl.getToolkitUIElement();
                if ( mEditingContext.getVehicle() != null && mEditingContext.getVehicle().getIsTraining() && dynamicControl.getType() ==  FormControlType.TextBox && dynamicControl.getName().equals("VehicleRegNoControl")){
                    LinearLayout container = (LinearLayout)toolkitUIElement;
                    for (int i = 0; i < container.getChildCount(); i++){
                        View v = container.getChildAt(i);
                        if (v instanceof EditText)
                            v.setEnabled(false);
                    }

                }

                ControlConfigurationBase config = dynamicControl.getConfiguration();
                loadDependentProperties(dynamicControl, config);
                // Saved values are applied after the dependent properties, so they take precedence
                // in the control.
                FieldValueBase2 value = dataSet.get(controlKey);
                if (value != null)
                {
                    dynamicControl.setValue(value, true);
                }
            }
        }
    }
    /**
     * Stores every control's selected value, null included, under its control key; when two
     * controls share a key the later one wins.
     */
    public void saveControlValuesToBundle(Bundle outState)
    {
        List<IDynamicControl> controlsList = mDynamicControls;
        HashMap<String, FieldValueBase2> dataSet = new HashMap<>();
        for (IDynamicControl control: controlsList)
        {
            FieldValueBase2 controlValue = control.getSelectedValue();
            String controlKey = getControlKey(control);
            dataSet.put(controlKey, controlValue);
        }
        outState.putString(STATE_CONTROL_VALUES, serialize(dataSet, new TypeToken<HashMap<String, FieldValueBase2>>() {}.getType()));
    }

    /**
     * Both helpers build Gson from the same GsonFactory builder, so serialized and deserialized
     * forms use the same settings.
     */
    private <T> String serialize(T value, Type type)
    {
        Gson gson = GsonFactory.getBuilder().create();
        return gson.toJson(value, type);
    }
    private <T> T deserialize(String json, Type type)
    {
        Gson gson = GsonFactory.getBuilder().create();
        return gson.fromJson(json, type);
    }
    /**
     * Returns true as soon as a control whose key appears in newItemControlKeys holds a value,
     * false otherwise, including for an empty key list. Keys here come from Utils.getControlKey
     * with the form, section and control names, not from the subclass getControlKey, and
     * mCurrentSection must be set.
     */
    public boolean checkIfEmptyControlValues(List<String> newItemControlKeys) {
        List<IDynamicControl> controlsList = mDynamicControls;
        for (IDynamicControl control : controlsList) {
            String controlKey = Utils.getControlKey(mEditingContext.getForm().getName_(), mCurrentSection.getName_(), control.getName());
            for (String keyName : newItemControlKeys) {
                if (TextUtils.equals(controlKey, keyName)) {
                    if (!control.isEmpty()){
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
