/*
 * Records one client event: its message, exception type and stack trace, source file, class and
 * line, together with the device, session, user, OS type and version it came from. ORMLite
 * persists it in tPdaClientEvent2 and stores the event level as its enum name. The SOAP methods
 * expose the same fourteen fields by position, after the single position EntityBase keeps.
 * setProperty converts incoming values field by field: text and the date go through KSHelper, the
 * level through Enum.valueOf and the line number through Integer.parseInt. Malformed values for
 * those last two therefore throw instead of becoming null.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * An event on the PDA.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName="tPdaClientEvent2")
public class PdaClientEvent2 extends EntityBase {

	@DatabaseField(columnName="DeviceId")
	private String mDeviceId;
	@DatabaseField(columnName="FileName")
	private String mFileName;
	/**
	 * ENUM_STRING makes ORMLite write the constant's name rather than its ordinal. Reordering
	 * EventLevel constants keeps stored rows readable, but renaming one does not.
	 */
	@DatabaseField(columnName="EventLevel", dataType=DataType.ENUM_STRING)
	private EventLevel mEventLevel;
	/**
	 * Boxed Integer so a missing line number can be held as null, which setProperty produces when
	 * the SOAP value is null.
	 */
	@DatabaseField(columnName="LineNr")
	private Integer mLineNr;
	@DatabaseField(columnName="EventSpecificInfo")
	private String mEventSpecificInfo;
	@DatabaseField(columnName="ExceptionType")
	private String mExceptionType;
	@DatabaseField(columnName="StackTrace")
	private String mStackTrace;
	@DatabaseField(columnName="LocalTime")
	private Date mLocalTime;
	@DatabaseField(columnName="Message")
	private String mMessage;
	@DatabaseField(columnName="OsType")
	private String mOsType;
	@DatabaseField(columnName="SessionId")
	private String mSessionId;
	@DatabaseField(columnName="SourceClass")
	private String mSourceClass;
	@DatabaseField(columnName="UserName")
	private String mUserName;
	@DatabaseField(columnName="Version")
	private String mVersion;

	public PdaClientEvent2(){
		name = "PdaClientEvent2";
		namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	}

	/**
	 * Copies at most 15 properties in order through setProperty: position 0 goes to EntityBase and
	 * positions 1 to 14 to this class. One bad EventLevel or LineNr value aborts construction with
	 * an exception.
	 */
	public PdaClientEvent2(SoapObject so){
		this();
	    if( so != null ) {
	        int pc = Math.min(so.getPropertyCount(), getPropertyCount());
	        for(int i = 0; i < pc; i++){
	            setProperty(i, so.getProperty(i));
	        }
	    }
	}

	public void setDeviceId(String value) {
		this.mDeviceId = value;
	}
	
	public String getDeviceId() {
		return mDeviceId;
	}
	
	public void setFileName(String value) {
		this.mFileName = value;
	}
	
	public String getFileName() {
		return mFileName;
	}
	
	public void setEventLevel(EventLevel value) {
		this.mEventLevel = value;
	}
	
	public EventLevel getEventLevel() {
		return mEventLevel;
	}
	
	public void setLineNr(Integer value) {
		this.mLineNr = value;
	}
	
	public Integer getLineNr() {
		return mLineNr;
	}
	
	public void setEventSpecificInfo(String value) {
		this.mEventSpecificInfo = value;
	}
	
	public String getEventSpecificInfo() {
		return mEventSpecificInfo;
	}
	
	public void setExceptionType(String value) {
		this.mExceptionType = value;
	}
	
	public String getExceptionType() {
		return mExceptionType;
	}
	
	public void setStackTrace(String value) {
		this.mStackTrace = value;
	}
	
	public String getStackTrace() {
		return mStackTrace;
	}
	
	public void setLocalTime(Date value) {
		this.mLocalTime = value;
	}
	
	public Date getLocalTime() {
		return mLocalTime;
	}
	
	public void setMessage(String value) {
		this.mMessage = value;
	}
	
	public String getMessage() {
		return mMessage;
	}
	
	public void setOsType(String value) {
		this.mOsType = value;
	}
	
	public String getOsType() {
		return mOsType;
	}
	
	public void setSessionId(String value) {
		this.mSessionId = value;
	}
	
	public String getSessionId() {
		return mSessionId;
	}
	
	public void setSourceClass(String value) {
		this.mSourceClass = value;
	}
	
	public String getSourceClass() {
		return mSourceClass;
	}
	
	public void setUserName(String value) {
		this.mUserName = value;
	}
	
	public String getUserName() {
		return mUserName;
	}
	
	public void setVersion(String value) {
		this.mVersion = value;
	}
	
	public String getVersion() {
		return mVersion;
	}
	
	@Override
	public Object getProperty(int index)
	{
		// Own count 14 and total 15 give index_parent = index - 1. Index 0 goes to the parent as
		// 14, index 1 returns DeviceId, index 3 returns the EventLevel enum object itself and
		// index 14 returns Version.
		int ownCount = getPropertyCount_PdaClientEvent2();
		int mergedCount = getPropertyCount();
		index += ownCount;
		int index_parent = index - mergedCount;
		if(index_parent < 0)
		  return super.getProperty(index);
		switch(index_parent)
		{
			case 0: return mDeviceId;
			case 1: return mFileName;
			case 2: return mEventLevel;
			case 3: return mLineNr;
			case 4: return mEventSpecificInfo;
			case 5: return mExceptionType;
			case 6: return mStackTrace;
			case 7: return mLocalTime;
			case 8: return mMessage;
			case 9: return mOsType;
			case 10: return mSessionId;
			case 11: return mSourceClass;
			case 12: return mUserName;
			case 13: return mVersion;
		}
		// Index 15 or higher falls through every case and returns null.
		return null;
	}

	@Override
	public void setProperty(int index, Object value)
	{
		// Same shift as getProperty, so writes land on the field that getProperty reads at that
		// index.
		index += getPropertyCount_PdaClientEvent2();
		int index_parent = index - getPropertyCount();
		if(index_parent < 0)
			super.setProperty(index, value);
		else {
			switch(index_parent) {
				case 0: mDeviceId = KSHelper.getString(value);
					break;
				case 1: mFileName = KSHelper.getString(value);
					break;
				// valueOf needs the exact constant name. A value that matches no constant,
				// including one that differs only in case, throws IllegalArgumentException instead
				// of being skipped.
				case 2: mEventLevel = value != null ? EventLevel.valueOf(value.toString()) : null;
					break;
				// parseInt accepts only a plain decimal integer string. For example "42" gives 42,
				// while "" or "4.2" throws NumberFormatException; null stays null.
				case 3: mLineNr = value != null ? Integer.parseInt(value.toString()) : null;
					break;
				case 4: mEventSpecificInfo = KSHelper.getString(value);
					break;
				case 5: mExceptionType = KSHelper.getString(value);
					break;
				case 6: mStackTrace = KSHelper.getString(value);
					break;
				// LocalTime is the only field converted with KSHelper.getDate; every other text
				// field here goes through getString.
				case 7: mLocalTime = KSHelper.getDate(value);
					break;
				case 8: mMessage = KSHelper.getString(value);
					break;
				case 9: mOsType = KSHelper.getString(value);
					break;
				case 10: mSessionId = KSHelper.getString(value);
					break;
				case 11: mSourceClass = KSHelper.getString(value);
					break;
				case 12: mUserName = KSHelper.getString(value);
					break;
				case 13: mVersion = KSHelper.getString(value);
					break;
			}
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info)
	{
		// Must use the same positions as getProperty and setProperty. EventLevel and Integer are
		// reported as the types of index 3 and 4, and indexes with no case leave info untouched.
		index += getPropertyCount_PdaClientEvent2();
		int index_parent = index - getPropertyCount();
		if(index_parent < 0)
			super.getPropertyInfo(index, hashtable, info);
 	    else {
			switch(index_parent) {
				case 0: info.name = "DeviceId";
					info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					info.type = String.class;
					break;
				case 1: info.name = "FileName";
					info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					info.type = String.class;
					break;
				case 2: info.name = "EventLevel";
					info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					info.type = EventLevel.class;
					break;
				case 3: info.name = "LineNr";
					info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					info.type = Integer.class;
					break;
				case 4: info.name = "EventSpecificInfo";
					info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					info.type = String.class;
					break;
				case 5: info.name = "ExceptionType";
					info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					info.type = String.class;
					break;
				case 6: info.name = "StackTrace";
					info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					info.type = String.class;
					break;
				case 7: info.name = "LocalTime";
					info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					info.type = Date.class;
					break;
				case 8: info.name = "Message";
					info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					info.type = String.class;
					break;
				case 9: info.name = "OsType";
					info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					info.type = String.class;
					break;
				case 10: info.name = "SessionId";
					info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					info.type = String.class;
					break;
				case 11: info.name = "SourceClass";
					info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					info.type = String.class;
					break;
				case 12: info.name = "UserName";
					info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					info.type = String.class;
					break;
				case 13: info.name = "Version";
					info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					info.type = String.class;
					break;
			}
		}
	}

	private int getPropertyCount_PdaClientEvent2()
	{
		// Number of fields this class adds; changing the field list means updating this,
		// getPropertyCount and all three switches together.
		return 14;
	}

	@Override
	public int getPropertyCount()
	{
		// Total positions: one from EntityBase plus the 14 here. The difference from the own count
		// decides how many leading indexes go to the parent.
		return 15;
	}
}
