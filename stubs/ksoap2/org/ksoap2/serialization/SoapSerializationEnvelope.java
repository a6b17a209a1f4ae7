// Small replacement of the ksoap2 library class org.ksoap2.serialization.SoapSerializationEnvelope,
// written for this app. Writes the Body from a SoapObject / KvmSerializable tree: the request
// element (with dotNet, in no namespace and with its namespace as default xmlns, so that unqualified
// parameters fall in it), then each property as an element; String, Integer, Long, Boolean and
// SoapPrimitive values as text, classes registered with addMapping through their Marshal, null as
// xsi:nil; xsi:type only where the value's class is not the declared type (implicitTypes) or
// always (no implicitTypes). Reads a reply Body into SoapObject / SoapPrimitive trees: an element
// with child elements becomes a SoapObject, one with text a SoapPrimitive, an empty one an empty
// SoapObject, xsi:nil null; the type name is the xsi:type's local name, else "anyType" (the body's
// own child takes its element name); a registered xsi:type goes through its Marshal. A SOAP Fault
// becomes a SoapFault, which getResponse() throws.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Marks the built-in types, written as their text. */
    private static final Object TEXT = new Object();

    /** Handed to getPropertyInfo. */
    public Hashtable properties = new Hashtable();
    /** Leaves out xsi:type where a value's class is its declared type. */
    public boolean implicitTypes;
    /** Writes the request element the way .NET services read it. */
    public boolean dotNet;
    protected boolean addAdornments = true;

    /** Class name -> {namespace, type name, marshal or TEXT}. */
    private final Hashtable classToQName = new Hashtable();
    /** "namespace|type name" -> marshal. */
    private final Hashtable qNameToMarshal = new Hashtable();

    public SoapSerializationEnvelope(int version) {
        super(version);
        classToQName.put(String.class.getName(), new Object[]{xsd, "string", TEXT});
        classToQName.put(Integer.class.getName(), new Object[]{xsd, "int", TEXT});
        classToQName.put(Long.class.getName(), new Object[]{xsd, "long", TEXT});
        classToQName.put(Boolean.class.getName(), new Object[]{xsd, "boolean", TEXT});
    }

    /** With adornments the request element gets id="o0" and the SOAP encoding root="1". */
    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
        classToQName.put(clazz.getName(), new Object[]{namespace, name, marshal});
        qNameToMarshal.put(namespace + "|" + name, marshal);
    }

    /**
     * {namespace, type name, marshal or null} of a type, or of an instance when type is null: a
     * SoapObject's or SoapPrimitive's own, a registered class's, else xsd:anyType.
     */
    public Object[] getInfo(Object type, Object instance) {
        if (type == null) {
            type = instance instanceof SoapObject || instance instanceof SoapPrimitive ? instance : instance.getClass();
        }
        if (type instanceof SoapObject) {
            return new Object[]{((SoapObject) type).getNamespace(), ((SoapObject) type).getName(), null};
        }
        if (type instanceof SoapPrimitive) {
            return new Object[]{((SoapPrimitive) type).getNamespace(), ((SoapPrimitive) type).getName(), TEXT};
        }
        if (type instanceof Class && type != PropertyInfo.OBJECT_CLASS) {
            Object[] qName = (Object[]) classToQName.get(((Class) type).getName());
            if (qName != null) {
                return qName;
            }
        }
        return new Object[]{xsd, "anyType", null};
    }

    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        KvmSerializable response = (KvmSerializable) bodyIn;
        if (response == null || response.getPropertyCount() == 0) {
            return null;
        }
        if (response.getPropertyCount() == 1) {
            return response.getProperty(0);
        }
        Vector values = new Vector();
        for (int i = 0; i < response.getPropertyCount(); i++) {
            values.add(response.getProperty(i));
        }
        return values;
    }

    @Override
    public void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut == null) {
            return;
        }
        Object[] qName = getInfo(null, bodyOut);
        String namespace = dotNet ? "" : (String) qName[0];
        writer.startTag(namespace, (String) qName[1]);
        if (dotNet) {
            writer.attribute(null, "xmlns", (String) qName[0]);
        }
        if (addAdornments) {
            writer.attribute(null, "id", "o0");
            writer.attribute(enc, "root", "1");
        }
        writeElement(writer, bodyOut, qName[2]);
        writer.endTag(namespace, (String) qName[1]);
    }

    /** Writes the properties of obj, each as an element named by its PropertyInfo. */
    public void writeObjectBody(XmlSerializer writer, KvmSerializable obj) throws IOException {
        PropertyInfo info = new PropertyInfo();
        for (int i = 0; i < obj.getPropertyCount(); i++) {
            Object value = obj.getProperty(i);
            obj.getPropertyInfo(i, properties, info);
            if (value instanceof SoapObject) {
                Object[] qName = getInfo(null, value);
                String name = info.name != null && info.name.length() > 0 ? info.name : (String) qName[1];
                String namespace = info.namespace != null && info.namespace.length() > 0 ? info.namespace : (String) qName[0];
                writer.startTag(namespace, name);
                if (!implicitTypes) {
                    writer.attribute(xsi, "type", writer.getPrefix((String) qName[0], true) + ":" + qName[1]);
                }
                writeObjectBody(writer, (SoapObject) value);
                writer.endTag(namespace, name);
            } else if ((info.flags & PropertyInfo.TRANSIENT) == 0) {
                writer.startTag(info.namespace, info.name);
                writeProperty(writer, value, info);
                writer.endTag(info.namespace, info.name);
            }
        }
    }

    /** Writes the content of a property's element (its start tag is open). */
    protected void writeProperty(XmlSerializer writer, Object obj, PropertyInfo type) throws IOException {
        if (obj == null) {
            writer.attribute(xsi, version >= VER12 ? "nil" : "null", "true");
            return;
        }
        Object[] qName = getInfo(null, obj);
        if (!implicitTypes || obj.getClass() != type.type) {
            writer.attribute(xsi, "type", writer.getPrefix((String) qName[0], true) + ":" + qName[1]);
        }
        writeElement(writer, obj, qName[2]);
    }

    private void writeElement(XmlSerializer writer, Object element, Object marshal) throws IOException {
        if (marshal == TEXT) {
            writer.text(element.toString());
        } else if (marshal != null) {
            ((Marshal) marshal).writeInstance(writer, element);
        } else if (element instanceof KvmSerializable) {
            writeObjectBody(writer, (KvmSerializable) element);
        } else {
            throw new RuntimeException("Cannot serialize: " + element);
        }
    }

    @Override
    public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && env.equals(parser.getNamespace())
                && "Fault".equals(parser.getName())) {
            SoapFault fault = new SoapFault();
            fault.parse(parser);
            bodyIn = fault;
            return;
        }
        while (parser.getEventType() == XmlPullParser.START_TAG) {
            Object o = read(parser, parser.getNamespace(), parser.getName());
            if (bodyIn == null) {
                bodyIn = o;
            }
            parser.nextTag();
        }
    }

    /** Reads the element the parser stands on; the parser is left on its end tag. */
    private Object read(XmlPullParser parser, String typeNamespace, String typeName)
            throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        String nil = parser.getAttributeValue(xsi, "nil");
        if (nil == null) {
            nil = parser.getAttributeValue(xsi, "null");
        }
        if (nil != null && ("1".equals(nil.trim()) || "true".equalsIgnoreCase(nil.trim()))) {
            parser.nextTag();
            parser.require(XmlPullParser.END_TAG, namespace, name);
            return null;
        }
        String type = parser.getAttributeValue(xsi, "type");
        if (type != null) {
            int cut = type.indexOf(':');
            typeName = type.substring(cut + 1);
            typeNamespace = parser.getNamespace(cut == -1 ? "" : type.substring(0, cut));
            Marshal marshal = (Marshal) qNameToMarshal.get(typeNamespace + "|" + typeName);
            if (marshal != null) {
                Object value = marshal.readInstance(parser, typeNamespace, typeName, null);
                parser.require(XmlPullParser.END_TAG, namespace, name);
                return value;
            }
        }
        Object result = null;
        String text = null;
        parser.next();
        if (parser.getEventType() == XmlPullParser.TEXT) {
            text = parser.getText();
            result = new SoapPrimitive(typeNamespace, typeName, text);
            parser.next();
        } else if (parser.getEventType() == XmlPullParser.END_TAG) {
            result = new SoapObject(typeNamespace, typeName);
        }
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            if (text != null && text.trim().length() != 0) {
                throw new XmlPullParserException("mixed content in " + name, parser, null);
            }
            SoapObject so = new SoapObject(typeNamespace, typeName);
            while (parser.getEventType() != XmlPullParser.END_TAG) {
                PropertyInfo child = new PropertyInfo();
                child.namespace = parser.getNamespace();
                child.name = parser.getName();
                child.value = read(parser, xsd, "anyType");
                so.addProperty(child);
                parser.nextTag();
            }
            result = so;
        }
        parser.require(XmlPullParser.END_TAG, namespace, name);
        return result;
    }
}
