// Stand-in for the Evernote Android client's EvernoteSession (com.evernote.client.android), which no registry
// serves. The OAuth sign-in service is not rebuilt: authenticate() starts the stand-in SignInActivity, and the
// session answers "not logged in" until completeAuthentication() hands it a token, which only a test's own call does.
package com.evernote.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class EvernoteSession {

    /** The Evernote service the session signs in to. */
    public enum EvernoteService {
        /**
         * The Evernote client also offers SANDBOX; this stub has PRODUCTION only.
         */
        PRODUCTION("www.evernote.com");

        private final String host;

        EvernoteService(String host) {
            this.host = host;
        }
    }

    static EvernoteSession instance;

    private final Context context;
    private final EvernoteService service;
    /**
     * Kept in memory only, unlike the Evernote client, which stores it in shared preferences.
     */
    private String authToken;
    private String noteStoreUrl;

    private EvernoteSession(Context context, EvernoteService service) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.service = service;
    }

    /** The one session of the app, made on the first call; the key and secret must not be empty. */
    public static synchronized EvernoteSession getInstance(Context context, String consumerKey,
            String consumerSecret, EvernoteService service, boolean supportAppLinkedNotebooks) {
        if (instance == null) {
            if (consumerKey == null || consumerKey.isEmpty() || consumerSecret == null || consumerSecret.isEmpty()) {
                throw new IllegalArgumentException("Consumer key and secret must not be empty");
            }
            instance = new EvernoteSession(context, service);
        }
        return instance;
    }

    /** Starts the sign-in screen for result 14390 on the given activity; its result reaches that activity. */
    public void authenticate(Context context) {
        ((Activity) context).startActivityForResult(new Intent(context, SignInActivity.class), 14390);
    }

    /** What the sign-in page hands back on success; in this stand-in only a test's own call does so. */
    public synchronized void completeAuthentication(String authToken, String noteStoreUrl) {
        this.authToken = authToken;
        this.noteStoreUrl = noteStoreUrl;
    }

    public synchronized boolean isLoggedIn() {
        return authToken != null;
    }

    public synchronized String getAuthToken() {
        return authToken;
    }

    /** Forgets the token; InvalidAuthenticationException when nobody is logged in. */
    public synchronized void logOut(Context context) throws InvalidAuthenticationException {
        if (!isLoggedIn()) {
            throw new InvalidAuthenticationException("Must not call logOut() unless logged in");
        }
        authToken = null;
        noteStoreUrl = null;
    }

    public ClientFactory getClientFactory() {
        return new ClientFactory(this, context);
    }

    String getUserStoreUrl() {
        return "https://" + service.host + "/edam/user";
    }

    synchronized String getNoteStoreUrl() {
        return noteStoreUrl;
    }
}
