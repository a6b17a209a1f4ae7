/*
 * Holds a repeater control's configuration both as an ORMLite row in tRepeaterConfiguration and as
 * a ksoap2 serializable object. The SoapObject constructor copies incoming properties by position
 * through setProperty. getProperty, setProperty and getPropertyInfo share one index scheme:
 * positions 0 to 8 are forwarded to ControlConfigurationBase, and positions 9 to 13 map to the
 * five fields declared here. The switch cases of all three methods must stay in the same order so
 * that reading, writing and SOAP naming stay in step.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tRepeaterConfiguration")
public class RepeaterConfiguration extends ControlConfigurationBase
{
	public RepeaterConfiguration()
	{
		// The SOAP element name and namespace are set here, and the SoapObject constructor runs
		// this first through this() before it copies any values.
		name = "RepeaterConfiguration";
		namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	}

	public RepeaterConfiguration(SoapObject soapObject)
	{
		this();
		if(soapObject != null)
		{
			// Properties are copied only up to the smaller of the two counts and are matched
			// purely by position, so the response must list them in this class's index order.
			// Extra incoming properties are ignored, and missing ones keep their defaults.
			int count = Math.min(soapObject.getPropertyCount(), getPropertyCount());
			for(int i = 0; i < count; i++)
				setProperty(i, soapObject.getProperty(i));
		}
	}

	
	@DatabaseField(columnName = "EditTemplateId")
	private Long mEditTemplateId;
	
	public void setEditTemplateId(Long value)
	{
		mEditTemplateId = value;
	}
	public Long getEditTemplateId()
	{
		return mEditTemplateId;
	}

	
	@DatabaseField(columnName = "EditTemplateName")
	private String mEditTemplateName;
	
	public void setEditTemplateName(String value)
	{
		mEditTemplateName = value;
	}
	public String getEditTemplateName()
	{
		return mEditTemplateName;
	}

	
	@DatabaseField(columnName = "ReadOnlyTemplateId")
	private Long mReadOnlyTemplateId;
	
	public void setReadOnlyTemplateId(Long value)
	{
		mReadOnlyTemplateId = value;
	}
	public Long getReadOnlyTemplateId()
	{
		return mReadOnlyTemplateId;
	}

	
	@DatabaseField(columnName = "ReadOnlyTemplateName")
	private String mReadOnlyTemplateName;
	
	public void setReadOnlyTemplateName(String value)
	{
		mReadOnlyTemplateName = value;
	}
	public String getReadOnlyTemplateName()
	{
		return mReadOnlyTemplateName;
	}

	
	/**
	 * The enum is stored by constant name, so renaming a RepeaterMode constant makes existing rows
	 * unreadable.
	 */
	@DatabaseField(columnName = "RepeaterMode", dataType = DataType.ENUM_STRING)
	private RepeaterMode mRepeaterMode;
	
	public void setRepeaterMode(RepeaterMode value)
	{
		mRepeaterMode = value;
	}
	public RepeaterMode getRepeaterMode()
	{
		return mRepeaterMode;
	}

	

	public java.lang.Object getProperty(int propertyIndex)
	{
		// For example, index 10 gives 10 + 5 = 15 and 15 - 14 = 1, so EditTemplateName is
		// returned. Index 3 gives -6, so the base class is asked for 3 + 5 = 8.
		int indexToUse = propertyIndex + getPropertyCount_RepeaterConfiguration();
		if(indexToUse - getPropertyCount() < 0)
			return super.getProperty(indexToUse);
		switch(indexToUse - getPropertyCount())
		{
			case 0:
				return mEditTemplateId;
			case 1:
				return mEditTemplateName;
			case 2:
				return mReadOnlyTemplateId;
			case 3:
				return mReadOnlyTemplateName;
			case 4:
				return mRepeaterMode;
		}
		// Indexes above 13 match no case and return null.
		return null;
	}

	public void setProperty(int propertyIndex, Object value)
	{
		int indexToUse = propertyIndex + getPropertyCount_RepeaterConfiguration();
		if(indexToUse - getPropertyCount() < 0)
		{
			super.setProperty(indexToUse, value);
			return;
		}
		switch(indexToUse - getPropertyCount())
		{
			case 0:
				// Long.parseLong accepts only an optionally signed decimal integer, so any other
				// text throws NumberFormatException. A null value clears the id.
				mEditTemplateId = value != null ? Long.parseLong(value.toString()) : null;
				break;
			case 1:
				mEditTemplateName = KSHelper.getString(value);
				break;
			case 2:
				mReadOnlyTemplateId = value != null ? Long.parseLong(value.toString()) : null;
				break;
			case 3:
				mReadOnlyTemplateName = KSHelper.getString(value);
				break;
			case 4:
				// valueOf needs the exact constant name and throws IllegalArgumentException for
				// any other text, which also stops the SoapObject constructor's copy loop.
				mRepeaterMode = value != null ? RepeaterMode.valueOf(value.toString()) : null;
				break;
		}
	}

	public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable hashtable, PropertyInfo propertyInfo)
	{
		int indexToUse = propertyIndex + getPropertyCount_RepeaterConfiguration();
		if(indexToUse - getPropertyCount() < 0)
		{
			super.getPropertyInfo(indexToUse, hashtable, propertyInfo);
			return;
		}
		switch(indexToUse - getPropertyCount())
		{
			case 0:
				propertyInfo.name = "EditTemplateId";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = Long.class;
				break;
			case 1:
				propertyInfo.name = "EditTemplateName";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = String.class;
				break;
			case 2:
				propertyInfo.name = "ReadOnlyTemplateId";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = Long.class;
				break;
			case 3:
				propertyInfo.name = "ReadOnlyTemplateName";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = String.class;
				break;
			case 4:
				propertyInfo.name = "RepeaterMode";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = RepeaterMode.class;
				break;
		}
	}

	private int getPropertyCount_RepeaterConfiguration()
	{
		// This value must equal the number of switch cases in the three property methods, or every
		// index shifts.
		return 5;
	}

	public int getPropertyCount()
	{
		// Nine base-class positions plus the five declared here give 14 properties.
		return 9 + getPropertyCount_RepeaterConfiguration();
	}

}
