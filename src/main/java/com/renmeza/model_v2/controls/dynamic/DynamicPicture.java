/*
 * Displays a stored picture in a form through an ImageView inflated from a layout. It keeps its
 * own FormControl2 reference and answers identity, type, configuration and mandatory queries from
 * it. setValue records a PictureFieldValue2 and, when it carries a guid, has BackgroundImageWorker
 * load the image for the editing context's vehicle into the view; getSelectedValue returns that
 * same object. Size, focus-listener and error calls are ignored, and the control reports itself as
 * never empty and never wanting focus.
 */
package com.renmeza.model_v2.controls.dynamic;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

import com.jalrorel.www.MoDel.Entities.ControlConfigurationBase;
import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.FormControlType;
import com.jalrorel.www.MoDel.Entities.PictureConfiguration;
import com.jalrorel.www.MoDel.Entities.PictureFieldValue2;
import com.jalrorel.www.MoDel.Entities.PreferredLayout;
import com.renmeza.model_v2.EditingContext;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.BackgroundImageWorker;

public class DynamicPicture extends DynamicControlBase implements IDynamicControl {

    private final ImageView mImageView;
    private PictureConfiguration mConfiguration;
    /**
     * Hides the base class's form-control field; every accessor here reads this one, set in the
     * constructor.
     */
    private FormControl2 mFormControl;
    private EditingContext mEditingContext;
    private PictureFieldValue2 mValue;

    public DynamicPicture(Context context, FormControl2 control, EditingContext ec) {
        // The base is built from the context alone, so the identity accessors below rely on this
        // class's own field.
        super(context);
        setOrientation(VERTICAL);
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        // Zero margins and padding with top-left gravity keep the picture flush in its cell.
        params.setMargins(0, 0, 0, 0);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        super.setPadding(0, 0, 0, 0);
        super.setLayoutParams(params);

        View layout = setLayout(R.layout.dynamic_picture);
        mImageView = (ImageView) layout.findViewById(R.id.dynamicPictureIV);

        mFormControl = control;
        mConfiguration = (PictureConfiguration) mFormControl.getConfiguration();
        mEditingContext = ec;
        if (mFormControl.getConfiguration().getReadOnly()) {
            setEnabled(false);
        }
    }

    @Override
    public long getControlId() {
        return mFormControl.getId();
    }

    @Override
    public String getName() {
        return mFormControl.getName_();
    }

    @Override
    public String getTitle() {
        return mFormControl.getTitle();
    }

    @Override
    public FormControlType getType() {
        return mFormControl.getType();
    }

    @Override
    public ControlConfigurationBase getConfiguration() {
        return mConfiguration;
    }

    @Override
    public boolean isMandatory() {
        return mFormControl.getIsMandatory();
    }

    @Override
    public void setValue(FieldValueBase2 fieldValue, boolean isLoading) {
        // Any other value, null included, clears mValue, since instanceof is false for null.
        if(fieldValue instanceof PictureFieldValue2){
            mValue = (PictureFieldValue2) fieldValue;
            String guid = mValue.getGuid();
            long vehicleId = mEditingContext.getVehicleId();
            // With an empty guid nothing is loaded. Each call builds a fresh worker on the
            // application context for the vehicle from the editing context.
            if(!TextUtils.isEmpty(guid)){
                BackgroundImageWorker worker = new BackgroundImageWorker(vehicleId, true, getContext().getApplicationContext());
                worker.loadImage(guid, mImageView);
            }
        }
        else{
            mValue = null;
        }
    }

    @Override
    public FieldValueBase2 getSelectedValue() {
        return mValue;
    }

    @Override
    public boolean isEventFired(String event, EditingContext editingContext,
                                FieldValueBase2 oldValue) {
        return false;
    }

    @Override
    public void setError(CharSequence error) {
        // do nothing
    }

    @Override
    public void show() {
        // show and hide switch between VISIBLE and GONE, so a hidden picture takes no space in the
        // layout.
        super.setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        super.setVisibility(GONE);
    }

    @Override
    public void setWidth(int width) {

    }

    @Override
    public void setHeight(int height) {

    }

    @Override
    public PreferredLayout getPreferredLayout() {
        // Reads the cast configuration, so a configuration of another type would already have
        // failed in the constructor.
        return mConfiguration.getPreferredLayout();
    }

    @Override
    public View getToolkitUIElement() {
        return this;
    }

    @Override
    public boolean isControlFocusable() {
        return true;
    }

    @Override
    public void setFocusListener(OnFocusChangeListener listener) {
        // not applicable
    }

    @Override
    public boolean shouldFocus() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

}
