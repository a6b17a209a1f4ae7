package com.renmeza.model_v2.controls.dialogs;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.renmeza.model_v2.R;

/**
 * Non-cancelable message popup rendered as HTML in a WebView. The close button runs the listener
 * given to newInstance.
 */
public class PopupDialogFragment extends DialogFragment {

	public static String ARG_MESSAGE = "message";
	/**
	 * Held by this instance only; a listener can't be kept in the arguments bundle, so a popup that
	 * the system restores has none.
	 */
	private View.OnClickListener mListener;

	public static PopupDialogFragment newInstance(final String flashMessage, final View.OnClickListener l) {
		PopupDialogFragment frag = new PopupDialogFragment();
		frag.setCancelable(false);

		// Supply message as argument
		Bundle args = new Bundle();
		frag.mListener = l;
		args.putString(ARG_MESSAGE, flashMessage);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
		setCancelable(false);
		// A restored popup has lost the close action of the screen that showed it, so it closes.
		if (mListener == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.et_popup_dialog, null, false);

		Button closeBTN = (Button) view.findViewById(R.id.closeBTN);

		WebView messageTV = (WebView) view.findViewById(R.id.messageTV);
		// The message is inserted into the HTML unchanged, so any markup it contains is rendered.
		String html = "<html><body><p align='justify'>" + "<font size='" + "4" + "' color='#203f66'>" + getArguments().getString(ARG_MESSAGE);
		String message = html + "</font></p></body></html>";
		messageTV.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
		// Transparent so that the dialog layout's background shows through.
		messageTV.setBackgroundColor(Color.TRANSPARENT);

		// The button does not dismiss the dialog itself; the listener has to.
		closeBTN.setOnClickListener(mListener);
		return view;
	}
}
