/*
 * Confirmation for deleting one picture, identified by its guid, that reports yes or no together
 * with that guid to the host activity. newInstance puts the warning, title and guid in the
 * arguments. onCreateView reads the warning and guid back and captures them in the button
 * handlers, so each callback tells the host which picture the answer is about. onAttach enforces
 * IRemovePictureConfirmationListener for the casts in the handlers. Yes cancels the dialog after
 * notifying the host; No only notifies.
 */
package com.renmeza.model_v2.controls.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renmeza.model_v2.R;

public class RemovePictureConfirmationDialogFragment extends DialogFragment {

    public interface IRemovePictureConfirmationListener {
        void onRemovePictureConfirmed(final DialogInterface dialog, final String pictureGuid);

        void onRemovePictureCanceled(final DialogInterface dialog, final String pictureGuid);
    }

    public static final String ARG_MSG = "message";
    public static final String ARG_TITLE = "title";
    /**
     * Key for the guid that both callbacks pass back to the host.
     */
    public static final String ARG_PICTURE_GUID = "picture_guid";

    public static RemovePictureConfirmationDialogFragment newInstance(final String pictureGuid, final CharSequence warning, final String title) {
        RemovePictureConfirmationDialogFragment frag = new RemovePictureConfirmationDialogFragment();

        Bundle args = new Bundle();
        args.putCharSequence(ARG_MSG, warning);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_PICTURE_GUID, pictureGuid);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        setCancelable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof IRemovePictureConfirmationListener))
            throw new ClassCastException(activity.toString() + " must implement IRemovePictureConfirmationListener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Inflate our custom view */
    final CharSequence warning = this.getArguments().getCharSequence(ARG_MSG);
    // Read once when the view is built and captured by both handlers. A missing key gives null,
    // and that null is what the callbacks receive.
    final String pictureGuid = this.getArguments().getString(ARG_PICTURE_GUID);

        View view = inflater.inflate(R.layout.alert_dialog, null, false);


        final Dialog dlg = this.getDialog();
        // Makes the Dialog itself cancelable, so the back key can close it without calling either
        // listener method.
        dlg.setCancelable(true);

        Button yesBTN = (Button) view.findViewById(R.id.yesBTN);
        Button noBTN = (Button) view.findViewById(R.id.noBTN);
        TextView messageTV = (TextView) view.findViewById(R.id.messageTV);

        messageTV.setText(warning);

		/* No title on dialog */
        Dialog theDialog = this.getDialog();
        theDialog.requestWindowFeature(DialogFragment.STYLE_NO_TITLE);

        yesBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IRemovePictureConfirmationListener userActionListener = (IRemovePictureConfirmationListener) RemovePictureConfirmationDialogFragment.this.getActivity();
                userActionListener.onRemovePictureConfirmed(dlg, pictureGuid);
                // Called only after onRemovePictureConfirmed returns.
                dlg.cancel();
            }
        });

        noBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IRemovePictureConfirmationListener userActionListener = (IRemovePictureConfirmationListener) RemovePictureConfirmationDialogFragment.this.getActivity();
                // No cancel here; closing the dialog after a "no" is left to the host.
                userActionListener.onRemovePictureCanceled(dlg, pictureGuid);
            }
        });

        return view;
    }
}
