package org.datacontract.schemas._2004._07.MoDel_Framework_Faults;

import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tInvalidVersionFault")
public class InvalidVersionFault extends Fault
{
    public InvalidVersionFault ()
    {
        super ();
        // This overwrites the name that Fault's constructor set, so it must come after super() for
        // the element to carry this subclass's name.
        name = "InvalidVersionFault";
        namespace = "http://schemas.datacontract.org/2004/07/MoDel.Framework.Faults";
    }

    public InvalidVersionFault (SoapObject soapObject)
    {
        this ();
        if(soapObject == null)
        {
            return;
        }
        // Copies up to three properties by position; only position 2, Code, holds a value.
        int size = Math.min (soapObject.getPropertyCount (), getPropertyCount ());
        for (int i = 0; i < size; i++)
        {
            setProperty (i, soapObject.getProperty (i));
        }
    }

    /**
     * The shift is 0, so all three slots are Fault's. Index 2 reaches Fault as 2 + 1 − 3 = 0,
     * Code, and index 3 or more gives null.
     */
    @Override
    public Object getProperty(int index)
    {
        // This class adds no properties of its own
        index += getPropertyCount_InvalidVersionFault ();
        // We have three properties / attributes, all of them from org.datacontract.schemas._2004._07.MoDel_Framework_Faults.Fault
        if(index - getPropertyCount () < 0)
        {
            // Querying properties from org.datacontract.schemas._2004._07.MoDel_Framework_Faults.Fault
            return super.getProperty(index);
        }
        return null;
    }

    @Override
    public void setProperty(int index, Object value)
    {
        // This class adds no properties of its own
        index += getPropertyCount_InvalidVersionFault ();
        // Indexes of 3 or more are ignored.
        if(index - getPropertyCount () < 0)
        {
            // Querying properties from org.datacontract.schemas._2004._07.MoDel_Framework_Faults.Fault
            super.setProperty(index, value);
        }
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable ht, PropertyInfo info)
    {
        // This class adds no properties of its own
        index += getPropertyCount_InvalidVersionFault ();
        if(index - getPropertyCount () < 0)
        {
            // Querying properties from org.datacontract.schemas._2004._07.MoDel_Framework_Faults.Fault
            super.getPropertyInfo(index, ht, info);
        }
    }

    private int getPropertyCount_InvalidVersionFault ()
    {
        return 0;
    }

    @Override
    public int getPropertyCount()
    {
        // 0 plus Fault's 3; Fault's own shift relies on this total through the virtual call.
        return getPropertyCount_InvalidVersionFault () + super.getPropertyCount ();
    }
}
