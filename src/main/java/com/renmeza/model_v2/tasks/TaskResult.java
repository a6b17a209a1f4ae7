/*
 * Carries a task's verdict: a status, an optional message and an optional delay before a retried
 * task is due again.
 */
package com.renmeza.model_v2.tasks;

/**
 * - Holds the result of a performed task operation
 */
public class TaskResult {

    //region Private Properties & Initialization
    public static final long DEFAULT_REENQUEUE_DELAY = 1000 * 30;

    public static enum ResultStatus {
        Success,
        Failure,
        Retry
    }

    private ResultStatus mStatus;

    private String mMessage;

    private Long mReEnqueueDelay;

    public TaskResult(ResultStatus status, String resultMessage, Long reEnqueueDelay) {
        mStatus = status;
        mMessage = resultMessage;
        mReEnqueueDelay = reEnqueueDelay;
    }
    //endregion

    //region Public Methods

    public ResultStatus getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * A null delay gives 30000; any other value is unboxed and returned as is.
     */
    public long getReEnqueueDelay() {
        return mReEnqueueDelay == null
                ? DEFAULT_REENQUEUE_DELAY :
                mReEnqueueDelay;
    }
    //endregion
}
