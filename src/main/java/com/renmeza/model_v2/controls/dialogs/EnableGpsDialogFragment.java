/*
 * Shows a non-cancelable yes/no prompt asking to enable location and passes the choice to the
 * hosting activity. onAttach checks that the activity implements IGpsProviderListener, and each
 * button calls it with this fragment's dialog. The fragment never dismisses itself, so closing the
 * dialog is up to the activity.
 */
package com.renmeza.model_v2.controls.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renmeza.model_v2.R;

public class EnableGpsDialogFragment extends DialogFragment {

    public interface IGpsProviderListener {
        void onEnableGpsClicked(DialogInterface dlg);
        void onEnableGpsCancel(DialogInterface dlg);
    }

    public EnableGpsDialogFragment() {
    }

    public static EnableGpsDialogFragment newInstance() {
        EnableGpsDialogFragment fragment = new EnableGpsDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        // With cancel disabled, back presses and outside touches do not close the dialog, so the
        // two buttons are the only way forward.
        setCancelable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checking here makes a host without the listener fail when the fragment attaches, not
        // later on the first button press.
        if (!(activity instanceof IGpsProviderListener)) {
            throw new ClassCastException(activity.toString() + " must implement IGpsProviderListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alert_dialog, null, false);

        Button yesButton = view.findViewById(R.id.yesBTN);
        Button noButton = view.findViewById(R.id.noBTN);
        TextView msgTV = view.findViewById(R.id.messageTV);
        // The string resource is parsed as HTML, so markup in it is rendered rather than shown as
        // literal tags.
        msgTV.setText(Html.fromHtml(getString(R.string.enable_location)));
        // Captured once so both handlers hand the activity the same dialog to close or keep.
        final Dialog dialog = getDialog();

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IGpsProviderListener)getActivity()).onEnableGpsClicked(dialog);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IGpsProviderListener)getActivity()).onEnableGpsCancel(dialog);
            }
        });

        return view;
    }
}
