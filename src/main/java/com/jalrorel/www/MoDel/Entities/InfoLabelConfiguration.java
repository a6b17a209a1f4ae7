/*
 * Stores an info label's display settings as an ORMLite row in tInfoLabelConfiguration and maps
 * them to a ksoap2 property list. The flat index space has 19 entries: the first nine go to
 * ControlConfigurationBase and the last ten to this class's fields. Those fields are the initial
 * text, a picture flag, vertical and horizontal centering, bold and italic, text size, foreground
 * and background colours, and a dynamic-configuration flag. The SoapObject constructor,
 * getProperty, setProperty and getPropertyInfo all rely on this same ordering.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tInfoLabelConfiguration")
public class InfoLabelConfiguration extends ControlConfigurationBase
{

	@DatabaseField (columnName = "InitialData")
	private String		mInitialData;

	@DatabaseField (columnName = "ShowPicture")
	private boolean								mShowPicture;

	@DatabaseField (columnName = "CenterVertical")
	private boolean								mCenterVertical;

	@DatabaseField (columnName = "CenterHorizontal")
	private boolean								mCenterHorizontal;

	@DatabaseField (columnName = "Bold")
	private boolean								mBold;

	@DatabaseField (columnName = "Italic")
	private boolean								mItalic;

	/**
	 * The text size is nullable, so null means no size was given rather than zero.
	 */
	@DatabaseField (columnName = "TextSize")
	private Float								mTextSize;

	/**
	 * The colours are kept as text and passed through setProperty without any parsing.
	 */
	@DatabaseField (columnName = "ForeColor")
	private String								mForeColor;

	@DatabaseField (columnName = "BackColor")
	private String								mBackColor;

	@DatabaseField (columnName = "DynamicConfiguration")
	private boolean								mDynamicConfiguration;


	public InfoLabelConfiguration()
	{
		super();
		this.name = "InfoLabelConfiguration";
		this.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	}

	/**
	 * Fills fields by position through setProperty for up to 19 incoming properties; any entries
	 * missing from the incoming object keep their defaults.
	 */
	public InfoLabelConfiguration(SoapObject _SoapObj)
	{
		this();
		if (_SoapObj != null)
		{
			int count = Math.min(_SoapObj.getPropertyCount(), this.getPropertyCount());
			for (int i = 0; i < count; i++)
			{
				this.setProperty(i, _SoapObj.getProperty(i));
			}
		}

	}

	public void setInitialData(String _Value)
	{
		mInitialData = _Value;
	}

	public String getInitialData()
	{
		return mInitialData;
	}

	public void setShowPicture(boolean _Value)
	{
		mShowPicture = _Value;
	}

	public boolean getShowPicture()
	{
		return mShowPicture;
	}

	public void setCenterVertical(boolean _Value)
	{
		mCenterVertical = _Value;
	}

	public boolean getCenterVertical()
	{
		return mCenterVertical;
	}

	public void setCenterHorizontal(boolean _Value)
	{
		mCenterHorizontal = _Value;
	}

	public boolean getCenterHorizontal()
	{
		return mCenterHorizontal;
	}

	public void setBold(boolean _Value)
	{
		mBold = _Value;
	}

	public boolean getBold()
	{
		return mBold;
	}

	public void setItalic(boolean _Value)
	{
		mItalic = _Value;
	}

	public boolean getItalic()
	{
		return mItalic;
	}

	public void setTextSize(Float _Value)
	{
		mTextSize = _Value;
	}

	public Float getTextSize()
	{
		return mTextSize;
	}

	public void setForeColor(String _Value)
	{
		mForeColor = _Value;
	}

	public String getForeColor()
	{
		return mForeColor;
	}

	public void setBackColor(String _Value)
	{
		mBackColor = _Value;
	}

	public String getBackColor()
	{
		return mBackColor;
	}

	public void setDynamicConfiguration(boolean _Value)
	{
		mDynamicConfiguration = _Value;
	}

	public boolean getDynamicConfiguration()
	{
		return mDynamicConfiguration;
	}

	/**
	 * Here pc = _Index + 10 - 19 = _Index - 9, so index 15 gives pc 6 and returns mTextSize.
	 * Indices 0 to 8 go to super as _Index + 10, so index 8 is passed as 18. Indices above 18
	 * return null.
	 */
	@Override
	public Object getProperty(int _Index)
	{
		int pc = _Index + this.getPropertyCount_InfoLabelConfiguration();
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
					return mInitialData;
				case 1:
					return mShowPicture;
				case 2:
					return mCenterVertical;
				case 3:
					return mCenterHorizontal;
				case 4:
					return mBold;
				case 5:
					return mItalic;
				case 6:
					return mTextSize;
				case 7:
					return mForeColor;
				case 8:
					return mBackColor;
				case 9:
					return mDynamicConfiguration;
				default:
					break;
			}
		}
		return null;
	}

	/**
	 * Uses the same _Index - 9 mapping as getProperty. A null value sets the booleans to false and
	 * mTextSize to null.
	 */
	@Override
	public void setProperty(int _Index, Object _Value)
	{
		int pc = _Index + this.getPropertyCount_InfoLabelConfiguration();
		 pc = pc - this.getPropertyCount();
		if (pc < 0)
		{
			super.setProperty(pc + this.getPropertyCount(), _Value);
		}
		else
		{
		boolean DefaultBOOLNN = false;
		Float DefaultFloat = null;
		switch (pc)
		{
			case 0:
				// Strings are converted with KSHelper.getString rather than toString, unlike the
				// boolean and numeric cases.
				mInitialData = KSHelper.getString(_Value);
				break;
			case 1:
				// Only the exact text "true" sets the flag; any other text clears it.
				mShowPicture = (_Value != null)
						? "true".equals(_Value.toString())
						: DefaultBOOLNN;
				break;
			case 2:
				mCenterVertical = (_Value != null)
						? "true".equals(_Value.toString())
						: DefaultBOOLNN;
				break;
			case 3:
				mCenterHorizontal = (_Value != null)
						? "true".equals(_Value.toString())
						: DefaultBOOLNN;
				break;
			case 4:
				mBold = (_Value != null)
						? "true".equals(_Value.toString())
						: DefaultBOOLNN;
				break;
			case 5:
				mItalic = (_Value != null)
						? "true".equals(_Value.toString())
						: DefaultBOOLNN;
				break;
			case 6:
				// Float.parseFloat accepts text such as "12.5" or "1e1"; any other text throws
				// NumberFormatException.
				mTextSize = (_Value != null)
						? Float.valueOf(Float.parseFloat(_Value.toString()))
						: DefaultFloat;
				break;
			case 7:
				mForeColor = KSHelper.getString(_Value);
				break;
			case 8:
				mBackColor = KSHelper.getString(_Value);
				break;
			case 9:
				mDynamicConfiguration = (_Value != null)
						? "true".equals(_Value.toString())
						: DefaultBOOLNN;
				break;
			default:
				break;
		}
		}
	}



	/**
	 * Each case must name the same field that the matching case of getProperty and setProperty
	 * reads or writes.
	 */
	@Override
	public void getPropertyInfo(int _Index, Hashtable _Props, PropertyInfo _Info)
	{
		int pc = _Index + this.getPropertyCount_InfoLabelConfiguration();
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
					_Info.type = PropertyInfo.STRING_CLASS;
				}
				break;
				case 1:
				{
					_Info.name = "ShowPicture";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					_Info.type = boolean.class;
				}
				break;
				case 2:
				{
					_Info.name = "CenterVertical";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					_Info.type = boolean.class;
				}
				break;
				case 3:
				{
					_Info.name = "CenterHorizontal";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					_Info.type = boolean.class;
				}
				break;
				case 4:
				{
					_Info.name = "Bold";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					_Info.type = boolean.class;
				}
				break;
				case 5:
				{
					_Info.name = "Italic";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					_Info.type = boolean.class;
				}
				break;
				case 6:
				{
					_Info.name = "TextSize";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					_Info.type = Float.class;
				}
				break;
				case 7:
				{
					_Info.name = "ForeColor";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					_Info.type = PropertyInfo.STRING_CLASS;
				}
				break;
				case 8:
				{
					_Info.name = "BackColor";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					_Info.type = PropertyInfo.STRING_CLASS;
				}
				break;
				case 9:
				{
					_Info.name = "DynamicConfiguration";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					_Info.type = boolean.class;
				}
				break;
				default:
					break;
			}
		}
	}

	/**
	 * This is the number of cases handled here; 19 - 10 = 9 leading indices belong to
	 * ControlConfigurationBase.
	 */
	private int getPropertyCount_InfoLabelConfiguration()
	{
		return 10;
	}

	@Override
	public int getPropertyCount()
	{
		return 19;
	}

}
