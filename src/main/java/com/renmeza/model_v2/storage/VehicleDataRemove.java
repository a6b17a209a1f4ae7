/*
 * Removes a vehicle and all of its stored data from the database and from EntityCache.
 * removeVehicle marks the job inactive and collects picture GUIDs from the vehicle's documents and
 * flat-car damages. It then deletes the vehicle, documents, document groups, options, flat-car
 * selector groups and encrypted pictures in one callInTransaction call, and drops the cached
 * copies. removeFinishedVehicle calls it only for a submitted, finished document group whose
 * documents are all Sent, and reports failures as false.
 */
package com.renmeza.model_v2.storage;

import android.content.Context;

import com.jalrorel.www.MoDel.Entities.DamageFieldValue2;
import com.jalrorel.www.MoDel.Entities.FlatCarRecord;
import com.jalrorel.www.MoDel.Entities.PictureFieldValue2;
import com.jalrorel.www.MoDel.Entities.Profile2;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.model_v2.GoogleAnalytics.AnalyticEvents;
import com.renmeza.model_v2.MainApplication;
import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.VehicleUtils;
import com.renmeza.model_v2.entities.DocumentGroup;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.entities.SubmitDocumentStatus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class VehicleDataRemove {

    /**
     * Deletes without checking submit state. Picture GUIDs are gathered first because the document
     * rows they are read from are deleted inside the transaction.
     */
    public static void removeVehicle(final Context context, final long vehicleId, final boolean setJobInactive) throws SQLException
    {
        //set vehicle to inactive
        VehicleUtils.setJobInactive(context, vehicleId, true, setJobInactive);

        //find all pictures and documents for the vehicle
        List<DocumentModel> documents = Repository.getDocuments().getListByFieldValuesArgs(new HashMap<String, Object>(){{
            put("VehicleId", vehicleId);
        }});
        final List<String> imageGuids = new ArrayList<>();

        for (DocumentModel document : documents) {
            for (PictureFieldValue2 picture : document.getPictures()) {
                imageGuids.add(picture.getGuid());
            }

            // Flat cars, their damages and the damages' picture lists may each be null and are
            // then skipped. A vehicle with no documents leaves imageGuids empty, so no picture is
            // deleted.
            Collection<FlatCarRecord> flatCars = document.getFlatCars();

            if (flatCars != null) {
                for (FlatCarRecord flatCar : flatCars) {
                    Collection<DamageFieldValue2> damages = flatCar.getDamages();

                    if (damages != null) {
                        for (DamageFieldValue2 damageField : damages) {
                            Collection<PictureFieldValue2> pictures = damageField.getPictures();

                            if (pictures != null) {
                                for (PictureFieldValue2 picture : pictures) {
                                    imageGuids.add(picture.getGuid());
                                }
                            }
                        }
                    }
                }
            }
        }

        // Database deletes run first and the cache is cleared last. An exception from any step
        // leaves the cache entries in place, because the removals at the end are not reached.
        EntityCache.getInstance().callInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Repository.getVehicles().delete(vehicleId);
                Repository.getDocuments().deleteByFieldValue("VehicleId", vehicleId);
                Repository.getDocumentGroups().deleteByFieldValue("VehicleId", vehicleId);
                Repository.getVehicleOptions().deleteByFieldValue("mfVehicle2_id", vehicleId);
                // The vehicle is read from EntityCache after its row is deleted but before
                // removeVehicle clears the cache. Its unique id is therefore still available to
                // select the flat-car selector groups.
                Vehicle2 vehicle = EntityCache.getInstance().getVehicle(vehicleId);
                Repository.getFlatCarSelectorGroups().deleteForVehicle(vehicle.getUniqueId());

                for (String guid : imageGuids) {
                    Repository.getEncryptedPictures().delete(guid);
                }

                EntityCache.getInstance().removeDocumentsByVehicleId(vehicleId);
                EntityCache.getInstance().removeVehicle(vehicleId);

                return null;
            }
        });
    }

    /**
     * Looks up the vehicle's document group by VehicleId and delegates to the overload. A query
     * failure is logged and gives false, and a missing group gives false in the overload.
     */
    public static boolean removeFinishedVehicle(Context context, long vehicleId)
    {
        DocumentGroup documentGroup = null;
        try {
            documentGroup = Repository.getDocumentGroups().getByFieldValue("VehicleId", vehicleId);
        } catch (SQLException e) {
            EventManager.logException(e);
            return false;
        }

        return removeFinishedVehicle(context, documentGroup);
    }

    /**
     * Returns true only after removeVehicle has completed; any unmet condition or caught
     * SQLException returns false instead.
     */
    private static boolean removeFinishedVehicle(final Context context, final DocumentGroup documentGroup)
    {
        if (documentGroup == null) {
            return false;
        }

        Vehicle2 vehicle;
        Profile2 profile;

        try {
            vehicle = Repository.getVehicles().get(documentGroup.getVehicleId());
            profile = Repository.getProfiles().get(vehicle.getProfileId());
        } catch (SQLException e) {
            EventManager.logException(e);
            return false;
        }

        // Captured before removal so the analytics event at the end can still name the vehicle
        // after its row is gone.
        final String vehicleUniqueId = vehicle.getUniqueId();

        // if immediately upload is true, we should fill in the fields "is vehicle finished" by ourselves
        if (profile.getImmediatelyUpload())
        {
            try{
                // With immediate upload the finished flag is set here. If the group lists 3 GUIDs
                // and 3 documents come back, the in-memory group is marked finished; if 2 come
                // back, the method returns false. A SQLException is only logged, and the check
                // below then uses the group's stored flag.
                List<DocumentModel> vehicleDocs = Repository.getDocuments().getByVehicleId(documentGroup.getVehicleId(), true);

                if(vehicleDocs.size() == documentGroup.getDocumentGuids().length){
                    documentGroup.setIsVehicleFinished(true);
                }
                else{
                    return false;
                }

            } catch (SQLException e) {
                EventManager.logException(e);
            }
        }


        // Both submitted and finished are required. Without immediate upload, the finished flag
        // comes only from what was stored with the group.
        if (documentGroup == null || !documentGroup.isSubmitted() || !documentGroup.isVehicleFinished()) {
            return false;
        }

        final String[] documentGuids = documentGroup.getDocumentGuids();
        final List<DocumentModel> documents;

        try {
            // Fetches the group's documents whose SubmitStatus is Sent; the GUID array supplies
            // the IN list values.
            documents = Repository.getDocuments().where().in("Guid", (Object[]) documentGuids ).and().eq("SubmitStatus", SubmitDocumentStatus.Sent).query();
        } catch (SQLException e) {
            EventManager.logException(e);
            return false;
        }

        // Any document not yet Sent makes the counts differ: 4 GUIDs with only 3 Sent documents
        // returns false and keeps the vehicle.
        if (documents == null || documents.size() != documentGuids.length) {
            return false;
        }

        try {
            EntityCache.getInstance().callInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Each GUID must equal the GUID of a returned document. A miss throws before
                    // removeVehicle runs, so the vehicle is kept.
                    for (String documentGuid : documentGuids) {
                        boolean foundDocument = false;

                        for (DocumentModel document : documents) {
                            if (documentGuid.equals(document.getGuid())) {
                                foundDocument = true;
                                break;
                            }
                        }

                        if (!foundDocument) {
                            throw new Exception(String.format("Failed to remove vehicle: Document with guid %s doesn't exist", documentGuid));
                        }
                    }

                    // Passes false for setJobInactive and runs removeVehicle's own
                    // callInTransaction inside this one.
                    VehicleDataRemove.removeVehicle(context, documentGroup.getVehicleId(), false);
                    return null;
                }
            });
        } catch (SQLException e) {
            EventManager.logException(e);
            return false;
        }

        ((MainApplication)context.getApplicationContext()).trackEvent(false, AnalyticEvents.VehicleEvents.name(), "Vehicle removed", "All documents for vehicle %S submitted", vehicleUniqueId);

        return true;
    }

}
