/*
 * Runs the tasks of one queue in a TaskQueueSet in a loop on the calling worker thread, until a
 * cancel callable says stop. Each pass checks the callable, then peeks the head task under a lock
 * kept per queue set and number, runs it, and turns the outcome into one queue move: remove it,
 * rotate it to the back, or rotate it and push its execute-on time later. A task stays on its
 * queue until its outcome is settled. Retry counts per task live in one map that all worker
 * threads share; a thrown exception raises the count, and a completed run clears it.
 */
package com.renmeza.model_v2.tasks;

import android.annotation.SuppressLint;

import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.TaskExecutionException;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class TaskManager {

    /**
     * Milliseconds; used both as the longest wait for a task in peek and as the pause after a
     * postponed task.
     */
    public static final long SLEEP_TIME = 1000;

    /**
     * 1000 * 60 * 5 = 300000 ms, or five minutes, before a task that threw is due again.
     */
    public static final long DEFAULT_DELAY = 1000 * 60 * 5;

    /**
     * Checked with > after the increment, so a task may throw 11 times: counts 1 to 10 requeue it,
     * and count 11 drops it.
     */
    public static final int MAX_RETRY_COUNT = 10;

    //region Private Properties & Initialization
    private enum ExecStatus {
        Completed,
        Exception,
        Postpone
    }

    /**
     * The taskResult is set only for Completed and the exception only for Exception; both are null
     * for Postpone.
     */
    private static class ExecResult {

        public final ExecStatus status;
        public final TaskResult taskResult;
        public final Exception exception;

        public ExecResult(ExecStatus status, TaskResult taskResult, Exception exception) {
            this.status = status;
            this.taskResult = taskResult;
            this.exception = exception;
        }
    }

    // Retry count per task
    private final HashMap<TaskBase, Integer> mTaskRetries = new HashMap<>();

    // Helper for synchronization
    private final HashMap<TaskQueueSet, HashMap<Integer, Object>> mQueueLocks
            = new HashMap<>();

    /**
     * Milliseconds until the task's execute-on time, where a positive value means it is still in
     * the future. Example: a target of now + 10000 gives 10000, so the task is postponed; a null
     * target gives 0, so it runs at once; a past target gives a negative value.
     */
    public long taskPostponeTime(TaskBase task) {
        Date target = task.getExecuteOnTime();
        if (target == null) {
            return 0;
        }
        return target.getTime() - Global.getCurrentTime().getTime();
    }

    /**
     * A task with no entry reads as 0; the map is guarded by its own monitor because worker
     * threads for different queues share this manager.
     */
    public int getTaskRetries(final TaskBase task) {
        synchronized (mTaskRetries) {
            //noinspection SimplifiableIfStatement
            if (!mTaskRetries.containsKey(task)) {
                return 0;
            }
            return mTaskRetries.get(task);
        }
    }

    /**
     * The first failure stores 1, and each later one adds 1.
     */
    public void increaseTaskRetries(final TaskBase task) {
        synchronized (mTaskRetries) {
            if (!mTaskRetries.containsKey(task)) {
                mTaskRetries.put(task, 1);
            } else {
                final int oldValue = mTaskRetries.get(task);
                mTaskRetries.put(task, oldValue + 1);
            }
        }
    }

    /**
     * Called after every completed run, whatever its TaskResult status, so a Retry result also
     * resets the count.
     */
    public void clearTaskRetries(final TaskBase task) {
        synchronized (mTaskRetries) {
            if (mTaskRetries.containsKey(task)) {
                mTaskRetries.remove(task);
            }
        }
    }

    /**
     * Nothing to set up; both maps are created where they are declared.
     */
    @SuppressLint("UseSparseArrays")
    public TaskManager() {
    }
    //endregion

    //region Public Methods

    public void dispatchQueue(TaskQueueSet queueSet,
                              int queueNr,
                              Callable<Boolean> cancelRequested) {

        // The cancel check runs before the lock on every pass, and peek waits at most SLEEP_TIME
        // on an empty queue, so a cancel is seen within about a second plus any running task.
        while (true) {
            final boolean cancelRequest;
            try {
                cancelRequest = cancelRequested.call();
                if (cancelRequest) {
                    break;
                }
            } catch (Exception error) {
                final String message = "Unexpected exception while calling cancelRequested on thread: "
                        + Thread.currentThread().getName();
                EventManager.logException(error, EventLevel.Error, message);
                // A cancel check that throws ends the loop just as a cancel would.
                break;
            }

            // Holding this lock from peek until the dispatch ends stops another dispatch on the
            // same queue from removing or rotating the head in between, because the queue set's
            // own monitor is released after each of its calls.
            synchronized (getQueueLock(queueSet, queueNr)) {

                // Always keep the task on the queue until it's execution result
                // is determined to be success or failure
                final TaskBase task = queueSet.peekTask(queueNr, SLEEP_TIME);
                if (task != null) {
                    final ExecResult execResult =  executeTask(task, cancelRequest);
                    dispatchExecResult(execResult, task, queueSet, queueNr);
                }
            }
        }
    }

    //endregion

    //region Private Methods

    private ExecResult executeTask(TaskBase task, boolean skipPostponeCheck) {
        if (!skipPostponeCheck) {
            // A task whose execute-on time is still in the future is reported as Postpone and does
            // not run.
            if (taskPostponeTime(task) > 0) {
                return new ExecResult(
                        ExecStatus.Postpone,
                        null,
                        null);
            }
        } else {
            // We are requested to quit, set flag so task understands it
            task.requestCancel(true);
        }

        try {
            // Completed only means exec returned, whether its result says success, retry or
            // failure; any exception is logged and becomes the Exception status.
            final TaskResult result = task.exec();
            return new ExecResult(
                    ExecStatus.Completed,
                    result,
                    null);
        } catch (Exception exception) {
            final String message = "Exception occured while executing task: '"
                    + task.getDescription() + "' on thread: "
                    + Thread.currentThread().getName();
            EventManager.logException(
                    exception,
                    EventLevel.Error,
                    message);

            return new ExecResult(
                    ExecStatus.Exception,
                    null,
                    exception);
        }
    }

    /**
     * Maps the run's outcome to a queue move: rotate and wait, rotate with a delay or drop after
     * retries, or hand a completed result to dispatchTaskResult.
     */
    private void dispatchExecResult(
            ExecResult execResult,
            TaskBase task,
            TaskQueueSet queueSet,
            int queueNr) {

        switch (execResult.status) {
            case Postpone:
                // Rotating the postponed head lets the tasks behind it get a turn, and the sleep
                // keeps a queue holding only future tasks from spinning; the sleep happens while
                // the queue lock is still held.
                queueSet.reEnqueueTask(queueNr);
                sleep(SLEEP_TIME);
                break;
            case Exception:
                increaseTaskRetries(task);
                // Example: on the third failure the count is 3, which is not > 10, so the task is
                // rotated and set five minutes ahead.
                if (getTaskRetries(task) > MAX_RETRY_COUNT) {
                    queueSet.takeTask(queueNr);
                    final String message = "Queue task execution failed after retry limit; task: "
                            + task.getDescription()
                            + "; thread: "
                            + Thread.currentThread().getName();
                    EventManager.logException(
                            execResult.exception,
                            EventLevel.Error,
                            message);
                } else {
                    queueSet.reEnqueueTask(queueNr);
                    // The next postpone check skips this task until now + 300000 ms.
                    task.setExecuteOnTime(new Date(
                            Global.getCurrentTime().getTime() + DEFAULT_DELAY));
                }
                break;
            case Completed:
                dispatchTaskResult(execResult.taskResult, task, queueSet, queueNr);
                // Cleared only after the result is dispatched.
                clearTaskRetries(task);
                break;
            default:
                // Any other status removes the task and logs it instead of keeping it queued.
                queueSet.takeTask(queueNr);
                final String message = "Invalid ExecResult status: " + execResult.status;
                EventManager.logException(
                        new TaskExecutionException(message),
                        EventLevel.Error,
                        null);
                break;
        }
    }

    /**
     * Acts on the verdict the task gave about itself: Success and Failure remove it, and Retry
     * keeps it with a new execute-on time.
     */
    private void dispatchTaskResult(TaskResult taskResult,
                                   TaskBase task,
                                   TaskQueueSet queueSet,
                                   int queueNr) {

        final TaskResult.ResultStatus resultStatus = taskResult.getStatus();
        switch (resultStatus) {
            case Success:
                queueSet.takeTask(queueNr);
                break;
            case Retry:
                queueSet.reEnqueueTask(queueNr);
                // A result built with a null delay gives 30000 ms here.
                final long delay = taskResult.getReEnqueueDelay();
                task.setExecuteOnTime(new Date(
                        Global.getCurrentTime().getTime() + delay));
                break;
            case Failure:
                queueSet.takeTask(queueNr);
                final String threadName = Thread.currentThread().getName();
                final String message = "Task execution failed; task: '"
                        + task.getDescription() + "'; thread: " + threadName;
                // The task's own message goes into the log as its detail text.
                EventManager.logException(
                        new TaskExecutionException(message),
                        EventLevel.Error,
                        taskResult.getMessage());
                break;
            default:
                // An unknown status is treated like a failure: the task is removed and the status
                // is logged.
                queueSet.takeTask(queueNr);
                final String invalidStatusMessage = "Invalid TaskResult status: " + resultStatus;
                EventManager.logException(
                        new TaskExecutionException(invalidStatusMessage),
                        EventLevel.Error,
                        null);
                break;
        }
    }

    /**
     * Synchronized on the manager so two workers can't create two different lock objects for the
     * same key; the maps are filled on first use, and later calls return the same object.
     */
    @SuppressLint("UseSparseArrays")
    private synchronized Object getQueueLock(TaskQueueSet queueSet, int queueNr) {
        if (!mQueueLocks.containsKey(queueSet)) {
            mQueueLocks.put(queueSet, new HashMap<Integer, Object>());
        }

        final HashMap<Integer, Object> queueLocks = mQueueLocks.get(queueSet);
        if (!queueLocks.containsKey(queueNr)) {
            final Object queueLock = new Object();
            queueLocks.put(queueNr, queueLock);
        }

        return queueLocks.get(queueNr);
    }

    private void sleep(long sleepTime) {
        try {
            // An interrupt is logged at Info level and swallowed, so the worker goes on with its
            // loop.
            Thread.sleep(sleepTime);
        } catch (InterruptedException sleepError) {
            final String message = "Task queue sleep interrupted; thread: "
                    + Thread.currentThread().getName();
            EventManager.logException(sleepError, EventLevel.Info, message);
        }
    }

    //endregion
}
