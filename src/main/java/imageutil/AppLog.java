/*
 * Wrapper over Android's Log that formats messages and writes them under the image loader's TAG.
 * Debug output is dropped until setDebugEnabled(true) is called.
 */
package imageutil;

import android.util.Log;

public final class AppLog {

	/**
	 * Volatile, so a change made on one thread is seen by logging calls on other threads.
	 */
	private static volatile boolean enabled = true;
	private static volatile boolean debugEnabled = false;

	public static void setDebugEnabled(boolean enable) {
		debugEnabled = enable;
	}

	public static void logDebug(String format, Object... args) {
		if (debugEnabled) {
			log(Log.DEBUG, null, format, args);
		}
	}

	public static void logError(String format, Object... args) {
		log(Log.ERROR, null, format, args);
	}

	public static void logThrowable(Throwable t) {
		log(Log.ERROR, t, null);
	}

	public static void logInfo(String format, Object... args) {
		log(Log.INFO, null, format, args);
	}

	public static void logWarning(String format, Object... args) {
		log(Log.WARN, null, format, args);
	}

	/**
	 * Formatting happens only when args are given, so a message containing a literal % and no args
	 * is passed through unchanged. With a throwable, the text (or the throwable's own message when
	 * msg is null, as from logThrowable) is followed by a newline and the stack trace.
	 */
	private static void log(int priority, Throwable t, String msg, Object... args) {
		if (!enabled) {
			return;
		}

		if (args.length > 0) {
			msg = String.format(msg, args);
		}

		if (t != null) {
			msg = String.format("%1$s\n%2$s",
					(msg == null) ? t.getMessage() : msg,
					Log.getStackTraceString(t));
		}

		Log.println(priority, com.nostra13.universalimageloader.core.ImageLoader.TAG, msg);
	}
}
