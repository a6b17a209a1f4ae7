/*
 * A yes/no alert with a warning icon, built from a title and a message held in the arguments
 * bundle. onAttach throws ClassCastException unless the host activity implements
 * IConfirmationListener. The two buttons then call onDialogConfirmed or onDialogCanceled on it
 * with the dialog. Back presses and outside taps are disabled, so a button is the only way to
 * close it.
 */
package com.renmeza.model_v2.controls.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.renmeza.model_v2.R;

public class ConfirmationDialogFragment extends DialogFragment {
    public static final String ARG_MSG = "message";
    public static final String ARG_TITLE = "title";

    /**
     * msg may be styled text; it is stored with putCharSequence rather than as a plain String.
     */
    public static ConfirmationDialogFragment newInstance(CharSequence msg, String title) {
        ConfirmationDialogFragment frag = new ConfirmationDialogFragment();

        Bundle args = new Bundle();
        args.putCharSequence(ARG_MSG, msg);
        args.putString(ARG_TITLE, title);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(!(activity instanceof IConfirmationListener)) {
            throw new ClassCastException(activity.toString() + " must implement IConfirmationListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence msg = getArguments().getCharSequence(ARG_MSG);
        String title = getArguments().getString(ARG_TITLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Both the fragment and the builder are set non-cancelable; the fragment's flag is what
        // stops a back press from dismissing it.
        setCancelable(false);
        builder.setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_action_warning)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((IConfirmationListener) getActivity()).onDialogConfirmed(dialog);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((IConfirmationListener) getActivity()).onDialogCanceled(dialog);
                    }
                });

        return builder.create();
    }

    /**
     * Both methods receive the DialogInterface from the button click.
     */
    public interface IConfirmationListener {
        public void onDialogConfirmed(DialogInterface dlgInterface);
        public void onDialogCanceled(DialogInterface dlgInterface);
    }
}
