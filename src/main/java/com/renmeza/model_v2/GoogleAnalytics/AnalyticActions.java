/*
 * Fixed action strings that say what happened in an analytics event, sent alongside an
 * AnalyticEvents category and an AnalyticLabels label. Callers pass the string value itself, so
 * editing a value changes the recorded action.
 */
package com.renmeza.model_v2.GoogleAnalytics;

public final class AnalyticActions
{
    public static final String MAIN_ACTIVITY_RE_INITIALIZE = "MainActivity, onResume, re-initialize configuration";

    public static final String SENDING_DOCUMENTS = "Sending documents";

    public static final String RENDERING_SECTIONS = "Rendering sections";

    public static final String DOCUMENT_LOADING = "Document loading";

    public static final String DOCUMENT_COPY_DATA = "Document Copy Data";

    public static final String REPLACING_VEHICLE = "Replacing vehicle";

    public static final String VEHICLE_REMOVED = "Vehicle removed";

    public static final String VEHICLE_REMOVED_MANUALLY = "Vehicle removed manually";

    public static final String SUBMIT_DOCUMENT_GROUP = "Submitting document group";

    public static final String LOCATION_TRACKING_ACTIVATED = "Vehicle location tracking activated";

    public static final String DATABASE_STORAGE_CHANGE = "Database storage change";

    public static final String FLATCAR_COPY_DAMAGES_PRESSED = "FlatCar copy damages pressed";

    public static final String FLATCAR_SKIPPED = "FlatCar skipped";

    /**
     * BitmapCache passes this when it computes its size, together with the DeviceEvents category
     * and AnalyticLabels.VM_MEMORY_AVAILABLE.
     */
    public static final String VM_MEMORY = "VM Memory";
}
