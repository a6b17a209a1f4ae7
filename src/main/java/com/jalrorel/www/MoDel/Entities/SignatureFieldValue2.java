/*
 * Holds a captured signature value as an ORMLite row in tSignatureFieldValue2 and as a KSOAP
 * object. The value covers the capture date and its offset, a person name, who signed for it, the
 * encoded image, an on-behalf flag, a linked email value and a driver-details enum. The SOAP side
 * exposes nine positional properties: position 0 is routed to FieldValueBase2, and positions 1 to
 * 8 map to this class's fields in declaration order. getProperty, setProperty and getPropertyInfo
 * share the same index arithmetic, so the count and all three switches must change together. The
 * SoapObject constructor relies on setProperty to fill fields by position.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tSignatureFieldValue2")
public class SignatureFieldValue2 extends FieldValueBase2 
{	 
	@DatabaseField(columnName = "CaptureDate")
	private java.util.Date mCaptureDate ;
	public void setCaptureDate(java.util.Date captureDate){mCaptureDate = captureDate;}
	public java.util.Date getCaptureDate(){return mCaptureDate;}

	@DatabaseField(columnName = "PersonName")
	private String mPersonName ;
	public void setPersonName(String personName){mPersonName = personName;}
	public String getPersonName(){return mPersonName;}

	@DatabaseField(columnName = "SignedForBy")
	private String mSignedForBy ;
	public void setSignedForBy(String signedForBy){mSignedForBy = signedForBy;}
	public String getSignedForBy(){return mSignedForBy;}

	@DatabaseField(columnName = "EncodedImage")
	private String mEncodedImage ;
	public void setEncodedImage(String encodedImage){mEncodedImage = encodedImage;}
	public String getEncodedImage(){return mEncodedImage;}

	@DatabaseField(columnName = "IsSignedOnBehalfOf")
	private boolean mIsSignedOnBehalfOf ;
	public void setIsSignedOnBehalfOf(boolean isSignedOnBehalfOf){mIsSignedOnBehalfOf = isSignedOnBehalfOf;}
	public boolean getIsSignedOnBehalfOf(){return mIsSignedOnBehalfOf;}

	/**
	 * Stored as a foreign key to the EmailFieldValue2 row; with foreignAutoRefresh, ORMLite loads
	 * that row's fields whenever this entity is read.
	 */
	@DatabaseField(columnName = "Email", foreign = true, foreignAutoRefresh = true)
	private EmailFieldValue2 mEmail ;
	public void setEmail(EmailFieldValue2 email){mEmail = email;}
	public EmailFieldValue2 getEmail(){return mEmail;}

	@DatabaseField(columnName = "CaptureDateOffset")
	private Integer mCaptureDateOffset ;
	public void setCaptureDateOffset(Integer captureDateOffset){mCaptureDateOffset = captureDateOffset;}
	public Integer getCaptureDateOffset(){return mCaptureDateOffset;}

	/**
	 * ENUM_STRING persists the constant's name, so renaming a RecordedDriverDetailsShown constant
	 * stops existing rows from loading.
	 */
	@DatabaseField(dataType = DataType.ENUM_STRING, columnName = "RecordedDriverDetailsShown")
	private RecordedDriverDetailsShown mRecordedDriverDetailsShown ;
	public void setRecordedDriverDetailsShown(RecordedDriverDetailsShown recordedDriverDetailsShown){mRecordedDriverDetailsShown = recordedDriverDetailsShown;}
	public RecordedDriverDetailsShown getRecordedDriverDetailsShown(){return mRecordedDriverDetailsShown;}


	/**
	 * Sets the SOAP type name and namespace used by the KSOAP serializer; the SoapObject
	 * constructor calls this first.
	 */
	public SignatureFieldValue2()
	{
		this.name = "SignatureFieldValue2";
		this.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	}

	/**
	 * Copies properties by position, not by name. Only the first min(source count, 9) entries are
	 * read, so a shorter source leaves later fields at their defaults and extra entries are
	 * ignored. A null source gives an empty instance.
	 */
	public SignatureFieldValue2(SoapObject o){
		this();
		if (o != null){
			int count = Math.min(o.getPropertyCount(), getPropertyCount());
			for (int i = 0; i < count; i++)
				setProperty(i, o.getProperty(i));
		}
	}

	/**
	 * Number of fields declared here; it must match the eight cases in each switch below.
	 */
	private int getPropertyCount_SignatureFieldValue2()
	{
		return 8;
	}

	@Override
	public int getPropertyCount() 
	{
		// The 1 counts the position handled by FieldValueBase2, giving nine in total.
		return 1 + getPropertyCount_SignatureFieldValue2();
	}

	@Override
	public Object getProperty(int propertyIndex) 
	{
		// The arithmetic reduces to childSize = propertyIndex - 1: for index 3, i = 11 and
		// childSize = 2, so SignedForBy is returned.
		int i = propertyIndex + getPropertyCount_SignatureFieldValue2();
		int childSize = i - getPropertyCount();
		// Only index 0 reaches the base class, and it receives the shifted value i (8 for index
		// 0), not the original index.
		if (childSize < 0)
			return super.getProperty(i);

		switch(childSize)
		{
		case 0:
			return mCaptureDate;

		case 1:
			return mPersonName;

		case 2:
			return mSignedForBy;

		case 3:
			return mEncodedImage;

		case 4:
			return mIsSignedOnBehalfOf;

		case 5:
			return mEmail;

		case 6:
			return mCaptureDateOffset;

		case 7:
			return mRecordedDriverDetailsShown;

		}
		// Indexes of 9 or more fall past the switch and yield null.
		return null;
	}

	@Override
	public void setProperty(int propertyIndex, Object value)
	{
		// Uses the same mapping as getProperty, so index 1 writes CaptureDate and index 8 writes
		// RecordedDriverDetailsShown; indexes past 8 change nothing.
		int i = propertyIndex + getPropertyCount_SignatureFieldValue2();
		int childSize = i - getPropertyCount();
		if (childSize < 0)
			super.setProperty(i, value);
		else switch(childSize)
		{
		case 0:
			mCaptureDate = KSHelper.getDate(value);
			break;

		case 1:
			mPersonName = KSHelper.getString(value);
			break;

		case 2:
			mSignedForBy = KSHelper.getString(value);
			break;

		case 3:
			mEncodedImage = KSHelper.getString(value);
			break;

		case 4:
			// Only the exact lowercase text "true" sets the flag; null, "True" or "1" all leave it
			// false.
			mIsSignedOnBehalfOf = (value != null) && "true".equals(value.toString());
			break;

		case 5:
			mEmail = KSHelper.getInstanceFromSoapObject(value, EmailFieldValue2.class);
			break;

		case 6:
			// A null value clears the offset; non-numeric text makes parseInt throw
			// NumberFormatException.
			mCaptureDateOffset = (value != null) ? Integer.parseInt(value.toString()) : null;
			break;

		case 7:
			// valueOf needs the exact constant name and throws IllegalArgumentException for any
			// other text.
			mRecordedDriverDetailsShown = (value != null) ? RecordedDriverDetailsShown.valueOf(value.toString()) : null;
			break;

		}
	}

	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable hashtable, PropertyInfo info)
	{
		// Describes each position with the same index mapping, so the element name, namespace and
		// type the serializer writes line up with what getProperty returns.
		int i = propertyIndex + getPropertyCount_SignatureFieldValue2();
		int childSize = i - getPropertyCount();
		if (childSize < 0)
			super.getPropertyInfo(i, hashtable, info);
		else switch(childSize)
		{
		case 0:
			info.name = "CaptureDate";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = Date.class;
			break;

		case 1:
			info.name = "PersonName";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			break;

		case 2:
			info.name = "SignedForBy";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			break;

		case 3:
			info.name = "EncodedImage";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			break;

		case 4:
			info.name = "IsSignedOnBehalfOf";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = boolean.class;
			break;

		case 5:
			info.name = "Email";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = EmailFieldValue2.class;
			break;

		case 6:
			info.name = "CaptureDateOffset";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = Integer.class;
			break;

		case 7:
			info.name = "RecordedDriverDetailsShown";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = RecordedDriverDetailsShown.class;
			break;

		}
	}
}
