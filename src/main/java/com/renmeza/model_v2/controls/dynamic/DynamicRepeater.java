/*
 * Shows a repeater field as a GridView filled by the adapter passed in; the field value is only
 * held and handed back, never drawn into the grid.
 */
package com.renmeza.model_v2.controls.dynamic;

import android.content.Context;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.Form2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.RepeaterFieldValue2;
import com.renmeza.model_v2.R;

public class DynamicRepeater extends DynamicControlBase {

	private final GridView mGridView;
	private RepeaterFieldValue2 mValue;

	public DynamicRepeater(Context context, FormControl2 formControl, Form2 form, RepeaterAdapter adapter) {
		super(context, formControl);

		setOrientation(LinearLayout.VERTICAL);
		setLayout(R.layout.dynamic_repeater);

		mGridView = (GridView) this.findViewById(R.id.gridview);

		TextView emptyView = (TextView) this.findViewById(R.id.empty_repeater);
		// setEmptyView makes the grid show the empty_repeater text in its place while the adapter
		// has no items or no adapter was set.
		mGridView.setEmptyView(emptyView);

		if (adapter != null) {
			mGridView.setAdapter(adapter);
		}
	}

	@Override
	public boolean isEmpty() {
		// Always reports a value, so a required-field check never flags a repeater.
		return false;
	}

	@Override
	public void setValue(FieldValueBase2 value, boolean blocked) {
		// The value is stored as given and does not change what the grid shows.
		mValue = (RepeaterFieldValue2) value;
	}

	@Override
	public FieldValueBase2 getSelectedValue() {
		return mValue;
	}

	@Override
	public void setError(CharSequence error) {
		// Repeaters show no errors
	}
}
