/*
 * Models a named business entity that ORMLite stores in tBusinessEntity2 and that is sent over
 * SOAP through ksoap2's indexed properties. All four property methods use the same index shift, so
 * the inherited EntityBase slot comes first and the Name element last. Its Java field is mName_,
 * while the wire name is Name.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tBusinessEntity2")
public class BusinessEntity2 extends EntityBase {
	@DatabaseField(columnName = "Name")
	private String mName_;

	public BusinessEntity2(){
		name = "BusinessEntity2";
		namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
	}

	/**
	 * Positional copy limited to the smaller of the two counts; null input keeps the empty
	 * defaults.
	 */
	public BusinessEntity2(SoapObject soapObject){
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
	

	@Override
	public Object getProperty(int i) {
	    // The count is 2, so i=0 maps to adjId 1 and localId -1 and goes to EntityBase as index 1;
	    // i=1 maps to localId 0, the name.
	    int adjId = i + getPropertyCount_BusinessEntity2();
		int localId = adjId - getPropertyCount();
		if (localId<0)
			return super.getProperty(adjId);
		switch (localId) {
		case 0: return mName_;
		default: return null;
		}
	}

	@Override
	public void setProperty(int i, Object value) {
        int adjId = i + getPropertyCount_BusinessEntity2();
		int localId = adjId - getPropertyCount();
		if (localId<0)
			super.setProperty(adjId, value);
		else {
			switch (localId) {
			// Conversion of the incoming value to text is left to KSHelper.getString.
			case 0: mName_ = KSHelper.getString(value); break;
			default: break;
			}
		}
	}

	@Override
	public void getPropertyInfo(int i, @SuppressWarnings("rawtypes") Hashtable hash, PropertyInfo info) {
        int adjId = i + getPropertyCount_BusinessEntity2();
		int localId = adjId - getPropertyCount();
		if (localId<0)
			super.getPropertyInfo(adjId, hash, info);
		else {
			switch (localId) {
			case 0:
				info.name = "Name";
				info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
				info.type = String.class;
				break;
			default:
				break;
			}
		}
	}

	private int getPropertyCount_BusinessEntity2() {
		return 1;
	}

	@Override
	public int getPropertyCount() {
		return 1 + getPropertyCount_BusinessEntity2();
	}



}
