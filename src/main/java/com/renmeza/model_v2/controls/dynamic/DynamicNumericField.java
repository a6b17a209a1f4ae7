/*
 * A form control pairing a title with a text field meant for numbers. The constructor applies the
 * initial text, line mode and optional hint from TextControlConfiguration, and disables input when
 * read-only. validate rejects empty input and otherwise requires digits with at most one decimal
 * part, marking the field and focusing it on failure. Values go in and out as StringFieldValue2
 * holding the raw text.
 */
package com.renmeza.model_v2.controls.dynamic;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.StringFieldValue2;
import com.jalrorel.www.MoDel.Entities.TextControlConfiguration;
import com.renmeza.model_v2.EditingContext;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.Utils;

import java.util.regex.Pattern;

public class DynamicNumericField extends DynamicControlBase implements IValidatable, View.OnTouchListener {

    /**
     * One or more digits, optionally followed by '.' or ',' and more digits: "12", "3.5" and "3,5"
     * match, while "-3", ".5" and "5." do not.
     */
    private final static Pattern NUMERIC_PATTERN = Pattern.compile("\\d+([.,]\\d+)?");

    private TextView mTitle;
    private EditText mEditTextET;
    private TextControlConfiguration mTextControlConfiguration;

    public DynamicNumericField(Context context, FormControl2 control) {
        super(context, control);
        mTextControlConfiguration = (TextControlConfiguration) mFormControl
                .getConfiguration();

        // add title and edit text fields
        mTitle = createTitle();
        addToFirstColumn(mTitle);

        mEditTextET = new EditText(context);
        setDefaultTextColor(mEditTextET);
        mEditTextET.setWidth(Utils.getPixelsFromDip(context, 210));
        // A phone keypad with decimal and signed flags; it can produce characters the pattern
        // rejects, so validate is what enforces the format.
        mEditTextET.setInputType(InputType.TYPE_CLASS_PHONE|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);

        if (mTextControlConfiguration != null) {
            mEditTextET.setText(mTextControlConfiguration.getInitialData());
            // A multi-line configuration turns single-line mode off.
            mEditTextET.setSingleLine(!mTextControlConfiguration
                    .getIsMultiLine());
            if (mTextControlConfiguration.getOptionalHint()) {
                mEditTextET.setHint(R.string.OptionalHint);
            }
        }

        // The touch listener returns false, so the field's own touch handling still runs after it.
        mEditTextET.setOnTouchListener(this);
        if (mFormControl.getConfiguration().getReadOnly()) {
            mEditTextET.setInputType(InputType.TYPE_NULL);
            mEditTextET.setEnabled(false);
        }

        addToSecondColumn(mEditTextET);
    }

    @Override
    public void setFocusListener(OnFocusChangeListener listener) {
        mEditTextET.setOnFocusChangeListener(listener);
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(mEditTextET.getText().toString());
    }

    @Override
    public void setValue(FieldValueBase2 fieldValue, boolean isLoading) {
        StringFieldValue2 v = (StringFieldValue2) fieldValue;
        if (v != null) {
            mEditTextET.setText(v.getValue());
        }
    }

    @Override
    public FieldValueBase2 getSelectedValue() {
        StringFieldValue2 ret = new StringFieldValue2();
        ret.setValue(mEditTextET.getText().toString());
        return ret;
    }

    @Override
    public void setError(CharSequence error) {
        mEditTextET.setError(error);
    }

    @Override
    public boolean isEventFired(String event, EditingContext editingContext,
                                FieldValueBase2 oldValue) {
        // Only the "ClearSignature" event is compared. getSelectedValue returns a new object each
        // time, so a null oldValue alone yields true; otherwise the texts are compared, for
        // example old "12" and new "12.5" gives true.
        if (event.equals("ClearSignature")) {
            StringFieldValue2 newValue = (StringFieldValue2) getSelectedValue();
            if ((oldValue == null && newValue != null)
                    || (oldValue != null && newValue == null)) {
                return true;
            }
            StringFieldValue2 old = (StringFieldValue2) oldValue;
            if (!old.getValue().equals(newValue.getValue())) {
                return true;
            }

        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Scrolls the parent to this control's y position, then clears and requests focus so
        // select-all-on-focus applies again and the whole text is selected for overwriting.
        scrollParentTo(0, (int) getY());
        mEditTextET.setSelectAllOnFocus(true);
        mEditTextET.clearFocus();
        mEditTextET.requestFocus();
        return false;
    }

    /**
     * Does nothing in this class; onTouch calls it with the control's y position.
     */
    public void scrollParentTo(int x, int y) {
    }

    @Override
    public void focus() {
        mEditTextET.requestFocus();
    }

    @Override
    public String validate() {
        // An empty field is an error here whether or not the control is mandatory.
        if (isEmpty()) {
            String err = getContext().getString(R.string.err_mandatory_field_not_filled);
            mEditTextET.setError(err);
            mEditTextET.requestFocus();
            return err;
        }
        // The check runs on the raw text, so surrounding spaces also fail the pattern.
        boolean isNumber = NUMERIC_PATTERN.matcher(mEditTextET.getText().toString()).matches();
        if (!isNumber) {
            String err = getContext().getString(R.string.err_numeric_field_required);
            mEditTextET.setError(err);
            mEditTextET.requestFocus();
            return err;
        }
        return null;
    }

}
