/*
 * Builds a vertical form control that asks whether the customer wants the form by e-mail, with a
 * Yes/No radio group above an address field and a CC field. The radio group drives visibility
 * through onCheckedChanged: choosing No hides both labels and both fields, and any other choice
 * shows them. The constructor seeds defaults from EmailControlConfiguration, setValue restores a
 * saved EmailFieldValue2, and getSelectedValue packs both texts plus a disabled flag taken from
 * the radio choice. validate checks the addresses against one shared pattern only while No is not
 * selected, and stops at the first bad field.
 */
package com.renmeza.model_v2.controls.dynamic;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.EmailControlConfiguration;
import com.jalrorel.www.MoDel.Entities.EmailFieldValue2;
import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.Utils;

import java.util.regex.Pattern;

public class DynamicEmailControl extends DynamicControlBase implements IValidatable, RadioGroup.OnCheckedChangeListener {

    /**
     * View ids given to the No and Yes buttons; the listener, isEmpty, validate and
     * getSelectedValue compare getCheckedRadioButtonId against these values.
     */
    private static final int RG_CHECKED_NO = 2;
    private final static int RG_CHECKED_YES = 1;

    private EmailControlConfiguration mEmailControlConfiguration;
    private TableRow.LayoutParams mLayoutParams;
    private TextView mTitleTV;
    private RadioGroup mAnswersRG;
    private EditText mCcET;
    private EditText mEmailET;
    private TextView mCcTV;
    private TextView mEmailTV;

    public DynamicEmailControl(Context context, FormControl2 control) {
        super(context, control);

        // The cast yields null when the control has no configuration, which the defaults block
        // below checks before reading it.
        mEmailControlConfiguration = (EmailControlConfiguration) mFormControl
                .getConfiguration();

        super.setOrientation(VERTICAL);
        mLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        super.setLayoutParams(mLayoutParams);

        mTitleTV = new TextView(context);
        mTitleTV.setText(R.string.would_the_customer_like_to_receive_delivery_form_by_e_mail);
        setDefaultTextColor(mTitleTV);
        Utils.setControlTextSize(mTitleTV);
        super.addView(mTitleTV);

        // set params for radio buttons
        RadioGroup.LayoutParams rgParams = new RadioGroup.LayoutParams(context, null);
        // These params go to the Yes button, leaving a 10 dip gap before No in the horizontal
        // group.
        rgParams.setMargins(0, 0, Utils.getPixelsFromDip(context, 10), 0);

        RadioButton btnYes = new RadioButton(context);
        btnYes.setText(R.string.btn_yes);
        btnYes.setId(RG_CHECKED_YES);
        btnYes.setId(RG_CHECKED_YES);
        btnYes.setButtonDrawable(R.drawable.radiobutton_selector);
        btnYes.setLayoutParams(rgParams);
        RadioButton btnNo = new RadioButton(context);
        btnNo.setText(R.string.btn_no);
        btnNo.setId(RG_CHECKED_NO);
        btnNo.setButtonDrawable(R.drawable.radiobutton_selector);

        btnYes.setId(RG_CHECKED_YES);
        btnYes.setLayoutParams(rgParams);

        mAnswersRG = new RadioGroup(context);
        mAnswersRG.setOrientation(HORIZONTAL);
        mAnswersRG.addView(btnYes);
        mAnswersRG.addView(btnNo);
        // Registering the listener before the default check below means that check already runs
        // onCheckedChanged and sets the fields' visibility.
        mAnswersRG.setOnCheckedChangeListener(this);

        super.addView(mAnswersRG);

        mCcTV = new TextView(context);
        mCcTV.setText(R.string.cc);
        setDefaultTextColor(mCcTV);
        Utils.setControlTextSize(mCcTV);

        mCcET = new EditText(context);
        mCcET.setSingleLine();
        setDefaultTextColor(mCcET);
        Utils.setControlTextSize(mCcET);

        mEmailTV = new TextView(context);
        mEmailTV.setText(R.string.email_address);
        setDefaultTextColor(mEmailTV);
        Utils.setControlTextSize(mEmailTV);

        mEmailET = new EditText(context);
        mEmailET.setSingleLine();
        setDefaultTextColor(mEmailET);
        Utils.setControlTextSize(mEmailET);

        // fill with default value:
        mAnswersRG.check(RG_CHECKED_YES);
        // Yes was just checked as the default; it is replaced by No when CC is disabled or the
        // configuration asks for No by default. For example, getDisableEmailCC true and
        // getDefaultAnswerNo false gives No, so the fields start hidden.
        if (mEmailControlConfiguration != null) {
            if (mEmailControlConfiguration.getDisableEmailCC() || mEmailControlConfiguration.getDefaultAnswerNo()) {
                mAnswersRG.check(RG_CHECKED_NO);
            }
            mCcET.setText(mEmailControlConfiguration.getInitialEmailCC());
            mEmailET.setText(mEmailControlConfiguration.getInitialEmail());
            // The configured question replaces the built-in title text set earlier.
            mTitleTV.setText(mEmailControlConfiguration.getQuestion());
            // Uses the field's label as the hint, with the optional label appended in parentheses.
            if (mEmailControlConfiguration.getCCEmailOptionalHint()) {
                // With a label text L and an optional text O, the hint reads "L (O)".
                mCcET.setHint(String.format("%s (%s)", mCcTV.getText()
                        .toString(), getContext().getString(
                        R.string.optional)));
            }
            if (mEmailControlConfiguration.getInitialEmailOptionalHint()) {
                mEmailET.setHint(String.format("%s (%s)", mEmailTV.getText()
                        .toString(), getContext().getString(
                        R.string.optional)));
            }
        }

        // A red title is the only marker of a mandatory control here.
        if (isMandatory()) {
            mTitleTV.setTextColor(Color.RED);
        }

        // TYPE_NULL stops keyboard input and disabling blocks edits; both fields keep their text.
        if (mFormControl.getConfiguration().getReadOnly()) {
            mEmailET.setInputType(InputType.TYPE_NULL);
            mEmailET.setEnabled(false);
            mCcET.setInputType(InputType.TYPE_NULL);
            mCcET.setEnabled(false);
        }

        // The fields are added last, so they sit under the radio group in this order: address
        // label, address, CC label, CC.
        super.addView(mEmailTV);
        super.addView(mEmailET);
        super.addView(mCcTV);
        super.addView(mCcET);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only No hides the fields; the default branch covers Yes and also -1, the id reported
        // when the group is cleared.
        switch (checkedId) {
            case RG_CHECKED_NO:
                mCcTV.setVisibility(View.GONE);
                mEmailTV.setVisibility(View.GONE);
                mEmailET.setVisibility(View.GONE);
                mCcET.setVisibility(View.GONE);
                break;
            default:
                mCcTV.setVisibility(View.VISIBLE);
                mEmailTV.setVisibility(View.VISIBLE);
                mEmailET.setVisibility(View.VISIBLE);
                mCcET.setVisibility(View.VISIBLE);
                break;
        }
    }

    public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("(([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)(\\s*(;|,)\\s*|\\s*$))+");

    private boolean validateEmail(String email) {
        // matches() requires the whole string to fit the pattern, not just part of it.
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    /**
     * Errors are set directly on the address and CC fields in validate instead.
     */
    @Override
    public void setError(CharSequence error) {
    }

    @Override
    public boolean isEmpty() {
        // No counts as filled; otherwise the control is empty when Yes is not checked or the
        // address is blank. For example, Yes with an empty address returns true.
        if (mAnswersRG.getCheckedRadioButtonId() == RG_CHECKED_NO) {
            return false;
        }

        return (mAnswersRG.getCheckedRadioButtonId() != RG_CHECKED_YES || TextUtils
                .isEmpty(mEmailET.getText().toString()));
    }

    @Override
    public void setValue(FieldValueBase2 fieldValue, boolean isLoading) {
        EmailFieldValue2 value = (EmailFieldValue2) fieldValue;
        // A null value leaves the current state. A disabled value checks No and leaves the texts
        // untouched; otherwise Yes is checked and both texts are replaced.
        if (value != null) {
            if (value.getDisabled()) {
                mAnswersRG.check(RG_CHECKED_NO);
            } else {
                mAnswersRG.check(RG_CHECKED_YES);
                mEmailET.setText(value.getEmail());
                mCcET.setText(value.getEmailCC());
            }
        }
    }

    @Override
    public FieldValueBase2 getSelectedValue() {
        EmailFieldValue2 ret = new EmailFieldValue2();
        // Both texts are stored even while No hides them, and any checked id other than Yes
        // produces disabled true.
        ret.setEmail(mEmailET.getText().toString());
        ret.setEmailCC(mCcET.getText().toString());

        if (mAnswersRG.getCheckedRadioButtonId() == RG_CHECKED_YES) {
            ret.setDisabled(false);
        } else {
            ret.setDisabled(true);
        }

        return ret;
    }

    @Override
    public String validate() {
        // With No selected nothing is checked. An empty address passes, a non-empty one must
        // match; an empty CC passes too. The first failing field gets the error marker and focus,
        // and its message is returned; null means valid.
        if (mAnswersRG.getCheckedRadioButtonId() == RG_CHECKED_NO) {
            return null;
        }
        String email = mEmailET.getText().toString();
        if (!TextUtils.isEmpty(email) && !validateEmail(email)) {
            String err = getContext().getString(
                    R.string.err_email_incorrect);
            mEmailET.setError(err);
            mEmailET.requestFocus();
            return err;
        }

        String cc = mCcET.getText().toString();
        if (TextUtils.isEmpty(cc)) {
            return null;
        }

        if (!validateEmail(cc)) {
            String err = getContext()
                    .getString(R.string.err_email_incorrect);
            mCcET.setError(err);
            mCcET.requestFocus();
            return err;
        }

        return null;
    }

}
