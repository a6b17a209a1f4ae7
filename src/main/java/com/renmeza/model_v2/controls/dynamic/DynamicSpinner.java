/*
 * Builds a form field that picks one list value from a dropdown Spinner. The constructor sorts the
 * configured values by sort order, puts a single-space placeholder in front, and wraps the
 * resulting ArrayAdapter in NothingSelectedSpinnerAdapter, which the Spinner uses. setValue looks
 * the stored text up in mDataAdapter and selects that position, getSelectedValue returns the text
 * of the selected item, and both selection callbacks clear the title's error.
 */
package com.renmeza.model_v2.controls.dynamic;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.ControlValue;
import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.ListControlConfiguration;
import com.jalrorel.www.MoDel.Entities.StringFieldValue2;
import com.renmeza.model_v2.EditingContext;
import com.renmeza.model_v2.NothingSelectedSpinnerAdapter;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DynamicSpinner extends DynamicControlBase implements AdapterView.OnItemSelectedListener {

    static final String LOG_TAG = "myLogs";

    private TextView mTitle;
    private Spinner mSpinner;
    private ArrayAdapter<String> mDataAdapter;
    private ListControlConfiguration mListControlConfiguration;
    private Collection<ControlValue> mControlValues;
    /**
     * Placeholder at index 0 followed by the sorted value texts; this list backs mDataAdapter.
     */
    private List<String> mValueNames;

    public DynamicSpinner(Context context, FormControl2 formControl) {
        super(context, formControl);

        mListControlConfiguration = (ListControlConfiguration) mFormControl.getConfiguration();
        mTitle = createTitle();
        addToFirstColumn(mTitle);

        mSpinner = new Spinner(context);
        mSpinner.setBackgroundResource(R.drawable.btn_dropdown);

        mValueNames = new ArrayList<String>();

        if (mListControlConfiguration != null)
        {
            mControlValues = mListControlConfiguration.getInitialData();

            // Sort DataSet
            // Values that share a sort order keep their original relative order.
            List<ControlValue> sortedValues = new ArrayList<ControlValue>(mControlValues);

            Collections.sort(sortedValues, new Comparator<ControlValue>() {
                @Override
                public int compare(ControlValue a, ControlValue b) {
                    return a.getSortOrder().compareTo(b.getSortOrder());
                }
            });

            // This is trick for nothingSelectedSpinner
            mValueNames.add(" ");

            for (ControlValue cv : sortedValues)
            {
                mValueNames.add(cv.getValue());
            }

            // The closed spinner uses spinner_row_nothing_selected, while open dropdown rows use
            // the platform's simple dropdown item layout.
            mDataAdapter = new ArrayAdapter<String>(context,
                    R.layout.spinner_row_nothing_selected, mValueNames);
            mDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mSpinner.setAdapter(new NothingSelectedSpinnerAdapter(mDataAdapter,
                    R.layout.spinner_row_nothing_selected,
                    context));
        }

        mSpinner.setOnItemSelectedListener(this);

        // On finger lift, hides the keyboard and moves focus to the main container; returning
        // false lets the Spinner still handle the touch and open its list.
        mSpinner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Utils.hideKeyboard(v, getContext());
                    View parent = getMainContainer(v);
                    if (parent != null) {
                        parent.requestFocus();
                    }
                }
                return false;
            }
        });
        addToSecondColumn(mSpinner);
        mTitle.setFocusableInTouchMode(true);
        // A read-only control disables the spinner so its selection cannot be changed by the user.
        if (mFormControl.getConfiguration().getReadOnly()) {
            mSpinner.setEnabled(false);
        }
    }

    @Override
    public boolean isEmpty() {
        return mSpinner.getSelectedItemPosition() == 0; // Position 0 is the nothing-selected row
    }

    @Override
    public void setValue(FieldValueBase2 value, boolean blocked) {
        StringFieldValue2 sfv = (StringFieldValue2) value;

        // ArrayAdapter.getPosition returns -1 when the text is not among the values; that selects
        // the nothing-selected row.
        int index = mDataAdapter.getPosition(sfv == null ? null : sfv.getValue());
        mSpinner.setSelection(Math.max(index, 0));
    }

    @Override
    public FieldValueBase2 getSelectedValue() {
        StringFieldValue2 result = new StringFieldValue2();
        // The value is the selected item's text, the same kind of string setValue looks up by.
        result.setValue(mSpinner.getSelectedItem().toString());

        return result;
    }

    @Override
    public void setError(CharSequence errorText) {
        mTitle.setError(errorText);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        setError(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        setError(null);
    }

    @Override
    public boolean isEventFired(String event, EditingContext context, FieldValueBase2 initialValue) {
        // Only ClearSignature is handled; any other event, Changed included, returns false here.
        if (event.equals("ClearSignature")) {
            // getSelectedValue always returns a new object, so a null initialValue makes this
            // return true; otherwise it is true when the selected text differs from the initial
            // text.
            StringFieldValue2 selectValue = (StringFieldValue2) getSelectedValue();
            if ((initialValue == null && selectValue != null) || (initialValue != null && selectValue == null) || !TextUtils.equals(((StringFieldValue2) initialValue).getValue(), selectValue.getValue())) {
                return true;
            }
        }
        return false;
    }
}
