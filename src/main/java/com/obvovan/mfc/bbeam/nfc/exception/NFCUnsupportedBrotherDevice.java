package com.obvovan.mfc.bbeam.nfc.exception;

/**
 * The tag came from a device whose NFC does not support this app.
 */
public class NFCUnsupportedBrotherDevice extends NdefParseException {

    public NFCUnsupportedBrotherDevice(String message) {
        // A subclass of NdefParseException, so catch it before FormatException.
        super(message);
    }
}
