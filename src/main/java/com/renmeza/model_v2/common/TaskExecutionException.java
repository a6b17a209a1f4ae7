/*
 * Checked exception whose four constructors pass the message and cause straight to Exception, so
 * callers must catch or declare it. The fixed serialVersionUID keeps its serialized form stable
 * across builds.
 */
package com.renmeza.model_v2.common;

public class TaskExecutionException extends Exception {

    private static final long serialVersionUID = 4255253004562585098L;

    public TaskExecutionException() {
        super();
    }

    public TaskExecutionException(final String detailMessage) {
        super(detailMessage);
    }

    public TaskExecutionException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public TaskExecutionException(final Throwable throwable) {
        super(throwable);
    }
}
