/*
 * Fixed control and field names matched by string. Several values differ from their constant
 * names, such as RegNoControl being VehicleRegNoControl, so lookups depend on the value.
 */
package com.renmeza.model_v2.common;

public final class PredefinedFieldNames {
    public static final String RegNoControl = "VehicleRegNoControl";
    public static final String MakeControl = "VehicleMakeControl";
    public static final String ModelControl = "VehicleModelControl";
    public static final String DamagesFieldName = "Damages";
    public static final String DamagePicturesFieldName = "DamagePictures";
    public static final String PicturesFieldName = "Pictures";
    public static final String SpecificationControl = "VehicleSpecificationControl";
    public static final String VehicleTypeSelector = "VehicleTypeSelector";
    public static final String FormSectionNotesHistory = "FormSectionNotes_History";
    public static final String FormSectionNotesNew = "FormSectionNotes_New";

    /**
     * The email values are shorter than the constant names; CustomerEmailControl is plain Email.
     */
    public static final String AuctionHouseEmailControl = "AuctionEmail";
    public static final String AuctionHouseEmailControlCC = "EmailCC";
    public static final String CustomerEmailControl = "Email";
}
