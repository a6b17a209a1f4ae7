// Small replacement of the ksoap2 library class org.ksoap2.transport.ServiceConnectionSE, written
// for this app: the ServiceConnection that HttpTransportSE uses by default, over HttpURLConnection.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;

public class ServiceConnectionSE implements ServiceConnection {
    private HttpURLConnection connection;

    public ServiceConnectionSE(Proxy proxy, String url, int timeout) throws IOException {
        URL u = new URL(url);
        connection = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy));
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
    }

    @Override
    public void connect() throws IOException {
        connection.connect();
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }

    @Override
    public List getResponseProperties() throws IOException {
        List<HeaderProperty> properties = new ArrayList<HeaderProperty>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            for (String value : entry.getValue()) {
                properties.add(new HeaderProperty(entry.getKey(), value));
            }
        }
        return properties;
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public void setRequestProperty(String propertyName, String value) {
        connection.setRequestProperty(propertyName, value);
    }

    @Override
    public void setRequestMethod(String requestMethodType) throws IOException {
        connection.setRequestMethod(requestMethodType);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        connection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return connection.getErrorStream();
    }

    @Override
    public String getHost() {
        return connection.getURL().getHost();
    }

    @Override
    public int getPort() {
        return connection.getURL().getPort();
    }

    @Override
    public String getPath() {
        return connection.getURL().getPath();
    }
}
