/*
 * Opens the flat-car screen for a form section instead of showing inline controls. When the
 * section is shown, it resolves which flat car and flat car definition to use. It starts from the
 * section's first control configuration and then, if a selector is set, takes them from the
 * vehicle's selector group, picking by the document's vehicle type when the group holds more than
 * one. It then looks up the flat car's type, packs these values with review, copy-damage and
 * mandatory flags into an Intent, marks the host activity as being on the flat-car step and starts
 * the screen for a result.
 */
package com.renmeza.model_v2.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.jalrorel.www.MoDel.Entities.FlatCarConfiguration2;
import com.jalrorel.www.MoDel.Entities.FlatCarSelector2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.jalrorel.www.MoDel.Entities.StringFieldValue2;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.jalrorel.www.MoDel.Entities.VehicleSource;
import com.renmeza.model_v2.EditingContext;
import com.renmeza.model_v2.FillDocumentActivity;
import com.renmeza.model_v2.FlatCarActivity;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.FormUtils;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.entities.FlatCarSelectorGroup;
import com.renmeza.model_v2.storage.Repository;

import java.sql.SQLException;
import java.util.List;

public class FlatCarPresenter extends FormSectionPresenterBase {

	public FlatCarPresenter(ViewGroup container, FormSection2 formSection, Context context, EditingContext editingContext) {
		super(container, formSection, context, editingContext);
	}

	/**
	 * Overrides the base hook without calling it, so the sequence presenter's onShown is not run
	 * for this section.
	 */
	@Override
	protected void onShown()
	{
		// Only the first control is read; its configuration must be a FlatCarConfiguration2, whose
		// ids are the defaults when no selector overrides them.
		FormControl2 control = mFormSection.getControls().iterator().next();
		FlatCarConfiguration2 config = (FlatCarConfiguration2)control.getConfiguration();
		long selectedFlatCarDefinitionId = config.getFlatCarDefinitionId();
		long selectedFlatCarId = config.getFlatCarId();
		String selectedFlatCarType = null;

		Vehicle2 vehicle = mEditingContext.getVehicle();
		String selector = config.getSelector();

		if (Utils.isNotEmpty(selector))
		{
			FlatCarSelectorGroup group = FormUtils.getFlatCarSelectorGroup(vehicle.getUniqueId(), selector);
			if (group != null)
			{
				FlatCarSelector2 flatCarSelector = null;
				List<FlatCarSelector2> flatCarSelectors = group.getSelectors();
				// With one selector the data set is not read. With several, the one whose type
				// equals the VehicleTypeSelector value wins: types A and B with value B picks B,
				// while value C matches neither, so the first, A, is taken below.
				if (flatCarSelectors.size() > 1)
				{
					StringFieldValue2 typeSelectorValue = (StringFieldValue2) mEditingContext.getDocument().getDataSet().get("VehicleTypeSelector");
					String type = typeSelectorValue.getValue();
					for (FlatCarSelector2 s : flatCarSelectors) {
						if (s.getType().equals(type)) {
							flatCarSelector = s;
							break;
						}
					}
				}
				if (flatCarSelector == null && Utils.isNotEmpty(flatCarSelectors))
					flatCarSelector = flatCarSelectors.get(0);
				if (flatCarSelector != null) {
					selectedFlatCarDefinitionId = flatCarSelector.getFlatCarDefinitionId();
					selectedFlatCarId = flatCarSelector.getFlatCarId();
				}
			}
		}

		// If the lookup throws SQLException, the error is logged and the type extra is sent as
		// null.
		try
		{
			selectedFlatCarType = Repository.getFlatCars().get(selectedFlatCarId).getType();
		}
		catch (SQLException ex)
		{
			EventManager.logException(ex);
		}
		String controlKey = getControlKey(control.getName_());
		Intent intent = new Intent(getContext(), FlatCarActivity.class);
		intent.putExtra("arg_flatcar_id", selectedFlatCarId);
		intent.putExtra("current_tab", this.mFormSection.getTab());
		intent.putExtra("arg_flatcar_def_id", selectedFlatCarDefinitionId);
		intent.putExtra("arg_flatcar_type", selectedFlatCarType);
		intent.putExtra("arg_section_name", this.mFormSection.getTitle());
		intent.putExtra("arg_editing_context", this.mEditingContext);
		// Portal vehicles carry their own flags: the step is mandatory unless the vehicle says to
		// skip the flat car. Other vehicles take both flags from the section configuration and
		// control.
		if (vehicle.getVehicleSource() == VehicleSource.Portal)
		{
			intent.putExtra("arg_allow_copy_damages", vehicle.getCopyDamages());
			intent.putExtra("arg_is_mandatory", !vehicle.getSkipFlatCar());
		}
		else
		{
			intent.putExtra("arg_allow_copy_damages", config.getAllowCopyDamages());
			intent.putExtra("arg_is_mandatory", control.getIsMandatory());
		}
		intent.putExtra("arg_review", config.getIsReview());
		intent.putExtra("arg_review_message", config.getReviewMessage());
		intent.putExtra("arg_control_path", controlKey);

		// The activity is flagged before the flat-car screen starts, and the result comes back
		// under FlatCarActivity.REQUEST_CODE.
		FillDocumentActivity activity = (FillDocumentActivity)getContext();
		if (activity != null)
		{
			activity.setIsFlatCarStep();
		}

		((Activity)getContext()).startActivityForResult(intent, FlatCarActivity.REQUEST_CODE);
	}

	/**
	 * Left empty; show() in the base still renders the controls through the sequence presenter,
	 * since it does not call this method.
	 */
	@Override
	protected void render() {
	}

	/**
	 * Overrides the base hook without calling it, so the sequence presenter's onHidden is not run
	 * for this section.
	 */
	@Override
	protected void onHidden() {
	}
}
