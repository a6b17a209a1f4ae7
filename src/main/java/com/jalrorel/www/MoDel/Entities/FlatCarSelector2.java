/*
 * Maps a selector record between a SOAP payload and the ORMLite table tFlatCarSelector2. A
 * selector holds a type, tags, an enabled flag, a priority, and two Long ids for a flat car
 * definition and a flat car. On the SOAP side, indices 0 and 1 are passed to BusinessEntity2 and
 * indices 2 to 7 map to the six fields here. getProperty, setProperty and getPropertyInfo share
 * that order, and the SoapObject constructor replays the incoming properties through setProperty.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * FlatCarSelector2
 */
@DatabaseTable(tableName = "tFlatCarSelector2")
public class FlatCarSelector2 extends BusinessEntity2 {

	public FlatCarSelector2() {
		super();
		name = "FlatCarSelector2";
		namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	}

	/**
	 * Copy constructor. Create an object from a SoapObject.
	 * 
	 * @param soapObject
	 */
	public FlatCarSelector2(SoapObject soapObject) {
		// this() sets name and namespace before any field is filled.
		this();
		if (soapObject != null) {
			// Read no more properties than this class defines.
			int propertyCount = Math.min(soapObject.getPropertyCount(),
					getPropertyCount());

			// Each value goes through setProperty so strings, the flag and the numbers are
			// converted from their SOAP text forms.
			for (int index = 0; index < propertyCount; index++)
				setProperty(index, soapObject.getProperty(index));
		}
	}

	public void setType(String value) {
		mType = value;
	}

	public String getType() {
		return mType;
	}

	public void setTags(String value) {
		mTags = value;
	}

	public String getTags() {
		return mTags;
	}

	/**
	 * A primitive, so unlike the other fields it can never be null; a missing SOAP value is stored
	 * as false.
	 */
	public void setIsEnabled(boolean value) {
		mIsEnabled = value;
	}

	public boolean getIsEnabled() {
		return mIsEnabled;
	}

	public void setPriority(Integer value) {
		mPriority = value;
	}

	public Integer getPriority() {
		return mPriority;
	}

	/**
	 * Both ids are plain Long columns, not ORMLite foreign fields, so no linked object is loaded
	 * through them.
	 */
	public void setFlatCarDefinitionId(Long value) {
		mFlatCarDefinitionId = value;
	}

	public Long getFlatCarDefinitionId() {
		return mFlatCarDefinitionId;
	}

	public void setFlatCarId(Long value) {
		mFlatCarId = value;
	}

	public Long getFlatCarId() {
		return mFlatCarId;
	}

	/**
	 * With 6 own and 8 total properties, relativeIndex is index minus 2. Index 0 becomes
	 * super.getProperty(6), index 4 returns mIsEnabled boxed as a Boolean, and index 8 or more
	 * returns null.
	 */
	@Override
	public Object getProperty(int index) {
		// Get the adjusted index.
		int adjustedIndex = index + getPropertyCount_FlatCarSelector2();

		// Compute the relative index for properties defined in this class.
		int relativeIndex = adjustedIndex - getPropertyCount();

		if (relativeIndex < 0)
			return super.getProperty(adjustedIndex);

		switch (relativeIndex) {
		case 0:
			return mType;

		case 1:
			return mTags;

		case 2:
			return mIsEnabled;

		case 3:
			return mPriority;

		case 4:
			return mFlatCarDefinitionId;

		case 5:
			return mFlatCarId;

		}

		return null;
	}

	@Override
	public void setProperty(int index, Object value) {

		int adjustedIndex = index + getPropertyCount_FlatCarSelector2();

		int relativeIndex = adjustedIndex - getPropertyCount();

		if (relativeIndex < 0) {
			super.setProperty(adjustedIndex, value);

		} else {
			switch (relativeIndex) {
			case 0:
				mType = KSHelper.getString(value);
				break;
			case 1:
				mTags = KSHelper.getString(value);
				break;
			case 2:
				// Only the exact text "true" sets the flag, so "True", "1" and null all leave it
				// false.
				mIsEnabled = false;
				if (value != null) {
					mIsEnabled = ("true".equals(value.toString()));
				}
				break;
			case 3:
				mPriority = null;
				if (value != null) {
					// The field is cleared first, so null leaves it null; non-numeric text throws
					// NumberFormatException out to the caller, including the SoapObject
					// constructor.
					mPriority = Integer.parseInt(value.toString());
				}
				break;
			case 4:
				mFlatCarDefinitionId = null;
				if (value != null) {
					// Parsed as a Long, so "42" becomes 42L; a null value leaves the id null.
					mFlatCarDefinitionId = Long.parseLong(value.toString());
				}
				break;
			case 5:
				mFlatCarId = null;
				if (value != null) {
					mFlatCarId = Long.parseLong(value.toString());
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Supplies name, namespace and type for each shifted index, matching what getProperty returns
	 * there. IsEnabled is declared as primitive boolean, not Boolean.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo propertyInfo) {
		int adjustedIndex = index + getPropertyCount_FlatCarSelector2();

		int relativeIndex = adjustedIndex - getPropertyCount();

		if (relativeIndex < 0) {
			super.getPropertyInfo(adjustedIndex, properties, propertyInfo);

		} else {
			switch (relativeIndex) {
			case 0:
				propertyInfo.name = "Type";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = String.class;
				break;
			case 1:
				propertyInfo.name = "Tags";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = String.class;
				break;
			case 2:
				propertyInfo.name = "IsEnabled";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = boolean.class;
				break;
			case 3:
				propertyInfo.name = "Priority";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = Integer.class;
				break;
			case 4:
				propertyInfo.name = "FlatCarDefinitionId";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = Long.class;
				break;
			case 5:
				propertyInfo.name = "FlatCarId";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = Long.class;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Own property count; it must equal the six cases in each switch.
	 */
	private int getPropertyCount_FlatCarSelector2() {
		return 6;
	}

	@Override
	public int getPropertyCount() {
		// Total count: this class's 6 plus the 2 passed to BusinessEntity2. The gap of 2 is the
		// shift applied to every index.
		return 8;
	}

	@DatabaseField(columnName = "Type")
	private String mType;

	@DatabaseField(columnName = "Tags")
	private String mTags;

	@DatabaseField(columnName = "IsEnabled")
	private boolean mIsEnabled;

	@DatabaseField(columnName = "Priority")
	private Integer mPriority;

	@DatabaseField(columnName = "FlatCarDefinitionId")
	private Long mFlatCarDefinitionId;

	@DatabaseField(columnName = "FlatCarId")
	private Long mFlatCarId;
}
