/*
 * Stores a list control's configuration: the base settings from ControlConfigurationBase plus a
 * collection of ControlValue rows used as initial data. The collection is exchanged with ksoap2
 * under the same flat index scheme as the other entities. Out of 10 indices, only index 9 belongs
 * to this class; indices 0 to 8 are forwarded to the base.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tListControlConfiguration")
public class ListControlConfiguration
extends ControlConfigurationBase
{

	/**
	 * The values are loaded together with the configuration row, and eager loading of nested
	 * collections is allowed up to 100 levels.
	 */
	@ForeignCollectionField(eager = true, maxEagerLevel = 100,
	                        columnName = "InitialData")
	private Collection<ControlValue> mInitialData;

	public ListControlConfiguration()
	{
		super();
		this.name = "ListControlConfiguration";
		this.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	}

	/**
	 * Copies up to 10 incoming properties by position through setProperty, so the order of the
	 * incoming properties must match the index order.
	 */
	public ListControlConfiguration(SoapObject _SoapObj)
	{
		this();
		if (_SoapObj != null)
		{
			int count = Math.min(_SoapObj.getPropertyCount(),
			                     this.getPropertyCount());
			for (int i = 0; i < count; i++)
			{
				this.setProperty(i, _SoapObj.getProperty(i));
			}
		}

	}

	public void setInitialData(Collection<ControlValue> _Value)
	{
		mInitialData = _Value;
	}

	public Collection<ControlValue> getInitialData()
	{
		return mInitialData;
	}

	/**
	 * Here pc = _Index + 1 - 10 = _Index - 9: index 9 gives pc 0 and the wrapped InitialData
	 * collection. Indices 0 to 8 go to super as _Index + 1, and any index above 9 returns null.
	 */
	@Override
	public Object getProperty(int _Index)
	{
		int pc = _Index + this.getPropertyCount_ListControlConfiguration();
		 pc = pc - this.getPropertyCount();
		if (pc < 0)
		{
			return super.getProperty(pc + this.getPropertyCount());
		}
		else
		{
			switch (pc)
			{
				case 0:
					return KSHelper.createSoapCollection(mInitialData,
					                                    "http://www.ebbon-fleet.com/MoDel/Entities",
					                                    "ControlValue");
				default:
					break;
			}
		}
		return null;
	}

	@Override
	public void setProperty(int _Index, Object _Value)
	{
		int pc = _Index + this.getPropertyCount_ListControlConfiguration();
		 pc = pc - this.getPropertyCount();
		if (pc < 0)
		{
			super.setProperty(pc + this.getPropertyCount(), _Value);
		}
		else
		{
		SoapObject collObj;
		int count = 0;
		switch (pc)
		{
			case 0:
			{
			// The old collection is cleared first, so a null value leaves mInitialData null.
			mInitialData = null;
				if (_Value != null)
				{
					// A non-null value must be a SoapObject; each child property becomes one
					// ControlValue, added in the order it arrives.
					collObj = (SoapObject) _Value;
					count = collObj.getPropertyCount();
					mInitialData = KSHelper.createCollection(ControlValue.class);
	        for (int i = 0; i < count; i++)
	        {
		        ControlValue obj = KSHelper.getInstanceFromSoapObject(collObj.getProperty(i), ControlValue.class);
	          mInitialData.add(obj);
	        }
        }

			}
			break;
			default:
				break;
		}
		}
	}

	@Override
	public void getPropertyInfo(int _Index, Hashtable _Props, PropertyInfo _Info)
	{
		int pc = _Index + this.getPropertyCount_ListControlConfiguration();
		 pc = pc - this.getPropertyCount();
		if (pc < 0)
		{
			super.getPropertyInfo(pc + this.getPropertyCount(), _Props, _Info);
		}
		else
		{
			switch (pc)
			{
				case 0:
				{
					_Info.name = "InitialData";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					// The property is typed as a ControlValue array class so that it is treated as
					// a repeated element.
					_Info.type = new ControlValue[]{}.getClass();
				}
				break;
				default:
					break;
			}
		}
	}

	/**
	 * 10 - 1 = 9 leading indices belong to ControlConfigurationBase.
	 */
	private int getPropertyCount_ListControlConfiguration()
	{
		return 1;
	}

	@Override
	public int getPropertyCount()
	{
		return 10;
	}

}
