/*
 * Shows a non-cancelable yes/no alert with a given message and reports the answer to the hosting
 * activity through INoDamageAlertListener, returning the isSkipPressed flag it was created with.
 * The message and flag are kept in the fragment arguments. onAttach checks the activity type, and
 * the buttons, plus Enter or Space when Global.DEBUG is set, call the listener with this dialog.
 * The fragment never dismisses itself, so closing is left to the activity.
 */
package com.renmeza.model_v2.controls.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.R;

public class FlatCarAlertDialogFragment extends DialogFragment {
    public static String ARG_MESSAGE = "message";
    /**
     * Stored only to be handed back to the listener, so the activity gets the same flag it passed
     * to newInstance.
     */
    public static String ARG_IS_SKIP_PRESSED = "is_skip_pressed";

    public interface INoDamageAlertListener {
        void noDamagesCanceled(Dialog dialog, boolean isSkipPressed);
        void noDamagesConfirmed(Dialog dialog, boolean isSkipPressed);
    }

    public FlatCarAlertDialogFragment() {
    }

    public static FlatCarAlertDialogFragment newInstance(String message, boolean isSkipPressed) {
        FlatCarAlertDialogFragment fragment = new FlatCarAlertDialogFragment();
        fragment.setCancelable(false);
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_IS_SKIP_PRESSED, isSkipPressed);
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
        // Checking here makes a host without the listener fail when the fragment attaches, instead
        // of at the first tap.
        if (!(activity instanceof INoDamageAlertListener)) {
            throw new ClassCastException(activity.toString() + " must implement " +
                    INoDamageAlertListener.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alert_dialog, null, false);

        Button yesButton = view.findViewById(R.id.yesBTN);
        Button noButton = view.findViewById(R.id.noBTN);
        TextView msgTV = view.findViewById(R.id.messageTV);
        msgTV.setText(getArguments().getString(ARG_MESSAGE));
        final Dialog dialog = getDialog();
        
        // Keyboard confirmation exists only when Global.DEBUG is set; release builds react to the
        // buttons alone.
        if (Global.DEBUG) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // Both key-down and key-up of Enter or Space are consumed, but confirmation
                    // fires only on ACTION_UP, so one press confirms once; other keys return false
                    // and get default handling.
                    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SPACE){
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            ((INoDamageAlertListener) getActivity()).noDamagesConfirmed(dialog, getArguments().getBoolean(ARG_IS_SKIP_PRESSED));
                        }
                        return true;
                    }
                    else return false;
                }
            });
        }

        // Yes confirms and No cancels; both pass the same dialog and the flag read from the
        // arguments at click time.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((INoDamageAlertListener)getActivity()).noDamagesConfirmed(dialog, getArguments().getBoolean(ARG_IS_SKIP_PRESSED));
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((INoDamageAlertListener)getActivity()).noDamagesCanceled(dialog, getArguments().getBoolean(ARG_IS_SKIP_PRESSED));
            }
        });

        return view;
    }
}
