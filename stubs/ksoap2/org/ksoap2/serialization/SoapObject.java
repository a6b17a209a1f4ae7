// Small replacement of the ksoap2 library class org.ksoap2.serialization.SoapObject, written for
// this app: a SOAP object of a given type (namespace, name) holding an ordered list of properties.
// The app's entities extend it and override the property methods; replies are read into plain
// SoapObjects (see SoapSerializationEnvelope).
package org.ksoap2.serialization;

import java.util.Hashtable;
import java.util.Vector;

public class SoapObject extends AttributeContainer implements KvmSerializable {
    protected String namespace;
    protected String name;
    protected Vector properties = new Vector();

    public SoapObject() {
        this("", "");
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    /** Adds a property with no namespace; its declared type is the value's class. */
    public SoapObject addProperty(String name, Object value) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.name = name;
        propertyInfo.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
        propertyInfo.value = value;
        return addProperty(propertyInfo);
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.addElement(propertyInfo);
        return this;
    }

    @Override
    public Object getProperty(int index) {
        return ((PropertyInfo) properties.elementAt(index)).getValue();
    }

    @Override
    public int getPropertyCount() {
        return properties.size();
    }

    @Override
    public void setProperty(int index, Object value) {
        ((PropertyInfo) properties.elementAt(index)).setValue(value);
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        PropertyInfo p = (PropertyInfo) this.properties.elementAt(index);
        info.name = p.name;
        info.namespace = p.namespace;
        info.flags = p.flags;
        info.type = p.type;
        info.value = p.value;
    }
}
