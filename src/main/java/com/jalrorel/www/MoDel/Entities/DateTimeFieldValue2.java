/*
 * Holds a date-time answer with an integer offset and an unknown-date flag, saved in an ORMLite
 * table and exchanged as KSOAP2 properties by position. Index 0 belongs to FieldValueBase2, and
 * indices 1 to 3 belong to the value, the offset and the flag. The case order is the same across
 * getProperty, setProperty and getPropertyInfo, and the SoapObject constructor uses it to copy
 * fields.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tDateTimeFieldValue2")
public class DateTimeFieldValue2 extends FieldValueBase2 {
    @DatabaseField(columnName = "Value")
    private Date mValue;

    @DatabaseField(columnName = "Offset")
    private Integer mOffset;

    @DatabaseField(columnName = "UnknownDate")
    private boolean mUnknownDate;


    public void setValue (Date obj) {
        this.mValue = obj;
    }

    public Date getValue () {
        return this.mValue;
    }

    public void setOffset (Integer obj) {
        this.mOffset = obj;
    }

    public Integer getOffset () {
        return this.mOffset;
    }

    public void setUnknownDate (boolean obj) {
        this.mUnknownDate = obj;
    }

    public boolean getUnknownDate () {
        return this.mUnknownDate;
    }

    /**
     * Sets the SOAP element name and namespace before any property is copied.
     */
    public DateTimeFieldValue2 () {
        super();
        this.name = "DateTimeFieldValue2";
        this.namespace = "http://www.vendor.example/MoDel/Entities";
    }

    /**
     * Copies the smaller of the incoming count and 4 properties by position; a null object leaves
     * the value and offset null and the flag false.
     */
    public DateTimeFieldValue2 (SoapObject obj) {
        this();
        if (obj != null) {
            int propCount1 = obj.getPropertyCount();
            int propCount2 = this.getPropertyCount();
            int count = Math.min(propCount1, propCount2);
            for (int i = 0; i < count; ++i) {
                this.setProperty(i, obj.getProperty(i));
            }
        }
    }

    /**
     * Must match the three switch cases below.
     */
    private int getPropertyCount_DateTimeFieldValue2() {
        return 3;
    }

    @Override
    public int getPropertyCount () {
        // One base-class property plus three local ones gives 4.
        return 1 + this.getPropertyCount_DateTimeFieldValue2();
    }

    @Override
    public Object getProperty(int inIndex) {
        // With a total of 4, localIndex is inIndex minus 1. For example, inIndex 3 gives index 6
        // and localIndex 2, the unknown-date flag. inIndex 0 goes to the base class with index 3.
        int index = inIndex + this.getPropertyCount_DateTimeFieldValue2();
        int countFromFieldValueBase2 = this.getPropertyCount();
        int localIndex = index - countFromFieldValueBase2;
        if (localIndex < 0) {
            return super.getProperty(index);
        }

        switch (localIndex) {

            case 0: {
                return mValue;
            }

            case 1: {
                return mOffset;
            }

            case 2: {
                return mUnknownDate;
            }

        }
        return null;
    }

    @Override
    public void setProperty(int inIndex, Object value) {
        int index = inIndex + this.getPropertyCount_DateTimeFieldValue2();
        int countFromFieldValueBase2 = this.getPropertyCount();
        int localIndex = index - countFromFieldValueBase2;
        if (localIndex < 0) {
            super.setProperty(index, value);
        } else {
            switch (localIndex) {
                case 0: {
                    // Conversion from the SOAP value to a Date is delegated to KSHelper.getDate.
                    mValue = (Date)KSHelper.getDate(value);
                    break;
                }
                case 1: {
                    // Parsed from text: "-60" gives -60, null gives null, and non-numeric text
                    // throws NumberFormatException.
                    mOffset = (value != null) ? (Integer)Integer.parseInt(value.toString()) : (Integer)null;
                    break;
                }
                case 2: {
                    // Only the exact text "true" sets the flag; null or any other text clears it.
                    mUnknownDate = (value != null) ? (boolean)"true".equals(value.toString()) : (boolean)false;
                    break;
                }
            }
        }
    }

    @Override
    public void getPropertyInfo(int inIndex, Hashtable properties, PropertyInfo info) {
        // Uses the same index mapping as getProperty, so each index's name and type match the
        // value returned for it.
        int index = inIndex + this.getPropertyCount_DateTimeFieldValue2();
        int countFromFieldValueBase2 = this.getPropertyCount();
        int localIndex = index - countFromFieldValueBase2;
        if (localIndex < 0) {
            super.getPropertyInfo(index, properties, info);
        } else {
            switch (localIndex) {
                case 0:
                    info.name = "Value";
                    info.type = Date.class;
                    info.namespace = "http://www.vendor.example/MoDel/Entities";
                    break;
                case 1:
                    info.name = "Offset";
                    info.type = Integer.class;
                    info.namespace = "http://www.vendor.example/MoDel/Entities";
                    break;
                case 2:
                    info.name = "UnknownDate";
                    info.type = boolean.class;
                    info.namespace = "http://www.vendor.example/MoDel/Entities";
                    break;
            }
        }
    }

}
