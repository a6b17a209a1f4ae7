/*
 * Links one tracking activity, one active vehicle and one location record by their integer ids,
 * and adds a status, an activity type and a retry count. The ids are plain int columns, not
 * ORMLite foreign objects, so loading a row does not load the linked records. Callers must look
 * those records up by id themselves.
 */
package com.renmeza.model_v2.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tTrackingData")
public class TrackingData{
    @DatabaseField(columnName = "Id", generatedId = true)
    private int id;
    /**
     * Holds a TrackingActivity id; 0 means it has not been set.
     */
    @DatabaseField(columnName = "TrackingActivityId", dataType = DataType.INTEGER)
    private int trackingActivityId;
    @DatabaseField(columnName = "ActiveVehicleId", dataType = DataType.INTEGER)
    private int activeVehicleId;
    /**
     * Holds a LocationData id, which stays 0 until setLocationDataId is called.
     */
    @DatabaseField(columnName = "LocationDataId", dataType = DataType.INTEGER)
    private int locationDataId;
    /**
     * Saved by constant name, as for type below, so renaming TrackingDataStatus or ActivityType
     * constants breaks reading existing rows.
     */
    @DatabaseField(columnName = "Status", dataType = DataType.ENUM_STRING)
    private TrackingDataStatus status;
    @DatabaseField(columnName = "Type", dataType = DataType.ENUM_STRING)
    private ActivityType type;
    /**
     * Starts at 1 on each new object. When a row is loaded, ORMLite first creates the object and
     * then replaces this value with the stored one.
     */
    @DatabaseField(columnName = "RetryCount", dataType = DataType.INTEGER)
    private int retryCount = 1;

    public void setId(int id){
        this.id = id;
    }

    public int getId(){
        return id;
    }

    public int getActiveVehicleId(){
        return activeVehicleId;
    }

    public void setActiveVehicleId(int activeVehicleId){
        this.activeVehicleId = activeVehicleId;
    }

    public void setTrackingActivityId(int trackingActivityId){
        this.trackingActivityId = trackingActivityId;
    }

    public int getLocationDataId(){
        return locationDataId;
    }

    public void setLocationDataId(int locationDataId){
        this.locationDataId = locationDataId;
    }

    public int getTrackingActivityId(){
        return this.trackingActivityId;
    }

    public void setTrackingDataStatus(TrackingDataStatus status){
        this.status = status;
    }

    public TrackingDataStatus getTrackingDataStatus(){
        return status;
    }

    public void setType(ActivityType type){
        this.type = type;
    }

    public ActivityType getType(){
        return type;
    }

    public void setRetryCount(int retryCount){
        this.retryCount = retryCount;
    }

    public int getRetryCount(){
        return retryCount;
    }
}
