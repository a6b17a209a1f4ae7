/*
 * Describes a client version record, a path to source plus version text, stored in tClientVersion
 * and exchanged over SOAP. Unlike the EntityBase subclasses it extends SoapObject directly, so
 * there is no parent slot. Its two properties occupy indices 0 and 1 in getProperty, setProperty
 * and getPropertyInfo.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tClientVersion")
public class ClientVersion extends SoapObject {
	@DatabaseField(columnName = "PathToSource")
	private String mPathToSource;
	@DatabaseField(columnName = "Version")
	private String mVersion;

	public ClientVersion(){
		super("http://www.ebbon-fleet.com/MoDel/Entities", "ClientVersion");
	}

	/**
	 * Copies up to two properties by position; a null argument leaves both fields null.
	 */
	public ClientVersion(SoapObject soapObject){
		this();
		if (soapObject!=null){
			int count = Math.min(soapObject.getPropertyCount(), getPropertyCount());
			for (int i=0;i<count; i+=1){
		        setProperty(i, soapObject.getProperty(i));
			}
		}
	}

	public void setPathToSource(String value){
		mPathToSource = value;
	}
	public String getPathToSource(){
		return mPathToSource;
	}
	
	public void setVersion(String value){
		mVersion = value;
	}
	public String getVersion(){
		return mVersion;
	}
	

	@Override
	public Object getProperty(int i) {
	    // Subtracting a count of 2 cancels the added 2, so localId equals i; i=1 reads Version,
	    // and any index outside 0..1 returns null.
	    int adjId = i + getPropertyCount_ClientVersion();
		int localId = adjId - getPropertyCount();
		switch (localId) {
		case 0: return mPathToSource;
		case 1: return mVersion;
		default: return null;
		}
	}

	@Override
	public void setProperty(int i, Object value) {
        int adjId = i + getPropertyCount_ClientVersion();
		int localId = adjId - getPropertyCount();
		switch (localId) {
		// Indices outside 0..1 are ignored rather than throwing.
		case 0: mPathToSource = KSHelper.getString(value); break;
		case 1: mVersion = KSHelper.getString(value); break;
		default: break;
		}
	}

	@Override
	public void getPropertyInfo(int i, @SuppressWarnings("rawtypes") Hashtable hash, PropertyInfo info) {
        // Leaves info untouched for indices other than 0 and 1.
        int adjId = i + getPropertyCount_ClientVersion();
		int localId = adjId - getPropertyCount();
		switch (localId) {
		case 0:
			info.name = "PathToSource";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			break;
		case 1:
			info.name = "Version";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			break;
		default:
			break;
		}
	}

	private int getPropertyCount_ClientVersion() {
		return 2;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}



}
