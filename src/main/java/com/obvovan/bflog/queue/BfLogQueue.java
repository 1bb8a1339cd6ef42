package com.obvovan.bflog.queue;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * Hands log entries, flushes and clears to the file controller one at a time; entries wait in
 * arrival order while another operation holds the controller.
 */
public class BfLogQueue {

	private final JSONLogFileController controller;
	private final Queue<Map<String, String>> pending = new LinkedList<>();

	public BfLogQueue(JSONLogFileController controller) {
		this.controller = controller;
	}

	void enqueue(Map<String, String> log) throws Exception {
		synchronized (pending) {
			// Adding takes only the pending lock, so a caller is not held up by a write in
			// progress.
			pending.add(log);
		}
		synchronized (controller) {
			Map<String, String> next;
			// Whoever holds the controller drains every waiting entry, including other threads'
			// entries; those threads then find the queue empty.
			while ((next = poll()) != null) {
				// A failed append stops the drain; the remaining entries wait for the next
				// enqueue.
				controller.append(next);
			}
		}
	}

	private Map<String, String> poll() {
		synchronized (pending) {
			return pending.poll();
		}
	}

	void forceUpload() throws Exception {
		synchronized (controller) {
			controller.flush();
		}
	}

	/** Drops the waiting entries and every log file. */
	void clear() {
		synchronized (controller) {
			// Lock order is controller then pending, the same as enqueue through poll, so the two
			// never deadlock.
			synchronized (pending) {
				pending.clear();
			}
			controller.clear();
		}
	}
}
