// Small replacement of the ksoap2 library class org.ksoap2.serialization.MarshalBase64, written for
// this app: byte[] as xsd:base64Binary (also reads SOAP-encoding base64).
package org.ksoap2.serialization;

import java.io.IOException;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalBase64 implements Marshal {
    @Override
    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException {
        return Base64.decode(parser.nextText());
    }

    @Override
    public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
        writer.text(Base64.encode((byte[]) obj));
    }

    @Override
    public void register(SoapSerializationEnvelope cm) {
        cm.addMapping(SoapEnvelope.ENC, "base64", byte[].class, this);
        cm.addMapping(cm.xsd, "base64Binary", byte[].class, this);
    }
}
