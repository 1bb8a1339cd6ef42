/*
 * Handover failure that also reports what the walk saw: the connection records tried, whether one
 * was skipped because a P2P device was already connected or invited, and whether easy setup was
 * supported.
 */
package com.obvovan.mfc.handover;

import com.obvovan.mfc.mbeam.nfc.NdefCDR;
import com.obvovan.mfc.mbeam.nfc.NdefList;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class FailedHandOverIOException extends HandOverIOException {

    @NonNull private NdefList<NdefCDR> ndefCDRList = new NdefList<>();
    private boolean causeSkippedP2p = false;
    private boolean isEasySetupSupported = false;

    public FailedHandOverIOException() {
    }

    public FailedHandOverIOException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

    public FailedHandOverIOException(String pMessage) {
        super(pMessage);
    }

    public FailedHandOverIOException(Throwable pCause) {
        super(pCause);
    }

}
