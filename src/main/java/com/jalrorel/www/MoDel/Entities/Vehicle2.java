/*
 * Defines a vehicle record that is at once an ORMLite table row and a ksoap2 serializable object.
 * ORMLite maps the annotated fields to columns of tVehicle2, sends many of them through
 * EncryptedFieldPersister, and eagerly loads the related VehicleOption2 rows. For SOAP,
 * getProperty, setProperty and getPropertyInfo share one flat index space of 71 slots. The first
 * two slots go to BusinessEntity2 and the remaining 69 map to this class's fields in a fixed
 * order. The SoapObject constructor fills an instance by copying properties by position through
 * setProperty, so the order of incoming elements must match that index order.
 */
package com.jalrorel.www.MoDel.Entities;

import com.renmeza.model_v2.storage.persisters.EncryptedFieldPersister;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tVehicle2")
public class Vehicle2 extends BusinessEntity2 {

    /**
     * Sets the name and namespace fields, which are not declared here and so come from
     * BusinessEntity2. The SOAP constructor calls this first, so both are in place before any
     * property is copied. ORMLite also builds each row it reads through this no-argument
     * constructor, so such rows start with only these two values.
     */
    public Vehicle2() {
        name = "Vehicle2";
        namespace = "http://www.vendor.example/MoDel/Entities";
    }

    /**
     * Builds an entity from a received SoapObject by position, not by element name: property i of
     * the source is handed to setProperty(i). A null source is accepted and yields an instance
     * with only name and namespace set.
     */
    public Vehicle2(SoapObject soapObject) {
        this();
        if (soapObject != null) {
            // Copying stops at the smaller of the two counts. A short source leaves later fields
            // at their Java defaults, and extra trailing properties in a longer source are
            // ignored. For example, a source with 5 properties gives count 5: indices 0 and 1 go
            // to BusinessEntity2, and indices 2 to 4 fill mCode, mExternalReference and mPinCode.
            int count = Math.min(soapObject.getPropertyCount(), this.getPropertyCount());
            for (int i = 0; i < count; i++) {
                // Each value passes through the conversions in setProperty. Non-numeric profile id
                // text, an unknown enum name, or a non-SoapObject option list throws here and
                // aborts construction partway through.
                setProperty(i, soapObject.getProperty(i));
            }
        }
    }

    /**
     * Code, ExternalReference, ProfileId and UniqueId use ORMLite's default handling for their
     * Java types. Together with mPinCode they occupy SOAP overall indices 2 to 6 (local 0 to 4).
     */
    @DatabaseField(columnName = "Code")
    private String mCode;
    @DatabaseField(columnName = "ExternalReference")
    private String mExternalReference;
    private String mPinCode;
    /**
     * A Long wrapper rather than long, so a missing SOAP value can be stored as null instead of
     * zero. setProperty relies on this when it maps a null value to null.
     */
    @DatabaseField(columnName = "ProfileId")
    private Long mProfileId;
    @DatabaseField(columnName = "UniqueId")
    private String mUniqueId;

    /**
     * These four name columns, like the other columns annotated with EncryptedFieldPersister, are
     * written and read through that persister class instead of ORMLite's default string handling.
     * The stored column form is therefore decided by that class. They sit at SOAP overall indices
     * 7 to 10.
     */
    @DatabaseField(columnName = "DealerName", persisterClass = EncryptedFieldPersister.class)
    private String mDealerName;
    @DatabaseField(columnName = "LeaseName", persisterClass = EncryptedFieldPersister.class)
    private String mLeaseName;
    @DatabaseField(columnName = "GroupName", persisterClass = EncryptedFieldPersister.class)
    private String mGroupName;
    @DatabaseField(columnName = "EndUserName", persisterClass = EncryptedFieldPersister.class)
    private String mEndUserName;

    /**
     * Notes, FirstRegDate, ExtraFields, TransportingCompanyName and AuctionName use SOAP overall
     * indices 11 to 15. FirstRegDate is a Date but still goes through EncryptedFieldPersister, so
     * its column format follows that class rather than ORMLite's built-in date types.
     */
    @DatabaseField(columnName = "Notes", persisterClass = EncryptedFieldPersister.class)
    private String mNotes;
    @DatabaseField(columnName = "FirstRegDate", persisterClass = EncryptedFieldPersister.class)
    private Date mFirstRegDate;
    @DatabaseField(columnName = "ExtraFields", persisterClass = EncryptedFieldPersister.class)
    private String mExtraFields;
    @DatabaseField(columnName = "TransportingCompanyName", persisterClass = EncryptedFieldPersister.class)
    private String mTransportingCompanyName;
    @DatabaseField(columnName = "AuctionName", persisterClass = EncryptedFieldPersister.class)
    private String mAuctionName;

    /**
     * OrderNo, VIN, RadioCode, KeyNumber and ImmobiliserCode all use the custom persister and
     * occupy SOAP overall indices 16 to 20.
     */
    @DatabaseField(columnName = "OrderNo", persisterClass = EncryptedFieldPersister.class)
    private String mOrderNo;
    @DatabaseField(columnName = "VIN", persisterClass = EncryptedFieldPersister.class)
    private String mVIN;
    @DatabaseField(columnName = "RadioCode", persisterClass = EncryptedFieldPersister.class)
    private String mRadioCode;
    @DatabaseField(columnName = "KeyNumber", persisterClass = EncryptedFieldPersister.class)
    private String mKeyNumber;
    @DatabaseField(columnName = "ImmobiliserCode", persisterClass = EncryptedFieldPersister.class)
    private String mImmobiliserCode;
    /**
     * An eager ORMLite foreign collection: the matching VehicleOption2 rows are loaded whenever a
     * Vehicle2 is read, and nested eager collections are followed up to 100 levels. ORMLite finds
     * the children through a foreign field in VehicleOption2 that points back to Vehicle2. In SOAP
     * this field is overall index 21.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 100, columnName = "VehicleOptions")
    private Collection<VehicleOption2> mVehicleOptions;

    /**
     * From here to mVehicleType the columns use ORMLite's default handling. IsTraining through
     * Specification and VehicleType fill SOAP overall indices 22 to 28. A primitive boolean column
     * reads back as false when nothing was stored.
     */
    @DatabaseField(columnName = "IsTraining")
    private boolean mIsTraining;
    @DatabaseField(columnName = "Color")
    private String mColor;
    @DatabaseField(columnName = "Trim")
    private String mTrim;
    @DatabaseField(columnName = "Make")
    private String mMake;
    @DatabaseField(columnName = "Model")
    private String mModel;
    @DatabaseField(columnName = "Specification")
    private String mSpecification;
    /**
     * ENUM_STRING stores the constant's name as text. Renaming a VehicleType constant means
     * existing rows no longer match any constant.
     */
    @DatabaseField(columnName = "VehicleType", dataType = DataType.ENUM_STRING)
    private VehicleType mVehicleType;

    /**
     * The ten delivery-driver contact columns all go through EncryptedFieldPersister and occupy
     * SOAP overall indices 29 to 38, in the same order as declared here.
     */
    @DatabaseField(columnName = "DeliveryDriverAddressLine1", persisterClass = EncryptedFieldPersister.class)
    private String mDeliveryDriverAddressLine1;
    @DatabaseField(columnName = "DeliveryDriverAddressLine2", persisterClass = EncryptedFieldPersister.class)
    private String mDeliveryDriverAddressLine2;
    @DatabaseField(columnName = "DeliveryDriverTown", persisterClass = EncryptedFieldPersister.class)
    private String mDeliveryDriverTown;
    @DatabaseField(columnName = "DeliveryDriverCounty", persisterClass = EncryptedFieldPersister.class)
    private String mDeliveryDriverCounty;
    @DatabaseField(columnName = "DeliveryDriverPostCode", persisterClass = EncryptedFieldPersister.class)
    private String mDeliveryDriverPostCode;
    @DatabaseField(columnName = "DeliveryDriverEmail", persisterClass = EncryptedFieldPersister.class)
    private String mDeliveryDriverEmail;
    @DatabaseField(columnName = "DeliveryDriverFax", persisterClass = EncryptedFieldPersister.class)
    private String mDeliveryDriverFax;
    @DatabaseField(columnName = "DeliveryDriverFirstName", persisterClass = EncryptedFieldPersister.class)
    private String mDeliveryDriverFirstName;
    @DatabaseField(columnName = "DeliveryDriverLastName", persisterClass = EncryptedFieldPersister.class)
    private String mDeliveryDriverLastName;
    @DatabaseField(columnName = "DeliveryDriverTelephone", persisterClass = EncryptedFieldPersister.class)
    private String mDeliveryDriverTelephone;

    /**
     * The delivery-transaction columns occupy SOAP overall indices 39 to 46. They include a Date
     * and a boolean as well as strings, and all of them are handed to EncryptedFieldPersister.
     */
    @DatabaseField(columnName = "DeliveryTransactionAddressLine1", persisterClass = EncryptedFieldPersister.class)
    private String mDeliveryTransactionAddressLine1;
    @DatabaseField(columnName = "DeliveryTransactionAddressLine2", persisterClass = EncryptedFieldPersister.class)
    private String mDeliveryTransactionAddressLine2;
    @DatabaseField(columnName = "DeliveryTransactionTown", persisterClass = EncryptedFieldPersister.class)
    private String mDeliveryTransactionTown;
    @DatabaseField(columnName = "DeliveryTransactionCounty", persisterClass = EncryptedFieldPersister.class)
    private String mDeliveryTransactionCounty;
    @DatabaseField(columnName = "DeliveryTransactionPostCode", persisterClass = EncryptedFieldPersister.class)
    private String mDeliveryTransactionPostCode;
    @DatabaseField(columnName = "DeliveryTransactionDate", persisterClass = EncryptedFieldPersister.class)
    private Date mDeliveryTransactionDate;
    /**
     * A primitive boolean routed through the custom persister. That class therefore receives a
     * boolean here, as well as the strings and dates in the neighbouring columns.
     */
    @DatabaseField(columnName = "DeliveryTransactionIsTimeAssigned", persisterClass = EncryptedFieldPersister.class)
    private boolean mDeliveryTransactionIsTimeAssigned;
    @DatabaseField(columnName = "DeliveryTransactionSpecialInstructions", persisterClass = EncryptedFieldPersister.class)
    private String mDeliveryTransactionSpecialInstructions;

    /**
     * Uses ORMLite's default string handling rather than EncryptedFieldPersister. It is SOAP
     * overall index 47.
     */
    @DatabaseField(columnName = "SecureKey")
    private String mSecureKey;

    /**
     * The collection, driver and delivery contact columns from here to mDeliveryFullName use
     * default handling. They fill SOAP overall indices 48 to 62 in an order that differs from the
     * grouping by name, for example CollectionAddress2 comes after CollectionPostcode.
     */
    @DatabaseField(columnName = "CollectionName")
    private String mCollectionName;
    @DatabaseField(columnName = "DriverFullName")
    private String mDriverFullName;
    @DatabaseField(columnName = "CollectionEmail")
    private String mCollectionEmail;
    @DatabaseField(columnName = "DefaultCCEmail")
    private String mDefaultCCEmail;
    @DatabaseField(columnName = "IncubatorVehicleNotes")
    private String mIncubatorVehicleNotes;
    @DatabaseField(columnName = "CollectionFullName")
    private String mCollectionFullName;
    @DatabaseField(columnName = "DriverEmail")
    private String mDriverEmail;
    /**
     * Stored by constant name as text, like mVehicleType, so the same renaming rule applies to
     * VehicleSource.
     */
    @DatabaseField(columnName = "VehicleSource", dataType = DataType.ENUM_STRING)
    private VehicleSource mVehicleSource;
    @DatabaseField(columnName = "CollectionAddress")
    private String mCollectionAddress;
    @DatabaseField(columnName = "CollectionTelephone")
    private String mCollectionTelephone;
    @DatabaseField(columnName = "CollectionPostcode")
    private String mCollectionPostcode;
    @DatabaseField(columnName = "CollectionAddress2")
    private String mCollectionAddress2;
    @DatabaseField(columnName = "CollectionTown")
    private String mCollectionTown;
    @DatabaseField(columnName = "CollectionCounty")
    private String mCollectionCounty;
    @DatabaseField(columnName = "DeliveryFullName")
    private String mDeliveryFullName;
    /**
     * IsReturnVehicle, DateRequired, LocationTracking and LocationToken fill SOAP overall indices
     * 63 to 66. DateRequired uses ORMLite's own date handling, unlike the persister-backed dates
     * above.
     */
    @DatabaseField(columnName = "IsReturnVehicle")
    private boolean mIsReturnVehicle;
    @DatabaseField(columnName = "DateRequired")
    private Date mDateRequired;
    @DatabaseField(columnName = "LocationTracking")
    private boolean mLocationTracking;
    @DatabaseField(columnName = "LocationToken")
    private String mLocationToken;

    /**
     * SpecialNotes, SkipFlatCar, CopyDamages and CopyData are the last four SOAP slots, overall
     * indices 67 to 70. mCopyData is the final entry the switch statements reach.
     */
    @DatabaseField(columnName = "SpecialNotes")
    private String mSpecialNotes;
    @DatabaseField(columnName = "SkipFlatCar")
    private boolean mSkipFlatCar;
    @DatabaseField(columnName = "CopyDamages")
    private boolean mCopyDamages;
    @DatabaseField(columnName = "CopyData")
    private boolean mCopyData;

    /**
     * Stored as a plain STRING column and reachable only through its getter and setter. No SOAP
     * index maps to it, so the SOAP constructor never fills it and getProperty never returns it.
     */
    @DatabaseField(columnName = "EncryptedPinCode", dataType = DataType.STRING)
    private String mEncryptedPinCodeSerialized;

    public void setCode(String value) {
        mCode = value;
    }

    public String getCode() {
        return mCode;
    }

    public void setExternalReference(String value) {
        mExternalReference = value;
    }

    public String getExternalReference() {
        return mExternalReference;
    }

    /**
     * Changes only the in-memory value. Saving the entity through ORMLite does not write it,
     * because the field has no column.
     */
    public void setPinCode(String value) {
        mPinCode = value;
    }

    public String getPinCode() {
        return mPinCode;
    }

    /**
     * Accepts null. This matches setProperty, which stores null when the SOAP value is missing.
     */
    public void setProfileId(Long value) {
        mProfileId = value;
    }

    public Long getProfileId() {
        return mProfileId;
    }

    public void setUniqueId(String value) {
        mUniqueId = value;
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    public void setDealerName(String value) {
        mDealerName = value;
    }

    public String getDealerName() {
        return mDealerName;
    }

    public void setLeaseName(String value) {
        mLeaseName = value;
    }

    public String getLeaseName() {
        return mLeaseName;
    }

    public void setGroupName(String value) {
        mGroupName = value;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setEndUserName(String value) {
        mEndUserName = value;
    }

    public String getEndUserName() {
        return mEndUserName;
    }

    public void setNotes(String value) {
        mNotes = value;
    }

    public String getNotes() {
        return mNotes;
    }

    /**
     * Stores the caller's Date object itself. Later changes the caller makes to that object also
     * change this entity's value.
     */
    public void setFirstRegDate(Date value) {
        mFirstRegDate = value;
    }

    /**
     * Returns the stored Date reference, not a copy, so mutating the result changes this entity.
     */
    public Date getFirstRegDate() {
        return mFirstRegDate;
    }

    public void setExtraFields(String value) {
        mExtraFields = value;
    }

    public String getExtraFields() {
        return mExtraFields;
    }

    public void setTransportingCompanyName(String value) {
        mTransportingCompanyName = value;
    }

    public String getTransportingCompanyName() {
        return mTransportingCompanyName;
    }

    public void setAuctionName(String value) {
        mAuctionName = value;
    }

    public String getAuctionName() {
        return mAuctionName;
    }

    public void setOrderNo(String value) {
        mOrderNo = value;
    }

    public String getOrderNo() {
        return mOrderNo;
    }

    public void setVIN(String value) {
        mVIN = value;
    }

    public String getVIN() {
        return mVIN;
    }

    public void setRadioCode(String value) {
        mRadioCode = value;
    }

    public String getRadioCode() {
        return mRadioCode;
    }

    public void setKeyNumber(String value) {
        mKeyNumber = value;
    }

    public String getKeyNumber() {
        return mKeyNumber;
    }

    public void setImmobiliserCode(String value) {
        mImmobiliserCode = value;
    }

    public String getImmobiliserCode() {
        return mImmobiliserCode;
    }

    /**
     * Replaces the collection reference itself. Whatever collection is set here is what
     * getProperty later wraps at overall index 21.
     */
    public void setVehicleOptions(Collection<VehicleOption2> value) {
        mVehicleOptions = value;
    }

    /**
     * May return null. setProperty clears the field for a null SOAP value, and nothing in this
     * class allocates a default collection.
     */
    public Collection<VehicleOption2> getVehicleOptions() {
        return mVehicleOptions;
    }

    public void setIsTraining(boolean value) {
        mIsTraining = value;
    }

    /**
     * Returns false when the value was never set, when SOAP supplied null, or when SOAP supplied
     * any text other than exactly true.
     */
    public boolean getIsTraining() {
        return mIsTraining;
    }

    public void setColor(String value) {
        mColor = value;
    }

    public String getColor() {
        return mColor;
    }

    public void setTrim(String value) {
        mTrim = value;
    }

    public String getTrim() {
        return mTrim;
    }

    public void setMake(String value) {
        mMake = value;
    }

    public String getMake() {
        return mMake;
    }

    public void setModel(String value) {
        mModel = value;
    }

    public String getModel() {
        return mModel;
    }

    public void setSpecification(String value) {
        mSpecification = value;
    }

    public String getSpecification() {
        return mSpecification;
    }

    /**
     * Accepts null. The SOAP path also produces null when no value is supplied.
     */
    public void setVehicleType(VehicleType value) {
        mVehicleType = value;
    }

    public VehicleType getVehicleType() {
        return mVehicleType;
    }

    public void setDeliveryDriverAddressLine1(String value) {
        mDeliveryDriverAddressLine1 = value;
    }

    public String getDeliveryDriverAddressLine1() {
        return mDeliveryDriverAddressLine1;
    }

    public void setDeliveryDriverAddressLine2(String value) {
        mDeliveryDriverAddressLine2 = value;
    }

    public String getDeliveryDriverAddressLine2() {
        return mDeliveryDriverAddressLine2;
    }

    public void setDeliveryDriverTown(String value) {
        mDeliveryDriverTown = value;
    }

    public String getDeliveryDriverTown() {
        return mDeliveryDriverTown;
    }

    public void setDeliveryDriverCounty(String value) {
        mDeliveryDriverCounty = value;
    }

    public String getDeliveryDriverCounty() {
        return mDeliveryDriverCounty;
    }

    public void setDeliveryDriverPostCode(String value) {
        mDeliveryDriverPostCode = value;
    }

    public String getDeliveryDriverPostCode() {
        return mDeliveryDriverPostCode;
    }

    public void setDeliveryDriverEmail(String value) {
        mDeliveryDriverEmail = value;
    }

    public String getDeliveryDriverEmail() {
        return mDeliveryDriverEmail;
    }

    public void setDeliveryDriverFax(String value) {
        mDeliveryDriverFax = value;
    }

    public String getDeliveryDriverFax() {
        return mDeliveryDriverFax;
    }

    public void setDeliveryDriverFirstName(String value) {
        mDeliveryDriverFirstName = value;
    }

    public String getDeliveryDriverFirstName() {
        return mDeliveryDriverFirstName;
    }

    public void setDeliveryDriverLastName(String value) {
        mDeliveryDriverLastName = value;
    }

    public String getDeliveryDriverLastName() {
        return mDeliveryDriverLastName;
    }

    public void setDeliveryDriverTelephone(String value) {
        mDeliveryDriverTelephone = value;
    }

    public String getDeliveryDriverTelephone() {
        return mDeliveryDriverTelephone;
    }

    public void setDeliveryTransactionAddressLine1(String value) {
        mDeliveryTransactionAddressLine1 = value;
    }

    public String getDeliveryTransactionAddressLine1() {
        return mDeliveryTransactionAddressLine1;
    }

    public void setDeliveryTransactionAddressLine2(String value) {
        mDeliveryTransactionAddressLine2 = value;
    }

    public String getDeliveryTransactionAddressLine2() {
        return mDeliveryTransactionAddressLine2;
    }

    public void setDeliveryTransactionTown(String value) {
        mDeliveryTransactionTown = value;
    }

    public String getDeliveryTransactionTown() {
        return mDeliveryTransactionTown;
    }

    public void setDeliveryTransactionCounty(String value) {
        mDeliveryTransactionCounty = value;
    }

    public String getDeliveryTransactionCounty() {
        return mDeliveryTransactionCounty;
    }

    public void setDeliveryTransactionPostCode(String value) {
        mDeliveryTransactionPostCode = value;
    }

    public String getDeliveryTransactionPostCode() {
        return mDeliveryTransactionPostCode;
    }

    /**
     * Stores the caller's Date reference unchanged, as with the other Date setters.
     */
    public void setDeliveryTransactionDate(Date value) {
        mDeliveryTransactionDate = value;
    }

    /**
     * Returns the stored reference, so callers that adjust the date in place alter the entity.
     */
    public Date getDeliveryTransactionDate() {
        return mDeliveryTransactionDate;
    }

    public void setDeliveryTransactionIsTimeAssigned(boolean value) {
        mDeliveryTransactionIsTimeAssigned = value;
    }

    public boolean getDeliveryTransactionIsTimeAssigned() {
        return mDeliveryTransactionIsTimeAssigned;
    }

    public void setDeliveryTransactionSpecialInstructions(String value) {
        mDeliveryTransactionSpecialInstructions = value;
    }

    public String getDeliveryTransactionSpecialInstructions() {
        return mDeliveryTransactionSpecialInstructions;
    }

    public void setSecureKey(String value) {
        mSecureKey = value;
    }

    public String getSecureKey() {
        return mSecureKey;
    }

    public void setCollectionName(String value) {
        mCollectionName = value;
    }

    public String getCollectionName() {
        return mCollectionName;
    }

    public void setDriverFullName(String value) {
        mDriverFullName = value;
    }

    public String getDriverFullName() {
        return mDriverFullName;
    }

    public void setCollectionEmail(String value) {
        mCollectionEmail = value;
    }

    public String getCollectionEmail() {
        return mCollectionEmail;
    }

    public void setDefaultCCEmail(String value) {
        mDefaultCCEmail = value;
    }

    public String getDefaultCCEmail() {
        return mDefaultCCEmail;
    }

    public void setIncubatorVehicleNotes(String value) {
        mIncubatorVehicleNotes = value;
    }

    public String getIncubatorVehicleNotes() {
        return mIncubatorVehicleNotes;
    }

    public void setCollectionFullName(String value) {
        mCollectionFullName = value;
    }

    public String getCollectionFullName() {
        return mCollectionFullName;
    }

    public void setDriverEmail(String value) {
        mDriverEmail = value;
    }

    public String getDriverEmail() {
        return mDriverEmail;
    }

    public void setVehicleSource(VehicleSource value) {
        mVehicleSource = value;
    }

    public VehicleSource getVehicleSource() {
        return mVehicleSource;
    }

    public void setCollectionAddress(String value) {
        mCollectionAddress = value;
    }

    public String getCollectionAddress() {
        return mCollectionAddress;
    }

    public void setCollectionTelephone(String value) {
        mCollectionTelephone = value;
    }

    public String getCollectionTelephone() {
        return mCollectionTelephone;
    }

    public void setCollectionPostcode(String value) {
        mCollectionPostcode = value;
    }

    public String getCollectionPostcode() {
        return mCollectionPostcode;
    }

    public void setCollectionAddress2(String value) {
        mCollectionAddress2 = value;
    }

    public String getCollectionAddress2() {
        return mCollectionAddress2;
    }

    public void setCollectionTown(String value) {
        mCollectionTown = value;
    }

    public String getCollectionTown() {
        return mCollectionTown;
    }

    public void setCollectionCounty(String value) {
        mCollectionCounty = value;
    }

    public String getCollectionCounty() {
        return mCollectionCounty;
    }

    public void setDeliveryFullName(String value) {
        mDeliveryFullName = value;
    }

    public String getDeliveryFullName() {
        return mDeliveryFullName;
    }

    public void setIsReturnVehicle(boolean value) {
        mIsReturnVehicle = value;
    }

    public boolean getIsReturnVehicle() {
        return mIsReturnVehicle;
    }

    /**
     * Stores the caller's Date reference unchanged.
     */
    public void setDateRequired(Date value) {
        mDateRequired = value;
    }

    /**
     * Returns the stored Date reference, not a copy.
     */
    public Date getDateRequired() {
        return mDateRequired;
    }

    public void setLocationTracking(boolean value) {
        mLocationTracking = value;
    }

    public boolean getLocationTracking() {
        return mLocationTracking;
    }

    public void setLocationToken(String value) {
        mLocationToken = value;
    }

    public String getLocationToken() {
        return mLocationToken;
    }

    public void setSpecialNotes(String value) {
        mSpecialNotes = value;
    }

    public String getSpecialNotes() {
        return mSpecialNotes;
    }

    public void setSkipFlatCar(boolean value) {
        mSkipFlatCar = value;
    }

    public boolean getSkipFlatCar() {
        return mSkipFlatCar;
    }

    public void setCopyDamages(boolean value) {
        mCopyDamages = value;
    }

    public boolean getCopyDamages() {
        return mCopyDamages;
    }

    public void setCopyData(boolean value) {
        mCopyData = value;
    }

    public boolean getCopyData() {
        return mCopyData;
    }

    /**
     * This column is persisted, but the value never takes part in SOAP transfer. Anything stored
     * here must be set explicitly by code that uses this setter.
     */
    public void setEncryptedPinCodeSerialized(String value) {
        mEncryptedPinCodeSerialized = value;
    }

    public String getEncryptedPinCodeSerialized() {
        return mEncryptedPinCodeSerialized;
    }

    //region SoapReflection
    private int getPropertyCount_Vehicle2() {
        // The number of SOAP slots this class owns, local indices 0 to 68. It must equal the
        // number of field cases in getProperty and setProperty. Every offset below is this value
        // minus getPropertyCount(), so changing either constant shifts the overall index of every
        // field.
        return 69;
    }

    /**
     * Maps an overall index to a value with i1 = i + 69 - 71 = i - 2. Indices 0 and 1 give a
     * negative i1 and are forwarded to BusinessEntity2. For example, i = 2 gives i1 = 0 and
     * returns mCode, and i = 70 gives i1 = 68 and returns mCopyData.
     */
    @Override
    public Object getProperty(int i) {
        int i1 = i + getPropertyCount_Vehicle2();
        // getPropertyCount() is an overridable call. A subclass that returns a larger count moves
        // these local indices further up the overall range.
        i1 -= getPropertyCount();
        if (i1 < 0) {
            // i1 + getPropertyCount() equals i + 69, so index 0 becomes 69 and index 1 becomes 70.
            // These are the same parent indices that setProperty and getPropertyInfo pass up, so
            // all three address the parent's slots the same way.
            return super.getProperty(i1 + getPropertyCount());
        }
        switch (i1) {
            case 0:
                return this.mCode;
            case 1:
                return this.mExternalReference;
            case 2:
                return this.mPinCode;
            case 3:
                return this.mProfileId;
            case 4:
                return this.mUniqueId;
            case 5:
                return this.mDealerName;
            case 6:
                return this.mLeaseName;
            case 7:
                return this.mGroupName;
            case 8:
                return this.mEndUserName;
            case 9:
                return this.mNotes;
            case 10:
                return this.mFirstRegDate;
            case 11:
                return this.mExtraFields;
            case 12:
                return this.mTransportingCompanyName;
            case 13:
                return this.mAuctionName;
            case 14:
                return this.mOrderNo;
            case 15:
                return this.mVIN;
            case 16:
                return this.mRadioCode;
            case 17:
                return this.mKeyNumber;
            case 18:
                return this.mImmobiliserCode;
            case 19:
                // Wraps the option collection as a SOAP collection whose items are typed
                // VehicleOption2 in the entity namespace. The field is passed unchanged, so a null
                // collection reaches the helper as null.
                return KSHelper.createSoapCollection(this.mVehicleOptions, "http://www.vendor.example/MoDel/Entities", "VehicleOption2");
            case 20:
                // Primitive booleans are autoboxed to Boolean here, matching the Boolean.TYPE
                // declared for the same slot in getPropertyInfo.
                return this.mIsTraining;
            case 21:
                return this.mColor;
            case 22:
                return this.mTrim;
            case 23:
                return this.mMake;
            case 24:
                return this.mModel;
            case 25:
                return this.mSpecification;
            case 26:
                // Enums are returned as the constant itself. setProperty reads the incoming text
                // back with valueOf, which accepts only an exact constant name.
                return this.mVehicleType;
            case 27:
                return this.mDeliveryDriverAddressLine1;
            case 28:
                return this.mDeliveryDriverAddressLine2;
            case 29:
                return this.mDeliveryDriverTown;
            case 30:
                return this.mDeliveryDriverCounty;
            case 31:
                return this.mDeliveryDriverPostCode;
            case 32:
                return this.mDeliveryDriverEmail;
            case 33:
                return this.mDeliveryDriverFax;
            case 34:
                return this.mDeliveryDriverFirstName;
            case 35:
                return this.mDeliveryDriverLastName;
            case 36:
                return this.mDeliveryDriverTelephone;
            case 37:
                return this.mDeliveryTransactionAddressLine1;
            case 38:
                return this.mDeliveryTransactionAddressLine2;
            case 39:
                return this.mDeliveryTransactionTown;
            case 40:
                return this.mDeliveryTransactionCounty;
            case 41:
                return this.mDeliveryTransactionPostCode;
            case 42:
                return this.mDeliveryTransactionDate;
            case 43:
                return this.mDeliveryTransactionIsTimeAssigned;
            case 44:
                return this.mDeliveryTransactionSpecialInstructions;
            case 45:
                return this.mSecureKey;
            case 46:
                return this.mCollectionName;
            case 47:
                return this.mDriverFullName;
            case 48:
                return this.mCollectionEmail;
            case 49:
                return this.mDefaultCCEmail;
            case 50:
                return this.mIncubatorVehicleNotes;
            case 51:
                return this.mCollectionFullName;
            case 52:
                return this.mDriverEmail;
            case 53:
                return this.mVehicleSource;
            case 54:
                return this.mCollectionAddress;
            case 55:
                return this.mCollectionTelephone;
            case 56:
                return this.mCollectionPostcode;
            case 57:
                return this.mCollectionAddress2;
            case 58:
                return this.mCollectionTown;
            case 59:
                return this.mCollectionCounty;
            case 60:
                return this.mDeliveryFullName;
            case 61:
                return this.mIsReturnVehicle;
            case 62:
                return this.mDateRequired;
            case 63:
                return this.mLocationTracking;
            case 64:
                return this.mLocationToken;
            case 65:
                return this.mSpecialNotes;
            case 66:
                return this.mSkipFlatCar;
            case 67:
                return this.mCopyDamages;
            case 68:
                return this.mCopyData;
        }
        // Reached when i1 is above 68, that is, for an overall index above 70.
        return null;
    }

    /**
     * The inverse of getProperty, using the same i - 2 offset, with indices 0 and 1 going to
     * BusinessEntity2. Each case converts the loosely typed SOAP value into the field's Java type.
     * An index above 70 matches no case and is ignored without error.
     */
    @Override
    public void setProperty(int i, Object value) {
        int i1 = i + getPropertyCount_Vehicle2();
        i1 -= getPropertyCount();
        if (i1 < 0) {
            // i + 69 is the same parent index that getProperty computes as i1 +
            // getPropertyCount().
            super.setProperty(i + getPropertyCount_Vehicle2(), value);
            return;
        }
        switch (i1) {
            case 0:
                // String slots all delegate to KSHelper.getString. Changing how SOAP text becomes
                // a Java string means changing that helper, not these cases.
                this.mCode = KSHelper.getString(value);
                break;
            case 1:
                this.mExternalReference = KSHelper.getString(value);
                break;
            case 2:
                this.mPinCode = KSHelper.getString(value);
                break;
            case 3:
                // Parses the value's text as a decimal long, so "42" becomes 42L. Null gives null,
                // but non-numeric text throws NumberFormatException to the caller.
                this.mProfileId = (value != null) ? Long.parseLong(value.toString()) : null;
                break;
            case 4:
                this.mUniqueId = KSHelper.getString(value);
                break;
            case 5:
                this.mDealerName = KSHelper.getString(value);
                break;
            case 6:
                this.mLeaseName = KSHelper.getString(value);
                break;
            case 7:
                this.mGroupName = KSHelper.getString(value);
                break;
            case 8:
                this.mEndUserName = KSHelper.getString(value);
                break;
            case 9:
                this.mNotes = KSHelper.getString(value);
                break;
            case 10:
                // Date slots delegate to KSHelper.getDate, so the accepted date text format is
                // whatever that helper parses.
                this.mFirstRegDate = KSHelper.getDate(value);
                break;
            case 11:
                this.mExtraFields = KSHelper.getString(value);
                break;
            case 12:
                this.mTransportingCompanyName = KSHelper.getString(value);
                break;
            case 13:
                this.mAuctionName = KSHelper.getString(value);
                break;
            case 14:
                this.mOrderNo = KSHelper.getString(value);
                break;
            case 15:
                this.mVIN = KSHelper.getString(value);
                break;
            case 16:
                this.mRadioCode = KSHelper.getString(value);
                break;
            case 17:
                this.mKeyNumber = KSHelper.getString(value);
                break;
            case 18:
                this.mImmobiliserCode = KSHelper.getString(value);
                break;
            case 19:
                // Cleared first, so a null SOAP value leaves the field null instead of keeping the
                // previous collection.
                this.mVehicleOptions = null;
                if (value != null) {
                    // The value must be a SoapObject whose child properties are the options. Any
                    // other type throws ClassCastException.
                    SoapObject soapCollection = (SoapObject) value;
                    int propertyCount = soapCollection.getPropertyCount();
                    // A fresh collection is created even when there are no children, so an empty
                    // SOAP list gives an empty collection, not null. Options held earlier are
                    // discarded, not merged.
                    this.mVehicleOptions = KSHelper.createCollection(VehicleOption2.class);
                    for (int index = 0; index < propertyCount; index++) {
                        // Each child is converted into a VehicleOption2 and appended in SOAP
                        // order, so the order of the collection follows the order of the elements
                        // received.
                        VehicleOption2 instanceFromSoapObject = KSHelper.getInstanceFromSoapObject(soapCollection.getProperty(index), VehicleOption2.class);
                        this.mVehicleOptions.add(instanceFromSoapObject);
                    }
                    break;
                }
                break;
            case 20:
                // Only the exact lower-case text true gives true. True, 1, yes and null all give
                // false. Every boolean slot below uses this same rule.
                this.mIsTraining = value != null ? "true".equals(value.toString()) : false;
                break;
            case 21:
                this.mColor = KSHelper.getString(value);
                break;
            case 22:
                this.mTrim = KSHelper.getString(value);
                break;
            case 23:
                this.mMake = KSHelper.getString(value);
                break;
            case 24:
                this.mModel = KSHelper.getString(value);
                break;
            case 25:
                this.mSpecification = KSHelper.getString(value);
                break;
            case 26:
                // valueOf needs the exact constant name. Null gives null, while an unknown or
                // differently cased name throws IllegalArgumentException to the caller.
                this.mVehicleType = (value != null) ? VehicleType.valueOf(value.toString()) : null;
                break;
            case 27:
                this.mDeliveryDriverAddressLine1 = KSHelper.getString(value);
                break;
            case 28:
                this.mDeliveryDriverAddressLine2 = KSHelper.getString(value);
                break;
            case 29:
                this.mDeliveryDriverTown = KSHelper.getString(value);
                break;
            case 30:
                this.mDeliveryDriverCounty = KSHelper.getString(value);
                break;
            case 31:
                this.mDeliveryDriverPostCode = KSHelper.getString(value);
                break;
            case 32:
                this.mDeliveryDriverEmail = KSHelper.getString(value);
                break;
            case 33:
                this.mDeliveryDriverFax = KSHelper.getString(value);
                break;
            case 34:
                this.mDeliveryDriverFirstName = KSHelper.getString(value);
                break;
            case 35:
                this.mDeliveryDriverLastName = KSHelper.getString(value);
                break;
            case 36:
                this.mDeliveryDriverTelephone = KSHelper.getString(value);
                break;
            case 37:
                this.mDeliveryTransactionAddressLine1 = KSHelper.getString(value);
                break;
            case 38:
                this.mDeliveryTransactionAddressLine2 = KSHelper.getString(value);
                break;
            case 39:
                this.mDeliveryTransactionTown = KSHelper.getString(value);
                break;
            case 40:
                this.mDeliveryTransactionCounty = KSHelper.getString(value);
                break;
            case 41:
                this.mDeliveryTransactionPostCode = KSHelper.getString(value);
                break;
            case 42:
                this.mDeliveryTransactionDate = KSHelper.getDate(value);
                break;
            case 43:
                this.mDeliveryTransactionIsTimeAssigned = value != null ? "true".equals(value.toString()) : false;
                break;
            case 44:
                this.mDeliveryTransactionSpecialInstructions = KSHelper.getString(value);
                break;
            case 45:
                this.mSecureKey = KSHelper.getString(value);
                break;
            case 46:
                this.mCollectionName = KSHelper.getString(value);
                break;
            case 47:
                this.mDriverFullName = KSHelper.getString(value);
                break;
            case 48:
                this.mCollectionEmail = KSHelper.getString(value);
                break;
            case 49:
                this.mDefaultCCEmail = KSHelper.getString(value);
                break;
            case 50:
                this.mIncubatorVehicleNotes = KSHelper.getString(value);
                break;
            case 51:
                this.mCollectionFullName = KSHelper.getString(value);
                break;
            case 52:
                this.mDriverEmail = KSHelper.getString(value);
                break;
            case 53:
                // Same rule as VehicleType: an exact constant name is required, null gives null,
                // and any other text throws IllegalArgumentException.
                this.mVehicleSource = (value != null) ? VehicleSource.valueOf(value.toString()) : null;
                break;
            case 54:
                this.mCollectionAddress = KSHelper.getString(value);
                break;
            case 55:
                this.mCollectionTelephone = KSHelper.getString(value);
                break;
            case 56:
                this.mCollectionPostcode = KSHelper.getString(value);
                break;
            case 57:
                this.mCollectionAddress2 = KSHelper.getString(value);
                break;
            case 58:
                this.mCollectionTown = KSHelper.getString(value);
                break;
            case 59:
                this.mCollectionCounty = KSHelper.getString(value);
                break;
            case 60:
                this.mDeliveryFullName = KSHelper.getString(value);
                break;
            case 61:
                this.mIsReturnVehicle = value != null ? "true".equals(value.toString()) : false;
                break;
            case 62:
                this.mDateRequired = KSHelper.getDate(value);
                break;
            case 63:
                this.mLocationTracking = value != null ? "true".equals(value.toString()) : false;
                break;
            case 64:
                this.mLocationToken = KSHelper.getString(value);
                break;
            case 65:
                this.mSpecialNotes = KSHelper.getString(value);
                break;
            case 66:
                this.mSkipFlatCar = value != null ? "true".equals(value.toString()) : false;
                break;
            case 67:
                this.mCopyDamages = value != null ? "true".equals(value.toString()) : false;
                break;
            case 68:
                this.mCopyData = value != null ? "true".equals(value.toString()) : false;
                break;
        }
    }

    /**
     * Describes each slot to ksoap2 with its element name, namespace and Java type, using the same
     * i - 2 offset. Element names are the field names without the m prefix. The case numbers must
     * stay aligned with getProperty, or values are sent under the wrong element name and type.
     */
    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info) {
        int i1 = i + getPropertyCount_Vehicle2();
        i1 -= getPropertyCount();
        if (i1 < 0) {
            // Forwards overall indices 0 and 1 to the parent as 69 and 70, the same mapping as in
            // getProperty and setProperty.
            super.getPropertyInfo(i + getPropertyCount_Vehicle2(), hashtable, info);
            return;
        }
        switch (i1) {
            case 0:
                info.name = "Code";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                // String.class marks a plain text element. Most slots in this class use it.
                info.type = String.class;
                break;
            case 1:
                info.name = "ExternalReference";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 2:
                info.name = "PinCode";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 3:
                info.name = "ProfileId";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                // Long.class matches the wrapper field, so the value may be absent rather than
                // zero.
                info.type = Long.class;
                break;
            case 4:
                info.name = "UniqueId";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 5:
                info.name = "DealerName";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 6:
                info.name = "LeaseName";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 7:
                info.name = "GroupName";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 8:
                info.name = "EndUserName";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 9:
                info.name = "Notes";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 10:
                info.name = "FirstRegDate";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                // Date.class here pairs with the KSHelper.getDate conversion in setProperty for
                // the same slot.
                info.type = Date.class;
                break;
            case 11:
                info.name = "ExtraFields";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 12:
                info.name = "TransportingCompanyName";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 13:
                info.name = "AuctionName";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 14:
                info.name = "OrderNo";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 15:
                info.name = "VIN";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 16:
                info.name = "RadioCode";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 17:
                info.name = "KeyNumber";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 18:
                info.name = "ImmobiliserCode";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 19:
                info.name = "VehicleOptions";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                // An array of VehicleOption2 declares this slot as a repeated element list. This
                // matches the SOAP collection that getProperty builds from mVehicleOptions.
                info.type = VehicleOption2[].class;
                break;
            case 20:
                info.name = "IsTraining";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                // Boolean.TYPE is the primitive boolean class, matching the primitive field and
                // the true-only text rule in setProperty.
                info.type = Boolean.TYPE;
                break;
            case 21:
                info.name = "Color";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 22:
                info.name = "Trim";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 23:
                info.name = "Make";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 24:
                info.name = "Model";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 25:
                info.name = "Specification";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 26:
                info.name = "VehicleType";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                // The enum class itself is declared as the type, so the element carries a
                // VehicleType value that setProperty resolves through valueOf.
                info.type = VehicleType.class;
                break;
            case 27:
                info.name = "DeliveryDriverAddressLine1";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 28:
                info.name = "DeliveryDriverAddressLine2";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 29:
                info.name = "DeliveryDriverTown";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 30:
                info.name = "DeliveryDriverCounty";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 31:
                info.name = "DeliveryDriverPostCode";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 32:
                info.name = "DeliveryDriverEmail";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 33:
                info.name = "DeliveryDriverFax";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 34:
                info.name = "DeliveryDriverFirstName";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 35:
                info.name = "DeliveryDriverLastName";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 36:
                info.name = "DeliveryDriverTelephone";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 37:
                info.name = "DeliveryTransactionAddressLine1";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 38:
                info.name = "DeliveryTransactionAddressLine2";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 39:
                info.name = "DeliveryTransactionTown";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 40:
                info.name = "DeliveryTransactionCounty";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 41:
                info.name = "DeliveryTransactionPostCode";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 42:
                info.name = "DeliveryTransactionDate";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = Date.class;
                break;
            case 43:
                info.name = "DeliveryTransactionIsTimeAssigned";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = Boolean.TYPE;
                break;
            case 44:
                info.name = "DeliveryTransactionSpecialInstructions";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 45:
                info.name = "SecureKey";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 46:
                info.name = "CollectionName";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 47:
                info.name = "DriverFullName";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 48:
                info.name = "CollectionEmail";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 49:
                info.name = "DefaultCCEmail";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 50:
                info.name = "IncubatorVehicleNotes";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 51:
                info.name = "CollectionFullName";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 52:
                info.name = "DriverEmail";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 53:
                info.name = "VehicleSource";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                // Declared with the VehicleSource enum class, the same way VehicleType is
                // described.
                info.type = VehicleSource.class;
                break;
            case 54:
                info.name = "CollectionAddress";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 55:
                info.name = "CollectionTelephone";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 56:
                info.name = "CollectionPostcode";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 57:
                info.name = "CollectionAddress2";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 58:
                info.name = "CollectionTown";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 59:
                info.name = "CollectionCounty";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 60:
                info.name = "DeliveryFullName";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 61:
                info.name = "IsReturnVehicle";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = Boolean.TYPE;
                break;
            case 62:
                info.name = "DateRequired";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = Date.class;
                break;
            case 63:
                info.name = "LocationTracking";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = Boolean.TYPE;
                break;
            case 64:
                info.name = "LocationToken";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 65:
                info.name = "SpecialNotes";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = String.class;
                break;
            case 66:
                info.name = "SkipFlatCar";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = Boolean.TYPE;
                break;
            case 67:
                info.name = "CopyDamages";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = Boolean.TYPE;
                break;
            case 68:
                info.name = "CopyData";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = Boolean.TYPE;
                break;
            case 69:
                info.name = "DefaultFormEnabled";
                info.namespace = "http://www.vendor.example/MoDel/Entities";
                info.type = Boolean.TYPE;
                break;
        }
    }

    /**
     * The total number of SOAP slots: 71. The SOAP constructor caps its copy loop with it, and
     * every offset subtracts it from 69. The difference, 2, is how many leading indices are
     * delegated to BusinessEntity2.
     */
    @Override
    public int getPropertyCount() {
        return 71;
    }
    //endregion
}
