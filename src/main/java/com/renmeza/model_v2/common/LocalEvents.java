/*
 * Names of local events, with the keys of the extras they carry grouped in Args. Values mix upper
 * and lower case and sometimes differ from the constant name, such as VEHICLE_ID being vehicle_id.
 * Senders and receivers must therefore share these constants rather than retype the strings.
 */
package com.renmeza.model_v2.common;

public final class LocalEvents {

    public static class Args {
        public static final String PROFILE_ID = "PROFILE_ID";
        public static final String FORM_ID = "FORM_ID";
        public static final String VEHICLE_ID = "vehicle_id";
        public static final String DOCUMENT_ID = "document_id";
        public static final String SENDING_PICTURES_COUNT = "sending_pictures_count";
        public static final String DOCUMENT_STATUS = "document_status";
    }

    public static final String VEHICLE_ACTIVATION = "vehicle_activation";
    public static final String VEHICLE_REMOVED = "vehicle_removed";
    public static final String VEHICLE_DEACTIVATED = "VEHICLE_DEACTIVATED";
    public static final String SIGNATURE_CLEAR = "signature_clear";
    public static final String APP_UPDATE_AVAILABLE = "app_update_available";
    public static final String GEOCOMMS_CHANGED = "GEOCOMMS_CHANGED";
    public static final String SENDING_PICTURES = "sending_pictures";
    public static final String DOCUMENT_STATUS_CHANGED = "document_status_changed";
}
