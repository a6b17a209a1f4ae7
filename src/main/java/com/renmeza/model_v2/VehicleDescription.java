/*
 * Serializable value holder for one vehicle card: plain getters and setters over strings, flags
 * and a status icon, with no validation or derived state. VehicleCardAdapter reads the title,
 * registration, specification, delivery town and post code, delivery date, documents, tracking and
 * return flags, and the status icon from it.
 */
package com.renmeza.model_v2;

import com.renmeza.model_v2.common.VehicleCardStatusIcon;

import java.io.Serializable;

// This class is to hold the vehicle information needed to populate a vehicle card
public class VehicleDescription implements Serializable
{
    private String mSpecification;
    private String mDeliveryDriverName;
    private String mDeliveryDriverLastName;
    private String mDeliveryDriverTelephone;
    private String mDeliveryTransactionTown;
    private String mDeliveryTransactionPostCode;
    private String mDeliveryDate;
    /**
     * Both boolean flags default to false, so a description with only other fields set renders as
     * a non-tracking delivery card.
     */
    private boolean mLocationTracking;
    /**
     * Stays null until setStatusIcon is called; the card adapter shows the padlock icon for null.
     */
    private VehicleCardStatusIcon mStatusIcon;
    private boolean mIsReturnVehicle;

    public void setSpecification(String Specification)
    {
        this.mSpecification = Specification;
    }
    public void setDeliveryDriverName(String DeliveryDriverName)
    {
        this.mDeliveryDriverName = DeliveryDriverName;
    }
    public void setDeliveryDriverLastName(String DeliveryDriverLastName)
    {
        this.mDeliveryDriverLastName = DeliveryDriverLastName;
    }
    public void setDeliveryDriverTelephone(String DeliveryDriverTelephone)
    {
        this.mDeliveryDriverTelephone = DeliveryDriverTelephone;
    }
    public void setDeliveryTransactionTown(String DeliveryTransactionTown) { this.mDeliveryTransactionTown = DeliveryTransactionTown; }
    public void setDeliveryTransactionPostCode(String DeliveryTransactionPostCode) { this.mDeliveryTransactionPostCode = DeliveryTransactionPostCode; }
    public void setLocationTracking(boolean LocationTracking) { this.mLocationTracking = LocationTracking; }
    public void setDeliveryDate(String DeliveryDate) { this.mDeliveryDate = DeliveryDate; }

    public String getSpecification()
    {
        return this.mSpecification;
    }
    public String getDeliveryDriverName()
    {
        return this.mDeliveryDriverName;
    }
    public String getDeliveryDriverLastName()
    {
        return this.mDeliveryDriverLastName;
    }
    public String getDeliveryDriverTelephone()
    {
        return this.mDeliveryDriverTelephone;
    }
    public String getDeliveryTransactionTown() { return this.mDeliveryTransactionTown; }
    public String getDeliveryTransactionPostCode() { return this.mDeliveryTransactionPostCode; }
    public String getDeliveryDate() { return this.mDeliveryDate; }
    public boolean getLocationTracking() { return this.mLocationTracking; }

    @Override
    public String toString() {
        // Returns the title, which is null until setTitle is called.
        return Title;
    }

    /**
     * Defaults to 0 until setId is called; getVehicleById in the card adapter matches against this
     * value.
     */
    private long Id;
    private String Title;
    private String RegNo;
    /**
     * The status text is kept separately from mStatusIcon, and the card adapter reads only the
     * icon.
     */
    private String Status;
    private String Documents;

    public VehicleDescription()
    {
    }

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getRegNo() {
        return RegNo;
    }

    public void setRegNo(String regNo) {
        RegNo = regNo;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getDocuments() {
        return Documents;
    }

    public void setDocuments(String documents) {
        Documents = documents;
    }

    public void setStatusIcon(VehicleCardStatusIcon statusIcon)
    {
        mStatusIcon = statusIcon;
    }

    public VehicleCardStatusIcon getStatusIcon()
    {
        return mStatusIcon;
    }

    public boolean getIsReturnVehicle()
    {
        return mIsReturnVehicle;
    }

    public void setIsReturnVehicle(boolean isReturnVehicle)
    {
        mIsReturnVehicle = isReturnVehicle;
    }
}
