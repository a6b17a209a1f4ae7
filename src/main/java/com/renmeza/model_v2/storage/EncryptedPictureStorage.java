/*
 * Loads encrypted pictures as bitmaps: looks in BitmapCache under a key built from the picture id
 * and vehicle id, otherwise reads the EncryptedPictureEntity row, decrypts and decodes it with
 * that vehicle's key, and caches the result.
 */
package com.renmeza.model_v2.storage;

import android.graphics.Bitmap;
import android.util.Log;

import com.renmeza.model_v2.common.BitmapCache;
import com.renmeza.model_v2.storage.daos.EncryptedPictureDao;

public class EncryptedPictureStorage extends EntityStorageBase<EncryptedPictureEntity, String, EncryptedPictureDao> {

    private static final String TAG = EncryptedPictureStorage.class.getName();

    public EncryptedPictureStorage(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public EncryptedPictureDao getDao() {
        return this.getHelper().getDaoFor(EncryptedPictureEntity.class, com.renmeza.model_v2.storage.daos.EncryptedPictureDao.class);
    }

    public Bitmap getAsBitmap(String id, long vehicleId) throws Exception {
        //try with mem cache
        String cacheId =  id + "|" + vehicleId;
        // The cache key joins id and vehicleId with a bar, for example "p1|42", so the same
        // picture read for different vehicles gets separate entries, apart from the plain ids used
        // by BinaryStorage.
        Bitmap bitmap = BitmapCache.getInstance(this.getHelper().getAppContext()).getBitmapFromMemCache(cacheId);
        if (bitmap != null)
            return bitmap;

        EncryptedPictureEntity entity = this.get(id);

        if (entity == null)
            return null;

        try{
            bitmap = entity.getAsBitmap(vehicleId);
        }
        catch(java.lang.OutOfMemoryError err) {
            Log.d(TAG, "OutOfMemoryError, running GC");
            System.gc();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            bitmap = entity.getAsBitmap(vehicleId);
        }

        // Stored under the combined key, so the next call with the same id and vehicle is served
        // from memory.
        BitmapCache.getInstance(this.getHelper().getAppContext()).addBitmapToMemoryCache(cacheId, bitmap);

        return bitmap;
    }

}
