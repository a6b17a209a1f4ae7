/*
 * Holds the outcome of a submission (a guid, a key and a SubmitStatus), persisted in tSubmitResult
 * and mapped to a KSOAP object with exactly three positional properties. It extends SoapObject
 * directly, so no index is handed to a base class and every position is handled here.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tSubmitResult")
public class SubmitResult extends SoapObject 
{	 
	@DatabaseField(columnName = "Guid")
	private String mGuid ;
	public void setGuid(String guid){mGuid = guid;}
	public String getGuid(){return mGuid;}

	@DatabaseField(columnName = "Key")
	private String mKey ;
	public void setKey(String key){mKey = key;}
	public String getKey(){return mKey;}

	@DatabaseField(dataType = DataType.ENUM_STRING, columnName = "Status")
	private SubmitStatus mStatus ;
	public void setStatus(SubmitStatus status){mStatus = status;}
	public SubmitStatus getStatus(){return mStatus;}


	public SubmitResult()
	{
		// Passes the namespace and the SOAP type name to the SoapObject constructor rather than
		// assigning the fields.
		super("http://www.ebbon-fleet.com/MoDel/Entities", "SubmitResult");
	}

	/**
	 * Reads at most three properties by position; a null source leaves all fields null.
	 */
	public SubmitResult(SoapObject o){
		this();
		if (o != null){
			int count = Math.min(o.getPropertyCount(), getPropertyCount());
			for (int i = 0; i < count; i++)
				setProperty(i, o.getProperty(i));
		}
	}

	private int getPropertyCount_SubmitResult()
	{
		return 3;
	}

	@Override
	public int getPropertyCount() 
	{
		return getPropertyCount_SubmitResult();
	}

	@Override
	public Object getProperty(int propertyIndex) 
	{
		// With a count of 3 the offset cancels out, so childSize equals propertyIndex: 0 is Guid,
		// 1 is Key, 2 is Status, and any other index returns null.
		int i = propertyIndex + getPropertyCount_SubmitResult();
		int childSize = i - getPropertyCount();

		switch(childSize)
		{
		case 0:
			return mGuid;

		case 1:
			return mKey;

		case 2:
			return mStatus;

		}
		return null;
	}

	@Override
	public void setProperty(int propertyIndex, Object value)
	{
		int i = propertyIndex + getPropertyCount_SubmitResult();
		int childSize = i - getPropertyCount();
		// Out-of-range indexes match no case and leave the object unchanged.
		switch(childSize)
		{
		case 0:
			mGuid = KSHelper.getString(value);
			break;

		case 1:
			mKey = KSHelper.getString(value);
			break;

		case 2:
			// Needs the exact SubmitStatus constant name; other text throws
			// IllegalArgumentException.
			mStatus = (value == null) ? null : SubmitStatus.valueOf(value.toString());
			break;

		}
	}

	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable hashtable, PropertyInfo info)
	{
		int i = propertyIndex + getPropertyCount_SubmitResult();
		int childSize = i - getPropertyCount();
		switch(childSize)
		{
		case 0:
			info.name = "Guid";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			break;

		case 1:
			info.name = "Key";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			break;

		case 2:
			info.name = "Status";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = SubmitStatus.class;
			break;

		}
	}
}
