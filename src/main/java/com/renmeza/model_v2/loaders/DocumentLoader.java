/*
 * Loads the documents of one form for one vehicle, preferring locally stored documents and
 * otherwise fetching them from the server and downloading their pictures. The vehicle is decrypted
 * to get the id used for the local lookup. When nothing is stored, each fetched document is
 * converted, saved to EntityCache, and its pictures are downloaded through
 * BitmapDownloader.downloadEncryptedBitmap. The isCancelled callable is polled before every
 * download, and progressState advances as work completes. getNestedPictures walks a document's
 * data-set, recursing into repeater rows, to collect pictures for a final download pass.
 */
package com.renmeza.model_v2.loaders;

import com.jalrorel.www.MoDel.Android.Android;
import com.jalrorel.www.MoDel.Entities.DamageFieldValue2;
import com.jalrorel.www.MoDel.Entities.Document2;
import com.jalrorel.www.MoDel.Entities.DocumentDataSet2Item;
import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.FlatCarRecord;
import com.jalrorel.www.MoDel.Entities.PictureFieldValue2;
import com.jalrorel.www.MoDel.Entities.RepeaterFieldValue2;
import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.renmeza.model_v2.DocumentConverter;
import com.renmeza.model_v2.GoogleAnalytics.AnalyticEvents;
import com.renmeza.model_v2.MainApplication;
import com.renmeza.model_v2.ProgressState;
import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.security.VehicleEncryption;
import com.renmeza.model_v2.storage.Repository;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import org.xmlpull.v1.XmlPullParserException;

public class DocumentLoader {
	public static DocumentModel[] getDocuments(Long formId,
			String vehicleUniqueId, String vehicleKey, boolean isEmpty,
			Callable<Boolean> isCancelled,
			ProgressState progressState,
			MainApplication application) throws IOException, SQLException, XmlPullParserException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException, Exception {
		Vehicle2 encryptedVehicle = Repository.getVehicles()
				.getByUniqueId(vehicleUniqueId);
		Vehicle2 vehicle = VehicleEncryption.decrypt(encryptedVehicle);
		Map<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("FormId", formId);
		// The local lookup uses the decrypted vehicle id, while the downloads later tag pictures
		// with the encrypted vehicle's id.
		hashMap.put("VehicleId", vehicle.getId());

		List<DocumentModel> cachedDocuments = Repository.getDocuments()
				.getListByFieldValuesArgs(hashMap);
		// Any stored match returns at once: there is no server call, no picture download and no
		// progress update.
		if (!cachedDocuments.isEmpty()) {
			return cachedDocuments.toArray(new DocumentModel[cachedDocuments
					.size()]);
		}

		Android android = new Android();

		// Fetch the documents
		Document2[] documents = isEmpty ? android.getAllDocuments(formId,
				vehicle.getProfileId(), vehicleUniqueId, vehicleKey) : android
				.getDocuments(formId, vehicle.getProfileId(), vehicleUniqueId,
						vehicleKey);

		// Fetching counts as 5 progress units; each picture download attempt below adds 1.
		progressState.increaseProgress(5);

		DocumentModel[] documentModels = new DocumentModel[documents.length];

		final Collection<PictureFieldValue2> nestedPictures = new ArrayList<PictureFieldValue2>();

		// For each document
		for (int i = 0; i < documents.length; i++) {
			Document2 document = documents[i];

			application.trackEvent(
					false,
					AnalyticEvents.LoadingEvents.name(),
					"Document loading",
					"Vehicle GUID: %s, Document: %s",
					vehicleUniqueId,
					document.getId());

			DocumentModel documentModel = DocumentConverter.convert(document);
			documentModel.setId(0L);
			documentModel.setVehicleId(vehicle.getId());

			EntityCache.getInstance().saveDocument(documentModel);

			// The slot is filled before any picture download. If cancellation returns early, the
			// current document is present and later slots stay null; for example, cancelling
			// during the second of three documents returns [doc0, doc1, null].
			documentModels[i] = documentModel;

			HashMap<String, FieldValueBase2> documentDataSet = documentModel
					.getDataSet();
			// Each data-set entry is wrapped as a key/value item so getNestedPictures can walk the
			// top level and repeater rows the same way. Items follow the HashMap's key order.
			DocumentDataSet2Item[] items = new DocumentDataSet2Item[documentDataSet
					.size()];

			// For each item of document data-set
			int j = 0;
			for (String mapEntryId : documentDataSet.keySet()) {
				FieldValueBase2 mapItem = documentDataSet.get(mapEntryId);

				DocumentDataSet2Item item = new DocumentDataSet2Item();
				item.setKey(mapEntryId);
				item.setValue(mapItem);

				items[j] = item;
				j++;
			}

			// Get all pictures of entire document including nested repeaters
			Collection<PictureFieldValue2> docNestedPictures = getNestedPictures(items);
			// Nested pictures are collected across all documents and are downloaded only after the
			// loop ends.
			nestedPictures.addAll(docNestedPictures);

			Collection<PictureFieldValue2> pictures = documentModel.getPictures();

			for (PictureFieldValue2 picture : pictures) {
				// Cancellation is checked before each download. Pictures already in the
				// encrypted-picture repository are skipped inside downloadEncryptedBitmap but
				// still add 1 to progress.
				if (isCancelled.call())
					return documentModels;

				BitmapDownloader.downloadEncryptedBitmap(picture.getGuid(),
						picture.getImageKey(), encryptedVehicle.getId());

				progressState.increaseProgress(1);
			}

			// Null flat cars, damages and picture lists are tolerated at every level.
			if (documentModel.getFlatCars() != null) {
				for (FlatCarRecord flatCar : documentModel.getFlatCars()) {
					if (flatCar != null && flatCar.getDamages() != null) {
						for (DamageFieldValue2 damage : flatCar.getDamages()) {
							if (damage.getPictures() != null) {
								for (PictureFieldValue2 picture : damage
										.getPictures()) {
									if (isCancelled.call())
										return documentModels;

									BitmapDownloader.downloadEncryptedBitmap(
											picture.getGuid(),
											picture.getImageKey(),
											encryptedVehicle.getId());

									progressState.increaseProgress(1);
								}
							}
						}
					}
				}
			}
		}

		// This pass may include pictures already handled above, because getNestedPictures also
		// returns top-level picture fields; the exists check in downloadEncryptedBitmap avoids
		// fetching them twice.
		for (PictureFieldValue2 nestedPicture : nestedPictures) {
			if (isCancelled.call())
				return documentModels;

			BitmapDownloader.downloadEncryptedBitmap(nestedPicture.getGuid(),
					nestedPicture.getImageKey(), encryptedVehicle.getId());

			progressState.increaseProgress(1);
		}

		return documentModels;
	}

	/**
	 * Gets all {@link PictureFieldValue2} instances of given document's
	 * data-set, including content of nested repeaters
	 * 
	 * @param items
	 *            (document data-set items)
	 * @return found pictures
	 */
	private static Collection<PictureFieldValue2> getNestedPictures(
			DocumentDataSet2Item[] items) {
		ArrayList<PictureFieldValue2> pictures = new ArrayList<PictureFieldValue2>();
		for (DocumentDataSet2Item item : items) {

			FieldValueBase2 valueObj = item.getValue();

			// Recursion goes as deep as repeaters nest. Field values of other types, and null
			// values, are ignored because instanceof is false for them.
			if (valueObj instanceof PictureFieldValue2) {
				pictures.add((PictureFieldValue2) valueObj);
			} else if (valueObj instanceof RepeaterFieldValue2) {
				RepeaterFieldValue2 repeaterObj = (RepeaterFieldValue2) valueObj;
				DocumentDataSet2Item[][] rows = repeaterObj.getValue();

				// Each row is an item array of its own and is searched by the same rules.
				for (DocumentDataSet2Item[] row : rows) {
					Collection<PictureFieldValue2> rowPictures = getNestedPictures(row);
					pictures.addAll(rowPictures);
				}
			}
		}

		return pictures;
	}

}
