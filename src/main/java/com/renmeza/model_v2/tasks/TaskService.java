/*
 * Android service that hosts one static TaskQueueManager with three named queues, and static
 * helpers through which other code adds tasks and controls processing. onCreate keeps a Handler,
 * starts the queues, runs StartupRoutine and, from Oreo on, moves to the foreground with a
 * low-priority notification that opens this app's details settings. sIsStopped follows run and
 * stop calls.
 */
package com.renmeza.model_v2.tasks;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.R;

public class TaskService extends Service {

    //region Queues
    public static final int QUEUE_PRIMARY = 0;

    public static final int QUEUE_SECONDARY = 1;

    public static final int QUEUE_BACKGROUND = 2;

    /**
     * The names are given in queue-number order, so QUEUE_PRIMARY 0 selects taskQueue_primary, and
     * each name is also its worker thread's name.
     */
    private static TaskQueueManager sQueueManager = new TaskQueueManager(
            "taskQueue_primary",
            "taskQueue_secondary",
            "taskQueue_background");
    //endregion

    private static Handler sHandler;

    /**
     * Set by onCreate, onDestroy, stop and resume; pause leaves it unchanged.
     */
    public static boolean sIsStopped = true;

    public static boolean isTaskServiceStopped() {
        return sIsStopped;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The handler is bound to the thread running onCreate, so runOnUiThread needs onCreate to
        // have run first.
        sHandler = new Handler();
        super.onCreate();

        // Start queue execution
        sQueueManager.run();
        // The queues start before StartupRoutine runs, so tasks it adds can be processed at once.
        sIsStopped = false;

        // Perform pending tasks
        StartupRoutine.execute(getApplicationContext());

        // Running the service in the foreground from Android Oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(
                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            notificationIntent.setData(Uri.parse("package:" + getPackageName()));
            int notificationId = 123;

            Notification notification = new NotificationCompat.Builder(this, Global.CHANNEL_NAME)
                    .setSmallIcon(android.R.drawable.ic_dialog_alert)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentTitle(getString(R.string.model_running_background))
                    .setContentText(getString(R.string.battery_data_usage))
                    .setContentIntent(PendingIntent.getActivity(this, notificationId, notificationIntent, 0))
                    .build();

            startForeground(notificationId, notification);
        }
    }

    @Override
    public void onDestroy() {
        // Only queues Stop and returns; it does not wait for the workers to end.
        sQueueManager.stop();
        sIsStopped = true;
        super.onDestroy();
    }

    public static void runOnUiThread(Runnable runnable) {
        sHandler.post(runnable);
    }

    public static void addTask(TaskBase task, int queueNr) {
        sQueueManager.addTask(task, queueNr);
    }

    public static void stop() {
        sQueueManager.stop();
        sIsStopped = true;
    }

    public static void pause() {
        // Blocks the caller until the workers from the last run have ended.
        sQueueManager.pause();
    }

    public static void resume() {
        sIsStopped = false;
        sQueueManager.run();
    }

    public static void awaitAllTasks() {
        // Returns once every queue is empty, and at once if they already are.
        sQueueManager.waitWhileEmpty();
    }

    public static boolean allTasksFinished() {
        return sQueueManager.isEmpty();
    }
}
