/*
 * Stream helpers: a buffered copy whose listener can cancel it, a drain-then-close for input, and
 * a close that ignores errors.
 */
package imageutil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

	public interface CopyListener {
		boolean shouldContinue(int current, int total);
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			// Every exception from close is swallowed, including the NullPointerException thrown
			// when closeable is null.
			closeable.close();
		} catch (Exception e) {
		}
	}

	public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener, int bufferSize) throws IOException {
		int current = 0;
		// available() is only an estimate; when it reports 0, a fixed 512000 is used as the
		// progress total, so current can exceed total.
		int total = is.available();
		if (total <= 0)
			total = 512000;

		final byte[] bytes = new byte[bufferSize];
		int count;
		// The listener is asked before the first read, with current 0, and again after each chunk;
		// an abort returns false without flushing os.
		if (shouldAbort(listener, current, total))
			return false;
		while ((count = is.read(bytes, 0, bufferSize)) != -1) {
			os.write(bytes, 0, count);
			current += count;
			if (shouldAbort(listener, current, total))
				return false;
		}
		os.flush();
		return true;
	}

	public static void drainAndClose(InputStream in) {
		final byte[] buffer = new byte[32 * 1024];
		try {
			while (true) {
				int n = in.read(buffer, 0, buffer.length);
				if (n == -1) {
					break;
				}
			}
		} catch (IOException e) {
			// a read error just ends the draining
		} finally {
			closeQuietly(in);
		}
	}

	private static boolean shouldAbort(CopyListener listener, int current, int total) {
		if (listener == null)
			return false;
		// A request to stop is honored only while under 75 percent has been copied; e.g. with
		// total 1000 and current 800, the value is 80, so copying goes on.
		return !listener.shouldContinue(current, total) && (current * 100 / total) < 75;
	}
}
