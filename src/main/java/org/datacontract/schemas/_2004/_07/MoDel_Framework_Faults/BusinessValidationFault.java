/*
 * Holds a business-validation fault's message and a two-dimensional table of result strings,
 * exposed to kSOAP through index-based accessors and to ORMLite as table columns. getPropertyCount
 * reports four slots, and every accessor adds two to the index before subtracting four. So slot 2
 * is the message, slot 3 is the results table, and slots 0 and 1 read as null, ignore writes and
 * leave PropertyInfo unchanged. Unlike GeneralFault and the other Fault subclasses here, it
 * extends SoapObject directly and has no Code.
 */
package org.datacontract.schemas._2004._07.MoDel_Framework_Faults;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tBusinessValidationFault")
public class BusinessValidationFault extends SoapObject
{
    @DatabaseField(columnName = "Message1")
    private String mMessage1;
    /**
     * SERIALIZABLE makes ORMLite store the whole jagged array as one serialized Java object.
     */
    @DatabaseField(columnName = "ValidationResults", dataType = DataType.SERIALIZABLE)
    private String[][] mValidationResults;

    public BusinessValidationFault ()
    {
        super ("http://schemas.datacontract.org/2004/07/MoDel.Framework.Faults", "BusinessValidationFault");
    }

    public BusinessValidationFault (SoapObject soapObject)
    {
        // Copies incoming properties by position, up to four; an incoming object with three
        // properties sets only the message, from its third property, and leaves the results null.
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
    public void setMessage1 (String message1)
    {
        mMessage1 = message1;
    }
    public String getMessage1 ()
    {
        return mMessage1;
    }
    public void setValidationResults (String[][] validationResults)
    {
        mValidationResults = validationResults;
    }
    public String[][] getValidationResults ()
    {
        return mValidationResults;
    }

    @Override
    public Object getProperty(int index)
    {
        // Shift the index so that this class's own properties come last
        index += getPropertyCount_BusinessValidationFault ();
        // We have four properties / attributes, the last two of them our own
        switch(index - getPropertyCount ())
        {
            case 0:
                return mMessage1;
            case 1:
                return mValidationResults;
        }
        return null;
    }

    @Override
    public void setProperty(int index, Object value)
    {
        // Shift the index so that this class's own properties come last
        index += getPropertyCount_BusinessValidationFault ();
        // Worked example: index 3 becomes 5, and 5 minus 4 gives order 1, the results table.
        int order = index - getPropertyCount ();
        switch (order)
        {
            case 0:
                mMessage1 = KSHelper.getString(value);
                break;
            case 1:
                // Clearing first means a null value leaves no table from an earlier call behind.
                mValidationResults = null;
                // A value or row that is not a SoapObject fails the casts below with
                // ClassCastException.
                if(value != null)
                {
                    // The array arrives as a SoapObject whose properties are the rows
                    SoapObject soapObject = ((SoapObject)value);
                    int arraySize = soapObject.getPropertyCount ();
                    mValidationResults = new String[arraySize][];
                    for (int i = 0; i < arraySize; i++)
                    {
                        // Each row is itself a SoapObject holding the strings
                        SoapObject row = (SoapObject) soapObject.getProperty(i);
                        // The outer array matches the row count, and a null row leaves its entry
                        // null rather than an empty array.
                        if(row != null)
                        {
                            int rowSize = row.getPropertyCount ();
                            String[] rowArray = new String[rowSize];
                            for (int j = 0; j < rowSize; j++)
                            {
                                // getString keeps null as null, keeps the text of a SoapPrimitive
                                // and turns any other object, such as a nested SoapObject cell,
                                // into an empty string.
                                rowArray[j] = KSHelper.getString(row.getProperty(j));
                            }
                            mValidationResults[i] = rowArray;
                        }
                    }
                }
                break;
        }
    }
    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable ht, PropertyInfo info)
    {
        // Shift the index so that this class's own properties come last
        index += getPropertyCount_BusinessValidationFault ();
        switch (index - getPropertyCount ())
        {
            case 0:
                // The wire name is Message, even though the field and accessors say Message1.
                info.name = "Message";
                info.namespace = "http://schemas.datacontract.org/2004/07/MoDel.Framework.Faults";
                info.type = String.class;
                break;
            case 1:
                info.name = "ValidationResults";
                info.namespace = "http://schemas.datacontract.org/2004/07/MoDel.Framework.Faults";
                info.type = String[][].class;
                break;
        }
    }

    private int getPropertyCount_BusinessValidationFault ()
    {
        return 2;
    }

    @Override
    public int getPropertyCount()
    {
        // Two own properties plus two leading slots that hold nothing in this class.
        return getPropertyCount_BusinessValidationFault () + 2;
    }
}
