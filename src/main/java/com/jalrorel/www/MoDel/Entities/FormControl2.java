/*
 * Holds one control of a form section both as an ORMLite row in tFormControl2 and as a KSOAP2
 * serializable object. As in Form2, the SOAP constructor feeds positional properties into
 * setProperty. getProperty, setProperty and getPropertyInfo map positions 2 to 10 to this class's
 * nine fields and forward positions 0 and 1 to BusinessEntity2. The control's kind is a
 * FormControlType, and its settings are a ControlConfigurationBase stored through a custom
 * persister. The owning section is held twice: as a plain FormSectionId carried over SOAP, and as
 * a foreign FormSection2 reference that only ORMLite fills.
 */
package com.jalrorel.www.MoDel.Entities;

import com.renmeza.model_v2.storage.persisters.ControlConfigurationPersister;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tFormControl2")
public class FormControl2 extends BusinessEntity2 {

    @DatabaseField(columnName = "Title")
    private String mTitle;

    @DatabaseField(columnName = "IsMandatory")
    private boolean mIsMandatory;

    /**
     * Stored by enum constant name, so renaming a FormControlType constant stops it matching
     * values already stored in rows.
     */
    @DatabaseField(columnName = "Type", dataType = DataType.ENUM_STRING)
    private FormControlType mType;

    /**
     * Written and read through ControlConfigurationPersister instead of a built-in column type, so
     * that persister sets the stored format.
     */
    @DatabaseField(columnName = "Configuration", persisterClass = ControlConfigurationPersister.class)
    private ControlConfigurationBase mConfiguration;

    /**
     * This id travels over SOAP, while mfFormSection2 is filled only by ORMLite. Setting one does
     * not update the other.
     */
    @DatabaseField(columnName = "FormSectionId")
    private Long mFormSectionId;

    @DatabaseField(columnName = "VehicleXPath")
    private String mVehicleXPath;

    @DatabaseField(columnName = "SortOrder")
    private Integer mSortOrder;

    @DatabaseField(columnName = "AllowCopy")
    private boolean mAllowCopy;

    @DatabaseField(columnName = "ControlLink")
    private String mControlLink;

    /**
     * ORMLite stores the section's id in this row and, because of foreignAutoRefresh, loads the
     * full FormSection2 when the control is read. It is not one of the SOAP properties.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private FormSection2 mfFormSection2;

    public FormControl2() {
        super();
        super.name = "FormControl2";
        super.namespace = "http://www.vehicle-forms.example/MoDel/Entities";
    }

    /**
     * Feeds at most getPropertyCount() incoming properties through setProperty by position. A
     * shorter SOAP object leaves trailing fields at their defaults, extra properties are ignored,
     * and null leaves only name and namespace set.
     */
    public FormControl2(SoapObject soap) {
        this();
        if (soap == null) return;

        int propertyCount = Math.min(soap.getPropertyCount(), getPropertyCount());
        for (int i = 0; i < propertyCount; i++) {
            setProperty(i, soap.getProperty(i));
        }
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setIsMandatory(boolean isMandatory) {
        mIsMandatory = isMandatory;
    }

    public boolean getIsMandatory() {
        return mIsMandatory;
    }

    public void setType(FormControlType type) {
        mType = type;
    }

    public FormControlType getType() {
        return mType;
    }

    public void setConfiguration(ControlConfigurationBase configuration) {
        mConfiguration = configuration;
    }

    public ControlConfigurationBase getConfiguration() {
        return mConfiguration;
    }

    public void setFormSectionId(Long formSectionId) {
        mFormSectionId = formSectionId;
    }

    public Long getFormSectionId() {
        return mFormSectionId;
    }

    public void setVehicleXPath(String vehicleXPath) {
        mVehicleXPath = vehicleXPath;
    }

    public String getVehicleXPath() {
        return mVehicleXPath;
    }

    public void setSortOrder(Integer sortOrder) {
        mSortOrder = sortOrder;
    }

    public Integer getSortOrder() {
        return mSortOrder;
    }

    public void setAllowCopy(boolean allowCopy) {
        mAllowCopy = allowCopy;
    }

    public boolean getAllowCopy() {
        return mAllowCopy;
    }

    public void setControlLink(String controlLink) {
        mControlLink = controlLink;
    }

    public String getControlLink() {
        return mControlLink;
    }

    public void setFFormSection2(FormSection2 ff) { mfFormSection2 = ff; }
    public FormSection2 getFFormSection2() { return mfFormSection2; }

    /**
     * Positions map as index = i + 9 - 11 = i - 2, so position 2 is Title and position 10 is
     * ControlLink. Positions 0 and 1 reach BusinessEntity2 as 9 and 10, and anything above 10
     * returns null. Type and Configuration are returned as the enum and configuration objects
     * themselves, not converted to text.
     */
    @Override
    public Object getProperty(int i) {
        i = i + getPropertyCount_FormControl2();
        int index = i - getPropertyCount();
    
        if (index < 0) {
            return super.getProperty(i);
        }
    
        switch (index) {
        case 0:                // propName = "Title"
            return mTitle;
        case 1:                // propName = "IsMandatory"
            return mIsMandatory;
        case 2:                // propName = "Type"
            return mType;
        case 3:                // propName = "Configuration"
            return mConfiguration;
        case 4:                // propName = "FormSectionId"
            return mFormSectionId;
        case 5:                // propName = "VehicleXPath"
            return mVehicleXPath;
        case 6:                // propName = "SortOrder"
            return mSortOrder;
        case 7:                // propName = "AllowCopy"
            return mAllowCopy;
        case 8:                // propName = "ControlLink"
            return mControlLink;
        }
    
        return null;
    }

    /**
     * Uses the same i - 2 mapping as getProperty. Booleans are true only for the exact text
     * "true", and null gives false. Numeric fields use parseInt or parseLong, which throw
     * NumberFormatException on non-numeric text, while null sets them to null.
     */
    @Override
    public void setProperty(int i, Object o) {
        i = i + getPropertyCount_FormControl2();
        int index = i - getPropertyCount();
    
        if (index < 0) {
            super.setProperty(i, o);
            return;
        }
    
        switch (index) {
        case 0:                // propName = "Title"
            mTitle = KSHelper.getString(o);
            break;
        case 1:                // propName = "IsMandatory"
            mIsMandatory = o != null && "true".equals(o.toString());
            break;
        case 2:                // propName = "Type"
            // valueOf is case-sensitive and needs an exact constant name: "TextBox" gives TextBox,
            // but "textbox" or an unknown kind throws IllegalArgumentException.
            mType = o != null ? FormControlType.valueOf(o.toString()) : null;
            break;
        case 3:                // propName = "Configuration"
            // KSHelper converts the nested SOAP value into the configuration type that
            // getPropertyInfo declares for index 3.
            mConfiguration = KSHelper.getInstanceFromSoapObject(o, ControlConfigurationBase.class);
            break;
        case 4:                // propName = "FormSectionId"
            mFormSectionId = o != null ? Long.parseLong(o.toString()) : null;
            break;
        case 5:                // propName = "VehicleXPath"
            mVehicleXPath = KSHelper.getString(o);
            break;
        case 6:                // propName = "SortOrder"
            mSortOrder = o != null ? Integer.parseInt(o.toString()) : null;
            break;
        case 7:                // propName = "AllowCopy"
            mAllowCopy = o != null && "true".equals(o.toString());
            break;
        case 8:                // propName = "ControlLink"
            mControlLink = KSHelper.getString(o);
            break;
        }
    }

    /**
     * Reports name, namespace and type for each position using the same i - 2 mapping. Each case
     * must match the field at the same index in getProperty and setProperty, or a value would be
     * serialized under the wrong name or type.
     */
    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info) {
        i = i + getPropertyCount_FormControl2();
        int index = i - getPropertyCount();
    
        if (index < 0) {
            super.getPropertyInfo(i, hashtable, info);
            return;
        }
    
        switch (index) {
        case 0:                // propName = "Title"
            info.name = "Title";
            info.namespace = "http://www.vehicle-forms.example/MoDel/Entities";
            info.type = String.class;
            break;
        case 1:                // propName = "IsMandatory"
            info.name = "IsMandatory";
            info.namespace = "http://www.vehicle-forms.example/MoDel/Entities";
            info.type = boolean.class;
            break;
        case 2:                // propName = "Type"
            info.name = "Type";
            info.namespace = "http://www.vehicle-forms.example/MoDel/Entities";
            info.type = FormControlType.class;
            break;
        case 3:                // propName = "Configuration"
            info.name = "Configuration";
            info.namespace = "http://www.vehicle-forms.example/MoDel/Entities";
            info.type = ControlConfigurationBase.class;
            break;
        case 4:                // propName = "FormSectionId"
            info.name = "FormSectionId";
            info.namespace = "http://www.vehicle-forms.example/MoDel/Entities";
            info.type = Long.class;
            break;
        case 5:                // propName = "VehicleXPath"
            info.name = "VehicleXPath";
            info.namespace = "http://www.vehicle-forms.example/MoDel/Entities";
            info.type = String.class;
            break;
        case 6:                // propName = "SortOrder"
            info.name = "SortOrder";
            info.namespace = "http://www.vehicle-forms.example/MoDel/Entities";
            info.type = Integer.class;
            break;
        case 7:                // propName = "AllowCopy"
            info.name = "AllowCopy";
            info.namespace = "http://www.vehicle-forms.example/MoDel/Entities";
            info.type = boolean.class;
            break;
        case 8:                // propName = "ControlLink"
            info.name = "ControlLink";
            info.namespace = "http://www.vehicle-forms.example/MoDel/Entities";
            info.type = String.class;
            break;
        }
    }

    /**
     * The number of this class's own switch cases (0 to 8). Changing it without also changing
     * getPropertyCount shifts every index.
     */
    private int getPropertyCount_FormControl2() {
        return 9;
    }

    /**
     * Upper bound for the SOAP constructor. 11 - 9 = 2 leading positions are forwarded to
     * BusinessEntity2.
     */
    @Override
    public int getPropertyCount() {
        return 11;
    }

}
