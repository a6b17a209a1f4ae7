// Small replacement of the ksoap2 library class org.ksoap2.transport.HttpTransportSE, written for
// this app: posts a SOAP envelope over HTTP through a ServiceConnection (SOAPAction header for SOAP
// 1.1, text/xml) and reads the reply envelope, gzip-decoded when the reply says so. A reply with
// another status than 200 is read as a SOAP fault when it carries XML, else it raises
// HttpResponseException.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE extends Transport {

    public HttpTransportSE(Proxy proxy, String url) {
        super(proxy, url);
    }

    public HttpTransportSE(String url, int timeout) {
        super(url, timeout);
    }

    public HttpTransportSE(Proxy proxy, String url, int timeout) {
        super(proxy, url, timeout);
    }

    public HttpTransportSE(String url, int timeout, int contentLength) {
        super(url, timeout, contentLength);
    }

    public HttpTransportSE(Proxy proxy, String url, int timeout, int contentLength) {
        super(proxy, url, timeout, contentLength);
    }

    /**
     * The outputFile argument is never used in this stub; ksoap2 uses a given file to hold the
     * reply bytes.
     */
    @Override
    public List call(String soapAction, SoapEnvelope envelope, List headers, File outputFile)
            throws HttpResponseException, IOException, XmlPullParserException {
        if (soapAction == null) {
            soapAction = "\"\"";
        }
        byte[] requestData = createRequestData(envelope, "UTF-8");
        requestDump = debug ? new String(requestData, "UTF-8") : null;
        responseDump = null;

        ServiceConnection connection = getServiceConnection();
        connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
        if (envelope.version != SoapEnvelope.VER12) {
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        } else {
            connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
        }
        connection.setRequestProperty("Accept-Encoding", "gzip");
        if (headers != null) {
            for (Object header : headers) {
                HeaderProperty hp = (HeaderProperty) header;
                connection.setRequestProperty(hp.getKey(), hp.getValue());
            }
        }
        connection.setRequestMethod("POST");
        connection.setFixedLengthStreamingMode(requestData.length);
        OutputStream os = connection.openOutputStream();
        os.write(requestData);
        os.close();

        int status = connection.getResponseCode();
        List responseHeaders = connection.getResponseProperties();
        boolean gzip = false;
        boolean xml = false;
        for (Object header : responseHeaders) {
            HeaderProperty hp = (HeaderProperty) header;
            if (hp.getKey() == null || hp.getValue() == null) {
                continue;
            }
            if (hp.getKey().equalsIgnoreCase("Content-Encoding") && hp.getValue().equalsIgnoreCase("gzip")) {
                gzip = true;
            } else if (hp.getKey().equalsIgnoreCase("Content-Type") && hp.getValue().contains("xml")) {
                xml = true;
            }
        }
        InputStream is = status == 200 ? connection.openInputStream() : connection.getErrorStream();
        if (status != 200 && (!xml || is == null)) {
            connection.disconnect();
            throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
        }
        if (gzip) {
            is = new GZIPInputStream(is);
        }
        if (debug) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) != -1; ) {
                bos.write(buf, 0, n);
            }
            is.close();
            responseDump = new String(bos.toByteArray(), "UTF-8");
            is = new ByteArrayInputStream(bos.toByteArray());
        }
        parseResponse(envelope, is);
        is.close();
        return responseHeaders;
    }

    public ServiceConnection getServiceConnection() throws IOException {
        return new ServiceConnectionSE(proxy, url, timeout);
    }
}
