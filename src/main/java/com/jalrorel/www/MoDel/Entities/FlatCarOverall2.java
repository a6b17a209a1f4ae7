/*
 * Maps a flat-car overview record, made up of image and mask identifiers, names, keys, hashes, a
 * type, a translation key and two child collections, to a SOAP payload and to an ORMLite row in
 * table tFlatCarOverall2, extending BusinessEntity2. The object is exposed as 16 positional SOAP
 * slots. Slots 0 and 1 are routed to the base class and slots 2 to 15 map to the 14 fields in
 * switch order. Regions and damage groups are nested SOAP lists. Reading a slot wraps the stored
 * collection into a SOAP collection, and writing a slot rebuilds it item by item from the child
 * SoapObject. getProperty, setProperty and getPropertyInfo share one offset formula and must
 * change together.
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

@DatabaseTable(tableName = "tFlatCarOverall2")
public class FlatCarOverall2 extends BusinessEntity2 {
    /**
     * Copies source properties by position up to the smaller property count, so nested region and
     * damage-group lists are decoded through setProperty. A null source leaves only name and
     * namespace set.
     */
    public FlatCarOverall2(SoapObject source){
        // Must come first so that name and namespace exist before the copy loop runs.
        this();
        if(source==null){
            return;
        }
        int propertyCount=Math.min(source.getPropertyCount(),this.getPropertyCount());
        for(int i=0;i<propertyCount;++i){
            this.setProperty(i,source.getProperty(i));
        }
    }
    
    public FlatCarOverall2(){
        super();
        this.name="FlatCarOverall2";
        this.namespace = "http://www.acme-soap.example/MoDel/Entities";
    }
    
    public void setImageGuid(String imageGuid){
        this.mImageGuid=imageGuid;
    }
    public String getImageGuid(){
        return this.mImageGuid;
    }
    @DatabaseField(columnName = "ImageGuid")
    private String mImageGuid;
    
    public void setMaskGuid(String maskGuid){
        this.mMaskGuid=maskGuid;
    }
    public String getMaskGuid(){
        return this.mMaskGuid;
    }
    @DatabaseField(columnName = "MaskGuid")
    private String mMaskGuid;
    
    public void setImageMaskName(String imageMaskName){
        this.mImageMaskName=imageMaskName;
    }
    public String getImageMaskName(){
        return this.mImageMaskName;
    }
    @DatabaseField(columnName = "ImageMaskName")
    private String mImageMaskName;
    
    public void setImageName(String imageName){
        this.mImageName=imageName;
    }
    public String getImageName(){
        return this.mImageName;
    }
    @DatabaseField(columnName = "ImageName")
    private String mImageName;
    
    public void setRegions(Collection<FlatCarRegion2> regions){
        this.mRegions=regions;
    }
    public Collection<FlatCarRegion2> getRegions(){
        return this.mRegions;
    }
    /**
     * ORMLite loads the regions eagerly whenever the parent row is read, ordered by the SortOrder
     * column in ascending order; maxEagerLevel allows nested eager collections down to a depth of
     * 100.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 100, columnName = "Regions", orderColumnName = "SortOrder", orderAscending = true)
    private Collection<FlatCarRegion2> mRegions;
    
    public void setDamageGroups(Collection<DamageGroup2> damageGroups){
        this.mDamageGroups=damageGroups;
    }
    public Collection<DamageGroup2> getDamageGroups(){
        return this.mDamageGroups;
    }
    /**
     * Loaded the same way as mRegions, eagerly and in ascending SortOrder, so the order of the
     * SOAP list built in getProperty follows that column after a database read.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 100, columnName = "DamageGroups", orderColumnName = "SortOrder", orderAscending = true)
    private Collection<DamageGroup2> mDamageGroups;
    
    public void setImageKey(String imageKey){
        this.mImageKey=imageKey;
    }
    public String getImageKey(){
        return this.mImageKey;
    }
    @DatabaseField(columnName = "ImageKey")
    private String mImageKey;
    
    public void setMaskKey(String maskKey){
        this.mMaskKey=maskKey;
    }
    public String getMaskKey(){
        return this.mMaskKey;
    }
    @DatabaseField(columnName = "MaskKey")
    private String mMaskKey;
    
    public void setImageHash(String imageHash){
        this.mImageHash=imageHash;
    }
    public String getImageHash(){
        return this.mImageHash;
    }
    @DatabaseField(columnName = "ImageHash")
    private String mImageHash;
    
    public void setMaskHash(String maskHash){
        this.mMaskHash=maskHash;
    }
    public String getMaskHash(){
        return this.mMaskHash;
    }
    @DatabaseField(columnName = "MaskHash")
    private String mMaskHash;
    
    public void setImageHashKey(String imageHashKey){
        this.mImageHashKey=imageHashKey;
    }
    public String getImageHashKey(){
        return this.mImageHashKey;
    }
    @DatabaseField(columnName = "ImageHashKey")
    private String mImageHashKey;
    
    public void setMaskHashKey(String maskHashKey){
        this.mMaskHashKey=maskHashKey;
    }
    public String getMaskHashKey(){
        return this.mMaskHashKey;
    }
    @DatabaseField(columnName = "MaskHashKey")
    private String mMaskHashKey;
    
    public void setType(String type){
        this.mType=type;
    }
    public String getType(){
        return this.mType;
    }
    @DatabaseField(columnName = "Type")
    private String mType;
    
    public void setTranslationKey(String translationKey){
        this.mTranslationKey=translationKey;
    }
    public String getTranslationKey(){
        return this.mTranslationKey;
    }
    @DatabaseField(columnName = "TranslationKey")
    private String mTranslationKey;
    
    /**
     * Slots owned by this class, which must equal the 14 cases in each switch.
     */
    private int getPropertyCount_FlatCarOverall2(){
        return 14;
    }
    /**
     * Written as a literal rather than derived from the own count, so it must be kept equal to 14
     * plus the 2 base-class slots by hand whenever a field is added.
     */
    public int getPropertyCount(){
        return 16;
    }
    
    public Object getProperty(int index) {
        // With the next line this computes the index minus 2; for example, index 6 becomes offset
        // 4, the Regions list, and index 15 becomes offset 13, mTranslationKey.
        index+=this.getPropertyCount_FlatCarOverall2();
        index-=this.getPropertyCount();
        
        // negative offsets are handled by the base class
        if(index<0){
            // Only indices 0 and 1 get here. The base class receives the original index plus 14,
            // so 0 and 1 arrive as 14 and 15, and setProperty and getPropertyInfo pass the same
            // values.
            return super.getProperty(index+this.getPropertyCount());
        }
        
        switch (index) {
            case 0: return this.mImageGuid;
            case 1: return this.mMaskGuid;
            case 2: return this.mImageMaskName;
            case 3: return this.mImageName;
            // Collections are not returned directly. They are wrapped as a SOAP collection whose
            // items are named FlatCarRegion2 in the entities namespace.
            case 4: return KSHelper.createSoapCollection(this.mRegions,"http://www.acme-soap.example/MoDel/Entities","FlatCarRegion2");
            // Wrapped the same way, with items named DamageGroup2.
            case 5: return KSHelper.createSoapCollection(this.mDamageGroups,"http://www.acme-soap.example/MoDel/Entities","DamageGroup2");
            case 6: return this.mImageKey;
            case 7: return this.mMaskKey;
            case 8: return this.mImageHash;
            case 9: return this.mMaskHash;
            case 10: return this.mImageHashKey;
            case 11: return this.mMaskHashKey;
            case 12: return this.mType;
            case 13: return this.mTranslationKey;
        }
        // Offsets of 14 or more, meaning absolute index 16 and above, have no slot and yield null.
        return null;
        
    }
    
    public void setProperty(final int index, final Object value) {
        // Offset is index minus 2, the same as in getProperty, so each slot writes the field it
        // reads.
        int offset=index+this.getPropertyCount_FlatCarOverall2();
        offset-=this.getPropertyCount();
        
        if(offset<0){
            // Indices 0 and 1 are handed to the base class as 14 and 15, matching the read path.
            super.setProperty(index+this.getPropertyCount_FlatCarOverall2(), value);
            return;
        }
        
        switch (offset) {
            case 0: this.mImageGuid=KSHelper.getString(value); break;
            case 1: this.mMaskGuid=KSHelper.getString(value); break;
            case 2: this.mImageMaskName=KSHelper.getString(value); break;
            case 3: this.mImageName=KSHelper.getString(value); break;
            case 4:
                {
                    // Clearing first means a null value leaves the list null rather than keeping
                    // the previous collection.
                    this.mRegions=null;
                    if(value ==null){
                        break;
                    }
                    // The cast requires the value to be a SoapObject; any other non-null type
                    // throws ClassCastException.
                    SoapObject soapObject=(SoapObject)value;
                    // Each child property of the SoapObject is one region, so this count is the
                    // number of items to decode; zero gives an empty collection rather than null.
                    int count=soapObject.getPropertyCount();
                    this.mRegions = KSHelper.<FlatCarRegion2>createCollection(FlatCarRegion2.class);
                    for(int i=0;i<count;++i){
                        // Items are decoded one by one and added in source order, so the list
                        // keeps the order of the SOAP payload.
                        FlatCarRegion2 item=KSHelper.getInstanceFromSoapObject(soapObject.getProperty(i), FlatCarRegion2.class);
                        this.mRegions.add(item);
                    }
                }
            break;
            case 5:
                {
                    // Follows the same sequence as the Regions case: reset to null, stop on a null
                    // value, otherwise cast and rebuild the collection from each child SoapObject.
                    this.mDamageGroups=null;
                    if(value ==null){
                        break;
                    }
                    SoapObject soapObject=(SoapObject)value;
                    int count=soapObject.getPropertyCount();
                    this.mDamageGroups = KSHelper.<DamageGroup2>createCollection(DamageGroup2.class);
                    for(int i=0;i<count;++i){
                        // Each child is turned into a DamageGroup2 and appended in payload order.
                        DamageGroup2 item=KSHelper.getInstanceFromSoapObject(soapObject.getProperty(i), DamageGroup2.class);
                        this.mDamageGroups.add(item);
                    }
                }
            break;
            case 6: this.mImageKey=KSHelper.getString(value); break;
            case 7: this.mMaskKey=KSHelper.getString(value); break;
            case 8: this.mImageHash=KSHelper.getString(value); break;
            case 9: this.mMaskHash=KSHelper.getString(value); break;
            case 10: this.mImageHashKey=KSHelper.getString(value); break;
            case 11: this.mMaskHashKey=KSHelper.getString(value); break;
            case 12: this.mType=KSHelper.getString(value); break;
            case 13: this.mTranslationKey=KSHelper.getString(value); break;
        }
    }
    
    /**
     * Supplies the element name, namespace and Java type for a slot. The two collection slots are
     * declared as array types so the serializer treats them as lists, and offsets past 13 leave
     * info unchanged.
     */
    public void getPropertyInfo(int index, Hashtable prop, PropertyInfo info) {
        index+=this.getPropertyCount_FlatCarOverall2();
        // Gives the index minus 2, matching getProperty and setProperty.
        index-=this.getPropertyCount();
        
        if(index<0){
            // Passes the base class index plus 14, the same value the read and write paths use.
            super.getPropertyInfo(index+this.getPropertyCount(),prop,info);
            return;
        }
        
        switch (index) {
            case 0: 
            info.name = "ImageGuid";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = String.class; 
            break;
            case 1:
                info.name = "MaskGuid";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = String.class; 
            break;
            case 2:
                info.name = "ImageMaskName";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = String.class; 
            break;
            case 3:
                info.name = "ImageName";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = String.class; 
            break;
            case 4:
                info.name = "Regions";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                // Declared as an array of FlatCarRegion2 even though the field holds a Collection.
                // It describes the element type produced by createSoapCollection in getProperty.
                info.type = FlatCarRegion2[].class;
            break;
            case 5:
                info.name = "DamageGroups";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = DamageGroup2[].class;
            break;
            case 6:
                info.name = "ImageKey";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = String.class;
            break;
            case 7:
                info.name = "MaskKey";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = String.class;
            break;
            case 8:
                info.name = "ImageHash";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = String.class;
            break;
            case 9:
                info.name = "MaskHash";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = String.class;
            break;
            case 10:
                info.name = "ImageHashKey";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = String.class;
            break;
            case 11:
                info.name = "MaskHashKey";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = String.class;
            break;
            case 12:
                info.name = "Type";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = String.class;
            break;
            case 13:
                info.name = "TranslationKey";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = String.class;
            break;
        }
    }
}
