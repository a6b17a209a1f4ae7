/*
 * Maps one row of the tControlEventAction table to a SOAP object with two properties, Action and
 * Parameters, in that positional order. The SoapObject constructor copies incoming properties by
 * index through setProperty. getProperty, setProperty and getPropertyInfo share one index mapping,
 * so index 0 is always Action and index 1 is always Parameters. The link to ControlEvent is stored
 * only by the ORM and is never part of the SOAP properties.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName="tControlEventAction")
public class ControlEventAction extends SoapObject{
	
	@DatabaseField(columnName = "Action")
	private String mAction;
	
	/**
	 * The whole array is stored in one serialized column, not as separate rows.
	 */
	@DatabaseField(columnName = "Parameters", dataType = DataType.SERIALIZABLE)
	private String[] mParameters;
	
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private ControlEvent mfControlEvent;
	
	public ControlEventAction() {
		super("http://www.ebbon-fleet.com/MoDel/Entities", "ControlEventAction");
	}
	
	public ControlEventAction(SoapObject soapObject)
	{
		this();
		if (soapObject == null)
			return;
		// Properties are matched by position, not by name: extra incoming properties are ignored,
		// and if fewer arrive, the remaining fields stay null.
		int propertyCount = Math.min(soapObject.getPropertyCount(), getPropertyCount());
		
		for (int i = 0; i < propertyCount; ++i)
			setProperty(i, soapObject.getProperty(i));
	}
	
	public void setAction(String action)
	{
		this.mAction = action;
	}
	
	public String getAction()
	{
		return mAction;
	}
	
	public void setParameters(String[] parameters)
	{
		this.mParameters = parameters;
	}
	
	public String[] getParameters()
	{
		return mParameters;
	}
	
	public void setFControlEvent(ControlEvent fControlEvent)
	{
		this.mfControlEvent = fControlEvent;
	}
	
	public ControlEvent getFControlEvent()
	{
		return mfControlEvent;
	}

	private int getPropertyCount_ControlEventAction() {
		return 2;
	}
	
	@Override
	public int getPropertyCount() {
		return getPropertyCount_ControlEventAction();
	}
	
	public Object getProperty(int propertyIndex) {
		// Both counts are 2 here, so the shift is zero and the index is used as given.
		propertyIndex += getPropertyCount_ControlEventAction();
		propertyIndex -= getPropertyCount();
		
		switch (propertyIndex) {
		case 0:
			return mAction;
		case 1:
			return mParameters;
		default:
			return null;
		}
	}
	
	public void setProperty(int propertyIndex, Object value) {
		propertyIndex += getPropertyCount_ControlEventAction();
		propertyIndex -= getPropertyCount();
		
		switch (propertyIndex) {
		case 0:
			this.mAction = KSHelper.getString(value);
			break;
		case 1:
			mParameters = null;
			
			if (value != null)	{
				// The array arrives as a nested SoapObject whose children are the items, so a
				// value of any other type throws ClassCastException; an empty collection gives an
				// empty array rather than null.
				SoapObject collection = (SoapObject) value;
				int count = collection.getPropertyCount();
				
				mParameters = new String[count];
				for (int i = 0; i < count; i++) {
					String item = KSHelper.getString(collection.getProperty(i));
					mParameters[i] = item;
				}
			}
			
			break;
		}
	}
	
	public void getPropertyInfo(int propertyIndex, Hashtable propertyHashTable, PropertyInfo info) {
		propertyIndex += getPropertyCount_ControlEventAction();
		propertyIndex -= getPropertyCount();
		
		switch (propertyIndex) {
		case 0:
			info.name = "Action";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			
			break;
		case 1:
			info.name = "Parameters";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String[].class;
			
			break;
		}
	}
	

}
