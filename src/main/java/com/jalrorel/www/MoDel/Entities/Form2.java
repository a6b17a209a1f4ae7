/*
 * Holds one form definition both as an ORMLite row in tForm2 and as a KSOAP2 serializable object.
 * The SOAP constructor copies incoming properties by position through setProperty. getProperty,
 * setProperty and getPropertyInfo share one index scheme: positions 2 to 10 map to this class's
 * nine fields in switch order, and positions 0 and 1 go to BusinessEntity2. The sections
 * collection becomes a nested SOAP collection of FormSection2 items and is rebuilt from one.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tForm2")
public class Form2 extends BusinessEntity2 {

    @DatabaseField(columnName = "Code")
    private String mCode;

    @DatabaseField(columnName = "IsEmbedded")
    private boolean mIsEmbedded;

    @DatabaseField(columnName = "TypeName")
    private String mTypeName;

    /**
     * ORMLite loads this eagerly whenever the form is read, sorted ascending by the sections'
     * SortOrder column. It stays null on a new entity until it is set, filled from SOAP or loaded.
     */
    @ForeignCollectionField(columnName = "Sections", eager = true, maxEagerLevel = 100, orderColumnName = "SortOrder", orderAscending = true)
    private Collection<FormSection2> mSections;

    @DatabaseField(columnName = "ArePicturesReadonly")
    private boolean mArePicturesReadonly;

    @DatabaseField(columnName = "SortOrder")
    private Integer mSortOrder;

    @DatabaseField(columnName = "VersionCode")
    private Integer mVersionCode;

    @DatabaseField(columnName = "FormOrder")
    private Integer mFormOrder;

    @DatabaseField(columnName = "IsFinal")
    private boolean mIsFinal;

    /**
     * Sets the base's name and namespace; the namespace is the same one getPropertyInfo reports
     * for every field below.
     */
    public Form2() {
        super();
        super.name = "Form2";
        super.namespace = "http://www.vehicle-forms.example/MoDel/Entities";
    }

    public Form2(SoapObject soap) {
        this();
        if (soap == null) return;

        // Capping at getPropertyCount() keeps setProperty in range. A SOAP object with 13
        // properties fills positions 0 to 10 and the rest are ignored; one with 5 fills 0 to 4 and
        // leaves later fields at their defaults. A null argument leaves only name and namespace
        // set.
        int propertyCount = Math.min(soap.getPropertyCount(), getPropertyCount());
        for (int i = 0; i < propertyCount; i++) {
            setProperty(i, soap.getProperty(i));
        }
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }

    public void setIsEmbedded(boolean isEmbedded) {
        mIsEmbedded = isEmbedded;
    }

    public boolean getIsEmbedded() {
        return mIsEmbedded;
    }

    public void setTypeName(String typeName) {
        mTypeName = typeName;
    }

    public String getTypeName() {
        return mTypeName;
    }

    public void setSections(Collection<FormSection2> sections) {
        mSections = sections;
    }

    public Collection<FormSection2> getSections() {
        return mSections;
    }

    public void setArePicturesReadonly(boolean value) {
        mArePicturesReadonly = value;
    }

    public boolean getArePicturesReadonly() {
        return mArePicturesReadonly;
    }

    public void setSortOrder(Integer sortOrder) {
        mSortOrder = sortOrder;
    }

    public Integer getSortOrder() {
        return mSortOrder;
    }

    public void setVersionCode(Integer versionCode) {
        mVersionCode = versionCode;
    }

    public Integer getVersionCode() {
        return mVersionCode;
    }

    public void setFormOrder(Integer formOrder) {
        mFormOrder = formOrder;
    }

    public Integer getFormOrder() {
        return mFormOrder;
    }

    public void setIsFinal(boolean isFinal) {
        mIsFinal = isFinal;
    }

    public boolean getIsFinal() {
        return mIsFinal;
    }

    /**
     * Adds this class's own count (9) and subtracts the total (11), so index = i - 2: position 2
     * yields Code and position 10 yields IsFinal. Positions 0 and 1 give a negative index and
     * reach BusinessEntity2 as 9 and 10, because i is already shifted before the super call.
     * Positions above 10 return null.
     */
    @Override
    public Object getProperty(int i) {
        i = i + getPropertyCount_Form2();
        int index = i - getPropertyCount();
    
        if (index < 0) {
            return super.getProperty(i);
        }
    
        switch (index) {
        case 0:                // propName = "Code"
            return mCode;
        case 1:                // propName = "IsEmbedded"
            return mIsEmbedded;
        case 2:                // propName = "TypeName"
            return mTypeName;
        case 3:                // propName = "Sections"
            // The field is not returned as the raw collection; KSHelper wraps it as a SOAP
            // collection whose items are named FormSection2 in this namespace, which matches the
            // array type getPropertyInfo gives for this slot.
            return KSHelper.createSoapCollection(mSections, "http://www.vehicle-forms.example/MoDel/Entities", "FormSection2");
        case 4:                // propName = "ArePicturesReadonly"
            return mArePicturesReadonly;
        case 5:                // propName = "SortOrder"
            return mSortOrder;
        case 6:                // propName = "VersionCode"
            return mVersionCode;
        case 7:                // propName = "FormOrder"
            return mFormOrder;
        case 8:                // propName = "IsFinal"
            return mIsFinal;
        }
    
        return null;
    }

    /**
     * Uses the same index = i - 2 mapping as getProperty, so a value written here is read back
     * from the same field there. Booleans become true only for the exact text "true", so "True",
     * "1" or null give false. Integers use Integer.parseInt, which throws NumberFormatException on
     * text such as "" or "3.0", and null sets them to null.
     */
    @Override
    public void setProperty(int i, Object o) {
        i = i + getPropertyCount_Form2();
        int index = i - getPropertyCount();
    
        if (index < 0) {
            super.setProperty(i, o);
            return;
        }
    
        switch (index) {
        case 0:                // propName = "Code"
            mCode = KSHelper.getString(o);
            break;
        case 1:                // propName = "IsEmbedded"
            mIsEmbedded = o != null ? "true".equals(o.toString()) : false;
            break;
        case 2:                // propName = "TypeName"
            mTypeName = KSHelper.getString(o);
            break;
        case 3:                // propName = "Sections"
            // Cleared first, so a null value drops any earlier sections instead of keeping them.
            mSections = null;
            if (o != null) {
                // A non-null value must be a SoapObject whose children are the sections; any other
                // type throws ClassCastException. Each child is converted by KSHelper and appended
                // in received order, so a value with 3 children gives a 3-element collection.
                SoapObject propertys = (SoapObject) o;
                final int propCount = propertys.getPropertyCount();
                mSections = KSHelper.createCollection(FormSection2.class);
    
                for (int j = 0; j < propCount; j++) {
                    FormSection2 fs = KSHelper.getInstanceFromSoapObject(propertys.getProperty(j), FormSection2.class);
                    mSections.add(fs);
                }
            }
            break;
        case 4:                // propName = "ArePicturesReadonly"
            mArePicturesReadonly = o != null ? "true".equals(o.toString()) : false;
            break;
        case 5:                // propName = "SortOrder"
            mSortOrder = o != null ? Integer.parseInt(o.toString()) : null;
            break;
        case 6:                // propName = "VersionCode"
            mVersionCode = o != null ? Integer.parseInt(o.toString()) : null;
            break;
        case 7:                // propName = "FormOrder"
            mFormOrder = o != null ? Integer.parseInt(o.toString()) : null;
            break;
        case 8:                // propName = "IsFinal"
            mIsFinal = o != null ? "true".equals(o.toString()) : false;
            break;
        }
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info) {
        i = i + getPropertyCount_Form2();
        int index = i - getPropertyCount();
    
        if (index < 0) {
            super.getPropertyInfo(i, hashtable, info);
            return;
        }
    
        switch (index) {
        case 0:                // propName = "Code"
            info.name = "Code";
            info.namespace = "http://www.vehicle-forms.example/MoDel/Entities";
            info.type = String.class;
            break;
        case 1:                // propName = "IsEmbedded"
            info.name = "IsEmbedded";
            info.namespace = "http://www.vehicle-forms.example/MoDel/Entities";
            info.type = boolean.class;
            break;
        case 2:                // propName = "TypeName"
            info.name = "TypeName";
            info.namespace = "http://www.vehicle-forms.example/MoDel/Entities";
            info.type = String.class;
            break;
        case 3:                // propName = "Sections"
            info.name = "Sections";
            info.namespace = "http://www.vehicle-forms.example/MoDel/Entities";
            // Declared as a FormSection2 array although the field is a Collection; getProperty
            // supplies the wrapped collection for this slot.
            info.type = FormSection2[].class;
            break;
        case 4:                // propName = "ArePicturesReadonly"
            info.name = "ArePicturesReadonly";
            info.namespace = "http://www.vehicle-forms.example/MoDel/Entities";
            info.type = boolean.class;
            break;
        case 5:                // propName = "SortOrder"
            info.name = "SortOrder";
            info.namespace = "http://www.vehicle-forms.example/MoDel/Entities";
            info.type = Integer.class;
            break;
        case 6:                // propName = "VersionCode"
            info.name = "VersionCode";
            info.namespace = "http://www.vehicle-forms.example/MoDel/Entities";
            info.type = Integer.class;
            break;
        case 7:                // propName = "FormOrder"
            info.name = "FormOrder";
            info.namespace = "http://www.vehicle-forms.example/MoDel/Entities";
            info.type = Integer.class;
            break;
        case 8:                // propName = "IsFinal"
            info.name = "IsFinal";
            info.namespace = "http://www.vehicle-forms.example/MoDel/Entities";
            info.type = boolean.class;
            break;
        }
    }

    /**
     * The number of cases in this class's own switches (0 to 8). Changing it without also changing
     * getPropertyCount shifts every index.
     */
    private int getPropertyCount_Form2() {
        return 9;
    }

    /**
     * Upper bound for the SOAP constructor. The difference from the own count, 11 - 9 = 2, is the
     * number of leading positions forwarded to BusinessEntity2.
     */
    @Override
    public int getPropertyCount() {
        return 11;
    }

}
