/*
 * Builds a standard alert that asks the user to confirm a restart, carrying a database path and an
 * action string through to the hosting activity. newInstance stores the message, title, path and
 * action in the arguments. onCreateDialog reads them back and builds an AlertDialog whose yes and
 * no buttons call IRestartConfirmationListener with the same path and action. onAttach checks that
 * the host implements that interface before the dialog can be used.
 */
package com.renmeza.model_v2.controls.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.renmeza.model_v2.R;

public class RestartConfirmationDialogFragment extends DialogFragment {

    public static final String ARG_MSG = "message";
    public static final String ARG_TITLE = "title";
    public static final String ARG_DB_PATH = "db_path";
    public static final String ARG_ACTION = "action";

    public static RestartConfirmationDialogFragment newInstance(CharSequence msg, String title, String db, String act) {
        RestartConfirmationDialogFragment f = new RestartConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence(ARG_MSG, msg);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DB_PATH, db);
        args.putString(ARG_ACTION, act);
        f.setArguments(args);
        return f;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, which is why
     * every input travels in the arguments bundle instead.
     */
    public RestartConfirmationDialogFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof IRestartConfirmationListener))
            throw new ClassCastException(activity.toString() + " must implement IConfirmationListener");

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The values are copied into finals once, when the dialog is built, so the anonymous
        // button listeners below can use them.
        final CharSequence msg = getArguments().getCharSequence(ARG_MSG);
        final String title = getArguments().getString(ARG_TITLE);
        final String db = getArguments().getString(ARG_DB_PATH);
        final String action = getArguments().getString(ARG_ACTION);

        AlertDialog.Builder db_builder = new AlertDialog.Builder(getActivity());
        db_builder.setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_action_warning)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((IRestartConfirmationListener) getActivity()).onRestartDialogConfirmed(dialog, db, action);
                    }

                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((IRestartConfirmationListener) getActivity()).onRestartDialogCanceled(dialog, db, action);
                    }
                });

        return db_builder.create();
    }

    public interface IRestartConfirmationListener {
        void onRestartDialogConfirmed(DialogInterface dialog, String db, String action);

        void onRestartDialogCanceled(DialogInterface dialog, String db, String action);
    }
}
