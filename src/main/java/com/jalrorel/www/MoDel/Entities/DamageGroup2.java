/*
 * Represents a keyed, ordered group of damages, stored in its own ORMLite table and exchanged as a
 * positional KSOAP2 property list. Index 0 belongs to EntityBase, and indices 1 to 3 belong to the
 * key, the damage list and the sort order. getProperty, setProperty and getPropertyInfo must keep
 * the same case order, because the SoapObject constructor relies on it when copying by position.
 * The link to FlatCarOverall2 is only persisted and has no SOAP index.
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

@DatabaseTable(tableName = "tDamageGroup2")
public class DamageGroup2 extends EntityBase {
    @DatabaseField(columnName = "Key")
    private String mKey;

    /**
     * Damages load eagerly with the group and come back sorted by the children's SortOrder column
     * in ascending order.
     */
    @ForeignCollectionField(columnName = "Damages", eager = true, maxEagerLevel = 100, orderColumnName ="SortOrder", orderAscending = true)
    private Collection<Damage2> mDamages;

    /**
     * The group's own position value; it is only stored and exchanged here, and nothing in this
     * class sorts by it.
     */
    @DatabaseField(columnName = "SortOrder")
    private Integer mSortOrder;

    /**
     * Owning FlatCarOverall2, saved as a foreign id and loaded automatically when the group is
     * read; it has no SOAP index.
     */
    @DatabaseField(foreign = true,foreignAutoRefresh = true)
    private FlatCarOverall2 mfFlatCarOverall2;


    public void setKey (String obj) {
        this.mKey = obj;
    }

    public String getKey () {
        return this.mKey;
    }

    public void setDamages (Collection<Damage2> obj) {
        this.mDamages = obj;
    }

    public Collection<Damage2> getDamages () {
        return this.mDamages;
    }

    public void setSortOrder (Integer obj) {
        this.mSortOrder = obj;
    }

    public Integer getSortOrder () {
        return this.mSortOrder;
    }

    public void setFFlatCarOverall2(FlatCarOverall2 obj) {
        this.mfFlatCarOverall2 = obj;
    }

    public FlatCarOverall2 getFFlatCarOverall2() {
        return this.mfFlatCarOverall2;
    }

    /**
     * Sets the SOAP element name and namespace before any property is copied by the SoapObject
     * constructor.
     */
    public DamageGroup2 () {
        super();
        this.name = "DamageGroup2";
        this.namespace = "http://www.vendor.example/MoDel/Entities";
    }

    /**
     * Copies the smaller of the incoming count and 4 properties by position; a null object leaves
     * every field at its default.
     */
    public DamageGroup2 (SoapObject obj) {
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
    private int getPropertyCount_DamageGroup2() {
        return 3;
    }

    @Override
    public int getPropertyCount () {
        // One EntityBase property plus three local ones gives 4.
        return 1 + this.getPropertyCount_DamageGroup2();
    }

    @Override
    public Object getProperty(int inIndex) {
        // With a total of 4, localIndex equals inIndex minus 1. For example, inIndex 2 gives index
        // 5 and localIndex 1, the damage list. inIndex 0 is passed to EntityBase with index 3.
        int index = inIndex + this.getPropertyCount_DamageGroup2();
        int countFromEntityBase = this.getPropertyCount();
        int localIndex = index - countFromEntityBase;
        if (localIndex < 0) {
            return super.getProperty(index);
        }

        switch (localIndex) {

            case 0: {
                return mKey;
            }

            case 1: {
                // Wraps the damages in a SOAP collection whose items are named Damage2.
                return KSHelper.createSoapCollection(mDamages, "http://www.vendor.example/MoDel/Entities", "Damage2");
            }

            case 2: {
                return mSortOrder;
            }

        }
        return null;
    }

    @Override
    public void setProperty(int inIndex, Object value) {
        int index = inIndex + this.getPropertyCount_DamageGroup2();
        int countFromEntityBase = this.getPropertyCount();
        int localIndex = index - countFromEntityBase;
        if (localIndex < 0) {
            super.setProperty(index, value);
        } else {
            switch (localIndex) {
                case 0: {
                    mKey = KSHelper.getString(value);
                    break;
                }
                case 1: {
                    // A null value clears the list. Otherwise each child of the SoapObject is
                    // converted to a Damage2 and appended in wire order, which need not match the
                    // SortOrder ordering applied on a database load.
                    mDamages = null;
                    if (value != null) {
                        SoapObject soapColl = (SoapObject)value;
                        int count = soapColl.getPropertyCount();
                        mDamages = KSHelper.createCollection(Damage2.class);
                        for (int i = 0; i < count; i++) {
                            Damage2 obj = KSHelper.getInstanceFromSoapObject(soapColl.getProperty(i), Damage2.class);
                            mDamages.add(obj);
                        }
                    }
                    break;
                }
                case 2: {
                    // Null leaves the order unset; non-numeric text throws NumberFormatException.
                    mSortOrder = (value != null) ? (Integer)Integer.parseInt(value.toString()) : (Integer)null;
                    break;
                }
            }
        }
    }

    @Override
    public void getPropertyInfo(int inIndex, Hashtable properties, PropertyInfo info) {
        int index = inIndex + this.getPropertyCount_DamageGroup2();
        int countFromEntityBase = this.getPropertyCount();
        int localIndex = index - countFromEntityBase;
        if (localIndex < 0) {
            super.getPropertyInfo(index, properties, info);
        } else {
            switch (localIndex) {
                case 0:
                    info.name = "Key";
                    info.type = String.class;
                    info.namespace = "http://www.vendor.example/MoDel/Entities";
                    break;
                case 1:
                    info.name = "Damages";
                    // Advertised as an array type while the field holds a Collection.
                    info.type = Damage2[].class;
                    info.namespace = "http://www.vendor.example/MoDel/Entities";
                    break;
                case 2:
                    info.name = "SortOrder";
                    info.type = Integer.class;
                    info.namespace = "http://www.vendor.example/MoDel/Entities";
                    break;
            }
        }
    }

}
