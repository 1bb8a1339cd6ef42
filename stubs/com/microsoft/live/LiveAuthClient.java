// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which no registry serves.
// The sign-in service is not rebuilt: login() opens no page and ends in an error, so the app is not
// signed in, unless completeSignIn() has handed in an account's tokens, which only a test's own call does.
// The refresh token is kept where the app also reads and clears it: the "com.microsoft.live" preferences.
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class LiveAuthClient {
    private static final String PREFERENCES = "com.microsoft.live";
    private static final String REFRESH_TOKEN = "refresh_token";

    private static LiveConnectSession signedIn;

    private final Context context;
    private final String clientId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LiveAuthClient(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
    }

    /** What the sign-in page hands back on success; in this stand-in only a test's own call does so. */
    public static void completeSignIn(Context context, String accessToken, String refreshToken) {
        synchronized (LiveAuthClient.class) {
            signedIn = new LiveConnectSession(accessToken, refreshToken);
        }
        preferences(context).edit().putString(REFRESH_TOKEN, refreshToken).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static synchronized LiveConnectSession session() {
        return signedIn;
    }

    /** Ends with CONNECTED and the session when an account is signed in, else UNKNOWN and no session. */
    public void initialize(Iterable<String> scopes, final LiveAuthListener listener) {
        // Scopes and the stored refresh token are ignored; the Live SDK tries that token to sign
        // in silently, while here only a completeSignIn() in this process counts.
        final LiveConnectSession session = session();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthComplete(session != null ? LiveStatus.CONNECTED : LiveStatus.UNKNOWN, session, null);
            }
        });
    }

    /** Signs in: ends with CONNECTED for a signed-in account, else in an error, as there is no sign-in page. */
    public void login(String processName, Activity activity, List<String> scopes, final LiveAuthListener listener) {
        final LiveConnectSession session = session();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    listener.onAuthComplete(LiveStatus.CONNECTED, session, null);
                } else {
                    listener.onAuthError(new LiveAuthException("", "Sign-in is not available"), null);
                }
            }
        });
    }

    /** Forgets the account and its refresh token; the listener may be null. */
    public void logout(final LiveAuthListener listener) {
        synchronized (LiveAuthClient.class) {
            signedIn = null;
        }
        preferences(context).edit().remove(REFRESH_TOKEN).commit();
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAuthComplete(LiveStatus.UNKNOWN, null, null);
                }
            });
        }
    }

    /** The stored refresh token, or "" when there is none. */
    public String getRefreshTokenFromPreferences() {
        return preferences(context).getString(REFRESH_TOKEN, "");
    }
}
