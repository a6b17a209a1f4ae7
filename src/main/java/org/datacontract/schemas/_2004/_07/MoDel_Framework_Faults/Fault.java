/*
 * Maps the Code element of a service fault between kSOAP property indexes and an Integer field,
 * and marks the class as an ORMLite table with a Code column. For a plain Fault, getPropertyCount
 * reports three slots, and each accessor adds one to the index before subtracting that count. So
 * only slot 2 reaches mCode, while slots 0 and 1 read as null and ignore writes. The SoapObject
 * constructor copies incoming properties by position, so an incoming property lands in mCode only
 * when it is third.
 */
package org.datacontract.schemas._2004._07.MoDel_Framework_Faults;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tFault")
public class Fault extends SoapObject
{
    @DatabaseField(columnName = "Code")
    private Integer mCode;

    public Fault ()
    {
        super ("http://schemas.datacontract.org/2004/07/MoDel.Framework.Faults", "Fault");
    }


    public Fault (SoapObject soapObject)
    {
        this ();
        if(soapObject == null)
        {
            return;
        }
        int size = Math.min (soapObject.getPropertyCount (), getPropertyCount ());
        for (int i = 0; i < size; i++)
        {
            setProperty (i, soapObject.getProperty (i));
        }
    }

    public void setCode (Integer code)
    {
        mCode = code;
    }

    public Integer getCode ()
    {
        return mCode;
    }

    @Override
    public Object getProperty(int index)
    {
        // Shift the index so that this class's own properties come last
        index += getPropertyCount_Fault ();
        // We have three properties / attributes
        switch(index - getPropertyCount ())
        {
            // 0: mCode
            case 0:
                return mCode;
        }
        return null;
    }

    @Override
    public void setProperty(int index, Object value)
    {
        // Shift the index so that this class's own properties come last
        index += getPropertyCount_Fault ();
        if(index - getPropertyCount () == 0)
        {
            // A value whose text is not a decimal integer makes parseInt throw
            // NumberFormatException, which escapes the copying constructor.
            mCode = (value == null ? null : Integer.parseInt(value.toString ()));
        }
    }
    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable ht, PropertyInfo info)
    {
        // Shift the index so that this class's own properties come last
        index += getPropertyCount_Fault ();
        // For any other index, info is left exactly as the caller passed it.
        if(index - getPropertyCount () == 0)
        {
            info.name = "Code";
            info.namespace = "http://schemas.datacontract.org/2004/07/MoDel.Framework.Faults";
            info.type = Integer.class;
        }
    }

    private int getPropertyCount_Fault ()
    {
        return 1;
    }

    @Override
    public int getPropertyCount()
    {
        return getPropertyCount_Fault () + 2;
    }
}
