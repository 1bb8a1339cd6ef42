// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which no registry serves.
// The tokens of a signed-in account.
package com.microsoft.live;

public class LiveConnectSession {
    final String accessToken;
    final String refreshToken;

    LiveConnectSession(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
