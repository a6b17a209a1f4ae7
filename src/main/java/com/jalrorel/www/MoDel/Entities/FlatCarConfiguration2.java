/*
 * Maps a flat-car configuration that also carries a FlatCarId to a SOAP payload and to an ORMLite
 * row in table tFlatCarConfiguration2, on top of ControlConfigurationBase. The object is read and
 * written as 16 positional SOAP slots. The first 9 slots are routed to the base class, and the
 * last 7 map to this class's fields in switch order, with FlatCarId at offset 2. The fields follow
 * the same layout as FlatCarConfiguration, but every later field sits one slot higher, so the same
 * absolute index names different fields in the two classes. getProperty, setProperty and
 * getPropertyInfo share one offset formula and must change together.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tFlatCarConfiguration2")
public class FlatCarConfiguration2 extends ControlConfigurationBase {
    /**
     * Copies source properties positionally up to the smaller property count. Extra source slots
     * are ignored and absent ones keep their defaults. A null source returns a default object
     * whose only set values are its name and namespace.
     */
    public FlatCarConfiguration2(SoapObject source){
        // Sets name and namespace before any setProperty call runs.
        this();
        if(source==null){
            return;
        }
        int propertyCount=Math.min(source.getPropertyCount(),this.getPropertyCount());
        for(int i=0;i<propertyCount;++i){
            this.setProperty(i,source.getProperty(i));
        }
    }
    
    public FlatCarConfiguration2(){
        super();
        this.name="FlatCarConfiguration2";
        this.namespace = "http://www.acme-soap.example/MoDel/Entities";
    }
    
    public void setFlatCarDefinitionId(Long flatCarDefinitionId){
        this.mFlatCarDefinitionId=flatCarDefinitionId;
    }
    public Long getFlatCarDefinitionId(){
        return this.mFlatCarDefinitionId;
    }
    @DatabaseField(columnName = "FlatCarDefinitionId")
    private Long mFlatCarDefinitionId;
    
    public void setFlatCarDefinitionName(String flatCarDefinitionName){
        this.mFlatCarDefinitionName=flatCarDefinitionName;
    }
    public String getFlatCarDefinitionName(){
        return this.mFlatCarDefinitionName;
    }
    @DatabaseField(columnName = "FlatCarDefinitionName")
    private String mFlatCarDefinitionName;
    
    public void setFlatCarId(Long flatCarId){
        this.mFlatCarId=flatCarId;
    }
    public Long getFlatCarId(){
        return this.mFlatCarId;
    }
    /**
     * Persisted as a nullable column. setProperty stores null here when the SOAP value is null.
     */
    @DatabaseField(columnName = "FlatCarId")
    private Long mFlatCarId;
    
    public void setIsReview(boolean isReview){
        this.mIsReview=isReview;
    }
    public boolean getIsReview(){
        return this.mIsReview;
    }
    @DatabaseField(columnName = "IsReview")
    private boolean mIsReview;
    
    public void setAllowCopyDamages(boolean allowCopyDamages){
        this.mAllowCopyDamages=allowCopyDamages;
    }
    public boolean getAllowCopyDamages(){
        return this.mAllowCopyDamages;
    }
    @DatabaseField(columnName = "AllowCopyDamages")
    private boolean mAllowCopyDamages;
    
    public void setReviewMessage(String reviewMessage){
        this.mReviewMessage=reviewMessage;
    }
    public String getReviewMessage(){
        return this.mReviewMessage;
    }
    @DatabaseField(columnName = "ReviewMessage")
    private String mReviewMessage;
    
    public void setSelector(String selector){
        this.mSelector=selector;
    }
    public String getSelector(){
        return this.mSelector;
    }
    @DatabaseField(columnName = "Selector")
    private String mSelector;
    
    /**
     * Slots added by this class; it must equal the seven cases in each switch below.
     */
    private int getPropertyCount_FlatCarConfiguration2(){
        return 7;
    }
    /**
     * Total of 16, made up of this class's seven slots after 9 counted for the base class.
     */
    public int getPropertyCount(){
        return 9+this.getPropertyCount_FlatCarConfiguration2();
    }
    
    public Object getProperty(int index) {
        // With the next line this gives index minus 9; for example, index 12 becomes offset 3,
        // which here is mIsReview, while the same index reads mAllowCopyDamages in
        // FlatCarConfiguration.
        index+=this.getPropertyCount_FlatCarConfiguration2();
        index-=this.getPropertyCount();
        
        // negative offsets are handled by the base class
        if(index<0){
            // Passes the base class the original index plus 7, so index 0 arrives as 7. The write
            // and metadata paths pass the same value.
            return super.getProperty(index+this.getPropertyCount());
        }
        
        switch (index) {
            case 0: return this.mFlatCarDefinitionId;
            case 1: return this.mFlatCarDefinitionName;
            case 2: return this.mFlatCarId;
            case 3: return Boolean.valueOf(this.mIsReview);
            case 4: return Boolean.valueOf(this.mAllowCopyDamages);
            case 5: return this.mReviewMessage;
            case 6: return this.mSelector;
        }
        // Reached for offsets of 7 or more, meaning absolute index 16 and above, which have no
        // slot.
        return null;
        
    }
    
    public void setProperty(final int index, final Object value) {
        // Offset is index minus 9, matching getProperty, so a value read from one slot is written
        // back to the same field.
        int offset=index+this.getPropertyCount_FlatCarConfiguration2();
        offset-=this.getPropertyCount();
        
        if(offset<0){
            // The argument is the index plus this class's count of 7, which is the same value
            // getProperty and getPropertyInfo hand to the base class.
            super.setProperty(index+this.getPropertyCount_FlatCarConfiguration2(), value);
            return;
        }
        
        switch (offset) {
            // Null clears the id; otherwise the value's text is parsed, and non-numeric text
            // throws NumberFormatException.
            case 0: this.mFlatCarDefinitionId=value==null?null:Long.valueOf(Long.parseLong(value.toString())); break;
            case 1: this.mFlatCarDefinitionName=KSHelper.getString(value); break;
            // Decoded the same way as FlatCarDefinitionId: null stays null and other values are
            // parsed as long integers.
            case 2: this.mFlatCarId=value==null?null:Long.valueOf(Long.parseLong(value.toString())); break;
            // Set to true only when the text is exactly "true"; null or any other spelling stores
            // false.
            case 3: this.mIsReview=value!=null&&"true".equals(value.toString()); break;
            case 4: this.mAllowCopyDamages=value!=null&&"true".equals(value.toString()); break;
            case 5: this.mReviewMessage=KSHelper.getString(value); break;
            case 6: this.mSelector=KSHelper.getString(value); break;
        }
    }
    
    /**
     * Describes each slot for the SOAP serializer with its element name, namespace and Java type.
     * The Long fields are declared as Long.class and the flags as primitive boolean.class. Offsets
     * past 6 leave info unchanged.
     */
    public void getPropertyInfo(int index, Hashtable prop, PropertyInfo info) {
        index+=this.getPropertyCount_FlatCarConfiguration2();
        index-=this.getPropertyCount();
        
        if(index<0){
            super.getPropertyInfo(index+this.getPropertyCount(),prop,info);
            return;
        }
        
        switch (index) {
            case 0: 
                info.name = "FlatCarDefinitionId";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = Long.class; 
            break;
            case 1:
                info.name = "FlatCarDefinitionName";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = String.class; 
            break;
            case 2:
                info.name = "FlatCarId";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = Long.class; 
            break;
            case 3:
                info.name = "IsReview";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = boolean.class; 
            break;
            case 4:
                info.name = "AllowCopyDamages";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = boolean.class;
            break;
            case 5:
                info.name = "ReviewMessage";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = String.class;
            break;
            case 6:
                info.name = "Selector";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = String.class;
            break;
        }
    }
}
