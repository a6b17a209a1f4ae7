package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
* A date and time together with an offset in minutes.
*/
@DatabaseTable(tableName = "tDateTimeLocal")
public class DateTimeLocal extends SoapObject {

    /**
     * Stored in the DateTime column. The offset is kept in its own column rather than folded into
     * this value.
     */
    @DatabaseField(columnName = "DateTime")
    private Date mDateTime;
    
    /**
     * Boxed so an absent offset stays null instead of becoming zero.
     */
    @DatabaseField(columnName = "OffsetMinutes")
    private Integer mOffsetMinutes;
    
    public DateTimeLocal() {
        // Namespace and type name used when this object is written to and read from SOAP.
        super("http://www.ebbon-fleet.com/MoDel/Entities", "DateTimeLocal");
    }
    
    /**
    * Creates an instance and initializes it with values from the deserialized SoapObject.
    */
    public DateTimeLocal(SoapObject soapObject) {
    	this();
    	if (soapObject != null) {
    	    // Copies by position, not by name, so the source must list DateTime first and
    	    // OffsetMinutes second. Taking the minimum ignores extra incoming properties and
    	    // leaves missing ones null.
    	    for (int i = 0, propertyCount = Math.min(soapObject.getPropertyCount(), getPropertyCount()); i < propertyCount; i++) {
    	        setProperty(i, soapObject.getProperty(i));
    	    }
    	}
    }

    /**
     * Sets the value for property DateTime
     * @param dateTime the value to set
     */
    
    public void setDateTime(Date dateTime) {
        mDateTime = dateTime;
    }

    /**
     * Gets the value for property DateTime
     * @return The current value of DateTime
     */
    public Date getDateTime() {
        return mDateTime;
    }

    /**
     * Sets the value for property OffsetMinutes
     * @param offsetMinutes the value to set
     */
    
    public void setOffsetMinutes(Integer offsetMinutes) {
        mOffsetMinutes = offsetMinutes;
    }

    /**
     * Gets the value for property OffsetMinutes
     * @return The current value of OffsetMinutes
     */
    public Integer getOffsetMinutes() {
        return mOffsetMinutes;
    }

    /**
     * Gets a property value by its index.
     */
    @Override
    public Object getProperty(int index) {
        // Both counts are 2, so the offset is zero: index 0 is DateTime, index 1 is OffsetMinutes,
        // and any other index returns null.
        switch (index + getPropertyCount_DateTimeLocal() - getPropertyCount()) {
            case 0: return mDateTime;
            case 1: return mOffsetMinutes;
            default: return null;
        }
    }

    /**
     * Sets a property value by its index.
     */
    @Override
    public void setProperty(int index, Object value) {
        switch (index + getPropertyCount_DateTimeLocal() - getPropertyCount()) {
            case 0: mDateTime = KSHelper.getDate(value); break;
            // Null stays null, and any other value must be decimal integer text or parseInt throws
            // NumberFormatException. Indices other than 0 and 1 are ignored.
            case 1: mOffsetMinutes = value != null ? Integer.parseInt(value.toString()) : null; break;
        }
    }
    
    /**
     * Gets information about a property by its index.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (index + getPropertyCount_DateTimeLocal() - getPropertyCount()) {
            case 0:
                propertyInfo.name = "DateTime";
                propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                propertyInfo.type = Date.class;
                break;
            case 1:
                propertyInfo.name = "OffsetMinutes";
                propertyInfo.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                propertyInfo.type = Integer.class;
                break;
        }
    }
    
    /**
     * Gets the number of properties for this class.
     */
    private int getPropertyCount_DateTimeLocal() {
        // Must equal the number of cases in the switches. It matches getPropertyCount because no
        // properties are inherited.
        return 2;
    }
    
    /**
     * Gets the number of properties of this class.
     */
    @Override
    public int getPropertyCount() {
        return 2;
    }
    
}
