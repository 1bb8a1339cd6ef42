package com.obvovan.mfc.bbeam.nfc.exception;

/**
 * Wi-Fi Direct error entry (type 259) of a B-Beam reply; the code tells what went wrong.
 */
public class BBeamWifiDirectErrorException extends BBeamErrorException {

    /**
     * The causes the device reports; a code it does not list is UNKNOWN.
     */
    public enum WifiDirectError {
        CONNECTING_AS_CLIENT(1),
        CONNECTION_MAX(2),
        UNKNOWN(-1);

        private final int code;

        WifiDirectError(int code) {
            this.code = code;
        }

        /**
         * An int lookup beside the enum's valueOf(String); it never returns null.
         */
        static WifiDirectError valueOf(int code) {
            for (WifiDirectError value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    public BBeamWifiDirectErrorException(int errorCode) {
        super("wi-fi direct error", errorCode);
    }

    public WifiDirectError getError() {
        // Looked up from the code on each call: 2 gives CONNECTION_MAX.
        return WifiDirectError.valueOf(getErrorCode());
    }
}
