package com.obvovan.sdk.lmprinter;

/**
 * Errors associated with networked printer search operation
 */
public enum PrinterSearchError$ErrorCode {
    /**
     * Defines constant for no error.
     */
    NoError,
    /**
     * Defines constant for operation cancelled.
     */
    Canceled,
    /**
     * Defines constant for inactive interface.
     */
    InterfaceInactive,
    /**
     * Defines constant for search requested without correct entitlements.
     */
    NotPermitted,
    /**
     * Defines constant for unsupported interface.
     */
    InterfaceUnsupported,
    /**
     * A search for networked printers is already in progress.
     */
    AlreadySearching,
    /**
     * Unknown error.
     */
    UnknownError;

    /**
     * Returns the id for this error.
     * 
     * @return Error id.
     */
    public int getID() {
        // The id is BaseID plus the declaration position, so NoError is 30100 and UnknownError is
        // 30106. Reordering or inserting constants changes every later id.
        return ordinal() + BaseID;
    }

    /**
     * Base of the search error id range. It is static and not final, so changing it at run time
     * shifts the ids of every constant.
     */
    private static int BaseID = 30100;
}
