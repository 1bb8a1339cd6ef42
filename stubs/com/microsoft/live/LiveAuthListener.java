// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which no registry serves.
// Gets the end of a sign-in, sign-in check or sign-out.
package com.microsoft.live;

public interface LiveAuthListener {
    void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState);

    void onAuthError(LiveAuthException exception, Object userState);
}
