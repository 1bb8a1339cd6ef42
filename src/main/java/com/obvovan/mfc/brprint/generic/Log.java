/*
 * Each method passes its arguments straight to the AppLog method of the same level, so the
 * debuggable filter in AppLog.write applies here too: v and d lines are dropped in a
 * non-debuggable build once AppLog.init has run.
 */
package com.obvovan.mfc.brprint.generic;

/**
 * Short-named log calls (d, i, w, e, v) of the app's log; see AppLog.
 */
public final class Log {

    private Log() {
    }

    public static void v(String tag, Object msg) {
        AppLog.verbose(tag, msg);
    }

    public static void d(String tag, Object msg) {
        AppLog.debug(tag, msg);
    }

    public static void d(String tag, String msg, Throwable th) {
        AppLog.debug(tag, msg, th);
    }

    public static void i(String tag, Object msg) {
        AppLog.info(tag, msg);
    }

    public static void w(String tag, Object msg) {
        AppLog.warn(tag, msg);
    }

    public static void w(String tag, String msg, Throwable th) {
        AppLog.warn(tag, msg, th);
    }

    public static void e(String tag, Object msg) {
        AppLog.error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable th) {
        AppLog.error(tag, msg, th);
    }
}
