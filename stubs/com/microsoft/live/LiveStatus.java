// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which no registry serves.
// The state a sign-in call ends in.
package com.microsoft.live;

public enum LiveStatus {
    UNKNOWN,
    CONNECTED
}
