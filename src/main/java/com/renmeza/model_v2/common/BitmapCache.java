/*
 * Process-wide LRU memory cache of bitmaps keyed by image name, sized in bytes to a quarter of the
 * app's memory class, which reports that size as an analytics event when it is built. getInstance
 * and initialize both create the instance lazily under mSync, and the same lock guards every cache
 * read and write.
 */
package com.renmeza.model_v2.common;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.renmeza.model_v2.GoogleAnalytics.AnalyticActions;
import com.renmeza.model_v2.GoogleAnalytics.AnalyticEvents;
import com.renmeza.model_v2.GoogleAnalytics.AnalyticLabels;
import com.renmeza.model_v2.MainApplication;

public class BitmapCache
{
    private static final String TAG = BitmapCache.class.getName();

    private static BitmapCache sInstance = null;
    private final static Object mSync = new Object();

    private final LruCache<String, Bitmap> mMemoryCache;

    public static BitmapCache getInstance(Context context)
    {
        if (sInstance == null)
        {
            synchronized (mSync)
            {
                if (sInstance == null)
                {
                    // The context from the first call is used; later contexts are ignored.
                    sInstance = new BitmapCache(context);
                }
            }
        }

        return sInstance;
    }

    public static void initialize(Context context)
    {
        if (sInstance == null)
        {
            synchronized (mSync)
            {
                if (sInstance == null)
                {
                    sInstance = new BitmapCache(context);
                }
            }
        }
    }

    private BitmapCache(Context context)
    {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // getMemoryClass is in megabytes; for 64 the size below is 1024 * 1024 * 64 / 4 =
        // 16,777,216 bytes.
        int memoryClass = activityManager.getMemoryClass();
        // Use 1/4th of the available memory for this memory cache.
        int cacheSize = 1024 * 1024 * memoryClass / 4;

        String msg = "VM memory available for bitmap cache = " + cacheSize + " Bytes";
        // Throws ClassCastException unless the application object is a MainApplication.
        MainApplication mainApp = (MainApplication)context.getApplicationContext();
        mainApp.trackEvent(false, AnalyticEvents.DeviceEvents.name(), AnalyticActions.VM_MEMORY,
                AnalyticLabels.VM_MEMORY_AVAILABLE, cacheSize);

        Log.d(TAG, msg);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize)
        {
            // Measures entries in bytes to match cacheSize, so least-recently-used bitmaps are
            // evicted once the byte total passes the budget.
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * An existing entry for the key is kept, not replaced; LruCache.put also rejects a null bitmap
     * with NullPointerException.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap)
    {
        if (key == null)
        {
            throw new NullPointerException();
        }

        synchronized (mSync)
        {
            if (getBitmapFromMemCache(key) == null)
            {
                mMemoryCache.put(key, bitmap);
            }
        }
    }

    public Bitmap getBitmapFromMemCache(String key)
    {
        synchronized (mSync)
        {
            return mMemoryCache.get(key);
        }
    }
}
