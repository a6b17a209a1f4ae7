/*
 * Maps a fault that carries one extra text message onto four KSOAP property slots and onto an
 * ORMLite table row. Slots 0 to 2 are handed to Fault, and slot 3 is the message. getProperty,
 * setProperty and getPropertyInfo all apply the same index shift, so they stay aligned with
 * getPropertyCount.
 */
package org.datacontract.schemas._2004._07.MoDel_Framework_Faults;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tNoVehicleFoundFault")
public class NoVehicleFoundFault extends Fault {

	@DatabaseField(columnName = "Message1")
	private String mMessage1;

	public NoVehicleFoundFault() {
		name = "NoVehicleFoundFault";
		namespace = "http://schemas.datacontract.org/2004/07/MoDel.Framework.Faults";
	}
	
	public NoVehicleFoundFault(SoapObject soap) {
		this();
		if (soap != null) {
			// Copies properties by position up to the smaller of the two counts, so extra incoming
			// properties are ignored. A null SoapObject leaves only the name and namespace set.
			int count = Math.min(soap.getPropertyCount(), getPropertyCount());
			for (int i=0; i<count; i++) {
				setProperty(i, soap.getProperty(i));
			}
		}
	}

	public void setMessage1(final String message1) {
		mMessage1 = message1;
	}

	public String getMessage1() {
		return mMessage1;
	}

	@Override
	public Object getProperty(int index) {
		// Shifting by this class's own count of 1 makes index 3 give 3 + 1 - 4 = 0, which is the
		// message. Anything above 3 returns null.
		int count_super = getPropertyCount_NoVehicleFoundFault();
		index += count_super;
		switch (index - getPropertyCount()) {
		case 0:
			return mMessage1;
		default:
			return (index - getPropertyCount() < 0) ? super.getProperty(index) : null;
		}
	}

	@Override
	public void setProperty(int index, Object property) {
		int count_super = getPropertyCount_NoVehicleFoundFault();
		index += count_super;
		switch (index - getPropertyCount()) {
		case 0:
			// Converts the raw SOAP value to a String through KSHelper before storing it.
			mMessage1 = KSHelper.getString(property);
			break;
		default:
			if (index - getPropertyCount() < 0) {
				super.setProperty(index, property);
			}
			break;
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		int count_super = getPropertyCount_NoVehicleFoundFault();
		index += count_super;
		switch (index - getPropertyCount()) {
			case 0:
			info.name = "Message";
			info.namespace = "http://schemas.datacontract.org/2004/07/MoDel.Framework.Faults";
			info.type = String.class;
			break;
		default:
			if (index - getPropertyCount() < 0) {
				super.getPropertyInfo(index, properties, info);
			}
			break;
		}
	}
	
	private int getPropertyCount_NoVehicleFoundFault() {
		return 1;
	}

	@Override
	public int getPropertyCount() {
		return 4;
	}
	
}
