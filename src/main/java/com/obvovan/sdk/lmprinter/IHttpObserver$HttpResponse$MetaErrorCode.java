package com.obvovan.sdk.lmprinter;

/**
 * The Meta Error Codes clarify and detail the errors returned from HttpResponse.HttpStatus 
 */
public enum IHttpObserver$HttpResponse$MetaErrorCode { 
    /**
     * ResponseReceived means a response arrived; each of the other codes explains why a request
     * failed.
     */
    ResponseReceived,
    /** Credentials are expected but not supplied in the request. */
    MissingCredential,
    /** New credentials are required replace invalid credentials. */
    InvalidCredential,
    /** New credentials are required replace out of date credentials */
    ExpiredCredential,
    /**  
     * New credentials are supplied, but are not formatted as expected. 
     * After error, credentials are still not valid until supplied credentials format is corrected.
     */
    MismatchedCredentialFormat,
    /** DNS timeout or connection timeout */
    ConnectionFailed,
    /** 
     * Application is providing more commands or waiting of prior commands to complete.
     */
    SequenceLogicError 
}
