// Small replacement of the ksoap2 library class org.ksoap2.serialization.MarshalFloat, written for
// this app: Float, Double and BigDecimal as xsd:float, xsd:double and xsd:decimal.
package org.ksoap2.serialization;

import java.io.IOException;
import java.math.BigDecimal;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalFloat implements Marshal {
    @Override
    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException {
        String text = parser.nextText();
        if (name.equals("float")) {
            return Float.valueOf(text);
        } else if (name.equals("double")) {
            return Double.valueOf(text);
        }
        // Type names other than float and double give a BigDecimal in this stub; ksoap2 throws a
        // RuntimeException for them.
        return new BigDecimal(text);
    }

    @Override
    public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
        writer.text(obj.toString());
    }

    @Override
    public void register(SoapSerializationEnvelope cm) {
        cm.addMapping(cm.xsd, "float", Float.class, this);
        cm.addMapping(cm.xsd, "double", Double.class, this);
        cm.addMapping(cm.xsd, "decimal", BigDecimal.class, this);
    }
}
