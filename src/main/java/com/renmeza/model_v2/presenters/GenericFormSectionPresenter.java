/*
 * Presents a form section with the base behaviour only: its controls are rendered, shown,
 * validated and saved through the base class's sequence presenter.
 */
package com.renmeza.model_v2.presenters;

import android.content.Context;
import android.view.ViewGroup;

import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.renmeza.model_v2.EditingContext;

public class GenericFormSectionPresenter extends FormSectionPresenterBase
{
	public GenericFormSectionPresenter(ViewGroup container, FormSection2 formSection, Context context, EditingContext editingContext)
	{
		super(container, formSection, context, editingContext);
	}
}
