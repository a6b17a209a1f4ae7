/*
 * Stores one string key/value pair as both a SOAP element and an ORMLite row, linked in the
 * database to a ControlConfigurationBase. Only Key and Value are SOAP positions, 0 and 1. The
 * owner link is a database-only foreign field that the SOAP accessors never read or write, so it
 * stays null after SOAP deserialization until its setter is called.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tExtraPropertiesProperty")
public class ExtraPropertiesProperty extends SoapObject {

    @DatabaseField(columnName = "Key")
    private String mKey;
    @DatabaseField(columnName = "Value")
    private String mValue;

    /**
     * The row holds only the owner's id; foreignAutoRefresh reloads the full
     * ControlConfigurationBase when this row is read, and while the field is null the row has no
     * owner.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ControlConfigurationBase mfControlConfigurationBase;

    public ExtraPropertiesProperty() {
        super("http://www.ebbon-fleet.com/MoDel/Entities", ">ExtraProperties>Property");
    }

    /**
     * Copies at most two positions by index; any further positions in the source are ignored.
     */
    public ExtraPropertiesProperty(SoapObject inObject) {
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

    public void setValue(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    public void setFControlConfigurationBase(ControlConfigurationBase fControlConfigurationBase) {
        mfControlConfigurationBase = fControlConfigurationBase;
    }

    public ControlConfigurationBase getFControlConfigurationBase() {
        return mfControlConfigurationBase;
    }

    @Override
    public Object getProperty(int inIndex) {
        // Both counts are 2, so index equals inIndex: 0 is Key, 1 is Value, others null.
        int index = inIndex + getPropertyCount_ExtraPropertiesProperty() - getPropertyCount();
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
        int index = inIndex + getPropertyCount_ExtraPropertiesProperty() - getPropertyCount();
        switch (index) {
            case 0: {
                mKey = KSHelper.getString(property);
                break;
            }
            case 1: {
                // Both values are read as strings through KSHelper, so Value carries no type of
                // its own.
                mValue = KSHelper.getString(property);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int inIndex, Hashtable properties, PropertyInfo info) {
        // Reports String for both positions; the properties table is left untouched.
        int index = inIndex + getPropertyCount_ExtraPropertiesProperty() - getPropertyCount();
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
                info.type = String.class;
                break;
            }
            default:
                break;
        }
    }

    private int getPropertyCount_ExtraPropertiesProperty() {
        return 2;
    }

    /**
     * Kept at 2 so the foreign owner is never serialized.
     */
    @Override
    public int getPropertyCount() {
        return 2;
    }
}
