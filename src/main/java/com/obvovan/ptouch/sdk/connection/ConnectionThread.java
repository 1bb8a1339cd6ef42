package com.obvovan.ptouch.sdk.connection;

/**
 * A worker that sends or receives for a connection. It reports whether it is still running,
 * whether it succeeded, and each sign of progress (which restarts the time-out).
 */
public class ConnectionThread extends Thread {
    /**
     * Volatile: the worker writes them and the timer loop reads them every 10 ms.
     */
    public volatile boolean mDoing = false;
    public volatile boolean mSucceed = false;
    public volatile boolean mCountReset = false;
}
