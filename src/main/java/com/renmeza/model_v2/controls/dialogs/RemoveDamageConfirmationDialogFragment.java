/*
 * Asks the user to confirm removing a damage entry with a yes/no prompt whose text comes from
 * newInstance, and reports the choice to the host through IConfirmationListener. The warning
 * travels in the arguments bundle, so it is still there when the fragment is re-created. onAttach
 * enforces the interface, onCreate makes the dialog frameless and non-cancelable, and onCreateView
 * fills the message and wires both buttons. Yes notifies the host and then cancels the dialog
 * itself; No only notifies the host and leaves the dialog open.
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

public class RemoveDamageConfirmationDialogFragment extends DialogFragment {

    public interface IConfirmationListener {
        void onDialogConfirmed(final DialogInterface dialog);

        void onDialogCanceled(final DialogInterface dialog);
    }

    public static final String ARG_MSG = "message";

    public static RemoveDamageConfirmationDialogFragment newInstance(final CharSequence warning) {
        RemoveDamageConfirmationDialogFragment dlg = new RemoveDamageConfirmationDialogFragment();

        Bundle args = new Bundle();
        // Stored as a CharSequence, so spans in a styled warning survive into the message view.
        args.putCharSequence(ARG_MSG, warning);
        dlg.setArguments(args);

        return dlg;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof IConfirmationListener))
            throw new ClassCastException(activity.toString() + " must implement IConfirmationListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	/* Inflate our custom view */
        View view = inflater.inflate(R.layout.alert_dialog, null, false);

        final CharSequence warning = this.getArguments().getCharSequence(ARG_MSG);

        // Captured as a final local so both handlers pass the same Dialog to the host.
        final Dialog dialog = getDialog();
        dialog.setCancelable(false);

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
                IConfirmationListener userActionListener = (IConfirmationListener) getActivity();
                userActionListener.onDialogConfirmed(dialog);
                // Runs after the listener returns, so the dialog is still showing while
                // onDialogConfirmed executes.
                dialog.cancel();
            }
        });

        noBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IConfirmationListener userActionListener = (IConfirmationListener) getActivity();
                // No cancel here; after a "no" the host must close the dialog itself.
                userActionListener.onDialogCanceled(dialog);
            }
        });

        return view;
    }
}
