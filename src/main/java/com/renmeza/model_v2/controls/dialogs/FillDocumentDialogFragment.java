/*
 * Shows a non-cancelable yes/no dialog with a caller-supplied message and reports the answer,
 * tagged with a caller-supplied action string, to the hosting activity. Both strings live in the
 * fragment arguments. onAttach checks that the activity implements IConfirmationListener, and each
 * button reports the action together with this dialog, leaving dismissal to the activity.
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

public class FillDocumentDialogFragment extends DialogFragment {
    public static final String ARG_MSG = "message";
    /**
     * Returned to the listener untouched, so one activity can tell several confirmations apart,
     * for example two different documents, by this value alone.
     */
    public static final String ARG_ACTION = "action";

    public interface IConfirmationListener {
        void onDialogConfirmed(DialogInterface dlg, String action);
        void onDialogCanceled(DialogInterface dlg, String action);
    }

    public FillDocumentDialogFragment() {
    }

    public static FillDocumentDialogFragment newInstance(String message, String action) {
        FillDocumentDialogFragment fragment = new FillDocumentDialogFragment();
        fragment.setCancelable(false);
        Bundle args = new Bundle();
        args.putString(ARG_MSG, message);
        args.putString(ARG_ACTION, action);
        fragment.setArguments(args);
        return fragment;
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
        // Checking at attach time makes a host without the listener fail when the fragment
        // attaches, not on the first tap.
        if (!(activity instanceof IConfirmationListener)) {
            throw new ClassCastException(activity.toString() + " must implement " +
                    IConfirmationListener.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alert_dialog, null, false);

        Button yesButton = view.findViewById(R.id.yesBTN);
        Button noButton = view.findViewById(R.id.noBTN);
        TextView msgTV = view.findViewById(R.id.messageTV);
        // A missing message leaves the text view empty, since setText(null) shows nothing.
        msgTV.setText(getArguments().getString(ARG_MSG));
        final Dialog dialog = getDialog();

        // Arguments are read at click time, so the action comes from the bundle that survives
        // recreation; neither handler dismisses the dialog itself.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IConfirmationListener)getActivity()).onDialogConfirmed(dialog, getArguments().getString(ARG_ACTION));
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IConfirmationListener)getActivity()).onDialogCanceled(dialog, getArguments().getString(ARG_ACTION));
            }
        });

        return view;
    }
}
