/*
 * Gives single-choice radio behavior to radio buttons spread across TableRows, since RadioGroup
 * links only its direct RadioButton children. Each added row gets this layout as the click
 * listener of its radio buttons. A click calls check, which unchecks the previous button, checks
 * the new one and notifies the listener.
 */
package com.renmeza.model_v2.controls.dynamic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

public class RadioGroupTableLayout extends TableLayout implements View.OnClickListener {
    /**
     * -1, the same value as View.NO_ID, means nothing is checked.
     */
    private int mCheckedId = View.NO_ID;

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;

    public RadioGroupTableLayout(Context context) {
        super(context);
    }

    public RadioGroupTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        check(id);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)  {
        super.addView(child, index, params);
        // Every direct child must be a TableRow; any other view fails this cast.
        TableRow row = (TableRow) child;
        // Only radio buttons already in the row when it is added get the listener; buttons added
        // to the row later stay unlinked.
        setChildrenOnClickListener(row);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params)  {
        super.addView(child, params);
        TableRow row = (TableRow) child;
        setChildrenOnClickListener(row);
    }

    private void setChildrenOnClickListener(TableRow row) {
        final int count = row.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = row.getChildAt(i);
            if (child instanceof RadioButton) {
                child.setOnClickListener(this);
            }
        }
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    public void check(int id) {
        // don't even bother
        if (id != -1 && (id == mCheckedId)) {
            return;
        }

        if (mCheckedId != -1) {
            setCheckedStateForView(mCheckedId, false);
        }
        // E.g. with 3 checked, check(5) unchecks 3, checks 5, stores 5 and reports 5.
        if (id != -1) {
            setCheckedStateForView(id, true);
        }
        setCheckedId(id);
    }

    private void setCheckedId(int id) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            // The group argument is always null here, so listeners must not rely on it.
            mOnCheckedChangeListener.onCheckedChanged(null, mCheckedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        View checkedView = findViewById(viewId);
        if (checkedView != null && checkedView instanceof RadioButton) {
            ((RadioButton) checkedView).setChecked(checked);
        }
    }

    public void clearCheck() {
        check(-1);
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) { mOnCheckedChangeListener = listener;}
}
