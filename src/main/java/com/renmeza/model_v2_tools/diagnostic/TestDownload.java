/*
 * Passes when the broker's download check returns without throwing; any exception reaches
 * TestBase.run, which turns it into a failure message.
 */
package com.renmeza.model_v2_tools.diagnostic;

import com.jalrorel.www.MoDel.Android.BrokerAndroid;

public class TestDownload extends TestBase
{
    private static final String TEST_DOWNLOAD = "Download";

    public TestDownload()
    {
        super.setTestName(TEST_DOWNLOAD);
    }

    @Override protected boolean doTest() throws Exception
    {
        BrokerAndroid broker = new BrokerAndroid();
        broker.testDownload();
        return true;
    }
}
