/*
 * Holds one localized string as a row of the tMobileLocaleEntry table and as an object exchanged
 * over SOAP. ORMLite persists the five private fields by column name, while getProperty,
 * setProperty and getPropertyInfo expose the same fields by position, after the position
 * EntityBase keeps. The SoapObject constructor fills an instance by passing a received object's
 * properties, in order, through setProperty. The position numbering in the three switch blocks
 * must therefore match each other and the order of the received object.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * A store which contains a localized resource.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName="tMobileLocaleEntry")
public class MobileLocaleEntry extends EntityBase {

	@DatabaseField(columnName="Language") 
	private String mLanguage;
	@DatabaseField(columnName="Section") 
	private String mSection;
	@DatabaseField(columnName="Key") 
	private String mKey;
	@DatabaseField(columnName="Value") 
	private String mValue;
	@DatabaseField(columnName="LastUpdate") 
	private Date mLastUpdate;

	/**
	 * Only assigns the inherited name and namespace; every field stays null until it is set or
	 * copied from a SoapObject.
	 */
	public MobileLocaleEntry(){
		name = "MobileLocaleEntry";
		namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	}

	/**
	 * Runs the no-arg constructor first so name and namespace are set, then copies properties by
	 * position. A null so yields an empty entity. With 6 positions here, extra properties in so
	 * are ignored and a shorter so leaves the remaining fields null.
	 */
	public MobileLocaleEntry(SoapObject so){
		this();
	    if( so != null ) {
	        int pc = Math.min(so.getPropertyCount(), getPropertyCount());
	        for(int i = 0; i < pc; i++){
	            setProperty(i, so.getProperty(i));
	        }
	    }
	}

	public void setLanguage(String value) {
		this.mLanguage = value;
	}
	
	public String getLanguage() {
		return mLanguage;
	}
	
	public void setSection(String value) {
		this.mSection = value;
	}
	
	public String getSection() {
		return mSection;
	}
	
	public void setKey(String value) {
		this.mKey = value;
	}
	
	public String getKey() {
		return mKey;
	}
	
	public void setValue(String value) {
		this.mValue = value;
	}
	
	public String getValue() {
		return mValue;
	}
	
	public void setLastUpdate(Date value) {
		this.mLastUpdate = value;
	}
	
	public Date getLastUpdate() {
		return mLastUpdate;
	}
	
	@Override
	public Object getProperty(int index)
	{
		// With 5 own properties and 6 in total, index is raised by 5 and compared with 6. Index 0
		// gives -1 and goes to the parent with the value 5, index 1 gives 0 (Language) and index 5
		// gives 4 (LastUpdate).
		int ownCount = getPropertyCount_MobileLocaleEntry();
		int mergedCount = getPropertyCount();
		index += ownCount;
		int index_parent = index - mergedCount;
		if(index_parent < 0)
		  return super.getProperty(index);
		switch(index_parent)
		{
			case 0: return mLanguage;
			case 1: return mSection;
			case 2: return mKey;
			case 3: return mValue;
			case 4: return mLastUpdate;
		}
		// Positions past the last own field, such as index 6, return null rather than throwing.
		return null;
	}

	@Override
	public void setProperty(int index, Object value)
	{
		// Same shift as getProperty: index 1 to 5 write Language through LastUpdate, and index 0
		// is passed to the parent.
		index += getPropertyCount_MobileLocaleEntry();
		int index_parent = index - getPropertyCount();
		if(index_parent < 0)
			super.setProperty(index, value);
		else {
			switch(index_parent) {
				case 0: mLanguage = KSHelper.getString(value);
					break;
				case 1: mSection = KSHelper.getString(value);
					break;
				case 2: mKey = KSHelper.getString(value);
					break;
				case 3: mValue = KSHelper.getString(value);
					break;
				// LastUpdate is the only field here converted with KSHelper.getDate; the four text
				// fields go through getString.
				case 4: mLastUpdate = KSHelper.getDate(value);
					break;
			}
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info)
	{
		// Must map positions exactly as getProperty and setProperty do, so the name and type
		// reported for a position describe the value stored there. An index with no matching case
		// leaves info unchanged.
		index += getPropertyCount_MobileLocaleEntry();
		int index_parent = index - getPropertyCount();
		if(index_parent < 0)
			super.getPropertyInfo(index, hashtable, info);
 	    else {
			switch(index_parent) {
				case 0: info.name = "Language";
					info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					info.type = String.class;
					break;
				case 1: info.name = "Section";
					info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					info.type = String.class;
					break;
				case 2: info.name = "Key";
					info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					info.type = String.class;
					break;
				case 3: info.name = "Value";
					info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					info.type = String.class;
					break;
				case 4: info.name = "LastUpdate";
					info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					info.type = Date.class;
					break;
			}
		}
	}

	private int getPropertyCount_MobileLocaleEntry()
	{
		// Own field count; getPropertyCount minus this value gives the number of leading positions
		// handed to the parent, here 1.
		return 5;
	}

	@Override
	public int getPropertyCount()
	{
		// Total positions: 1 from the parent plus 5 own. It also caps how many properties the
		// SoapObject constructor copies.
		return 6;
	}
}
