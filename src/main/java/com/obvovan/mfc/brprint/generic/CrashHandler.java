/*
 * Uncaught-exception handler that logs the failure, asks CrashReporter to write a report, then
 * passes the same thread and throwable on to the handler given at construction, when there is one.
 */
package com.obvovan.mfc.brprint.generic;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "" + CrashHandler.class.getSimpleName();
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(final Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(final Thread t, Throwable e) {
        AppLog.error(TAG, "uncaughtException Thread=" + (t != null ? t.getName() : ""), e);
        CrashReporter.reportCrash(t, e);
        // With a null handler, nothing further runs once the log entry and report are written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
