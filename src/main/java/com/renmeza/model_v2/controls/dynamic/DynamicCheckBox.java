/*
 * Shows a form field as a single checkbox in the first column of a row built by
 * DynamicControlBase. The starting state comes from the text configuration's initial data, and it
 * is read back as a BoolFieldValue2. Clicking the box hides the soft keyboard and moves focus to
 * the enclosing DynamicControlsContainer.
 */
package com.renmeza.model_v2.controls.dynamic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.jalrorel.www.MoDel.Entities.BoolFieldValue2;
import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.StringFieldValue2;
import com.jalrorel.www.MoDel.Entities.TextControlConfiguration;
import com.renmeza.model_v2.common.Utils;

public class DynamicCheckBox extends DynamicControlBase
{
	private TextControlConfiguration mTextControlConfiguration = null;
	private CheckBox mCheckBox;
	private Boolean mIsChecked = false;

	public DynamicCheckBox(Context context, FormControl2 fc)
	{
		super(context, fc);
		mTextControlConfiguration = (TextControlConfiguration)mFormControl.getConfiguration();

		if (mTextControlConfiguration != null)
		{
			// Boolean.valueOf(String) gives true only for "true" in any letter case, so "TRUE"
			// checks the box, while "yes", "1" or a null initial data leave it unchecked.
			mIsChecked = Boolean.valueOf(mTextControlConfiguration.getInitialData());
		}

		mCheckBox = new CheckBox(context);

		mCheckBox.setText(fc.getTitle());
		setDefaultTextColor(mCheckBox);
		Utils.setControlTextSize(mCheckBox);
		
		mCheckBox.setChecked(mIsChecked);

		mCheckBox.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Utils.hideKeyboard(mCheckBox, getContext());

				// Focus goes to the container rather than staying on the box, so no text field in
				// the form keeps focus and reopens the keyboard.
				View mainContainer = getMainContainer(view);
				if (mainContainer != null)
					mainContainer.requestFocus();
			}
		});

		addToFirstColumn(mCheckBox);

		// setEnabled(false) is called on the whole row here, not on mCheckBox.
		if (mFormControl.getConfiguration().getReadOnly())
			setEnabled(false);
	}

	@Override
	public boolean isEmpty()
	{
		// An unchecked box counts as empty, so a mandatory checkbox only passes once it is ticked.
		return !mCheckBox.isChecked();
	}

	@Override
	public void setValue(FieldValueBase2 value, boolean isFromAutoFill)
	{
		if (value instanceof BoolFieldValue2)
		{
			BoolFieldValue2 bv = (BoolFieldValue2) value;
			mCheckBox.setChecked(bv.getValue());
		}
		else if (value instanceof StringFieldValue2)
		{
			StringFieldValue2 sv = (StringFieldValue2) value;
			// Any non-empty text ticks the box, whatever it says: "false" gives checked and ""
			// gives unchecked. A null value or any other value type leaves the box as it is.
			boolean checked = sv != null && !TextUtils.isEmpty(sv.getValue());

			if (checked)
				mCheckBox.setChecked(true);
			else
				mCheckBox.setChecked(false);
		}
	}

	@Override
	public FieldValueBase2 getSelectedValue()
	{
		// A new value object is built on each call, so the result never reflects later clicks.
		BoolFieldValue2 field = new BoolFieldValue2();
		field.setValue(mCheckBox.isChecked());

		return field;
	}

	@Override
	public void setError(CharSequence error)
	{
		mCheckBox.setError(error);
	}
}
