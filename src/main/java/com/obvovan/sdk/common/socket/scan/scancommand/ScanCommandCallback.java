package com.obvovan.sdk.common.socket.scan.scancommand;

import com.obvovan.sdk.common.socket.scan.ScanImage;

/**
 * Receives the progress of a scan session and each page as it is read.
 */
public abstract class ScanCommandCallback {
    /**
     * Called with the percent done; the execute-scan command reports 100 when the job ends.
     */
    public abstract void onUpdateProcessProgress(int percentOfCompletion);

    public abstract void onNotifyProcessAlive();

    public abstract void onScanImageRead(ScanImage image);
}
