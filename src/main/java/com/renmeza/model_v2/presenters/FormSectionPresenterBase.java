/*
 * Base presenter for one form section. It implements IFormSectionPresenter by handing control
 * rendering, validation, loading, saving and bundle state to a ControlSequencePresenter built in
 * the constructor. show() records the section as current on the editing context, renders and shows
 * the controls, then calls the onShown hook; hide() hides them and calls onHidden. Because show
 * and hide are final, subclasses change behaviour only through these hooks.
 */
package com.renmeza.model_v2.presenters;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.jalrorel.www.MoDel.Entities.Form2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.jalrorel.www.MoDel.Entities.FormSectionType;
import com.jalrorel.www.MoDel.Entities.Tabs;
import com.renmeza.model_v2.EditingContext;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.controls.dynamic.DynamicControlsContainer;
import com.renmeza.model_v2.controls.dynamic.IDynamicControl;
import com.renmeza.model_v2.controls.events.EventResultHandlers;

import java.util.Collection;
import java.util.List;

public abstract class FormSectionPresenterBase implements IFormSectionPresenter
{
	protected boolean mIsShown;
	protected boolean mIsRendered;

	protected final Context mContext;
	protected final ViewGroup mContainer;
	protected final FormSection2 mFormSection;
	protected final EditingContext mEditingContext;

	protected ControlSequencePresenter mSequencePresenter;

	protected DynamicControlsContainer mPanel;

	public FormSectionPresenterBase(ViewGroup container, final FormSection2 formSection, final Context context, final EditingContext editingContext)
	{
		mContext = context;
		mContainer = container;
		mFormSection = formSection;
		mEditingContext = editingContext;

		// The sequence presenter's control keys are built from form name, section name and control
		// name through Utils.getControlKey, so all controls in a section share the same form and
		// section prefix.
		mSequencePresenter = new ControlSequencePresenter(container, context, editingContext, mFormSection)
		{
			@Override
			public String getControlKey(IDynamicControl control)
			{
				return FormSectionPresenterBase.this.getControlKey(control.getName());
			}
		};
	}

	public String getControlKey(String controlName)
	{
		return Utils.getControlKey(mEditingContext.getForm().getName_(), mFormSection.getName_(), controlName);
	}

	public final void show()
	{
		// The current section id and context are set before rendering, so they are in place before
		// any control is built.
		mEditingContext.setCurrentSectionId(mFormSection.getId());
		mEditingContext.setContext(mContext);

		Collection<FormControl2> controls = mFormSection.getControls();
		mSequencePresenter.render(controls);
		mSequencePresenter.show();

		// The hook runs after the controls are rendered and shown. A subclass that overrides it
		// without calling super skips the sequence presenter's onShown.
		onShown();
	}

	protected void onShown()
	{
		mSequencePresenter.onShown();
	}

	public final void hide()
	{
		mSequencePresenter.hide();

		onHidden();
	}

	protected void onHidden()
	{
		mSequencePresenter.onHidden();
	}

	public Context getContext()
	{
		return mContext;
	}

	/**
	 * Not called by show(), which renders the controls itself.
	 */
	protected void render()
	{
		Collection<FormControl2> controls = mFormSection.getControls();
		mSequencePresenter.render(controls);
	}

	@Override
	public String getTitle()
	{
		return mFormSection.getTitle();
	}

	@Override
	public boolean getNotesEnabled()
	{
		return mFormSection.getNotesEnabled();
	}

	@Override
	public String validateControlValues()
	{
		// Skipped sections, Handover or without controls, return null without their controls being
		// validated.
		if (getShouldSkip())
			return null;
		return mSequencePresenter.validateControlValues();
	}

	@Override
	public void loadControlValues()
	{
		mSequencePresenter.loadControlValues();
	}

	@Override
	public void saveControlValues(EventResultHandlers.EventResultHandler onSaved)
	{
		mSequencePresenter.saveControlValues(onSaved);
	}

	@Override
	public boolean checkIfEmptyControlValues(List<String> emptyControlNames)
	{
		return mSequencePresenter.checkIfEmptyControlValues(emptyControlNames);
	}

	@Override
	public void saveControlValuesToBundle(Bundle bundle)
	{
		mSequencePresenter.saveControlValuesToBundle(bundle);
	}

	@Override
	public void loadControlValuesFromBundle(Bundle bundle)
	{
		mSequencePresenter.loadControlValuesFromBundle(bundle);
	}

	@Override
	public FormSectionType getSectionType()
	{
		return mFormSection.getSectionType();
	}

	@Override
	public boolean getLandscapeOrientation()
	{
		return mFormSection.getLandscapeOrientation();
	}

	@Override
	public boolean getShouldSkip()
	{
		return getSectionType() == FormSectionType.Handover || mFormSection.getControls().isEmpty();
	}

	@Override
	public Tabs getCurrentTab()
	{
		return mFormSection.getTab();
	}

	@Override
	public Form2 getEmbeddedForm()
	{
		return null;
	}
}
