package com.obvovan.ptouch.sdk.connection;

/**
 * Runs a worker in the background and stops waiting for it when it makes no progress for the
 * given time; used where the caller does not wait for the result.
 */
public class TimerThread extends Thread {
    private final int timeoutMs;
    private final ConnectionThread proc;

    public TimerThread(int timeoutMs, ConnectionThread proc) {
        this.timeoutMs = timeoutMs;
        this.proc = proc;
    }

    @Override
    public void run() {
        // mDoing must already be true here, or the loop can end at once.
        proc.start();
        long waited = 0;
        while (proc.mDoing) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            if (proc.mCountReset) {
                proc.mCountReset = false;
                waited = 0;
            } else {
                waited += 10;
            }
            // Zero or negative never times out. On time-out the worker is interrupted and marked
            // failed, but no error code is set.
            if (timeoutMs > 0 && waited >= timeoutMs) {
                proc.mSucceed = false;
                proc.interrupt();
                return;
            }
        }
    }
}
