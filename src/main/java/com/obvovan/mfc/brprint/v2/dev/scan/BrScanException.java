package com.obvovan.mfc.brprint.v2.dev.scan;

import android.net.Uri;

import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.socket.scan.ScanState;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A scan that ended in an error state; it keeps the device's scan state, the job's final state
 * and the pages that were saved before the error.
 */
@Getter
@Setter
public class BrScanException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Stays ErrorScanUnknown until set; jobState and list stay null unless set.
     */
    private ScanState scanState = ScanState.ErrorScanUnknown;
    private Job.JobState jobState = null;
    /**
     * Transient, so the saved pages are lost when the exception is serialized.
     */
    private transient List<Uri> list = null;

    public BrScanException(String message) {
        super(message);
    }
}
