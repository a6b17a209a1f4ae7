/*
 * Contract for a presenter of one form section, covering its display properties, showing and
 * hiding, and loading, saving, validating and bundle persistence of its control values.
 */
package com.renmeza.model_v2.presenters;

import android.os.Bundle;

import com.jalrorel.www.MoDel.Entities.Form2;
import com.jalrorel.www.MoDel.Entities.FormSectionType;
import com.jalrorel.www.MoDel.Entities.Tabs;
import com.renmeza.model_v2.controls.events.EventResultHandlers;

import java.util.List;

public interface IFormSectionPresenter {
	Tabs getCurrentTab();
	FormSectionType getSectionType();
	String getTitle();
	boolean getNotesEnabled();
	boolean getShouldSkip();
	boolean getLandscapeOrientation();
	Form2 getEmbeddedForm();

	void show();
	void hide();
	void loadControlValues();
	/**
	 * The base implementation hands this handler to its sequence presenter's save.
	 */
	void saveControlValues(EventResultHandlers.EventResultHandler eventResultHandler);
	boolean checkIfEmptyControlValues(List<String> emptyControlNames);
	void saveControlValuesToBundle(Bundle bundle);
	void loadControlValuesFromBundle(Bundle bundle);
	String validateControlValues();
}
