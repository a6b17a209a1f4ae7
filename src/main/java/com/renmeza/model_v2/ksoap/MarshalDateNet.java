/*
 * Converts xsd:dateTime values between SOAP XML text and java.util.Date for envelopes it is
 * registered on. Reading tries the ISO 8601 parser in KSHelper first, logs a ParseException, then
 * retries with IsoDate's date-time format. Writing always uses KSHelper's ISO 8601 formatter.
 */
package com.renmeza.model_v2.ksoap;

import com.renmeza.model_v2.common.EventManager;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import ksoap2.generator.KSHelper;

import org.kobjects.isodate.IsoDate;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 支持 .Net 相关日期类型的 Marshal
 * 使用方法：构造并注册
 * MarshalDateNet marshalDateNet = new MarshalDateNet();
 * marshalDateNet.register(envelope);
 */
public class MarshalDateNet implements Marshal {

    /**
     * Holds the same class as Date.class, the Java type mapped to dateTime.
     */
    public static Class DATE_CLASS = new Date().getClass();

    @Override
    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException {
        String text = parser.nextText();
        // If the KSHelper parse fails, the exception is logged and the same text is parsed by
        // IsoDate; any failure there is not caught here.
        try {
            return KSHelper.stringISO8601ToDate(text);
        } catch (ParseException e) {
            EventManager.logException(e);
        }
        return IsoDate.stringToDate(text, IsoDate.DATE_TIME);
    }

    @Override
    public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
        writer.text(KSHelper.dateToISO8601((Date) obj));
    }

    @Override
    public void register(SoapSerializationEnvelope cm) {
        // Maps dateTime in the envelope's xsd namespace to Date, so both reading and writing of
        // that type go through this marshal.
        cm.addMapping(cm.xsd, "dateTime", DATE_CLASS, this);
    }
}
