package com.obvovan.sdk.common;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A unit of work run on a device through a connector. The connector first binds the job to
 * itself, then commits it; commit blocks until the job ends and returns its final state.
 */
public abstract class Job {

    /** Final state of a job. */
    public enum JobState {
        SuccessJob,
        ErrorJob,
        ErrorJobCancel,
        ErrorJobConnectionFailure,
        ErrorJobParameterInvalid
    }

    /**
     * Leaves a job's steps early; the state says how the job ended (ErrorJob when not given).
     */
    public static class JobExecuteException extends Exception {
        private static final long serialVersionUID = 1L;
        public final JobState state;

        /**
         * With no state given, the job ends as a plain ErrorJob.
         */
        public JobExecuteException() {
            this(JobState.ErrorJob);
        }

        public JobExecuteException(JobState state) {
            // The state's name becomes the message, so the state must not be null.
            super(state.name());
            this.state = state;
        }
    }

    /**
     * Turns irregular progress reports into a steadily rising percentage for a callback. Reports
     * never go backwards. While a long step runs, the value creeps towards a target set by
     * {@link #startInterpolateProgressCountUntil(int)}; each sign of life moves it one step.
     */
    public static class ProgressInterpolator {
        /**
         * This is the timer period. Creeping from 0 to a target of 50 takes 49 ticks, about 25
         * seconds.
         */
        private static final long INTERVAL_MS = 500;
        private final Callback callback;
        private int progress = 0;
        private int target = 0;
        private Timer timer;

        public ProgressInterpolator(Callback callback) {
            this.callback = callback;
        }

        /** Reports a known progress value. */
        public synchronized void onUpdateProcessProgress(int percent) {
            setProgress(percent);
        }

        /** Moves the progress one step towards the current target, or by one when none is set. */
        public synchronized void onNotifyProcessAlive() {
            // When no target lies above the progress, it may creep to 99 but never to 100. Only a
            // reported value reaches 100.
            int limit = target > progress ? target : 99;
            if (progress < limit) {
                setProgress(progress + 1);
            }
        }

        /** Lets the progress creep on its own up to the given value. */
        public synchronized void startInterpolateProgressCountUntil(int until) {
            // Only the first call creates the timer; later calls just move the target, which may
            // also be lowered.
            target = Math.min(100, until);
            if (timer == null) {
                // The timer runs on a daemon thread, so a timer that is never stopped does not
                // keep the JVM alive.
                timer = new Timer("ProgressInterpolator", true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Ticks take the interpolator's lock, so they never interleave with caller
                        // reports.
                        synchronized (ProgressInterpolator.this) {
                            // Creeping stops one short of the target, leaving the last point to a
                            // real report: a target of 80 creeps to 79.
                            if (progress < target - 1) {
                                setProgress(progress + 1);
                            }
                        }
                    }
                }, INTERVAL_MS, INTERVAL_MS);
            }
        }

        /** Stops the background creeping. */
        public synchronized void stop() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        private void setProgress(int value) {
            int v = Math.max(0, Math.min(100, value));
            // Values that do not rise are dropped, except a 0 while still at 0, so a starting
            // report reaches the callback.
            if (v <= progress && !(v == 0 && progress == 0)) {
                return;
            }
            progress = v;
            if (progress >= 100) {
                // Reaching 100 ends the timer before the callback runs.
                stop();
            }
            if (callback != null) {
                // The callback runs with the lock held, so it must not wait on a thread that uses
                // this interpolator.
                callback.onProgress(progress);
            }
        }
    }

    /** Binds the job to the connector that will run it; false when the connector does not fit. */
    public abstract boolean bind(IConnector connector);

    /** Runs the bound job to its end. */
    public abstract JobState commit();

    /** Asks a running job to stop. */
    public void cancel() {
    }
}
