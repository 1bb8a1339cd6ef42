package com.obvovan.sdk.lmprinter;

/**
 * The HTTP method used to communicate with the printer
 */
public enum IHttpObserver$HTTP_Method { 
    /**
     * GET_OVER_POST and PUT_OVER_POST below are carried over the POST method.
     */
    GET,
    POST,
    /**
     * Get the same requirement using one of the HTTP_POST methods. 
     */
    GET_OVER_POST,
    /**
     * Local change requirements implemented by using the HTTP_POST
     * Action and/or pass the change data as a data in HTTP_POST method.
     */
    PUT_OVER_POST 
}
