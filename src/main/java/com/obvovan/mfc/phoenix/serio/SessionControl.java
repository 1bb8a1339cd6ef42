/*
 * Runs a background daemon thread that keeps fetching events from the owning SerioControl and
 * hands those for its own session to a listener. Each loop pass waits on this object for the
 * current period, fetches, then records the fetch time. The period switches between an idle
 * interval and a one-second interval by counting job-received and job-done events, and each switch
 * interrupts the wait so the new period applies at once. A 404 from the fetch marks the session
 * expired and ends the loop by setting a negative period. Other threads can block in
 * dispatchWhenFetchIntervalComming until a fetch ends, because every fetch finishes with notifyAll
 * on this object.
 */
package com.obvovan.mfc.phoenix.serio;

import com.obvovan.mfc.phoenix.serio.event.SerioEventException;
import com.obvovan.mfc.phoenix.serio.event.SessionExpiredEvent;
import com.obvovan.mfc.phoenix.serio.event.SessionTimeoutEvent;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpStatusCodes;

import java.io.IOException;

public class SessionControl extends Thread implements Runnable {

    /**
     * Upper bound in milliseconds that dispatchWhenFetchIntervalComming waits for a fetch to
     * finish.
     */
    private static final int SAFETY_WAIT_MAX = 10000;
    private static final int INVALID = -1;

    private static final int PERIODIC_TIME_EVENT_FETCH = 1000;
    /**
     * This and the event-fetch period are both 1000 ms, so switching between those two modes
     * compares equal and neither changes the field nor interrupts the wait.
     */
    private static final int PERIODIC_TIME_IOJOB = 1*1000;
    private static final int PERIODIC_TIME_IDLE = 15*1000;

    /**
     * Any period not above zero ends the run loop, and the mode setters refuse to change a
     * negative period, so shutdown is final.
     */
    private static final int PERIODIC_TIME_SHUTDOWN = -1;

    private final int sessionId;
    private final SerioControl mSerioControl;
    private SerioControl.SerioEventListener serioEventListener = null;

    /**
     * Counts fetched events that carry another session id; those are dropped without reaching the
     * listener.
     */
    private int ignorePktCnt = 0;

    /**
     * Current wait period in ms, changed by the mode setters from other threads or from
     * doExecuteFetch, and re-read by run at the start of each pass.
     */
    private int prriodicTime = PERIODIC_TIME_IDLE;


    private long lastExecutedTime = System.currentTimeMillis();


    private boolean sessionExpired = false;
    protected boolean isSessionExpired() {
        return sessionExpired;
    }

    /**
     * Net number of jobs in progress: up one for each fetch carrying a job-received event, down
     * one for each job-done event, and reset to 0 whenever it is not positive.
     */
    private int jobs = 0;

    protected int getSessionId() {
        return sessionId;
    }

    SessionControl(SerioControl control, int sessionId, SerioControl.SerioEventListener l) {
        if (control == null) {
            throw new IllegalArgumentException("mSerioControl=null");
        }
        this.sessionId = sessionId;

        super.setName(SessionControl.this.getClass().getSimpleName() + "<sid:"+sessionId+">" );

        this.mSerioControl = control;
        this.serioEventListener = l;

        this.setDaemon(true);
        this.setPriority(Thread.MIN_PRIORITY);

        // The thread starts only after every field is assigned, so run always sees the control and
        // session id.
        this.start();
    }

    void setIdleMode() {
        if (prriodicTime < 0) {
            return;
        }
        if (prriodicTime != PERIODIC_TIME_IDLE) {
            prriodicTime = PERIODIC_TIME_IDLE;
            interrupt(); // wait中のみinterruptは有効
        }
    }

    void setIoJobMode() {
        if (prriodicTime < 0) {
            return;
        }
        if (prriodicTime != PERIODIC_TIME_IOJOB) {
            prriodicTime = PERIODIC_TIME_IOJOB;
            interrupt(); // wait中のみinterruptは有効
        }
    }

    void setEventFetchMode() {
        if (prriodicTime < 0) {
            return;
        }
        if (prriodicTime != PERIODIC_TIME_EVENT_FETCH) {
            prriodicTime = PERIODIC_TIME_EVENT_FETCH;
            interrupt(); // wait中のみinterruptは有効
        }
    }

    void shutdown() {
        prriodicTime = PERIODIC_TIME_SHUTDOWN;
        interrupt(); // wait中のみinterruptは有効
    }

    synchronized void setOnSerioEventListener(SerioControl.SerioEventListener l) {
        this.serioEventListener = l;
    }

    private synchronized void callOnSerioEvent(SerioEventException e) {
        if (serioEventListener != null){
            serioEventListener.onSerioEvent(e);
        }
    }

    @Override
    public void run() {
        int spent;
        // The period is read into spent once per pass, so each wait uses the value current at loop
        // start; a period of 0 or less exits the loop.
        while( (spent = prriodicTime) > 0) {
            try {
                synchronized (this) {
                    // 次のインターバルまでwait()することにより、状態不定であることを明示する
                    // 状態を変化させたい場合はinterruptを使えば次の周期の前なる
                    this.wait(spent);
                }
                // An interrupt during the wait skips this fetch: the catch swallows it and the
                // loop re-reads the period. When doExecuteFetch itself changes the mode on this
                // thread, the interrupt flag stays set, so the next wait throws at once and the
                // following pass waits with the new period.
                doExecuteFetch();
                lastExecutedTime = System.currentTimeMillis();

            } catch (InterruptedException e) {}
        }
    }

    private void doExecuteFetch() {
        try {
            SerioEvent serioEvent = mSerioControl.executeFetch();
            if (serioEvent != null) {
                if (serioEvent.getSessionId() == sessionId) {
                    for (SerioEventException e : serioEvent.getReceivedEventList()) {
                        callOnSerioEvent(e);
                    }
                    if (serioEvent.getJobReceivedEvent() != null) {
                        jobs++;
                    }
                    if (serioEvent.getJobDoneEvent() != null) {
                        jobs--;
                    }
                    // Example: a received event with no done event makes jobs 1 and selects the
                    // 1000 ms period; a later done event brings it to 0 and back to the idle
                    // period.
                    if (jobs > 0) {
                        setIoJobMode();
                    } else {
                        jobs = 0;
                        setIdleMode();
                    }
                } else {
                    ignorePktCnt++;
                }
            }
        } catch (HttpResponseException e) {
            // Only a 404 counts as expiry; other HTTP status codes are printed and polling goes on
            // at the same period.
            if (e.getStatusCode() == HttpStatusCodes.STATUS_CODE_NOT_FOUND) {
                sessionExpired = true;
                callOnSerioEvent(new SessionExpiredEvent(mSerioControl.getSessionId(), e));
                shutdown();
            } else {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            callOnSerioEvent(new SessionTimeoutEvent(e));
        } finally {
            // Runs after every fetch attempt, success or failure, so threads blocked in
            // dispatchWhenFetchIntervalComming wake once per cycle.
            synchronized (this) {
                doExecuteFetchNotifyCnt ++;
                this.notifyAll();
            }
        }
    }

    private int doExecuteFetchNotifyCnt = 0;

    /**
     * fetch周期を過ぎている場合、fetch()の完了通知を最大SAFETY_WAIT_MAXまで待機する
     */
    void dispatchWhenFetchIntervalComming() {
        // Example: in idle mode with the last fetch 20 s ago, 20000 >= 15000, so the caller blocks
        // until the next fetch notifies or 10 s pass; 5 s ago it returns at once. After shutdown
        // the period is -1, so this check never returns early.
        if ((System.currentTimeMillis() - lastExecutedTime) < prriodicTime) {
            return;
        }
        try {
            synchronized (this) {
                this.wait(SAFETY_WAIT_MAX);
            }
        } catch (InterruptedException e) {}
    }

}
