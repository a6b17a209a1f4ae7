/*
 * Static helpers that read vehicle records through Repository and turn them into checks, display
 * values or a state change. isVehicleSending and isPinCodeCorrect look up stored rows and answer
 * yes or no. They log SQL and cipher errors through EventManager and fall back to false.
 * getVehicleDescription copies vehicle fields into a VehicleDescription, using getDeliveryDate for
 * the date text and a document-status query for a filled/submitted count. setJobInactive queues a
 * pending JobInactive TrackingData row and updates the ActiveVehicle inside one EntityCache
 * transaction, then starts LocationCollectionService.
 */
package com.renmeza.model_v2.common;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;

import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.jalrorel.www.MoDel.Entities.VehicleSource;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.VehicleDescription;
import com.renmeza.model_v2.controls.dialogs.AlertDialogFragment;
import com.renmeza.model_v2.entities.ActiveVehicle;
import com.renmeza.model_v2.entities.ActivityType;
import com.renmeza.model_v2.entities.DocumentGroup;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.entities.SubmitDocumentStatus;
import com.renmeza.model_v2.entities.TrackingData;
import com.renmeza.model_v2.entities.TrackingDataStatus;
import com.renmeza.model_v2.location.LocationCollectionService;
import com.renmeza.model_v2.security.PasswordHash512;
import com.renmeza.model_v2.security.VehicleEncryption;
import com.renmeza.model_v2.storage.Repository;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class VehicleUtils {
    /**
     * Looks up the DocumentGroup by its VehicleId column and reports whether it is marked
     * finished. A SQL error is logged and leaves the group null, so the result is false, the same
     * as for a vehicle that has no group.
     */
    public static boolean isVehicleSending(long vehicleId) {
        DocumentGroup documentGroup = null;
        try {
            documentGroup = Repository.getDocumentGroups().getByFieldValue("VehicleId", vehicleId);
        } catch (SQLException e) {
            EventManager.logException(e);
        }

        return documentGroup != null && documentGroup.isVehicleFinished();
    }

    /**
     * Hashes the typed pin with PasswordHash512 and compares it to the pin value on the decrypted
     * vehicle. A SQL error or a missing vehicle returns false before any dialog is shown. A
     * decryption failure reaches the error branch instead, so with displayError set it still shows
     * the alert.
     */
    public static boolean isPinCodeCorrect(Activity activity, long vehicleId, String pinCode, boolean displayError) {
        Vehicle2 vehicle = null;

        try {
            vehicle = Repository.getVehicles().get(vehicleId);
        } catch (SQLException e) {
            EventManager.logException(e);
            return false;
        }

        if (vehicle == null)
            return false;

        // Stays null when any of the cipher exceptions below is caught, which makes the comparison
        // further down fail.
        String encryptedPinCode = null;

        try {
            encryptedPinCode = VehicleEncryption.decrypt(vehicle).getPinCode();
        } catch (InvalidKeyException e) {
            EventManager.logException(e);
        } catch (NoSuchAlgorithmException e) {
            EventManager.logException(e);
        } catch (NoSuchPaddingException e) {
            EventManager.logException(e);
        } catch (InvalidAlgorithmParameterException e) {
            EventManager.logException(e);
        } catch (IllegalBlockSizeException e) {
            EventManager.logException(e);
        } catch (BadPaddingException e) {
            EventManager.logException(e);
        }

        PasswordHash512 hashedPassword = new PasswordHash512(pinCode);

        // The null check comes first, so a failed decryption ends in the error branch rather than
        // throwing. The match is an exact string comparison against the hash value.
        if (encryptedPinCode != null && encryptedPinCode.equals(hashedPassword.getValue())) {
            return true;
        } else {
            if(displayError) {
                // Built from string and drawable resources and shown through activity's fragment
                // manager, so activity must be non-null and attached whenever displayError is
                // true.
                AlertDialogFragment newFragment = AlertDialogFragment.newInstance(activity, R.string.pin_code_incorrect, R.string.error, R.drawable.ic_action_warning);
                newFragment.show(activity.getFragmentManager(), "pinCodeIncorrectDialog");
            }

            return false;
        }
    }

    /**
     * vehicle must be non-null, since its id is read first. The status is always set to an empty
     * string here.
     */
    public static VehicleDescription getVehicleDescription(Vehicle2 vehicle, Context ctx) {
        VehicleDescription vehicleDescription = new VehicleDescription();
        vehicleDescription.setId(vehicle.getId());

        // A null make or model becomes an empty string so the title never contains the text null;
        // make "A" with no model gives the title "A " with a trailing space.
        String make = vehicle.getMake();

        if (make == null)
            make = "";

        String model = vehicle.getModel();

        if (model == null)
            model = "";

        vehicleDescription.setTitle(make + " " + model);
        vehicleDescription.setRegNo(vehicle.getCode());
        vehicleDescription.setStatus("");
        vehicleDescription.setDeliveryDriverName(vehicle.getDeliveryDriverFirstName());
        vehicleDescription.setDeliveryDriverLastName(vehicle.getDeliveryDriverLastName());
        vehicleDescription.setDeliveryDriverTelephone(vehicle.getDeliveryDriverTelephone());
        vehicleDescription.setDeliveryTransactionPostCode(vehicle.getDeliveryTransactionPostCode());
        vehicleDescription.setDeliveryTransactionTown(vehicle.getDeliveryTransactionTown());
        vehicleDescription.setSpecification(vehicle.getSpecification());
        vehicleDescription.setDeliveryDate(getDeliveryDate(vehicle, ctx));
        vehicleDescription.setIsReturnVehicle(vehicle.getIsReturnVehicle());
        vehicleDescription.setLocationTracking((vehicle.getLocationTracking()));

        // Stays null if the status query fails; both counts then remain zero and the text reads
        // "0/0".
        List<DocumentModel> documentModels = null;


        try {
            documentModels = Repository.getDocuments().getDocumentSubmitStatus(vehicle.getId());
        } catch (SQLException e) {
            EventManager.logException(e);
        }

        int totalDocumentsFilled = 0;
        int totalDocumentsSubmitted = 0;
        if (documentModels != null) {
            for (DocumentModel documentModel : documentModels) {
                // Counts every document whose status number is at or above Filled's, so this
                // relies on later submit statuses having larger values than Filled.
                if (documentModel.getSubmitStatus().getValue() >= SubmitDocumentStatus.Filled.getValue())
                    totalDocumentsFilled++;

                // The second number counts documents that have a submission time.
                if (documentModel.getSubmittedAt() != null) {
                    totalDocumentsSubmitted++;
                }
            }
        }

        // For example, three documents, two at Filled or later and one with a submission time,
        // give "2/1".
        vehicleDescription.setDocuments(totalDocumentsFilled + "/" + totalDocumentsSubmitted);

        return vehicleDescription;
    }

    /**
     * Portal-sourced vehicles use the required date and every other source uses the delivery
     * transaction date. A null date yields an empty string rather than null. The date is formatted
     * with the device's date format from android.text.format.DateFormat, so the same date reads
     * differently by locale.
     */
    public static String getDeliveryDate(Vehicle2 vehicle, Context ctx) {
        Date deliveryDate = null;

        if (vehicle.getVehicleSource() == VehicleSource.Portal) {
            deliveryDate = vehicle.getDateRequired();
        } else {
            deliveryDate = vehicle.getDeliveryTransactionDate();
        }

        String result = "";

        if (deliveryDate != null) {
            java.text.DateFormat dateFormat = DateFormat.getDateFormat(ctx);
            result = dateFormat.format(deliveryDate);
        }

        return result;
    }

    /**
     * Does nothing when no ActiveVehicle exists for vehicleId in any status. Otherwise the
     * tracking row insert and the ActiveVehicle update run together in one callInTransaction call.
     * The location service starts only after that call returns. A SQLException from the lookup or
     * the transaction is logged at Error level with the vehicle id, and the service is then not
     * started.
     */
    public static void setJobInactive(Context context, long vehicleId, boolean removed, boolean cancelled) {
        try {
            final ActiveVehicle activeVehicle = Repository.getActiveVehicles().getByVehicleIdAllStatuses(vehicleId);

            if (activeVehicle != null) {
                // The row starts as Pending and refers to the ActiveVehicle by id; it is only
                // saved inside the transaction below.
                final TrackingData trackData = new TrackingData();
                trackData.setTrackingDataStatus(TrackingDataStatus.Pending);
                trackData.setType(ActivityType.JobInactive);
                trackData.setActiveVehicleId(activeVehicle.getId());

                EntityCache.getInstance().callInTransaction(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        Repository.getTrackingData().add(trackData);

                        // removed and cancelled come from the caller; the broken flag is always
                        // cleared and the modified date is reset to Global's current time.
                        activeVehicle.setRemoved(removed);
                        activeVehicle.setModifiedDate(Global.getCurrentTime());
                        activeVehicle.setCancelled(cancelled);
                        activeVehicle.setIsBroken(false);
                        Repository.getActiveVehicles().update(activeVehicle);

                        return null;
                    }
                });

                LocationCollectionService.startService(context, true);
            }
        } catch (SQLException e) {
            String errorMessage = String.format("Error setting job inactive status for vehicle: %d", vehicleId);
            EventManager.logException(e, EventLevel.Error, errorMessage);
        }
    }
}
