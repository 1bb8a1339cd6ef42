package com.obvovan.ptouch.sdk

import com.obvovan.sdk.lmprinter.Log
import java.util.Locale

/**
 * The printer SDK's error log: each entry has a level, a text, an error code and the place in the
 * SDK it comes from.
 */
object Logging {
    private const val TAG = "Brother Print SDK"

    @JvmStatic
    fun sendLogWithLevelV3(level: Log.Level, message: String, errorCode: Int, fileName: String, line: Int) {
        // Locale.US keeps the digits ASCII, e.g. "Paper empty (code 3) at Printer.java:120".
        val text = String.format(Locale.US, "%s (code %d) at %s:%d", message, errorCode, fileName, line)
        when (level) {
            Log.Level.Error -> android.util.Log.e(TAG, text)
            Log.Level.Warning -> android.util.Log.w(TAG, text)
            else -> android.util.Log.i(TAG, text)
        }
    }

    /** The file of the code that called into the log. */
    @JvmStatic
    val currentFileName: String
        get() = caller()?.fileName ?: ""

    /** The line of the code that called into the log. */
    @JvmStatic
    val currentLine: Int
        get() = caller()?.lineNumber ?: 0

    private fun caller(): StackTraceElement? =
        Throwable().stackTrace.firstOrNull { it.className != Logging::class.java.name }
}
