/*
 * Asks the user for a pin code for a vehicle whose registration number is shown, and reports
 * either the entered code or a cancellation to the hosting activity. newInstance places the
 * vehicle id and a serializable VehicleDescription in the arguments. onCreateView reads the
 * description to fill and style the plate text, and uses a gradient background when location
 * tracking is on. The confirm button and the keyboard's Enter or Done action both confirm, and
 * both go through handlePinCodeConfirmed. The close and decline buttons both call
 * onPinCodeCanceled. Every handler casts getActivity() on the strength of the check in onAttach.
 */
package com.renmeza.model_v2.controls.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renmeza.model_v2.R;
import com.renmeza.model_v2.VehicleDescription;
import com.renmeza.model_v2.common.Utils;

public final class PinCodeConfirmationDialogFragment extends DialogFragment {

    private static final String ARG_VEHICLE_DESCRIPTION = "vehicle_description";

    /**
     * Has no initializer, so it holds null. newInstance writes the id under this field's value and
     * handlePinCodeConfirmed reads it under the same value, so the two stay paired.
     */
    public static String ARG_VEHICLE_ID;

    private TextView mPlateText;

    public static PinCodeConfirmationDialogFragment newInstance(long vehicleId, VehicleDescription vehicleDescription) {
        PinCodeConfirmationDialogFragment frag = new PinCodeConfirmationDialogFragment();

        Bundle args = new Bundle();
        args.putLong(PinCodeConfirmationDialogFragment.ARG_VEHICLE_ID, vehicleId);
        // Kept in the arguments, so a dialog that the system restores still shows its vehicle.
        args.putSerializable(ARG_VEHICLE_DESCRIPTION, vehicleDescription);
        frag.setArguments(args);

        return frag;
    }

    public interface IPinCodeConfirmationListener {
        public void onPinCodeConfirmed(DialogInterface dialog, long vehicleId, String pinCode);
        public void onPinCodeCanceled(DialogInterface dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        // Together with the Dialog-level call in onCreateView, this means the back key cannot
        // close the dialog; only the close, decline and confirm paths leave it.
        setCancelable(false);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof IPinCodeConfirmationListener)) {
            throw new ClassCastException(activity.toString() + " must implement " + IPinCodeConfirmationListener.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be non-null, because getRegNo and getLocationTracking are called on it below
        // without a check.
        VehicleDescription vehicleDescription = (VehicleDescription) getArguments().getSerializable(ARG_VEHICLE_DESCRIPTION);

        View contentView = inflater.inflate(R.layout.confirm_pin, null, false);

        mPlateText = (TextView) contentView.findViewById(R.id.plateText);
        mPlateText.setText(vehicleDescription.getRegNo());
        Utils.setPlateFont(getActivity(), mPlateText, 25);

        // Captured as a final local so every listener below passes the same Dialog to the host.
        final Dialog dialog = getDialog();
        dialog.setCancelable(false);

        final ImageButton closeIB = (ImageButton)contentView.findViewById(R.id.closeIB);
        final Button confirmIB = (Button)contentView.findViewById(R.id.confirmPinCodeIB);
        final Button declineIB = (Button)contentView.findViewById(R.id.declineIB);

        // Only vehicles with location tracking get the gradient background; the others keep the
        // background the layout defines.
        if (vehicleDescription.getLocationTracking()){
            FrameLayout confirmPinFL = (FrameLayout) contentView.findViewById(R.id.confirmPinFL);
            Utils.setBackgroundDrawable(confirmPinFL, getResources().getDrawable(R.drawable.geocomms_gradient));
        }

        final EditText regNoET = (EditText)contentView.findViewById(R.id.regNoET);

        // The close and decline buttons behave the same way: each calls onPinCodeCanceled and
        // leaves closing the dialog to the host.
        closeIB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IPinCodeConfirmationListener userActionListener = (IPinCodeConfirmationListener)getActivity();
                userActionListener.onPinCodeCanceled(dialog);
            }
        });

        declineIB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IPinCodeConfirmationListener userActionListener = (IPinCodeConfirmationListener)getActivity();
                userActionListener.onPinCodeCanceled(dialog);
            }
        });

        confirmIB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handlePinCodeConfirmed(dialog, regNoET);
            }
        });

        regNoET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Confirms on an Enter key-down or on the IME Done action. The event can be null
                // for IME actions, hence the null check before reading its key code. A physical
                // Enter press sends a down and then an up; only the down matches, so one press
                // confirms once.
                if ((event != null
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_DOWN))
                        || (actionId == EditorInfo.IME_ACTION_DONE)){

                    handlePinCodeConfirmed(dialog, regNoET);
                    // Returning true consumes the action, so the editor skips its default handling
                    // for it.
                    return true;
                }
                // Any other action, including the Enter key-up, is left to the default handling.
                return false;
            }
        });


        return contentView;
    }

    /**
     * Sends the raw text of regNoET to the host without validation, so an empty field arrives as
     * an empty string. The dialog stays open, and the listener decides whether to dismiss it.
     */
    private void handlePinCodeConfirmed(Dialog dialog, EditText regNoET) {
        IPinCodeConfirmationListener userActionListener = (IPinCodeConfirmationListener) PinCodeConfirmationDialogFragment.this.getActivity();
        long vehicleId = getArguments().getLong(ARG_VEHICLE_ID);
        String pinCode = regNoET.getText().toString();
        userActionListener.onPinCodeConfirmed(dialog, vehicleId, pinCode);
    }
}
