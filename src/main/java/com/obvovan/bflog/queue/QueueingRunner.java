package com.obvovan.bflog.queue;

import java.util.Map;

/**
 * Writes one log entry; an entry that can't be written is dropped.
 */
public class QueueingRunner implements Runnable {

	private final BfLogQueue queue;
	private final Map<String, String> log;

	public QueueingRunner(BfLogQueue queue, Map<String, String> log) {
		this.queue = queue;
		this.log = log;
	}

	@Override
	public void run() {
		try {
			// A failure drops this entry, but the entries queued behind it stay for the next
			// write.
			queue.enqueue(log);
		} catch (Exception ignore) {
		}
	}
}
