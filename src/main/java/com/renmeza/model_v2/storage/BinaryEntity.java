/*
 * ORMLite-mapped row of the tBinary table pairing a string key with a raw byte blob, with a helper
 * that decodes the blob into an Android Bitmap.
 */
package com.renmeza.model_v2.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renmeza.model_v2.common.EventManager;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tBinary")
public class BinaryEntity {
    @DatabaseField(id = true, columnName = "Id")
    private String mId;

    @DatabaseField(dataType = DataType.BYTE_ARRAY, columnName = "Data")
    private byte[] mBinaryData;

    /**
     * ORMLite needs this no-argument constructor to build instances when it reads rows.
     */
    public BinaryEntity() {
    }

    public BinaryEntity(String id, byte[] data) {
        mId = id;
        mBinaryData = data;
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
     * Null data is logged and reported as null, while bytes that BitmapFactory cannot decode raise
     * an exception, so callers face two different failure results.
     */
    public Bitmap getAsBitmap() throws Exception {
        if (mBinaryData == null) {
            String err = "Binary entity data is null; id: " + mId;
            EventManager.logException(new Exception(err));
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        // Requesting a mutable bitmap lets callers draw onto or change the decoded image.
        options.inMutable = true;

        Bitmap bitmap = BitmapFactory.decodeByteArray(mBinaryData, 0, mBinaryData.length, options);

        if (bitmap == null) {
            String err = "Error while decoding bitmap; id: " + mId;
            throw new Exception(err);
        }

        return bitmap;
    }

}
