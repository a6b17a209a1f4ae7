/*
 * Asks the user to confirm removing one vehicle and reports the answer to the hosting activity.
 * newInstance packs the message and vehicle id into the fragment arguments, and onAttach rejects
 * any host that does not implement IRemoveVehicleListener. onCreateView fills the alert_dialog
 * layout and wires its yes and no buttons. Each button reads the id back from the arguments and
 * passes it, with the dialog, to the listener.
 */
package com.renmeza.model_v2.controls.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renmeza.model_v2.R;

/**
 * Dialog to confirm removal of a vehicle.
 * <p/>
 * Create it using RemoveVehicleDialogFragment dialogFragment = com.renmeza.model_v2.controls.dialogs.RemoveVehicleDialogFragment.newInstance(message, id);
 * <p/>
 * Launch it using: dialogFragment.show(getFragmentManager(), RemoveVehicleDialogFragment.class.getName());
 */
public class RemoveVehicleDialogFragment extends DialogFragment {

    public static String ARG_MESSAGE = "message";

    public static String ARG_VEHICLE_ID = "is_skip_pressed";

    /**
     * The message and id go in the arguments bundle rather than in fields, so they come back when
     * the framework recreates the fragment.
     */
    public static RemoveVehicleDialogFragment newInstance(String message, long vehicleId) {
        RemoveVehicleDialogFragment f = new RemoveVehicleDialogFragment();
        f.setCancelable(false);
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putLong(ARG_VEHICLE_ID, vehicleId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        // The fragment is not cancelable, so closing it is left to the host's handling of the two
        // button callbacks.
        setCancelable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A wrong host fails here, as soon as the fragment is attached, instead of at the first
        // button press where the casts below would throw.
        if (!(activity instanceof IRemoveVehicleListener))
            throw new ClassCastException(activity.toString() + " must implement " + IRemoveVehicleListener.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View alerView = inflater.inflate(R.layout.alert_dialog, null, false);

        Button yesButton = (Button) alerView.findViewById(R.id.yesBTN);
        Button noButton = (Button) alerView.findViewById(R.id.noBTN);
        TextView messageTV = (TextView) alerView.findViewById(R.id.messageTV);
        messageTV.setText(getArguments().getString(ARG_MESSAGE));

        // The same dialog instance is captured once and handed to both callbacks, so the host can
        // dismiss it from either answer.
        final Dialog d = getDialog();

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((IRemoveVehicleListener) getActivity()).removeVehicleConfirmed(d, getArguments().getLong(ARG_VEHICLE_ID));
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((IRemoveVehicleListener) getActivity()).RemoveVehicleCanceled(d, getArguments().getLong(ARG_VEHICLE_ID));
            }
        });

        return alerView;
    }

    public interface IRemoveVehicleListener {
        void RemoveVehicleCanceled(Dialog dialog, long vehicleID);

        void removeVehicleConfirmed(Dialog dialog, long vehicleID);
    }
}
