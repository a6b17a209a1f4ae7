/*
 * Holds the configuration of a form control: flags, a linked control name, a preferred layout and
 * three child collections. ORMLite persists it in tControlConfigurationBase, and ksoap2 serializes
 * it as indexed properties. Index 0 is delegated to EntityBase, and indices 1 to 8 map to the
 * eight local fields in one fixed order that getProperty, setProperty and getPropertyInfo must
 * keep aligned. Child collections are loaded eagerly by ORMLite and rebuilt from nested
 * SoapObjects when read from a response.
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

@DatabaseTable(tableName = "tControlConfigurationBase")
public class ControlConfigurationBase extends EntityBase {
	/**
	 * ORMLite fills this collection eagerly when the row is read, following nested eager
	 * collections up to 100 levels deep.
	 */
	@ForeignCollectionField(columnName = "DependantProperties", eager = true, maxEagerLevel = 100)
	private Collection<PropertyMappingItem> mDependantProperties;
	@DatabaseField(columnName = "IsFocused")
	private boolean mIsFocused;
	@DatabaseField(columnName = "IsSensitiveData")
	private boolean mIsSensitiveData;
	@ForeignCollectionField(columnName = "Events", eager = true, maxEagerLevel = 100)
	private Collection<ControlEvent> mEvents;
	@DatabaseField(columnName = "LinkedFormControl")
	private String mLinkedFormControl;
	@ForeignCollectionField(columnName = "ExtraProperties", eager = true, maxEagerLevel = 100)
	private Collection<ExtraPropertiesProperty> mExtraProperties;
	/**
	 * Stored as a foreign key column; foreignAutoRefresh makes ORMLite load the referenced layout
	 * when this row is read.
	 */
	@DatabaseField(columnName = "PreferredLayout", foreign = true, foreignAutoRefresh = true)
	private PreferredLayout mPreferredLayout;
	@DatabaseField(columnName = "ReadOnly")
	private boolean mReadOnly;

	public ControlConfigurationBase(){
		name = "ControlConfigurationBase";
		namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	}

	/**
	 * Copies at most getPropertyCount() (9) properties by position, so the source must follow the
	 * same order: the parent slot first, then DependantProperties through ExtraProperties.
	 */
	public ControlConfigurationBase(SoapObject soapObject){
		this();
		if (soapObject!=null){
			int count = Math.min(soapObject.getPropertyCount(), getPropertyCount());
			for (int i=0;i<count; i+=1){
		        setProperty(i, soapObject.getProperty(i));
			}
		}
	}

	public void setDependantProperties(Collection<PropertyMappingItem> value){
		mDependantProperties = value;
	}
	public Collection<PropertyMappingItem> getDependantProperties(){
		return mDependantProperties;
	}
	
	public void setIsFocused(boolean value){
		mIsFocused = value;
	}
	public boolean getIsFocused(){
		return mIsFocused;
	}
	
	public void setIsSensitiveData(boolean value){
		mIsSensitiveData = value;
	}
	public boolean getIsSensitiveData(){
		return mIsSensitiveData;
	}
	
	public void setPreferredLayout(PreferredLayout value){
		mPreferredLayout = value;
	}
	public PreferredLayout getPreferredLayout(){
		return mPreferredLayout;
	}
	
	public void setReadOnly(boolean value){
		mReadOnly = value;
	}
	public boolean getReadOnly(){
		return mReadOnly;
	}
	
	public void setEvents(Collection<ControlEvent> value){
		mEvents = value;
	}
	public Collection<ControlEvent> getEvents(){
		return mEvents;
	}
	
	public void setLinkedFormControl(String value){
		mLinkedFormControl = value;
	}
	public String getLinkedFormControl(){
		return mLinkedFormControl;
	}
	
	public void setExtraProperties(Collection<ExtraPropertiesProperty> value){
		mExtraProperties = value;
	}
	public Collection<ExtraPropertiesProperty> getExtraProperties(){
		return mExtraProperties;
	}
	

	@Override
	public Object getProperty(int i) {
	    // For a count of 9, adjId is i+8 and localId is i-1. So i=0 goes to EntityBase as index 8,
	    // and i=4 gives localId 3, the preferred layout.
	    int adjId = i + getPropertyCount_ControlConfigurationBase();
		int localId = adjId - getPropertyCount();
		if (localId<0)
			return super.getProperty(adjId);
		switch (localId) {
		// Collections are wrapped into SOAP collections whose element names, Item, Event and
		// Property, are set here rather than taken from the Java type names.
		case 0: return KSHelper.createSoapCollection(mDependantProperties, "http://www.ebbon-fleet.com/MoDel/Entities", "Item");
		case 1: return mIsFocused;
		case 2: return mIsSensitiveData;
		case 3: return mPreferredLayout;
		case 4: return mReadOnly;
		case 5: return KSHelper.createSoapCollection(mEvents, "http://www.ebbon-fleet.com/MoDel/Entities", "Event");
		case 6: return mLinkedFormControl;
		case 7: return KSHelper.createSoapCollection(mExtraProperties, "http://www.ebbon-fleet.com/MoDel/Entities", "Property");
		default: return null;
		}
	}

	@Override
	public void setProperty(int i, Object value) {
        int adjId = i + getPropertyCount_ControlConfigurationBase();
		int localId = adjId - getPropertyCount();
		if (localId<0)
			super.setProperty(adjId, value);
		else {
			switch (localId) {
			case 0: {
				// Clearing first means a null value leaves the collection null instead of keeping
				// old items. A non-null value is cast to SoapObject, and one with zero children
				// yields an empty collection.
				mDependantProperties = null;
				if (value!=null) {
					SoapObject soapObjectEntityCollection = (SoapObject)value;
					int count = soapObjectEntityCollection.getPropertyCount();
					mDependantProperties = KSHelper.createCollection(PropertyMappingItem.class);
					for (int j=0; j<count;j+=1) {
						// Each child is converted by KSHelper into a PropertyMappingItem, in the
						// order received.
						PropertyMappingItem newEntity = KSHelper.getInstanceFromSoapObject(soapObjectEntityCollection.getProperty(j), PropertyMappingItem.class);
						mDependantProperties.add(newEntity);
					}
				}
			} break;
			// Uses the same strict text test as the other flags: only the exact text true sets it.
			case 1: mIsFocused = (value==null? false : "true".equals(value.toString())); break;
			case 2: mIsSensitiveData = (value==null? false : "true".equals(value.toString())); break;
			// The nested layout object is rebuilt by KSHelper from the incoming value.
			case 3: mPreferredLayout = KSHelper.getInstanceFromSoapObject(value, PreferredLayout.class); break;
			case 4: mReadOnly = (value==null? false : "true".equals(value.toString())); break;
			case 5: {
				// Events follows the same clear-then-rebuild pattern; ControlEvent rows link back
				// to this entity through their own foreign field.
				mEvents = null;
				if (value!=null) {
					SoapObject soapObjectEntityCollection = (SoapObject)value;
					int count = soapObjectEntityCollection.getPropertyCount();
					mEvents = KSHelper.createCollection(ControlEvent.class);
					for (int j=0; j<count;j+=1) {
						ControlEvent newEntity = KSHelper.getInstanceFromSoapObject(soapObjectEntityCollection.getProperty(j), ControlEvent.class);
						mEvents.add(newEntity);
					}
				}
			} break;
			case 6: mLinkedFormControl = KSHelper.getString(value); break;
			// Same clear-then-rebuild steps as DependantProperties, with ExtraPropertiesProperty
			// items.
			case 7: {
				mExtraProperties = null;
				if (value!=null) {
					SoapObject soapObjectEntityCollection = (SoapObject)value;
					int count = soapObjectEntityCollection.getPropertyCount();
					mExtraProperties = KSHelper.createCollection(ExtraPropertiesProperty.class);
					for (int j=0; j<count;j+=1) {
						ExtraPropertiesProperty newEntity = KSHelper.getInstanceFromSoapObject(soapObjectEntityCollection.getProperty(j), ExtraPropertiesProperty.class);
						mExtraProperties.add(newEntity);
					}
				}
			} break;
			default: break;
			}
		}
	}

	@Override
	public void getPropertyInfo(int i, @SuppressWarnings("rawtypes") Hashtable hash, PropertyInfo info) {
        int adjId = i + getPropertyCount_ControlConfigurationBase();
		int localId = adjId - getPropertyCount();
		// A negative localId, which here occurs only for index 0, lets EntityBase describe its own
		// slot as index 8.
		if (localId<0)
			super.getPropertyInfo(adjId, hash, info);
		else {
			switch (localId) {
			case 0:
				info.name = "DependantProperties";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				// Array types tell ksoap2 that these properties are repeated elements of the given
				// item class.
				info.type = PropertyMappingItem[].class;
				break;
			case 1:
				info.name = "IsFocused";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = boolean.class;
				break;
			case 2:
				info.name = "IsSensitiveData";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = boolean.class;
				break;
			case 3:
				info.name = "PreferredLayout";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = PreferredLayout.class;
				break;
			case 4:
				info.name = "ReadOnly";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = boolean.class;
				break;
			case 5:
				info.name = "Events";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = ControlEvent[].class;
				break;
			case 6:
				info.name = "LinkedFormControl";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = String.class;
				break;
			case 7:
				info.name = "ExtraProperties";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = ExtraPropertiesProperty[].class;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Number of local properties, used to shift incoming indices past the parent's slot.
	 */
	private int getPropertyCount_ControlConfigurationBase() {
		return 8;
	}

	/**
	 * One inherited slot plus eight local ones; changing either number shifts every index mapping
	 * above.
	 */
	@Override
	public int getPropertyCount() {
		return 1 + getPropertyCount_ControlConfigurationBase();
	}



}
