/*
 * Describes a per-car record, such as its damages, section marks and skip flag, that is stored
 * through ORMLite and exchanged as a SOAP object. Unlike FlatCarPart2, it extends SoapObject
 * directly and delegates no ids to a base class. A constructor decodes incoming SOAP data by
 * calling setProperty for each position. getProperty, setProperty and getPropertyInfo must keep
 * the same id order, 0 to 7, for the fields to round-trip.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tFlatCarRecord")
public class FlatCarRecord extends SoapObject {

    /**
     * Fixes the SOAP namespace and element name through the SoapObject constructor.
     */
    public FlatCarRecord() {
        super("http://www.vendor.example/MoDel/Entities", "FlatCarRecord");
    }

    public FlatCarRecord(SoapObject rawSoapObject) {
        this();
        if (rawSoapObject != null) {
            // Copies at most eight properties by position and ignores any surplus.
            int numberOfProperties = Math.min(rawSoapObject.getPropertyCount(), getPropertyCount());
            for (int propertyId = 0; propertyId < numberOfProperties; propertyId++) {
                setProperty(propertyId, rawSoapObject.getProperty(propertyId));
            }
        }
    }

    @DatabaseField(columnName = "FlatCarId")
    private Long mFlatCarId;

    public void setFlatCarId(Long value) { mFlatCarId = value; }

    public Long getFlatCarId() { return mFlatCarId; }

    /**
     * Stored as a Java-serialized blob in a single column, because ORMLite has no native column
     * type for a long array.
     */
    @DatabaseField(columnName = "SectionMarks", dataType = DataType.SERIALIZABLE)
    private long[] mSectionMarks;

    public void setSectionMarks(long[] value) { mSectionMarks = value; }

    public long[] getSectionMarks() { return mSectionMarks; }

    /**
     * Eagerly loaded from DamageFieldValue2 rows that reference this record, with no ordering
     * column, so database order is kept.
     */
    @ForeignCollectionField(columnName = "Damages", eager = true, maxEagerLevel = 100)
    private Collection<DamageFieldValue2> mDamages;

    public void setDamages(Collection<DamageFieldValue2> value) { mDamages = value; }

    public Collection<DamageFieldValue2> getDamages() { return mDamages; }

    /**
     * Primitive field, so it defaults to false and cannot hold null.
     */
    @DatabaseField(columnName = "IsSkipped")
    private boolean mIsSkipped;

    public void setIsSkipped(boolean value) { mIsSkipped = value; }

    public boolean getIsSkipped() { return mIsSkipped; }

    @DatabaseField(columnName = "CopiedFromFlatCarId")
    private Long mCopiedFromFlatCarId;

    public void setCopiedFromFlatCarId(Long value) { mCopiedFromFlatCarId = value; }

    public Long getCopiedFromFlatCarId() { return mCopiedFromFlatCarId; }

    @DatabaseField(columnName = "CopiedFromForm")
    private String mCopiedFromForm;

    public void setCopiedFromForm(String value) { mCopiedFromForm = value; }

    public String getCopiedFromForm() { return mCopiedFromForm; }

    @DatabaseField(columnName = "ControlPath")
    private String mControlPath;

    public void setControlPath(String value) { mControlPath = value; }

    public String getControlPath() { return mControlPath; }

    @DatabaseField(columnName = "Type")
    private String mType;

    public void setType(String value) { mType = value; }

    public String getType() { return mType; }

    @Override
    public Object getProperty(int propertyId) {
        // Both counts are 8, so skipId always equals propertyId. For example, id 2 becomes localId
        // 10 and skipId 2, which is Damages.
        int localId = propertyId + getPropertyCount_FlatCarRecord();
        int skipId = localId - getPropertyCount();
        // skipId == 0 - 7
        switch (skipId) {
            case 0: return mFlatCarId;
            // The raw long array is returned unwrapped, unlike Damages, which is converted to a
            // SOAP collection.
            case 1: return mSectionMarks;
            case 2: return KSHelper.createSoapCollection(mDamages, "http://www.vendor.example/MoDel/Entities", "DamageFieldValue2");
            // Autoboxed to a Boolean for the SOAP layer.
            case 3: return mIsSkipped;
            case 4: return mCopiedFromFlatCarId;
            case 5: return mCopiedFromForm;
            case 6: return mControlPath;
            case 7: return mType;
            // Ids outside 0 to 7, including negative ones, yield null.
            default: return null;
        }
    }

    @Override
    public void setProperty(int propertyId, Object value) {
        int localId = propertyId + getPropertyCount_FlatCarRecord();
        int skipId = localId - getPropertyCount();
        // skipId == 0 - 7
        switch (skipId) {
            case 0: mFlatCarId = ((value != null) ? Long.parseLong(value.toString()) : null); break;
            case 1: {
                // Reset before parsing, so a null value clears the marks instead of keeping old
                // ones.
                mSectionMarks = null;
                if (value != null) {
                    SoapObject rawValue = (SoapObject)value;
                    int rawSize = rawValue.getPropertyCount();
                    mSectionMarks = new long[rawSize];
                    for (int i = 0; i < rawSize; i++) {
                        // Each child property's text is parsed as a long. Non-numeric text throws
                        // NumberFormatException, and a null child throws NullPointerException.
                        long item = Long.parseLong(rawValue.getProperty(i).toString());
                        mSectionMarks[i] = item;
                    }
                }
            } break;
            case 2: {
                // A null value leaves Damages null, while an empty SOAP object yields an empty
                // collection.
                mDamages = null;
                if (value != null) {
                    SoapObject rawValue = (SoapObject)value;
                    int rawSize = rawValue.getPropertyCount();
                    mDamages = KSHelper.createCollection(DamageFieldValue2.class);
                    for (int i = 0; i < rawSize; i++) {
                        DamageFieldValue2 item = KSHelper.getInstanceFromSoapObject(rawValue.getProperty(i), DamageFieldValue2.class);
                        mDamages.add(item);
                    }
                }
            } break;
            // Only the exact text "true" sets the flag. Values such as "True", "1" or null all
            // store false.
            case 3: mIsSkipped = ((value != null) && "true".equals(value.toString())); break;
            case 4: mCopiedFromFlatCarId = ((value != null) ? Long.parseLong(value.toString()) : null); break;
            case 5: mCopiedFromForm = KSHelper.getString(value); break;
            case 6: mControlPath = KSHelper.getString(value); break;
            case 7: mType = KSHelper.getString(value); break;
            default: break;
        }
    }

    @Override
    public void getPropertyInfo(int propertyId, Hashtable hashtable, PropertyInfo propertyInfo) {
        int localId = propertyId + getPropertyCount_FlatCarRecord();
        int skipId = localId - getPropertyCount();
        // skipId == 0 - 7
        switch (skipId) {
            case 0: {
                propertyInfo.name = "FlatCarId";
                propertyInfo.namespace = "http://www.vendor.example/MoDel/Entities";
                propertyInfo.type = Long.class;
            } break;
            case 1: {
                propertyInfo.name = "SectionMarks";
                propertyInfo.namespace = "http://www.vendor.example/MoDel/Entities";
                propertyInfo.type = long[].class;
            } break;
            case 2: {
                propertyInfo.name = "Damages";
                propertyInfo.namespace = "http://www.vendor.example/MoDel/Entities";
                propertyInfo.type = DamageFieldValue2[].class;
            } break;
            case 3: {
                propertyInfo.name = "IsSkipped";
                propertyInfo.namespace = "http://www.vendor.example/MoDel/Entities";
                // Uses the primitive boolean class, matching the non-nullable field.
                propertyInfo.type = boolean.class;
            } break;
            case 4: {
                propertyInfo.name = "CopiedFromFlatCarId";
                propertyInfo.namespace = "http://www.vendor.example/MoDel/Entities";
                propertyInfo.type = Long.class;
            } break;
            case 5: {
                propertyInfo.name = "CopiedFromForm";
                propertyInfo.namespace = "http://www.vendor.example/MoDel/Entities";
                propertyInfo.type = String.class;
            } break;
            case 6: {
                propertyInfo.name = "ControlPath";
                propertyInfo.namespace = "http://www.vendor.example/MoDel/Entities";
                propertyInfo.type = String.class;
            } break;
            case 7: {
                propertyInfo.name = "Type";
                propertyInfo.namespace = "http://www.vendor.example/MoDel/Entities";
                propertyInfo.type = String.class;
            } break;
            default: break;
        }
    }

    /**
     * Equals getPropertyCount, which is why the id shift cancels out in all three property
     * methods.
     */
    private int getPropertyCount_FlatCarRecord() { return 8; }

    /**
     * Defines the id range 0 to 7 that the SOAP layer walks and that bounds the decoding
     * constructor.
     */
    @Override
    public int getPropertyCount() { return 8; }

}
