/*
 * Maps a picture record's metadata to an ORMLite table and to a ksoap2 property list: identifier,
 * capture date, file name, comment, size, checksum, damage id, image key and read-only flag. The
 * SOAP constructor feeds incoming properties by position into setProperty. getProperty,
 * setProperty and getPropertyInfo share one index scheme: the class reports 10 properties, index 0
 * is handed to the base type, and indexes 1 to 9 map to the nine own fields in the same order in
 * all three methods. The link to the damage value is stored only in the database and has no SOAP
 * index.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tPictureFieldValue2")
public class PictureFieldValue2 extends FieldValueBase2 {

    @DatabaseField(columnName = "Guid")
    private String mGuid;
    /**
     * foreign = true stores only the referenced DateTimeLocal's id in this row, and
     * foreignAutoRefresh makes ORMLite load the full object whenever this row is read.
     */
    @DatabaseField(columnName = "CaptureDate", foreign = true, foreignAutoRefresh = true)
    private DateTimeLocal mCaptureDate;
    @DatabaseField(columnName = "FileName")
    private String mFileName;
    @DatabaseField(columnName = "Comment")
    private String mComment;
    /**
     * Boxed so a missing size can stay null, unlike the primitive CRC below, which defaults to 0.
     */
    @DatabaseField(columnName = "FileSize")
    private Long mFileSize;
    @DatabaseField(columnName = "CRC")
    private long mCRC;
    @DatabaseField(columnName = "DamageId")
    private String mDamageId;
    @DatabaseField(columnName = "ImageKey")
    private String mImageKey;
    @DatabaseField(columnName = "IsReadOnly")
    private boolean mIsReadOnly;
    /**
     * Database-only link to the owning damage value; no SOAP index reaches it, so the SOAP
     * constructor leaves it null and getProperty never returns it.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private DamageFieldValue2 mfDamageFieldValue2;
    public PictureFieldValue2()
    {
        // Sets the element name and namespace fields inherited from the base type, which identify
        // this object in SOAP exchange.
        this.name = "PictureFieldValue2";
        this.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
    }
    public PictureFieldValue2(SoapObject soapObject)
    {
        this();
        // A null source leaves every field at its default. Copying is by position only, so the
        // source must list its properties in this class's index order. Source properties past
        // getPropertyCount() are ignored, and a shorter source leaves the trailing fields unset.
        if(soapObject != null)
        {
            int size = Math.min(soapObject.getPropertyCount(), getPropertyCount());
            for(int index = 0;index < size;index++)
            {
                setProperty(index,soapObject.getProperty(index));
            }
        }
    }

    public void setGuid(String param){ mGuid = param;  }

    public String getGuid(){ return mGuid; }

    public void setCaptureDate(DateTimeLocal param){ mCaptureDate = param;  }

    public DateTimeLocal getCaptureDate(){ return mCaptureDate; }

    public void setFileName(String param){ mFileName = param;  }

    public String getFileName(){ return mFileName; }

    public void setComment(String param){ mComment = param;  }

    public String getComment(){ return mComment; }

    public void setFileSize(Long param){ mFileSize = param;  }

    public Long getFileSize(){ return mFileSize; }

    public void setCRC(long param){ mCRC = param;  }

    public long getCRC(){ return mCRC; }

    public void setDamageId(String param){ mDamageId = param;  }

    public String getDamageId(){ return mDamageId; }

    public void setImageKey(String param){ mImageKey = param;  }

    public String getImageKey(){ return mImageKey; }

    public void setIsReadOnly(boolean param){ mIsReadOnly = param;  }

    public boolean getIsReadOnly(){ return mIsReadOnly; }

    public void setFDamageFieldValue2(DamageFieldValue2 param){ mfDamageFieldValue2 = param;  }

    public DamageFieldValue2 getFDamageFieldValue2(){ return mfDamageFieldValue2; }
    /**
     * Number of fields this class adds itself; the three index methods subtract the total from it
     * to find where the own fields start.
     */
    private int getPropertyCount_PictureFieldValue2() {
        return 9;
    }

    /* (non-Javadoc)
	 * @see com.jalrorel.www.MoDel.Entities.FieldValueBase2#getPropertyCount()
	 */
    @Override
    public int getPropertyCount() {
        // Total count seen by callers; with 9 own fields this leaves one slot, index 0, that is
        // routed to the base type.
        return 10;
    }

    @Override
    public Object getProperty (int index)
	{
        // negative indexes belong to the superclass properties
        int relative = index + getPropertyCount_PictureFieldValue2() - getPropertyCount();
		// Example: index 0 gives relative -1 and is delegated with 0 + 9 = 9, while index 5 gives
		// relative 4 and returns mFileSize.
		if(relative < 0){
			return super.getProperty(index + getPropertyCount_PictureFieldValue2());
        }
		switch(relative)
	    {

		    case 0: 
		    {
		    	return mGuid;
		    }
		    case 1: 
		    {
		    	return mCaptureDate;
		    }
		    case 2: 
		    {
		    	return mFileName;
		    }
		    case 3: 
		    {
		    	return mComment;
		    }
		    case 4: 
		    {
		    	return mFileSize;
		    }
		    case 5: 
		    {
		    	// Boxes the primitive checksum to fit the Object return; a CRC that was never set
		    	// comes back as 0, not null.
		    	return (Long)mCRC;
		    }
		    case 6: 
		    {
		    	return mDamageId;
		    }
		    case 7: 
		    {
		    	return mImageKey;
		    }
		    case 8: 
		    {
		    	return mIsReadOnly;
		    }
		    // Indexes above 9 fall here and yield null.
		    default: return null;
	    }
    }

    @Override
    public void setProperty(int index, Object value)
    {
        // Uses the same offset as getProperty, so a given index reads and writes the same field.
        int relative = index + getPropertyCount_PictureFieldValue2() - getPropertyCount();
        if(relative < 0){
            super.setProperty(index + getPropertyCount_PictureFieldValue2(), value);
            return;
        }
        switch (relative) {

            case 0:
            {
                mGuid = KSHelper.getString(value);
                break;
            }
            case 1:
            {
                mCaptureDate = KSHelper.getInstanceFromSoapObject(value, DateTimeLocal.class);
                break;
            }
            case 2:
            {
                mFileName = KSHelper.getString(value);
                break;
            }
            case 3:
            {
                mComment = KSHelper.getString(value);
                break;
            }
            case 4:
            {
                // Null stays null; any other value is parsed from its text, and non-numeric text
                // throws NumberFormatException.
                mFileSize = value != null ? Long.parseLong(value.toString()) : null;
                break;
            }
            case 5:
            {
                // Unlike FileSize there is no null check: the value must be non-null numeric text
                // or this throws.
                mCRC = Long.parseLong(value.toString());
                break;
            }
            case 6:
            {
                mDamageId = KSHelper.getString(value);
                break;
            }
            case 7:
            {
                mImageKey = KSHelper.getString(value);
                break;
            }
            case 8:
            {
                // Only the exact text "true" sets the flag; any other text, including "True",
                // clears it, and a null value throws because toString is called on it.
                mIsReadOnly = "true".equals(value.toString());
                break;
            }
        }
	}

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        // Fills the name, namespace and Java type for the same index layout that getProperty uses;
        // indexes above 9 leave info untouched.
        int relative = index + getPropertyCount_PictureFieldValue2() - getPropertyCount();
        if(relative < 0){
            super.getPropertyInfo(index + getPropertyCount_PictureFieldValue2(), properties, info);
			return;
        }
        switch(relative){

		    case 0: 
		    {
			    info.name = "Guid";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            info.type = String.class;
		        break; 
		    }
		    case 1: 
		    {
			    info.name = "CaptureDate";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            info.type = DateTimeLocal.class;
		        break; 
		    }
		    case 2: 
		    {
			    info.name = "FileName";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            info.type = String.class;
		        break; 
		    }
		    case 3: 
		    {
			    info.name = "Comment";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            info.type = String.class;
		        break; 
		    }
		    case 4: 
		    {
			    info.name = "FileSize";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            info.type = Long.class;
		        break; 
		    }
		    case 5: 
		    {
			    info.name = "CRC";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            // Long.TYPE is the primitive long class, matching mCRC, whereas FileSize above
	            // reports the boxed Long.class.
	            info.type = Long.TYPE;
		        break; 
		    }
		    case 6: 
		    {
			    info.name = "DamageId";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            info.type = String.class;
		        break; 
		    }
		    case 7: 
		    {
			    info.name = "ImageKey";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            info.type = String.class;
		        break; 
		    }
		    case 8: 
		    {
			    info.name = "IsReadOnly";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            info.type = Boolean.TYPE;
		        break; 
		    }
		    default: 
		    {
		    	break;
		    }

        }

    }

}
