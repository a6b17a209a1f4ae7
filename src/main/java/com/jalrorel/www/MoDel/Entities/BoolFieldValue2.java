/*
 * Models a boolean field value that ORMLite stores in table tBoolFieldValue2 and that ksoap2
 * serializes through indexed properties. getPropertyCount, getProperty, setProperty and
 * getPropertyInfo share one index scheme: index 0 is passed up to FieldValueBase2, and index 1 is
 * the Value element.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tBoolFieldValue2")
public class BoolFieldValue2 extends FieldValueBase2 {
	@DatabaseField(columnName = "Value")
	private boolean mValue;

	public BoolFieldValue2(){
		name = "BoolFieldValue2";
		namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	}

	/**
	 * Copies properties by position, up to the shorter of the two counts, so the incoming object
	 * must list them in this class's order; a null argument leaves the defaults.
	 */
	public BoolFieldValue2(SoapObject soapObject){
		this();
		if (soapObject!=null){
			int count = Math.min(soapObject.getPropertyCount(), getPropertyCount());
			for (int i=0;i<count; i+=1){
		        setProperty(i, soapObject.getProperty(i));
			}
		}
	}

	public void setValue(boolean value){
		mValue = value;
	}
	public boolean getValue(){
		return mValue;
	}
	

	@Override
	public Object getProperty(int i) {
	    // With a count of 2, i=0 gives adjId 1 and localId -1, which forwards to the parent as
	    // index 1; i=1 gives localId 0, the Value field.
	    int adjId = i + getPropertyCount_BoolFieldValue2();
		int localId = adjId - getPropertyCount();
		if (localId<0)
			return super.getProperty(adjId);
		switch (localId) {
		case 0: return mValue;
		default: return null;
		}
	}

	@Override
	public void setProperty(int i, Object value) {
        int adjId = i + getPropertyCount_BoolFieldValue2();
		int localId = adjId - getPropertyCount();
		if (localId<0)
			super.setProperty(adjId, value);
		else {
			switch (localId) {
			// Only the exact text true sets the flag; null, True or 1 all leave it false.
			case 0: mValue = (value!=null && "true".equals(value.toString())); break;
			default: break;
			}
		}
	}

	@Override
	public void getPropertyInfo(int i, @SuppressWarnings("rawtypes") Hashtable hash, PropertyInfo info) {
        int adjId = i + getPropertyCount_BoolFieldValue2();
		int localId = adjId - getPropertyCount();
		if (localId<0)
			super.getPropertyInfo(adjId, hash, info);
		else {
			switch (localId) {
			case 0:
				info.name = "Value";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = boolean.class;
				break;
			default:
				break;
			}
		}
	}

	private int getPropertyCount_BoolFieldValue2() {
		return 1;
	}

	@Override
	public int getPropertyCount() {
		return 1 + getPropertyCount_BoolFieldValue2();
	}



}
