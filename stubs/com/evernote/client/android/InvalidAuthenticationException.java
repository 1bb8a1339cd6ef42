// Stand-in for the Evernote Android client's InvalidAuthenticationException (com.evernote.client.android),
// which no registry serves: the session is not in the sign-in state the call needs.
package com.evernote.client.android;

public class InvalidAuthenticationException extends Exception {
    public InvalidAuthenticationException(String message) {
        super(message);
    }
}
