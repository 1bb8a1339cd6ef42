/*
 * Every public method, aliases included, ends in write(), which filters by priority, turns a
 * Throwable passed as the message into message plus stack trace, and prints one entry. The only
 * shared state is the debugEnabled flag that init() sets. The many names collapse onto five
 * levels: verbose (trace and verbose), debug, info, warn and error.
 */
package com.obvovan.mfc.brprint.generic;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The app's log: every call goes to android.util.Log under the caller's tag. Debug, trace and
 * verbose lines are written only for a debuggable build, which init() reads from the context.
 */
public final class AppLog {

    /**
     * Starts true, so lines below INFO are written until init() runs. It is volatile so that the
     * value set by init() is seen by threads that log later.
     */
    private static volatile boolean debugEnabled = true;

    private AppLog() {
    }

    public static void init(Context context) {
        debugEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static void write(int priority, String tag, Object msg, Throwable th) {
        // Android priorities rise VERBOSE 2, DEBUG 3, INFO 4, so only verbose and debug lines are
        // dropped when the build is not debuggable; info, warn and error always pass this check.
        if (priority < android.util.Log.INFO && !debugEnabled) {
            return;
        }
        // For error(tag, e) with a Throwable as msg, e becomes th and its message becomes the
        // text. A Throwable with no message prints as "null" followed by its stack trace.
        if (th == null && msg instanceof Throwable) {
            th = (Throwable) msg;
            msg = th.getMessage();
        }
        String text = String.valueOf(msg);
        if (th != null) {
            text = text + "\n" + android.util.Log.getStackTraceString(th);
        }
        // String.valueOf turns a null tag into "null" rather than passing null to println.
        android.util.Log.println(priority, String.valueOf(tag), text);
    }

    public static void trace(String tag, Object msg) {
        write(android.util.Log.VERBOSE, tag, msg, null);
    }

    public static void verbose(String tag, Object msg) {
        write(android.util.Log.VERBOSE, tag, msg, null);
    }

    public static void debug(String tag, Object msg) {
        write(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable th) {
        write(android.util.Log.DEBUG, tag, msg, th);
    }

    public static void d(String tag, Object msg) {
        debug(tag, msg);
    }

    public static void LOGD(String tag, Object msg) {
        debug(tag, msg);
    }

    public static void log(String tag, Object msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg, Throwable th) {
        debug(tag, msg, th);
    }

    public static void logMessage(String tag, Object msg) {
        debug(tag, msg);
    }

    public static void info(String tag, Object msg) {
        write(android.util.Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, Object msg) {
        write(android.util.Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable th) {
        write(android.util.Log.WARN, tag, msg, th);
    }

    public static void w(String tag, Object msg) {
        warn(tag, msg);
    }

    public static void logWarning(String tag, Object msg) {
        warn(tag, msg);
    }

    public static void error(String tag, Object msg) {
        write(android.util.Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable th) {
        write(android.util.Log.ERROR, tag, msg, th);
    }

    public static void e(String tag, Object msg) {
        error(tag, msg);
    }

    public static void logE(String tag, String msg, Throwable th) {
        error(tag, msg, th);
    }

    public static void logError(String tag, String msg, Throwable th) {
        error(tag, msg, th);
    }

    public static void logException(String tag, String msg, Throwable th) {
        error(tag, msg, th);
    }
}
