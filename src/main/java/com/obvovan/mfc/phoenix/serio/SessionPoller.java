/*
 * Background daemon thread that waits the current interval, then calls session.fetchEvent and
 * forwards error events to the listener. The interval is 15000 ms normally, 1000 ms while
 * job-received events outnumber job-done events, and -1 once expired, which ends the run loop.
 * Changing the interval interrupts the wait so the new value takes effect at once. After each
 * poll, cycleCount is increased and waiting threads are woken.
 */
package com.obvovan.mfc.phoenix.serio;

import com.obvovan.mfc.phoenix.serio.event.SerioEventException;
import com.obvovan.mfc.phoenix.serio.event.SessionExpiredEvent;
import com.obvovan.mfc.phoenix.serio.event.SessionTimeoutEvent;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpStatusCodes;

import java.io.IOException;

/*package*/ class SessionPoller extends Thread implements Runnable {

	private final int sessionId;
	private final SerioSession session;

	private SerioSession.SerioEventListener listener = null;
	private int mismatchCount = 0;
	private int pollIntervalMs = 15 * 1000;
	private long lastPollTime = System.currentTimeMillis();
	private boolean expired = false;
	private int pendingJobs = 0;
	private int cycleCount = 0;

	/*package*/ SessionPoller(SerioSession session, int sessionId, SerioSession.SerioEventListener listener) {
		if (session == null) {
			throw new IllegalArgumentException("mSerioControl=null");
		}
		this.sessionId = sessionId;
		super.setName(getClass().getSimpleName() + "<sid:" + sessionId + ">");
		this.session = session;
		this.listener = listener;
		setDaemon(true);
		setPriority(Thread.MIN_PRIORITY);
		// Started last, after every field is set.
		start();
	}

	private synchronized void notifyListener(SerioEventException event) {
		SerioSession.SerioEventListener listener = this.listener;
		if (listener != null) {
			listener.onEventError(event);
		}
	}

	private void pollOnce() {
		try {
			SerioEvent event = session.fetchEvent();
			if (event == null) {
				return;
			}
			// Events for another session id are counted and dropped without notifying anyone.
			if (event.getSessionId() != sessionId) {
				++mismatchCount;
				return;
			}
			for (SerioEventException e : event.getReceivedEventList()) {
				notifyListener(e);
			}
			if (event.getJobReceivedEvent() != null) {
				++pendingJobs;
			}
			if (event.getJobDoneEvent() != null) {
				--pendingJobs;
			}
			// A done event without a matching received event would take the count to -1; it is
			// reset to 0 here.
			if (pendingJobs > 0) {
				setFastPollInterval();
			} else {
				pendingJobs = 0;
				resetPollInterval();
			}
		} catch (HttpResponseException e) {
			// A 404 means the session is gone: the listener gets SessionExpiredEvent and expire
			// ends the loop.
			if (e.getStatusCode() == HttpStatusCodes.STATUS_CODE_NOT_FOUND) {
				expired = true;
				notifyListener(new SessionExpiredEvent(session.getSessionId(), e));
				expire();
			} else {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
			notifyListener(new SessionTimeoutEvent(e));
		} finally {
			// Every attempt, failed or not, bumps cycleCount and wakes threads in waitIfIdle.
			synchronized (this) {
				cycleCount++;
				notifyAll();
			}
		}
	}

	void waitIfIdle() {
		long time = System.currentTimeMillis();
		long elapsed = time - lastPollTime;
		// Waits only when a poll is due, returning on the next poll's notifyAll or after 10
		// seconds.
		if (elapsed >= pollIntervalMs) {
			try {
				synchronized (this) {
					wait(10 * 1000);
				}
			} catch (InterruptedException ignored) {
				/*NOP*/
			}
		}
	}

	protected int getSessionId() {
		return sessionId;
	}

	void resetPollInterval() {
		// The non-negative check keeps an expired poller expired; interrupt is sent only when the
		// value actually changes.
		if (pollIntervalMs >= 0 && pollIntervalMs != 15 * 1000) {
			pollIntervalMs = 15 * 1000;
			interrupt();
		}
	}

	void setFastPollInterval() {
		if (pollIntervalMs >= 0 && pollIntervalMs != 1 * 1000) {
			pollIntervalMs = 1 * 1000;
			interrupt();
		}
	}

	synchronized void setListener(SerioSession.SerioEventListener listener) {
		this.listener = listener;
	}

	void expire() {
		// The run loop exits at its next interval check.
		pollIntervalMs = -1;
		interrupt();
	}

	@Override
	public void run() {
		for (; ; ) {
			int interval = pollIntervalMs;
			if (interval <= 0) {
				break;
			}
			try {
				synchronized (this) {
					// Waits rather than sleeps so an interrupt from an interval change cuts the
					// wait short and the loop rereads the interval.
					wait(interval);
				}
				pollOnce();
				lastPollTime = System.currentTimeMillis();
			} catch (InterruptedException e) {
				/*NOP*/
			}
		}
	}
}
