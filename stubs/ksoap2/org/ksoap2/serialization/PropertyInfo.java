// Small replacement of the ksoap2 library class org.ksoap2.serialization.PropertyInfo, written for
// this app: name, namespace, declared type, flags and value of one SOAP property.
package org.ksoap2.serialization;

public class PropertyInfo {
    public static final Class OBJECT_CLASS = Object.class;
    public static final Class STRING_CLASS = String.class;
    /** A property with this flag is not written. */
    public static final int TRANSIENT = 1;

    public String name;
    public String namespace;
    public int flags;
    /** The declared type; a value of exactly this class is written without xsi:type (implicitTypes). */
    public Object type = OBJECT_CLASS;
    protected Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
