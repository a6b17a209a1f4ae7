/*
 * Asks the user to pick a location from a spinner in a non-cancelable alert dialog and passes the
 * chosen item's text to the hosting activity. newInstance stores the message and title as
 * arguments. onCreateDialog reads them back and wraps the inflated spinner layout in an
 * AlertDialog whose only button is OK. The OK handler reports the selection through
 * ILocationSelectionListener. onAttach makes sure the activity implements that interface, which
 * the handler relies on when it casts getActivity().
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
import android.widget.Spinner;

import com.renmeza.model_v2.R;

/*
 * +-----------------------------------+
 * | Title
 * |
 * +-----------------------------------+
 * | Message
 * | Spinner of locations
 * |
 * +-----------------------------------+
 * |                        | OK |
 * +-----------------------------------+
 *
 */
public class LocationSelectionDialogFragment extends DialogFragment {

	/**
	 * Callback the host activity must implement. It receives the text of the spinner's selected
	 * item.
	 */
	public interface ILocationSelectionListener {
		void onLocationDialogConfirmed(final DialogInterface dialog, final String selectedLocation);
	}

	public static final String ARG_MSG = "message";
	public static final String ARG_TITLE = "title";

	public static LocationSelectionDialogFragment newInstance(final String msg, final String title) {
		LocationSelectionDialogFragment frag = new LocationSelectionDialogFragment();

		// Supply message and title as arguments
		Bundle args = new Bundle();
		// Stored as a CharSequence so styled text keeps its spans. onCreateDialog reads it back
		// with getCharSequence.
		args.putCharSequence(ARG_MSG, msg);
		args.putString(ARG_TITLE, title);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof ILocationSelectionListener))
			throw new ClassCastException(activity.toString() + " must implement ILocationSelectionListener");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Extract arguments
		final CharSequence message = this.getArguments().getCharSequence(ARG_MSG);
		final String title = this.getArguments().getString(ARG_TITLE);

		// Create view explicitly
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View dialogContentView = inflater.inflate(R.layout.dialog_choose_location, null);
		// Declared final so the OK handler can read the selection at click time.
		final Spinner locationSelect = (Spinner) dialogContentView.findViewById(R.id.locationSpinner);

		// The dialog is non-cancelable; there is no Cancel button
		this.setCancelable(false);

		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity());

		// The message is set alongside the custom view, so it appears above the spinner as the
		// layout sketch shows. Setting cancelable to false on the builder as well as on the
		// fragment keeps the back key from closing the dialog.
		dlgBuilder.setTitle(title).setView(dialogContentView).setMessage(message).setIcon(android.R.drawable.ic_dialog_info)
			.setCancelable(false)

		// Wire up buttons
			.setPositiveButton(R.string.ok_upper, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// getSelectedItem returns null when the spinner has no items, so its adapter
					// must hold at least one location before OK is pressed.
					String selectedLocation = locationSelect.getSelectedItem().toString();
					ILocationSelectionListener userActionListener = (ILocationSelectionListener) LocationSelectionDialogFragment.this.getActivity();
					userActionListener.onLocationDialogConfirmed(dialog, selectedLocation);
				}
			});

		// Create dialog and return
		return dlgBuilder.create();
	}
}
