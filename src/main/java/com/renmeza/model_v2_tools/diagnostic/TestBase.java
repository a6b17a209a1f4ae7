/*
 * Base for the diagnostic tests: run() wraps a subclass's doTest with dependency gating, timing
 * and error capture, and the getters expose the outcome to the screen and the log. A test runs
 * only when it has no dependency, or when its dependency was started and passed. Otherwise it
 * stays not started and reports 'cancelled'. A SoapFault becomes the business fault text and any
 * other exception its toString; both give a false result.
 */
package com.renmeza.model_v2_tools.diagnostic;

import com.renmeza.model_v2.common.EventManager;

import org.ksoap2.SoapFault;

public abstract class TestBase
{
    protected String mLastErrorMessage;

    private TestBase mDependentOn;

    private long mStartTime;
    private long mStopTime;
    private boolean mLastResult;
    private boolean mWasStarted;
    private String mTestName;

    abstract protected boolean doTest() throws Exception;

    public String getErrorMessage()
    {
        return mLastErrorMessage;
    }

    public long getStartTime()
    {
        return mStartTime;
    }

    public long getStopTime()
    {
        return mStopTime;
    }

    public boolean getTestResult()
    {
        return mLastResult;
    }

    public void setTestName(String testname)
    {
        mTestName = testname;
    }

    public String getTestName()
    {
        return mTestName;
    }

    /**
     * Elapsed milliseconds are shown as seconds, so 1250 ms gives '1.25 s'.
     */
    public String getExecutionTime()
    {
        if(mWasStarted)
        {
            double seconds = mStopTime - mStartTime;
            return (seconds / 1000) + " s";
        }
        else
        {
            return "cancelled";
        }
    }

    public boolean getWasStarted()
    {
        return mWasStarted;
    }

    public TestBase getDependentOn()
    {
        return mDependentOn;
    }

    public void setDependentOn(TestBase dependentOn)
    {
        mDependentOn = dependentOn;
    }

    public final boolean run()
    {
        try
        {
            if(mDependentOn == null || (mDependentOn.getWasStarted() && mDependentOn.getTestResult()))
            {
                mWasStarted = true;
                mLastErrorMessage = null;
                mStartTime = System.currentTimeMillis();

                mLastResult = doTest();
                return mLastResult;
            }
            else
            {
                return false;
            }
        }
        catch(SoapFault faultException)
        {
            mLastErrorMessage = EventManager.getBusinessFault(faultException);
            mLastResult = false;
            EventManager.logException(faultException);
            return false;
        }
        catch(Exception exception)
        {
            mLastErrorMessage = exception.toString();
            mLastResult = false;
            EventManager.logException(exception);
            return false;
        }
        finally
        {
            // The stop time is set on every path, including a skipped test, whose start time stays
            // at its default of 0.
            mStopTime = System.currentTimeMillis();
        }
    }
}
