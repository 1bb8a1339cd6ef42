package com.obvovan.sdk.lmprinter;

/**
 * Result codes for HTTP message exchange
 */
public enum HttpResponse$Result { 
    /**
     * A received response is a normal completion.
     */
    Success,
    /**
     * Nor responses to send request in a fixed time.
     */
    Timeout,
    /**
     * There is no data to read in the input stream.
     */
    NoResponse,
    /**
     * Failure of host name resolution.
     */
    UnknownHost,
    /**
     * Failure of SSL connection.
     */
    FailedSSL,
    /**
     * other error.
     */
    OtherError
}
