/*
 * Describes a fault with no fields of its own, serialized through KSOAP and stored in an ORMLite
 * table. Every property access goes to Fault for indexes 0 to 2 and yields nothing beyond them.
 */
package org.datacontract.schemas._2004._07.MoDel_Framework_Faults;

import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tProfileNotFoundFault")
public class ProfileNotFoundFault extends Fault {

	public ProfileNotFoundFault() {
		name = "ProfileNotFoundFault";
		namespace = "http://schemas.datacontract.org/2004/07/MoDel.Framework.Faults";
	}
	
	public ProfileNotFoundFault(SoapObject soap) {
		this();
		if (soap != null) {
			// Incoming properties beyond the three slots are dropped, and a null SoapObject leaves
			// only the name and namespace set.
			int count = Math.min(soap.getPropertyCount(), getPropertyCount());
			for (int i=0; i<count; i++) {
				setProperty(i, soap.getProperty(i));
			}
		}
	}

	@Override
	public Object getProperty(int index) {
		int count_super = getPropertyCount_ProfileNotFoundFault();
		index += count_super;
		// With an own count of 0 the index is unchanged. Index 2 gives 2 - 3 = -1 and goes to
		// Fault, while 3 or more returns null.
		switch (index - getPropertyCount()) {
		default:
			return (index - getPropertyCount() < 0) ? super.getProperty(index) : null;
		}
	}

	@Override
	public void setProperty(int index, Object property) {
		int count_super = getPropertyCount_ProfileNotFoundFault();
		index += count_super;
		switch (index - getPropertyCount()) {
		default:
			if (index - getPropertyCount() < 0) {
				super.setProperty(index, property);
			}
			break;
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		int count_super = getPropertyCount_ProfileNotFoundFault();
		index += count_super;
		switch (index - getPropertyCount()) {
		default:
			if (index - getPropertyCount() < 0) {
				super.getPropertyInfo(index, properties, info);
			}
			break;
		}
	}

	private int getPropertyCount_ProfileNotFoundFault() {
		return 0;
	}

	@Override
	public int getPropertyCount() {
		return 3;
	}
	
}
