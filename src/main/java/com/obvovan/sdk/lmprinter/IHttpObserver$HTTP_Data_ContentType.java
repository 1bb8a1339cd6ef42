package com.obvovan.sdk.lmprinter;

/**
 * Describes the body of an HTTP request or response. Other and None both mean no data is
 * available.
 */
public enum IHttpObserver$HTTP_Data_ContentType {
    /** Content type JSON in UTF-8 */
    JSON_UTF_8,
    /** Content type BINARY octet-stream */
    BINARY,
    /** 
     * Content type XML in UTF-8. 
     */
    XML_UTF_8,
    /** 
     * Content type URL_ENCODED. 
     */
    X_WWW_FORM_URL_ENCODED,
    /** 
     * Any other data content type.
     * If this content type appears in a HTTP Request parameter, no data will be available. */
    Other,
    /**
     * It is possible to use this type in an HTTP Response to inform about network communication errors.
     * If "None" appears in an HTTP Response, then there will be no data available.
     */
    None 
}
