package com.renmeza.model_v2.controls.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renmeza.model_v2.R;

public class ControlEventsDialogFragment extends DialogFragment{
    public static String ARG_MESSAGE = "message";

    /**
     * Held by this instance only; a listener can't be kept in the arguments bundle, so a dialog
     * that the system restores has none.
     */
    private View.OnClickListener mListener;

    public static ControlEventsDialogFragment newInstance(String message, View.OnClickListener listener){
        ControlEventsDialogFragment frag = new ControlEventsDialogFragment();
        frag.setCancelable(false);
        Bundle args = new Bundle();
        frag.mListener = listener;

        args.putString(ARG_MESSAGE, message);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        setCancelable(false);
        // A restored dialog has lost the event run that waits for its answer, so it closes.
        if (mListener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alert_dialog, null, false);
        Button btnConfirm = (Button)view.findViewById(R.id.yesBTN);
        Button btnCancel = (Button)view.findViewById(R.id.noBTN);
        TextView tvMessage = (TextView)view.findViewById(R.id.messageTV);


        tvMessage.setText(getArguments().getString(ARG_MESSAGE));

        // Both buttons share one listener. It has to tell them apart by view id (yesBTN or noBTN)
        // and dismiss the dialog itself.
        btnConfirm.setOnClickListener(mListener);
        btnCancel.setOnClickListener(mListener);

        return view;
    }
}
