package com.obvovan.mfc.bbeam.nfc.exception;

import android.nfc.FormatException;

/**
 * A B-Beam NDEF payload that does not have the expected structure.
 */
public class NdefParseException extends FormatException {

    /**
     * A FormatException, so handlers of NFC parse errors catch this too.
     */
    public NdefParseException(String message) {
        super(message);
    }

    public NdefParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
