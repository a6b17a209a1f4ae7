/*
 * Holds eight endpoint strings and a server timestamp received from a SOAP service, saved as one
 * row of the tCurrentRoutes table. The SoapObject constructor copies up to nine incoming
 * properties by position through setProperty. getProperty, setProperty and getPropertyInfo share
 * one fixed ordering, so index 6 is always ServerTime and the other eight indices are strings. The
 * class has no foreign fields and no base-class properties, so its index arithmetic never shifts.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName="tCurrentRoutes")
public class CurrentRoutes extends SoapObject{
	
	@DatabaseField(columnName = "BinaryDataDownloadUrl")
	private String mBinaryDataDownloadUrl;
	
	@DatabaseField(columnName = "BinaryDataUploadUrl")
	private String mBinaryDataUploadUrl;
	
	@DatabaseField(columnName = "BrokerServiceURL")
	private String mBrokerServiceURL;
	
	@DatabaseField(columnName = "ClientServiceURL")
	private String mClientServiceURL;
	
	@DatabaseField(columnName = "PDADiagnosticDataUploadUrl")
	private String mPDADiagnosticDataUploadUrl;
	
	@DatabaseField(columnName = "PDAUpdateUrl")
	private String mPDAUpdateUrl;
	
	/**
	 * This field is read from SOAP through KSHelper.getDate, unlike the string fields, and is
	 * described as Date in getPropertyInfo.
	 */
	@DatabaseField(columnName = "ServerTime")
	private Date mServerTime;
	
	@DatabaseField(columnName = "ImageDownloadURL")
	private String mImageDownloadURL;
	
	@DatabaseField(columnName = "LocationTrackerURL")
	private String mLocationTrackerURL;
	
	/**
	 * The SOAP namespace and type name are set through the SoapObject constructor, and every
	 * property below is described with the same namespace.
	 */
	public CurrentRoutes() {
		super("http://www.ebbon-fleet.com/MoDel/Entities", "CurrentRoutes");
	}
	
	/**
	 * Builds an instance from a received SoapObject; a null argument leaves every field null.
	 */
	public CurrentRoutes(SoapObject soapObject)
	{
		this();
		if (soapObject == null)
			return;
		// Matching is purely positional: if properties arrive in another order, the values land in
		// the wrong fields, so the order of the switch cases must match the order the sender uses.
		int propertyCount = Math.min(soapObject.getPropertyCount(), getPropertyCount());
		
		for (int i = 0; i < propertyCount; ++i)
			setProperty(i, soapObject.getProperty(i));
	}
	
	public void setBinaryDataDownloadUrl(String binaryDataDownloadUrl)
	{
		this.mBinaryDataDownloadUrl = binaryDataDownloadUrl;
	}
	
	public String getBinaryDataDownloadUrl()
	{
		return mBinaryDataDownloadUrl;
	}
	
	public void setBinaryDataUploadUrl(String binaryDataUploadUrl)
	{
		this.mBinaryDataUploadUrl = binaryDataUploadUrl;
	}
	
	public String getBinaryDataUploadUrl()
	{
		return mBinaryDataUploadUrl;
	}
	
	public void setBrokerServiceURL(String brokerServiceURL)
	{
		this.mBrokerServiceURL = brokerServiceURL;
	}
	
	public String getBrokerServiceURL()
	{
		return mBrokerServiceURL;
	}
	
	public void setClientServiceURL(String clientServiceURL)
	{
		this.mClientServiceURL = clientServiceURL;
	}
	
	public String getClientServiceURL()
	{
		return mClientServiceURL;
	}
	
	public void setPDADiagnosticDataUploadUrl(String pDADiagnosticDataUploadUrl)
	{
		this.mPDADiagnosticDataUploadUrl = pDADiagnosticDataUploadUrl;
	}
	
	public String getPDADiagnosticDataUploadUrl()
	{
		return mPDADiagnosticDataUploadUrl;
	}
	
	public void setPDAUpdateUrl(String pDAUpdateUrl)
	{
		this.mPDAUpdateUrl = pDAUpdateUrl;
	}
	
	public String getPDAUpdateUrl()
	{
		return mPDAUpdateUrl;
	}
	
	public void setServerTime(Date serverTime)
	{
		this.mServerTime = serverTime;
	}
	
	public Date getServerTime()
	{
		return mServerTime;
	}
	
	public void setImageDownloadURL(String imageDownloadURL)
	{
		this.mImageDownloadURL = imageDownloadURL;
	}
	
	public String getImageDownloadURL()
	{
		return mImageDownloadURL;
	}
	
	public void setLocationTrackerURL(String locationTrackerURL)
	{
		this.mLocationTrackerURL = locationTrackerURL;
	}
	
	public String getLocationTrackerURL()
	{
		return mLocationTrackerURL;
	}

	/**
	 * This is the number of fields serialized by this class. It must equal the number of cases in
	 * each switch below, since the constructor loops up to it.
	 */
	private int getPropertyCount_CurrentRoutes() {
		return 9;
	}
	
	@Override
	public int getPropertyCount() {
		return getPropertyCount_CurrentRoutes();
	}
	
	public Object getProperty(int propertyIndex) {
		// Adding nine and then subtracting getPropertyCount, which is also nine, leaves the index
		// unchanged, so index 3 reads ClientServiceURL directly.
		propertyIndex += getPropertyCount_CurrentRoutes();
		propertyIndex -= getPropertyCount();
		
		switch (propertyIndex) {
		case 0:
			return mBinaryDataDownloadUrl;
		case 1:
			return mBinaryDataUploadUrl;
		case 2:
			return mBrokerServiceURL;
		case 3:
			return mClientServiceURL;
		case 4:
			return mPDADiagnosticDataUploadUrl;
		case 5:
			return mPDAUpdateUrl;
		case 6:
			return mServerTime;
		case 7:
			return mImageDownloadURL;
		case 8:
			return mLocationTrackerURL;
		// Indices outside 0 to 8 give null rather than an exception.
		default:
			return null;
		}
	}
	
	public void setProperty(int propertyIndex, Object value) {
		// This is the same zero shift as in getProperty; an index outside 0 to 8 matches no case,
		// and the call does nothing.
		propertyIndex += getPropertyCount_CurrentRoutes();
		propertyIndex -= getPropertyCount();
		
		switch (propertyIndex) {
		case 0:
			this.mBinaryDataDownloadUrl = KSHelper.getString(value);
			break;
		case 1:
			this.mBinaryDataUploadUrl = KSHelper.getString(value);
			break;
		case 2:
			this.mBrokerServiceURL = KSHelper.getString(value);
			break;
		case 3:
			this.mClientServiceURL = KSHelper.getString(value);
			break;
		case 4:
			this.mPDADiagnosticDataUploadUrl = KSHelper.getString(value);
			break;
		case 5:
			this.mPDAUpdateUrl = KSHelper.getString(value);
			break;
		case 6:
			// KSHelper.getDate handles the conversion of the incoming value into a Date, while
			// every other field here goes through KSHelper.getString.
			this.mServerTime = KSHelper.getDate(value);
			break;
		case 7:
			this.mImageDownloadURL = KSHelper.getString(value);
			break;
		case 8:
			this.mLocationTrackerURL = KSHelper.getString(value);
			break;
		}
	}
	
	/**
	 * Fills the given PropertyInfo with the name, namespace and Java type used to serialize the
	 * property at this index; an unmatched index leaves info untouched.
	 */
	public void getPropertyInfo(int propertyIndex, Hashtable propertyHashTable, PropertyInfo info) {
		propertyIndex += getPropertyCount_CurrentRoutes();
		propertyIndex -= getPropertyCount();
		
		switch (propertyIndex) {
		case 0:
			info.name = "BinaryDataDownloadUrl";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			
			break;
		case 1:
			info.name = "BinaryDataUploadUrl";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			
			break;
		case 2:
			info.name = "BrokerServiceURL";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			
			break;
		case 3:
			info.name = "ClientServiceURL";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			
			break;
		case 4:
			info.name = "PDADiagnosticDataUploadUrl";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			
			break;
		case 5:
			info.name = "PDAUpdateUrl";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			
			break;
		case 6:
			info.name = "ServerTime";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = Date.class;
			
			break;
		case 7:
			info.name = "ImageDownloadURL";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			
			break;
		case 8:
			info.name = "LocationTrackerURL";
			info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
			info.type = String.class;
			
			break;
		}
	}

}
