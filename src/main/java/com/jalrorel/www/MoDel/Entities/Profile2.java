/*
 * Holds a profile's settings as an ORMLite row and as ksoap2 properties: form ids, device type,
 * profile source, and flags for required forms, immediate upload and send-job activity. It reports
 * 8 properties. Indexes 0 and 1 are handed to the base type, and indexes 2 to 7 map to the six own
 * fields in the same order in getProperty, setProperty and getPropertyInfo. The SOAP constructor
 * pushes incoming properties through setProperty by position, so incoming data must follow that
 * order.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tProfile2")
public class Profile2 extends BusinessEntity2 {

    /**
     * SERIALIZABLE stores the whole long array as one serialized column value rather than as
     * separate rows.
     */
    @DatabaseField(columnName = "FormIds", dataType = DataType.SERIALIZABLE)
    private long[] mFormIds;
    @DatabaseField(columnName = "AllFormsRequired")
    private boolean mAllFormsRequired;
    /**
     * ENUM_STRING stores the enum constant's name, so stored rows depend on the DeviceType
     * constant names staying the same.
     */
    @DatabaseField(columnName = "DeviceType", dataType = DataType.ENUM_STRING)
    private DeviceType mDeviceType;
    @DatabaseField(columnName = "ImmediatelyUpload")
    private boolean mImmediatelyUpload;
    @DatabaseField(columnName = "ProfileSource", dataType = DataType.ENUM_STRING)
    private VehicleSource mProfileSource;
    @DatabaseField(columnName = "SendJobActive")
    private boolean mSendJobActive;
    public Profile2()
    {
        this.name = "Profile2";
        this.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
    }
    public Profile2(SoapObject soapObject)
    {
        this();
        if(soapObject != null)
        {
            // A null source leaves the defaults; only the first min(source count, 8) properties
            // are copied.
            int size = Math.min(soapObject.getPropertyCount(), getPropertyCount());
            for(int index = 0;index < size;index++)
            {
                setProperty(index,soapObject.getProperty(index));
            }
        }
    }

    public void setFormIds(long[] param){ mFormIds = param;  }

    public long[] getFormIds(){ return mFormIds; }

    public void setAllFormsRequired(boolean param){ mAllFormsRequired = param;  }

    public boolean getAllFormsRequired(){ return mAllFormsRequired; }

    public void setDeviceType(DeviceType param){ mDeviceType = param;  }

    public DeviceType getDeviceType(){ return mDeviceType; }

    public void setImmediatelyUpload(boolean param){ mImmediatelyUpload = param;  }

    public boolean getImmediatelyUpload(){ return mImmediatelyUpload; }

    public void setProfileSource(VehicleSource param){ mProfileSource = param;  }

    public VehicleSource getProfileSource(){ return mProfileSource; }

    public void setSendJobActive(boolean param){ mSendJobActive = param;  }

    public boolean getSendJobActive(){ return mSendJobActive; }
    private int getPropertyCount_Profile2() {
        return 6;
    }

    /* (non-Javadoc)
	 * @see com.jalrorel.www.MoDel.Entities.BusinessEntity2#getPropertyCount()
	 */
    @Override
    public int getPropertyCount() {
        // Two base-type slots plus the six own fields give 8.
        return 2 + getPropertyCount_Profile2();
    }

    @Override
    public Object getProperty (int index)
	{
        // negative indexes belong to the superclass properties
        int relative = index + getPropertyCount_Profile2() - getPropertyCount();
		// Example: index 1 gives relative -1 and is delegated with 1 + 6 = 7, while index 2 gives
		// relative 0 and returns mFormIds.
		if(relative < 0){
			return super.getProperty(index + getPropertyCount_Profile2());
        }
		switch(relative)
	    {

		    case 0: 
		    {
		    	// Returns the stored array itself rather than a copy.
		    	return mFormIds;
		    }
		    case 1: 
		    {
		    	return mAllFormsRequired;
		    }
		    case 2: 
		    {
		    	return mDeviceType;
		    }
		    case 3: 
		    {
		    	return mImmediatelyUpload;
		    }
		    case 4: 
		    {
		    	return mProfileSource;
		    }
		    case 5: 
		    {
		    	return mSendJobActive;
		    }
		    default: return null;
	    }
    }

    @Override
    public void setProperty(int index, Object value)
    {
        // Uses the same offset as getProperty, so reads and writes of an index reach the same
        // field.
        int relative = index + getPropertyCount_Profile2() - getPropertyCount();
        if(relative < 0){
            super.setProperty(index + getPropertyCount_Profile2(), value);
            return;
        }
        switch (relative) {

            case 0:
            {
                // Cleared first so that a null value leaves no earlier array behind.
                mFormIds = null;
                if(value != null)
                {
                	// The value must be a SoapObject whose child properties are the ids; any other
                	// type throws ClassCastException. Example: children "4" and "9" give {4, 9},
                	// and no children give an empty array.
                	SoapObject soapObject = (SoapObject)value;
                	int count = soapObject.getPropertyCount();
                	mFormIds = new long[count];
                	for(int index2 = 0;index2 < count;index2++)
                	{
                		long x;
                        x  = Long.parseLong(soapObject.getProperty(index2).toString());
                		mFormIds[index2] = x;
                	}


                }
                break;
            }
            case 1:
            {
                // Only the exact text "true" sets the flag; a null value throws because toString
                // is called on it.
                mAllFormsRequired = "true".equals(value.toString());
                break;
            }
            case 2:
            {
                // The text must match a DeviceType constant name exactly, otherwise valueOf throws
                // IllegalArgumentException; null leaves the field null.
                mDeviceType = value != null ? DeviceType.valueOf(value.toString()) : null;
                break;
            }
            case 3:
            {
                mImmediatelyUpload = "true".equals(value.toString());
                break;
            }
            case 4:
            {
                // Same rule as DeviceType, checked against the VehicleSource constant names.
                mProfileSource = value != null ? VehicleSource.valueOf(value.toString()) : null;
                break;
            }
            case 5:
            {
                mSendJobActive = "true".equals(value.toString());
                break;
            }
        }
	}

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        int relative = index + getPropertyCount_Profile2() - getPropertyCount();
        if(relative < 0){
            super.getPropertyInfo(index + getPropertyCount_Profile2(), properties, info);
			return;
        }
        switch(relative){

		    case 0: 
		    {
			    info.name = "FormIds";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            // Reports the primitive long array type for FormIds, matching the field.
	            info.type = long[].class;
		        break; 
		    }
		    case 1: 
		    {
			    info.name = "AllFormsRequired";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            info.type = Boolean.TYPE;
		        break; 
		    }
		    case 2: 
		    {
			    info.name = "DeviceType";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            info.type = DeviceType.class;
		        break; 
		    }
		    case 3: 
		    {
			    info.name = "ImmediatelyUpload";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            info.type = Boolean.TYPE;
		        break; 
		    }
		    case 4: 
		    {
			    info.name = "ProfileSource";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            info.type = VehicleSource.class;
		        break; 
		    }
		    case 5: 
		    {
			    info.name = "SendJobActive";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            info.type = Boolean.TYPE;
		        break; 
		    }
		    // Relative indexes above 5 leave info unchanged.
		    default: 
		    {
		    	break;
		    }

        }

    }

}
