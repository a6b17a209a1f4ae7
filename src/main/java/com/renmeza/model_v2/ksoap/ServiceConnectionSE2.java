package com.renmeza.model_v2.ksoap;

import android.os.Build;

import com.renmeza.model_v2.Global;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.ksoap2.HeaderProperty;
import org.ksoap2.transport.ServiceConnection;

public class ServiceConnectionSE2 implements ServiceConnection {
    private static boolean mIsAllTrustedManagerInstalled = false;
    /**
     * set @see HostnameVerifier for SSL
     */
    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    private HttpURLConnection connection;

    /**
     * Constructor
     *
     * @param url the destination to POST SOAP data
     * @throws IOException
     */
    public ServiceConnectionSE2(String url) throws IOException {
        this(null, url, 20_000);
    }

    /**
     * Constructor
     *
     * @param proxy the proxy that needs to be used
     * @param url   the destination to POST SOAP data
     * @throws IOException
     */
    public ServiceConnectionSE2(Proxy proxy, String url) throws IOException {
        this(proxy, url, 20_000);
    }

    /**
     * Constructor
     *
     * @param url     the destination to POST SOAP data
     * @param timeout timeout for connection
     * @throws IOException
     */
    public ServiceConnectionSE2(String url, int timeout) throws IOException {
        this(null, url, timeout);
    }

    /**
     * Constructor
     *
     * @param proxy   the proxy that needs to be used
     * @param url     the destination to POST SOAP data
     * @param timeout timeout for connection
     * @throws IOException
     */
    public ServiceConnectionSE2(Proxy proxy, String url, int timeout) throws IOException {
        connection = openConnection(url, proxy);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
    }

    /**
     * 通过@see HttpUrlConnection打开互联网服务连接, 可安装自定义的 @SSLSocketFactory, 可关闭主机名验证 @HostnameVerifier
     *
     * @param urlString 服务请求的地址
     * @return 连接
     * @throws IOException connection
     */
    static public HttpURLConnection openConnection(String urlString)
            throws java.net.MalformedURLException, IOException {

        return openConnection(urlString, null);
    }

    /**
     * 通过@see HttpUrlConnection打开互联网服务连接, 可安装自定义的 @SSLSocketFactory, 可关闭主机名验证
     * 见 {@see DO_NOT_VERIFY }
     *
     * @param urlString 服务请求的地址
     * @return 连接
     * @throws IOException connection
     */
    static public HttpURLConnection openConnection(String urlString, Proxy proxy)
            throws java.net.MalformedURLException, IOException {

        // a specific HttpUrlConnection is returned according to the current
        // protocal.
        URL url = new URL(urlString);
        HttpURLConnection retVal = null;
        if (Global.DEBUG && url.getProtocol().toLowerCase().equals("https")) {
            /**
             * 安装自定义的 @trustAllHosts, 针对互联网服务连接为 HTTPS 的情况
             * 只针对测试环境，避免因为证书问题导致网络无法连接，正式环境走默认的证书认证逻辑
             */
            if (!mIsAllTrustedManagerInstalled) {
                trustAllHosts();
                mIsAllTrustedManagerInstalled = true;
            }
            HttpsURLConnection https = (HttpsURLConnection) openConnection(url, proxy);
            https.setHostnameVerifier(DO_NOT_VERIFY);
            retVal = https;
        } else {
            // android 5.0 以下使用TLS
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !Global.DEBUG) {
                try {
                    HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory(null, null, new SecureRandom()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            retVal = openConnection(url, proxy);
        }

        return retVal;
    }

    private static void trustAllHosts() {
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[]{};
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

            }
        }};
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory(null, trustAllCerts, new SecureRandom()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * openConnection
     *
     * @param url   url
     * @param proxy proxy
     * @return return the UrlConnection
     * @throws IOException IOException
     */
    private static HttpURLConnection openConnection(URL url, Proxy proxy) throws IOException {
        return (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
    }

    /**
     * Connects to server
     */
    @Override
    public void connect() throws IOException {
        connection.connect();
    }

    /**
     * Disconnects from the server
     */
    @Override
    public void disconnect() {
        connection.disconnect();
    }

    /**
     * @see org.ksoap2.transport.ServiceConnection#getResponseProperties()
     */
    @Override
    public List getResponseProperties() throws IOException {
        Map<String, List<String>> propertiesMap = connection.getHeaderFields();
        List<HeaderProperty> properties = new LinkedList<HeaderProperty>();
        if (propertiesMap != null) {
            for (String key : propertiesMap.keySet()) {
                List<String> propertiesList = propertiesMap.get(key);
                for (int i = 0; i < propertiesList.size(); i++) {
                    properties.add(new HeaderProperty(key, propertiesList.get(i)));
                }
            }
        }
        return properties;
    }

    /**
     * @see org.ksoap2.transport.ServiceConnection#getResponseCode()
     */
    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    /**
     * @see org.ksoap2.transport.ServiceConnection#setRequestProperty(String, String)
     */
    @Override
    public void setRequestProperty(String string, String soapAction) {
        connection.setRequestProperty(string, soapAction);
    }

    /**
     * @see org.ksoap2.transport.ServiceConnection#setRequestMethod(String)
     */
    @Override
    public void setRequestMethod(String requestMethod) throws IOException {
        connection.setRequestMethod(requestMethod);
    }

    /**
     * @see org.ksoap2.transport.ServiceConnection#setFixedLengthStreamingMode(int)
     */
    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        connection.setFixedLengthStreamingMode(contentLength);
    }

    /**
     * @see org.ksoap2.transport.ServiceConnection#openOutputStream()
     */
    @Override
    public OutputStream openOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    /**
     * @see org.ksoap2.transport.ServiceConnection#openInputStream()
     */
    @Override
    public InputStream openInputStream() throws IOException {
        return connection.getInputStream();
    }

    /**
     * @see org.ksoap2.transport.ServiceConnection#getErrorStream()
     */
    @Override
    public InputStream getErrorStream() {
        return connection.getErrorStream();
    }

    /**
     * @see org.ksoap2.transport.ServiceConnection#getHost()
     */
    @Override
    public String getHost() {
        return connection.getURL().getHost();
    }

    /**
     * @see org.ksoap2.transport.ServiceConnection#getPort()
     */
    @Override
    public int getPort() {
        return connection.getURL().getPort();
    }

    /**
     * @see org.ksoap2.transport.ServiceConnection#getPath()
     */
    @Override
    public String getPath() {
        return connection.getURL().getPath();
    }
}
