/*
 * A frameless, non-cancelable two-button dialog using the shared alert_dialog layout, with its
 * message kept in the arguments bundle. onAttach requires the host activity to implement
 * ICopyDamageFinishListener. The yes and no buttons call copyDamagesFinishConfirmed or
 * copyDamagesFinishCanceled with the dialog, and the activity must close it, since neither button
 * dismisses it here.
 */
package com.renmeza.model_v2.controls.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renmeza.model_v2.R;

public class CopyDamagesConfirmationDialogFragment extends DialogFragment {
    public static String ARG_MESSAGE = "message";

    /**
     * Non-cancelable is set here and again in onCreate; the onCreate call also covers an instance
     * the system recreates without going through this factory.
     */
    public static CopyDamagesConfirmationDialogFragment newInstance(String message){
        CopyDamagesConfirmationDialogFragment frag = new CopyDamagesConfirmationDialogFragment();
        frag.setCancelable(false);
        Bundle args = new Bundle();

        args.putString(ARG_MESSAGE, message);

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
        // Fails at attach time rather than on the first button press.
        if(!(activity instanceof ICopyDamageFinishListener)) {
            throw new ClassCastException(activity.toString() + " must implement " + ICopyDamageFinishListener.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alert_dialog, null, false);
        Button btnConfirm = (Button)view.findViewById(R.id.yesBTN);
        Button btnCancel = (Button)view.findViewById(R.id.noBTN);
        TextView tvMessage = (TextView)view.findViewById(R.id.messageTV);
        tvMessage.setText(getArguments().getString(ARG_MESSAGE));

        // Read once here and passed to either listener method.
        final Dialog dialog = getDialog();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ICopyDamageFinishListener)getActivity()).copyDamagesFinishConfirmed(dialog);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ICopyDamageFinishListener)getActivity()).copyDamagesFinishCanceled(dialog);
            }
        });

        return view;
    }

    public interface ICopyDamageFinishListener {
        public void copyDamagesFinishConfirmed(Dialog dialog);
        public void copyDamagesFinishCanceled(Dialog dialog);
    }
}
