/*
 * Holds a signature control's configuration both as an ORMLite row in tSignatureConfiguration and
 * as a ksoap2 serializable object. The SoapObject constructor feeds incoming properties by
 * position into setProperty. getProperty, setProperty and getPropertyInfo share one index scheme:
 * positions 0 to 8 go to ControlConfigurationBase, and positions 9 to 21 map to the thirteen
 * fields here, in the order of their switch cases. Booleans, strings, an enum and a nested
 * EmailControlConfiguration each get their own conversion from SOAP values.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tSignatureConfiguration")
public class SignatureConfiguration extends ControlConfigurationBase
{
	/**
	 * The name and namespace identify the SOAP element, and the SoapObject constructor runs this
	 * first through this().
	 */
	public SignatureConfiguration()
	{
		name = "SignatureConfiguration";
		namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	}

	public SignatureConfiguration(SoapObject soapObject)
	{
		this();
		if(soapObject != null)
		{
			// Properties are matched by position only, so the response order must follow this
			// class's index order. Surplus entries are dropped, and absent ones leave fields at
			// their defaults (false or null).
			int count = Math.min(soapObject.getPropertyCount(), getPropertyCount());
			for(int i = 0; i < count; i++)
				setProperty(i, soapObject.getProperty(i));
		}
	}

	
	@DatabaseField(columnName = "Conditions")
	private String mConditions;
	
	public void setConditions(String value)
	{
		mConditions = value;
	}
	public String getConditions()
	{
		return mConditions;
	}

	
	/**
	 * Primitive booleans default to false, which is also what setProperty stores for a null value
	 * or any text other than true.
	 */
	@DatabaseField(columnName = "FinishAfterSigning")
	private boolean mFinishAfterSigning;
	
	public void setFinishAfterSigning(boolean value)
	{
		mFinishAfterSigning = value;
	}
	public boolean getFinishAfterSigning()
	{
		return mFinishAfterSigning;
	}

	
	@DatabaseField(columnName = "IsPersonNameEditable")
	private boolean mIsPersonNameEditable;
	
	public void setIsPersonNameEditable(boolean value)
	{
		mIsPersonNameEditable = value;
	}
	public boolean getIsPersonNameEditable()
	{
		return mIsPersonNameEditable;
	}

	
	@DatabaseField(columnName = "PersonName")
	private String mPersonName;
	
	public void setPersonName(String value)
	{
		mPersonName = value;
	}
	public String getPersonName()
	{
		return mPersonName;
	}

	
	@DatabaseField(columnName = "ShowOnBehalfOf")
	private boolean mShowOnBehalfOf;
	
	public void setShowOnBehalfOf(boolean value)
	{
		mShowOnBehalfOf = value;
	}
	public boolean getShowOnBehalfOf()
	{
		return mShowOnBehalfOf;
	}

	
	@DatabaseField(columnName = "ShowPersonFullName")
	private boolean mShowPersonFullName;
	
	public void setShowPersonFullName(boolean value)
	{
		mShowPersonFullName = value;
	}
	public boolean getShowPersonFullName()
	{
		return mShowPersonFullName;
	}

	
	@DatabaseField(columnName = "ShowPrintableName")
	private boolean mShowPrintableName;
	
	public void setShowPrintableName(boolean value)
	{
		mShowPrintableName = value;
	}
	public boolean getShowPrintableName()
	{
		return mShowPrintableName;
	}

	
	@DatabaseField(columnName = "ShowSignedForBy")
	private boolean mShowSignedForBy;
	
	public void setShowSignedForBy(boolean value)
	{
		mShowSignedForBy = value;
	}
	public boolean getShowSignedForBy()
	{
		return mShowSignedForBy;
	}

	
	@DatabaseField(columnName = "SignedForBy")
	private String mSignedForBy;
	
	public void setSignedForBy(String value)
	{
		mSignedForBy = value;
	}
	public String getSignedForBy()
	{
		return mSignedForBy;
	}

	
	/**
	 * This column stores only the referenced row's id, and foreignAutoRefresh makes ORMLite load
	 * the full EmailControlConfiguration when this row is queried.
	 */
	@DatabaseField(columnName = "EmailControl", foreign = true, foreignAutoRefresh = true)
	private EmailControlConfiguration mEmailControl;
	
	public void setEmailControl(EmailControlConfiguration value)
	{
		mEmailControl = value;
	}
	public EmailControlConfiguration getEmailControl()
	{
		return mEmailControl;
	}

	
	/**
	 * The enum is saved by constant name, so renaming a RecordedDriverDetailsShown constant breaks
	 * existing rows.
	 */
	@DatabaseField(columnName = "RecordedDriverDetailsShown", dataType = DataType.ENUM_STRING)
	private RecordedDriverDetailsShown mRecordedDriverDetailsShown;
	
	public void setRecordedDriverDetailsShown(RecordedDriverDetailsShown value)
	{
		mRecordedDriverDetailsShown = value;
	}
	public RecordedDriverDetailsShown getRecordedDriverDetailsShown()
	{
		return mRecordedDriverDetailsShown;
	}

	
	@DatabaseField(columnName = "PersonNameHint")
	private String mPersonNameHint;
	
	public void setPersonNameHint(String value)
	{
		mPersonNameHint = value;
	}
	public String getPersonNameHint()
	{
		return mPersonNameHint;
	}

	
	@DatabaseField(columnName = "ClearOnPreviousChanges")
	private boolean mClearOnPreviousChanges;
	
	public void setClearOnPreviousChanges(boolean value)
	{
		mClearOnPreviousChanges = value;
	}
	public boolean getClearOnPreviousChanges()
	{
		return mClearOnPreviousChanges;
	}

	

	public java.lang.Object getProperty(int propertyIndex)
	{
		// For example, index 12 gives 12 + 13 = 25 and 25 - 22 = 3, which returns mPersonName.
		// Index 2 gives -7 and asks the base class for 2 + 13 = 15.
		int indexToUse = propertyIndex + getPropertyCount_SignatureConfiguration();
		if(indexToUse - getPropertyCount() < 0)
			return super.getProperty(indexToUse);
		switch(indexToUse - getPropertyCount())
		{
			case 0:
				return mConditions;
			case 1:
				// The primitive boolean fields are autoboxed to Boolean when they are returned.
				return mFinishAfterSigning;
			case 2:
				return mIsPersonNameEditable;
			case 3:
				return mPersonName;
			case 4:
				return mShowOnBehalfOf;
			case 5:
				return mShowPersonFullName;
			case 6:
				return mShowPrintableName;
			case 7:
				return mShowSignedForBy;
			case 8:
				return mSignedForBy;
			case 9:
				return mEmailControl;
			case 10:
				return mRecordedDriverDetailsShown;
			case 11:
				return mPersonNameHint;
			case 12:
				return mClearOnPreviousChanges;
		}
		// Any index above 21 returns null.
		return null;
	}

	public void setProperty(int propertyIndex, Object value)
	{
		int indexToUse = propertyIndex + getPropertyCount_SignatureConfiguration();
		if(indexToUse - getPropertyCount() < 0)
		{
			super.setProperty(indexToUse, value);
			return;
		}
		switch(indexToUse - getPropertyCount())
		{
			case 0:
				mConditions = KSHelper.getString(value);
				break;
			case 1:
				// The comparison is exact and case-sensitive, so only the text true sets the flag.
				// "True", "1" and null all give false.
				mFinishAfterSigning = value != null ? "true".equals(value.toString()) : false;
				break;
			case 2:
				mIsPersonNameEditable = value != null ? "true".equals(value.toString()) : false;
				break;
			case 3:
				mPersonName = KSHelper.getString(value);
				break;
			case 4:
				mShowOnBehalfOf = value != null ? "true".equals(value.toString()) : false;
				break;
			case 5:
				mShowPersonFullName = value != null ? "true".equals(value.toString()) : false;
				break;
			case 6:
				mShowPrintableName = value != null ? "true".equals(value.toString()) : false;
				break;
			case 7:
				mShowSignedForBy = value != null ? "true".equals(value.toString()) : false;
				break;
			case 8:
				mSignedForBy = KSHelper.getString(value);
				break;
			case 9:
				// KSHelper turns the nested SOAP value into an EmailControlConfiguration, and
				// ORMLite keeps only its id in this row's column.
				mEmailControl = KSHelper.<EmailControlConfiguration>getInstanceFromSoapObject(value, EmailControlConfiguration.class);
				break;
			case 10:
				// valueOf needs an exact constant name. Unknown text throws
				// IllegalArgumentException and stops the rest of the SoapObject constructor's
				// copy.
				mRecordedDriverDetailsShown = value != null ? RecordedDriverDetailsShown.valueOf(value.toString()) : null;
				break;
			case 11:
				mPersonNameHint = KSHelper.getString(value);
				break;
			case 12:
				// Positions above 21 match no case and are ignored without error.
				mClearOnPreviousChanges = value != null ? "true".equals(value.toString()) : false;
				break;
		}
	}

	public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable hashtable, PropertyInfo propertyInfo)
	{
		int indexToUse = propertyIndex + getPropertyCount_SignatureConfiguration();
		if(indexToUse - getPropertyCount() < 0)
		{
			super.getPropertyInfo(indexToUse, hashtable, propertyInfo);
			return;
		}
		// This uses the same offset as getProperty, so each case number here must name the field
		// that the same case returns there.
		switch(indexToUse - getPropertyCount())
		{
			case 0:
				propertyInfo.name = "Conditions";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = String.class;
				break;
			case 1:
				propertyInfo.name = "FinishAfterSigning";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				// Boolean.TYPE is the primitive boolean class, which matches the field
				// declarations.
				propertyInfo.type = Boolean.TYPE;
				break;
			case 2:
				propertyInfo.name = "IsPersonNameEditable";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = Boolean.TYPE;
				break;
			case 3:
				propertyInfo.name = "PersonName";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = String.class;
				break;
			case 4:
				propertyInfo.name = "ShowOnBehalfOf";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = Boolean.TYPE;
				break;
			case 5:
				propertyInfo.name = "ShowPersonFullName";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = Boolean.TYPE;
				break;
			case 6:
				propertyInfo.name = "ShowPrintableName";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = Boolean.TYPE;
				break;
			case 7:
				propertyInfo.name = "ShowSignedForBy";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = Boolean.TYPE;
				break;
			case 8:
				propertyInfo.name = "SignedForBy";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = String.class;
				break;
			case 9:
				propertyInfo.name = "EmailControl";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = EmailControlConfiguration.class;
				break;
			case 10:
				propertyInfo.name = "RecordedDriverDetailsShown";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = RecordedDriverDetailsShown.class;
				break;
			case 11:
				propertyInfo.name = "PersonNameHint";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = String.class;
				break;
			case 12:
				propertyInfo.name = "ClearOnPreviousChanges";
				propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				propertyInfo.type = Boolean.TYPE;
				break;
		}
	}

	private int getPropertyCount_SignatureConfiguration()
	{
		// This value must equal the number of switch cases in the three property methods, or every
		// index shifts.
		return 13;
	}

	public int getPropertyCount()
	{
		// Nine base-class positions plus the thirteen declared here give 22 properties.
		return 9 + getPropertyCount_SignatureConfiguration();
	}

}
