// Small replacement of the ksoap2 library interface org.ksoap2.serialization.KvmSerializable,
// written for this app: an object whose SOAP content is a list of indexed properties.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {
    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
