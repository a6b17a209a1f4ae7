/*
 * Describes one option on a vehicle, its type and name, stored in tVehicleOption2 with a link to
 * its Vehicle2 row and exchanged over KSOAP as three positional properties. Position 0 is routed
 * to EntityBase, and positions 1 and 2 map to the option type and name. The Vehicle2 link is
 * persisted but has no SOAP position, so it is never filled from or written to a SoapObject.
 */
package com.jalrorel.www.MoDel.Entities;

import com.renmeza.model_v2.storage.persisters.EncryptedFieldPersister;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tVehicleOption2")
public class VehicleOption2 extends EntityBase 
{	 
	@DatabaseField(dataType = DataType.ENUM_STRING, columnName = "OptionType")
	private VehicleOptionType mOptionType ;
	public void setOptionType(VehicleOptionType optionType){mOptionType = optionType;}
	public VehicleOptionType getOptionType(){return mOptionType;}

	/**
	 * The Name column is written and read through EncryptedFieldPersister; the Java field has a
	 * trailing underscore, but its SOAP element is still Name.
	 */
	@DatabaseField(columnName = "Name", persisterClass = EncryptedFieldPersister.class)
	private String mName_ ;
	public void setName_(String optionName){mName_ = optionName;}
	public String getName_(){return mName_;}

	/**
	 * Foreign link to the owning vehicle; foreignAutoRefresh makes ORMLite load the Vehicle2
	 * fields when this option is read.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Vehicle2 mfVehicle2 ;
	public void setFVehicle2(Vehicle2 vehicle){mfVehicle2 = vehicle;}
	public Vehicle2 getFVehicle2(){return mfVehicle2;}


	public VehicleOption2()
	{
		this.name = "VehicleOption2";
		this.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	}

	/**
	 * Reads at most three properties by position; a null source leaves the type and name unset.
	 */
	public VehicleOption2(SoapObject o){
		this();
		if (o != null){
			int count = Math.min(o.getPropertyCount(), getPropertyCount());
			for (int i = 0; i < count; i++)
				setProperty(i, o.getProperty(i));
		}
	}

	private int getPropertyCount_VehicleOption2()
	{
		return 2;
	}

	@Override
	public int getPropertyCount() 
	{
		return 1 + getPropertyCount_VehicleOption2();
	}

	@Override
	public Object getProperty(int propertyIndex) 
	{
		// childSize reduces to propertyIndex - 1: index 2 gives i = 4 and childSize 1, returning
		// the name. Index 0 goes to the base with i = 2.
		int i = propertyIndex + getPropertyCount_VehicleOption2();
		int childSize = i - getPropertyCount();
		if (childSize < 0)
			return super.getProperty(i);

		switch(childSize)
		{
		case 0:
			return mOptionType;

		case 1:
			return mName_;

		}
		return null;
	}

	@Override
	public void setProperty(int propertyIndex, Object value)
	{
		int i = propertyIndex + getPropertyCount_VehicleOption2();
		int childSize = i - getPropertyCount();
		if (childSize < 0)
			super.setProperty(i, value);
		else switch(childSize)
		{
		case 0:
			// valueOf requires an exact VehicleOptionType constant name and throws
			// IllegalArgumentException otherwise.
			mOptionType = (value == null) ? null : VehicleOptionType.valueOf(value.toString());
			break;

		case 1:
			mName_ = KSHelper.getString(value);
			break;

		}
	}

	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable hashtable, PropertyInfo info)
	{
		int i = propertyIndex + getPropertyCount_VehicleOption2();
		int childSize = i - getPropertyCount();
		if (childSize < 0)
			super.getPropertyInfo(i, hashtable, info);
		else switch(childSize)
		{
		case 0:
			info.name = "OptionType";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = VehicleOptionType.class;
			break;

		case 1:
			info.name = "Name";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			break;

		}
	}
}
