/*
 * Plain data record for one logged event, mapped by ORMLite to a table row with one column per
 * field. It holds the event's time, level, exception type, message and stack trace, source file
 * and line, device, app version, user and session, plus a hash and a duplicates count. Callers
 * fill it through the setters and read it back through the getters; the class itself derives or
 * checks nothing. The id is the only value it does not take from callers: the database generates
 * it.
 */
package com.renmeza.model_v2.entities;

import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Every annotated field below maps to one column of this table; a field without the annotation
 * would not be stored.
 */
@DatabaseTable(tableName = "tEventLog")
public class EventDetail{
    /**
     * The database generates this value on insert, so it stays 0 on a new object until ORMLite
     * writes the row and sets it.
     */
    @DatabaseField(columnName = "Id", generatedId = true)
    private int mId;
    @DatabaseField(columnName = "Time")
    private Date mTime;
    /**
     * With no dataType given, ORMLite stores an enum field by its constant name, so renaming an
     * EventLevel constant leaves older rows unreadable.
     */
    @DatabaseField(columnName = "EventLevel")
    private EventLevel mEventLevel;
    @DatabaseField(columnName = "ExceptionType")
    private String mExceptionType;
    @DatabaseField(columnName = "Message")
    private String mMessage;
    @DatabaseField(columnName = "StackTrace")
    private String mStackTrace;
    @DatabaseField(columnName = "FileName")
    private String mFileName;
    @DatabaseField(columnName = "LineNr")
    private int mLineNr;
    @DatabaseField(columnName = "AdditionalInfo")
    private String mAdditionalInfo;
    @DatabaseField(columnName = "DeviceUniqueId")
    private String mDeviceUniqueId;
    /**
     * The column is "Version", not "AppVersion"; queries that filter on this value must use the
     * column name.
     */
    @DatabaseField(columnName = "Version")
    private String appVersion;
    @DatabaseField(columnName = "UserName")
    private String mUserName;
    @DatabaseField(columnName = "SessionId")
    private String mSessionId;
    @DatabaseField(columnName = "Hash")
    private String mHash;
    /**
     * An int with no initializer, so it is 0 until setDuplicatesCount is called or a stored row is
     * loaded.
     */
    @DatabaseField(columnName = "DuplicatesCount")
    private int mDuplicatesCount;

    /**
     * ORMLite builds each loaded row through this no-argument constructor and then fills the
     * fields from the columns.
     */
    public EventDetail(){
    }

    public int getId(){
        return mId;
    }

    public Date getTime(){
        return mTime;
    }

    public EventLevel getEventLevel(){
        return mEventLevel;
    }

    public String getExceptionType(){
        return mExceptionType;
    }

    public String getMessage(){
        return mMessage;
    }

    public String getStackTrace(){
        return mStackTrace;
    }

    public String getFileName(){
        return mFileName;
    }

    public int getLineNr(){
        return mLineNr;
    }

    public String getAdditionalInfo(){
        return mAdditionalInfo;
    }

    public String getDeviceUniqueId(){
        return mDeviceUniqueId;
    }

    public String getAppVersion(){
        return appVersion;
    }

    public int getId(int id){
        return mId;
    }

    /**
     * Relies on the generated id: 0 means the object has not yet been inserted, while a loaded or
     * inserted row has a nonzero id.
     */
    public final boolean hasId(){
        return mId != 0;
    }

    public void setTime(Date time){
        mTime = time;
    }

    public void setEventLevel(EventLevel eventLevel){
        mEventLevel = eventLevel;
    }

    public void setExceptionType(String exceptionType){
        mExceptionType = exceptionType;
    }

    public void setMessage(String message){
        mMessage = message;
    }

    public void setStackTrace(String stackTrace){
        mStackTrace = stackTrace;
    }

    public void setFileName(String value){
        mFileName = value;
    }

    public void setLineNr(int value){
        mLineNr = value;
    }

    public void setAdditionalInfo(String additionalInfo){
        mAdditionalInfo = additionalInfo;
    }

    public void setDeviceUniqueId(String value){
        mDeviceUniqueId = value;
    }

    public void setAppVersion(String appVersion){
        this.appVersion = appVersion;
    }

    public String getUserName(){
        return mUserName;
    }

    public void setUserName(String userName){
        mUserName = userName;
    }

    public String getSessionId(){
        return mSessionId;
    }

    public void setSessionId(String sessionId){
        mSessionId = sessionId;
    }

    public String getHash(){
        return mHash;
    }

    public void setHash(String hash){
        mHash = hash;
    }

    public int getDuplicatesCount(){
        return mDuplicatesCount;
    }

    public void setDuplicatesCount(int count){
        mDuplicatesCount = count;
    }
}
