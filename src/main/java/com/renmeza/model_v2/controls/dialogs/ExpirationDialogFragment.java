/*
 * Asks for a vehicle's PIN in a non-cancelable dialog and acts on the answer. The vehicle id
 * travels in the fragment arguments; onCreateView looks the vehicle up in EntityCache to show its
 * plate and, for location-tracked vehicles, a gradient title. A correct PIN is stored in the cache
 * and the dialog closes; a wrong one closes it and shows an error alert. Close, decline and the
 * error's OK all go through returnToMainActivity, which either closes vehicle details inside
 * MainActivity or starts MainActivity.
 */
package com.renmeza.model_v2.controls.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.model_v2.MainActivity;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.common.VehicleUtils;

public final class ExpirationDialogFragment extends DialogFragment {
    /**
     * Bundle key for the vehicle id; newInstance writes and onCreateView reads through this same
     * field.
     */
    public static String ARG_VEHICLE_ID;
    private TextView mPlateText;

    public ExpirationDialogFragment() {
    }

    public static ExpirationDialogFragment newInstance(long vehicleId) {
        ExpirationDialogFragment fragment = new ExpirationDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_VEHICLE_ID, vehicleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.confirm_pin, null, false);

        // Read from the arguments rather than a field, so the id is still there when the system
        // recreates the fragment.
        long vehicleId = getArguments().getLong(ARG_VEHICLE_ID);
        final Vehicle2 v = EntityCache.getInstance().getVehicle(vehicleId);

        mPlateText = (TextView) view.findViewById(R.id.plateText);
        mPlateText.setText(v.getCode());

        Utils.setPlateFont(getActivity(), mPlateText, 25.0f);

        final Dialog dialog = getDialog();
        // Cancel is disabled on the dialog as well, so back and outside touches leave it open and
        // the buttons are the only exits.
        dialog.setCancelable(false);

        ImageButton closeButton = view.findViewById(R.id.closeIB);
        final Button confirmButton = view.findViewById(R.id.confirmPinCodeIB);
        Button declineButton = view.findViewById(R.id.declineIB);
        FrameLayout dialogTitle = view.findViewById(R.id.confirmPinFL);
        // Only tracked vehicles get the gradient title; others keep the layout's own background.
        if (v.getLocationTracking()) {
            Drawable gradient = getResources().getDrawable(R.drawable.geocomms_gradient);
            Utils.setBackgroundDrawable(dialogTitle, gradient);
        }

        final EditText regNoET = view.findViewById(R.id.regNoET);

        closeButton.setOnClickListener(new View.OnClickListener() {
            // Inside these click handlers v is the clicked View, which hides the outer Vehicle2 v.
            @Override
            public void onClick(View v) {
                returnToMainActivity(getActivity(), dialog);
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToMainActivity(getActivity(), dialog);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = regNoET.getText().toString();
                // On success the entered PIN is kept through addVehiclePassword under this vehicle
                // id and the dialog just closes, with no navigation.
                if (VehicleUtils.isPinCodeCorrect(getActivity(), vehicleId, pin, false)) {
                    EntityCache.getInstance().addVehiclePassword(vehicleId, pin);
                    dialog.dismiss();
                }
                else {
                    dialog.dismiss(); // we dismiss this dialog and show the incorrect pin code msg
                    callIncorrectPinCodeDialog(getActivity());
                }
            }
        });

        return view;
    }

    private void callIncorrectPinCodeDialog(final Context context) {
        // The error alert cannot be cancelled, so its OK is the only way out, and it always calls
        // returnToMainActivity with no dialog, since this fragment's dialog was already dismissed
        // before the alert appeared.
        AlertDialog dlg = new AlertDialog.Builder(context).setIcon(R.drawable.ic_action_warning)
                .setMessage(R.string.pin_code_incorrect)
                .setTitle(R.string.error)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                returnToMainActivity(context, null);
                            }
                        }).create();

        dlg.show();
    }

    /**
     * context must be an Activity because of the cast. Inside MainActivity it dismisses the given
     * dialog, if any, and closes vehicle details; anywhere else it starts MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing MainActivity in the task are
     * finished, and the dialog argument goes unused.
     */
    private static void returnToMainActivity(Context context, Dialog dialog) {
        if (((Activity)context) instanceof MainActivity) {
            if (dialog != null) dialog.dismiss();

            ((MainActivity)context).dismissVehicleDetails();
        }
        else {
            Intent loginActivityIntent = new Intent(context, MainActivity.class);
            loginActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(loginActivityIntent);
        }
    }
}
