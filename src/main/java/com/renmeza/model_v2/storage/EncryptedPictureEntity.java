/*
 * ORMLite-mapped row of the tEncryptedPicture table holding picture bytes encrypted with a
 * per-vehicle key. The constructor that takes a vehicle id looks up that vehicle's password hash
 * in EntityCache and stores the AES.encrypt output; getAsBitmap looks up the key for the given
 * vehicle id, decrypts and decodes to a Bitmap. The stored bytes carry no vehicle id, so the
 * caller must pass the same vehicle id when reading as when writing. The setters and the
 * no-argument constructor store bytes exactly as given, without encryption.
 */
package com.renmeza.model_v2.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.security.AES;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

@DatabaseTable(tableName = "tEncryptedPicture")
public class EncryptedPictureEntity {
    @DatabaseField(id = true, columnName = "Id")
    private String mId;

    @DatabaseField(dataType = DataType.BYTE_ARRAY, columnName = "Data")
    private byte[] mBinaryData;

    public EncryptedPictureEntity() {
    }

    /**
     * Encrypts at construction, so an entity built here never holds the plain bytes; a failed key
     * lookup or cipher step surfaces as one of the declared exceptions.
     */
    public EncryptedPictureEntity(String id, byte[] data, long vehicleId) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        mId = id;
        byte[] vehicleKey = EntityCache.getInstance().getVehiclePasswordHash(vehicleId);
        mBinaryData = AES.encrypt(vehicleKey, data);
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public byte[] getBinaryData() {
        return mBinaryData;
    }

    public void setBinaryData(byte[] data) {
        mBinaryData = data;
    }

    /**
     * Null data is logged and returns null; decrypted bytes that do not decode to an image raise
     * an exception.
     */
    public Bitmap getAsBitmap(long vehicleId) throws Exception {
        if (mBinaryData == null) {
            String err = "Binary entity data is null; id: " + this.getId() + "; vehicleId: " + vehicleId;
            EventManager.logException(new Exception(err));
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inMutable = true;
        // The key depends only on vehicleId, so a different id gives a different key from the one
        // used in the constructor.
        byte[] vehicleKey = EntityCache.getInstance().getVehiclePasswordHash(vehicleId);
        byte[] decrypted = AES.decrypt(vehicleKey, mBinaryData);

        Bitmap bitmap = BitmapFactory.decodeByteArray(decrypted, 0, decrypted.length, options);

        // An exception is raised only when decryption produced bytes that BitmapFactory could not
        // turn into a bitmap.
        if (bitmap == null && decrypted != null) {
            String err = "Error while decoding bitmap; id: " + this.getId() + "; vehicleId: " + vehicleId;
            throw new Exception(err);
        }

        return bitmap;
    }

}
