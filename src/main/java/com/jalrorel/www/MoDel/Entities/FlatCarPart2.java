/*
 * Maps one car part both to an ORMLite table row and to a ksoap2 SOAP object, so the same instance
 * can be read from the local database or decoded from a web-service response. Parts nest: the
 * eager, self-typed Parts collection is loaded from rows whose FlatCarPart2 foreign field points
 * at this part, giving a tree. SOAP decoding walks property ids in order through setProperty.
 * getProperty and getPropertyInfo share the same index shift, which sends the lowest ids to
 * BusinessEntity2 and the rest to this class's five own fields.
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

@DatabaseTable(tableName = "tFlatCarPart2")
public class FlatCarPart2 extends BusinessEntity2 {

    /**
     * Sets the SOAP element name and namespace held by the base class, which the SOAP layer uses
     * for this type.
     */
    public FlatCarPart2() {
        name = "FlatCarPart2";
        namespace = "http://www.vendor.example/MoDel/Entities";
    }

    /**
     * Decodes a SOAP response by feeding each incoming property, by position, into setProperty. A
     * null argument leaves every field unset.
     */
    public FlatCarPart2(SoapObject rawSoapObject) {
        this();
        if (rawSoapObject != null) {
            // Bounding by both counts skips any extra incoming properties and stops early when
            // fewer than seven arrive.
            int numberOfProperties = Math.min(rawSoapObject.getPropertyCount(), getPropertyCount());
            for (int propertyId = 0; propertyId < numberOfProperties; propertyId++) {
                setProperty(propertyId, rawSoapObject.getProperty(propertyId));
            }
        }
    }

    /**
     * Loaded with the row and sorted ascending by SortOrder, so child parts come back in display
     * order rather than insertion order.
     */
    @ForeignCollectionField(columnName = "Parts", eager = true, maxEagerLevel = 100, orderAscending = true, orderColumnName = "SortOrder")
    private Collection<FlatCarPart2> mParts;

    public void setParts(Collection<FlatCarPart2> value) { mParts = value; }

    public Collection<FlatCarPart2> getParts() { return mParts; }

    @DatabaseField(columnName = "ColorARGB")
    private Integer mColorARGB;

    public void setColorARGB(Integer value) { mColorARGB = value; }

    public Integer getColorARGB() { return mColorARGB; }

    @DatabaseField(columnName = "DamageGroup")
    private String mDamageGroup;

    public void setDamageGroup(String value) { mDamageGroup = value; }

    public String getDamageGroup() { return mDamageGroup; }

    @DatabaseField(columnName = "SortOrder")
    private Integer mSortOrder;

    public void setSortOrder(Integer value) { mSortOrder = value; }

    public Integer getSortOrder() { return mSortOrder; }

    @DatabaseField(columnName = "TranslationKey")
    private String mTranslationKey;

    public void setTranslationKey(String value) { mTranslationKey = value; }

    public String getTranslationKey() { return mTranslationKey; }

    /**
     * Foreign key to a containing part. ORMLite uses it to fill the containing part's Parts
     * collection and refreshes it automatically on query.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private FlatCarPart2 mfFlatCarPart2;

    public void setFFlatCarPart2(FlatCarPart2 value) { mfFlatCarPart2 = value; }

    public FlatCarPart2 getFFlatCarPart2() { return mfFlatCarPart2; }

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private FlatCarRegion2 mfFlatCarRegion2;

    public void setFFlatCarRegion2(FlatCarRegion2 value) { mfFlatCarRegion2 = value; }

    public FlatCarRegion2 getFFlatCarRegion2() { return mfFlatCarRegion2; }

    @Override
    public Object getProperty(int propertyId) {
        // Shifts the id by this class's five fields and then subtracts the total of seven, so
        // skipId equals propertyId minus 2. For example, id 2 becomes localId 7 and skipId 0,
        // which is Parts.
        int localId = propertyId + getPropertyCount_FlatCarPart2();
        int skipId = localId - getPropertyCount();
        // Ids 0 and 1 give a negative skipId and go to the base class as localId 5 and 6.
        if (skipId < 0) {
            return super.getProperty(localId);
        }
        // skipId == 0 - 4
        switch (skipId) {
            // Wraps the child parts as a SOAP collection of FlatCarPart2 elements in the entity
            // namespace.
            case 0: return KSHelper.createSoapCollection(mParts, "http://www.vendor.example/MoDel/Entities", "FlatCarPart2");
            case 1: return mColorARGB;
            case 2: return mDamageGroup;
            case 3: return mSortOrder;
            case 4: return mTranslationKey;
            // Ids past 6 fall through to here and yield null.
            default: return null;
        }
    }

    @Override
    public void setProperty(int propertyId, Object value) {
        int localId = propertyId + getPropertyCount_FlatCarPart2();
        int skipId = localId - getPropertyCount();
        if (skipId < 0) {
            super.setProperty(localId, value);
            return;
        }
        // skipId == 0 - 4
        switch (skipId) {
            case 0: {
                // Cleared first, so a null value leaves Parts null, while an empty SOAP object
                // yields an empty collection.
                mParts = null;
                if (value != null) {
                    SoapObject rawValue = (SoapObject)value;
                    int rawSize = rawValue.getPropertyCount();
                    // Each child SOAP property is converted to a FlatCarPart2 and appended in
                    // arrival order.
                    mParts = KSHelper.createCollection(FlatCarPart2.class);
                    for (int i = 0; i < rawSize; i++) {
                        FlatCarPart2 item = KSHelper.getInstanceFromSoapObject(rawValue.getProperty(i), FlatCarPart2.class);
                        mParts.add(item);
                    }
                }
            } break;
            // A non-numeric value makes Integer.parseInt throw NumberFormatException, and a null
            // value stores null.
            case 1: mColorARGB = ((value != null) ? Integer.parseInt(value.toString()) : null); break;
            case 2: mDamageGroup = KSHelper.getString(value); break;
            case 3: mSortOrder = ((value != null) ? Integer.parseInt(value.toString()) : null); break;
            case 4: mTranslationKey = KSHelper.getString(value); break;
            default: break;
        }
    }

    /**
     * Describes each property to the SOAP serializer with the same id shift as getProperty, so ids
     * and names stay paired.
     */
    @Override
    public void getPropertyInfo(int propertyId, Hashtable hashtable, PropertyInfo propertyInfo) {
        int localId = propertyId + getPropertyCount_FlatCarPart2();
        int skipId = localId - getPropertyCount();
        if (skipId < 0) {
            super.getPropertyInfo(localId, hashtable, propertyInfo);
            return;
        }
        // skipId == 0 - 4
        switch (skipId) {
            case 0: {
                propertyInfo.name = "Parts";
                propertyInfo.namespace = "http://www.vendor.example/MoDel/Entities";
                // Declared as an array type so the serializer treats Parts as a repeated element.
                propertyInfo.type = FlatCarPart2[].class;
            } break;
            case 1: {
                propertyInfo.name = "ColorARGB";
                propertyInfo.namespace = "http://www.vendor.example/MoDel/Entities";
                propertyInfo.type = Integer.class;
            } break;
            case 2: {
                propertyInfo.name = "DamageGroup";
                propertyInfo.namespace = "http://www.vendor.example/MoDel/Entities";
                propertyInfo.type = String.class;
            } break;
            case 3: {
                propertyInfo.name = "SortOrder";
                propertyInfo.namespace = "http://www.vendor.example/MoDel/Entities";
                propertyInfo.type = Integer.class;
            } break;
            case 4: {
                propertyInfo.name = "TranslationKey";
                propertyInfo.namespace = "http://www.vendor.example/MoDel/Entities";
                propertyInfo.type = String.class;
            } break;
            default: break;
        }
    }

    /**
     * Number of properties this class adds on top of the base class, matching switch cases 0 to 4.
     */
    private int getPropertyCount_FlatCarPart2() { return 5; }

    /**
     * Total count the SOAP layer iterates over. It also caps how many properties the decoding
     * constructor copies.
     */
    @Override
    public int getPropertyCount() { return 7; }

}
