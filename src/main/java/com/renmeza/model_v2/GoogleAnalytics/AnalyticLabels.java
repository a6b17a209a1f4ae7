/*
 * Label templates for analytics events, written as java.util.Formatter patterns whose placeholders
 * are filled in order, so a caller must supply one argument per placeholder in the listed order.
 */
package com.renmeza.model_v2.GoogleAnalytics;

public final class AnalyticLabels
{
    public static final String MAIN_ACTIVITY_RE_INITIALIZE_SHOW = "Re-initialization progress dialog show";

    public static final String MAIN_ACTIVITY_RE_INITIALIZE_DISMISS = "Re-initialization progress dialog dismiss";

    public static final String VEHICLE = "Vehicle: %s";

    public static final String RENDERING_SECTIONS = "Vehicle: %s, Section: %s, Document: %s, FormId: %s, Form: %s";

    public static final String DOCUMENT_LOADING = "Vehicle GUID: %s, Document: %s";

    public static final String COPY_DOCUMENT_DATA = "Vehicle: %s, Document: %s, DocumentGuid: %s, Form: %s, Form name: %s, Copying data from document: %s";

    public static final String DOCUMENT_STATUS = "Vehicle: %s, DocumentId: %s, DocumentGuid: %s, FormId: %s, Status: %s";

    public static final String DOCUMENT_GROUP_SUBMIT = "Vehicle: %s, Document group id: %s";

    /**
     * In Formatter syntax %S upper-cases the formatted argument, unlike the %s used by every other
     * template here.
     */
    public static final String SUBMITTED_DOCS_VEHICLE_REMOVED = "All documents for vehicle %S submitted";

    public static final String STORAGE_CHANGED = "Device storage changed to: %s";

    public static final String FLATCAR_COPY_DAMAGES = "Vehicle: %s, FlatCar: %s, FormId: %s, FormName: %s";

    /**
     * Same template text as FLATCAR_COPY_DAMAGES, so both produce identical labels for identical
     * arguments.
     */
    public static final String FLATCAR_SKIPPED = "Vehicle: %s, FlatCar: %s, FormId: %s, FormName: %s";

    /**
     * BitmapCache passes this template with the byte count as a separate argument.
     */
    public static final String VM_MEMORY_AVAILABLE = "VM memory available for bitmap cache: %s Bytes";
}
