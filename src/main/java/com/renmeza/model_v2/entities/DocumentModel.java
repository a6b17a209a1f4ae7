/*
 * ORMLite entity for table tDocument describing one filled form for a vehicle. It holds identity
 * and ordering fields, filling and submission times, two status enums and a signing counter. It
 * also holds contact strings and attached pictures, notes and flat car records. Contact strings
 * pass through EncryptedFieldPersister and collections through their own persister classes, which
 * decide how each maps onto its column. Instances can also be built from a ksoap2 SoapObject by
 * handing each property to the inherited setProperty.
 */
package com.renmeza.model_v2.entities;

import com.jalrorel.www.MoDel.Entities.DocumentStatus;
import com.jalrorel.www.MoDel.Entities.EntityBase;
import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.FlatCarRecord;
import com.jalrorel.www.MoDel.Entities.NoteFieldValue2;
import com.jalrorel.www.MoDel.Entities.PictureFieldValue2;
import com.renmeza.model_v2.storage.persisters.EncryptedFieldPersister;
import com.renmeza.model_v2.storage.persisters.FlatCarsPersister;
import com.renmeza.model_v2.storage.persisters.NotesPersister;
import com.renmeza.model_v2.storage.persisters.PicturesPersister;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tDocument")
public class DocumentModel extends EntityBase {
	
	@DatabaseField(columnName = "VehicleId")
	private Long mVehicleId;
	
	@DatabaseField(columnName = "VehicleUid")
	private String mVehicleUid;
	
	@DatabaseField(columnName = "IsMandatory")
	private boolean mIsMandatory;
	
	@DatabaseField(columnName = "ParentDocumentId")
	private Long mParentDocumentId;
	
	@DatabaseField(columnName = "Guid")
	private String mGuid;
	
	@DatabaseField(columnName = "Sequence")
	private Integer mSequence;
	
	@DatabaseField(columnName = "FormId")
	private Long mFormId;
	
	@DatabaseField(columnName = "ProfileId")
	private Long mProfileId;
	
	@DatabaseField(columnName = "FillingStarted")
	private Date mFillingStarted;
	
	@DatabaseField(columnName = "FillingFinished")
	private Date mFillingFinished;
	
	@DatabaseField(columnName = "SubmittedAt")
	private Date mSubmittedAt;
	
	/**
	 * Stored as the constant's name, so renaming a DocumentStatus constant breaks reading rows
	 * saved under the old name; new instances start as New.
	 */
	@DatabaseField(columnName = "Status", dataType=DataType.ENUM_STRING)
	private DocumentStatus mStatus = DocumentStatus.New;
	
	@DatabaseField(columnName = "IsRejected")
	private boolean mIsRejected;
	
	/**
	 * Stored as the enum ordinal, so reordering or inserting SubmitDocumentStatus constants
	 * changes the meaning of rows already saved; new instances start as New.
	 */
	@DatabaseField(columnName = "SubmitStatus", dataType=DataType.ENUM_INTEGER)
	private SubmitDocumentStatus mSubmitStatus = SubmitDocumentStatus.New;

	@DatabaseField(columnName = "SecurityKey")
	private String mSecurityKey;
	
	/**
	 * Raw bytes in a column spelled EnryptedDataSet; queries and migrations must use that exact
	 * spelling.
	 */
	@DatabaseField(columnName = "EnryptedDataSet", dataType=DataType.BYTE_ARRAY)
	private byte[] mEnryptedDataSet;
	
	/**
	 * Goes through EncryptedFieldPersister, as do the other contact strings below, so the column's
	 * stored form is decided by that persister, not by this field.
	 */
	@DatabaseField(columnName = "UserName", persisterClass = EncryptedFieldPersister.class)	
	private String mUserName;
	  
	@DatabaseField(columnName = "UserPhone", persisterClass = EncryptedFieldPersister.class)
	private String mUserPhone;
  
	@DatabaseField(columnName = "CustomerEmail", persisterClass = EncryptedFieldPersister.class)
	private String mCustomerEmail;
  
	@DatabaseField(columnName = "CustomerEmailCC", persisterClass = EncryptedFieldPersister.class)
	private String mCustomerEmailCC;
  
	@DatabaseField(columnName = "DeliveryDriverName", persisterClass = EncryptedFieldPersister.class)
	private String mDeliveryDriverName;
	
	/**
	 * Has no DatabaseField annotation, so ORMLite neither saves nor loads this map; a freshly
	 * constructed instance holds null here.
	 */
	private HashMap<String, FieldValueBase2> mDataSet;
	
	/**
	 * Counter behind isSigned; it starts at zero.
	 */
	@DatabaseField(columnName = "SigningCount")
	private int mSigningCount;
	
	@DatabaseField(columnName = "AuctionHouseEmail", persisterClass = EncryptedFieldPersister.class)	 
	private String mAuctionHouseEmail;
	
	/**
	 * PicturesPersister maps the whole collection onto this single column; NestedPictures uses the
	 * same persister.
	 */
	@DatabaseField(columnName = "Pictures", persisterClass = PicturesPersister.class)
	private Collection<PictureFieldValue2> mPictures;
	 
	@DatabaseField(columnName = "Notes", persisterClass = NotesPersister.class)
	private Collection<NoteFieldValue2> mNotes;
	
	@DatabaseField(columnName = "NotesHistory", persisterClass = NotesPersister.class)
	private Collection<NoteFieldValue2> mNotesHistory;
	
	@DatabaseField(columnName = "NestedPictures", persisterClass = PicturesPersister.class)
	private Collection<PictureFieldValue2> mNestedPictures;
	 		 
	@DatabaseField(columnName = "FlatCars", persisterClass = FlatCarsPersister.class)
	private Collection<FlatCarRecord> mFlatCars;
	
	/**
	 * No-argument constructor, which ORMLite needs to build objects from rows; it sets the name
	 * and namespace fields inherited from EntityBase.
	 */
	public DocumentModel() {
		name 		= "DocumentModel";
		namespace 	= "http://www.ebbon-fleet.com/MoDel/Entities";
	}
	
	/**
	 * Starts from the no-argument defaults, then passes each SoapObject property to setProperty by
	 * index. A null object keeps those defaults, for example status New.
	 */
	public DocumentModel(SoapObject object) {
		this();

		if (object != null) {
			int nCount = object.getPropertyCount();
			
			for (int i = 0; i < nCount; i++) {
				setProperty(i, object.getProperty(i));
			}
		}
	}
	
	public void setStatus(DocumentStatus status) {
		mStatus = status;
	}
	
	public DocumentStatus getStatus() {
		return mStatus;
	}
	
	public void setVehicleId(Long vehicleId) {
		mVehicleId = vehicleId;
	}
	
	public Long getVehicleId() {
		return mVehicleId;
	}
	
	public void setIsMandatory(boolean isMandatory) { 
		mIsMandatory = isMandatory;
	}
	
	public boolean getIsMandatory() { 
		return mIsMandatory;
	}
	
	public void setParentDocumentId(Long parentDocumentId) {
		mParentDocumentId = parentDocumentId;
	}
	
	public Long getParentDocumentId() {
		return mParentDocumentId;
	}
	
	public void setGuid(String guid) {
		mGuid = guid;
	}
	
	public String getGuid() {
		return mGuid;
	}
	
	public void setSequence(Integer sequence) {
		mSequence = sequence;
	}
	
	public Integer getSequence() {
		return mSequence;
	}
	
	public void setFormId(Long formId) {		
		mFormId = formId;
	}
	
	public Long getFormId() {
		return mFormId;
	}
	
	public void setProfileId(Long profileId) {
		mProfileId = profileId;
	}
	
	public Long getProfileId() {
		return mProfileId;
	}
	
	public void setFillingStarted(Date date) {
		mFillingStarted = date;
	}	
	
	public Date getFillingStarted () {
		return mFillingStarted;
	}

	public void setFillingFinished(Date date) {
		mFillingFinished = date;
	}	
	
	public Date getFillingFinished () {
		return mFillingFinished;
	}
	
	public void setSubmittedAt(Date date) {
		mSubmittedAt = date;
	}	
	
	public Date getSubmittedAt() {
		return mSubmittedAt;
	}
	
    public void setUserName(String name) {    	
    	this.mUserName = name;
    }	
    
    public String getUserName() {
    	return this.mUserName;
    }
    
    public void setUserPhone(String phone) {    	
    	this.mUserPhone = phone;
    }	
    
    public String getUserPhone() {
    	return this.mUserPhone;
    }
    
    public void setCustomerEmail(String email) {    	
    	this.mCustomerEmail = email;
    }	
    
    public String getCustomerEmail() {
    	return this.mCustomerEmail;
    }
    
    public void setCustomerEmailCC(String email) {    	
    	this.mCustomerEmailCC = email;
    }	
    
    public String getCustomerEmailCC() {
    	return this.mCustomerEmailCC;
    }
    
    public void setAuctionHouseEmail(String email) {    	
    	this.mAuctionHouseEmail = email;
    }	
    
    public String getAuctionHouseEmail() {
    	return this.mAuctionHouseEmail;
    }
    
    public void setDeliveryDriverName(String name) {    	
    	this.mDeliveryDriverName = name;
    }	
    
    public String getDeliveryDriverName() {
    	return this.mDeliveryDriverName;
    }
	
	public void setDataSet(HashMap<String, FieldValueBase2> dataSet) {
		mDataSet = dataSet;
	}
	
	/**
	 * Returns the map itself, so callers that change its entries, as DefaultEventHandler.Clean
	 * does, change this document's values in place.
	 */
	public HashMap<String, FieldValueBase2> getDataSet() {
		return mDataSet;
	}
	
	public void setSecurityKey(String key){
		this.mSecurityKey = key;
	}
	
	public void setEncryptedDataSet(byte[] dataSet) {
		mEnryptedDataSet = dataSet;
	}
	
	public byte[] getEncryptedDataSet() {
		return mEnryptedDataSet;
	}
	
	public String getSecurityKey() {
		return mSecurityKey;
	}
	
	public void setPictures(Collection<PictureFieldValue2> pictures) {
		mPictures = pictures;
	}
	
	public Collection<PictureFieldValue2> getPictures() {
		return mPictures;
	}
	
	public void setNotes(Collection<NoteFieldValue2> notes) {
		mNotes = notes;
	}
	
	public Collection<NoteFieldValue2> getNotes() {
		return mNotes;
	}
	
	public void setNotesHistory(Collection<NoteFieldValue2> notesHistory) {
		mNotesHistory = notesHistory;
	}
	
	public Collection<NoteFieldValue2> getNotesHistory() {
		return mNotesHistory;
	}
	
	public void setNestedPictures(Collection<PictureFieldValue2> nestedPictures) {
		mNestedPictures = nestedPictures;
	}
	
	public Collection<PictureFieldValue2> getNestedPictures() {
		return mNestedPictures;
	}
	
	public void setFlatCars(Collection<FlatCarRecord> flatCars) {
		mFlatCars = flatCars;
	}
	
	public Collection<FlatCarRecord> getFlatCars() {
		return mFlatCars;
	}

	public void setSubmitStatus(SubmitDocumentStatus status) {
		mSubmitStatus = status;
	}
	
	public SubmitDocumentStatus getSubmitStatus() {
		return mSubmitStatus;
	}
	
	public void increaseSigningCount() {
		mSigningCount++;
	}
	
	/**
	 * No lower bound: decreasing at zero gives -1, and the document stays unsigned until two
	 * increases bring it to 1.
	 */
	public void decreaseSigningCount() {
		mSigningCount--;
	}
	
	/**
	 * True while the counter is positive. For example, two increases and one decrease leave 1,
	 * which counts as signed, while one of each leaves 0, which does not.
	 */
	public boolean isSigned() {
		return mSigningCount > 0;
	}
	
	public boolean isRejected() {
		return mIsRejected;
	}
	
	public void setIsRejected(boolean isRejected) {
		mIsRejected = isRejected;
	}
	
	public String getVehicleUid() {
		return mVehicleUid;
	}
	
	public void setVehicleUid(String vehicleUid) {
		mVehicleUid = vehicleUid;
	}
}
