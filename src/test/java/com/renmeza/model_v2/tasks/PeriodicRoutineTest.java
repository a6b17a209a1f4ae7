/*
 * Tests that a paused PeriodicRoutine runs again on a single thread, and that TaskService runs
 * tasks even when pause and stop came before its creation. Both tests poll with idleUntil, which
 * idles the main looper and sleeps until a condition holds, failing after about 20 seconds.
 * threads() counts live threads by name prefix to see how many routine threads exist. tearDown
 * stops the routine and waits for it, so no routine thread outlives a test.
 */
package com.renmeza.model_v2.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PeriodicRoutineTest {

    @After
    public void tearDown() {
        PeriodicRoutine.stopAndAwaitRoutine();
    }

    private static long threads(String name) {
        // Counts every live thread of the JVM whose name starts with the prefix; the test expects
        // the routine's threads to carry the routine's name.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith(name)).count();
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 20 ms, about 20 seconds in all; the main looper is idled each round
        // so that work posted to it can proceed.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if the condition never became true within the rounds.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void pausedRoutineRunsAgainOnOneThreadWhenStartedAgain() throws Exception {
        // Each round makes a task; the routine waits for it, so the rounds are counted as they start.
        AtomicInteger runs = new AtomicInteger();
        PeriodicRoutine.startRoutine();
        PeriodicRoutine routine = PeriodicRoutine.getInstance();
        // The period of 3600000 ms is one hour, so during the test a round starts only when the
        // routine is started or run, not by its period.
        routine.addRoutine("counting_routine", () -> {
            runs.incrementAndGet();
            return new TaskBase("count", RuntimeEnvironment.getApplication()) {
                @Override
                protected boolean doInBackground(Object... params) {
                    return true;
                }
            };
        }, 3600000L, true);
        idleUntil(() -> runs.get() == 1);

        // After pauseAndAwait the routine's thread has ended, so none is counted.
        routine.pauseAndAwait();
        assertEquals(0, threads("counting_routine"));
        routine.run();
        // run is called twice in a row, yet only one more round and exactly one thread may follow,
        // so a second run must not start another thread while the first is active.
        routine.run();
        idleUntil(() -> runs.get() == 2);
        assertEquals(1, threads("counting_routine"));
    }

    @Test
    public void tasksRunOnceTheServiceStartsAfterAPauseAndStopThatCameBeforeIt() throws Exception {
        // the queues as a new process has them, before TaskService first runs them
        ReflectionHelpers.setStaticField(TaskService.class, "sQueueManager",
                new TaskQueueManager("taskQueue_primary", "taskQueue_secondary", "taskQueue_background"));
        TaskService.pause();
        TaskService.stop();
        // The service is created only after pause and stop, so creating it has to let queued tasks
        // run again.
        ServiceController<TaskService> service = Robolectric.buildService(TaskService.class).create();
        AtomicBoolean ran = new AtomicBoolean();
        TaskService.addTask(new TaskBase("mark", RuntimeEnvironment.getApplication()) {
            @Override
            protected boolean doInBackground(Object... params) {
                ran.set(true);
                return true;
            }
        }, TaskService.QUEUE_PRIMARY);
        // Passing requires the task added to the primary queue to run after that creation.
        idleUntil(ran::get);
        service.destroy();
    }
}
