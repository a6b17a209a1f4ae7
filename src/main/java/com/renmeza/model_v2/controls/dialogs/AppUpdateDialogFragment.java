/*
 * A frameless dialog with a download action and a later action, plus a version line read from
 * default shared preferences. Each of the two text views forwards its click to the host activity
 * through IAppUpdateConfirmationListener, passing the dialog so the activity can close it. The
 * host must implement that interface, because the cast happens only when a click arrives.
 */
package com.renmeza.model_v2.controls.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmeza.model_v2.R;

public class AppUpdateDialogFragment extends DialogFragment {

    public static AppUpdateDialogFragment newInstance() {
        return new AppUpdateDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No frame, together with the transparent window background set in onStart, leaves only
        // the inflated layout visible.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_update_dialog, null, false);
        TextView tv = (TextView) view.findViewById(R.id.downloadAppUpdateTV);
        TextView tv2 = (TextView) view.findViewById(R.id.appUpdateLaterTV);
        TextView tv3 = (TextView) view.findViewById(R.id.modelversionTV);

        // The value stored under AppPlayStoreVersion fills the model_version format string;
        // getVersion returns null when that key was never written.
        tv3.setText(getString(R.string.model_version, getVersion()));

        // Read once while the view is built and captured by both click listeners.
        final Dialog dialog = getDialog();

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((IAppUpdateConfirmationListener) getActivity()).onAppUpdateConfirmed(dialog);
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((IAppUpdateConfirmationListener) getActivity()).onAppUpdateCanceled(dialog);
            }
        });

        return view;
    }

    private String getVersion() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return sp.getString("AppPlayStoreVersion", null);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // getDialog is null when the fragment is used as an embedded view rather than shown as a
        // dialog, so the window is only styled when a dialog exists.
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Both callbacks receive the dialog captured in onCreateView; closing it is left to the
     * implementer.
     */
    public interface IAppUpdateConfirmationListener {
        public void onAppUpdateConfirmed(Dialog dialog);

        public void onAppUpdateCanceled(Dialog dialog);
    }
}
