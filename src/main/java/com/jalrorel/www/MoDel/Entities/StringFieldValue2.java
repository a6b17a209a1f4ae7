/*
 * Persists a single string field value in tStringFieldValue2 and exposes it as a two-property
 * KSOAP object. Position 0 is routed to FieldValueBase2 and position 1 is the Value string. All
 * three property methods share the same index offset, so the count and the switch cases must
 * change together.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tStringFieldValue2")
public class StringFieldValue2 extends FieldValueBase2 
{	 
	@DatabaseField(columnName = "Value")
	private String mValue ;
	public void setValue(String value){mValue = value;}
	public String getValue(){return mValue;}


	public StringFieldValue2()
	{
		this.name = "StringFieldValue2";
		this.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	}

	/**
	 * Fills fields by position from the source, reading at most two properties; a null source
	 * leaves the value unset.
	 */
	public StringFieldValue2(SoapObject o){
		this();
		if (o != null){
			int count = Math.min(o.getPropertyCount(), getPropertyCount());
			for (int i = 0; i < count; i++)
				setProperty(i, o.getProperty(i));
		}
	}

	private int getPropertyCount_StringFieldValue2()
	{
		return 1;
	}

	@Override
	public int getPropertyCount() 
	{
		return 1 + getPropertyCount_StringFieldValue2();
	}

	@Override
	public Object getProperty(int propertyIndex) 
	{
		// childSize works out to propertyIndex - 1: index 1 gives i = 2 and childSize 0, returning
		// mValue. Index 0 goes to the base with i = 1, and index 2 or more returns null.
		int i = propertyIndex + getPropertyCount_StringFieldValue2();
		int childSize = i - getPropertyCount();
		if (childSize < 0)
			return super.getProperty(i);

		switch(childSize)
		{
		case 0:
			return mValue;

		}
		return null;
	}

	@Override
	public void setProperty(int propertyIndex, Object value)
	{
		int i = propertyIndex + getPropertyCount_StringFieldValue2();
		int childSize = i - getPropertyCount();
		if (childSize < 0)
			super.setProperty(i, value);
		else switch(childSize)
		{
		case 0:
			mValue = KSHelper.getString(value);
			break;

		}
	}

	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable hashtable, PropertyInfo info)
	{
		int i = propertyIndex + getPropertyCount_StringFieldValue2();
		int childSize = i - getPropertyCount();
		if (childSize < 0)
			super.getPropertyInfo(i, hashtable, info);
		else switch(childSize)
		{
		case 0:
			info.name = "Value";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			break;

		}
	}
}
