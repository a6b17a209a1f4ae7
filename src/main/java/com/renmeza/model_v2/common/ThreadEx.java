/*
 * Wraps a Thread and forwards most Thread methods to it, but can be started again: start builds a
 * fresh Thread from the same Runnable and name once the last one has ended. mThread is replaced on
 * each rebuild. Every forwarding method, including getId, join and setPriority, therefore acts on
 * the current Thread only.
 */
package com.renmeza.model_v2.common;

public class ThreadEx implements Runnable {
    private Thread mThread;
    private Runnable mRunnable;
    private String mThreadName;

    public ThreadEx(Runnable runnable, String threadName) {
        this.mThreadName = threadName;
        this.mRunnable = runnable;
        // The Thread is created but not started here; start or run must be called.
        this.mThread = new Thread(mRunnable, mThreadName);
    }

    public void run() {
        // Runs the Runnable synchronously on the calling thread; no new thread starts.
        mThread.run();
    }

    public boolean equals(Object obj) {
        // The wrapper is equal to itself or to the Thread it currently wraps. hashCode follows the
        // same Thread, so a rebuild in start changes both.
        return obj == this || mThread.equals(obj);
    }

    public int hashCode() {
        return mThread.hashCode();
    }

    public final void checkAccess() {
        mThread.checkAccess();
    }

    @Deprecated
    public int countStackFrames() {
        return mThread.countStackFrames();
    }

    @Deprecated
    public void destroy() {
        mThread.destroy();
    }

    public ClassLoader getContextClassLoader() {
        return mThread.getContextClassLoader();
    }

    public long getId() {
        return mThread.getId();
    }

    public final String getName() {
        return mThread.getName();
    }

    public final int getPriority() {
        return mThread.getPriority();
    }

    public StackTraceElement[] getStackTrace() {
        return mThread.getStackTrace();
    }

    public Thread.State getState() {
        return mThread.getState();
    }

    public final ThreadGroup getThreadGroup() {
        return mThread.getThreadGroup();
    }

    public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
        return mThread.getUncaughtExceptionHandler();
    }

    public void interrupt() {
        mThread.interrupt();
    }

    public final boolean isAlive() {
        return mThread.isAlive();
    }

    public final boolean isDaemon() {
        return mThread.isDaemon();
    }

    public boolean isInterrupted() {
        return mThread.isInterrupted();
    }

    public final void join() throws InterruptedException {
        // Waits only for the Thread wrapped at the time of the call.
        mThread.join();
    }

    public final void join(long millis) throws InterruptedException {
        mThread.join(millis);
    }

    public final void join(long millis, int nanos) throws InterruptedException {
        mThread.join(millis, nanos);
    }

    @Deprecated
    public final void resume() {
        mThread.resume();
    }

    public void setContextClassLoader(ClassLoader classLoader) {
        mThread.setContextClassLoader(classLoader);
    }

    public final void setDaemon(boolean isDaemon) {
        mThread.setDaemon(isDaemon);
    }

    public final void setName(String threadName) {
        // Renames only the current Thread; a rebuilt one takes mThreadName instead.
        mThread.setName(threadName);
    }

    public final void setPriority(int priority) {
        mThread.setPriority(priority);
    }

    public void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler eh) {
        mThread.setUncaughtExceptionHandler(eh);
    }

    /**
     * A new Thread is built when none exists, or the current one is interrupted and not alive, or has ended.
     * Starting a Thread that still runs throws IllegalThreadStateException.
     */
    public void start() {
        if(this.mThread == null || (this.mThread.isInterrupted() && !this.mThread.isAlive()) || this.mThread.getState() == Thread.State.TERMINATED) {
            // The new Thread gets only mRunnable and mThreadName. A name, priority, daemon flag or
            // handler set on the old one is not carried over.
            this.mThread = new Thread(this.mRunnable, this.mThreadName);
        }
        this.mThread.start();
    }

    @Deprecated
    public final void stop() {
        mThread.stop();
    }

    @Deprecated
    public final void stop(Throwable throwable) {
        mThread.stop(throwable);
    }

    @Deprecated
    public final void suspend() {
        mThread.suspend();
    }

    public String toString() {
        return mThread.toString();
    }

    public String getThreadName() {
        return mThreadName;
    }

    public void setThreadName(String mThreadName) {
        // Changes only the name used for the next rebuilt Thread. The running Thread keeps its
        // name, so getName and getThreadName can differ.
        this.mThreadName = mThreadName;
    }
}
