/*
 * Represents a repeater field's value, a grid of DocumentDataSet2Item rows, stored in
 * tRepeaterFieldValue2 and exchanged over SOAP. It uses the same positional scheme as the
 * configuration entities: index 0 goes to FieldValueBase2 and index 1 is the grid. setProperty
 * rebuilds the grid from nested SoapObjects.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tRepeaterFieldValue2")
public class RepeaterFieldValue2 extends FieldValueBase2
{
	public RepeaterFieldValue2()
	{
		name = "RepeaterFieldValue2";
		namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	}

	public RepeaterFieldValue2(SoapObject soapObject)
	{
		this();
		if(soapObject != null)
		{
			int count = Math.min(soapObject.getPropertyCount(), getPropertyCount());
			for(int i = 0; i < count; i++)
				setProperty(i, soapObject.getProperty(i));
		}
	}

	
	/**
	 * ORMLite's SERIALIZABLE type stores the whole two-dimensional array as one Java-serialized
	 * blob, so the element type must be serializable.
	 */
	@DatabaseField(columnName = "Value", dataType = DataType.SERIALIZABLE)
	private DocumentDataSet2Item[][] mValue;
	
	public void setValue(DocumentDataSet2Item[][] value)
	{
		mValue = value;
	}
	public DocumentDataSet2Item[][] getValue()
	{
		return mValue;
	}

	

	public java.lang.Object getProperty(int propertyIndex)
	{
		// With two properties, index 0 becomes 1 - 2 = -1 and is sent to the base class as index
		// 1. Index 1 becomes 0 and returns mValue.
		int indexToUse = propertyIndex + getPropertyCount_RepeaterFieldValue2();
		if(indexToUse - getPropertyCount() < 0)
			return super.getProperty(indexToUse);
		switch(indexToUse - getPropertyCount())
		{
			case 0:
				return mValue;
		}
		return null;
	}

	private int getPropertyCount_RepeaterFieldValue2()
	{
		return 1;
	}

	public void setProperty(int propertyIndex, Object value)
	{
		int indexToUse = propertyIndex + getPropertyCount_RepeaterFieldValue2();
		if(indexToUse - getPropertyCount() < 0)
		{
			super.setProperty(indexToUse, value);
			return;
		}
		switch(indexToUse - getPropertyCount())
		{
			case 0:
				DocumentDataSet2Item[][] items = null;
				if(value != null)
				{
					// The value must be a SoapObject whose children are the rows, and any other
					// type throws ClassCastException.
					SoapObject list = (SoapObject)value;
					int count = list.getPropertyCount();
				
					items = new DocumentDataSet2Item[count][];
					for(int i = 0; i < count; i++)
					{
						SoapObject item = (SoapObject)list.getProperty(i);
						// A null row leaves its slot null rather than holding an empty array, so
						// readers must check each row.
						if(item != null)
						{
							int itemCount = item.getPropertyCount();
							DocumentDataSet2Item[] localItem =
								new DocumentDataSet2Item[itemCount];
							// KSHelper converts each cell into a DocumentDataSet2Item, and the
							// cell keeps its position within the row.
							for(int j = 0; j < itemCount; j++)
								localItem[j] =
									KSHelper.<DocumentDataSet2Item>getInstanceFromSoapObject(
										item.getProperty(j), DocumentDataSet2Item.class);
							items[i] = localItem;
						}
					}
				}
				// The grid is assigned once at the end, so a null value clears it.
				mValue = items;
				break;
		}
	}

	public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable hashtable, PropertyInfo propertyInfo)
	{
		int indexToUse = propertyIndex + getPropertyCount_RepeaterFieldValue2();
		if(indexToUse - getPropertyCount() < 0)
		{
			super.getPropertyInfo(indexToUse, hashtable, propertyInfo);
			return;
		}
		switch(indexToUse - getPropertyCount())
		{
			case 0:
				propertyInfo.name = "Value";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = DocumentDataSet2Item[][].class;
				break;
		}
	}

	public int getPropertyCount()
	{
		// One base-class position plus the grid gives 2 properties.
		return 1 + getPropertyCount_RepeaterFieldValue2();
	}

}
