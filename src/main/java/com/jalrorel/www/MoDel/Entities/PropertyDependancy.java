/*
 * Pairs a scope with a source property name, stored as a row in tPropertyDependancy and exchanged
 * as a two-property ksoap2 SoapObject. The SOAP constructor copies incoming properties by position
 * through setProperty. getProperty, setProperty and getPropertyInfo share the order Scope at index
 * 0 and SourceProperty at index 1, with no base-type properties.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tPropertyDependancy")
public class PropertyDependancy extends SoapObject {

    @DatabaseField(columnName = "Scope")
    private String mScope;
    @DatabaseField(columnName = "SourceProperty")
    private String mSourceProperty;
    public PropertyDependancy()
    {
        super("http://www.ebbon-fleet.com/MoDel/Entities","PropertyDependancy");
    }
    public PropertyDependancy(SoapObject soapObject)
    {
        this();
        if(soapObject != null)
        {
            // Copies at most two properties by position; a null source leaves both fields null.
            int size = Math.min(soapObject.getPropertyCount(), getPropertyCount());
            for(int index = 0;index < size;index++)
            {
                setProperty(index,soapObject.getProperty(index));
            }
        }
    }

    public void setScope(String param){ mScope = param;  }

    public String getScope(){ return mScope; }

    public void setSourceProperty(String param){ mSourceProperty = param;  }

    public String getSourceProperty(){ return mSourceProperty; }
    private int getPropertyCount_PropertyDependancy() {
        return 2;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public Object getProperty (int index)
	{
        // The own count equals the total, so relative is the index itself; indexes other than 0
        // and 1 return null.
        int relative = index + getPropertyCount_PropertyDependancy() - getPropertyCount();
		switch(relative)
	    {

		    case 0: 
		    {
		    	return mScope;
		    }
		    case 1: 
		    {
		    	return mSourceProperty;
		    }
		    default: return null;
	    }
    }

    @Override
    public void setProperty(int index, Object value)
    {
        int relative = index + getPropertyCount_PropertyDependancy() - getPropertyCount();
        switch (relative) {

            case 0:
            {
                // Converted through KSHelper.getString; setProperty silently ignores indexes other
                // than 0 and 1.
                mScope = KSHelper.getString(value);
                break;
            }
            case 1:
            {
                mSourceProperty = KSHelper.getString(value);
                break;
            }
        }
	}

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        int relative = index + getPropertyCount_PropertyDependancy() - getPropertyCount();
        // Both entries report String type; any other index leaves info unchanged.
        switch(relative){

		    case 0: 
		    {
			    info.name = "Scope";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            info.type = String.class;
		        break; 
		    }
		    case 1: 
		    {
			    info.name = "SourceProperty";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            info.type = String.class;
		        break; 
		    }
		    default: 
		    {
		    	break;
		    }

        }

    }

}
