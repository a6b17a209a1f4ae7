/*
 * Returns the flat-car record for a form. It loads the record from the server when it is not
 * stored locally or lacks a translation key, and downloads image and mask binaries for the record
 * and its regions. A first load stores the record and fetches its own image and mask; a reload
 * only stores the record. Region binaries are requested on every call, and BitmapDownloader skips
 * those already stored. Errors from the server fetch are logged rather than thrown.
 */
package com.renmeza.model_v2.loaders;

import android.util.Log;

import com.jalrorel.www.MoDel.Android.Android;
import com.jalrorel.www.MoDel.Entities.FlatCarOverall2;
import com.jalrorel.www.MoDel.Entities.FlatCarRegion2;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.model_v2.ProgressState;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.storage.Repository;

import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.Callable;

import org.apache.http.client.HttpResponseException;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

class FlatCarLoader {
    static FlatCarOverall2 getFlatCar(long formId, long id,
                                             String vehicleGuid, String vehicleKey,
                                             Callable<Boolean> isCancelled,
                                             ProgressState progressState) throws HttpResponseException, SoapFault, IOException, XmlPullParserException, SQLException, Exception {
        // A call made after cancellation returns null before touching storage or the server.
        if (isCancelled.call())
            return null;

        // The local lookup uses id, while server fetches use formId with the vehicle GUID and key.
        FlatCarOverall2 flatCar = Repository.getFlatCars().get(id);

        boolean needsUpdate = false;
        boolean fetched = false;

        if (flatCar != null) {
            if (flatCar.getTranslationKey() == null) {
                // Need to reload entity
                Android androidClient = new Android();
                try {
                    // Keep the stored entity if the server returns none
                    FlatCarOverall2 reloaded = androidClient.getFlatCar(formId, vehicleGuid, vehicleKey);
                    if (reloaded == null)
                    	return flatCar;
                    flatCar = reloaded;
                } catch (Exception e) {
                	EventManager.logException(e);
                }
                needsUpdate = true;
            }
        } else {
            // Load from server for the first time
            Android androidClient = new Android();
            try {
                if ((flatCar = androidClient.getFlatCar(formId, vehicleGuid, vehicleKey)) == null)
                	return null;
                fetched = true;
            } catch (Exception e) {
            	EventManager.logException(e);
            }
        }

        progressState.increaseProgress(10);
        Log.d("FlatCarLoader", "getFlatCar() completed");
        
        // The vehicle is read as stored, without decryption, and is used only by the GUID-based
        // downloads.
        Vehicle2 vehicle = Repository.getVehicles().getByUniqueId(vehicleGuid);
        
        if (fetched) {
        	Repository.getFlatCars().addOrUpdate(flatCar);

			// Hash-based downloads are used only when both hashes are present; otherwise the
			// GUID/key pairs are used for both image and mask.
			if ((flatCar.getImageHash() != null)
					&& (flatCar.getMaskHash() != null)) {
				BitmapDownloader.downloadFlatCarBinary(
						flatCar.getImageHash(), false,
						flatCar.getImageHashKey());

				BitmapDownloader.downloadFlatCarBinary(flatCar.getMaskHash(),
						true, flatCar.getMaskHashKey());
			} else {
				BitmapDownloader.downloadBitmap(flatCar.getImageGuid(),
						flatCar.getImageKey(), vehicle.getId());

				BitmapDownloader.downloadBitmap(flatCar.getMaskGuid(),
						flatCar.getMaskKey(), vehicle.getId());
			}
            
			progressState.increaseProgress(2);
        } else if (needsUpdate) {
            Repository.getFlatCars().addOrUpdate(flatCar);
            progressState.increaseProgress(2);
        }

        // First load failed
        if (flatCar == null)
            return null;

        // Cancellation returns the record with some region binaries possibly missing. For example,
        // on a first load with 4 regions, cancelling after the second region has added 16 progress
        // units (10 + 2 + 2 × 2).
        for (FlatCarRegion2 region : flatCar.getRegions()) {
            if (isCancelled.call())
                return flatCar;

            if ((region.getImageHash() != null)
                    && (region.getMaskHash() != null)) {
                BitmapDownloader.downloadFlatCarBinary(
                        region.getImageHash(), false,
                        region.getImageHashKey());

                BitmapDownloader.downloadFlatCarBinary(
                        region.getMaskHash(), true,
                        region.getMaskHashKey());
            } else {
                BitmapDownloader.downloadBitmap(region.getImageGuid(),
                        region.getImageKey(),
                        vehicle.getId());

                BitmapDownloader.downloadBitmap(region.getMaskGuid(),
                        region.getMaskKey(),
                        vehicle.getId());
            }
            
            progressState.increaseProgress(2);
        }

        return flatCar;
    }
}
