/*
 * Adds one flag to the settings inherited from ControlConfigurationBase: whether a picture
 * control's delete button is hidden. The flag is persisted in tPictureConfiguration and exchanged
 * over SOAP. The parent keeps SOAP positions 0 to 8, and the flag sits at position 9.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Configuration for a picture control.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName="tPictureConfiguration")
public class PictureConfiguration extends ControlConfigurationBase {
	@DatabaseField(columnName="HideDeleteButton")
	private boolean mHideDeleteButton;

	public PictureConfiguration(){
		name = "PictureConfiguration";
		namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	}

	/**
	 * Copies up to 10 properties in order, so the first nine pass through to the parent and only
	 * the tenth sets the flag; a null so leaves the flag false.
	 */
	public PictureConfiguration(SoapObject so){
		this();
	    if( so != null ) {
	        int pc = Math.min(so.getPropertyCount(), getPropertyCount());
	        for(int i = 0; i < pc; i++){
	            setProperty(i, so.getProperty(i));
	        }
	    }
	}

	public void setHideDeleteButton(boolean value) {
		this.mHideDeleteButton = value;
	}
	
	public boolean getHideDeleteButton() {
		return mHideDeleteButton;
	}
	
	@Override
	public Object getProperty(int index)
	{
		int ownCount = getPropertyCount_PictureConfiguration();
		int mergedCount = getPropertyCount();
		index += ownCount;
		// Own count 1 and total 10 give index_parent = index - 9. Index 8 goes to the parent as 9,
		// and index 9 returns the flag boxed as a Boolean.
		int index_parent = index - mergedCount;
		if(index_parent < 0)
		  return super.getProperty(index);
		switch(index_parent)
		{
			case 0: return mHideDeleteButton;
		}
		return null;
	}

	@Override
	public void setProperty(int index, Object value)
	{
		index += getPropertyCount_PictureConfiguration();
		int index_parent = index - getPropertyCount();
		if(index_parent < 0)
			super.setProperty(index, value);
		else {
			switch(index_parent) {
				// Only the exact text "true" sets the flag. "True", "1", null or anything else
				// clears it.
				case 0: mHideDeleteButton = value != null && "true".equals(value.toString());
					break;
			}
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info)
	{
		index += getPropertyCount_PictureConfiguration();
		int index_parent = index - getPropertyCount();
		if(index_parent < 0)
			super.getPropertyInfo(index, hashtable, info);
 	    else {
			switch(index_parent) {
				case 0: info.name = "HideDeleteButton";
					info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					info.type = boolean.class;
					break;
			}
		}
	}

	private int getPropertyCount_PictureConfiguration()
	{
		// Used with the total of 10 to place the flag after the parent's nine positions; both
		// values must change together if a field is added.
		return 1;
	}

	@Override
	public int getPropertyCount()
	{
		return 10;
	}
}
