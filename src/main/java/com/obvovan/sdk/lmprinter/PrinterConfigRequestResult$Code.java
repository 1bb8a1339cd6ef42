package com.obvovan.sdk.lmprinter;

/**
 * Result codes for the GetParameters API
 */
public enum PrinterConfigRequestResult$Code {
    /**
     * Defines constant for the case that the printer configuration was received.
     */
    Success(20400),
    /**
     * Defines constant for the case that the request has failed because the get parameter method is not supported.
     */
    Unsupported(20401),
    /**
     * Defines constant for the case that the request has failed because the get parameter option is not supported.
     */
    UnsupportedOption(20402),
    /**
     * Defines constant for the case that the request has failed because the construction of PrinterSearchInfo search device info is not valid.
     */
    UnsupportedConnectionInterface(20403),
    /**
     * Defines constant for the case that the request has failed because the communication to the printer failed or timed out or printer status is unknown.
     */
    CommunicationFailed(20404),
    /**
     * Defines constant for the case that the request has failed because the getting printer configuration had not been executed.
     */
    NotGet(20498),
    /**
     * Defines constant for Unknow error.
     */
    UnknownError(20499);

    /**
     * Returns the error id for this result.
     * 
     * @return The error id.
     */
    public final int getId() {
        // Ids sit in the 20400 range, and failures that are not specific sit at 20498 and 20499.
        // New specific codes go below 20498.
        return id;
    }

    private final int id;

    private PrinterConfigRequestResult$Code(int id) {
        this.id = id;
    }

}
