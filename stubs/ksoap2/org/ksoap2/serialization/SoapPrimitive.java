// Small replacement of the ksoap2 library class org.ksoap2.serialization.SoapPrimitive, written for
// this app: a text value with its XML type (namespace, name); read from replies for elements that
// hold text, and written as that text.
package org.ksoap2.serialization;

public class SoapPrimitive {
    protected String namespace;
    protected String name;
    protected String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}
