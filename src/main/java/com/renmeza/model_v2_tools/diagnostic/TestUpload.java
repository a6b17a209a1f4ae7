/*
 * Diagnostic test that fills 1000 bytes with random values and passes them to
 * BrokerAndroid.testUpload. It reports success whenever that call returns, and any exception from
 * it propagates out of doTest.
 */
package com.renmeza.model_v2_tools.diagnostic;

import com.jalrorel.www.MoDel.Android.BrokerAndroid;

import java.util.Random;

public class TestUpload extends TestBase
{
    // String Constants
    private static final String TEST_UPLOAD = "Upload";

    // Constructor
    public TestUpload ()
    {
        super.setTestName (TEST_UPLOAD);
    }

    // Attempts to upload a random byte array
    @Override
    protected boolean doTest () throws Exception
    {
        BrokerAndroid broker = new BrokerAndroid ();
        byte[] random = new byte[1000];
        Random randomGenerator = new Random ();
        randomGenerator.nextBytes(random);
        broker.testUpload (random);
        // The result carries nothing beyond the absence of an exception from testUpload.
        return true;
    }
}
