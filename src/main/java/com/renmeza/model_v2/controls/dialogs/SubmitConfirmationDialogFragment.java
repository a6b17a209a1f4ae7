/*
 * Asks the user to confirm a submit for one vehicle, using the same alert_dialog layout as the
 * removal dialog. newInstance stores the message, title and vehicle id in the arguments. onCreate
 * makes the fragment frameless and non-cancelable, and onCreateView shows the message and wires
 * the two buttons to IConfirmationListener. Only the confirm path passes the vehicle id; the
 * cancel path passes just the dialog.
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

/**
 * Dialog to confirm users choice to press 'submit'
 * <p/>
 * Launch with: submitDialog.show(getFragmentManager(), SubmitConfirmationDialogFragment.class.getName());
 */
public class SubmitConfirmationDialogFragment extends DialogFragment {

    public static final String ARG_MSG = "message";
    public static final String ARG_TITLE = "title";
    public static final String ARG_VEHICLE_ID = "vehicle_id";

    public static SubmitConfirmationDialogFragment newInstance(CharSequence msg, String t, long vehID) {
        SubmitConfirmationDialogFragment f = new SubmitConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence(ARG_MSG, msg);
        args.putString(ARG_TITLE, t);
        args.putLong(ARG_VEHICLE_ID, vehID);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the dialog's own frame, so the inflated layout supplies the whole
        // look, including its buttons.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        setCancelable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checking at attach time makes a host without the listener fail immediately, rather than
        // at the cast inside a click handler.
        if (!(activity instanceof IConfirmationListener))
            throw new ClassCastException(activity.toString() + " must implement IConfirmationListener");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View alerView = inflater.inflate(R.layout.alert_dialog, null, false);

        Button yesButton = (Button) alerView.findViewById(R.id.yesBTN);
        Button noButton = (Button) alerView.findViewById(R.id.noBTN);
        TextView messageTV = (TextView) alerView.findViewById(R.id.messageTV);
        messageTV.setText(getArguments().getCharSequence(ARG_MSG));

        // The dialog already exists when the view is built, so it is captured here and passed to
        // the host, which can then dismiss it.
        final Dialog d = getDialog();

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((IConfirmationListener) getActivity()).onDialogConfirmed(d, getArguments().getLong(ARG_VEHICLE_ID));
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((IConfirmationListener) getActivity()).onDialogCanceled(d);
            }
        });

        return alerView;
    }

    public interface IConfirmationListener {
        void onDialogConfirmed(DialogInterface dialog, long vID);

        void onDialogCanceled(DialogInterface dialog);
    }
}
