/*
 * One tracked activity stored by ORMLite as a table row. It holds the activity type, one or more
 * tracking numbers, a position, a time, a device number, a free-form activity data string and a
 * time zone value. The id is generated on insert. All other fields are set and read through plain
 * accessors, though activityType is also a public field and can be written directly.
 */
package com.renmeza.model_v2.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "tTrackingActivity")
public class TrackingActivity{
    @DatabaseField(columnName = "Id", generatedId = true)
    private int id;
    /**
     * ENUM_STRING stores the constant's name, so renaming an ActivityType constant makes rows
     * already stored unreadable.
     */
    @DatabaseField(columnName = "ActivityType", dataType = DataType.ENUM_STRING)
    public ActivityType activityType;
    /**
     * SERIALIZABLE writes the whole array as one serialized value in a single column, so the
     * column cannot be searched for a single number.
     */
    @DatabaseField(columnName = "TrackingNo", dataType = DataType.SERIALIZABLE)
    private String[] trackingNr; // tracking number(s)
    @DatabaseField(columnName = "Latitude", dataType = DataType.DOUBLE)
    private double latitude;
    @DatabaseField(columnName = "Longitude", dataType = DataType.DOUBLE)
    private double longitude;
    /**
     * A plain Date column; it stays null if setTime is never called.
     */
    @DatabaseField(columnName = "Time", dataType = DataType.DATE)
    private Date time;
    @DatabaseField(columnName = "DeviceNo", dataType = DataType.STRING)
    private String deviceNo;
    /**
     * Stored as plain text; this class neither builds nor parses its contents.
     */
    @DatabaseField(columnName = "ActivityData", dataType = DataType.STRING)
    private String activityData;
    /**
     * Kept as a raw long; this class does not convert it to or from any time zone type.
     */
    @DatabaseField(columnName = "TimeZone", dataType = DataType.LONG)
    private long timeZone;

    public void setId(int id){
        this.id = id;
    }

    public int getId(){
        return id;
    }

    public void setActivityType(ActivityType type){
        activityType = type;
    }

    public ActivityType getActivityType(){
        return activityType;
    }

    public void setTrackingNr(String[] nr){
        trackingNr = nr;
    }

    public String[] getTrackingNr(){
        return trackingNr;
    }

    public void setLatitude(double lat){
        latitude = lat;
    }

    public double getLatitude(){
        return latitude;
    }

    public void setLongitude(double lon){
        longitude = lon;
    }

    public double getLongitude(){
        return longitude;
    }

    public void setTime(Date date){
        time = date;
    }

    public Date getTime(){
        return time;
    }

    public void setDeviceNo(String no){
        deviceNo = no;
    }

    public String getDeviceNo(){
        return deviceNo;
    }

    public void setActivityData(String data){
        activityData = data;
    }

    public String getActivityData(){
        return activityData;
    }

    public long getTimeZone(){
        return timeZone;
    }

    public void setTimeZone(long timeZone){
        this.timeZone = timeZone;
    }
}
