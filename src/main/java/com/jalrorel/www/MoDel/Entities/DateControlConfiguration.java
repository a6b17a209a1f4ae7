/*
 * Holds settings for a date input control (initial date, picker mode and two display flags),
 * persisted through ORMLite and mapped to KSOAP2 properties by position. ControlConfigurationBase
 * owns indices 0 to 8, and this class owns indices 9 to 12. getProperty, setProperty and
 * getPropertyInfo share that split and must keep the same case order, which the SoapObject
 * constructor relies on when copying.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tDateControlConfiguration")
public class DateControlConfiguration extends ControlConfigurationBase {
    @DatabaseField(columnName = "InitialData")
    private Date mInitialData;

    /**
     * Stored as the enum constant's name, so renaming a DatePickerType constant leaves already
     * saved rows unreadable as that constant.
     */
    @DatabaseField(columnName = "DatePickerType",
            dataType = DataType.ENUM_STRING)
    private DatePickerType mDatePickerType;

    @DatabaseField(columnName = "OptionalHint")
    private boolean mOptionalHint;

    @DatabaseField(columnName = "SpinnerDateTimePicker")
    private boolean mSpinnerDateTimePicker;


    public void setInitialData (Date obj) {
        this.mInitialData = obj;
    }

    public Date getInitialData () {
        return this.mInitialData;
    }

    public void setDatePickerType (DatePickerType obj) {
        this.mDatePickerType = obj;
    }

    public DatePickerType getDatePickerType () {
        return this.mDatePickerType;
    }

    public void setOptionalHint (boolean obj) {
        this.mOptionalHint = obj;
    }

    public boolean getOptionalHint () {
        return this.mOptionalHint;
    }

    public void setSpinnerDateTimePicker (boolean obj) {
        this.mSpinnerDateTimePicker = obj;
    }

    public boolean getSpinnerDateTimePicker () {
        return this.mSpinnerDateTimePicker;
    }

    /**
     * Sets the SOAP element name and namespace before the SoapObject constructor copies any
     * property.
     */
    public DateControlConfiguration () {
        super();
        this.name = "DateControlConfiguration";
        this.namespace = "http://www.vendor.example/MoDel/Entities";
    }

    /**
     * Copies the smaller of the incoming count and 13 properties by position; extra incoming
     * properties are ignored, and a null object leaves defaults.
     */
    public DateControlConfiguration (SoapObject obj) {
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
     * Must match the four switch cases below.
     */
    private int getPropertyCount_DateControlConfiguration() {
        return 4;
    }

    /**
     * Nine base-class properties plus this class's four gives 13.
     */
    @Override
    public int getPropertyCount () {
        return 9 + this.getPropertyCount_DateControlConfiguration();
    }

    @Override
    public Object getProperty(int inIndex) {
        // localIndex equals inIndex minus 9. For example, inIndex 10 gives index 14, and 14 minus
        // 13 gives 1, the picker type. inIndex 0 to 8 go to the base class with the index raised
        // by 4.
        int index = inIndex + this.getPropertyCount_DateControlConfiguration();
        int countFromControlConfigurationBase = this.getPropertyCount();
        int localIndex = index - countFromControlConfigurationBase;
        if (localIndex < 0) {
            return super.getProperty(index);
        }

        switch (localIndex) {

            case 0: {
                return mInitialData;
            }

            case 1: {
                return mDatePickerType;
            }

            case 2: {
                return mOptionalHint;
            }

            case 3: {
                return mSpinnerDateTimePicker;
            }

        }
        return null;
    }

    @Override
    public void setProperty(int inIndex, Object value) {
        int index = inIndex + this.getPropertyCount_DateControlConfiguration();
        int countFromControlConfigurationBase = this.getPropertyCount();
        int localIndex = index - countFromControlConfigurationBase;
        if (localIndex < 0) {
            super.setProperty(index, value);
        } else {
            switch (localIndex) {
                case 0: {
                    // Conversion of the incoming value to a Date is left to KSHelper.getDate.
                    mInitialData = (Date)KSHelper.getDate(value);
                    break;
                }
                case 1: {
                    // valueOf needs the exact constant name, such as "DateAndTime"; any other text
                    // throws IllegalArgumentException.
                    mDatePickerType = (value != null) ? DatePickerType.valueOf(value.toString()) : (DatePickerType)null;
                    break;
                }
                case 2: {
                    // Both flags are true only for the exact text "true"; null or any other text
                    // gives false.
                    mOptionalHint = (value != null) ? (boolean)"true".equals(value.toString()) : (boolean)false;
                    break;
                }
                case 3: {
                    mSpinnerDateTimePicker = (value != null) ? (boolean)"true".equals(value.toString()) : (boolean)false;
                    break;
                }
            }
        }
    }

    @Override
    public void getPropertyInfo(int inIndex, Hashtable properties, PropertyInfo info) {
        int index = inIndex + this.getPropertyCount_DateControlConfiguration();
        int countFromControlConfigurationBase = this.getPropertyCount();
        int localIndex = index - countFromControlConfigurationBase;
        if (localIndex < 0) {
            super.getPropertyInfo(index, properties, info);
        } else {
            switch (localIndex) {
                case 0:
                    info.name = "InitialData";
                    // Type metadata here must stay in step with the conversions setProperty
                    // applies at the same index.
                    info.type = Date.class;
                    info.namespace = "http://www.vendor.example/MoDel/Entities";
                    break;
                case 1:
                    info.name = "DatePickerType";
                    info.type = DatePickerType.class;
                    info.namespace = "http://www.vendor.example/MoDel/Entities";
                    break;
                case 2:
                    info.name = "OptionalHint";
                    info.type = boolean.class;
                    info.namespace = "http://www.vendor.example/MoDel/Entities";
                    break;
                case 3:
                    info.name = "SpinnerDateTimePicker";
                    info.type = boolean.class;
                    info.namespace = "http://www.vendor.example/MoDel/Entities";
                    break;
            }
        }
    }

}
