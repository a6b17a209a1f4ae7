/*
 * Keys for SharedPreferences entries. The values mix capitalized words, snake case and phrases
 * with spaces, so keys must come from these constants rather than be retyped.
 */
package com.renmeza.model_v2.common;

public class PreferenceKeys {
    public static final String VEHICLE = "Vehicle";
    public static final String LOCATION = "Location";
    public static final String NEXT_STORAGE_PATH = "next_storage_path";
    public static final String PREVIOUS_STORAGE_PATH = "previous_storage_path";

    public static final String STORAGE_PATH = "storage_path";
    /**
     * RouteConfiguration.loadConfig reads this with a default of true and writes false after its
     * first run.
     */
    public static final String KEY_PREFS_FIRST_LAUNCH = "first_launch";
    public static final String STORAGE_ACTION = "storage_action";
    public static final String USE_STORAGE_DB = "Use database";
    public static final String OVERWRITE_STORAGE_DB = "Overwrite existing database";

    public static final String REMOVE_EVENT_DUPLICATES_SCHEDULED = "Remove event duplicates";
    public static final String APP_PLAYSTORE_VERSION = "AppPlayStoreVersion";
    public static final String FLATCAR_ASSETS_VERSION = "FlatCarAssetsVersion";
    public static final String RESTART_LATER = "restart_later";
    public static final String TERMS_AND_CONDITIONS = "terms_and_conditions";
}
