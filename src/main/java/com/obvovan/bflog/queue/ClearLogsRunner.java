package com.obvovan.bflog.queue;

/**
 * Deletes every log file once logging is turned off. logging.BfLogger starts one from its
 * constructor before its queue exists; that one has nothing to clear.
 */
public class ClearLogsRunner implements Runnable {

	private final BfLogQueue queue;

	public ClearLogsRunner(BfLogQueue queue) {
		this.queue = queue;
	}

	@Override
	public void run() {
		if (queue == null) {
			return;
		}
		try {
			queue.clear();
		} catch (Exception ignore) {
		}
	}
}
