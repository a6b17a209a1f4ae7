/*
 * An alert holding a caller-supplied message and a radio group that picks between two modes, "Use
 * database" and "Overwrite existing database". The message, title and path travel in the arguments
 * bundle. On OK, the checked option becomes a mode string that is passed with the path to the
 * host's onStorageDialogConfirmed, while Cancel calls onStorageDialogCanceled. onAttach throws
 * ClassCastException unless the host activity implements IDatabaseExistsListener.
 */
package com.renmeza.model_v2.controls.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.renmeza.model_v2.R;

public class DatabaseExistDialogFragment extends DialogFragment {
    public static final String ARG_MSG = "message";
    public static final String ARG_TITLE = "title";
    public static final String ARG_DB_PATH = "db_path";


    /**
     * dbPath is never shown to the user; it is only handed back to the listener on OK.
     */
    public static DatabaseExistDialogFragment newInstance(String msg, String title, String dbPath) {
        DatabaseExistDialogFragment frag = new DatabaseExistDialogFragment();

        Bundle args = new Bundle();
        args.putCharSequence(ARG_MSG, msg);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DB_PATH, dbPath);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(!(activity instanceof IDatabaseExistsListener)) {
            throw new ClassCastException(activity.toString() + " must implement IDatabaseExistsListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String dbPath = getArguments().getString(ARG_DB_PATH);
        CharSequence msg = getArguments().getCharSequence(ARG_MSG);
        String title = getArguments().getString(ARG_TITLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_choose_storage, null);
        final RadioGroup storageSelect = (RadioGroup)view.findViewById(R.id.selectStorageRG);
        // Overwrite is preselected, so pressing OK without touching the group yields "Overwrite
        // existing database".
        storageSelect.check(R.id.overwriteRB);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setView(view)
                .setMessage(msg)
                .setIcon(R.drawable.ic_action_warning)
                .setCancelable(false)
                .setPositiveButton(R.string.ok_upper, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read when OK is pressed, not when the dialog is built, so the current
                        // selection is used.
                        int selectedOptionId = storageSelect.getCheckedRadioButtonId();
                        // Default for any checked id that matches neither case; the useStorageRB
                        // case gives the same value.
                        String mode = "Use database";

                        switch(selectedOptionId) {
                            case R.id.useStorageRB:
                                mode = "Use database";
                                break;
                            case R.id.overwriteRB:
                                mode = "Overwrite existing database";
                                break;
                        }

                        ((IDatabaseExistsListener) getActivity()).onStorageDialogConfirmed(dialog, dbPath, mode);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((IDatabaseExistsListener) getActivity()).onStorageDialogCanceled(dialog);
                    }
                });

        return builder.create();
    }

    /**
     * Implemented by the host activity; dbPath comes back as it was stored in the arguments
     * bundle.
     */
    public interface IDatabaseExistsListener {
        public void onStorageDialogConfirmed(DialogInterface dlgInterface, String dbPath, String mode);
        public void onStorageDialogCanceled(DialogInterface dlgInterface);
    }
}
