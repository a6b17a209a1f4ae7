/*
 * Holds layout preferences as a row in tPreferredLayout and as a ksoap2 SoapObject: a fill-parent
 * flag and an optional preferred height and width. The SOAP constructor copies incoming properties
 * by position through setProperty. getProperty, setProperty and getPropertyInfo share the order
 * FillParent, PreferredHeight, PreferredWidth at indexes 0 to 2, with no base-type properties.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tPreferredLayout")
public class PreferredLayout extends SoapObject {

    @DatabaseField(columnName = "FillParent")
    private boolean mFillParent;
    @DatabaseField(columnName = "PreferredHeight")
    private Integer mPreferredHeight;
    @DatabaseField(columnName = "PreferredWidth")
    private Integer mPreferredWidth;
    public PreferredLayout()
    {
        // Passes the namespace first and the element name second to the SoapObject constructor.
        super("http://www.ebbon-fleet.com/MoDel/Entities","PreferredLayout");
    }
    public PreferredLayout(SoapObject soapObject)
    {
        this();
        if(soapObject != null)
        {
            // Copies at most three properties by position; a null source leaves all fields at
            // their defaults.
            int size = Math.min(soapObject.getPropertyCount(), getPropertyCount());
            for(int index = 0;index < size;index++)
            {
                setProperty(index,soapObject.getProperty(index));
            }
        }
    }

    public void setFillParent(boolean param){ mFillParent = param;  }

    public boolean getFillParent(){ return mFillParent; }

    public void setPreferredHeight(Integer param){ mPreferredHeight = param;  }

    public Integer getPreferredHeight(){ return mPreferredHeight; }

    public void setPreferredWidth(Integer param){ mPreferredWidth = param;  }

    public Integer getPreferredWidth(){ return mPreferredWidth; }
    private int getPropertyCount_PreferredLayout() {
        return 3;
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    @Override
    public Object getProperty (int index)
	{
        // The own count equals the total, so relative equals index. For example, index 1 returns
        // mPreferredHeight, and anything outside 0 to 2 returns null.
        int relative = index + getPropertyCount_PreferredLayout() - getPropertyCount();
		switch(relative)
	    {

		    case 0: 
		    {
		    	return mFillParent;
		    }
		    case 1: 
		    {
		    	return mPreferredHeight;
		    }
		    case 2: 
		    {
		    	return mPreferredWidth;
		    }
		    default: return null;
	    }
    }

    @Override
    public void setProperty(int index, Object value)
    {
        int relative = index + getPropertyCount_PreferredLayout() - getPropertyCount();
        switch (relative) {

            case 0:
            {
                // Only the exact text "true" sets the flag; a null value throws because toString
                // is called on it.
                mFillParent = "true".equals(value.toString());
                break;
            }
            case 1:
            {
                // Null keeps the height unset; other values are parsed as decimal integers, and
                // any other text throws NumberFormatException.
                mPreferredHeight = value != null ? Integer.parseInt(value.toString()) : null;
                break;
            }
            case 2:
            {
                mPreferredWidth = value != null ? Integer.parseInt(value.toString()) : null;
                break;
            }
        }
	}

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        int relative = index + getPropertyCount_PreferredLayout() - getPropertyCount();
        switch(relative){

		    case 0: 
		    {
			    info.name = "FillParent";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            // Reports the primitive boolean type to match mFillParent; the two sizes report
	            // boxed Integer because they may be null.
	            info.type = Boolean.TYPE;
		        break; 
		    }
		    case 1: 
		    {
			    info.name = "PreferredHeight";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            info.type = Integer.class;
		        break; 
		    }
		    case 2: 
		    {
			    info.name = "PreferredWidth";
			    info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	            info.type = Integer.class;
		        break; 
		    }
		    default: 
		    {
		    	break;
		    }

        }

    }

}
