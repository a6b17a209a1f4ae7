package com.renmeza.model_v2.loaders;

import com.renmeza.model_v2.ServiceRouting;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.ksoap.ServiceConnectionSE2;
import com.renmeza.model_v2.storage.BinaryEntity;
import com.renmeza.model_v2.storage.EncryptedPictureEntity;
import com.renmeza.model_v2.storage.Repository;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Static helpers that fetch binary data over HTTP and store it in the repository. Each download is
 * skipped when its key is already stored, so a stored entry is never refreshed.
 */
public class BitmapDownloader {
	/**
	 * Downloads bitmap data from specified URL
	 * 
	 * @param imageUrl
	 *            - URL of binary data
	 * @return downloaded bytes
	 * @throws IOException
	 */
	private static byte[] getBitmapDataFromURL(String imageUrl)
			throws IOException {
		// Reads the whole response body into memory and returns it. Connection and read errors
		// surface as IOException.
		HttpURLConnection httpConnection = ServiceConnectionSE2
				.openConnection(imageUrl);

		// Request headers have to be set before connect(); HttpURLConnection rejects them once it
		// is connected.
		Utils.fillMetadataHeaders(httpConnection);
		httpConnection.setDoInput(true);
		httpConnection.connect();

		InputStream is = null;
		try {
		is = httpConnection.getInputStream();

		// Create ByteArrayOutputStream and a 16 KB read buffer.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[16 * 1024];

		// Copy the input stream into the ByteArrayOutputStream.
		for (int bytesRead; (bytesRead = is.read(buffer, 0, buffer.length)) != -1;) {
			// Only bytesRead bytes are copied, because the last read can fill just part of the 16
			// KB buffer.
			baos.write(buffer, 0, bytesRead);
		}

		baos.flush();

		return baos.toByteArray();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} finally {
				httpConnection.disconnect();
			}
		}
	}

	/**
	 * Loads bitmap from the server and places new entity in the repository
	 * 
	 * @param guid
	 *            - GUID of binary data
	 * @param imageKey
	 *            - key of binary data
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws ShortBufferException
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	public static void downloadBitmap(String guid, String imageKey, long vehicleId) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, ShortBufferException,
			IllegalBlockSizeException, BadPaddingException, SQLException {
		// A GUID that is already stored means no network request is made.
		if (Repository.getBinaries().exists(guid)) {
			return;
		}
		
		byte[] data = getBitmapDataFromURL(ServiceRouting
				.getImageDownloadUrl(guid, imageKey));
		BinaryEntity binaryEntity = new BinaryEntity(guid, data);
		Repository.getBinaries().add(binaryEntity);
	}

	/**
	 * Keyed by hash instead of GUID. isMask and hashKey only choose the download URL and are not
	 * stored.
	 */
	public static void downloadFlatCarBinary(String hash, boolean isMask, String hashKey) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, ShortBufferException,
			IllegalBlockSizeException, BadPaddingException, SQLException {
		if (Repository.getBinaries().exists(hash)) {
			return;
		}
		
		byte[] data = getBitmapDataFromURL(ServiceRouting
				.getFlatCarBinaryDownloadUrl(hash, isMask, hashKey));
		BinaryEntity binaryEntity = new BinaryEntity(hash, data);
		Repository.getBinaries().add(binaryEntity);
	}
	
	/**
	 * Loads bitmap from the server and places encrypted entity in the repository
	 * 
	 * @param guid
	 *            - GUID of binary data
	 * @param imageKey
	 *            - key of binary data
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws ShortBufferException
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	public static void downloadEncryptedBitmap(String guid, String imageKey, long vehicleId) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, ShortBufferException,
			IllegalBlockSizeException, BadPaddingException, SQLException {
		// Checks the encrypted pictures store, not the binaries store, so the same GUID can be
		// held in both.
		if (Repository.getEncryptedPictures().exists(guid)) {
			return;
		}
		
		byte[] data = getBitmapDataFromURL(ServiceRouting
				.getImageDownloadUrl(guid, imageKey));
		// The vehicle id is stored with the picture so it can later be tied to its vehicle.
		EncryptedPictureEntity binaryEntity = new EncryptedPictureEntity(guid, data, vehicleId);
		Repository.getEncryptedPictures().add(binaryEntity);
	}
}
