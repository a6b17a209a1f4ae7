/*
 * Shows a yes/no warning about activating a job for one vehicle and reports the answer to the
 * hosting activity. The vehicle id travels in the fragment arguments from newInstance to the Yes
 * handler, so it is still there when the system re-creates the fragment. onAttach requires the
 * activity to implement IJobActivationListener, and both button handlers rely on that when they
 * cast getActivity(). Neither handler closes the dialog; it hands the Dialog to the listener,
 * which decides.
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

public class JobActivationDialogFragment extends DialogFragment {

    /**
     * Bundle key that newInstance uses to store the vehicle id and that the Yes handler uses to
     * read it back.
     */
    public static String ARG_VEHICLE_ID = "VEHICLE_ID";

    public static JobActivationDialogFragment newInstance(long vehicleId) {
        JobActivationDialogFragment frag = new JobActivationDialogFragment();

        Bundle args = new Bundle();
        args.putLong(JobActivationDialogFragment.ARG_VEHICLE_ID, vehicleId);
        frag.setArguments(args);

        return frag;
    }

    public interface IJobActivationListener {
        void onJobActivationConfirmed(DialogInterface dialog, long vehicleId);
        void onJobActivationCancel(DialogInterface dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The frameless style means the inflated alert_dialog layout supplies all of the visible
        // chrome. Because the fragment is not cancelable, the back key does not close it, so the
        // two buttons are the only way out.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        setCancelable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails when the fragment attaches rather than at the first click, where the casts in the
        // button handlers would otherwise throw.
        if (!(activity instanceof IJobActivationListener)) {
            throw new ClassCastException(activity.toString() + " must implement IJobActivationListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.alert_dialog, null, false);

        Button yesBTN = (Button) contentView.findViewById(R.id.yesBTN);
        Button noBTN = (Button) contentView.findViewById(R.id.noBTN);
        TextView messageTV = (TextView) contentView.findViewById(R.id.messageTV);
        // The warning string is parsed as HTML, so markup in the resource is rendered as text
        // styling.
        messageTV.setText(Html.fromHtml(getString(R.string.jobActivationWarning)));
        // Captured once as a final local so the anonymous listeners can pass this same Dialog to
        // the host.
        final Dialog dialog = getDialog();

        yesBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IJobActivationListener userActionListener = (IJobActivationListener)getActivity();
                Bundle args = getArguments();
                // getLong returns 0 if the key is absent.
                long vehicleId = args.getLong(ARG_VEHICLE_ID);
                userActionListener.onJobActivationConfirmed(dialog, vehicleId);
            }
        });

        noBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IJobActivationListener userActionListener = (IJobActivationListener)getActivity();
                userActionListener.onJobActivationCancel(dialog);
            }
        });
        return contentView;
    }
}
