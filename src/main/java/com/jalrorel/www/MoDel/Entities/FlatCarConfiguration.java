/*
 * Maps one flat-car configuration record both to a SOAP payload and to an ORMLite row in table
 * tFlatCarConfiguration, adding six fields to ControlConfigurationBase. On the SOAP side the
 * object is a flat positional list of 15 slots. Slots 0 to 8 are routed to the base class and
 * slots 9 to 14 map to this class's fields in switch order. getProperty, setProperty and
 * getPropertyInfo use the same index arithmetic, so a slot's value, its decoding and its declared
 * name and type stay aligned. Adding a field means raising the own count and adding a matching
 * case to all three.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tFlatCarConfiguration")
public class FlatCarConfiguration extends ControlConfigurationBase {
    /**
     * Builds an instance by copying source properties by position up to the smaller of the two
     * property counts. Surplus source properties are dropped, and slots the source lacks keep
     * their defaults. A null source gives an object with only name and namespace set.
     */
    public FlatCarConfiguration(SoapObject source){
        // Must run first so that name and namespace are set before any property is copied.
        this();
        if(source==null){
            return;
        }
        int propertyCount=Math.min(source.getPropertyCount(),this.getPropertyCount());
        for(int i=0;i<propertyCount;++i){
            this.setProperty(i,source.getProperty(i));
        }
    }
    
    public FlatCarConfiguration(){
        super();
        this.name="FlatCarConfiguration";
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
     * Number of slots this class appends after the base class's slots. The offset arithmetic
     * depends on it equalling the six switch cases.
     */
    private int getPropertyCount_FlatCarConfiguration(){
        return 6;
    }
    /**
     * The 9 is the number of slots this method assumes the base class contributes ahead of this
     * class's own.
     */
    public int getPropertyCount(){
        return 9+this.getPropertyCount_FlatCarConfiguration();
    }
    
    public Object getProperty(int index) {
        // Together with the next line this turns the absolute index into an offset among this
        // class's slots, which is index minus 9; for example, index 12 becomes 3 and returns
        // mAllowCopyDamages.
        index+=this.getPropertyCount_FlatCarConfiguration();
        index-=this.getPropertyCount();
        
        // negative offsets are handled by the base class
        if(index<0){
            // Adding the total count back gives the value handed to the base class, which is the
            // original index plus 6, so index 0 is passed as 6; setProperty and getPropertyInfo
            // hand over the same value.
            return super.getProperty(index+this.getPropertyCount());
        }
        
        switch (index) {
            case 0: return this.mFlatCarDefinitionId;
            case 1: return this.mFlatCarDefinitionName;
            // Primitive booleans are boxed because the accessor returns Object.
            case 2: return Boolean.valueOf(this.mIsReview);
            case 3: return Boolean.valueOf(this.mAllowCopyDamages);
            case 4: return this.mReviewMessage;
            case 5: return this.mSelector;
        }
        // Offsets of 6 or more, meaning absolute index 15 and above, have no slot and read as
        // null.
        return null;
        
    }
    
    public void setProperty(final int index, final Object value) {
        // Uses the same arithmetic as getProperty, so the offset is index minus 9 and index 14
        // writes mSelector.
        int offset=index+this.getPropertyCount_FlatCarConfiguration();
        offset-=this.getPropertyCount();
        
        if(offset<0){
            super.setProperty(index+this.getPropertyCount_FlatCarConfiguration(), value);
            return;
        }
        
        switch (offset) {
            // A null value clears the id; any other value is parsed from its text, so a
            // non-numeric string makes Long.parseLong throw NumberFormatException.
            case 0: this.mFlatCarDefinitionId=value==null?null:Long.valueOf(Long.parseLong(value.toString())); break;
            case 1: this.mFlatCarDefinitionName=KSHelper.getString(value); break;
            // Only the exact lowercase text "true" sets the flag; null, "True" or "1" all store
            // false.
            case 2: this.mIsReview=value!=null&&"true".equals(value.toString()); break;
            case 3: this.mAllowCopyDamages=value!=null&&"true".equals(value.toString()); break;
            case 4: this.mReviewMessage=KSHelper.getString(value); break;
            case 5: this.mSelector=KSHelper.getString(value); break;
        }
    }
    
    /**
     * Fills info with the element name, namespace and Java type of a slot for the SOAP serializer.
     * Offsets past 5 leave info unchanged.
     */
    public void getPropertyInfo(int index, Hashtable prop, PropertyInfo info) {
        index+=this.getPropertyCount_FlatCarConfiguration();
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
                info.name = "IsReview";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = boolean.class; 
            break;
            case 3:
                info.name = "AllowCopyDamages";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = boolean.class;
            break;
            case 4:
                info.name = "ReviewMessage";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = String.class;
            break;
            case 5:
                info.name = "Selector";
                info.namespace = "http://www.acme-soap.example/MoDel/Entities";
                info.type = String.class;
            break;
        }
    }
}
