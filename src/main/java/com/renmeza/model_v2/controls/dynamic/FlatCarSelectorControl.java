/*
 * Shows a titled group of radio buttons, one per selector type in a FlatCarSelectorGroup, and
 * reports the chosen type as a string field value. Buttons get ids from 1 upward, and
 * mRadioButtons maps each id back to its raw type name, which setValue uses to check a stored
 * value. The RadioGroupTableAdapter forwards check changes to onCheckedChanged, which records the
 * checked name and notifies the change listener unless setValue is loading. The control is known
 * by the key "VehicleTypeSelector" and is always mandatory.
 */
package com.renmeza.model_v2.controls.dynamic;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.FlatCarConfiguration2;
import com.jalrorel.www.MoDel.Entities.FlatCarSelector2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.StringFieldValue2;
import com.renmeza.model_v2.EditingContext;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.entities.FlatCarSelectorGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlatCarSelectorControl extends DynamicControlBase implements RadioGroup.OnCheckedChangeListener, IVirtualDynamicControl {
    private FlatCarConfiguration2 mConfiguration;
    /**
     * True only while setValue runs, so checks made by code are not reported as user changes.
     */
    private boolean mIsValueLoading;
    private List<String> mValueNames;
    /**
     * Button id to raw selector type; ids start at 1 in the order the selectors are listed.
     */
    Map<Integer, String> mRadioButtons = new HashMap<>();

    private TextView mTitle;
    private RadioGroupTableAdapter mRadioGroupAdapter;
    /**
     * Raw type name of the checked button, or null when none is checked.
     */
    private String mCheckedName;
    /**
     * Set by the first selection change made outside setValue and read by isEventFired.
     */
    private boolean mWasChanged;

    public FlatCarSelectorControl(Context context, FormControl2 formControl, FlatCarSelectorGroup selectorGroup) {
        super(context, formControl);
        mConfiguration = (FlatCarConfiguration2) mFormControl.getConfiguration();
        setOrientation(VERTICAL);
        View v = setLayout(R.layout.dynamic_flatcarselector);
        mTitle = (TextView) v.findViewById(R.id.titleTV);
        mValueNames = new ArrayList<>();
        for (FlatCarSelector2 selector : selectorGroup.getSelectors()) {
            mValueNames.add(selector.getType());
        }
        int rbMargin = (int) Utils.getPixelsFromDip(context, 10);
        Utils.getPixelsFromDip(context, 6);
        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
        mRadioGroupAdapter = new RadioGroupTableAdapter(radioGroup);

        // Starting at 1 keeps every button id apart from -1, which check uses to clear the
        // selection.
        int viewId = 1;
        for (String valueName : mValueNames) {
            RadioButton rb = new RadioButton(context);
            rb.setButtonDrawable(R.drawable.radiobutton_selector);
            // The left padding is applied only on API levels above 16.
            if (Build.VERSION.SDK_INT > 16) {
                rb.setPadding(rbMargin, 0, 0, 0);
            }

            // The label is camel-cased for display, while the tag keeps the raw type name that
            // becomes the value.
            rb.setText(Utils.toCamelCase(valueName));
            rb.setTag(valueName);

            rb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking hides the soft keyboard and, when getMainContainer finds a
                    // container, moves focus to it.
                    Utils.hideKeyboard(v, getContext());
                    View mainContainer = getMainContainer(v);
                    if (mainContainer != null) {
                        mainContainer.requestFocus();
                    }
                }
            });

            setDefaultTextColor(rb);
            Utils.setControlTextSize(rb);
            RadioGroup.LayoutParams rbLayoutParams = new RadioGroup.LayoutParams(context, null);
            rbLayoutParams.setMargins(rbMargin, rbMargin, rbMargin, 0);
            rb.setLayoutParams(rbLayoutParams);

            rb.setId(viewId);
            mRadioButtons.put(viewId, valueName);
            mRadioGroupAdapter.addView(rb);
            viewId++;
        }

        mRadioGroupAdapter.setOrientation(LinearLayout.VERTICAL);
        mRadioGroupAdapter.setPadding(0, 0, 0, 0);
        mRadioGroupAdapter.setOnCheckedChangeListener(this);

        mTitle.setFocusableInTouchMode(true);

        FormControl2 formControl2 = mFormControl;
        // In read-only mode every button is disabled, so the selection can change only through
        // setValue.
        if (formControl2.getConfiguration().getReadOnly()) {
            for (int i=0;i<mRadioGroupAdapter.getChildCount();i++) {
                View rb = mRadioGroupAdapter.getChildAt(i);
                rb.setEnabled(false);
            }
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        scrollParentTo(0, (int) this.getY());
        // A cleared group reports id -1, which matches no view, so the name becomes null.
        RadioButton rb = ((RadioButton)(this.findViewById(checkedId)));
        mCheckedName = rb == null ? null : rb.getTag().toString();
        // Any selection change clears an error shown on the title.
        setError(null);
        if (!mIsValueLoading) {
            mWasChanged = true;
            if (mChangeListener != null) {
                mChangeListener.onDynamicControlChange(this);
            }
        }

    }

    @Override
    public boolean isEventFired(String eventName, EditingContext context, FieldValueBase2 fillerInfo) {
        if (eventName.equals("Changed")) {
            return mWasChanged;
        }
        return false;
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(mCheckedName);
    }

    @Override
    public void setValue(FieldValueBase2 fieldValue, boolean saveOnly) {
        mIsValueLoading = true;

        setError(null);

        // Clearing first means a value that matches no button leaves the control empty.
        mRadioGroupAdapter.check(-1);
        mCheckedName = null;

        StringFieldValue2 selectedValue = (StringFieldValue2)fieldValue;
        if (selectedValue != null) {
            String valueName = selectedValue.getValue();
            // Compares raw type names; if several buttons share a name, each is checked in turn
            // and the one iterated last stays checked.
            for (Map.Entry<Integer, String> entry : mRadioButtons.entrySet()) {
                if (entry.getValue().equals(valueName)) {
                    mRadioGroupAdapter.check(entry.getKey());
                }
            }
        }

        mIsValueLoading = false;
    }

    @Override
    public FieldValueBase2 getSelectedValue() {
        // An empty selection yields null rather than an empty string value.
        if (Utils.isEmpty(mCheckedName)) {
            return null;
        }
        StringFieldValue2 result = new StringFieldValue2();
        result.setValue(mCheckedName);
        return result;
    }

    @Override
    public boolean isMandatory() {
        return true;
    }

    @Override
    public void setError(CharSequence error) {
        // The error is shown on the title text view.
        mTitle.setError(error);
    }

    public void scrollParentTo(int x, int y) {
    }


    @Override
    public String getControlKey() {
        return "VehicleTypeSelector";
    }
}
