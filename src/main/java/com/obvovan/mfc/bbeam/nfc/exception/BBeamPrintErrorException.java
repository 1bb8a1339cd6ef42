package com.obvovan.mfc.bbeam.nfc.exception;

/**
 * Print error entry (type 257) of a B-Beam reply; the code tells what went wrong.
 */
public class BBeamPrintErrorException extends BBeamErrorException {

    /**
     * The causes the device reports; a code it does not list is UNKNOWN.
     */
    public enum PrintError {
        SFL(1),
        SFL_COPY_MAX(2),
        MFC_ERROR(3),
        MEMORY_SECURITY(4),
        UNKNOWN(-1);

        private final int code;

        PrintError(int code) {
            this.code = code;
        }

        /**
         * An int lookup beside the enum's valueOf(String); it never returns null.
         */
        static PrintError valueOf(int code) {
            for (PrintError value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    public BBeamPrintErrorException(int errorCode) {
        super("print error", errorCode);
    }

    public PrintError getError() {
        // Looked up from the code on each call: 2 gives SFL_COPY_MAX.
        return PrintError.valueOf(getErrorCode());
    }
}
