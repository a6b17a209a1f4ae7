/*
 * Shows read-only text in a form, either as a title and value pair split over the two columns or
 * as a single styled label inflated from a layout. The constructor chooses once: review mode or a
 * dynamic configuration gives the two-column pair, otherwise alignment, typeface, size, colours
 * and picture visibility come from InfoLabelConfiguration. setValue fills the label and, for
 * dynamic configurations, can unpack a JSON object into title and value. The control reports
 * itself as never empty, never saved and never focused.
 */
package com.renmeza.model_v2.controls.dynamic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.InfoLabelConfiguration;
import com.jalrorel.www.MoDel.Entities.StringFieldValue2;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicInfoLabel extends DynamicControlBase {

    private TextView mLabel;
    private TextView mTitle;
    private ImageView mPicture;
    private InfoLabelConfiguration mConfiguration;

    public DynamicInfoLabel(Context context, FormControl2 control, boolean isForReview) {
        super(context, control);
        mConfiguration = (InfoLabelConfiguration) mFormControl.getConfiguration();
        super.setOrientation(LinearLayout.VERTICAL);

        // mTitle exists only on this branch; setValue writes it only when the dynamic flag is set,
        // which also leads here.
        if (isForReview || mConfiguration.getDynamicConfiguration()) {
            mTitle = new TextView(context);
            mTitle.setText(mFormControl.getTitle());
            setDefaultTextColor(mTitle);
            Utils.setControlTextSize(mTitle);
            addToFirstColumn(mTitle);

            mLabel = new TextView(context);
            mLabel.setTypeface(null, Typeface.BOLD);
            setDefaultTextColor(mLabel);
            Utils.setControlTextSize(mLabel);
            addToSecondColumn(mLabel);
        } else {
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            // Horizontal placement in the table row comes from the centering flag, START
            // otherwise.
            if (mConfiguration.getCenterHorizontal()) {
                lp.gravity = Gravity.CENTER;
            } else {
                lp.gravity = Gravity.START;
            }
            super.setLayoutParams(lp);

            View l = setLayout(R.layout.dynamic_infolabel);
            // The aligner view stays only when vertical centering is requested.
            if (!mConfiguration.getCenterVertical())
                l.findViewById(R.id.aligner).setVisibility(View.GONE);

            mLabel = (TextView) l.findViewById(R.id.infoLabelTV);
            mLabel.setText(mConfiguration.getInitialData());

            // Bold and italic combine into BOLD_ITALIC; with neither set the inflated typeface is
            // kept.
            if (mConfiguration.getBold()) {
                if (mConfiguration.getItalic())
                    mLabel.setTypeface(null, Typeface.BOLD_ITALIC);
                else
                    mLabel.setTypeface(null, Typeface.BOLD);
            } else {
                if (mConfiguration.getItalic())
                    mLabel.setTypeface(null, Typeface.ITALIC);
            }
            Float sz = mConfiguration.getTextSize();
            // A positive configured size switches the label to the shared control text size from
            // Utils; null or zero keeps the layout's size.
            if (sz != null && sz > 0) {
                Utils.setControlTextSize(mLabel);
            }
            if (!TextUtils.isEmpty(mConfiguration.getForeColor())) {
                // Color.parseColor throws IllegalArgumentException for an unknown colour string;
                // it is logged and the label keeps its colour, so construction continues.
                try {
                    mLabel.setTextColor(Color.parseColor(mConfiguration.getForeColor()));
                } catch (IllegalArgumentException e) {
                    EventManager.logException(e);
                }
            }
            if (!TextUtils.isEmpty(mConfiguration.getBackColor())) {
                try {
                    mLabel.setBackgroundColor(Color.parseColor(mConfiguration.getBackColor()));
                } catch (IllegalArgumentException e) {
                    EventManager.logException(e);
                }
            }
            // The picture is looked up only to hide it, so mPicture stays null while it is shown.
            if (!mConfiguration.getShowPicture()) {
                mPicture = (ImageView) l.findViewById(R.id.reviewPictureIV);
                mPicture.setVisibility(View.GONE);
            }
            if (mConfiguration.getReadOnly()) {
                setEnabled(false);
            }
        }
    }

    public String getLabelText() {
        return mLabel.getText().toString();
    }

    public void setLabelText(String text) {
        mLabel.setText(text);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void setError(CharSequence error) {
        // do nothing
    }

    @Override
    public void setValue(FieldValueBase2 fieldValue, boolean isLoading) {
        StringFieldValue2 vField = (StringFieldValue2) fieldValue;
        String value = vField.getValue();
        // A null text leaves the label as is. With the dynamic flag, text starting with "{" is
        // read as JSON: {"Title":"Odometer","Value":"120"} sets the title to Odometer and the
        // label to 120. Both keys are read before either view changes, so a missing key or bad
        // JSON is logged and both keep their text. Any other text goes whole onto the label.
        if (value != null) {
            if (mConfiguration.getDynamicConfiguration() && value.startsWith("{")) {
                JSONObject obj;
                try {
                    obj = new JSONObject(value);
                    String title = obj.getString("Title");
                    String dVal = obj.getString("Value");

                    mTitle.setText(title);
                    mLabel.setText(dVal);
                } catch (JSONException e) {
                    EventManager.logException(e);
                }
            } else {
                mLabel.setText(value);
            }
        }
    }

    @Override
    public FieldValueBase2 getSelectedValue() {
        StringFieldValue2 ret = new StringFieldValue2();
        // The value is the label's current text, whether set by configuration or by setValue.
        if (mLabel != null) {
            ret.setValue(mLabel.getText().toString());
        }
        return ret;
    }

    @Override
    public boolean shouldSave() {
        return false;
    }

    @Override
    public boolean shouldFocus() {
        return false;
    }

}
