/*
 * Date and/or time form control: the title sits in the left column and a non-focusable EditText in
 * the right one opens a DateTimePickerDialog. The chosen moment lives in mCalendar. mIsValueSet
 * and mUnknownDate record whether a real date or "unknown" was picked, and updateDateControls
 * turns that state into the field's text. getSelectedValue turns the same state back into a
 * DateTimeFieldValue2, and uses Global.getDefaultServerTime() to mean "no date".
 */
package com.renmeza.model_v2.controls.dynamic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.DateControlConfiguration;
import com.jalrorel.www.MoDel.Entities.DatePickerType;
import com.jalrorel.www.MoDel.Entities.DateTimeFieldValue2;
import com.jalrorel.www.MoDel.Entities.ExtraPropertiesProperty;
import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.renmeza.model_v2.EditingContext;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.controls.dialogs.DateTimePickerDialog;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

public class DynamicDatePicker extends DynamicControlBase
{
	private Context mContext;

	private final DatePickerType mPickerType;
	private Calendar mCalendar;
	private boolean mUseSpinnerDateTime;
	private DateControlConfiguration mDateControlConfiguration;
	private Date mInitialData;
	private TextView mTitleTV;
	private EditText mEditTextET;

	private boolean mUnknownDate;
	private boolean mIsValueSet;
	private boolean mUnknownDateEnabled;

	public DynamicDatePicker(Context context, FormControl2 fc)
	{
		super(context, fc);
		mContext = context;
		// mCalendar starts at the current time, so a picker opened before any value is set shows
		// now.
		mCalendar = Calendar.getInstance();
		mDateControlConfiguration = (DateControlConfiguration) mFormControl.getConfiguration();
		mPickerType = mDateControlConfiguration.getDatePickerType();
		mUseSpinnerDateTime = mDateControlConfiguration.getSpinnerDateTimePicker();

		// Title first, then the field: addToSecondColumn needs the first column to exist.
		mTitleTV = createTitle();
		addToFirstColumn(mTitleTV);

		mEditTextET = new EditText(context);

		this.setDefaultTextColor(mEditTextET);
		mEditTextET.setWidth(Utils.getPixelsFromDip(context, 210));
		// The field cannot take focus, so tapping it only opens the dialog and never the keyboard.
		mEditTextET.setFocusable(false);

		// the title takes the focus instead of the date field
		mTitleTV.setFocusable(true);
		mTitleTV.setFocusableInTouchMode(true);

		if (mDateControlConfiguration != null)
		{
			// This runs before the extra properties are read, so mUnknownDateEnabled is still
			// false here and updateDateControls writes the date string.
			mInitialData = mDateControlConfiguration.getInitialData();
			if (mInitialData != null)
			{
				mIsValueSet = true;

				mCalendar.setTime(mInitialData);
				updateDateControls();
			}

			if (mDateControlConfiguration.getOptionalHint())
				mEditTextET.setHint(R.string.OptionalHint);

			Collection<ExtraPropertiesProperty> extraProperties = mDateControlConfiguration.getExtraProperties();

			if (mDateControlConfiguration.getExtraProperties() != null)
			{
				for (ExtraPropertiesProperty p : extraProperties)
				{
					// Only this key is used, and Boolean.parseBoolean makes any value other than
					// "true" (any letter case) turn the unknown-date option off. If the key
					// repeats, the last entry wins.
					if (p.getKey().equals("UnknownDateFieldOption"))
						mUnknownDateEnabled = Boolean.parseBoolean(p.getValue());
				}
			}
		}

		mEditTextET.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Utils.hideKeyboard(mEditTextET, getContext());

				View mainContainer = getMainContainer(view);
				if (mainContainer != null)
					mainContainer.requestFocus();

				// The dialog gets the current mCalendar and unknown flag, so it reopens on the
				// last picked state.
				DateTimePickerDialog dlg = new DateTimePickerDialog(mContext, mCalendar, mPickerType,
						mDateListener, mUseSpinnerDateTime, mUnknownDateEnabled, mUnknownDate);
				dlg.show();
			}
		});

		if (mFormControl.getConfiguration().getReadOnly())
			mEditTextET.setEnabled(false);

		addToSecondColumn(mEditTextET);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);

		// Rewrites the text from mCalendar each time window visibility changes, using the device's
		// current date and time formats.
		if (mIsValueSet && mCalendar != null)
			mEditTextET.setText(getDateString());
	}

	private String getDateString()
	{
		Date selectedDate = mCalendar.getTime();

		String date = android.text.format.DateFormat.getDateFormat(mContext).format(selectedDate);
		String time = android.text.format.DateFormat.getTimeFormat(mContext).format(selectedDate);

		// A null type or DateOnly shows just the date, and TimeOnly shows just the time. Any other
		// type shows both, e.g. date, one space, then time.
		if (mPickerType == null || mPickerType.equals(DatePickerType.DateOnly))
		{
			return date;
		}
		else
		{
			// checks if it's time only (if it's not, then add date by default)
			if (mPickerType.equals(DatePickerType.TimeOnly))
			{
				return time;
			}
			else
			{
				return date + " " + time;
			}
		}
	}

	DateTimePickerDialog.OnDateTimeSetListener mDateListener = new DateTimePickerDialog.OnDateTimeSetListener()
	{
		@Override
		public void onDateTimeSet(Calendar calendar, boolean unknownDate)
		{
			mUnknownDate = unknownDate;
			if (unknownDate)
			{
				// Picking "unknown" clears mIsValueSet but keeps mCalendar unchanged, so the last
				// real date is still what the dialog shows next.
				mIsValueSet = false;
			}
			else
			{
				mIsValueSet = true;

				Utils.copyCalendar(calendar, mCalendar);
			}

			updateDateControls();
		}
	};

	private void updateDateControls()
	{
		// setError also requests focus for the title, so every update moves focus there.
		setError(null);

		// With the option on, "unknown" shows the unknown string and a set value shows the date.
		// If neither holds, the text is left as it is. With the option off, the date string is
		// always written.
		if (mUnknownDateEnabled)
		{
			if (mUnknownDate)
				mEditTextET.setText(R.string.unknown);

			if (mIsValueSet)
				mEditTextET.setText(getDateString());
		}
		else
		{
			mEditTextET.setText(getDateString());
		}
	}

	@Override
	public boolean isEmpty()
	{
		String text = mEditTextET.getText().toString();
		return TextUtils.isEmpty(text);
	}

	@Override
	public void setValue(FieldValueBase2 value, boolean isFromAutoFill)
	{
		setError(null);

		// A value of any other type throws ClassCastException. A null value only clears the error.
		DateTimeFieldValue2 dfv = (DateTimeFieldValue2) value;
		if (dfv != null)
		{
			// A date equal to the default server time means "no date". It is shown only when the
			// option is on and the value carries the unknown flag; otherwise the control keeps its
			// current state.
			if (dfv.getValue().getTime() != Global.getDefaultServerTime().getTime())
			{
				mIsValueSet = true;
				mUnknownDate = false;
				mCalendar.setTime(dfv.getValue());
				updateDateControls();
			}
			else if (mUnknownDateEnabled)
			{
				if (dfv.getUnknownDate())
				{
					mUnknownDate = true;
					mIsValueSet = false;
					updateDateControls();
				}
			}
		}
	}

	@Override
	public FieldValueBase2 getSelectedValue()
	{
		DateTimeFieldValue2 field = new DateTimeFieldValue2();

		field.setUnknownDate(mUnknownDate);
		// Both "unknown" and "nothing set" store the default server time. Only the unknown flag
		// tells them apart.
		if (mUnknownDateEnabled && mUnknownDate)
		{
			field.setValue(Global.getDefaultServerTime());
		}
		else if (!mIsValueSet) // when it's optional or when it's readonly and no value is
							// set
		{
			field.setValue(Global.getDefaultServerTime());
		}
		else
		{
			// getTime returns a new Date, so zeroing seconds here leaves mCalendar unchanged. For
			// example, 10:42:37 is saved as 10:42:00.
			Date d = mCalendar.getTime();
			d.setSeconds(0);
			
			field.setValue(d);
			field.setOffset(Utils.getTimeOffset(mCalendar));
		}

		return field;
	}

	@Override
	public void setError(CharSequence error)
	{
		// The error is shown on the title because the field itself cannot take focus.
		mTitleTV.setError(error);
		mTitleTV.requestFocus();
	}

	@Override
	public boolean isEventFired(String actionType, EditingContext context, FieldValueBase2 value)
	{
		DateTimeFieldValue2 selectedValue = (DateTimeFieldValue2) getSelectedValue();
		// getSelectedValue always returns an object, so this fires for a null previous value.
		if ((value == null && selectedValue != null) || (value != null && selectedValue == null))
			return true;

		Date previousDate = ((DateTimeFieldValue2)value).getValue();
		if (previousDate == null)
			return selectedValue.getValue() != null;

		// A changed date counts as an event. An equal date, including two default server times,
		// does not.
		return !previousDate.equals(selectedValue.getValue());
	}
}
