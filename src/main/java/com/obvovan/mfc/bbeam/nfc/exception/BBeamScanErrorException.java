package com.obvovan.mfc.bbeam.nfc.exception;

/**
 * Scan error entry (type 258) of a B-Beam reply; the code tells what went wrong.
 */
public class BBeamScanErrorException extends BBeamErrorException {

    /**
     * The causes the device reports; a code it does not list is UNKNOWN.
     */
    public enum ScanError {
        SFL(1),
        RESOURCE(2),
        OPEN_ADF(3),
        OPEN_TOP_COVER(4),
        MEMORY_SECURITY(5),
        UNKNOWN(-1);

        private final int code;

        ScanError(int code) {
            this.code = code;
        }

        /**
         * An int lookup beside the enum's valueOf(String); it never returns null.
         */
        static ScanError valueOf(int code) {
            for (ScanError value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    public BBeamScanErrorException(int errorCode) {
        super("scan error", errorCode);
    }

    public ScanError getError() {
        // Looked up from the code on each call: 3 gives OPEN_ADF.
        return ScanError.valueOf(getErrorCode());
    }
}
