/*
 * Checks general internet access by sending one GET to a public web address, and any response
 * counts as a pass. Exceptions are logged and turned into false here, so run() records no error
 * message and the screen shows only the failed icon.
 */
package com.renmeza.model_v2_tools.diagnostic;

import com.renmeza.model_v2.common.EventManager;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TestInternetConnection extends TestBase
{
    private static final String TEST_INTERNET_CONNECTION = "Internet Connection";

    public TestInternetConnection()
    {
        super.setTestName(TEST_INTERNET_CONNECTION);
    }

    @Override protected boolean doTest() throws Exception
    {
        String url = "http://www.google.com";

        HttpGet httpGetRequest = new HttpGet(url);

        HttpParams httpParameters = new BasicHttpParams();
        // Only the connect timeout is set, to 1000 ms; the connection manager is shut down in
        // finally on both outcomes.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 1000);

        HttpClient httpclient = new DefaultHttpClient(httpParameters);

        try
        {
            httpclient.execute(httpGetRequest);
            return true;
        }
        catch(Exception e)
        {
            EventManager.logException(e);
            return false;
        }
        finally
        {
            httpclient.getConnectionManager().shutdown();
        }
    }
}
