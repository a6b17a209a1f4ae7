/*
 * Shows a picture and its comment in a read-only, cancelable alert dialog. newInstance packs the
 * title, comment, picture guid and vehicle id into the arguments. onCreateDialog reads them back
 * and inflates the comment layout through a light-themed inflater. It then either starts an
 * asynchronous load of the picture through BackgroundImageWorker or shows a placeholder drawable
 * when no guid was given. The OK button has no listener, so pressing it closes the dialog without
 * notifying the host.
 */
package com.renmeza.model_v2.controls.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.BackgroundImageWorker;

public final class PictureCommentViewDialogFragment extends DialogFragment {

    /**
     * The keys are private, so callers can supply these values only through newInstance.
     */
    private static String ARG_PIC_GUID = "arg_pic_guid";
    private static String ARG_COMMENT = "arg_comment";
    private static String ARG_TITLE = "arg_title";
    private static String ARG_VEHICLE_ID = "arg_vehicle_id";

    private TextView mCommentTV;
    private ImageView mPhotoIV;

    public static PictureCommentViewDialogFragment newInstance(String title, String commentText, String pictureGuid,
        long vehicleId) {
        PictureCommentViewDialogFragment frag = new PictureCommentViewDialogFragment();

        // Supply arguments
        Bundle args = new Bundle();
        args.putString(ARG_PIC_GUID, pictureGuid);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_COMMENT, commentText);
        args.putLong(ARG_VEHICLE_ID, vehicleId);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this.getActivity());

        // Create view explicitly with a light-themed inflater
        Context alertDialogThemedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light);
        // cloneInContext keeps the activity inflater but resolves theme attributes against Holo
        // Light, so the widgets in dialog_view_comment take the light theme whatever theme the
        // activity uses.
        LayoutInflater inflater = getActivity().getLayoutInflater().cloneInContext(alertDialogThemedContext);
        View dialogContentView = inflater.inflate(R.layout.dialog_view_comment, null, false);
        // A white background to match the light-themed widgets inflated above.
        dialogContentView.setBackgroundColor(Color.parseColor("#ffffff"));

        long vehicleId = this.getArguments().getLong(ARG_VEHICLE_ID);
        String pictureGuid = this.getArguments().getString(ARG_PIC_GUID);
        String commentText = this.getArguments().getString(ARG_COMMENT);
        String title = this.getArguments().getString(ARG_TITLE);

        // A null title falls back to the picture_comment string resource. An empty string is still
        // used as given.
        if (title == null)
            dlgBuilder.setTitle(R.string.picture_comment);
        else
            dlgBuilder.setTitle(title);

        mCommentTV = (TextView) dialogContentView.findViewById(R.id.commentTV);
        // A null comment leaves the text view empty.
        mCommentTV.setText(commentText);

        mPhotoIV = (ImageView) dialogContentView.findViewById(R.id.comment_photoIV);
        // The worker is built with the application context rather than the activity, and it gets
        // the vehicle id along with the guid.
        if (pictureGuid != null) {
            // Async image load
            new BackgroundImageWorker(vehicleId, true, getActivity().getApplicationContext()).loadImage(pictureGuid, (ImageView) mPhotoIV);

        } else {
            // A null guid shows the no_image_land placeholder instead of starting a load.
            mPhotoIV.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.no_image_land));
        }

        // No listener for the button click
        dlgBuilder.setView(dialogContentView).setCancelable(true).setPositiveButton(R.string.ok_upper, null);

        // Create dialog and return
        return dlgBuilder.create();
    }
}
