// Small replacement of the ksoap2 library class org.ksoap2.HeaderProperty, written for this app:
// one HTTP header (name and value) sent with a SOAP call or received with its reply.
package org.ksoap2;

public class HeaderProperty {
    private String key;
    private String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
