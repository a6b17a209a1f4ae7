package org.datacontract.schemas._2004._07.MoDel_Framework_Faults;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Stored in its own ORMLite table. The column is "Message1" while the SOAP element is "Message",
 * so the two names change independently.
 */
@DatabaseTable(tableName = "tAlreadyDeliveredFault")
public class AlreadyDeliveredFault extends Fault
{
    @DatabaseField(columnName = "Message1")
    private String mMessage1;

    public AlreadyDeliveredFault ()
    {
        super ();
        // This overwrites the name that Fault's constructor set, so it must come after super() for
        // the element to carry this subclass's name.
        name = "AlreadyDeliveredFault";
        namespace = "http://schemas.datacontract.org/2004/07/MoDel.Framework.Faults";
    }

    public AlreadyDeliveredFault (SoapObject soapObject)
    {
        this ();
        if(soapObject == null)
        {
            return;
        }
        // Copies by position through this class's setProperty, so source properties 2 and 3 become
        // Code and Message. A shorter source leaves the rest null.
        int size = Math.min (soapObject.getPropertyCount (), getPropertyCount ());
        for (int i = 0; i < size; i++)
        {
            setProperty (i, soapObject.getProperty (i));
        }
    }
    public void setMessage1 (String message1)
    {
        mMessage1 = message1;
    }
    public String getMessage1 ()
    {
        return mMessage1;
    }

    /**
     * Index 3 gives 3 + 1 − 4 = 0, Message. Index 2 gives order −1; Fault then adds its own 1
     * while getPropertyCount() still returns 4, so 3 − 4 = 0 yields Code. Indexes 0 and 1 give
     * null.
     */
    @Override
    public Object getProperty(int index)
    {
        // Shift the index so that this class's own properties come last
        index += getPropertyCount_AlreadyDeliveredFault ();
        // We have four properties / attributes (including those of org.datacontract.schemas._2004._07.MoDel_Framework_Faults.Fault that extends SoapObject)
        int order = index - getPropertyCount (); // order is negative if querying properties from org.datacontract.schemas._2004._07.MoDel_Framework_Faults.Fault
        if(order < 0)
        {
            // Querying properties from org.datacontract.schemas._2004._07.MoDel_Framework_Faults.Fault
            return super.getProperty(index);
        }
        switch(order)
        {
            case 0:
                return mMessage1;
        }
        return null;
    }

    @Override
    public void setProperty(int index, Object value)
    {
        // Shift the index so that this class's own properties come last
        index += getPropertyCount_AlreadyDeliveredFault ();
        int order = index - getPropertyCount (); // order is negative if querying properties from org.datacontract.schemas._2004._07.MoDel_Framework_Faults.Fault
        if(order < 0)
        {
            // Querying properties from org.datacontract.schemas._2004._07.MoDel_Framework_Faults.Fault
            super.setProperty(index, value);
        }
        else
        {
            switch(order)
            {
                case 0:
                    // Non-primitive values become an empty string, and null stays null.
                    mMessage1 = KSHelper.getString(value);
                    break;
            }
        }
    }
    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable ht, PropertyInfo info)
    {
        // Shift the index so that this class's own properties come last
        index += getPropertyCount_AlreadyDeliveredFault ();
        int order = index - getPropertyCount (); // order is negative if querying properties from org.datacontract.schemas._2004._07.MoDel_Framework_Faults.Fault
        if(order < 0)
        {
            // Querying properties from org.datacontract.schemas._2004._07.MoDel_Framework_Faults.Fault
            super.getPropertyInfo(index, ht, info);
        }
        else
        {
            switch(order)
            {
                case 0:
                    info.name = "Message";
                    info.namespace = "http://schemas.datacontract.org/2004/07/MoDel.Framework.Faults";
                    info.type = String.class;
                    break;
            }
        }
    }

    private int getPropertyCount_AlreadyDeliveredFault ()
    {
        return 1;
    }

    @Override
    public int getPropertyCount()
    {
        // 1 here plus Fault's 3 gives 4; Fault's own shift relies on this total through the
        // virtual call.
        return getPropertyCount_AlreadyDeliveredFault () + super.getPropertyCount ();
    }
}
