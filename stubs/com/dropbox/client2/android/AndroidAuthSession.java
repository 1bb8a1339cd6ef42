// Stand-in for Dropbox SDK v1's com.dropbox.client2.android.AndroidAuthSession, which the served
// org.syncloud dropbox-client jar lacks: the Android sign-in session on top of the jar's AbstractSession.
// The sign-in service is not rebuilt: startAuthentication() opens no page, and authenticationSuccessful()
// answers false until deliverAuthenticationResult() hands in a token pair, which only a test's own call does.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession extends AbstractSession {
    private static AccessTokenPair authenticationResult;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
        super(appKeyPair, type);
    }

    /** Starts the sign-in; there is no sign-in page here, so no result comes back. */
    public void startAuthentication(Context context) {
        synchronized (AndroidAuthSession.class) {
            authenticationResult = null;
        }
    }

    /** What the sign-in page hands back on success; in this stand-in only a test's own call does so. */
    public static synchronized void deliverAuthenticationResult(AccessTokenPair tokens) {
        authenticationResult = tokens;
    }

    /** Whether the last sign-in handed back a token pair. */
    public boolean authenticationSuccessful() {
        synchronized (AndroidAuthSession.class) {
            return authenticationResult != null;
        }
    }

    /** Links this session with the token pair the sign-in handed back. */
    public void finishAuthentication() {
        AccessTokenPair tokens;
        synchronized (AndroidAuthSession.class) {
            tokens = authenticationResult;
            authenticationResult = null;
        }
        if (tokens == null) {
            throw new IllegalStateException("No authentication result to finish");
        }
        setAccessTokenPair(tokens);
    }
}
