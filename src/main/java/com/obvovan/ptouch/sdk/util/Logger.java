package com.obvovan.ptouch.sdk.util;

import android.util.Log;

/**
 * The printer SDK's debug log. f_d lines are the communication trace.
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    /** A line of the communication trace. */
    public static void f_d(String tag, String message) {
        // Same debug level as d; only the method name marks a line as trace.
        Log.d(tag, message);
    }
}
