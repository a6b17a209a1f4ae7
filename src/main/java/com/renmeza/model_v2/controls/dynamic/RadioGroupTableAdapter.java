/*
 * Gives one interface over either a RadioGroup or a RadioGroupTableLayout, whichever the
 * constructor received. Each method forwards to that view; getView returns the RadioGroup when it
 * is set and the table layout otherwise. Both types are LinearLayout subclasses, so layout calls
 * share one path.
 */
package com.renmeza.model_v2.controls.dynamic;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

public class RadioGroupTableAdapter {

    private RadioGroup mRadioGroup;
    private RadioGroupTableLayout mRadioGroupTableLayout;


    public RadioGroupTableAdapter(RadioGroup radioGroup) {
        mRadioGroup = radioGroup;
    }
    /**
     * With this constructor mRadioGroup stays null, so every call goes to the table layout.
     */
    public RadioGroupTableAdapter(RadioGroupTableLayout radioGroupTableLayout) {
        mRadioGroupTableLayout = radioGroupTableLayout;
    }

    public LinearLayout getView() {
        return mRadioGroup != null ? mRadioGroup : mRadioGroupTableLayout;
    }

    public void setOrientation(int orientation) {
        getView().setOrientation(orientation);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        getView().setPadding(left, top,right,bottom);
    }

    public void addView(View view) {
        getView().addView(view);
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        if (mRadioGroup != null) {
            mRadioGroup.setOnCheckedChangeListener(listener);
        } else {
            mRadioGroupTableLayout.setOnCheckedChangeListener(listener);
        }
    }

    public int getChildCount() {
        return getView().getChildCount();
    }

    public View getChildAt(int position) {
        return getView().getChildAt(position);
    }

    /**
     * Passing -1 clears the selection in either kind of view.
     */
    public void check(int id) {
        if (mRadioGroup != null) {
            mRadioGroup.check(id);
        } else {
            mRadioGroupTableLayout.check(id);
        }

    }
}
