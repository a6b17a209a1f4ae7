/*
 * Uploads a document's locally stored encrypted pictures to the server, one POST per picture. The
 * constructor indexes the document's pictures, nested pictures and flat-car damage pictures by
 * GUID. uploadPictures(Context) then asks the server which Picture and DamagePicture GUIDs are
 * still unsubmitted, reads each one from the encrypted-picture repository and posts it,
 * broadcasting a progress message before each one. The counters mCount and mTotalPicturesCount are
 * shared by both uploadPictures methods and are reset to zero when a run ends.
 */
package com.renmeza.model_v2.loaders;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.jalrorel.www.MoDel.Android.Android;
import com.jalrorel.www.MoDel.Entities.DamageFieldValue2;
import com.jalrorel.www.MoDel.Entities.DocumentBinaryType;
import com.jalrorel.www.MoDel.Entities.FlatCarRecord;
import com.jalrorel.www.MoDel.Entities.PictureFieldValue2;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.ServiceRouting;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.ksoap.ServiceConnectionSE2;
import com.renmeza.model_v2.storage.EncryptedPictureEntity;
import com.renmeza.model_v2.storage.Repository;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.zip.CRC32;

import org.ksoap2.SoapFault;
import org.ksoap2.transport.HttpResponseException;
import org.xmlpull.v1.XmlPullParserException;

public class BitmapUploader {

	/**
	 * Maps picture GUID to its field value; uploadPicture reads the file name from here, so every
	 * GUID the server reports must have been registered. For a duplicate GUID, the entry
	 * registered last wins.
	 */
	private final HashMap<String, PictureFieldValue2> picturesMap = new HashMap<String, PictureFieldValue2>();
    private final DocumentModel mDocument;
    private final Android mAndroidClient;

    /**
     * Upload counters
     */
    private int mCount = 0;
    /**
     * mCount is the 1-based position of the picture being sent, counted across both types;
     * mTotalPicturesCount is the sum of the two GUID arrays.
     */
    private int mTotalPicturesCount = 0;
    
    public BitmapUploader(DocumentModel document) {
        mDocument = document;
        mAndroidClient = new Android();
        registerPictures(mDocument.getPictures());
        registerPictures(mDocument.getNestedPictures());
        
        Collection<FlatCarRecord> flatCars = mDocument.getFlatCars();
        if (Utils.isNotEmpty(flatCars)) {
        	for (FlatCarRecord flatCar : flatCars) {
        		Collection<DamageFieldValue2> damages = flatCar.getDamages();
        		if (Utils.isNotEmpty(damages)) {
					for (DamageFieldValue2 damage : damages) {
						registerPictures(damage.getPictures());
					}
        		}
        	}
        }
    }

    private void registerPictures(Collection<PictureFieldValue2> pictures) {
    	if (Utils.isNullOrEmpty(pictures)) {
    		return; 
    	}
    	
    	for (PictureFieldValue2 pictureObj : pictures) {
			picturesMap.put(pictureObj.getGuid(), pictureObj);
		}
    }
    
    /**
     * Uploads all un-submitted pictures for current BitmapUploader instance
     * 
     * @return Number of processed pictures
     */
	public int uploadPictures(Context context) throws Exception {
		String[] guids = mAndroidClient.getUnsubmittedBinaries(DocumentBinaryType.Picture, mDocument.getGuid(), mDocument.getSecurityKey());
		String[] damagePicsGuids = mAndroidClient.getUnsubmittedBinaries(DocumentBinaryType.DamagePicture, mDocument.getGuid(), mDocument.getSecurityKey());

		// Null arrays count as zero. For example, 3 unsubmitted pictures and 2 damage pictures
		// give a total of 5, and the progress messages run from 1/5 to 5/5 across both calls
		// below.
		mTotalPicturesCount = (guids == null ? 0 : guids.length) + (damagePicsGuids == null ? 0 : damagePicsGuids.length);
		
		int count = uploadPictures(DocumentBinaryType.Picture, guids, context);
		count += uploadPictures(DocumentBinaryType.DamagePicture, damagePicsGuids, context);

		// The reset lets a later call on the same instance start from zero. The returned count is
		// the number of GUIDs processed, not the number that uploaded successfully.
		mCount = 0;
		mTotalPicturesCount = 0;
				
		return count;
	}

	/**
	 * Uploads pictures of given type (Picture or DamagePicture)
	 *
	 * @return Number of processed pictures
	 */
	private int uploadPictures(DocumentBinaryType type, String[] guids, Context context) throws HttpResponseException,
			SoapFault, IOException, XmlPullParserException, SQLException {
		/* Send event about uploading of pictures */
		int count = guids == null ? 0 : guids.length;
		if (count > 0) {
			for (String guid : guids) {
				mCount++;
				// mCount is incremented before the message is built, so the first picture reports
				// 1 rather than 0.
				sendSendingPicturesCount(String.format(context.getString(R.string.sending_pictures), mCount, mTotalPicturesCount), context);
				EncryptedPictureEntity pictureEntity = Repository.getEncryptedPictures().get(guid);
				uploadPicture(pictureEntity, type);
			}
		}
		
		return count;
	}

	private void sendSendingPicturesCount(String format, Context context) {
        // Receivers of the "sending_pictures" action get the formatted text and the document id,
        // so they can tell which document is uploading.
        Intent intent = new Intent("sending_pictures");
        intent.putExtra("sending_pictures_count", format);
        intent.putExtra("document_id", mDocument.getId());
        // Send local broadcast
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Uploads single picture to the server; failures are logged
	 * 
	 * @param pictureEntity
	 *            ({@link EncryptedPictureEntity} instance to be uploaded)
	 * @param type
	 *            (picture type)
	 */
	private void uploadPicture(EncryptedPictureEntity pictureEntity, DocumentBinaryType type) {
		try {
			HttpURLConnection httpConnection = ServiceConnectionSE2
					.openConnection(ServiceRouting.getBinaryDataUploadUrl());
			httpConnection.setRequestMethod("POST");
			// The connect timeout is 90 seconds and the read timeout of 300000 ms is 5 minutes.
			httpConnection.setConnectTimeout(90000);
			httpConnection.setReadTimeout(300000 /* milliseconds */);
			httpConnection.setRequestProperty("Content-Type", "image/jpeg");
			httpConnection.setRequestProperty("KeepAlive", "true");
			Utils.fillMetadataHeaders(httpConnection);
			httpConnection.setRequestProperty("DocumentGuid",
					mDocument.getGuid());
			httpConnection.setRequestProperty("DocumentKey",
					mDocument.getSecurityKey());
			httpConnection.setRequestProperty("Type", type.toString());
			httpConnection.setRequestProperty("Guid", pictureEntity.getId());
			
			// Set flag about data encryption
			httpConnection.setRequestProperty("Encrypted", "true");
			
			// CRC
			CRC32 crc = new CRC32();
			// The checksum covers exactly the bytes written to the body below. It is sent as the
			// unsigned 32-bit value in decimal, in the range 0 to 4294967295.
			crc.update(pictureEntity.getBinaryData());
			httpConnection.setRequestProperty("CRC", String.valueOf(crc.getValue()));

			PictureFieldValue2 pictureObj = picturesMap.get(pictureEntity.getId());
			
			// Set file extension
			httpConnection.setRequestProperty("FileExtension", Utils.getFileExtension(pictureObj.getFileName()));
			
			httpConnection.setDoInput(true);
			httpConnection.setDoOutput(true);

			httpConnection.connect();

			DataOutputStream wr = null;
			BufferedReader rd = null;
			try {
			wr = new DataOutputStream(
					httpConnection.getOutputStream());
			wr.write(pictureEntity.getBinaryData());

			wr.flush();
			// The body must be closed before getInputStream is called so the request is complete;
			// closeQuietly(wr) later finds it already closed.
			wr.close();

			InputStream is = httpConnection.getInputStream();

			rd = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();

			String line;
			// Lines are joined without separators, so a reply of "OK" followed by a newline still
			// equals "OK".
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}

			rd.close();

			String response = sb.toString();
			// Any other reply, including an empty one, becomes an IOException that the outer catch
			// logs.
			if (!"OK".equals(response)) {
				throw new IOException(
						String.format(
								"Failed to upload picture with GUID=%1$s, Response='%2$s'",
								pictureObj.getId(), response));
			}
			} finally {
				// This runs on success and on failure; a failed close does not skip disconnect.
				closeQuietly(wr);
				closeQuietly(rd);
				httpConnection.disconnect();
			}

		} catch (ProtocolException e) {
			EventManager.logException(e);
		} catch (MalformedURLException e) {
			EventManager.logException(e);
		} catch (IOException e) {
			EventManager.logException(e);
		}
	}

	/**
	 * Null is accepted so the finally block still works when a stream was never opened.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException ignored) {
		}
	}
}
