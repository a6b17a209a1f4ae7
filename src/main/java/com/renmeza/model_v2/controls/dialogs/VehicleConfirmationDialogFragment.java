/*
 * Shows a vehicle's details so the user can confirm them before it is added, and reports confirm
 * or cancel to the hosting activity. newInstance stores the vehicle in a static field that every
 * instance shares, rather than in the arguments. onCreateView builds the view through
 * VehicleDetailsAdapter. onSaveInstanceState and onCreateView carry that vehicle across recreation
 * as JSON under the key "Vehicle". The close icon and the decline button both report a cancel, and
 * the confirm button reports a confirm, each with the current static vehicle.
 */
package com.renmeza.model_v2.controls.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.VehicleDetailsAdapter;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.storage.persisters.GsonFactory;

/**
 * Dialog to confirm users vehicle.
 * <p/>
 * VehicleConfirmationDialogFragment vehicleConfirmDialog = com.renmeza.model_v2.controls.dialogs.VehicleConfirmationDialogFragment.newInstance(mVehicle);
 * <p/>
 * Launch with: vehicleConfirmDialog.show(getFragmentManager(), VehicleConfirmationDialogFragment.class.getName());
 */
public final class VehicleConfirmationDialogFragment extends DialogFragment {

    /**
     * Holds the vehicle passed to the latest newInstance call; a later call replaces it for every
     * instance, including one already showing.
     */
    private static Vehicle2 sVehicle;
    /**
     * Kept so that onResume can refresh the details view this adapter built.
     */
    private VehicleDetailsAdapter mAdapter;

    public static VehicleConfirmationDialogFragment newInstance(Vehicle2 v2) {
        sVehicle = v2;
        return new VehicleConfirmationDialogFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof IVehicleConfirmationListener))
            throw new ClassCastException(activity.toString() + " must implement " + IVehicleConfirmationListener.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mAdapter = new VehicleDetailsAdapter(this, true);

        // On recreation, the JSON saved in onSaveInstanceState replaces the static vehicle. An
        // empty or missing string leaves the static value as it was.
        if (savedInstanceState != null) {
            String vehJson = savedInstanceState.getString("Vehicle");
            if (!TextUtils.isEmpty(vehJson)) {
                sVehicle = GsonFactory.getBuilder().create().fromJson(vehJson, Vehicle2.class);
            }
        }

        // The adapter inflates add_vehicle and fills it from the vehicle. The header then shows
        // the add_new_vehicle_ text with the vehicle code appended directly after it, with no
        // separator added.
        View view = mAdapter.getView(inflater, R.layout.add_vehicle, sVehicle);
        String addNewVeh = getString(R.string.add_new_vehicle_);
        TextView registrationNumber = (TextView) view.findViewById(R.id.regNoTV);
        registrationNumber.setText(addNewVeh + sVehicle.getCode());

        final ImageButton closeBtn = (ImageButton) view.findViewById(R.id.close_icn);
        final Button yesButton = (Button) view.findViewById(R.id.confirm_btn);
        final Button noButton = (Button) view.findViewById(R.id.decline_btn);

        // Vehicles with location tracking turned on get a different gradient behind the top bar.
        if (sVehicle.getLocationTracking()) {
            FrameLayout topBarLayout = (FrameLayout) view.findViewById(R.id.topBarLayout);
            //noinspection deprecation
            Utils.setBackgroundDrawable(topBarLayout, getResources().getDrawable(R.drawable.geocomms_gradient));
        }

        final Dialog d = getDialog();
        d.setCancelable(false);

        // Close and decline both call onVehicleCanceled with the same arguments, so the host
        // cannot tell them apart.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((IVehicleConfirmationListener) getActivity()).onVehicleCanceled(d, sVehicle);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((IVehicleConfirmationListener) getActivity()).onVehicleCanceled(d, sVehicle);
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((IVehicleConfirmationListener) getActivity()).onVehicleConfirmed(d, sVehicle);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // Refreshes the adapter's details each time the dialog resumes. The null check covers
            // a resume before onCreateView has created the adapter.
            mAdapter.update();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Gson turns the static vehicle into the string that onCreateView reads back under the
        // same "Vehicle" key.
        outState.putString("Vehicle", GsonFactory.getBuilder().create().toJson(sVehicle));
        super.onSaveInstanceState(outState);
    }

    public interface IVehicleConfirmationListener {
        void onVehicleConfirmed(DialogInterface dialog, Vehicle2 vehicle);

        void onVehicleCanceled(DialogInterface dialog, Vehicle2 vehicle);
    }
}
