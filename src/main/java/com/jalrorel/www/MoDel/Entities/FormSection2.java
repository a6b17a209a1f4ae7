/*
 * Stores one form section as an ORMLite row in tFormSection2 and converts it to and from a ksoap2
 * property list. A section holds a title, layout flags, an optional embedded form id and an owning
 * form id, a sort position, header/footer and tab placement, a collection of FormControl2 rows and
 * a link to its parent Form2. getProperty, setProperty and getPropertyInfo share one flat index
 * space of 13 entries: the first two belong to BusinessEntity2 and the next eleven to this class.
 * All three switches and both count methods must therefore change together when a field is added
 * or reordered.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tFormSection2")
public class FormSection2 extends BusinessEntity2
{

	@DatabaseField(columnName = "Title")
	private String		mTitle;

	/**
	 * The controls are loaded together with the section and sorted by their SortOrder column in
	 * ascending order; maxEagerLevel 100 allows eager collections nested below this one to load as
	 * well.
	 */
	@ForeignCollectionField(eager = true, maxEagerLevel = 100, columnName = "Controls", orderColumnName="SortOrder", orderAscending=true)
	private Collection<FormControl2>	mControls;

	/**
	 * The value is stored as the constant's name, so renaming a FormSectionType constant leaves
	 * existing rows matching no constant.
	 */
	@DatabaseField (columnName = "SectionType", dataType = DataType.ENUM_STRING)
	private FormSectionType								mSectionType;

	@DatabaseField (columnName = "LandscapeOrientation")
	private boolean								mLandscapeOrientation;

	@DatabaseField (columnName = "NotesEnabled")
	private boolean								mNotesEnabled;

	@DatabaseField (columnName = "EmbeddedFormId")
	private Long								mEmbeddedFormId;

	@DatabaseField (columnName = "FormId")
	private Long								mFormId;

	@DatabaseField (columnName = "SortOrder")
	private Integer								mSortOrder;

	@DatabaseField (columnName = "HasPageBreak")
	private boolean								mHasPageBreak;

	@DatabaseField (columnName = "HeaderFooter", dataType = DataType.ENUM_STRING)
	private FormSectionHFEnum					mHeaderFooter;

	@DatabaseField (columnName = "Tab", dataType = DataType.ENUM_STRING)
	private Tabs					mTab;


	/**
	 * Foreign object, this is the parent table.
   * Properties are auto retrieved (if exists).
   */
	@DatabaseField (foreign=true, foreignAutoRefresh=true)
	private Form2     mfForm2;


	/**
	 * Sets the inherited name and namespace fields to this type's name and to the same entity
	 * namespace that every property below uses.
	 */
	public FormSection2()
	{
		super();
		this.name = "FormSection2";
		this.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	}

	/**
	 * Copies incoming properties by position, not by name, through setProperty. The count is
	 * capped at 13, so extra incoming properties are ignored, and a shorter object leaves the
	 * remaining fields at their defaults.
	 */
	public FormSection2(SoapObject _SoapObj)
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

	public void setTitle(String _Value)
	{
		mTitle = _Value;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setControls(Collection<FormControl2> _Value)
	{
		mControls = _Value;
	}

	public Collection<FormControl2> getControls()
	{
		return mControls;
	}

	public void setSectionType(FormSectionType _Value)
	{
		mSectionType = _Value;
	}

	public FormSectionType getSectionType()
	{
		return mSectionType;
	}

	public void setLandscapeOrientation(boolean _Value)
	{
		mLandscapeOrientation = _Value;
	}

	public boolean getLandscapeOrientation()
	{
		return mLandscapeOrientation;
	}

	public void setNotesEnabled(boolean _Value)
	{
		mNotesEnabled = _Value;
	}

	public boolean getNotesEnabled()
	{
		return mNotesEnabled;
	}

	public void setEmbeddedFormId(Long _Value)
	{
		mEmbeddedFormId = _Value;
	}

	public Long getEmbeddedFormId()
	{
		return mEmbeddedFormId;
	}

	public void setFormId(Long _Value)
	{
		mFormId = _Value;
	}

	public Long getFormId()
	{
		return mFormId;
	}

	public void setSortOrder(Integer _Value)
	{
		mSortOrder = _Value;
	}

	public Integer getSortOrder()
	{
		return mSortOrder;
	}

	public void setHasPageBreak(boolean _Value)
	{
		mHasPageBreak = _Value;
	}

	public boolean getHasPageBreak()
	{
		return mHasPageBreak;
	}

	public void setHeaderFooter(FormSectionHFEnum _Value)
	{
		mHeaderFooter = _Value;
	}

	public FormSectionHFEnum getHeaderFooter()
	{
		return mHeaderFooter;
	}

	public void setTab(Tabs _Value)
	{
		mTab = _Value;
	}

	public Tabs getTab()
	{
		return mTab;
	}

	public void setFForm2(Form2 _Value)
	{
		mfForm2 = _Value;
	}

	public Form2 getFForm2()
	{
		return mfForm2;
	}

	/**
	 * Shifts _Index into this class's range: pc = _Index + 11 - 13 = _Index - 2, so index 5 gives
	 * pc 3 and returns mLandscapeOrientation. A negative pc is a base property, and super receives
	 * pc + 13, which equals _Index + 11 (index 1 is passed as 12). Indices past 12 reach the
	 * default case and return null.
	 */
	@Override
	public Object getProperty(int _Index)
	{
		int pc = _Index + this.getPropertyCount_FormSection2();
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
					return mTitle;
				case 1:
					// The controls are not returned as the raw Collection; they are wrapped by
					// KSHelper.createSoapCollection under the entity namespace with the element
					// name FormControl2.
					return KSHelper.createSoapCollection(mControls, "http://www.ebbon-fleet.com/MoDel/Entities", "FormControl2");
				case 2:
					return mSectionType;
				case 3:
					return mLandscapeOrientation;
				case 4:
					return mNotesEnabled;
				case 5:
					return mEmbeddedFormId;
				case 6:
					return mFormId;
				case 7:
					return mSortOrder;
				case 8:
					return mHasPageBreak;
				case 9:
					return mHeaderFooter;
				case 10:
					return mTab;
				default:
					break;
			}
		}
		return null;
	}

	/**
	 * Uses the same _Index - 2 mapping as getProperty, so a value set at index k is read back at
	 * index k. Each case converts the value from its string form. A null value resets the field to
	 * the matching Default local, which is false for the booleans and null for every other field.
	 */
	@Override
	public void setProperty(int _Index, Object _Value)
	{
		int pc = _Index + this.getPropertyCount_FormSection2();
		 pc = pc - this.getPropertyCount();
		if (pc < 0)
		{
			super.setProperty(pc + this.getPropertyCount(), _Value);
		}
		else
		{
		boolean DefaultBOOLNN = false;
		Integer DefaultInteger = null;
		Long DefaultLong = null;
		FormSectionType DefaultFormSectionType = null;
		FormSectionHFEnum DefaultFormSectionHFEnum = null;
		Tabs DefaultTabs = null;
		SoapObject collObj;
		int count = 0;
		switch (pc)
		{
			case 0:
				mTitle = KSHelper.getString(_Value);
				break;
			case 1:
			{
			// The old collection is dropped first, so a null value leaves mControls null instead
			// of keeping the previous controls.
			mControls = null;
				if (_Value != null)
				{
					// A non-null value must be a SoapObject, otherwise the cast throws
					// ClassCastException. Each child property becomes one FormControl2, added in
					// the order it arrives.
					collObj = (SoapObject) _Value;
					count = collObj.getPropertyCount();
					mControls = KSHelper.createCollection(FormControl2.class);
	        for (int i = 0; i < count; i++)
	        {
		        FormControl2 obj = KSHelper.getInstanceFromSoapObject(collObj.getProperty(i), FormControl2.class);
	          mControls.add(obj);
	        }
        }

			}
			break;
			case 2:
				// The enum is matched by its exact constant name through valueOf; text that names
				// no constant throws IllegalArgumentException.
				mSectionType = (_Value != null)
						? FormSectionType.valueOf(_Value.toString())
						: DefaultFormSectionType;
				break;
			case 3:
				// Only the exact text "true" gives true; "True", "1" or any other text gives
				// false.
				mLandscapeOrientation = (_Value != null)
						? "true".equals(_Value.toString())
						: DefaultBOOLNN;
				break;
			case 4:
				mNotesEnabled = (_Value != null)
						? "true".equals(_Value.toString())
						: DefaultBOOLNN;
				break;
			case 5:
				// The value is parsed as a decimal long; non-numeric text throws
				// NumberFormatException.
				mEmbeddedFormId = (_Value != null)
						? Long.valueOf(Long.parseLong(_Value.toString()))
						: DefaultLong;
				break;
			case 6:
				mFormId = (_Value != null)
						? Long.valueOf(Long.parseLong(_Value.toString()))
						: DefaultLong;
				break;
			case 7:
				// Text outside the int range, or text that is not numeric, throws
				// NumberFormatException.
				mSortOrder = (_Value != null)
						? Integer.valueOf(Integer.parseInt(_Value.toString()))
						: DefaultInteger;
				break;
			case 8:
				mHasPageBreak = (_Value != null)
						? "true".equals(_Value.toString())
						: DefaultBOOLNN;
				break;
			case 9:
				mHeaderFooter = (_Value != null)
						? FormSectionHFEnum.valueOf(_Value.toString())
						: DefaultFormSectionHFEnum;
				break;
			case 10:
				mTab = (_Value != null)
						? Tabs.valueOf(_Value.toString())
						: DefaultTabs;
				break;
			default:
				break;
		}
		}
	}



	/**
	 * Reports the name, namespace and type for the same index space. Case k here must describe the
	 * same field as case k in getProperty and setProperty, or names and values go out of step.
	 * Indices below 2 go to super as _Index + 11.
	 */
	@Override
	public void getPropertyInfo(int _Index, Hashtable _Props, PropertyInfo _Info)
	{
		int pc = _Index + this.getPropertyCount_FormSection2();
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
					_Info.name = "Title";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					_Info.type = PropertyInfo.STRING_CLASS;
				}
				break;
				case 1:
				{
					_Info.name = "Controls";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					// The type is declared as a FormControl2 array class, which marks this
					// property as a repeated element.
					_Info.type = new FormControl2[]{}.getClass();
				}
				break;
				case 2:
				{
					_Info.name = "SectionType";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					_Info.type = FormSectionType.class;
				}
				break;
				case 3:
				{
					_Info.name = "LandscapeOrientation";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					_Info.type = boolean.class;
				}
				break;
				case 4:
				{
					_Info.name = "NotesEnabled";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					_Info.type = boolean.class;
				}
				break;
				case 5:
				{
					_Info.name = "EmbeddedFormId";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					_Info.type = Long.class;
				}
				break;
				case 6:
				{
					_Info.name = "FormId";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					_Info.type = Long.class;
				}
				break;
				case 7:
				{
					_Info.name = "SortOrder";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					_Info.type = Integer.class;
				}
				break;
				case 8:
				{
					_Info.name = "HasPageBreak";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					_Info.type = boolean.class;
				}
				break;
				case 9:
				{
					_Info.name = "HeaderFooter";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					_Info.type = FormSectionHFEnum.class;
				}
				break;
				case 10:
				{
					_Info.name = "Tab";
					_Info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
					_Info.type = Tabs.class;
				}
				break;
				default:
					break;
			}
		}
	}

	/**
	 * This is the number of cases handled here; 13 - 11 = 2 is how many leading indices belong to
	 * BusinessEntity2.
	 */
	private int getPropertyCount_FormSection2()
	{
		return 11;
	}

	/**
	 * This is the total of the base entries and this class's entries. It also caps how many
	 * properties the SoapObject constructor copies.
	 */
	@Override
	public int getPropertyCount()
	{
		return 13;
	}

}
