/*
 * Wraps a ProgressDialog in a fragment that shows a title, a fixed "please wait" message and a
 * progress indicator in the requested style. Title and style pass through the arguments into
 * onCreateDialog, which keeps the created dialog in a field. setProgress then forwards updates to
 * that field. A cancel is forwarded to the activity only when the activity implements
 * IOnProgessDialogCancelListener.
 */
package com.renmeza.model_v2.controls.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.renmeza.model_v2.R;

/*
 * +-----------------------------------+
 * | Title
 * |
 * +-----------------------------------+
 * | message
 * |                  O <-- ProgressBar
 * |
 * +-----------------------------------+
 */
public class ProgressDialogFragment extends DialogFragment {

	/**
	 * Set only in onCreateDialog; until that runs the field is null.
	 */
	private ProgressDialog mProgressDialog;

	public static ProgressDialogFragment newInstance(int title) {
		// Style 0 is ProgressDialog.STYLE_SPINNER.
		return ProgressDialogFragment.newInstance(title, 0);
	}

	public static ProgressDialogFragment newInstance(int title, int style) {
		ProgressDialogFragment frag = new ProgressDialogFragment();

		// Supply title and style as arguments
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("style", style);

		frag.setArguments(args);

		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int title = getArguments().getInt("title");
		int style = getArguments().getInt("style");

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setTitle(title);
		mProgressDialog.setMessage(getString(R.string.please_wait));
		mProgressDialog.setProgressStyle(style);
		// Touches outside the dialog do not cancel it. The fragment stays cancelable, so the back
		// key can still cancel it and reach onCancel.
		mProgressDialog.setCanceledOnTouchOutside(false);

		// Create dialog and return
		return mProgressDialog;
	}

	/**
	 * Valid only after onCreateDialog has run; before that this call throws a
	 * NullPointerException.
	 */
	public void setProgress(int progress) {
		mProgressDialog.setProgress(progress);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Activity parent = this.getActivity();
		// Unlike the other dialogs here, the listener is optional: a host that does not implement
		// it is not told about the cancel.
		if (parent instanceof IOnProgessDialogCancelListener)
			((IOnProgessDialogCancelListener) parent).onProgressDialogCanceled(dialog);
	}

	public interface IOnProgessDialogCancelListener {
		void onProgressDialogCanceled(final DialogInterface popupDialog);
	}
}
