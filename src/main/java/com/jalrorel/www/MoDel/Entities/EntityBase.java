/*
 * Root SOAP/ORMLite entity carrying a single long Id, and the base of FieldValueBase2 and its
 * subclasses. Its index formula subtracts the overridden getPropertyCount(), so when a subclass
 * delegates a shifted position, the Id is still found at 0.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tEntityBase")
public class EntityBase extends SoapObject {

    /**
     * ORMLite generates the Id on insert unless the object already holds a nonzero one, which
     * allowGeneratedIdInsert keeps unchanged.
     */
    @DatabaseField(columnName = "Id", generatedId = true, allowGeneratedIdInsert = true)
    private long mId;

    public EntityBase() {
        super("http://www.ebbon-fleet.com/MoDel/Entities", "EntityBase");
    }

    public EntityBase(SoapObject inObject) {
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

    public void setId(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    @Override
    public Object getProperty(int inIndex) {
        // For a plain EntityBase this is inIndex + 1 - 1, so only position 0 is the Id.
        int index = inIndex + getPropertyCount_EntityBase() - getPropertyCount();
        switch (index) {
            case 0: {
                final Long value = mId;
                return new Long(value);
            }
            default:
                return null;
        }
    }

    @Override
    public void setProperty(int inIndex, Object property) {
        int index = inIndex + getPropertyCount_EntityBase() - getPropertyCount();
        switch (index) {
            case 0: {
                // A null property throws NullPointerException and non-numeric text throws
                // NumberFormatException. Either exception propagates out of a constructor that
                // takes a SoapObject.
                mId = Long.parseLong(property.toString());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int inIndex, Hashtable properties, PropertyInfo info) {
        int index = inIndex + getPropertyCount_EntityBase() - getPropertyCount();
        switch (index) {
            case 0: {
                info.name = "Id";
                info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                info.type = long.class;
                break;
            }
            default:
                break;
        }
    }

    private int getPropertyCount_EntityBase() {
        return 1;
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }
}
