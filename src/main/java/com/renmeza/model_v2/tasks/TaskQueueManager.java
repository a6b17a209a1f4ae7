/*
 * Starts, pauses and stops one worker thread per named queue through a control thread that handles
 * Run, Pause and Stop messages one at a time. Run clears a shared volatile stop flag and starts
 * fresh workers; each worker calls TaskManager.dispatchQueue with a callable that reads the flag.
 * Pause and Stop set the flag so the workers leave their loops, and Stop also makes the control
 * thread join them. The control thread exits when no message is pending and the last one was not
 * Run. run() starts a new control thread under the same monitor as that exit check, so a queued
 * message is never left without a thread to take it.
 */
package com.renmeza.model_v2.tasks;

import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.renmeza.model_v2.common.EventManager;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskQueueManager {

    //region Private Properties & Initialization
    private enum MessageType {
        Run,
        Pause,
        Stop,
    }

    /**
     * Unbounded, so offer never blocks or fails.
     */
    private final static class MessageQueue extends LinkedBlockingQueue<MessageType> {

    }

    /**
     * True from control thread start until that thread decides to exit; set and cleared under the
     * instance monitor.
     */
    private volatile boolean mManagerRunning = false;

    /**
     * Written by the control thread and read by every worker through the cancel callable; volatile
     * so the workers see each change.
     */
    private volatile boolean mStopRequested = false;

    private final String[] mQueueNames;

    private final MessageQueue mMessageQueue;

    private final TaskQueueSet mQueueSet;

    private final TaskManager mTaskManager;

    /**
     * Replaced on every Run; Pause and Stop act on the array from the most recent Run.
     */
    private Thread[] mWorkerThreads;

    private Thread mManagerThread;

    /**
     * The order of the names fixes the numbering: queueNames[i] is queue i and also the name of
     * its worker thread.
     */
    public TaskQueueManager(String... queueNames) {
        final int queueCount = queueNames.length;
        mQueueNames = queueNames;
        mMessageQueue = new MessageQueue();
        mQueueSet = new TaskQueueSet(queueCount);
        mTaskManager = new TaskManager();
        // No worker runs before the first Run, so a Stop or Pause before it has none to wait for.
        mWorkerThreads = new Thread[0];
    }
    //endregion

    //region Public Methods
    public void run() {
        synchronized (this) {
            mMessageQueue.offer(MessageType.Run);

            // Start the mManagerThread if it's not running
            if (mManagerThread == null || !mManagerRunning) {
                final Runnable managerRunnable = new Runnable() {
                    @Override
                    public void run() {
                        runControlThread();
                    }
                };

                mManagerThread = new Thread(managerRunnable, "queue_manager");
                mManagerRunning = true;
                mManagerThread.start();
            }
        }
    }

    public void stop() {
        mMessageQueue.offer(MessageType.Stop);
    }

    /**
     * Blocks the caller until every worker from the last Run has ended, which needs the control
     * thread to set the stop flag from the Pause message queued just before.
     */
    public void pause() {
        mMessageQueue.offer(MessageType.Pause);
        waitForThreads(mWorkerThreads);
        for (Thread workerThread : mWorkerThreads) {
            workerThread.interrupt();
        }
    }

    public void addTask(TaskBase task, int queueNr) {
        mQueueSet.addTask(task, queueNr);
    }

    public void waitWhileEmpty() {
        mQueueSet.waitWhileEmpty();
    }

    public boolean isEmpty() {
        return mQueueSet.isEmpty();
    }

    //endregion

    //region Private Methods
    private void runControlThread() {
        // Messages are handled strictly in arrival order, since this is the only thread that takes
        // them.
        while (true) {
            final MessageType messageType;
            try {
                // Blocks until a message is available
                messageType = mMessageQueue.take();
            } catch (InterruptedException interruptedException) {
                final String message = "Task queue control thread interrupted: "
                        + Thread.currentThread().getName();
                EventManager.logException(
                        interruptedException,
                        EventLevel.Info,
                        message);
                // An interrupt is logged and ignored, and the thread goes back to waiting.
                continue;
            }

            // True only for Run.
            final boolean threadsStopped = dispatchMessage(messageType);

            synchronized (this) {
                // After a Run this is false, so the thread keeps blocking on take until a Pause or
                // Stop arrives; the monitor pairs this check with the one in run().
                if (mMessageQueue.isEmpty() && !threadsStopped) {
                    mManagerRunning = false;
                    break;
                }
            }
        }
    }

    private Boolean isStopRequested() {
        return mStopRequested;
    }

    /**
     * Pause only sets the flag; Stop also joins the workers on this thread, so any later message
     * waits until they are gone; Run clears the flag and starts new workers.
     */
    private boolean dispatchMessage(MessageType messageType) {
        if (messageType == MessageType.Pause) {
            mStopRequested = true;
            return false;
        }

        if (messageType == MessageType.Stop) {
            mStopRequested = true;
            waitForThreads(mWorkerThreads);
            return false;
        }

        if (messageType == MessageType.Run) {
            Callable<Boolean> cancelRequested = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return isStopRequested();
                }
            };

            // Cleared before the new workers start, so their first cancel check does not end them
            // at once.
            mStopRequested = false;
            mWorkerThreads = createWorkerThreads(
                    mQueueNames,
                    mQueueSet,
                    mTaskManager,
                    cancelRequested);
            startThreads(mWorkerThreads);
            return true;
        }

        EventManager.logEvent(EventLevel.Error, "Unknown message type received");
        return false;
    }

    /**
     * Builds the threads without starting them; threadNr is a fixed copy of i, so thread i always
     * serves queue i.
     */
    private Thread[] createWorkerThreads(
            final String[] queueNames,
            final TaskQueueSet queueSet,
            final TaskManager taskManager,
            final Callable<Boolean> cancelRequested) {

        Thread[] threads = new Thread[queueNames.length];

        for (int i = 0; i < queueNames.length; i++) {
            final int threadNr = i;

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    taskManager.dispatchQueue(
                            queueSet,
                            threadNr,
                            cancelRequested);
                }
            };

            final String threadName = queueNames[i];
            threads[i] = new Thread(runnable, threadName);
        }

        return threads;
    }

    private void startThreads(Thread[] threads) {
        for (Thread thread : threads) {
            thread.start();
        }
    }

    private void stopThreads(Thread[] threads) {
        for (Thread thread : threads) {
            thread.interrupt();
        }
    }

    /**
     * join is repeated while the thread is alive, so an interrupt of the waiting thread is logged
     * and the wait goes on; an empty array returns at once.
     */
    private void waitForThreads(Thread[] threads) {
        for (Thread thread : threads) {
            while (thread.isAlive()) {
                try {
                    thread.join();
                } catch (InterruptedException interruptedException) {
                    String threadName = Thread.currentThread().getName();
                    String message = "Interrupted while waiting for thread '"
                            + thread.getName() + "'to finish; in thread: " + threadName;
                    EventManager.logException(
                            interruptedException,
                            EventLevel.Info,
                            message);
                }
            }
        }
    }
    //endregion
}
