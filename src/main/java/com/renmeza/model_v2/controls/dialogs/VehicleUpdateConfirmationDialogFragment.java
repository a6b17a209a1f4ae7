package com.renmeza.model_v2.controls.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.gson.Gson;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.storage.persisters.GsonFactory;

/**
 * Fired when adding a new vehicle from one of the profile forms with the same code as an existing vehicle on the server
 *
 *         <p/>
 *         This dialog asks the user for confirmation when adding a new vehicle from one of the
 *         profile forms with the same code as an existing vehicle on the server
 *         <p/>
 *         The host parent is required to implement the IVehicleUpdateConfirmationListener defined inside
 */
public final class VehicleUpdateConfirmationDialogFragment extends DialogFragment {

    /**
     * newInstance stores both vehicles here, and onCreateDialog and the button handlers read them
     * later. They hold whatever the most recent newInstance call or restored state set.
     */
    private static Vehicle2 sVehicle;
    private static Vehicle2 sNewVehicle;

    /**
     * Creates new confirmation fragment dialog
     *
     * @param vehicle the current vehicle
     * @param newVehicle the new vehicle with same code
     */
    public static VehicleUpdateConfirmationDialogFragment newInstance(Vehicle2 vehicle, Vehicle2 newVehicle) {
        sVehicle = vehicle;
        sNewVehicle = newVehicle;
        // No arguments bundle is used. The vehicles are passed through the static fields and kept
        // in the saved state.
        return new VehicleUpdateConfirmationDialogFragment();
    }

    /**
     * The callback interface for hosting activity
     */
    public interface IVehicleUpdateConfirmationListener {
        /**
         * Called when the user presses confirm
         *  @param dialog the dialog on which the button was pressed
         * @param vehicle the vehicle for which we want to confirm
         * @param newVehicle the new vehicle that was added
         */
        public void onVehicleUpdateConfirmed(DialogInterface dialog, Vehicle2 vehicle, Vehicle2 newVehicle);
        /**
         * Called when the user presses cancel
         *
         * @param dialog the dialog on which the button was pressed
         * @param vehicle the vehicle for which we want to cancel
         */
        public void onVehicleUpdateCanceled(DialogInterface dialog, Vehicle2 vehicle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        if (!(activity instanceof IVehicleUpdateConfirmationListener)) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement IVehicleUpdateConfirmationListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After re-creation the vehicles come back from the JSON written in onSaveInstanceState,
        // as a new process has neither.
        if (savedInstanceState != null) {
            Gson gson = GsonFactory.getBuilder().create();
            sVehicle = gson.fromJson(savedInstanceState.getString("Vehicle"), Vehicle2.class);
            sNewVehicle = gson.fromJson(savedInstanceState.getString("NewVehicle"), Vehicle2.class);
        }
        final Vehicle2 vehicle = sVehicle;
        setCancelable(false);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_action_warning);
        builder.setTitle(R.string.confirm);
        // With setCancelable(false), only the confirm and cancel buttons close the dialog, so the
        // host always receives one of the two callbacks.
        builder.setMessage(getString(R.string.update_existing_vehicle_message, vehicle.getCode())).setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Notify the host activity that the user has confirmed
                        IVehicleUpdateConfirmationListener listener = (IVehicleUpdateConfirmationListener) getActivity();
                        // The static fields are read again at click time rather than the captured
                        // vehicle, so a newInstance call made in between changes which vehicles
                        // are reported.
                        listener.onVehicleUpdateConfirmed(dialog, sVehicle, sNewVehicle);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Notify the host activity that the user has selected cancel
                        IVehicleUpdateConfirmationListener listener = (IVehicleUpdateConfirmationListener) getActivity();
                        listener.onVehicleUpdateCanceled(dialog, sVehicle);
                    }
                });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match the ones read in onCreateDialog.
        Gson gson = GsonFactory.getBuilder().create();
        outState.putString("Vehicle", gson.toJson(sVehicle));
        outState.putString("NewVehicle", gson.toJson(sNewVehicle));
        super.onSaveInstanceState(outState);
    }
}
