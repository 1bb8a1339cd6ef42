package com.obvovan.sdk.lmprinter;

/**
 * Result codes for the UpdateParameters API.
 */
public enum PrinterConfigUpdateResult$Code {
    /**
     * Defines constant for the case that the printer configuration was updated successfully.
     */
    Success(20500),
    /**
     * Defines constant for the case that the request has failed because the value to update printer configuration is not valid.
     */
    InvalidValueToSet(20501),
    /**
     * Defines constant for the case that the request has failed because the update parameter method is not supported.
     */
    Unsupported(20502),
    /**
     * Defines constant for the case that the request has failed because the update parameter option is not supported.
     */
    UnsupportedOption(20503),
    /**
     * Defines constant for the case that the request has failed because the construction of PrinterSearchInfo search device info is not valid.
     */
    UnsupportedConnectionInterface(20504),
    /**
     * Defines constant for the case that the request has failed because the communication to the printer failed or timed out or printer status is unknown.
     */
    CommunicationFailed(20505),
    /**
     * Defines constant for the case that the request has failed because the set printer configuration had not been executed.
     */
    NotSet(20598),
    /**
     * Defines constant for Unknow error.
     */
    UnknownError(20599);

    /**
     * Return the error id for this result.
     * 
     * @return the error id.
     */
    public final int getId() {
        // Ids sit in the 20500 range, mirroring the request codes one hundred lower. NotSet and
        // UnknownError keep the 98 and 99 slots.
        return id;
    }

    private final int id;

    private PrinterConfigUpdateResult$Code(int id) {
        this.id = id;
    }

}
