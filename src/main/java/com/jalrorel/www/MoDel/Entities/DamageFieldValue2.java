/*
 * Maps one recorded damage (its ids, X/Y position, pictures and copy flag) both to an ORMLite
 * table row and to a positional KSOAP2 property list. getPropertyCount, getProperty, setProperty
 * and getPropertyInfo share one index scheme. Index 0 belongs to the FieldValueBase2 part, and
 * indices 1 to 9 belong to this class's nine fields in the order of the switch cases. The
 * SoapObject constructor fills fields through setProperty by position, so the case order in all
 * three switches must stay identical. The FlatCarRecord link is only persisted and never appears
 * among the SOAP properties.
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

@DatabaseTable(tableName = "tDamageFieldValue2")
public class DamageFieldValue2 extends FieldValueBase2 {
    /**
     * Kept as text and read from SOAP through KSHelper.getString, unlike the numeric id columns
     * below.
     */
    @DatabaseField(columnName = "DamageId")
    private String mDamageId;

    @DatabaseField(columnName = "DamagePrototypeId")
    private Long mDamagePrototypeId;

    @DatabaseField(columnName = "FlatCarRegionId")
    private Long mFlatCarRegionId;

    @DatabaseField(columnName = "FlatCarId")
    private Long mFlatCarId;

    @DatabaseField(columnName = "FlatCarPartId")
    private Long mFlatCarPartId;

    @DatabaseField(columnName = "PositionX")
    private Float mPositionX;

    @DatabaseField(columnName = "PositionY")
    private Float mPositionY;

    /**
     * Eager loading lets ORMLite fill the pictures whenever a damage is queried, and maxEagerLevel
     * 100 allows this even when the damage itself sits inside other eager collections.
     */
    @ForeignCollectionField(columnName = "Pictures", eager = true, maxEagerLevel = 100)
    private Collection<PictureFieldValue2> mPictures;

    @DatabaseField(columnName = "IsCopy")
    private boolean mIsCopy;

    /**
     * Foreign reference to the owning record: ORMLite stores its id column and, with
     * foreignAutoRefresh, loads the record when this row is read. It has no SOAP index, so it
     * lives only in the database.
     */
    @DatabaseField(foreign = true,foreignAutoRefresh = true)
    private FlatCarRecord mfFlatCarRecord;


    public void setDamageId (String obj) {
        this.mDamageId = obj;
    }

    public String getDamageId () {
        return this.mDamageId;
    }

    public void setDamagePrototypeId (Long obj) {
        this.mDamagePrototypeId = obj;
    }

    public Long getDamagePrototypeId () {
        return this.mDamagePrototypeId;
    }

    public void setFlatCarRegionId (Long obj) {
        this.mFlatCarRegionId = obj;
    }

    public Long getFlatCarRegionId () {
        return this.mFlatCarRegionId;
    }

    public void setFlatCarId (Long obj) {
        this.mFlatCarId = obj;
    }

    public Long getFlatCarId () {
        return this.mFlatCarId;
    }

    public void setFlatCarPartId (Long obj) {
        this.mFlatCarPartId = obj;
    }

    public Long getFlatCarPartId () {
        return this.mFlatCarPartId;
    }

    public void setPositionX (Float obj) {
        this.mPositionX = obj;
    }

    public Float getPositionX () {
        return this.mPositionX;
    }

    public void setPositionY (Float obj) {
        this.mPositionY = obj;
    }

    public Float getPositionY () {
        return this.mPositionY;
    }

    public void setPictures (Collection<PictureFieldValue2> obj) {
        this.mPictures = obj;
    }

    public Collection<PictureFieldValue2> getPictures () {
        return this.mPictures;
    }

    public void setIsCopy (boolean obj) {
        this.mIsCopy = obj;
    }

    public boolean getIsCopy () {
        return this.mIsCopy;
    }

    public void setFFlatCarRecord(FlatCarRecord obj) {
        this.mfFlatCarRecord = obj;
    }

    public FlatCarRecord getFFlatCarRecord() {
        return this.mfFlatCarRecord;
    }

    /**
     * Sets the SOAP element name and namespace KSOAP2 uses for this type; the SoapObject
     * constructor calls this first, so both are set before any property is copied.
     */
    public DamageFieldValue2 () {
        super();
        this.name = "DamageFieldValue2";
        this.namespace = "http://www.vendor.example/MoDel/Entities";
    }

    /**
     * Copies properties by position only, not by name. With an incoming object of 12 properties
     * and a local count of 10, indices 0 to 9 are copied and the other two are dropped. A null
     * object leaves every field at its default.
     */
    public DamageFieldValue2 (SoapObject obj) {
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
     * Number of fields this class adds on top of FieldValueBase2; it must equal the number of
     * switch cases below (nine, 0 to 8).
     */
    private int getPropertyCount_DamageFieldValue2() {
        return 9;
    }

    /**
     * One base-class property plus this class's nine gives 10; both the SOAP constructor's loop
     * bound and the index arithmetic depend on this total.
     */
    @Override
    public int getPropertyCount () {
        return 1 + this.getPropertyCount_DamageFieldValue2();
    }

    @Override
    public Object getProperty(int inIndex) {
        // Shifts the index so that subtracting the total count yields the local case. For example,
        // inIndex 8 gives index 17, and 17 minus 10 gives localIndex 7, the Pictures case. Only
        // inIndex 0 produces a negative local index; it is handed to the base class with the
        // shifted value 9.
        int index = inIndex + this.getPropertyCount_DamageFieldValue2();
        int countFromFieldValueBase2 = this.getPropertyCount();
        int localIndex = index - countFromFieldValueBase2;
        if (localIndex < 0) {
            return super.getProperty(index);
        }

        switch (localIndex) {

            case 0: {
                return mDamageId;
            }

            case 1: {
                return mDamagePrototypeId;
            }

            case 2: {
                return mFlatCarRegionId;
            }

            case 3: {
                return mFlatCarId;
            }

            case 4: {
                return mFlatCarPartId;
            }

            case 5: {
                return mPositionX;
            }

            case 6: {
                return mPositionY;
            }

            // Wraps the picture collection in a SOAP collection whose items are named
            // PictureFieldValue2 in this namespace.
            case 7: {
                return KSHelper.createSoapCollection(mPictures, "http://www.vendor.example/MoDel/Entities", "PictureFieldValue2");
            }

            case 8: {
                return mIsCopy;
            }

        }
        // Reached only for an index past the last case.
        return null;
    }

    @Override
    public void setProperty(int inIndex, Object value) {
        // Same index mapping as getProperty: inIndex 0 goes to the base class, and 1 to 9 go to
        // cases 0 to 8.
        int index = inIndex + this.getPropertyCount_DamageFieldValue2();
        int countFromFieldValueBase2 = this.getPropertyCount();
        int localIndex = index - countFromFieldValueBase2;
        if (localIndex < 0) {
            super.setProperty(index, value);
        } else {
            switch (localIndex) {
                case 0: {
                    mDamageId = KSHelper.getString(value);
                    break;
                }
                case 1: {
                    // The id fields are parsed from the value's text. A null value yields null,
                    // but text that is not a whole number throws NumberFormatException instead of
                    // being skipped.
                    mDamagePrototypeId = (value != null) ? (Long)Long.parseLong(value.toString()) : (Long)null;
                    break;
                }
                case 2: {
                    mFlatCarRegionId = (value != null) ? (Long)Long.parseLong(value.toString()) : (Long)null;
                    break;
                }
                case 3: {
                    mFlatCarId = (value != null) ? (Long)Long.parseLong(value.toString()) : (Long)null;
                    break;
                }
                case 4: {
                    mFlatCarPartId = (value != null) ? (Long)Long.parseLong(value.toString()) : (Long)null;
                    break;
                }
                case 5: {
                    // Float.parseFloat accepts forms like "1.5" or "1e3"; unparseable text throws
                    // NumberFormatException, and null yields null.
                    mPositionX = (value != null) ? (Float)Float.parseFloat(value.toString()) : (Float)null;
                    break;
                }
                case 6: {
                    mPositionY = (value != null) ? (Float)Float.parseFloat(value.toString()) : (Float)null;
                    break;
                }
                case 7: {
                    // Clearing first means a null value leaves no pictures. Otherwise the value
                    // must be a SoapObject, and each of its children is converted to a
                    // PictureFieldValue2 and added in wire order. A collection element with zero
                    // children therefore replaces the old pictures with a freshly created
                    // collection holding none.
                    mPictures = null;
                    if (value != null) {
                        SoapObject soapColl = (SoapObject)value;
                        int count = soapColl.getPropertyCount();
                        mPictures = KSHelper.createCollection(PictureFieldValue2.class);
                        for (int i = 0; i < count; i++) {
                            PictureFieldValue2 obj = KSHelper.getInstanceFromSoapObject(soapColl.getProperty(i), PictureFieldValue2.class);
                            mPictures.add(obj);
                        }
                    }
                    break;
                }
                case 8: {
                    // Only the exact text "true" sets the flag; "True", "1" or a null value all
                    // give false.
                    mIsCopy = (value != null) ? (boolean)"true".equals(value.toString()) : (boolean)false;
                    break;
                }
            }
        }
    }

    @Override
    public void getPropertyInfo(int inIndex, Hashtable properties, PropertyInfo info) {
        int index = inIndex + this.getPropertyCount_DamageFieldValue2();
        int countFromFieldValueBase2 = this.getPropertyCount();
        int localIndex = index - countFromFieldValueBase2;
        if (localIndex < 0) {
            super.getPropertyInfo(index, properties, info);
        } else {
            switch (localIndex) {
                case 0:
                    info.name = "DamageId";
                    info.type = String.class;
                    info.namespace = "http://www.vendor.example/MoDel/Entities";
                    break;
                case 1:
                    info.name = "DamagePrototypeId";
                    info.type = Long.class;
                    info.namespace = "http://www.vendor.example/MoDel/Entities";
                    break;
                case 2:
                    info.name = "FlatCarRegionId";
                    info.type = Long.class;
                    info.namespace = "http://www.vendor.example/MoDel/Entities";
                    break;
                case 3:
                    info.name = "FlatCarId";
                    info.type = Long.class;
                    info.namespace = "http://www.vendor.example/MoDel/Entities";
                    break;
                case 4:
                    info.name = "FlatCarPartId";
                    info.type = Long.class;
                    info.namespace = "http://www.vendor.example/MoDel/Entities";
                    break;
                case 5:
                    info.name = "PositionX";
                    info.type = Float.class;
                    info.namespace = "http://www.vendor.example/MoDel/Entities";
                    break;
                case 6:
                    info.name = "PositionY";
                    info.type = Float.class;
                    info.namespace = "http://www.vendor.example/MoDel/Entities";
                    break;
                case 7:
                    info.name = "Pictures";
                    // Advertised as an array type while the field holds a Collection; getProperty
                    // supplies the wrapped SOAP collection for this index.
                    info.type = PictureFieldValue2[].class;
                    info.namespace = "http://www.vendor.example/MoDel/Entities";
                    break;
                case 8:
                    info.name = "IsCopy";
                    info.type = boolean.class;
                    info.namespace = "http://www.vendor.example/MoDel/Entities";
                    break;
            }
        }
    }

}
