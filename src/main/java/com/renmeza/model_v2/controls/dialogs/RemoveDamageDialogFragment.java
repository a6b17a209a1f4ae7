/*
 * Yes/no confirmation for removing one DamagesListItem, reporting the choice together with that
 * item to the host through IRemoveDamageConfirmationListener. The message and title go through the
 * arguments bundle. The damage is kept in a static field that newInstance sets, so every instance
 * shares it and the latest newInstance call decides which item the buttons report. onCreate closes
 * the fragment when that field is empty. onCreateView makes the dialog cancelable, fills the
 * message and wires the buttons: Yes cancels the dialog after notifying the host, while No leaves
 * it open.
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

import com.renmeza.model_v2.DamagesListItem;
import com.renmeza.model_v2.R;

public class RemoveDamageDialogFragment extends DialogFragment {

	public interface IRemoveDamageConfirmationListener {
		void onRemoveDamageDialogConfirmed(final DialogInterface dialog, final DamagesListItem damage);
		void onRemoveDamageDialogCanceled(final DialogInterface dialog, final DamagesListItem damage);
	}

	public static final String ARG_MSG = "message";
	public static final String ARG_TITLE = "title";

	/**
	 * Static, so it lives as long as the class in this process, not as long as a fragment
	 * instance. A fresh process starts with it null.
	 */
	private static DamagesListItem mDamage;

	public static RemoveDamageDialogFragment newInstance(final CharSequence warning, final String title, final DamagesListItem damage) {
		RemoveDamageDialogFragment frag = new RemoveDamageDialogFragment();

		mDamage = damage;

		// Supply message and title as arguments
		Bundle args = new Bundle();
		args.putCharSequence(ARG_MSG, warning);
		args.putString(ARG_TITLE, title);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new process, restoring the dialog, no longer has the damage to ask about, so the dialog
		// closes and the damage is chosen again.
		if (mDamage == null) {
			// Turned off before dismiss so that the fragment does not create a dialog window of
			// its own.
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof IRemoveDamageConfirmationListener))
			throw new ClassCastException(activity.toString() + " must implement IRemoveDamageConfirmationListener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Inflate our custom view */
        final CharSequence warning = this.getArguments().getCharSequence(ARG_MSG);

        View view = inflater.inflate(R.layout.alert_dialog, container);

        final Dialog dlg = this.getDialog();
        // Cancelable, so the back key closes the dialog without calling either listener method.
        dlg.setCancelable(true);

        Button yesBTN = (Button) view.findViewById(R.id.yesBTN);
        Button noBTN = (Button) view.findViewById(R.id.noBTN);
        TextView messageTV = (TextView) view.findViewById(R.id.messageTV);

        messageTV.setText(warning);

        /* No title on dialog */
        Dialog theDialog = this.getDialog();
        theDialog.requestWindowFeature(DialogFragment.STYLE_NO_TITLE);

        yesBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IRemoveDamageConfirmationListener userActionListener = (IRemoveDamageConfirmationListener) RemoveDamageDialogFragment.this.getActivity();
                // Passes whatever mDamage holds at click time, which is the item from the most
                // recent newInstance call.
                userActionListener.onRemoveDamageDialogConfirmed(dlg, mDamage);
                // Runs after the host has handled the confirmation.
                dlg.cancel();
            }
        });

        noBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IRemoveDamageConfirmationListener userActionListener = (IRemoveDamageConfirmationListener) RemoveDamageDialogFragment.this.getActivity();
                // The dialog stays open after a "no" unless the host closes it.
                userActionListener.onRemoveDamageDialogCanceled(dlg, mDamage);
            }
        });

        return view;
    }
}
