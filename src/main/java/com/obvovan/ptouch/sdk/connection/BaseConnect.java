package com.obvovan.ptouch.sdk.connection;

import com.obvovan.ptouch.sdk.MessageHandler;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.sdk.lmprinter.HttpConnection;

/**
 * A connection to a printer over one transport. Sends and receives run in a worker thread that a
 * timer watches: when the worker makes no progress for the given time the connection's
 * {@link #timeout()} unblocks it and the operation fails with a time-out.
 */
public abstract class BaseConnect {

    /**
     * cancel and countTimer write their error codes into this shared status.
     */
    protected PrinterStatus mStatus;
    protected TimeoutSetting mTimeout;
    protected boolean mIsConnected = false;
    protected boolean mEnabledInStream = false;
    protected boolean mEnabledOutStream = false;
    /** Keeps the connection open across jobs until a time-out. */
    protected boolean mIsMulti = false;
    protected volatile int receivedSize = 0;
    private volatile boolean mCanceled = false;

    protected BaseConnect(PrinterStatus status, TimeoutSetting timeout) {
        this.mStatus = status;
        this.mTimeout = timeout;
    }

    public abstract boolean open();

    public abstract boolean close();

    public abstract int getReceivedSize();

    public abstract boolean receive(byte[] buffer, int length, int timeout, boolean exactly);

    public abstract boolean send(byte[] data, int length, int timeout);

    public abstract boolean sendAsynchronous(byte[] data, int length, int timeout);

    public abstract boolean sendReceive(String data, byte[] buffer, int length, int timeout);

    public abstract String sendReceive(String data, int timeout);

    /** Unblocks a worker stuck in a read or write. */
    public abstract void timeout();

    public abstract HttpConnection getHttpConnection();

    public void setIsConnected(boolean connected) {
        this.mIsConnected = connected;
    }

    public boolean getMulti() {
        return mIsMulti;
    }

    public void setMulti(boolean multi) {
        this.mIsMulti = multi;
    }

    /** Stops the operation in progress: the worker is unblocked and the result is a cancel. */
    public void cancel() {
        mCanceled = true;
        // Keeps an earlier error; only ERROR_NONE becomes a cancel.
        if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
            mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CANCEL;
        }
        // Unblocks the worker so countTimer's wait ends.
        timeout();
    }

    /** Reports that bytes went out, for progress. */
    protected void sentDataNotify(int size) {
        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
    }

    /**
     * Runs the worker and waits until it ends. The timer restarts each time the worker signals
     * progress; when it runs out, the connection is unblocked and the result is a time-out.
     * Returns whether the worker succeeded.
     */
    protected boolean countTimer(int timeoutMs, ConnectionThread proc) {
        // Cleared here, so only a cancel made while a worker runs ends it.
        mCanceled = false;
        // mDoing must already be true when start is called, or the loop can end at once and only
        // the join below waits.
        proc.start();
        // Zero or negative means no time limit.
        long limit = timeoutMs <= 0 ? Long.MAX_VALUE : timeoutMs;
        long waited = 0;
        while (proc.mDoing) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
            if (proc.mCountReset) {
                proc.mCountReset = false;
                // Progress restarts the count: with a 5000 ms limit the worker fails after 500
                // silent ticks of 10 ms.
                waited = 0;
            } else {
                waited += 10;
            }
            if (mCanceled) {
                break;
            }
            if (waited >= limit) {
                if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                    mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                }
                timeout();
                proc.mSucceed = false;
                break;
            }
        }
        try {
            // Gives the unblocked worker up to one second to finish.
            proc.join(1000);
        } catch (InterruptedException e) {
            // leave the worker
        }
        // A cancel makes the result false even when the worker succeeded.
        return proc.mSucceed && !mCanceled;
    }
}
