/*
 * Maps one row of the tControlValue table to a SOAP object with three positional properties: Code,
 * SortOrder and Value. The SoapObject constructor fills the fields by index through setProperty.
 * getProperty, setProperty and getPropertyInfo all use the same mapping, so their three switches
 * must stay in the same order. The reference to ListControlConfiguration is kept only as an ORM
 * foreign key and is never sent or read through SOAP.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName="tControlValue")
public class ControlValue extends SoapObject{
	
	@DatabaseField(columnName = "Code")
	private String mCode;
	
	@DatabaseField(columnName = "SortOrder")
	private Integer mSortOrder;
	
	@DatabaseField(columnName = "Value")
	private String mValue;
	
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private ListControlConfiguration mfListControlConfiguration;
	
	public ControlValue() {
		super("http://www.ebbon-fleet.com/MoDel/Entities", "ControlValue");
	}
	
	public ControlValue(SoapObject soapObject)
	{
		this();
		if (soapObject == null)
			return;
		// For example, an incoming object with four properties has only its first three copied,
		// and one with two properties leaves Value null.
		int propertyCount = Math.min(soapObject.getPropertyCount(), getPropertyCount());
		
		for (int i = 0; i < propertyCount; ++i)
			setProperty(i, soapObject.getProperty(i));
	}
	
	public void setCode(String code)
	{
		this.mCode = code;
	}
	
	public String getCode()
	{
		return mCode;
	}
	
	public void setSortOrder(Integer sortOrder)
	{
		this.mSortOrder = sortOrder;
	}
	
	public Integer getSortOrder()
	{
		return mSortOrder;
	}
	
	public void setValue(String value)
	{
		this.mValue = value;
	}
	
	public String getValue()
	{
		return mValue;
	}
	
	public void setFListControlConfiguration(ListControlConfiguration fListControlConfiguration)
	{
		this.mfListControlConfiguration = fListControlConfiguration;
	}
	
	public ListControlConfiguration getFListControlConfiguration()
	{
		return mfListControlConfiguration;
	}

	private int getPropertyCount_ControlValue() {
		return 3;
	}
	
	@Override
	public int getPropertyCount() {
		return getPropertyCount_ControlValue();
	}
	
	public Object getProperty(int propertyIndex) {
		// The own count and getPropertyCount are both 3, so the index is unchanged; any index
		// outside 0 to 2 returns null.
		propertyIndex += getPropertyCount_ControlValue();
		propertyIndex -= getPropertyCount();
		
		switch (propertyIndex) {
		case 0:
			return mCode;
		case 1:
			return mSortOrder;
		case 2:
			return mValue;
		default:
			return null;
		}
	}
	
	public void setProperty(int propertyIndex, Object value) {
		propertyIndex += getPropertyCount_ControlValue();
		propertyIndex -= getPropertyCount();
		
		switch (propertyIndex) {
		case 0:
			this.mCode = KSHelper.getString(value);
			break;
		case 1:
			// The value is parsed from value.toString(), so the text "7" becomes 7 and non-numeric
			// text throws NumberFormatException; null stays null.
			this.mSortOrder = value == null ? null : Integer.parseInt(value.toString());
			break;
		case 2:
			this.mValue = KSHelper.getString(value);
			break;
		}
	}
	
	public void getPropertyInfo(int propertyIndex, Hashtable propertyHashTable, PropertyInfo info) {
		propertyIndex += getPropertyCount_ControlValue();
		propertyIndex -= getPropertyCount();
		
		switch (propertyIndex) {
		case 0:
			info.name = "Code";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			
			break;
		case 1:
			info.name = "SortOrder";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = Integer.class;
			
			break;
		case 2:
			info.name = "Value";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			
			break;
		}
	}

}
