package com.obvovan.mfc.bbeam.nfc.exception;

import com.obvovan.mfc.handover.HandOverException;

/**
 * A B-Beam hand-over that the device answered with an error or a reply that can't be used.
 */
public class BBeamException extends HandOverException {

    public BBeamException(String message) {
        // Only a message; no cause is attached here.
        super(message);
    }
}
