package com.obvovan.bflog.queue;

/**
 * Rotates the current log file into "ready" and uploads it; with no current file nothing happens.
 */
public class ForceUploadRunner implements Runnable {

	private final BfLogQueue queue;

	public ForceUploadRunner(BfLogQueue queue) {
		this.queue = queue;
	}

	@Override
	public void run() {
		try {
			// A null queue throws here and is swallowed like any other failure.
			queue.forceUpload();
		} catch (Exception ignore) {
		}
	}
}
