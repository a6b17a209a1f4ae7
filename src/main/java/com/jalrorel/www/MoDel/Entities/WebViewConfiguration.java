/*
 * Maps a web-view control configuration between database columns and a SOAP property list, where
 * the three fields declared here follow the base class's properties. getProperty, setProperty and
 * getPropertyInfo all convert a caller's index the same way, which keeps reading, writing and
 * describing a property in step. The SoapObject constructor fills an instance by copying
 * properties position by position.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName="tWebViewConfiguration")
public class WebViewConfiguration extends ControlConfigurationBase
{

	public WebViewConfiguration()
	{
		this.name = "WebViewConfiguration";
		this.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	}
	public WebViewConfiguration(SoapObject value)
	{
		// Runs the no-argument constructor first so name and namespace are set before any property
		// is copied.
		this();
		if (value != null)
		{
			// Copies only as many positions as both sides have, so a longer SOAP object is cut off
			// at 12 and a shorter one leaves the remaining fields at their defaults.
			int min = Math.min(value.getPropertyCount(), getPropertyCount());
			for (int i = 0; i < min; i++)
				setProperty(i, value.getProperty(i));
		}
	}
	@DatabaseField(columnName="CommentWithCheckbox")
	private boolean mCommentWithCheckbox;
	public void setCommentWithCheckbox(boolean commentWithCheckbox)
	{
		mCommentWithCheckbox = commentWithCheckbox;
	}
	public boolean getCommentWithCheckbox()
	{
		return mCommentWithCheckbox;
	}
	@DatabaseField(columnName="Content")
	private String mContent;
	public void setContent(String content)
	{
		mContent = content;
	}
	public String getContent()
	{
		return mContent;
	}
	@DatabaseField(columnName="Comment")
	private String mComment;
	public void setComment(String comment)
	{
		mComment = comment;
	}
	public String getComment()
	{
		return mComment;
	}
	
	@Override
	public Object getProperty(int index)
	{
		// The index is shifted by this class's 3 properties and then compared with the total of
		// 12. For example, 9 becomes 12 and offset 0 (mCommentWithCheckbox), 11 gives offset 2
		// (mComment), and 0 becomes 3, which goes to the base class as 3.
		index += getPropertyCount_WebViewConfiguration();
		int offset = index - getPropertyCount();
		if (offset < 0)
		{
			return super.getProperty(index);
		}
		
		switch (offset)
		{
			case 0:
				return mCommentWithCheckbox;
			case 1:
				return mContent;
			case 2:
				return mComment;
			default:
				// Any offset past the last of the three fields reads as null.
				return null;
		}
	}
	
	@Override
	public void setProperty(int index, Object value)
	{
		index += getPropertyCount_WebViewConfiguration();
		int offset = index - getPropertyCount();
		if (offset < 0)
		{
			super.setProperty(index, value);
			return;
		}
		switch (offset)
		{
			case 0:
				// Only the exact text "true" sets the flag, so null, "True" or "1" all store
				// false.
				mCommentWithCheckbox = (value != null && "true".equals(value.toString()));
				break;
			case 1:
				mContent = KSHelper.getString(value);
				break;
			case 2:
				mComment = KSHelper.getString(value);
				break;
		}
	}
	
	@Override
	public void getPropertyInfo(int index, Hashtable possibleAttributes, PropertyInfo info)
	{
		// Uses the same index shift as getProperty, so a given index names the field that
		// getProperty returns.
		index += getPropertyCount_WebViewConfiguration();
		int offset = index - getPropertyCount();
		if (offset < 0)
		{
			super.getPropertyInfo(index, possibleAttributes, info);
			return;
		}
		
		
		switch (offset)
		{
			case 0:
				info.name = "CommentWithCheckbox";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = boolean.class;
				break;
			case 1:
				info.name = "Content";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = String.class;
				break;
			case 2:
				info.name = "Comment";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = String.class;
				break;
		}
	}
	@Override
	public int getPropertyCount()
	{
		// Total count, covering the base class properties plus this class's 3.
		return 12;
	}
	private int getPropertyCount_WebViewConfiguration()
	{
		return 3;
	}

}
