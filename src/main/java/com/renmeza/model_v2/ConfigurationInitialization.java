/*
 * Runs startup work under a static lock. It first configures the broker service from the context,
 * then queues a routing update task on the primary task queue. It then compares the flat-car asset
 * version stored in default shared preferences with Global.FLATCAR_ASSETS_VERSION, and when the
 * stored version is lower it queues a background task. That task copies every file in the
 * "flatcars" asset folder into binary storage, keyed by the file's MD5 hex digest. The new version
 * is saved only after every file has been stored, so a failed run leaves the old version in place
 * and the next init queues the load again.
 */
package com.renmeza.model_v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.RouteConfiguration;
import com.renmeza.model_v2.storage.BinaryEntity;
import com.renmeza.model_v2.storage.BinaryStorage;
import com.renmeza.model_v2.storage.Repository;
import com.renmeza.model_v2.tasks.AsyncRoutingUpdateTask;
import com.renmeza.model_v2.tasks.TaskBase;
import com.renmeza.model_v2.tasks.TaskService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class ConfigurationInitialization {
    /**
     * Static, so init calls made through different instances still queue their tasks one at a
     * time.
     */
    private static Object mInitLock = new Object();
    private Context mContext;

    public ConfigurationInitialization(Context context) {
        mContext = context;
    }

    public void init() {
        synchronized (mInitLock) {
            // Loads the config and points the broker at the chosen region's endpoint before the
            // routing update asks it.
            RouteConfiguration.configureBrokerService(mContext);

            TaskService.addTask(new AsyncRoutingUpdateTask(mContext), TaskService.QUEUE_PRIMARY);

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // A missing key reads as 0, so on a first run any positive asset version triggers the
            // load.
            int loadedVersion = prefs.getInt("FlatCarAssetsVersion", 0);

            if (loadedVersion < Global.FLATCAR_ASSETS_VERSION) {
                TaskService.addTask(new AsyncFlatCarAssetsLoading(), TaskService.QUEUE_PRIMARY);
            }
        }
    }

    private class AsyncFlatCarAssetsLoading extends TaskBase {
        public AsyncFlatCarAssetsLoading() {
            super("AsyncFlatCarAssetsLoading", mContext);
        }

        /**
         * Returns true for the base class's re-enqueue-on-error option.
         */
        @Override
        protected boolean getReEnqueueOnError() {
            return true;
        }

        @Override
        protected boolean doInBackground(Object... params) {
            return loadFlatCarAssets();
        }

        private boolean loadFlatCarAssets() {
            try {
                BinaryStorage storage = Repository.getBinaries();

                AssetManager assetManager = mContext.getAssets();
                String[] fileList = assetManager.list("flatcars");

                // One digest object is reused for all files; digest() resets it, so each hash
                // covers only the bytes of its own file.
                MessageDigest md = MessageDigest.getInstance("MD5");

                byte[] buffer = new byte[8192];

                for (String filename : fileList) {
                    ByteArrayOutputStream stm = new ByteArrayOutputStream();

                    InputStream stream = assetManager.open("flatcars/" + filename);

                    int length;

                    // The bytes go both into the hash and into the in-memory copy in the same
                    // pass, so each asset is read only once.
                    while ((length = stream.read(buffer)) > 0) {
                        md.update(buffer, 0, length);
                        stm.write(buffer, 0, length);
                    }

                    byte[] binaryDigest = md.digest();
                    // BigInteger(1, ...) treats the digest as a positive number, and toString(16)
                    // drops leading zeros. "%32s" pads the result with spaces and replace turns
                    // them into '0', which gives a fixed 32-character key; e.g. a digest whose
                    // first byte is 0x0a prints as 31 characters and is padded to start with "0a".
                    String hex = String.format("%32s", new BigInteger(1, binaryDigest).toString(16)).replace(' ', '0');

                    stream.close();


                    stm.flush();
                    byte[] binary = stm.toByteArray();
                    stm.close();

                    // The key is the content hash, so two assets with identical bytes map to the
                    // same entry.
                    storage.addOrUpdate(new BinaryEntity(hex, binary));
                }

                // Reached only if every file was stored; any exception above skips this, so the
                // stored version stays old.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                editor.putInt("FlatCarAssetsVersion", Global.FLATCAR_ASSETS_VERSION);
                editor.commit();

                return true;
            } catch (Exception ex) {
                EventManager.logException(ex);
            }

            return false;
        }
    }
}
