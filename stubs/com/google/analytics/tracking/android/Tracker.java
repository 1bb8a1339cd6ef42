// Stand-in for Google Analytics v3's Tracker (com.google.analytics.tracking.android.Tracker),
// which no registry serves. send() sends nothing.
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Sends nothing: there is no analytics service here. */
    public void send(Map<String, String> params) {
    }
}
