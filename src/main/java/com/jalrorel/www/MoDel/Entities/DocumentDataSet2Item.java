/*
 * Represents one key/value entry as both a SOAP object and an ORMLite row: a String key plus a
 * FieldValueBase2 value stored as a foreign reference. SOAP serialization walks positions 0 and 1
 * through getPropertyCount, getProperty and getPropertyInfo. The constructor that takes a
 * SoapObject fills both fields by calling setProperty in position order, so all four methods must
 * agree on that order.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tDocumentDataSet2Item")
public class DocumentDataSet2Item extends SoapObject {

    @DatabaseField(columnName = "Key")
    private String mKey;
    /**
     * ORMLite keeps only the value's id in this column and, because of foreignAutoRefresh, reloads
     * the whole FieldValueBase2 whenever this row is read.
     */
    @DatabaseField(columnName = "Value", foreign = true, foreignAutoRefresh = true)
    private FieldValueBase2 mValue;

    public DocumentDataSet2Item() {
        super("http://www.ebbon-fleet.com/MoDel/Entities", ">DocumentDataSet2>Item");
    }

    /**
     * Copies properties by position, not by name, stopping at the smaller of the two counts; a
     * null source leaves both fields null.
     */
    public DocumentDataSet2Item(SoapObject inObject) {
        this();
        if (inObject != null) {
            int inPropertyCount = inObject.getPropertyCount();
            int outPropertyCount = getPropertyCount();
            int propertyCount = Math.min(inPropertyCount, outPropertyCount);
            for (int index = 0; index < propertyCount; ++index) {
                setProperty(index, inObject.getProperty(index));
            }
        }
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    public void setValue(FieldValueBase2 value) {
        mValue = value;
    }

    public FieldValueBase2 getValue() {
        return mValue;
    }

    @Override
    public Object getProperty(int inIndex) {
        // Both counts are 2, so the shift is zero and inIndex maps straight to a field: 0 gives
        // the key, 1 the value, anything else null.
        int index = inIndex + getPropertyCount_DocumentDataSet2Item() - getPropertyCount();
        switch (index) {
            case 0: {
                return mKey;
            }
            case 1: {
                return mValue;
            }
            default:
                return null;
        }
    }

    @Override
    public void setProperty(int inIndex, Object property) {
        int index = inIndex + getPropertyCount_DocumentDataSet2Item() - getPropertyCount();
        switch (index) {
            case 0: {
                mKey = KSHelper.getString(property);
                break;
            }
            case 1: {
                mValue = KSHelper.getInstanceFromSoapObject(property, FieldValueBase2.class);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int inIndex, Hashtable properties, PropertyInfo info) {
        int index = inIndex + getPropertyCount_DocumentDataSet2Item() - getPropertyCount();
        switch (index) {
            case 0: {
                info.name = "Key";
                info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                info.type = String.class;
                break;
            }
            case 1: {
                info.name = "Value";
                info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                info.type = FieldValueBase2.class;
                break;
            }
            default:
                break;
        }
    }

    private int getPropertyCount_DocumentDataSet2Item() {
        return 2;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }
}
