/*
 * Holds a fixed number of first-in-first-out task queues, all guarded by this set's own monitor,
 * so every public call sees and changes them as a whole. addTask wakes all threads waiting on the
 * monitor, and each waiter rechecks only its own queue. Peeks leave the head in place, take and
 * poll remove it, and reEnqueue moves it to the tail. A removal that leaves every queue empty
 * releases the callers blocked in waitWhileEmpty: each of them leaves a token in a listener queue,
 * and that token is turned into one token in a notify queue that they block on. Queue numbers out
 * of range are logged and answered with null or no action.
 */
package com.renmeza.model_v2.tasks;

import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.renmeza.model_v2.common.EventManager;

import java.util.concurrent.LinkedBlockingQueue;

public class TaskQueueSet {

    //region Private Properties & Initialization
    private static class TaskQueue extends LinkedBlockingQueue<TaskBase> {
    }

    /**
     * Only the number of tokens matters, not their content.
     */
    private static class SyncQueue extends LinkedBlockingQueue<Object> {
    }

    private final TaskQueue[] mQueues;

    /**
     * Holds one token for each waitWhileEmpty caller still waiting.
     */
    private final SyncQueue mEmptyListenerQueue;

    /**
     * Holds one token for each waiter that has been released but has not yet taken its token.
     */
    private final SyncQueue mEmptyNotifyQueue;

    /**
     * A count of zero gives a set with no queues, where every queue number is rejected and isEmpty
     * is always true.
     */
    public TaskQueueSet(int queueCount) {
        mQueues = new TaskQueue[queueCount];
        for (int i = 0; i < queueCount; i++) {
            final TaskQueue taskQueue = new TaskQueue();
            mQueues[i] = taskQueue;
        }

        mEmptyListenerQueue = new SyncQueue();
        mEmptyNotifyQueue = new SyncQueue();
    }
    //endregion

    //region Add or Execute

    public void addTask(TaskBase task, int queueNr) {
        if (!verifyQueueNr(queueNr, "Failed to add task: " + task.getDescription())) {
            return;
        }

        synchronized (this) {
            mQueues[queueNr].offer(task);
            // notifyAll wakes waiters on every queue, because they all share this one monitor.
            notifyAll();
        }
    }

    public TaskBase peekTask(int queueNr) {
        if (!verifyQueueNr(queueNr, "Failed to peek task")) {
            return null;
        }

        synchronized (this) {
            final TaskQueue taskQueue = mQueues[queueNr];
            return taskQueue.peek();
        }
    }

    /**
     * Waits at most waitTime once, so it may still return null after a timeout or after a task was
     * added to another queue.
     */
    public TaskBase peekTask(int queueNr, long waitTime) {
        if (!verifyQueueNr(queueNr, "Failed to peek task for " + waitTime + " milliseconds")) {
            return null;
        }

        synchronized (this) {
            final TaskQueue taskQueue = mQueues[queueNr];
            waitForNonEmptyQueue(taskQueue, this, waitTime);
            return taskQueue.peek();
        }
    }

    /**
     * Blocks with no limit until the queue has a task; the removal may empty the whole set and
     * release waiters.
     */
    public TaskBase takeTask(int queueNr) {
        if (!verifyQueueNr(queueNr, "Failed to take task")) {
            return null;
        }

        synchronized (this) {
            final TaskQueue taskQueue = mQueues[queueNr];
            waitForNonEmptyQueue(taskQueue, this);
            final TaskBase task = taskQueue.poll();

            if (allQueuesAreEmpty()) {
                notifyQueuesAreEmpty();
            }

            return task;
        }
    }

    /**
     * The timed form of takeTask: it returns null without notifying anyone when the wait ends with
     * the queue still empty.
     */
    public TaskBase pollTask(int queueNr, long waitTime) {
        if (!verifyQueueNr(queueNr, "Failed to poll task")) {
            return null;
        }

        synchronized (this) {
            final TaskQueue taskQueue = mQueues[queueNr];
            waitForNonEmptyQueue(taskQueue, this, waitTime);

            TaskBase task = taskQueue.peek();
            if (task == null) {
                return null;
            }

            task = taskQueue.poll();
            if (allQueuesAreEmpty()) {
                notifyQueuesAreEmpty();
            }
            return task;
        }
    }

    /**
     * Moves the head to the tail; in a queue of one task the order does not change, and an empty
     * queue blocks until a task arrives.
     */
    public TaskBase reEnqueueTask(int queueNr) {
        if (!verifyQueueNr(queueNr, "Failed to reEnqueue task")) {
            return null;
        }

        synchronized (this) {
            final TaskQueue taskQueue = mQueues[queueNr];
            waitForNonEmptyQueue(taskQueue, this);
            final TaskBase task = taskQueue.poll();

            // The task stays queued, so the queues never become empty here
            taskQueue.offer(task);
            return task;
        }
    }

    /**
     * Only a snapshot: another thread may change the queues as soon as the monitor is released.
     */
    public boolean isEmpty() {
        synchronized (this) {
            final boolean allQueuesAreEmpty;
            allQueuesAreEmpty = allQueuesAreEmpty();
            if (allQueuesAreEmpty) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns once every queue is empty, and at once if they already are.
     */
    public void waitWhileEmpty() {
        synchronized (this) {
            final boolean allQueuesAreEmpty;
            allQueuesAreEmpty = allQueuesAreEmpty();
            if (allQueuesAreEmpty) {
                return;
            }

            // Registered under the same monitor that takeTask and pollTask hold while they check
            // for emptiness, so an emptying that happens after this point is sure to release this
            // caller.
            mEmptyListenerQueue.offer(new Object());
        }

        while (true) {
            try {
                // The wait on the notify queue has no limit; interrupts are logged and the wait
                // resumes.
                mEmptyNotifyQueue.take();
                break;
            } catch (InterruptedException TASK_KILLED_BY_MODEL) {
                final String message = "Interrupted while waiting for tasks queues to become empty; thread name: "
                        + Thread.currentThread().getName();
                EventManager.logException(TASK_KILLED_BY_MODEL, EventLevel.Info, message);
            }
        }
    }

    //endregion

    //region Private Methods

    private boolean allQueuesAreEmpty() {
        // Callers hold the monitor, so every queue is checked against the same state.
        for (TaskQueue mQueue : mQueues) {
            if (mQueue.peek() != null) {
                return false;
            }
        }

        return true;
    }

    private void notifyQueuesAreEmpty() {
        // Example: two registered waiters leave two listener tokens, which become two notify
        // tokens, so each take in waitWhileEmpty returns once.
        while (mEmptyListenerQueue.poll() != null) {
            mEmptyNotifyQueue.offer(new Object());
        }
    }

    private boolean verifyQueueNr(int queueNr, String eventText) {
        // With 3 queues, numbers 0 to 2 pass; 3 or -1 is logged with the caller's text and
        // rejected.
        if (queueNr < 0 || queueNr >= mQueues.length) {
            final String message = "Queue number out of range: " + queueNr
                    + " while capacity is: " + mQueues.length;
            EventManager.logException(
                    new Exception(eventText),
                    EventLevel.Error,
                    message);
            return false;
        }
        return true;
    }

    private void waitForNonEmptyQueue(TaskQueue queue, Object lock) {
        // Loops because notifyAll also wakes this thread for tasks added to other queues;
        // interrupts are logged and the wait goes on.
        while (queue.peek() == null) {
            try {
                lock.wait();
            } catch (InterruptedException interruptedException) {
                final String message = "Queue set thread interrupted within waitForEmptyQueue: "
                        + Thread.currentThread().getName();
                EventManager.logException(
                        interruptedException,
                        EventLevel.Info,
                        message);
            }
        }
    }

    private void waitForNonEmptyQueue(TaskQueue queue, Object lock, long waitTime) {
        // Waits at most once and does not recheck, so the caller must handle a queue that is still
        // empty.
        if (queue.peek() != null) {
            return;
        }
        try {
            lock.wait(waitTime);
        } catch (InterruptedException interruptedException) {
            final String message = "Queue set thread interrupted within waitForEmptyQueue: "
                    + Thread.currentThread().getName();
            EventManager.logException(
                    interruptedException,
                    EventLevel.Info,
                    message);
        }
    }

    //endregion
}
