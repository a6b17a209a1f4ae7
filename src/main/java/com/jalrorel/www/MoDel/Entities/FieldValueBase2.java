/*
 * Adds no fields of its own to EntityBase, so the Id is its only property. Every SOAP position is
 * passed to EntityBase after a zero shift. It is the type that DocumentDataSet2Item's value column
 * refers to, and the type that EmailFieldValue2 extends.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tFieldValueBase2")
public class FieldValueBase2 extends EntityBase {

    /**
     * Replaces the name "EntityBase" set by the superclass constructor.
     */
    public FieldValueBase2() {
        name = "FieldValueBase2";
        namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
    }

    public FieldValueBase2(SoapObject inObject) {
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

    @Override
    public Object getProperty(int inIndex) {
        // Example on a plain FieldValueBase2, whose count is 1: inIndex 0 gives newIndex -1, and
        // EntityBase returns Id. inIndex 1 gives newIndex 0, which only the default case handles,
        // so the result is null.
        int index = inIndex + getPropertyCount_FieldValueBase2();
        int newIndex = index - getPropertyCount();
        if (newIndex < 0) return super.getProperty(index);
        switch (newIndex) {
            default:
                return null;
        }
    }

    @Override
    public void setProperty(int inIndex, Object property) {
        int index = inIndex + getPropertyCount_FieldValueBase2();
        int newIndex = index - getPropertyCount();
        if (newIndex < 0) { super.setProperty(index, property); return; }
        switch (newIndex) {
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int inIndex, Hashtable properties, PropertyInfo info) {
        int index = inIndex + getPropertyCount_FieldValueBase2();
        int newIndex = index - getPropertyCount();
        if (newIndex < 0) { super.getPropertyInfo(index, properties, info); return; }
        switch (newIndex) {
            default:
                break;
        }
    }

    private int getPropertyCount_FieldValueBase2() {
        return 0;
    }

    @Override
    public int getPropertyCount() {
        // Always 1 for this class, since EntityBase returns 1 and this level adds 0.
        return super.getPropertyCount() + getPropertyCount_FieldValueBase2();
    }
}
