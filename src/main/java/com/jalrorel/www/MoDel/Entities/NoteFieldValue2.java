/*
 * Extends a string field value with the user, capture time, form and section of a note, stored in
 * tNoteFieldValue2 and exchanged over SOAP by position. getProperty, setProperty and
 * getPropertyInfo let StringFieldValue2 keep positions 0 and 1, then map positions 2 to 5 onto the
 * four fields here. CaptureDate is a DateTimeLocal. In the database it is an ORMLite foreign
 * reference, and from SOAP it is built by KSHelper from the received value.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/** class of entities which represent note fields */
@SuppressWarnings("serial")
@DatabaseTable(tableName="tNoteFieldValue2")
public class NoteFieldValue2 extends StringFieldValue2 {
	
	@DatabaseField(columnName="UserName") 
	private String mUserName;
	/**
	 * As a foreign field, ORMLite stores only the referenced DateTimeLocal's id in this column,
	 * and foreignAutoRefresh makes it load the full object when a note is queried.
	 */
	@DatabaseField(columnName="CaptureDate", foreign=true, foreignAutoRefresh=true)
	private DateTimeLocal mCaptureDate;
	/** name of form this note belongs to */	
	@DatabaseField(columnName="FormName") 
	private String mFormName;
	/** name of section this note belongs to */	
	@DatabaseField(columnName="SectionName") 
	private String mSectionName;
	
	public NoteFieldValue2() {
		name = "NoteFieldValue2";
		namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	}
	
	/**
	 * Copies at most 6 properties in order, so positions 0 and 1 reach the parent through
	 * setProperty and positions 2 to 5 fill this class. A null so leaves every field unset.
	 */
	public NoteFieldValue2(SoapObject so) {
		this();
	    if( so != null ) {
	        int pc = Math.min(so.getPropertyCount(), getPropertyCount());
	        for(int i = 0; i < pc; i++){
	            setProperty(i, so.getProperty(i));
	        }
	    }
	}
	
	public void setUserName(String value){
		mUserName = value;
	}
	
	public String getUserName(){
		return mUserName;
	}

	
	public void setCaptureDate(DateTimeLocal value){
		mCaptureDate = value;
	}
	
	public DateTimeLocal getCaptureDate(){
		return mCaptureDate;
	}

	
	public void setFormName(String value){
		mFormName = value;
	}
	
	public String getFormName(){
		return mFormName;
	}

	public void setSectionName(String value){
		mSectionName = value;
	}
	
	public String getSectionName(){
		return mSectionName;
	}

	@Override
	public Object getProperty(int index)
	{
		// Own count 4 and total 6 make index_parent equal index minus 2. Index 1 goes to the
		// parent as 5, index 2 returns UserName and index 5 returns SectionName.
		int ownCount = getPropertyCount_NoteFieldValue2();
		int mergedCount = getPropertyCount();
		index += ownCount;
		int index_parent = index - mergedCount;
		if(index_parent < 0)
		  return super.getProperty(index);
		switch(index_parent)
		{
			case 0: return mUserName;
			case 1: return mCaptureDate;
			case 2: return mFormName;			
			case 3: return mSectionName;			
		}
		// Index 6 or higher returns null.
		return null;
	}

	@Override
	public void setProperty(int index, Object value)
	{
		index += getPropertyCount_NoteFieldValue2();
		int index_parent = index - getPropertyCount();
		if(index_parent < 0)
			super.setProperty(index, value);
		else {
			switch(index_parent) {
			case 0: mUserName = KSHelper.getString(value);
				break;
			// Unlike the string fields, the capture date is built as a whole DateTimeLocal
			// instance from the value.
			case 1: mCaptureDate = KSHelper.getInstanceFromSoapObject(value, DateTimeLocal.class);
				break;	
			case 2: mFormName = KSHelper.getString(value);
				break;	
			case 3: mSectionName = KSHelper.getString(value);
				break;	
			}
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info)
	{
		index += getPropertyCount_NoteFieldValue2();
		// Uses the same shift as getProperty, so the name and type reported at each position match
		// the stored value; indexes with no case leave info as it was.
		int index_parent = index - getPropertyCount();
		if(index_parent < 0)
			super.getPropertyInfo(index, hashtable, info);
 	    else {
			switch(index_parent) {
			case 0: info.name = "UserName";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = String.class;
				break;
			case 1: info.name = "CaptureDate";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = DateTimeLocal.class;
				break;
			case 2: info.name = "FormName";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = String.class;
				break;
			case 3: info.name = "SectionName";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = String.class;
				break;
			}
		}
	}
	
	private int getPropertyCount_NoteFieldValue2()
	{
		// Keep this and getPropertyCount in step with the cases. Adding a field means raising
		// both, otherwise every parent position shifts.
		return 4;
	}
	
	@Override
	public int getPropertyCount()
	{
		return 6;
	}
	
}
