/*
 * Presents a section through a ControlSequencePresenter whose dynamic control list is replaced by
 * the single virtual control passed to the constructor. show renders and shows the sequence, then
 * calls onShown; hide hides it, then calls onHidden. Both are final, so subclasses extend them
 * only through those two protected hooks. Validation, loading and saving pass straight through to
 * the sequence presenter.
 */
package com.renmeza.model_v2.presenters;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.jalrorel.www.MoDel.Entities.Form2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.jalrorel.www.MoDel.Entities.FormSectionType;
import com.jalrorel.www.MoDel.Entities.Tabs;
import com.renmeza.model_v2.EditingContext;
import com.renmeza.model_v2.controls.dynamic.IDynamicControl;
import com.renmeza.model_v2.controls.dynamic.IVirtualDynamicControl;
import com.renmeza.model_v2.controls.events.EventResultHandlers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Presenter for virtual sections.
 */
public class VirtualSectionPresenter implements IFormSectionPresenter {

    protected final Context mContext;
    protected final ViewGroup mContainer;
    protected final FormSection2 mFormSection;
    protected final EditingContext mEditingContext;
    protected ControlSequencePresenter mSequencePresenter;

    public VirtualSectionPresenter(ViewGroup container, FormSection2 formSection,
                                   Context context, EditingContext editingContext, final IVirtualDynamicControl virtualDynamicControl) {
        mContext = context;
        mContainer = container;
        mFormSection = formSection;
        mEditingContext = editingContext;

        // The sequence presenter is given the same container, so its views go directly inside it.
        mSequencePresenter = new ControlSequencePresenter(container, context, editingContext, mFormSection) {
            @Override
            public String getControlKey(IDynamicControl dynamicControl) {
                // A virtual control supplies its own key. Any other control gets
                // form.section.control; for example, form Inspection, section Body and control
                // Door give Inspection.Body.Door.
                if (dynamicControl instanceof IVirtualDynamicControl)
                    return ((IVirtualDynamicControl) dynamicControl).getControlKey();

                String controlName = dynamicControl.getName();

                return String.format("%s.%s.%s", mEditingContext.getForm().getName_(), VirtualSectionPresenter.this.mFormSection.getName_(), controlName);
            }

            @Override
            public void createDynamicControls(Collection<FormControl2> formControls) {
                // Ignores the form controls passed in and builds a list that holds only the
                // virtual control.
                mDynamicControls = new ArrayList<IDynamicControl>();
                mDynamicControls.add(virtualDynamicControl);
            }

        };
    }


    @Override
    public final void show() {

        Collection<FormControl2> controls = mFormSection.getControls();

        mSequencePresenter.render(controls);
        mSequencePresenter.show();

        onShown();
    }

    /**
     * Overrides that do not call this leave the sequence presenter without its onShown call.
     */
    protected void onShown() {
        mSequencePresenter.onShown();

        ViewParent parent = mContainer.getParent();

        // When the container sits directly inside a ScrollView, that view is reset to the top so
        // each showing starts at the first control.
        if (parent instanceof ScrollView) {
            // scroll to top
            ((ScrollView) parent).scrollTo(0, 0);
        }
    }

    @Override
    public final void hide() {
        mSequencePresenter.hide();
    	
    	onHidden();
    }
    
    protected void onHidden()
    {
    	mSequencePresenter.onHidden();
    }
    
    public Context getContext() {
        return mContext;
    }

    /**
     * Renders without showing and without calling onShown.
     */
    protected void render() {
        Collection<FormControl2> controls = mFormSection.getControls();
        mSequencePresenter.render(controls);
    }

    @Override
    public boolean getNotesEnabled() {
        return mFormSection.getNotesEnabled();
    }

    @Override
    public String validateControlValues() {
        // A skipped section never reports a validation message.
        if (getShouldSkip()) {
            return null;
        } else {
            return mSequencePresenter.validateControlValues();
        }
    }

    @Override
    public void loadControlValues() {
        mSequencePresenter.loadControlValues();
    }

    @Override
    public void saveControlValues(final EventResultHandlers.EventResultHandler valueChangedHandler) {
        mSequencePresenter.saveControlValues(valueChangedHandler);
    }
    
    @Override
    public void saveControlValuesToBundle(Bundle bundle) {
    	mSequencePresenter.saveControlValuesToBundle(bundle);
    }
    
    @Override
    public void loadControlValuesFromBundle(Bundle bundle) {
    	mSequencePresenter.loadControlValuesFromBundle(bundle);
    }

    @Override
    public FormSectionType getSectionType() {
        return mFormSection.getSectionType();

    }

    @Override
    public boolean getLandscapeOrientation() {
        return mFormSection.getLandscapeOrientation();

    }

    @Override
    public boolean getShouldSkip() {
        // Checks the section's own control list, not the virtual control, so a section with no
        // form controls is skipped along with Handover sections.
        return getSectionType() == FormSectionType.Handover || mFormSection.getControls().isEmpty();
    }

    @Override
    public Tabs getCurrentTab() {
        return mFormSection.getTab();
    }

    @Override
    public boolean checkIfEmptyControlValues(List<String> mandatoryControlKeys) {
        // Always false, so this section never fails a mandatory-value check.
        return false;
    }

    @Override
    public Form2 getEmbeddedForm() {
        return null;
    }

    @Override
    public String getTitle() { return ""; }
    

}
