package com.jalrorel.www.MoDel.Entities;

import com.renmeza.model_v2.storage.persisters.DataSetPersister;
import com.renmeza.model_v2.storage.persisters.FlatCarsPersister;
import com.renmeza.model_v2.storage.persisters.NotesPersister;
import com.renmeza.model_v2.storage.persisters.PicturesPersister;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Index layout for the three SOAP methods: getPropertyCount is 25 and the class's own count is 24,
 * so index 0 goes to EntityBase and indices 1 to 24 map to cases 0 to 23 here.
 */
@DatabaseTable(tableName = "tDocument2")
public class Document2 extends EntityBase {

    @DatabaseField(columnName = "FormId")
    private Long mFormId;
    
    @DatabaseField(columnName = "ProfileId")
    private Long mProfileId;
    
    @DatabaseField(columnName = "Guid")
    private String mGuid;
    
    /**
     * Stored as the constant's name, so renaming a DocumentStatus constant means existing rows no
     * longer match it.
     */
    @DatabaseField(columnName = "Status", dataType = DataType.ENUM_STRING)
    private DocumentStatus mStatus;
    
    @DatabaseField(columnName = "ParentDocumentId")
    private Long mParentDocumentId;
    
    @DatabaseField(columnName = "Sequence")
    private Integer mSequence;
    
    @DatabaseField(columnName = "VehicleUid")
    private String mVehicleUid;
    
    @DatabaseField(columnName = "IsMandatory")
    private boolean mIsMandatory;
    
    /**
     * The DateTimeLocal values are stored in their own table and, because of foreignAutoRefresh,
     * are loaded whenever this document is read.
     */
    @DatabaseField(columnName = "FillingStarted", foreign = true, foreignAutoRefresh = true)
    private DateTimeLocal mFillingStarted;
    
    @DatabaseField(columnName = "FillingFinished", foreign = true, foreignAutoRefresh = true)
    private DateTimeLocal mFillingFinished;
    
    @DatabaseField(columnName = "SubmittedAt")
    private Date mSubmittedAt;
    
    @DatabaseField(columnName = "UserName")
    private String mUserName;
    
    @DatabaseField(columnName = "UserPhone")
    private String mUserPhone;
    
    @DatabaseField(columnName = "CustomerEmail")
    private String mCustomerEmail;
    
    @DatabaseField(columnName = "CustomerEmailCC")
    private String mCustomerEmailCC;
    
    @DatabaseField(columnName = "AuctionHouseEmail")
    private String mAuctionHouseEmail;
    
    @DatabaseField(columnName = "DeliveryDriverName")
    private String mDeliveryDriverName;
    
    /**
     * Each collection field is written into a single column through the persister class named on
     * it.
     */
    @DatabaseField(columnName = "DataSet", persisterClass = DataSetPersister.class)
    private Collection<DocumentDataSet2Item> mDataSet;
    
    @DatabaseField(columnName = "SecurityKey")
    private String mSecurityKey;
    
    @DatabaseField(columnName = "Pictures", persisterClass = PicturesPersister.class)
    private Collection<PictureFieldValue2> mPictures;
    
    @DatabaseField(columnName = "Notes", persisterClass = NotesPersister.class)
    private Collection<NoteFieldValue2> mNotes;
    
    @DatabaseField(columnName = "NestedPictures", persisterClass = PicturesPersister.class)
    private Collection<PictureFieldValue2> mNestedPictures;
    
    @DatabaseField(columnName = "FlatCars", persisterClass = FlatCarsPersister.class)
    private Collection<FlatCarRecord> mFlatCars;
    
    /**
     * Kept as a raw blob column with no conversion.
     */
    @DatabaseField(columnName = "EncryptedDataSet", dataType = DataType.BYTE_ARRAY)
    private byte[] mEncryptedDataSet;

    public Document2() {
        // These inherited fields become the element name and namespace when this object is written
        // to SOAP.
        name = "Document2";
        namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
    }
    
    /**
    * Creates an instance and initializes it with values from the deserialized SoapObject.
    */
    public Document2(SoapObject soapObject) {
    	// Runs first so name and namespace are set before any property is copied.
    	this();
    	if (soapObject != null) {
    	    // Copies by position, not by name, so incoming children must follow the index layout
    	    // above. The minimum of both counts ignores extra incoming children and leaves missing
    	    // ones at their defaults.
    	    for (int i = 0, propertyCount = Math.min(soapObject.getPropertyCount(), getPropertyCount()); i < propertyCount; i++) {
    	        setProperty(i, soapObject.getProperty(i));
    	    }
    	}
    }

    /**
     * Sets the value for property Status
     * @param status the value to set
     */
    
    public void setStatus(DocumentStatus status) {
        mStatus = status;
    }

    /**
     * Gets the value for property Status
     * @return The current value of Status
     */
    public DocumentStatus getStatus() {
        return mStatus;
    }

    /**
     * Sets the value for property VehicleUid
     * @param vehicleUid the value to set
     */
    
    public void setVehicleUid(String vehicleUid) {
        mVehicleUid = vehicleUid;
    }

    /**
     * Gets the value for property VehicleUid
     * @return The current value of VehicleUid
     */
    public String getVehicleUid() {
        return mVehicleUid;
    }

    /**
     * Sets the value for property IsMandatory
     * @param isMandatory the value to set
     */
    
    public void setIsMandatory(boolean isMandatory) {
        mIsMandatory = isMandatory;
    }

    /**
     * Gets the value for property IsMandatory
     * @return The current value of IsMandatory
     */
    public boolean getIsMandatory() {
        return mIsMandatory;
    }

    /**
     * Sets the value for property ParentDocumentId
     * @param parentDocumentId the value to set
     */
    
    public void setParentDocumentId(Long parentDocumentId) {
        mParentDocumentId = parentDocumentId;
    }

    /**
     * Gets the value for property ParentDocumentId
     * @return The current value of ParentDocumentId
     */
    public Long getParentDocumentId() {
        return mParentDocumentId;
    }

    /**
     * Sets the value for property Guid
     * @param guid the value to set
     */
    
    public void setGuid(String guid) {
        mGuid = guid;
    }

    /**
     * Gets the value for property Guid
     * @return The current value of Guid
     */
    public String getGuid() {
        return mGuid;
    }

    /**
     * Sets the value for property Sequence
     * @param sequence the value to set
     */
    
    public void setSequence(Integer sequence) {
        mSequence = sequence;
    }

    /**
     * Gets the value for property Sequence
     * @return The current value of Sequence
     */
    public Integer getSequence() {
        return mSequence;
    }

    /**
     * Sets the value for property FormId
     * @param formId the value to set
     */
    
    public void setFormId(Long formId) {
        mFormId = formId;
    }

    /**
     * Gets the value for property FormId
     * @return The current value of FormId
     */
    public Long getFormId() {
        return mFormId;
    }

    /**
     * Sets the value for property FillingStarted
     * @param fillingStarted the value to set
     */
    
    public void setFillingStarted(DateTimeLocal fillingStarted) {
        mFillingStarted = fillingStarted;
    }

    /**
     * Gets the value for property FillingStarted
     * @return The current value of FillingStarted
     */
    public DateTimeLocal getFillingStarted() {
        return mFillingStarted;
    }

    /**
     * Sets the value for property FillingFinished
     * @param fillingFinished the value to set
     */
    
    public void setFillingFinished(DateTimeLocal fillingFinished) {
        mFillingFinished = fillingFinished;
    }

    /**
     * Gets the value for property FillingFinished
     * @return The current value of FillingFinished
     */
    public DateTimeLocal getFillingFinished() {
        return mFillingFinished;
    }

    /**
     * Sets the value for property SubmittedAt
     * @param submittedAt the value to set
     */
    
    public void setSubmittedAt(Date submittedAt) {
        mSubmittedAt = submittedAt;
    }

    /**
     * Gets the value for property SubmittedAt
     * @return The current value of SubmittedAt
     */
    public Date getSubmittedAt() {
        return mSubmittedAt;
    }

    /**
     * Sets the value for property UserName
     * @param userName the value to set
     */
    
    public void setUserName(String userName) {
        mUserName = userName;
    }

    /**
     * Gets the value for property UserName
     * @return The current value of UserName
     */
    public String getUserName() {
        return mUserName;
    }

    /**
     * Sets the value for property CustomerEmail
     * @param customerEmail the value to set
     */
    
    public void setCustomerEmail(String customerEmail) {
        mCustomerEmail = customerEmail;
    }

    /**
     * Gets the value for property CustomerEmail
     * @return The current value of CustomerEmail
     */
    public String getCustomerEmail() {
        return mCustomerEmail;
    }

    /**
     * Sets the value for property CustomerEmailCC
     * @param customerEmailCC the value to set
     */
    
    public void setCustomerEmailCC(String customerEmailCC) {
        mCustomerEmailCC = customerEmailCC;
    }

    /**
     * Gets the value for property CustomerEmailCC
     * @return The current value of CustomerEmailCC
     */
    public String getCustomerEmailCC() {
        return mCustomerEmailCC;
    }

    /**
     * Sets the value for property AuctionHouseEmail
     * @param auctionHouseEmail the value to set
     */
    
    public void setAuctionHouseEmail(String auctionHouseEmail) {
        mAuctionHouseEmail = auctionHouseEmail;
    }

    /**
     * Gets the value for property AuctionHouseEmail
     * @return The current value of AuctionHouseEmail
     */
    public String getAuctionHouseEmail() {
        return mAuctionHouseEmail;
    }

    /**
     * Sets the value for property DeliveryDriverName
     * @param deliveryDriverName the value to set
     */
    
    public void setDeliveryDriverName(String deliveryDriverName) {
        mDeliveryDriverName = deliveryDriverName;
    }

    /**
     * Gets the value for property DeliveryDriverName
     * @return The current value of DeliveryDriverName
     */
    public String getDeliveryDriverName() {
        return mDeliveryDriverName;
    }

    /**
     * Sets the value for property DataSet
     * @param dataSet the value to set
     */
    
    public void setDataSet(Collection<DocumentDataSet2Item> dataSet) {
        mDataSet = dataSet;
    }

    /**
     * Gets the value for property DataSet
     * @return The current value of DataSet
     */
    public Collection<DocumentDataSet2Item> getDataSet() {
        return mDataSet;
    }

    /**
     * Sets the value for property SecurityKey
     * @param securityKey the value to set
     */
    
    public void setSecurityKey(String securityKey) {
        mSecurityKey = securityKey;
    }

    /**
     * Gets the value for property SecurityKey
     * @return The current value of SecurityKey
     */
    public String getSecurityKey() {
        return mSecurityKey;
    }

    /**
     * Sets the value for property Pictures
     * @param pictures the value to set
     */
    
    public void setPictures(Collection<PictureFieldValue2> pictures) {
        mPictures = pictures;
    }

    /**
     * Gets the value for property Pictures
     * @return The current value of Pictures
     */
    public Collection<PictureFieldValue2> getPictures() {
        return mPictures;
    }

    /**
     * Sets the value for property Notes
     * @param notes the value to set
     */
    
    public void setNotes(Collection<NoteFieldValue2> notes) {
        mNotes = notes;
    }

    /**
     * Gets the value for property Notes
     * @return The current value of Notes
     */
    public Collection<NoteFieldValue2> getNotes() {
        return mNotes;
    }

    /**
     * Sets the value for property NestedPictures
     * @param nestedPictures the value to set
     */
    
    public void setNestedPictures(Collection<PictureFieldValue2> nestedPictures) {
        mNestedPictures = nestedPictures;
    }

    /**
     * Gets the value for property NestedPictures
     * @return The current value of NestedPictures
     */
    public Collection<PictureFieldValue2> getNestedPictures() {
        return mNestedPictures;
    }

    /**
     * Sets the value for property FlatCars
     * @param flatCars the value to set
     */
    
    public void setFlatCars(Collection<FlatCarRecord> flatCars) {
        mFlatCars = flatCars;
    }

    /**
     * Gets the value for property FlatCars
     * @return The current value of FlatCars
     */
    public Collection<FlatCarRecord> getFlatCars() {
        return mFlatCars;
    }

    /**
     * Sets the value for property EncryptedDataSet
     * @param encryptedDataSet the value to set
     */
    
    public void setEncryptedDataSet(byte[] encryptedDataSet) {
        mEncryptedDataSet = encryptedDataSet;
    }

    /**
     * Gets the value for property EncryptedDataSet
     * @return The current value of EncryptedDataSet
     */
    public byte[] getEncryptedDataSet() {
        return mEncryptedDataSet;
    }

    /**
     * Sets the value for property ProfileId
     * @param profileId the value to set
     */
    
    public void setProfileId(Long profileId) {
        mProfileId = profileId;
    }

    /**
     * Gets the value for property ProfileId
     * @return The current value of ProfileId
     */
    public Long getProfileId() {
        return mProfileId;
    }

    /**
     * Sets the value for property UserPhone
     * @param userPhone the value to set
     */

    public void setUserPhone(String userPhone) {
        mUserPhone = userPhone;
    }

    /**
     * Gets the value for property UserPhone
     * @return The current value of UserPhone
     */
    public String getUserPhone() {
        return mUserPhone;
    }

    /**
     * Gets a property value by its index, taking own properties first.
     */
    @Override
    public Object getProperty(int index) {
        // Example: index 0 gives pIdx -1 and goes to the base; index 1 gives pIdx 0 (Status);
        // index 24 gives pIdx 23 (UserPhone).
        final int pIdx = index + getPropertyCount_Document2() - getPropertyCount();
        if (pIdx < 0) { // Lower indices belong to the base class.
            // For index 0 the base receives -1 + 25 = 24, not 0.
            return super.getProperty(pIdx + getPropertyCount());
        }
        // Same value as pIdx.
        switch (index + getPropertyCount_Document2() - getPropertyCount()) {
            case 0: return mStatus;
            case 1: return mVehicleUid;
            case 2: return mIsMandatory;
            case 3: return mParentDocumentId;
            case 4: return mGuid;
            case 5: return mSequence;
            case 6: return mFormId;
            case 7: return mFillingStarted;
            case 8: return mFillingFinished;
            case 9: return mSubmittedAt;
            case 10: return mUserName;
            case 11: return mCustomerEmail;
            case 12: return mCustomerEmailCC;
            case 13: return mAuctionHouseEmail;
            case 14: return mDeliveryDriverName;
            // Collections go out wrapped as SOAP collections. DataSet entries are named "Item",
            // while the other lists use their class names.
            case 15: return KSHelper.createSoapCollection(mDataSet, "http://www.ebbon-fleet.com/MoDel/Entities", "Item");
            case 16: return mSecurityKey;
            case 17: return KSHelper.createSoapCollection(mPictures, "http://www.ebbon-fleet.com/MoDel/Entities", "PictureFieldValue2");
            case 18: return KSHelper.createSoapCollection(mNotes, "http://www.ebbon-fleet.com/MoDel/Entities", "NoteFieldValue2");
            case 19: return KSHelper.createSoapCollection(mNestedPictures, "http://www.ebbon-fleet.com/MoDel/Entities", "PictureFieldValue2");
            case 20: return KSHelper.createSoapCollection(mFlatCars, "http://www.ebbon-fleet.com/MoDel/Entities", "FlatCarRecord");
            // Returned as the raw array. setProperty expects it back as a SoapObject with one
            // child per byte.
            case 21: return mEncryptedDataSet;
            case 22: return mProfileId;
            case 23: return mUserPhone;
            default: return null;
        }
    }

    /**
     * Sets a property value by its index, taking own properties first.
     */
    @Override
    public void setProperty(int index, Object value) {
        final int pIdx = index + getPropertyCount_Document2() - getPropertyCount();
        if (pIdx < 0) { // Lower indices belong to the base class.
            super.setProperty(pIdx + getPropertyCount(), value);
        }
        else {
            switch (pIdx) {
                
                // Text must exactly match a DocumentStatus constant name, otherwise valueOf throws
                // IllegalArgumentException.
                case 0: mStatus = value != null ? DocumentStatus.valueOf(value.toString()) : null; break;
                
                case 1: mVehicleUid = KSHelper.getString(value); break;
                
                case 2: mIsMandatory = value != null && "true".equals(value.toString()); break;
                
                // Null stays null, and non-numeric text throws NumberFormatException. Cases 5, 6
                // and 22 follow the same rule.
                case 3: mParentDocumentId = value != null ? Long.parseLong(value.toString()) : null; break;
                
                case 4: mGuid = KSHelper.getString(value); break;
                
                case 5: mSequence = value != null ? Integer.parseInt(value.toString()) : null; break;
                
                case 6: mFormId = value != null ? Long.parseLong(value.toString()) : null; break;
                
                case 7: mFillingStarted = KSHelper.getInstanceFromSoapObject(value, DateTimeLocal.class); break;
                
                case 8: mFillingFinished = KSHelper.getInstanceFromSoapObject(value, DateTimeLocal.class); break;
                
                case 9: mSubmittedAt = KSHelper.getDate(value); break;
                
                case 10: mUserName = KSHelper.getString(value); break;
                
                case 11: mCustomerEmail = KSHelper.getString(value); break;
                
                case 12: mCustomerEmailCC = KSHelper.getString(value); break;
                
                case 13: mAuctionHouseEmail = KSHelper.getString(value); break;
                
                case 14: mDeliveryDriverName = KSHelper.getString(value); break;
                
                case 15: 
                    // Cleared first so a null value leaves the list null, while an empty
                    // SoapObject yields an empty collection. A value that is not a SoapObject
                    // fails the cast with ClassCastException.
                    mDataSet = null;
                    if (value != null) {
                        SoapObject so = (SoapObject)value;
                        int soCount = so.getPropertyCount();
                        mDataSet =KSHelper.createCollection(DocumentDataSet2Item.class);
                        for (int i = 0; i < soCount; i++) {
                            // Children are converted in their SOAP order, so the collection keeps
                            // that order.
                            DocumentDataSet2Item en = KSHelper.getInstanceFromSoapObject(so.getProperty(i), DocumentDataSet2Item.class);
                        	mDataSet.add(en);
                        }
                    }
                    break;
                
                case 16: mSecurityKey = KSHelper.getString(value); break;
                
                case 17: 
                    // Same null and empty handling as DataSet.
                    mPictures = null;
                    if (value != null) {
                        SoapObject so = (SoapObject)value;
                        int soCount = so.getPropertyCount();
                        mPictures =KSHelper.createCollection(PictureFieldValue2.class);
                        for (int i = 0; i < soCount; i++) {
                            PictureFieldValue2 en = KSHelper.getInstanceFromSoapObject(so.getProperty(i), PictureFieldValue2.class);
                        	mPictures.add(en);
                        }
                    }
                    break;
                
                case 18: 
                    // Same null and empty handling as DataSet.
                    mNotes = null;
                    if (value != null) {
                        SoapObject so = (SoapObject)value;
                        int soCount = so.getPropertyCount();
                        mNotes =KSHelper.createCollection(NoteFieldValue2.class);
                        for (int i = 0; i < soCount; i++) {
                            NoteFieldValue2 en = KSHelper.getInstanceFromSoapObject(so.getProperty(i), NoteFieldValue2.class);
                        	mNotes.add(en);
                        }
                    }
                    break;
                
                case 19: 
                    // Same null and empty handling as DataSet, using the same element type as
                    // Pictures.
                    mNestedPictures = null;
                    if (value != null) {
                        SoapObject so = (SoapObject)value;
                        int soCount = so.getPropertyCount();
                        mNestedPictures =KSHelper.createCollection(PictureFieldValue2.class);
                        for (int i = 0; i < soCount; i++) {
                            PictureFieldValue2 en = KSHelper.getInstanceFromSoapObject(so.getProperty(i), PictureFieldValue2.class);
                        	mNestedPictures.add(en);
                        }
                    }
                    break;
                
                case 20: 
                    // Same null and empty handling as DataSet.
                    mFlatCars = null;
                    if (value != null) {
                        SoapObject so = (SoapObject)value;
                        int soCount = so.getPropertyCount();
                        mFlatCars =KSHelper.createCollection(FlatCarRecord.class);
                        for (int i = 0; i < soCount; i++) {
                            FlatCarRecord en = KSHelper.getInstanceFromSoapObject(so.getProperty(i), FlatCarRecord.class);
                        	mFlatCars.add(en);
                        }
                    }
                    break;
                
                case 21: 
                    mEncryptedDataSet = null;
                    if (value != null) {
                        SoapObject so = (SoapObject)value;
                        int soCount = so.getPropertyCount();
                        // The array length equals the child count. It is assigned before parsing,
                        // so a failure part way leaves a partly filled array in the field.
                        mEncryptedDataSet = new byte[soCount];
                        for (int i = 0; i < soCount; i++) {
                            // Each child must be decimal text from -128 to 127. For example, "200"
                            // makes parseByte throw NumberFormatException.
                            byte b = Byte.parseByte(so.getProperty(i).toString());
                            mEncryptedDataSet[i] = b;
                        }
                    }
                    break;
                
                case 22: mProfileId = value != null ? Long.parseLong(value.toString()) : null; break;
                
                case 23: mUserPhone = KSHelper.getString(value); break;
            }
        }
    }
    
    /**
     * Gets information about a property by its index, taking own properties first.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo propertyInfo) {
        final int pIdx = index + getPropertyCount_Document2() - getPropertyCount();
        if (pIdx < 0) { // Lower indices belong to the base class.
            super.getPropertyInfo(pIdx + getPropertyCount(), hashtable, propertyInfo);
        }
        else {
            switch (pIdx) {
                case 0:
                    propertyInfo.name = "Status";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = DocumentStatus.class;
                    break;
                case 1:
                    propertyInfo.name = "VehicleUid";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = String.class;
                    break;
                case 2:
                    propertyInfo.name = "IsMandatory";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    // Described as primitive boolean, while the other scalar properties are boxed
                    // types.
                    propertyInfo.type = boolean.class;
                    break;
                case 3:
                    propertyInfo.name = "ParentDocumentId";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = Long.class;
                    break;
                case 4:
                    propertyInfo.name = "Guid";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = String.class;
                    break;
                case 5:
                    propertyInfo.name = "Sequence";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = Integer.class;
                    break;
                case 6:
                    propertyInfo.name = "FormId";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = Long.class;
                    break;
                case 7:
                    propertyInfo.name = "FillingStarted";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = DateTimeLocal.class;
                    break;
                case 8:
                    propertyInfo.name = "FillingFinished";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = DateTimeLocal.class;
                    break;
                case 9:
                    propertyInfo.name = "SubmittedAt";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = Date.class;
                    break;
                case 10:
                    propertyInfo.name = "UserName";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = String.class;
                    break;
                case 11:
                    propertyInfo.name = "CustomerEmail";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = String.class;
                    break;
                case 12:
                    propertyInfo.name = "CustomerEmailCC";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = String.class;
                    break;
                case 13:
                    propertyInfo.name = "AuctionHouseEmail";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = String.class;
                    break;
                case 14:
                    propertyInfo.name = "DeliveryDriverName";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = String.class;
                    break;
                case 15:
                    propertyInfo.name = "DataSet";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    // Collection properties are described as array types, with the element class
                    // matching what setProperty builds.
                    propertyInfo.type = DocumentDataSet2Item[].class;
                    break;
                case 16:
                    propertyInfo.name = "SecurityKey";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = String.class;
                    break;
                case 17:
                    propertyInfo.name = "Pictures";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = PictureFieldValue2[].class;
                    break;
                case 18:
                    propertyInfo.name = "Notes";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = NoteFieldValue2[].class;
                    break;
                case 19:
                    propertyInfo.name = "NestedPictures";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = PictureFieldValue2[].class;
                    break;
                case 20:
                    propertyInfo.name = "FlatCars";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = FlatCarRecord[].class;
                    break;
                case 21:
                    propertyInfo.name = "EncryptedDataSet";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    // Described as byte[], the same shape setProperty rebuilds from one child per
                    // byte.
                    propertyInfo.type = byte[].class;
                    break;
                case 22:
                    propertyInfo.name = "ProfileId";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = Long.class;
                    break;
                case 23:
                    propertyInfo.name = "UserPhone";
                    propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                    propertyInfo.type = String.class;
                    break;
            }
        	
        }
    }
    
    /**
     * Gets the number of properties for this class.
     */
    private int getPropertyCount_Document2() {
        // Must equal the number of own cases, 0 to 23. The difference from getPropertyCount is the
        // offset that sends low indices to the base.
        return 24;
    }
    
    /**
     * Gets the number of properties of this class and its base class.
     */
    @Override
    public int getPropertyCount() {
        // Made up of 24 own properties plus one from EntityBase. Change both counts together when
        // adding a property, or every index shifts.
        return 25;
    }
    
}
