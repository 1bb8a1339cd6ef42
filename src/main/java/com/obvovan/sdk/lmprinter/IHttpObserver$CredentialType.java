package com.obvovan.sdk.lmprinter;

/**
 * Security credentials for HTTP messages
 */
public enum IHttpObserver$CredentialType {
    /**
     * None means a request carries no credential; EWS_Password means it carries a password.
     */
    None,
    EWS_Password
}
