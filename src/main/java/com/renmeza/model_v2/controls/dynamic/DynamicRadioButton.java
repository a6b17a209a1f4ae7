/*
 * Builds a form field that offers one choice among list values as radio buttons and keeps the
 * checked button's text as the field value. The constructor sorts the configured values by sort
 * order and creates one button per value, with ids counting up from 1, recording id-to-text in
 * mRadioButtons. Up to two values go straight into a RadioGroup; more are laid out two per
 * TableRow inside a RadioGroupTableLayout, and RadioGroupTableAdapter wraps either group.
 * onCheckedChanged keeps mCheckedName in step with the group, and setValue drives the group from a
 * stored value while mIsValueLoading keeps that from counting as a user change.
 */
package com.renmeza.model_v2.controls.dynamic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.ControlValue;
import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.ListControlConfiguration;
import com.jalrorel.www.MoDel.Entities.StringFieldValue2;
import com.renmeza.model_v2.EditingContext;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicRadioButton extends DynamicControlBase implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Above this many values the table layout is used, and each table row then holds this many
	 * buttons.
	 */
	public static final int MAX_RADIOBUTTONS_IN_ROW = 2;
	
    public static final String LOG_TAG = "com.renmeza.model_v2.controls.dynamic.DynamicRadioButton";

    /**
     * Text of the checked button, or null when none is checked; isEmpty and getSelectedValue both
     * read it.
     */
    private String mCheckedName;
    private TextView mTitle;
    private ListControlConfiguration mListControlConfiguration;
    // Set when the user changes the selection; reported for the "Changed" event
    private boolean mWasChanged;
    
    /**
     * True only while setValue runs, so the check events it causes neither set mWasChanged nor
     * notify the change listener.
     */
    private boolean mIsValueLoading;
    
    private RadioGroupTableAdapter mRadioGroupAdapter;
    /**
     * Maps each button id to its value text; setValue searches it to find which id to check.
     */
    Map<Integer, String> mRadioButtons = new HashMap<Integer, String>();
	private List<String> mValueNames;
    
    public DynamicRadioButton(Context context, FormControl2 formControl) {
        super(context, formControl);
        mListControlConfiguration = (ListControlConfiguration) mFormControl.getConfiguration();
        mTitle = createTitle();
        addToFirstColumn(mTitle);
        
        int marginRight = Utils.getPixelsFromDip(context, 16);

        if (mListControlConfiguration != null) {

			// Sort DataSet
			Collection<ControlValue> controlValues = mListControlConfiguration.getInitialData();
			List<ControlValue> list = new ArrayList<ControlValue>(controlValues);
			
			// Buttons appear in ascending getSortOrder order.
			Collections.sort(list, new Comparator<ControlValue>() {
				@Override
				public int compare(ControlValue lhs, ControlValue rhs) {
					return lhs.getSortOrder().compareTo(rhs.getSortOrder());
				}
			});
			
			mValueNames = new ArrayList<String>();
			for (ControlValue cv : list)
			{
				mValueNames.add(cv.getValue());
			}
			
			int x = Utils.getPixelsFromDip(context, 10);
			int y = Utils.getPixelsFromDip(context, 6);
			
			if (mValueNames.size() <= MAX_RADIOBUTTONS_IN_ROW)
			{
				mRadioGroupAdapter = new RadioGroupTableAdapter(new RadioGroup(getContext()));
				
				// Ids start at 1, so no button gets -1, the id RadioGroup uses for no selection.
				int currentId = 1;
				for (String valueName : mValueNames)
				{
					RadioButton rb = new RadioButton(getContext());
					rb.setButtonDrawable(R.drawable.radiobutton_selector);
					rb.setText(valueName);
					rb.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// A tap hides the keyboard and moves focus to the main container, so a
							// text field being edited loses focus.
							Utils.hideKeyboard(v, getContext());
							View parent = getMainContainer(v);
							if (parent != null)
							{
								parent.requestFocus();
							}
						}
					});
					setDefaultTextColor(rb);
					Utils.setControlTextSize(rb);
					RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(getContext(), null);
					params.setMargins(0, 0, x, 0);
					rb.setLayoutParams(params);
					rb.setId(currentId);
					
					mRadioButtons.put(currentId++, valueName);
					
					mRadioGroupAdapter.addView(rb);
				}
			}
			else
			{
				mRadioGroupAdapter = new RadioGroupTableAdapter(new RadioGroupTableLayout(getContext()));
				
				// Initialize rows
				TableRow row = null;
				
				int currentId = 1;
				for (String valueName : mValueNames)
				{
					// With 5 values, id 1 opens a row and id 2 closes it; id 3 opens and id 4
					// closes; id 5 opens a third row, which is added because currentId then
					// becomes 6, past the list size.
					boolean initializeRow = (currentId - 1) % MAX_RADIOBUTTONS_IN_ROW == 0;
					boolean lastInRow = (currentId - 1) % MAX_RADIOBUTTONS_IN_ROW == 1;
					
					if (initializeRow)
					{
						row = new TableRow(getContext());
						row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
					}
					
					RadioButton rb = new RadioButton(getContext());
					rb.setButtonDrawable(R.drawable.radiobutton_selector);
					rb.setText(valueName);
					setDefaultTextColor(rb);
					Utils.setControlTextSize(rb);
					TableRow.LayoutParams params = new TableRow.LayoutParams(getContext(), null);
					// Buttons in the first row get no top margin; later rows get y so they stand
					// apart from the row above.
					if (currentId <= MAX_RADIOBUTTONS_IN_ROW)
						params.setMargins(0, 0, x, 0);
					else
						params.setMargins(0, y, x, 0);
					rb.setLayoutParams(params);
					rb.setId(currentId);
					
					mRadioButtons.put(currentId++, valueName);
					
					row.addView(rb);
					// A row is added when full, or when it holds the last value
					if (lastInRow || currentId > mValueNames.size())
						mRadioGroupAdapter.addView(row);
				}
			}
		}
        
        // Applied to whichever group the constructor built, after all buttons or rows are added.
        mRadioGroupAdapter.setOrientation(RadioGroup.HORIZONTAL);
        mRadioGroupAdapter.setPadding(0, 0, 0, 0);
        mRadioGroupAdapter.setOnCheckedChangeListener(this);
        addToSecondColumn(mRadioGroupAdapter.getView());
        
        mTitle.setFocusableInTouchMode(true);
        
        // A read-only control disables every child view the adapter holds, and the buttons inside table rows.
        if (mFormControl.getConfiguration().getReadOnly()) {
            for (int i = 0; i < mRadioGroupAdapter.getChildCount(); i++) {
                View child = mRadioGroupAdapter.getChildAt(i);
                child.setEnabled(false);
                if (child instanceof TableRow) {
                    TableRow tableRow = (TableRow) child;
                    for (int j = 0; j < tableRow.getChildCount(); j++) {
                        tableRow.getChildAt(j).setEnabled(false);
                    }
                }
            }
        }
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        scrollParentTo(0, (int) this.getY());
        // checkedId is -1 when the group is cleared, as setValue does first; no button is then
        // found, mCheckedName becomes null and isEmpty returns true.
        RadioButton selected = (RadioButton) DynamicRadioButton.this.findViewById(checkedId);
        mCheckedName = selected == null ? null : selected.getText().toString();
        // Any change of selection clears an error shown on the title.
        setError(null);
        if (!mIsValueLoading)
        {
        	mWasChanged = true;
            if (mChangeListener != null) {
                mChangeListener.onDynamicControlChange(this);
            }
        }
    }

    @Override
    public boolean isEmpty() {
        return android.text.TextUtils.isEmpty(mCheckedName);
    }

    @Override
    public void setValue(com.jalrorel.www.MoDel.Entities.FieldValueBase2 value, boolean blocked) {
    	mIsValueLoading = true;
        StringFieldValue2 sfv = (StringFieldValue2) value;
        if (sfv != null) {
        	String text = sfv.getValue();
        	// If no button's text equals the value, or the value is null, nothing stays checked.
        	mRadioGroupAdapter.check(-1);
        	// If several buttons share the text, the last matching entry the loop visits stays
        	// checked.
        	for (Map.Entry<Integer, String> item : mRadioButtons.entrySet())
        	{
        		if (item.getValue().equals(text))
        		{
        			mRadioGroupAdapter.check(item.getKey());
        		}
        	}
        }
        mIsValueLoading = false;
    }

    @Override
    public FieldValueBase2 getSelectedValue() {
    	StringFieldValue2 result = new StringFieldValue2();
    	result.setValue(mCheckedName);
        return result;
    }

    @Override
    public void setError(CharSequence errorText) {
        mTitle.setError(errorText);        
    }
    
    @Override
    public boolean isEventFired(String event, EditingContext context, FieldValueBase2 initialValue) {
    	if (event.equals("Changed")){
    		// Once the user changes the selection this stays true; nothing in this class resets
    		// it.
    		return mWasChanged;
    	}
    	else if (event.equals("ClearSignature")) {
    		// getSelectedValue always returns a new object, so a null initialValue makes this
    		// return true; otherwise it is true when the checked text differs from the initial
    		// text, with TextUtils.equals treating two nulls as equal.
    		StringFieldValue2 selectValue = (StringFieldValue2) getSelectedValue();
    		if ((initialValue == null && selectValue != null) || (initialValue != null && selectValue == null) || !TextUtils.equals(((StringFieldValue2) initialValue).getValue(), selectValue.getValue())) {
    			return true;
    		}
    	}
    	return false;
    }

    public void scrollParentTo(int x, int y) {
    	// Intentionally does nothing
    }
}
