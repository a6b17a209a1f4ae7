/*
 * Keeps one process-wide DatabaseHelper obtained from ORMLite's OpenHelperManager; getHelper
 * returns null until loadHelper runs and again after releaseHelper.
 */
package com.renmeza.model_v2.storage;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class HelperFactory {
    private static DatabaseHelper sDatabaseHelper = null;

    public static DatabaseHelper getHelper() {
        return sDatabaseHelper;
    }

    public static void loadHelper(Context context) {
        // Only the first load acquires the helper and runs Repository.init; later calls do nothing
        // until a release.
        if (sDatabaseHelper == null) {
            sDatabaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Repository.init();
        }
    }

    public static void releaseHelper() {
        OpenHelperManager.releaseHelper();
        sDatabaseHelper = null;
    }
}
