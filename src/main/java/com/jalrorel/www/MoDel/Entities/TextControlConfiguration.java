/*
 * Configures a text input control and stores it in tTextControlConfiguration while serializing it
 * through KSOAP. The settings are initial text, a multi-line flag, a maximum line count and an
 * optional-hint flag. It exposes thirteen positional properties: positions 0 to 8 are routed to
 * ControlConfigurationBase, and 9 to 12 map to this class's four fields in declaration order. The
 * count, the base count of 9 and the three switches must stay in step.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tTextControlConfiguration")
public class TextControlConfiguration extends ControlConfigurationBase 
{	 
	@DatabaseField(columnName = "InitialData")
	private String mInitialData ;
	public void setInitialData(String initialData){mInitialData = initialData;}
	public String getInitialData(){return mInitialData;}

	@DatabaseField(columnName = "IsMultiLine")
	private boolean mIsMultiLine ;
	public void setIsMultiLine(boolean isMultiLine){mIsMultiLine = isMultiLine;}
	public boolean getIsMultiLine(){return mIsMultiLine;}

	@DatabaseField(columnName = "MaxLines")
	private Integer mMaxLines ;
	public void setMaxLines(Integer maxLines){mMaxLines = maxLines;}
	public Integer getMaxLines(){return mMaxLines;}

	@DatabaseField(columnName = "OptionalHint")
	private boolean mOptionalHint ;
	public void setOptionalHint(boolean optionalHint){mOptionalHint = optionalHint;}
	public boolean getOptionalHint(){return mOptionalHint;}


	public TextControlConfiguration()
	{
		this.name = "TextControlConfiguration";
		this.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	}

	/**
	 * Reads at most 13 properties by position from the source; a null source leaves every field at
	 * its default.
	 */
	public TextControlConfiguration(SoapObject o){
		this();
		if (o != null){
			int count = Math.min(o.getPropertyCount(), getPropertyCount());
			for (int i = 0; i < count; i++)
				setProperty(i, o.getProperty(i));
		}
	}

	private int getPropertyCount_TextControlConfiguration()
	{
		return 4;
	}

	@Override
	public int getPropertyCount() 
	{
		// The 9 is the number of positions handled by ControlConfigurationBase.
		return 9 + getPropertyCount_TextControlConfiguration();
	}

	@Override
	public Object getProperty(int propertyIndex) 
	{
		// childSize reduces to propertyIndex - 9: index 11 gives i = 15 and childSize 2, returning
		// MaxLines. Index 4 gives childSize -5 and goes to the base with i = 8.
		int i = propertyIndex + getPropertyCount_TextControlConfiguration();
		int childSize = i - getPropertyCount();
		if (childSize < 0)
			return super.getProperty(i);

		switch(childSize)
		{
		case 0:
			return mInitialData;

		case 1:
			return mIsMultiLine;

		case 2:
			return mMaxLines;

		case 3:
			return mOptionalHint;

		}
		// Indexes of 13 or more fall through and return null.
		return null;
	}

	@Override
	public void setProperty(int propertyIndex, Object value)
	{
		int i = propertyIndex + getPropertyCount_TextControlConfiguration();
		int childSize = i - getPropertyCount();
		if (childSize < 0)
			super.setProperty(i, value);
		else switch(childSize)
		{
		case 0:
			mInitialData = KSHelper.getString(value);
			break;

		case 1:
			// Only the exact text "true" turns the flag on; null or any other text turns it off.
			mIsMultiLine = (value != null) && "true".equals(value.toString());
			break;

		case 2:
			// Null clears the limit; non-numeric text throws NumberFormatException.
			mMaxLines = (value != null) ? Integer.parseInt(value.toString()) : null;
			break;

		case 3:
			mOptionalHint = (value != null) && "true".equals(value.toString());
			break;

		}
	}

	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable hashtable, PropertyInfo info)
	{
		int i = propertyIndex + getPropertyCount_TextControlConfiguration();
		int childSize = i - getPropertyCount();
		// Positions 0 to 8 are described by the base class using the shifted index, matching how
		// getProperty routes them.
		if (childSize < 0)
			super.getPropertyInfo(i, hashtable, info);
		else switch(childSize)
		{
		case 0:
			info.name = "InitialData";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			break;

		case 1:
			info.name = "IsMultiLine";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = boolean.class;
			break;

		case 2:
			info.name = "MaxLines";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = Integer.class;
			break;

		case 3:
			info.name = "OptionalHint";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = boolean.class;
			break;

		}
	}
}
