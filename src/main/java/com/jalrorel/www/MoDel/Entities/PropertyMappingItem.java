/*
 * Holds one mapping entry, a string key tied to a PropertyDependancy, stored in
 * tPropertyMappingItem and exchanged as a two-property ksoap2 SoapObject. Index 0 is the key and
 * index 1 the dependency in getProperty, setProperty and getPropertyInfo. The link to the owning
 * ControlConfigurationBase exists only in the database.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tPropertyMappingItem")
public class PropertyMappingItem extends SoapObject {

    @DatabaseField(columnName = "Key")
    private String mKey;
    /**
     * The column holds only the dependency row's id, so the dependency is saved in its own table;
     * foreignAutoRefresh loads the full PropertyDependancy when this row is read.
     */
    @DatabaseField(columnName = "Value", foreign = true, foreignAutoRefresh = true)
    private PropertyDependancy mValue;
    /**
     * Database-only back link to the owning configuration; no SOAP index reaches it, so SOAP
     * copies leave it null.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ControlConfigurationBase mfControlConfigurationBase;
    public PropertyMappingItem()
    {
        super("http://www.ebbon-fleet.com/MoDel/Entities",">PropertyMapping>Item");
    }
    public PropertyMappingItem(SoapObject soapObject)
    {
        this();
        if(soapObject != null)
        {
            // Copies at most two properties by position; a null source leaves the key and value
            // null.
            int size = Math.min(soapObject.getPropertyCount(), getPropertyCount());
            for(int index = 0;index < size;index++)
            {
                setProperty(index,soapObject.getProperty(index));
            }
        }
    }

    public void setKey(String param){ mKey = param;  }

    public String getKey(){ return mKey; }

    public void setValue(PropertyDependancy param){ mValue = param;  }

    public PropertyDependancy getValue(){ return mValue; }

    public void setFControlConfigurationBase(ControlConfigurationBase param){ mfControlConfigurationBase = param;  }

    public ControlConfigurationBase getFControlConfigurationBase(){ return mfControlConfigurationBase; }
    private int getPropertyCount_PropertyMappingItem() {
        return 2;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public Object getProperty (int index)
	{
        // The relative value equals the index here; out-of-range indexes return null.
        int relative = index + getPropertyCount_PropertyMappingItem() - getPropertyCount();
		switch(relative)
	    {

		    case 0: 
		    {
		    	return mKey;
		    }
		    case 1: 
		    {
		    	return mValue;
		    }
		    default: return null;
	    }
    }

    @Override
    public void setProperty(int index, Object value)
    {
        int relative = index + getPropertyCount_PropertyMappingItem() - getPropertyCount();
        switch (relative) {

            case 0:
            {
                mKey = KSHelper.getString(value);
                break;
            }
            case 1:
            {
                // The nested SOAP value is turned into a PropertyDependancy through
                // KSHelper.getInstanceFromSoapObject, the same route PictureFieldValue2 uses for
                // its capture date.
                mValue = KSHelper.getInstanceFromSoapObject(value, PropertyDependancy.class);
                break;
            }
        }
	}

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        int relative = index + getPropertyCount_PropertyMappingItem() - getPropertyCount();
        switch(relative){

		    case 0: 
		    {
			    info.name = "Key";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            info.type = String.class;
		        break; 
		    }
		    case 1: 
		    {
			    info.name = "Value";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            info.type = PropertyDependancy.class;
		        break; 
		    }
		    default: 
		    {
		    	break;
		    }

        }

    }

}
