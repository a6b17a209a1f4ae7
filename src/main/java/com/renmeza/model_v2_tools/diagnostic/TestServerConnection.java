package com.renmeza.model_v2_tools.diagnostic;

import com.renmeza.model_v2.ServiceRouting;

public class TestServerConnection extends TestBase
{
    // String Constants
    private static final String TEST_SERVER_CONNECTION = "Server Connection";

    // Constructor
    public TestServerConnection ()
    {
        super.setTestName (TEST_SERVER_CONNECTION);
    }

    // Refreshes the service routing and checks that a client service URL is available
    @Override
    protected boolean doTest () throws Exception
    {
        // The routing refresh has to come before the read; the test passes only when a client
        // service URL is non-null afterward.
        ServiceRouting.updateRouting ();
        return ServiceRouting.getClientServiceUrl () != null;
    }
}
