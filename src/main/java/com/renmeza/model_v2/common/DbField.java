/*
 * Column name constants for the app's database tables, grouped under the table comments. Only the
 * string values matter to storage, and several constants share one value, each naming a same-named
 * column in a different table.
 */
package com.renmeza.model_v2.common;

public final class DbField
{
    public static final String ID = "Id";
    public static final String GUID = "Guid";

    // ActiveVehicle fields
    public static final String ACTIVE_VEHICLE_TYPE = "Type";
    public static final String ACTIVE_VEHICLE_COMPLETED = "Completed";
    public static final String ACTIVE_VEHICLE_REMOVED = "Removed";
    public static final String ACTIVE_VEHICLE_SENDING_INTERVAL = "SendingInterval";

    // DocumentGroup fields
    public static final String DOCUMENTGROUP_VEHICLE_ID = "VehicleId";
    public static final String DOCUMENTGROUP_IS_SUBMITTED = "IsSubmitted";

    // Document fields
    public static final String DOCUMENT_FORM_ID = "FormId";
    /**
     * Same value as DOCUMENTGROUP_VEHICLE_ID, and distinct from the "VehicleUid" value of
     * DOCUMENT_VEHICLE_UNIQUEID.
     */
    public static final String DOCUMENT_VEHICLE_ID = "VehicleId";
    public static final String DOCUMENT_VEHICLE_UNIQUEID = "VehicleUid";
    public static final String DOCUMENT_SUBMITSTATUS = "SubmitStatus";
    /**
     * The stored column name is the value "SubmittedAt", whatever the spelling of the constant.
     */
    public static final String DOCUMENT_SUBMITED_AT = "SubmittedAt";
    /**
     * Holds the same value as GUID.
     */
    public static final String DOCUMENT_GUID = "Guid";
    public static final String FILLING_FINISHED = "FillingFinished";

    // Driver fields
    public static final String DRIVER_NAME = "Name";
    public static final String DRIVER_TELEPHONE = "Telephone";

    // LocationData fields
    public static final String LOCATION_RETRIEVAL_TIME = "RetrievalTime";

    // TrackingData fields
    public static final String TRACKING_DATA_ACTIVE_VEHICLE_ID ="ActiveVehicleId";
    /**
     * The value ends in Id, though the constant name does not.
     */
    public static final String TRACKING_DATA_LOCATION ="LocationDataId";
    public static final String TRACKING_DATA_STATUS ="Status";
    public static final String TRACKING_DATA_RETRYCOUNT ="RetryCount";
    public static final String TRACKING_DATA_TRACKING_ACTIVITY_ID = "TrackingActivityId";

    // Vehicle fields
    public static final String VEHICLE_UNIQUEID = "UniqueId";
    /**
     * Unlike the other names, this value is lower-case with an underscore; use it exactly as
     * written.
     */
    public static final String VEHICLE_OPTIONS_VEHICLE_ID = "mfVehicle2_id";

    public static final String LOGIN_DATE = "LoginDate";

    // VEHICLE fields
    public static final String VEHICLE_CODE = "Code";
    public static final String EXTERNAL_REFERENCE = "ExternalReference";

    public static final String IS_BROKEN = "IsBroken";

    // Event log table fields
    public static final String EVENTLOG_EXCEPTION_TYPE = "ExceptionType";
    public static final String EVENTLOG_HASH = "Hash";
    public static final String EVENTLOG_TIME = "Time";

    // Mobile locale entry
    public static final String MOBILE_LOCALE_ENTRY_LASTUPDATE = "LastUpdate";
    public static final String MOBILE_LOCALE_ENTRY_LANGUAGE = "Language";
    public static final String MOBILE_LOCALE_ENTRY_SECTION = "Section";
    public static final String MOBILE_LOCALE_ENTRY_KEY = "Key";
}
