// Small replacement of the ksoap2 library interface org.ksoap2.transport.ServiceConnection, written
// for this app: the HTTP connection a transport posts a SOAP request through.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface ServiceConnection {
    void connect() throws IOException;

    void disconnect();

    /** The reply's headers as HeaderProperty items. */
    List getResponseProperties() throws IOException;

    int getResponseCode() throws IOException;

    void setRequestProperty(String propertyName, String value);

    void setRequestMethod(String requestMethodType) throws IOException;

    void setFixedLengthStreamingMode(int contentLength);

    OutputStream openOutputStream() throws IOException;

    InputStream openInputStream() throws IOException;

    InputStream getErrorStream();

    String getHost();

    int getPort();

    String getPath();
}
