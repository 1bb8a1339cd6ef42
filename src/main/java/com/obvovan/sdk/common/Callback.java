package com.obvovan.sdk.common;

/**
 * Receives the progress of a job and is asked whether it should stop.
 */
public abstract class Callback {

    /** Progress in percent, 0 to 100. */
    public void onProgress(int progress) {
    }

    /** Called when the job has been stopped. */
    public void onStop() {
    }
}
