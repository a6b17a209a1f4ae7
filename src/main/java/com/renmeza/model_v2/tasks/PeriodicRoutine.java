/*
 * Keeps named background threads that each create a task through a Callable, queue it on
 * TaskService's background queue, wait for its result, and repeat after a fixed interval. A lazily
 * created singleton holds the map of threads. Static helpers register the event-sending routine
 * and the app-update check, and forward start, pause, stop and await calls to the singleton. Pause
 * and stop both set a shared volatile flag, which every loop polls about once a second, and both
 * interrupt the threads; stop also empties the map. The await variants join copies of the threads
 * outside the lock.
 */
package com.renmeza.model_v2.tasks;

import android.app.Activity;

import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.ThreadEx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class PeriodicRoutine {

	/**
	 * 300000 ms is 5 minutes and 86400000 ms is 24 hours; each interval is counted from the end of
	 * one task to the creation of the next.
	 */
	private static final long SEND_EVENTS_INTERVAL = 300000L;
	private static final long APP_UPDATE_INTERVAL = 86400000L;

	/**
	 * Every routine loop reads this flag without locking, and volatile makes a write from stop or
	 * pause visible to those threads.
	 */
	private volatile boolean mStopRequested;
	private final HashMap<String, ThreadEx> mThreads = new HashMap<>();

	public static PeriodicRoutine getInstance() {
		return LazyHolder.INSTANCE;
	}

	/**
	 * The holder class is initialised on the first getInstance call, and JVM class initialisation
	 * creates exactly one instance even when threads race.
	 */
	private static class LazyHolder {
		static final PeriodicRoutine INSTANCE = new PeriodicRoutine();
	}

	public static void addSendEventsRoutine(final Activity activity) {
		Callable<TaskBase> callable = new Callable<TaskBase>() {

			public TaskBase call() throws Exception {
				return new SendEventsTask(activity);
			}
		};

		PeriodicRoutine.getInstance()
				.addRoutine("send_events_routine", callable, SEND_EVENTS_INTERVAL, true);
	}

	public static void addCheckUpdatesRoutine(final Activity activity) {
		Callable<TaskBase> callable = new Callable<TaskBase>() {

			public TaskBase call() throws Exception {
				return new CheckAppUpdatesTask(activity);
			}
		};

		PeriodicRoutine.getInstance()
				.addRoutine("check_app_updates_routine", callable, APP_UPDATE_INTERVAL, true);
	}



	public static void startRoutine() {
		PeriodicRoutine.getInstance().run();
	}

	public static void pauseRoutine() {
		PeriodicRoutine.getInstance().pause();
	}

	public static void pauseAndAwaitRoutine() {
		PeriodicRoutine.getInstance().pauseAndAwait();
	}

	public static void stopRoutine() {
		PeriodicRoutine.getInstance().stop();
	}

	public static void stopAndAwaitRoutine() {
		PeriodicRoutine.getInstance().stopAndAwait();
	}

	public static void awaitRoutine() {
		PeriodicRoutine.getInstance().await();
	}

	public synchronized void run() {
		// The flag is cleared before restarting, so the loops keep running; only threads that are
		// not alive are started.
		this.mStopRequested = false;
		startThreads(this.mThreads);
	}

	public void stop() {
		this.mStopRequested = true;
		synchronized (this) {
			// An interrupt cuts short a loop's one-second sleep, so the loop rechecks the stop
			// flag promptly.
			interruptThreads(this.mThreads.values());
			this.mThreads.clear();
		}
	}

	public void stopAndAwait() {
		this.mStopRequested = true;

		Collection<ThreadEx> threads;
		synchronized (this) {
			// copy, since clearing the map also empties its values view
			threads = new ArrayList<>(this.mThreads.values());
			interruptThreads(threads);
			this.mThreads.clear();
		}
		// Joining happens outside the lock, so other synchronized calls are not blocked while the
		// threads finish.
		waitForThreads(threads);
	}

	public void pause() {
		this.mStopRequested = true;
		synchronized (this) {
			interruptThreads(this.mThreads.values());
		}
	}

	public void pauseAndAwait() {
		this.mStopRequested = true;

		Collection<ThreadEx> threads;
		synchronized (this) {
			threads = new ArrayList<>(this.mThreads.values());
			interruptThreads(threads);
		}
		waitForThreads(threads);
	}

	public void await() {
		Collection<ThreadEx> threads;
		synchronized (this) {
			threads = new ArrayList<>(this.mThreads.values());
		}
		waitForThreads(threads);
	}

	public void addRoutine(
			String routineName, final Callable<TaskBase> taskGenerator
			, final long interval, boolean skipIfExists) {
		// The check uses the plain routine name; when skipIfExists is false, getUniqueName gives a
		// second thread a suffixed name, for example "send_events_routine_1".
		if (skipIfExists && this.mThreads.containsKey(routineName)) {
			return;
		}
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				periodicRoutine(taskGenerator, interval, TaskService.QUEUE_BACKGROUND);
			}
		};
		synchronized (this) {
			String threadName = getUniqueName(routineName);
			ThreadEx thread = new ThreadEx(runnable, threadName);
			this.mThreads.put(threadName, thread);
			thread.start();
		}
	}

	/**
	 * Trace: with "a" and "a_1" already in the map, the loop tries "a", then "a_1", then "a_2",
	 * and returns "a_2".
	 */
	private String getUniqueName(String name) {
		String result = name;

		int suffix = 1;
		while (this.mThreads.containsKey(result)) {
			result = name + "_" + String.valueOf(suffix);
			suffix++;
		}
		return result;
	}

	private void startThreads(HashMap<String, ThreadEx> threads) {
		for (ThreadEx thread : threads.values()) {
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	private void waitForThreads(Collection<ThreadEx> threads) {
		for (ThreadEx thread : threads) {
			// When the waiting thread is interrupted, the interruption is logged at Info level and
			// the join is retried until the target thread has ended.
			while (thread.isAlive()) try {
				thread.join();
			} catch (InterruptedException ex) {
				String message =
						"Periodic routine thread was interrupted; thread name: " + thread.getName();
				EventManager.logException(ex, EventLevel.Info, message);
			}
		}
	}

	private void interruptThreads(Collection<ThreadEx> threads) {
		for (ThreadEx thread : threads) {
			thread.interrupt();
		}
	}

	private void periodicRoutine(
			Callable<TaskBase> taskGenerator, long interval, int queueNr) {
		// nextRound starts at 0, so the first task is queued as soon as the thread runs.
		long nextRound = 0;
		while (!this.mStopRequested) {
			long delay = nextRound - Global.getCurrentTime().getTime();
			if (delay > 0) {
				// The loop polls every second instead of sleeping the whole interval, so a stop
				// request is noticed within about one second.
				sleep(1000);
			} else {
				TaskBase task;
				try {
					task = taskGenerator.call();
				} catch (Exception ex) {
					EventManager.logException(
							ex, EventLevel.Error, "Periodic routine failed to generate task");
					// A generator failure ends this routine's thread; no further task is created
					// for it.
					break;
				}

				TaskService.addTask(task, queueNr);
				TaskResult result = null;
				// The loop waits in one-second steps until awaitCompletion yields a result, and
				// leaves at once if a pause or stop is requested.
				while (result == null) {
					result = task.awaitCompletion(1000);
					if (this.mStopRequested) {
						return;
					}
				}
				// Example: a send-events task that completes at time t schedules the next one for
				// t + 300000 ms.
				nextRound = Global.getCurrentTime().getTime() + interval;
			}
		}
	}

	private void sleep(long milliseconds) {
		try {
			// An interruption is swallowed here; the caller's loop then rechecks the stop flag.
			Thread.sleep(milliseconds);
		} catch (InterruptedException ex) {
		}
	}
}
