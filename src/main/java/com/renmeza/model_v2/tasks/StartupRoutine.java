/*
 * Runs at startup: configures the broker service, then queues a SendSubmissionTask on the
 * secondary queue for each document whose submit status lies between Sending and Confirmed, so
 * that unfinished submissions resume.
 */
package com.renmeza.model_v2.tasks;

import android.content.Context;

import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.RouteConfiguration;
import com.renmeza.model_v2.entities.DocumentModel;
import com.renmeza.model_v2.entities.SubmitDocumentStatus;
import com.renmeza.model_v2.storage.Repository;

import java.sql.SQLException;

public class StartupRoutine {

    public static void execute(Context context) {
        RouteConfiguration.configureBrokerService(context);

        try {
            // A failed query is logged and swallowed, so startup goes on without the queued tasks.
            checkSubmissions(context);
        } catch (Exception e) {
            EventManager.logException(e);
        }
    }

    private static void checkSubmissions(Context context) throws SQLException {
        for (DocumentModel document : Repository.getDocuments().where()
                .between("SubmitStatus", SubmitDocumentStatus.Sending, SubmitDocumentStatus.Confirmed)
                .query()) {

            TaskBase task = new SendSubmissionTask(document.getId(), context);
            TaskService.addTask(task, TaskService.QUEUE_SECONDARY);
        }
    }
}
