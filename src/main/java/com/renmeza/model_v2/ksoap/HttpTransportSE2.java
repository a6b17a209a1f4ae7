/*
 * Sends SOAP requests with a gzip-compressed body and reads responses that may be gzip-compressed,
 * by replacing how the ksoap2 HTTP transport builds and sends its request. The call method
 * serializes the envelope through createRequestData and writeRequest into a compressed byte array.
 * It then posts those bytes over a ServiceConnectionSE2 from getServiceConnection. Finally it
 * picks the normal or error stream from the status and headers, and hands that stream to
 * parseResponse. When debug is set, readDebug copies the response so responseDump can be filled
 * before parsing.
 */
package com.renmeza.model_v2.ksoap;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 请求数据用 GZip 压缩后发送，并支持 GZip 压缩的响应
 */
public class HttpTransportSE2 extends HttpTransportSE {
    private static final boolean USE_GZIP = true;
    private String xmlVersionTag;
    /**
     * Initial capacity in bytes of the buffer that collects the compressed request: 1024 * 256 =
     * 262144; the buffer grows past this if a request needs more.
     */
    private int bufferLength;

    public HttpTransportSE2(String url) {
        super(null, url);
        init();
    }

    public HttpTransportSE2(Proxy proxy, String url) {
        super(proxy, url);
        init();
    }

    public HttpTransportSE2(String url, int timeout) {
        super(url, timeout);
        init();
    }

    public HttpTransportSE2(Proxy proxy, String url, int timeout) {
        super(proxy, url, timeout);
        init();
    }

    public HttpTransportSE2(String url, int timeout, int agentlimit) {
        super(url, timeout, agentlimit);
        init();
    }

    public HttpTransportSE2(Proxy proxy, String url, int timeout, int agentlimit) {
        super(proxy, url, timeout, agentlimit);
        init();
    }

    /**
     * Each constructor calls this after super, so both fields are set before any request is built.
     */
    protected void init() {
        xmlVersionTag = ""; //$NON-NLS-1$
        bufferLength = 1024 * 256;
    }

    /**
     * Keeps the tag in this class's own field, because writeRequest reads this field rather than
     * any copy held by the superclass.
     */
    @Override
    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    @Override
    protected byte[] createRequestData(SoapEnvelope envelope, String encoding) throws IOException {
        // The envelope is serialized into a GZIPOutputStream over an in-memory buffer, so the
        // returned array is the compressed body that call sends.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(bufferLength);
        GZIPOutputStream gos = new GZIPOutputStream(bos);
        writeRequest(envelope, encoding, gos);
        // Closing the gzip stream before toByteArray is required: close writes the last deflate
        // block and the gzip trailer, and without it the array would be a truncated gzip stream.
        gos.close();
        byte[] retValue = bos.toByteArray();
        bos.close();
        return retValue;
    }

    /**
     * Writes the version tag as raw bytes in the platform default charset, then the envelope
     * through KXmlSerializer2, then CRLF. Everything lands in the stream it is given, which
     * createRequestData passes as the gzip stream.
     */
    private void writeRequest(SoapEnvelope envelope, String encoding, OutputStream os) throws IOException {
        os.write(xmlVersionTag.getBytes());
        XmlSerializer xw = new KXmlSerializer2();
        xw.setOutput(os, encoding);
        envelope.write(xw);
        // The serializer is flushed first so the envelope text reaches the stream before the
        // trailing CRLF.
        xw.flush();
        os.write('\r');
        os.write('\n');
        os.flush();
    }

    @Override
    public ServiceConnection getServiceConnection() throws IOException {
        return new ServiceConnectionSE2(proxy, url, timeout);
    }

    @Override
    public List call(String soapAction, SoapEnvelope envelope, List headers, File outputFile) throws HttpResponseException, IOException, XmlPullParserException {
        if (soapAction == null) {
            // A missing action becomes a pair of double quotes, so the SOAPAction header set below
            // always has a value.
            soapAction = "\"\""; //$NON-NLS-1$
        }
        byte[] requestData = createRequestData(envelope, "UTF-8"); //$NON-NLS-1$

        // With debug on, the dump holds the bytes as sent, meaning the gzip-compressed form and
        // not the readable XML.
        requestDump = debug ? new String(requestData) : null;
        responseDump = null;
        ServiceConnection connection = getServiceConnection();
        connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+"); //$NON-NLS-1$ //$NON-NLS-2$
        // The SOAPAction header is sent only for envelopes whose version is not SOAP 1.2.
        if (envelope.version != SoapEnvelope.VER12) {
            connection.setRequestProperty("SOAPAction", soapAction); //$NON-NLS-1$
        }

        // These headers describe the compressed body. Content-Length and fixed-length streaming
        // both use the compressed size: if the XML compresses to 300 bytes, both are 300, and the
        // body is not sent chunked.
        connection.setRequestProperty("Content-Type", "application/x-gzip"); //$NON-NLS-1$
        connection.setRequestProperty("Content-Encoding", "gzip"); //$NON-NLS-1$
        connection.setRequestProperty("Accept-Encoding", "gzip"); //$NON-NLS-1$
        connection.setRequestProperty("Content-Length", "" + requestData.length); //$NON-NLS-1$ //$NON-NLS-2$
        connection.setFixedLengthStreamingMode(requestData.length);
        // Pass the headers provided by the user along with the call
        if (headers != null) {
            // Caller headers are applied after the defaults, so one with the same key, such as
            // Content-Type, replaces the default value.
            for (int i = 0; i < headers.size(); i++) {
                HeaderProperty hp = (HeaderProperty) headers.get(i);
                connection.setRequestProperty(hp.getKey(), hp.getValue());
            }
        }

        connection.setRequestMethod("POST"); //$NON-NLS-1$
        OutputStream os = connection.openOutputStream();
        os.write(requestData, 0, requestData.length);
        os.flush();
        // The body is fully written and closed before getResponseCode, which sends the request and
        // waits for the status line.
        os.close();
        InputStream is;
        InputStream retNull = null;
        List retHeader = null;
        // Serves as the read buffer size when the response has no usable Content-Length header.
        int contentLength = 8192;
        int status = connection.getResponseCode();
        boolean gZippedInput = false;
        boolean encodingIdentity = false;

        try {
            // Scans every response header, matching keys case-insensitively and skipping entries
            // with a null key or value. A gzip Content-Encoding turns on decompression, and
            // identity is only recorded for the error handling below.
            retHeader = connection.getResponseProperties();
            for (int i = 0; i < retHeader.size(); i++) {
                HeaderProperty hp = (HeaderProperty) retHeader.get(i);
                if (hp.getKey() != null && hp.getValue() != null) {
                    if (hp.getKey().equalsIgnoreCase("content-length")) //$NON-NLS-1$
                    {
                        try {
                            contentLength = Integer.parseInt(hp.getValue());
                        } catch (NumberFormatException ignored) {
                            // fall back to the default buffer size
                            contentLength = 8192;
                        }
                    } else if (hp.getKey().equalsIgnoreCase("Content-Encoding")) //$NON-NLS-1$
                    {
                        if (hp.getValue().equalsIgnoreCase("gzip")) //$NON-NLS-1$
                        {
                            gZippedInput = true;
                        } else if (hp.getValue().equalsIgnoreCase("identity")) //$NON-NLS-1$
                        {
                            encodingIdentity = true;
                        }
                    }
                }
            }
            // Thrown inside the try so the catch below switches to the error stream for non-200
            // replies.
            if (status != 200) {
                throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status); //$NON-NLS-1$
            }
            // A declared length of zero or less leaves no stream: with Content-Length: 0, is stays
            // null.
            if (contentLength > 0) {
                if (gZippedInput) {
                    is = getUnZippedInputStream(new BufferedInputStream(connection.openInputStream(), contentLength));
                } else {
                    is = new BufferedInputStream(connection.openInputStream(), contentLength);
                }
            } else {
                is = retNull;
            }
        } catch (IOException ex) {
            // Reached both for the non-200 case above and for any IOException while reading
            // headers or opening the input stream. The error stream is read the same way,
            // decompressed when gzip was declared.
            if (contentLength > 0) {
                if (gZippedInput && contentLength > 0) {
                    is = getUnZippedInputStream(new BufferedInputStream(connection.getErrorStream(), contentLength));
                } else {
                    is = new BufferedInputStream(connection.getErrorStream(), contentLength);
                }
            } else {
                is = retNull;
            }
            // A status error whose reply declared neither gzip nor identity encoding is rethrown
            // after an optional dump and a disconnect. Any other failure falls through, and its
            // error body is parsed as a SOAP response.
            if (ex instanceof HttpResponseException) {
                if (!encodingIdentity && !gZippedInput) {
                    if (debug && is != null) {
                        is = readDebug(is, contentLength, outputFile);
                    }
                    connection.disconnect();
                    throw ex;
                }
            }
        }
        if (debug) {
            is = readDebug(is, contentLength, outputFile);
        }
        // The stream is closed and the connection released even when parsing throws.
        try {
            parseResponse(envelope, is);
        } finally {
            if (is != null) {
                is.close();
            }
            connection.disconnect();
        }
        // Holds the response headers, or null when reading them threw.
        return retHeader;
    }

    /**
     * Copies the whole response either into outputFile or into memory, sized by contentLength when
     * positive and otherwise 262144 bytes. It stores the text in responseDump and returns a new
     * stream over the copy, because the original is consumed and closed.
     */
    private InputStream readDebug(InputStream is, int contentLength, File outputFile) throws IOException {
        OutputStream bos = outputFile != null ? new FileOutputStream(outputFile) : new ByteArrayOutputStream(contentLength > 0 ? contentLength : 1024 * 256);
        ByteArrayOutputStream dump = bos instanceof ByteArrayOutputStream ? (ByteArrayOutputStream) bos : new ByteArrayOutputStream(contentLength > 0 ? contentLength : 1024 * 256);
        byte[] buf = new byte[256];
        while (true) {
            int rd = is.read(buf, 0, 256);
            if (rd == -1) break;
            bos.write(buf, 0, rd);
            // A separate in-memory copy exists only when writing to a file, so the dump is still
            // filled in that case.
            if (dump != bos) {
                dump.write(buf, 0, rd);
            }
        }
        bos.flush();
        bos.close();
        buf = dump.toByteArray();
        responseDump = new String(buf);
        is.close();
        return outputFile != null ? new FileInputStream(outputFile) : new ByteArrayInputStream(buf);
    }

    /**
     * Wraps the stream in a GZIPInputStream unless it already is one.
     *
     * @param is the response stream
     * @return the unzipped input stream
     */
    private InputStream getUnZippedInputStream(InputStream is) throws IOException {
        // Reuses the stream if it is already a GZIPInputStream and otherwise wraps it; the
        // GZIPInputStream constructor reads the gzip header at once, so a body that is not gzip
        // fails here with an IOException.
        GZIPInputStream gzipIs;
        try {
            gzipIs = (GZIPInputStream) is;
        } catch (ClassCastException cce) {
            gzipIs = new GZIPInputStream(is);
        }
        return gzipIs;
    }
}
