/*
 * Loads BinaryEntity rows as bitmaps: looks first in the app-wide in-memory BitmapCache under the
 * entity id, otherwise reads the row, decodes it and puts the result into the cache.
 */
package com.renmeza.model_v2.storage;

import android.graphics.Bitmap;
import android.util.Log;

import com.renmeza.model_v2.common.BitmapCache;
import com.renmeza.model_v2.storage.daos.BinaryDao;

public class BinaryStorage extends EntityStorageBase<BinaryEntity, String, BinaryDao> {

    private static final String TAG = BinaryStorage.class.getName();

    public BinaryStorage(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public BinaryDao getDao() {
        return this.getHelper().getDaoFor(BinaryEntity.class, com.renmeza.model_v2.storage.daos.BinaryDao.class);
    }

    public Bitmap getAsBitmap(String id) throws Exception {
        //try with mem cache
        Bitmap bitmap = BitmapCache.getInstance(this.getHelper().getAppContext()).getBitmapFromMemCache(id);
        if (bitmap != null)
            return bitmap;

        // On a cache miss the row is read; a missing row returns null and leaves the cache
        // untouched.
        BinaryEntity entity = this.get(id);

        if (entity == null)
            return null;

        try{
            bitmap = entity.getAsBitmap();
        }
        catch(java.lang.OutOfMemoryError err) {
            Log.d(TAG, "OutOfMemoryError, running GC");
            System.gc();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            bitmap = entity.getAsBitmap();
        }

        // Cached under the same id used for the lookup, so the next call for this id is served
        // from memory.
        BitmapCache.getInstance(this.getHelper().getAppContext()).addBitmapToMemoryCache(id, bitmap);

        return bitmap;
    }
}
