/*
 * One stored location reading, mapped by ORMLite to a table row. It holds latitude and longitude
 * as doubles, the time the reading was retrieved, and a time zone value kept as a long. The id is
 * generated on insert; every other field is set and read by callers without any checking or
 * conversion here.
 */
package com.renmeza.model_v2.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "tLocationData")
public class LocationData{
    /**
     * Generated by the database on insert, so it is 0 on a new object; calling setId before create
     * would override that.
     */
    @DatabaseField(columnName = "Id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "Latitude", dataType = DataType.DOUBLE)
    private double latitude;
    @DatabaseField(columnName = "Longitude", dataType = DataType.DOUBLE)
    private double longitude;
    /**
     * Stored as a date column; it stays null if setRetrievalTime is never called.
     */
    @DatabaseField(columnName = "RetrievalTime", dataType = DataType.DATE)
    private Date retrievalTime;
    /**
     * Stored exactly as given in a LONG column; this class does not interpret or convert the
     * value.
     */
    @DatabaseField(columnName = "TimeZone", dataType = DataType.LONG)
    private long timeZone;

    public void setId(int id){
        this.id = id;
    }

    public int getId(){
        return id;
    }

    public Date getRetrievalTime(){
        return retrievalTime;
    }

    public void setRetrievalTime(Date retrievalTime){
        this.retrievalTime = retrievalTime;
    }

    public long getTimeZone(){
        return timeZone;
    }

    public void setTimeZone(long timeZone){
        this.timeZone = timeZone;
    }

    public double getLongitude(){
        return longitude;
    }

    public void setLongitude(double longitude){
        this.longitude = longitude;
    }

    public double getLatitude(){
        return latitude;
    }

    public void setLatitude(double latitude){
        this.latitude = latitude;
    }
}
