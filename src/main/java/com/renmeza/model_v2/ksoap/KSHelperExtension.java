/*
 * Supplies the envelope and transport that the generated KSHelper code uses for each SOAP call.
 * createEnvelope builds a SOAP 1.1 envelope with .NET-style settings and six header elements
 * filled from Global at creation time. It also registers marshals for dates, base64 data and
 * floats. createTransport picks the service URL from ServiceRouting for the two configuration
 * service classes when no default is given, and returns an HttpTransportSE2, so every call built
 * here is sent gzip-compressed.
 */
package com.renmeza.model_v2.ksoap;

import android.text.TextUtils;

import com.jalrorel.www.MoDel.Android.AndroidConfiguration;
import com.jalrorel.www.MoDel.Android.BrokerAndroidConfiguration;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.ServiceRouting;
import com.renmeza.model_v2.common.Utils;

import ksoap2.generator.ExtendedSoapSerializationEnvelope;
import ksoap2.generator.KSHelper;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.Transport;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class KSHelperExtension implements KSHelper.IKSHelperExtension {
    @Override
    public SoapSerializationEnvelope createEnvelope(SoapObject request) {
        // VER11 means HttpTransportSE2.call sends the SOAPAction header for these envelopes.
        SoapSerializationEnvelope envelope = new ExtendedSoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setAddAdornments(false);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
        envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema"; //$NONT18N
        envelope.headerOut = createHeaders();
        envelope.implicitTypes = true;
        // The marshals are registered on each new envelope, so dateTime, base64 and float mappings
        // hold only for envelopes built by this method.
        MarshalDateNet marshalDateNet = new MarshalDateNet();
        marshalDateNet.register(envelope);
        MarshalBase64 marshalBase64 = new MarshalBase64();
        marshalBase64.register(envelope);
        MarshalFloat marshalFloat = new MarshalFloat();
        marshalFloat.register(envelope);
        return envelope;
    }

    /**
     * Builds the six header elements in a fixed order, all in the same namespace, each holding one
     * text value read from Global or Utils when the envelope is created. For example, LocalTime
     * carries the time at envelope creation, not at sending.
     */
    private static Element[] createHeaders() {
        Element[] headers = new Element[6];
        Element headerElement = new Element().createElement("http://tempuri.org/", "DeviceId"); //$NON-NLS-1$
        headerElement.addChild(Node.TEXT, Global.getIMEI());
        headers[0] = headerElement;

        headerElement = new Element().createElement("http://tempuri.org/", "UserName");
        headerElement.addChild(Node.TEXT, Global.getUserName());
        headers[1] = headerElement;

        headerElement = new Element().createElement("http://tempuri.org/", "Version"); //$NON-NLS-1$
        headerElement.addChild(Node.TEXT, Global.getAppVersion());
        headers[2] = headerElement;

        headerElement = new Element().createElement("http://tempuri.org/", "SessionId"); //$NON-NLS-1$
        headerElement.addChild(Node.TEXT, Global.getSessionId().toString());
        headers[3] = headerElement;

        headerElement = new Element().createElement("http://tempuri.org/", "LocalTime"); //$NON-NLS-1$
        headerElement.addChild(Node.TEXT, Global.getCurrentTimeString());
        headers[4] = headerElement;

        headerElement = new Element().createElement("http://tempuri.org/", "Locale"); //$NON-NLS-1$
        headerElement.addChild(Node.TEXT, Utils.getLocaleName());
        headers[5] = headerElement;

        return headers;
    }

    @Override
    public Transport createTransport(Class<?> serviceClass, String methodName, String defaultUrl, int soapTimeout) {
        String url = null;
        if (TextUtils.isEmpty(defaultUrl) && serviceClass == BrokerAndroidConfiguration.class) {
            if (!"GetCurrentRoute".equals(methodName)) {
                url = ServiceRouting.getBrokerServiceUrl();
            }
        } else if (TextUtils.isEmpty(defaultUrl) && serviceClass == AndroidConfiguration.class) {
            url = ServiceRouting.getClientServiceUrl();
        }
        // A null or empty routed URL falls back to defaultUrl. For example, GetCurrentRoute on the
        // broker class always uses defaultUrl.
        HttpTransportSE2 httpTransportSE = new HttpTransportSE2(TextUtils.isEmpty(url) ? defaultUrl : url, soapTimeout);
        // Debug follows Global.DEBUG, which makes the transport fill requestDump and responseDump.
        httpTransportSE.debug = Global.DEBUG;
        return httpTransportSE;
    }
}
