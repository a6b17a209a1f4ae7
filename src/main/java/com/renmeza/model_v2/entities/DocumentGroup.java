/*
 * ORMLite entity for table tDocumentGroup that ties one vehicle id to an array of document guids,
 * plus vehicle-finished and submitted flags that both start false. Every field is read and written
 * through plain accessors.
 */
package com.renmeza.model_v2.entities;

import com.jalrorel.www.MoDel.Entities.EntityBase;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tDocumentGroup")
public class DocumentGroup extends EntityBase {

	/**
	 * Unique column, so the database rejects a second group row with the same vehicle id.
	 */
	@DatabaseField(columnName = "VehicleId", unique=true)
	private Long                    mVehicleId;
	
	@DatabaseField(columnName = "IsVehicleFinished")
	private boolean					mIsVehicleFinished = false;
	
	@DatabaseField(columnName = "IsSubmitted")
	private boolean					mIsSubmitted = false;
	
	/**
	 * Stored as one Java-serialized blob of the whole array rather than one column value per guid.
	 */
	@DatabaseField(columnName = "DocumentGuids", dataType=DataType.SERIALIZABLE)
	private String[]                mDocumentGuids;

	public Long getVehicleId() {
		return mVehicleId;
	}

	public void setVehicleId(Long vehicleId) {
		mVehicleId = vehicleId;
	}

	public boolean isVehicleFinished() {				
		return mIsVehicleFinished;
	}

	public void setIsVehicleFinished(boolean isVehicleFinished) {
		mIsVehicleFinished = isVehicleFinished;
	}

	public boolean isSubmitted() {
		return mIsSubmitted;
	}

	public void setIsSubmitted(boolean isSubmitted) {
		mIsSubmitted = isSubmitted;
	}

	public String[] getDocumentGuids() {
		return mDocumentGuids;
	}

	public void setDocumentGuids(String[] documentGuids) {
		mDocumentGuids = documentGuids;
	}
}
