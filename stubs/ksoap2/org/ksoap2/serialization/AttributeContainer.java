// Small replacement of the ksoap2 library class org.ksoap2.serialization.AttributeContainer,
// written for this app: the base class of SoapObject. The app reads and writes no XML attributes
// on its objects, so it holds none.
package org.ksoap2.serialization;

public class AttributeContainer {
}
