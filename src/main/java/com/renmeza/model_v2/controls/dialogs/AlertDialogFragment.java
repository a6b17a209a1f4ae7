/*
 * A DialogFragment that shows a title, message and icon with a single OK button whose handler does
 * nothing beyond the dialog closing. The three values travel in the arguments bundle under
 * ARG_TITLE, ARG_MSG and ARG_ICON, written by the static factories and read back in
 * onCreateDialog, so a dialog the system recreates shows the same content.
 */
package com.renmeza.model_v2.controls.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class AlertDialogFragment extends DialogFragment {
    public static final String ARG_MSG = "message";
    public static final String ARG_TITLE = "title";
    public static final String ARG_ICON = "icon";

    /**
     * Resolves both resource ids to text at once through ctx, so the bundle holds finished strings
     * rather than ids.
     */
    public static AlertDialogFragment newInstance(Context ctx, int resIdMsg, int resIdTitle, int resIdIcon) {
        String title = ctx.getString(resIdTitle);
        String message = ctx.getString(resIdMsg);

        return newInstance(message, title, resIdIcon);
    }

    public static AlertDialogFragment newInstance(String message, String title, int resIdIcon) {
        AlertDialogFragment frag = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MSG, message);
        args.putInt(ARG_ICON, resIdIcon);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Builds the dialog from resource ids, shows it under tag in the activity's fragment manager
     * and returns the shown fragment.
     */
    public static AlertDialogFragment show(Activity activity, String tag, int resIdMsg, int resIdTitle, int resIdIcon) {
        AlertDialogFragment alert = AlertDialogFragment.newInstance(activity, resIdMsg, resIdTitle, resIdIcon);

        alert.show(activity.getFragmentManager(), tag);

        return alert;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(ARG_TITLE);
        String message = getArguments().getString(ARG_MSG);
        // The icon is a drawable resource id; getInt gives 0 if the key is absent.
        int icon = getArguments().getInt(ARG_ICON);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(icon)
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {/* NOOP */
                    }
                });

        return builder.create();
    }
}
