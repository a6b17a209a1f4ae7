package com.renmeza.model_v2.tasks;

import android.app.Activity;
import android.content.Context;

import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.renmeza.model_v2.common.EventManager;

import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This base class for executing task contains methods for handling task completion.
 */
public abstract class TaskBase {

    /**
     * Tasks are run by exec() on a worker thread. onPreExecute and onPostExecute are posted to the
     * UI thread, and the worker waits for each.
     */
    protected final String mDescription;
    private final Context mContext;
    private Date mExecuteOnTime;
    /**
     * Volatile so a cancel request from another thread is seen by the worker thread.
     */
    protected volatile boolean mCancelRequested;

    /**
     * mSyncQueue gets one token for each finished UI-thread callback. mResultQueue gets exactly
     * one item for each exec() call.
     */
    private LinkedBlockingQueue<Object> mSyncQueue;
    private LinkedBlockingQueue<Object> mResultQueue;

    public TaskBase(String description, Context context) {
        mDescription = description;
        mContext = context;
        mCancelRequested = false;
        mSyncQueue = new LinkedBlockingQueue<>();
        mResultQueue = new LinkedBlockingQueue<>();
    }

    public Context getContext() {
        return mContext;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Time at which the task should be executed.
     *
     * @return Time as a Date object, or null if not set
     */
    public Date getExecuteOnTime() {
        return mExecuteOnTime;
    }

    public void setExecuteOnTime(Date executeOnTime) {
        mExecuteOnTime = executeOnTime;
    }

    /**
     * If true, a failed task produces a retry result instead of a failure.
     */
    protected boolean getReEnqueueOnError() {
        return false;
    }

    protected Long getReEnqueueDelay() {
        return null;
    }

    public void requestCancel(boolean cancel) {
        mCancelRequested = cancel;
    }

    /**
     * Override this method to perform a computation on a background thread.
     *
     * @param params The parameters of the task.
     * @return True if the task succeeded.
     * @see #onPreExecute()
     * @see #onPostExecute
     */
    protected abstract boolean doInBackground(Object... params);

    /**
     * Runs on the UI thread before {@link #doInBackground}.
     */
    protected void onPreExecute() {
    }

    /**
     * Runs on the UI thread after {@link #doInBackground}.
     */
    protected void onPostExecute(boolean succeded) {
    }

    /**
     * Executes the task.
     */
    public final TaskResult exec() {

        // Order: onPreExecute runs and is waited for before doInBackground, then onPostExecute
        // runs and is waited for before the result is built.
        TaskResult result;
        try {
            onPreExecuteImpl();
            waitSync();
            boolean success = doInBackground();
            onPostExecuteImpl(success);
            waitSync();

            result = createTaskResult(success);
        } catch (Throwable e) {
            // An item is offered even when a Throwable escapes, so a blocked awaitCompletion
            // caller is released before the rethrow.
            mResultQueue.offer(new Object());
            throw e;
        }
        if (result != null) {
            mResultQueue.offer(result);
        } else {
            mResultQueue.offer(new Object());
        }
        return result;
    }

    /**
     * Await task completion. Blocks until the task completes, whether it be
     * successful or unsuccessful. Returns task result if the task had one, or null
     * if the task did not have a result.
     */
    public final TaskResult awaitCompletion() {
        TaskResult result = null;

        while (true) {
            try {
                // Only one item is offered for each exec(), so each run releases only one waiting
                // caller.
                Object res = mResultQueue.take();
                if (res instanceof TaskResult) {
                    result = (TaskResult)res;
                }
                break;
            } catch (InterruptedException e) {
                String errorMsg = "Task await result interrupted; thread: " + Thread.currentThread().getName();
                EventManager.logException(e, EventLevel.Info, errorMsg);
            }
        }
        return result;
    }

    /**
     * Await task completion, with a timeout of the given milliseconds. Blocks
     * until the task completes, whether it be successful or unsuccessful, or
     * until the timeout elapses. Returns task result if the task had one, or
     * null if the task did not have a result.
     */
    public final TaskResult awaitCompletion(long timeoutMillis) {

        TaskResult result = null;
        try {
            // A timeout returns null, the same as a completion that has no result.
            Object res = mResultQueue.poll(timeoutMillis, TimeUnit.MILLISECONDS);
            if (res instanceof TaskResult) {
                result = (TaskResult) res;
            }
        } catch (InterruptedException e) {
            String errorMsg = "Task await result interrupted; thread: " + Thread.currentThread().getName();
            EventManager.logException(e, EventLevel.Info, errorMsg);
        }
        return result;
    }

    private final void onPreExecuteImpl() {

        TaskService.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Callbacks are skipped for a finishing Activity. The finally block still
                    // offers the token, so waitSync always returns.
                    if (!(mContext instanceof Activity) || !((Activity) mContext).isFinishing()) {
                        onPreExecute();
                    }
                } catch (Exception e) {
                    String errorMsg = "Failed executing onPreExecute for task '" + mDescription + "'; thread: " + Thread.currentThread().getName();
                    EventManager.logException(e, EventLevel.Error, errorMsg);
                } finally {
                    mSyncQueue.offer(new Object());
                }
            }
        });
    }

    private final void onPostExecuteImpl(final boolean success) {

        TaskService.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!(mContext instanceof Activity) || !((Activity) mContext).isFinishing()) {
                        onPostExecute(success);
                    }
                } catch (Exception e) {
                    String errorMsg = "Failed executing onPostExecute for task '" + mDescription + "'; thread: " + Thread.currentThread().getName();
                    EventManager.logException(e, EventLevel.Error, errorMsg);
                } finally {
                    mSyncQueue.offer(new Object());
                }
            }
        });
    }

    /**
     * Blocks until one callback token arrives, and retries if interrupted.
     */
    private void waitSync() {

        while (true) {
            try {
                mSyncQueue.take();
                break;
            } catch (InterruptedException e) {
                String errorMsg = "Task sync interrupted; thread: " + Thread.currentThread().getName();
                EventManager.logException(e, EventLevel.Info, errorMsg);
            }
        }
    }

    private TaskResult createTaskResult(boolean success) {
        TaskResult result;
        if (success) {
            String statusMessage = getDescription() + " completed successfully";
            result = new TaskResult(TaskResult.ResultStatus.Success, statusMessage, null);
        }
        else {
            String statusMessage = getDescription() + " failed";
            // With retry enabled, a failure becomes Retry carrying getReEnqueueDelay(), which may
            // be null.
            if (getReEnqueueOnError()) {
                Long enqueueDelay = getReEnqueueDelay();
                result = new TaskResult(TaskResult.ResultStatus.Retry, statusMessage, enqueueDelay);
            }
            else
                result = new TaskResult(TaskResult.ResultStatus.Failure, statusMessage, null);
        }
        return result;
    }
}
