/*
 * Represents an event attached to a control: its name, class, scope and list of actions, stored in
 * tControlEvent and serialized over SOAP. It extends SoapObject directly, so its four properties
 * sit at indices 0 to 3 with no parent slot. The three property methods must keep that order.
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

@DatabaseTable(tableName = "tControlEvent")
public class ControlEvent extends SoapObject {
	@DatabaseField(columnName = "Name")
	private String mName_;
	/**
	 * Serialized under the element name Class, as set in getPropertyInfo.
	 */
	@DatabaseField(columnName = "_class")
	private String m_class;
	@ForeignCollectionField(columnName = "Actions", eager = true, maxEagerLevel = 100)
	private Collection<ControlEventAction> mActions;
	@DatabaseField(columnName = "Scope")
	private String mScope;
	/**
	 * Foreign key back to the owning configuration, which ORMLite uses to match rows to
	 * ControlConfigurationBase's Events collection. It is not among the four SOAP properties, so
	 * it is never sent or filled from a response.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private ControlConfigurationBase mfControlConfigurationBase;

	public ControlEvent(){
		super("http://www.ebbon-fleet.com/MoDel/Entities", "ControlEvent");
	}

	/**
	 * Positional copy of at most four properties; a null argument leaves every field null.
	 */
	public ControlEvent(SoapObject soapObject){
		this();
		if (soapObject!=null){
			int count = Math.min(soapObject.getPropertyCount(), getPropertyCount());
			for (int i=0;i<count; i+=1){
		        setProperty(i, soapObject.getProperty(i));
			}
		}
	}

	public void setName_(String value){
		mName_ = value;
	}
	public String getName_(){
		return mName_;
	}
	
	public void set_class(String value){
		m_class = value;
	}
	public String get_class(){
		return m_class;
	}
	
	public void setActions(Collection<ControlEventAction> value){
		mActions = value;
	}
	public Collection<ControlEventAction> getActions(){
		return mActions;
	}
	
	public void setScope(String value){
		mScope = value;
	}
	public String getScope(){
		return mScope;
	}
	
	public void setFControlConfigurationBase(ControlConfigurationBase value){
		mfControlConfigurationBase = value;
	}
	public ControlConfigurationBase getFControlConfigurationBase(){
		return mfControlConfigurationBase;
	}
	

	@Override
	public Object getProperty(int i) {
	    // localId equals i because the added 4 is subtracted back out; i=2 returns the actions as
	    // a SOAP collection of ControlEventAction elements.
	    int adjId = i + getPropertyCount_ControlEvent();
		int localId = adjId - getPropertyCount();
		switch (localId) {
		case 0: return mName_;
		case 1: return m_class;
		case 2: return KSHelper.createSoapCollection(mActions, "http://www.ebbon-fleet.com/MoDel/Entities", "ControlEventAction");
		case 3: return mScope;
		default: return null;
		}
	}

	@Override
	public void setProperty(int i, Object value) {
        int adjId = i + getPropertyCount_ControlEvent();
		int localId = adjId - getPropertyCount();
		switch (localId) {
		case 0: mName_ = KSHelper.getString(value); break;
		case 1: m_class = KSHelper.getString(value); break;
		case 2: {
			// Clearing first makes a null value yield a null list. Otherwise the value is cast to
			// SoapObject and each child becomes a ControlEventAction, in order, so zero children
			// give an empty collection.
			mActions = null;
			if (value!=null) {
				SoapObject soapObjectEntityCollection = (SoapObject)value;
				int count = soapObjectEntityCollection.getPropertyCount();
				mActions = KSHelper.createCollection(ControlEventAction.class);
				for (int j=0; j<count;j+=1) {
					ControlEventAction newEntity = KSHelper.getInstanceFromSoapObject(soapObjectEntityCollection.getProperty(j), ControlEventAction.class);
					mActions.add(newEntity);
				}
			}
		} break;
		case 3: mScope = KSHelper.getString(value); break;
		default: break;
		}
	}

	@Override
	public void getPropertyInfo(int i, @SuppressWarnings("rawtypes") Hashtable hash, PropertyInfo info) {
        int adjId = i + getPropertyCount_ControlEvent();
		int localId = adjId - getPropertyCount();
		switch (localId) {
		case 0:
			info.name = "Name";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			break;
		case 1:
			info.name = "Class";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			break;
		// Declared as an array type so ksoap2 treats Actions as repeated ControlEventAction items.
		case 2:
			info.name = "Actions";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = ControlEventAction[].class;
			break;
		case 3:
			info.name = "Scope";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			break;
		default:
			break;
		}
	}

	private int getPropertyCount_ControlEvent() {
		return 4;
	}

	/**
	 * Fixed at four to match the switch cases above; adding a field needs a new case in all three
	 * methods and a higher count here and in getPropertyCount_ControlEvent.
	 */
	@Override
	public int getPropertyCount() {
		return 4;
	}



}
