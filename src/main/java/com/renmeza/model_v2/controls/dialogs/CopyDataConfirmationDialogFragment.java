/*
 * A frameless, non-cancelable yes/no dialog that carries a CopyDataMenuItem in its arguments
 * bundle next to its message. On yes, the item read back from the bundle goes with the dialog to
 * the host's onCopyDataDialogConfirmed. On no, only the dialog goes to onCopyDataDialogCanceled.
 * onAttach throws ClassCastException unless the host activity implements
 * ICopyDataConfirmationListener.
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

import com.renmeza.model_v2.CopyDataMenuItem;
import com.renmeza.model_v2.R;

public class CopyDataConfirmationDialogFragment extends DialogFragment {
    public static final String ARG_MSG = "message";
    public static final String ARG_MENU_ITEM = "menu_item";


    /**
     * item is stored with putParcelable, so it stays in the arguments bundle when the fragment is
     * recreated, which an instance field would not.
     */
    public static CopyDataConfirmationDialogFragment newInstance(CharSequence msg, CopyDataMenuItem item) {
        CopyDataConfirmationDialogFragment frag = new CopyDataConfirmationDialogFragment();
        frag.setCancelable(false);
        Bundle args = new Bundle();
        args.putCharSequence(ARG_MSG, msg);
        args.putParcelable(ARG_MENU_ITEM, item);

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

        if(!(activity instanceof ICopyDataConfirmationListener)) {
            throw new ClassCastException(activity.toString() + " must implement IConfirmationListener");
        }
    }

    /**
     * Uses the shared alert_dialog layout, which supplies the yesBTN, noBTN and messageTV ids.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alert_dialog, null, false);
        Button btnConfirm = (Button)view.findViewById(R.id.yesBTN);
        Button btnCancel = (Button)view.findViewById(R.id.noBTN);
        TextView tvMessage = (TextView)view.findViewById(R.id.messageTV);


        CharSequence message = getArguments().getCharSequence(ARG_MSG);
        // Declared final so the confirm listener can capture it; this is the object the host
        // receives on confirm.
        final CopyDataMenuItem item = getArguments().getParcelable(ARG_MENU_ITEM);

        tvMessage.setText(message);

        // Read once while the view is built and handed to whichever listener method a button
        // calls.
        final Dialog dialog = getDialog();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ICopyDataConfirmationListener) getActivity()).onCopyDataDialogConfirmed(dialog, item);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ICopyDataConfirmationListener) getActivity()).onCopyDataDialogCanceled(dialog);
            }
        });

        return view;
    }

    public interface ICopyDataConfirmationListener {
        public void onCopyDataDialogConfirmed(DialogInterface dlgInterface, CopyDataMenuItem item);
        public void onCopyDataDialogCanceled(DialogInterface dlgInterface);
    }
}
