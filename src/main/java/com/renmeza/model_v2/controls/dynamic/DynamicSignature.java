/*
 * Builds a vertical column inside the control holding a title, optional conditions text, a drawing
 * pad, a clear button, person name, signed-for-by, an on-behalf-of checkbox and an optional nested
 * email control. The drawing is kept in two places: the pad's bitmap, and mEncodedImage with its
 * capture time, which onSigned refreshes at the end of each stroke. setValue pushes a stored
 * SignatureFieldValue2 into the fields and widgets, and getSelectedValue reads them back, taking
 * the name, signed-for-by and checkbox straight from the widgets at call time. Read-only can come
 * from the configuration or from setReadOnly, and the pad, clear button and name field are enabled
 * only while neither asks for it. The clear receiver is registered only while the view is
 * attached.
 */
package com.renmeza.model_v2.controls.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.EmailFieldValue2;
import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.FormControlType;
import com.jalrorel.www.MoDel.Entities.RecordedDriverDetailsShown;
import com.jalrorel.www.MoDel.Entities.SignatureConfiguration;
import com.jalrorel.www.MoDel.Entities.SignatureFieldValue2;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.LocalEvents;
import com.renmeza.model_v2.common.Utils;

import java.io.ByteArrayOutputStream;
import java.util.Date;

/**
 * Signature drawn with a finger on a pad. The drawing is kept as a Base64 PNG with the time it was
 * captured, next to the person name, "signed for by", "on behalf of" and the email part the
 * configuration asks for. The pad is cleared by its button and by the signature_clear broadcast
 * when the configuration clears it on previous changes.
 */
public class DynamicSignature extends DynamicControlBase implements ISupportsReadonly, IValidatable {

    private SignatureConfiguration mConfiguration;
    private TextView mTitleTV;
    private SignaturePad mPad;
    private Button mClearBTN;
    private EditText mPersonNameET;
    private EditText mSignedForByET;
    private CheckBox mOnBehalfOfCB;
    private DynamicEmailControl mEmailControl;
    private boolean mIsReadOnly;

    /**
     * Base64 PNG of everything drawn so far, or null when nothing is signed; isEmpty goes by this
     * field alone.
     */
    private String mEncodedImage;
    private Date mCaptureDate;
    /**
     * Null until a signature is captured or loaded; clear sets it to 0, not null, so a cleared
     * control reports offset 0 next to a null date.
     */
    private Integer mCaptureDateOffset;
    /**
     * Starts from the configuration and is replaced only by a stored value that carries its own.
     */
    private RecordedDriverDetailsShown mRecordedDriverDetailsShown;

    public DynamicSignature(Context context, FormControl2 control) {
        super(context, control);

        // The control's configuration must be a SignatureConfiguration, or the cast throws
        // ClassCastException.
        mConfiguration = (SignatureConfiguration) mFormControl.getConfiguration();
        mRecordedDriverDetailsShown = mConfiguration.getRecordedDriverDetailsShown();

        // A table row lays its children out side by side, so the parts are stacked in one column
        // that takes the whole row.
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        super.addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2f));

        mTitleTV = createTitle();
        content.addView(mTitleTV);

        if (!TextUtils.isEmpty(mConfiguration.getConditions())) {
            TextView conditionsTV = new TextView(context);
            conditionsTV.setText(mConfiguration.getConditions());
            setDefaultTextColor(conditionsTV);
            Utils.setControlTextSize(conditionsTV);
            content.addView(conditionsTV);
        }

        mPad = new SignaturePad(context);
        // The pad fills the column's width at a fixed height of 150 dip.
        content.addView(mPad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Utils.getPixelsFromDip(context, 150)));

        mClearBTN = new Button(context);
        mClearBTN.setText(R.string.btn_clear_signature);
        mClearBTN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing comes before notifying, so the listener already sees an empty value
                // with no image and no date.
                clear();
                notifyChanged();
            }
        });
        content.addView(mClearBTN);

        mPersonNameET = new EditText(context);
        mPersonNameET.setSingleLine();
        setDefaultTextColor(mPersonNameET);
        Utils.setControlTextSize(mPersonNameET);
        // Prefilled from the configuration; setValue overwrites it with the stored name.
        mPersonNameET.setText(mConfiguration.getPersonName());
        if (!TextUtils.isEmpty(mConfiguration.getPersonNameHint())) {
            mPersonNameET.setHint(mConfiguration.getPersonNameHint());
        } else {
            mPersonNameET.setHint(R.string.signature_person_name);
        }
        // The field is hidden only when both flags are off, and it is still created and still read
        // by getSelectedValue.
        if (!mConfiguration.getShowPrintableName() && !mConfiguration.getShowPersonFullName()) {
            mPersonNameET.setVisibility(View.GONE);
        }
        content.addView(mPersonNameET);

        mSignedForByET = new EditText(context);
        mSignedForByET.setSingleLine();
        setDefaultTextColor(mSignedForByET);
        Utils.setControlTextSize(mSignedForByET);
        mSignedForByET.setHint(R.string.signature_signed_for_by);
        mSignedForByET.setText(mConfiguration.getSignedForBy());
        if (!mConfiguration.getShowSignedForBy()) {
            mSignedForByET.setVisibility(View.GONE);
        }
        content.addView(mSignedForByET);

        mOnBehalfOfCB = new CheckBox(context);
        mOnBehalfOfCB.setText(R.string.signature_on_behalf_of);
        setDefaultTextColor(mOnBehalfOfCB);
        Utils.setControlTextSize(mOnBehalfOfCB);
        if (!mConfiguration.getShowOnBehalfOf()) {
            mOnBehalfOfCB.setVisibility(View.GONE);
        }
        content.addView(mOnBehalfOfCB);

        // The email part is the email control itself, built on the signature's email
        // configuration.
        if (mConfiguration.getEmailControl() != null) {
            // A throwaway FormControl2 with just a type and a configuration is enough to build the
            // nested email control.
            FormControl2 emailControl = new FormControl2();
            emailControl.setType(FormControlType.EmailControl);
            emailControl.setConfiguration(mConfiguration.getEmailControl());
            mEmailControl = new DynamicEmailControl(context, emailControl);
            content.addView(mEmailControl);
        }

        // Only the pad and the clear button depend on this flag here; the name field goes through
        // updatePersonNameEditable below.
        if (mConfiguration.getReadOnly()) {
            mPad.setEnabled(false);
            mClearBTN.setEnabled(false);
        }
        updatePersonNameEditable();
    }

    // The configuration can turn name editing off after the control is built.
    private void updatePersonNameEditable() {
        // The name is editable only when the configuration allows editing and neither this
        // control's nor the configuration's read-only flag is set.
        mPersonNameET.setEnabled(mConfiguration.getIsPersonNameEditable() && !mIsReadOnly && !mConfiguration.getReadOnly());
    }

    /**
     * Each change drops the error shown on the title before the listener hears of it.
     */
    private void notifyChanged() {
        setError(null);
        if (mChangeListener != null) {
            mChangeListener.onDynamicControlChange(this);
        }
    }

    /**
     * Runs at the end of each stroke and re-encodes the whole bitmap, so the stored image holds
     * all strokes so far, and the capture time becomes the end of the latest stroke.
     */
    private void onSigned() {
        mEncodedImage = mPad.getEncodedImage();
        mCaptureDate = Global.getCurrentTime();
        mCaptureDateOffset = Utils.getTimeOffset(mCaptureDate);
        notifyChanged();
    }

    /**
     * Resets both the pad and the stored value but notifies no one; the clear button notifies
     * afterwards, the broadcast receiver does not.
     */
    private void clear() {
        mPad.clear();
        mEncodedImage = null;
        mCaptureDate = null;
        mCaptureDateOffset = 0;
    }

    private BroadcastReceiver mSignatureClearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The editing context has cleared the stored signatures configured this way.
            if (mConfiguration.getClearOnPreviousChanges()) {
                // Nothing is notified here and the title error is left as it was.
                clear();
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while attached, and onDetachedFromWindow undoes it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mSignatureClearReceiver,
                new IntentFilter(LocalEvents.SIGNATURE_CLEAR));
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mSignatureClearReceiver);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean isEmpty() {
        // The name, signed-for-by and email parts do not count; only a missing image makes the
        // control empty.
        return mEncodedImage == null;
    }

    @Override
    public void setError(CharSequence error) {
        mTitleTV.setError(error);
    }

    @Override
    public void setValue(FieldValueBase2 fieldValue, boolean saveOnly) {
        // A null value leaves every part as it was, including the configuration's prefilled name.
        SignatureFieldValue2 value = (SignatureFieldValue2) fieldValue;
        if (value == null) {
            return;
        }
        mEncodedImage = value.getEncodedImage();
        mCaptureDate = value.getCaptureDate();
        mCaptureDateOffset = value.getCaptureDateOffset();
        if (value.getRecordedDriverDetailsShown() != null) {
            mRecordedDriverDetailsShown = value.getRecordedDriverDetailsShown();
        }
        // The pad is cleared first and then shows the decoded image, if the string decodes to one.
        mPad.setEncodedImage(mEncodedImage);
        mPersonNameET.setText(value.getPersonName());
        mSignedForByET.setText(value.getSignedForBy());
        mOnBehalfOfCB.setChecked(value.getIsSignedOnBehalfOf());
        // A value with no email leaves the nested control holding whatever it already had.
        if (mEmailControl != null && value.getEmail() != null) {
            mEmailControl.setValue(value.getEmail(), saveOnly);
        }
        updatePersonNameEditable();
    }

    @Override
    public FieldValueBase2 getSelectedValue() {
        // A new value is built on every call, so changes made to it afterwards do not reach the
        // control.
        SignatureFieldValue2 value = new SignatureFieldValue2();
        value.setEncodedImage(mEncodedImage);
        value.setCaptureDate(mCaptureDate);
        value.setCaptureDateOffset(mCaptureDateOffset);
        value.setPersonName(Utils.getText(mPersonNameET));
        value.setSignedForBy(Utils.getText(mSignedForByET));
        value.setIsSignedOnBehalfOf(mOnBehalfOfCB.isChecked());
        value.setRecordedDriverDetailsShown(mRecordedDriverDetailsShown);
        if (mEmailControl != null) {
            value.setEmail((EmailFieldValue2) mEmailControl.getSelectedValue());
        }
        return value;
    }

    @Override
    public String validate() {
        // Only the email part is checked; whether anything was drawn is reported through isEmpty
        // instead.
        return mEmailControl == null ? null : mEmailControl.validate();
    }

    @Override
    public boolean isReadOnly() {
        return mIsReadOnly;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        mIsReadOnly = readOnly;
        // The configuration's read-only flag wins: passing false here does not enable a pad the
        // configuration made read-only.
        mPad.setEnabled(!readOnly && !mConfiguration.getReadOnly());
        mClearBTN.setEnabled(!readOnly && !mConfiguration.getReadOnly());
        updatePersonNameEditable();
    }

    /**
     * Drawing surface: each touch stroke is drawn into a bitmap, and the bitmap is encoded when a
     * stroke ends.
     */
    private class SignaturePad extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        /**
         * Null until the first stroke or a loaded image; once created, its size stays fixed even
         * when the view is resized.
         */
        private Bitmap mBitmap;
        private Canvas mCanvas;

        SignaturePad(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(Utils.getPixelsFromDip(context, 3));
        }

        private void ensureBitmap() {
            if (mBitmap == null) {
                // Before layout the view is 0 by 0, so the bitmap falls back to 300 by 150 dip; a
                // pad laid out at 1080 by 450 px gets a bitmap of exactly that size.
                int width = getWidth() > 0 ? getWidth() : Utils.getPixelsFromDip(getContext(), 300);
                int height = getHeight() > 0 ? getHeight() : Utils.getPixelsFromDip(getContext(), 150);
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBitmap);
            }
        }

        /**
         * Dropping the bitmap means the next stroke creates a new one at the pad's current size.
         */
        void clear() {
            mPath.reset();
            mBitmap = null;
            mCanvas = null;
            invalidate();
        }

        void setEncodedImage(String encodedImage) {
            clear();
            if (encodedImage != null) {
                // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which
                // propagates out of setValue.
                byte[] data = Base64.decode(encodedImage, Base64.DEFAULT);
                // decodeByteArray returns null when the bytes are not an image, and the pad then
                // stays blank.
                Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (image != null) {
                    // A decoded bitmap is immutable and a Canvas can only draw on a mutable one,
                    // so the image is copied as a mutable ARGB_8888 bitmap before new strokes go
                    // onto it.
                    mBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
                    mCanvas = new Canvas(mBitmap);
                }
            }
        }

        String getEncodedImage() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The bitmap must already exist; onSigned is called only after ensureBitmap has run in
            // ACTION_UP. PNG is lossless, so the quality argument has no effect.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            // DEFAULT inserts line breaks into the output, which Base64.decode with DEFAULT
            // accepts again in setEncodedImage.
            return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isEnabled()) {
                // Returning false for ACTION_DOWN means this view receives no further events for
                // that gesture.
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The page must not scroll while signing.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The bitmap is created at the first touch, by which time the pad has normally
                    // been laid out.
                    ensureBitmap();
                    mPath.reset();
                    mPath.moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves only extend the path in memory; onDraw paints it over the bitmap until
                    // the stroke ends.
                    mPath.lineTo(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    // A clear arriving between down and up drops the bitmap, so it is created
                    // again before drawing.
                    ensureBitmap();
                    mPath.lineTo(x, y);
                    // The finished stroke is burned into the bitmap, and the path is emptied so
                    // onDraw does not paint it twice.
                    mCanvas.drawPath(mPath, mPaint);
                    mPath.reset();
                    onSigned();
                    break;
                default:
                    // For other actions, such as ACTION_CANCEL, the partial path stays until the
                    // next ACTION_DOWN resets it, and nothing is redrawn.
                    return false;
            }
            invalidate();
            // Returning true after ACTION_DOWN keeps the move and up events of the gesture coming
            // to this view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mBitmap != null) {
                // Committed strokes come first and the stroke in progress is painted over them.
                canvas.drawBitmap(mBitmap, 0, 0, null);
            }
            canvas.drawPath(mPath, mPaint);
        }
    }
}
