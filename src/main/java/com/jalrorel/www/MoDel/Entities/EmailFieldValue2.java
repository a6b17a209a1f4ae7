/*
 * Entry value for an e-mail field: a primary address, a CC address and a disabled flag, stacked on
 * FieldValueBase2 and EntityBase so the inherited Id comes first over SOAP. Each level adds its
 * own field count to the position and subtracts getPropertyCount(). Virtual dispatch resolves that
 * call to this class's total of 4, so a position falls through the chain until it reaches the
 * level that owns it. ORMLite stores the three fields in their own table.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tEmailFieldValue2")
public class EmailFieldValue2 extends FieldValueBase2 {

    @DatabaseField(columnName = "Email")
    private String mEmail;
    @DatabaseField(columnName = "EmailCC")
    private String mEmailCC;
    @DatabaseField(columnName = "Disabled")
    private boolean mDisabled;

    /**
     * Runs after the EntityBase and FieldValueBase2 constructors have set their own names, so the
     * assignment here decides the SOAP element name.
     */
    public EmailFieldValue2() {
        name = "EmailFieldValue2";
        namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
    }

    public EmailFieldValue2(SoapObject inObject) {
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

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmailCC(String emailCC) {
        mEmailCC = emailCC;
    }

    public String getEmailCC() {
        return mEmailCC;
    }

    public void setDisabled(boolean disabled) {
        mDisabled = disabled;
    }

    public boolean getDisabled() {
        return mDisabled;
    }

    @Override
    public Object getProperty(int inIndex) {
        // Trace for inIndex 0: index 3 and newIndex -1, so FieldValueBase2 gets 3. It adds 0,
        // subtracts 4 and passes 3 on, and EntityBase computes 3 + 1 - 4 = 0 and returns Id.
        // inIndex 1 to 3 give newIndex 0 to 2 here (Email, EmailCC, Disabled); 4 and up give null.
        int index = inIndex + getPropertyCount_EmailFieldValue2();
        int newIndex = index - getPropertyCount();
        if (newIndex < 0) return super.getProperty(index);
        switch (newIndex) {
            case 0: {
                return mEmail;
            }
            case 1: {
                return mEmailCC;
            }
            case 2: {
                return mDisabled;
            }
            default:
                return null;
        }
    }

    @Override
    public void setProperty(int inIndex, Object property) {
        int index = inIndex + getPropertyCount_EmailFieldValue2();
        int newIndex = index - getPropertyCount();
        if (newIndex < 0) { super.setProperty(index, property); return; }
        switch (newIndex) {
            case 0: {
                mEmail = KSHelper.getString(property);
                break;
            }
            case 1: {
                mEmailCC = KSHelper.getString(property);
                break;
            }
            case 2: {
                // Exact, case-sensitive match on "true"; null or any other text gives false.
                mDisabled = property != null && "true".equals(property.toString());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int inIndex, Hashtable properties, PropertyInfo info) {
        int index = inIndex + getPropertyCount_EmailFieldValue2();
        int newIndex = index - getPropertyCount();
        if (newIndex < 0) { super.getPropertyInfo(index, properties, info); return; }
        switch (newIndex) {
            case 0: {
                info.name = "Email";
                info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                info.type = String.class;
                break;
            }
            case 1: {
                info.name = "EmailCC";
                info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                info.type = String.class;
                break;
            }
            case 2: {
                info.name = "Disabled";
                info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                info.type = boolean.class;
                break;
            }
            default:
                break;
        }
    }

    private int getPropertyCount_EmailFieldValue2() {
        return 3;
    }

    @Override
    public int getPropertyCount() {
        // 1 from EntityBase, 0 from FieldValueBase2 and 3 here, so 4; adding a field to a base
        // class shifts every position here without edits.
        return super.getPropertyCount() + getPropertyCount_EmailFieldValue2();
    }
}
