/*
 * Shows a dialog where the user picks a date, a time or both, using a private Calendar that holds
 * the value from the constructor until the OK button. The constructor copies the initial value in,
 * but the pickers only exist after onCreate. onCreate sets the layout, wires the optional
 * unknown-date checkbox and calls createPickers, which hides pickers by type and pushes the
 * calendar into them. On OK the chosen fields are written back into that calendar and handed, with
 * the unknown-date flag, to the listener before the dialog closes; Cancel just closes.
 */
package com.renmeza.model_v2.controls.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalrorel.www.MoDel.Entities.DatePickerType;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.Utils;

import java.util.Calendar;

public class DateTimePickerDialog extends AlertDialog {

    /**
     * Holds the value being edited; this same instance is what the listener receives on OK, not a
     * copy made here.
     */
    private final Calendar mCalendar;
    private final OnDateTimeSetListener mDateTimeSetListener;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private TextView mSpinnerPickerTitleTV;
    private CheckBox mUnknownDateCB;
    private boolean mUnknownDateEnabled;
    private boolean mUnknownDate;
    private DatePickerType mPickerType;
    private boolean mUseSpinnerDateTime;

    public DateTimePickerDialog(Context context, Calendar initialDate,
                                DatePickerType pickerType,
                                OnDateTimeSetListener listener,
                                boolean useSpinnerDateTime,
                                boolean unknownDateEnabled, boolean unknownDate) {

        // The theme is picked before any view exists, so the spinner flag has to arrive through
        // the constructor rather than later.
        super(context, useSpinnerDateTime ?
                R.style.Theme_MoDel_DateTimeSpinnerPickerDialog :
                R.style.Theme_MoDel_DateTimePickerDialog);

        this.mUnknownDateEnabled = unknownDateEnabled;
        this.mUnknownDate = unknownDate;
        this.mPickerType = pickerType;
        this.mUseSpinnerDateTime = useSpinnerDateTime;
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(0);
        // mDatePicker is still null here, so the no-argument updateFromCalendar returns early and
        // only the copy happens; the pickers are filled later from createPickers.
        updateFromCalendar(initialDate);
        // Seconds and milliseconds are cleared after the copy, so an initial 10:15:42.300 comes
        // back from OK as 10:15:00.000, since the pickers only ever set hour and minute.
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        mDateTimeSetListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the spinner layout has the title view, so mSpinnerPickerTitleTV stays null
        // otherwise; createPickers touches it only in spinner mode.
        if (mUseSpinnerDateTime) {
            setContentView(R.layout.spinner_date_time_picker);
            mSpinnerPickerTitleTV = findViewById(R.id.spinnerPickerTitleTV);
        } else {
            setContentView(R.layout.date_time_picker);
        }

        // When the checkbox is not enabled it is never shown, and mUnknownDate keeps the
        // constructor value, which is still reported on OK.
        if (mUnknownDateEnabled) {
            mUnknownDateCB = (CheckBox) findViewById(R.id.unknownDateCB);
            mUnknownDateCB.setChecked(mUnknownDate);
            mUnknownDateCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mUnknownDate = isChecked;
                }
            });

            LinearLayout unknownDateLL = (LinearLayout) findViewById(R.id.unknownDateLL);
            unknownDateLL.setVisibility(View.VISIBLE);
        }

        // Must run after setContentView, because it looks the pickers up in the layout just set.
        createPickers();

        ((Button)findViewById(R.id.okIB)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A null picker type is handled like DateOnly
                if (mPickerType == null ||
                    DatePickerType.DateOnly.equals(mPickerType) ||
                    DatePickerType.DateAndTime.equals(mPickerType)) {

                    // This set(year, month, day) replaces only the date fields, so for DateOnly
                    // the hour and minute already in mCalendar pass through unchanged.
                    mCalendar.set(mDatePicker.getYear(),
                                  mDatePicker.getMonth(),
                                  mDatePicker.getDayOfMonth());
                }
                // A null type fails both equals checks, so no time is read, which matches the time
                // picker being hidden for null.
                if (DatePickerType.TimeOnly.equals(mPickerType) ||
                    DatePickerType.DateAndTime.equals(mPickerType)) {

                    mCalendar.set(Calendar.HOUR_OF_DAY,
                            mTimePicker.getCurrentHour());
                    mCalendar.set(Calendar.MINUTE,
                            mTimePicker.getCurrentMinute());
                }

                if (mDateTimeSetListener != null) {
                    mDateTimeSetListener.onDateTimeSet(mCalendar, mUnknownDate);
                }
                DateTimePickerDialog.this.dismiss();
            }
        });

        ((Button)findViewById(R.id.cancelIB)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DateTimePickerDialog.this.dismiss();
            }
        });
    }

    /**
     * Visibility follows mPickerType: null or DateOnly hides the time picker, TimeOnly hides the
     * date picker, and any other type, such as DateAndTime, keeps both visible and clears both
     * title flags.
     */
    private void createPickers() {
        mDatePicker = (DatePicker) findViewById(R.id.date_picker);
        mTimePicker = (TimePicker) findViewById(R.id.time_picker);
        mTimePicker.setIs24HourView(true);
        boolean setDate = true;
        boolean setTime = true;
        if (mPickerType == null ||
                DatePickerType.DateOnly.equals(mPickerType)) {

            mTimePicker.setVisibility(View.GONE);
            setTime = false;
        } else if (DatePickerType.TimeOnly.equals(mPickerType)) {
            mDatePicker.setVisibility(View.GONE);
            setDate = false;
        } else {
            setDate = false;
            setTime = false;
        }

        // In spinner mode the title reads set_date or set_time only when one picker is hidden;
        // with both shown it keeps the layout's text. The 24-hour view set above is switched off
        // here, so spinner mode shows a 12-hour clock.
        if (mUseSpinnerDateTime) {
            if (setDate) mSpinnerPickerTitleTV.setText(R.string.set_date);
            if (setTime) mSpinnerPickerTitleTV.setText(R.string.set_time);

            mDatePicker.setCalendarViewShown(false);
            mTimePicker.setIs24HourView(false);
        }

        // The pickers exist now, so this call fills them from mCalendar instead of returning
        // early.
        updateFromCalendar();
    }

    public interface OnDateTimeSetListener {
        void onDateTimeSet(Calendar date, boolean isUnknownDate);
    }

    /**
     * Works before or after onCreate: before, it only updates mCalendar; after, it also moves the
     * visible pickers to the new value.
     */
    public void updateFromCalendar(Calendar newCalendarInstance) {
        Utils.copyCalendar(newCalendarInstance, mCalendar);
        updateFromCalendar();
    }

    private void updateFromCalendar() {
        if (mDatePicker == null) {
            // View not created yet. Just leave the default values - will be updated
            // with the correct values in onCreate.
            return;
        }
        mDatePicker.updateDate(mCalendar.get(Calendar.YEAR),
                               mCalendar.get(Calendar.MONTH),
                               mCalendar.get(Calendar.DAY_OF_MONTH));

        mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
    }
}
