// Small replacement of the ksoap2 library class org.ksoap2.SoapEnvelope, written for this app:
// writes a SOAP envelope (Header with the headerOut elements, then the Body) and reads a reply
// envelope, skipping its Header; SoapSerializationEnvelope writes and reads the Body. XML goes
// through org.xmlpull (kxml2).
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";

    public Object bodyIn;
    public Object bodyOut;
    public Element[] headerOut;
    public String encodingStyle;
    public int version;
    public String env;
    public String enc;
    public String xsi;
    public String xsd;

    public SoapEnvelope(int version) {
        this.version = version;
        xsi = "http://www.w3.org/2001/XMLSchema-instance";
        xsd = "http://www.w3.org/2001/XMLSchema";
        if (version < VER12) {
            enc = ENC;
            env = "http://schemas.xmlsoap.org/soap/envelope/";
        } else {
            enc = "http://www.w3.org/2003/05/soap-encoding";
            env = "http://www.w3.org/2003/05/soap-envelope";
        }
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, env, "Envelope");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && env.equals(parser.getNamespace())
                && "Header".equals(parser.getName())) {
            // reply headers are not used: skip the whole Header element
            int depth = parser.getDepth();
            while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            }
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, env, "Body");
        parseBody(parser);
        parser.require(XmlPullParser.END_TAG, env, "Body");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, env, "Envelope");
    }

    /** Reads the Body's content; the parser stands on the Body start tag and ends on its end tag. */
    public abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", xsi);
        writer.setPrefix("d", xsd);
        writer.setPrefix("c", enc);
        writer.setPrefix("v", env);
        writer.startTag(env, "Envelope");
        writer.startTag(env, "Header");
        writeHeader(writer);
        writer.endTag(env, "Header");
        writer.startTag(env, "Body");
        writeBody(writer);
        writer.endTag(env, "Body");
        writer.endTag(env, "Envelope");
    }

    public void writeHeader(XmlSerializer writer) throws IOException {
        if (headerOut != null) {
            for (Element header : headerOut) {
                header.write(writer);
            }
        }
    }

    public abstract void writeBody(XmlSerializer writer) throws IOException;
}
