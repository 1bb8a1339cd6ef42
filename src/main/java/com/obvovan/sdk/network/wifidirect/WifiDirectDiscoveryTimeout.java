/*
 * A Runnable that ends a search for one Wi-Fi Direct peer. When run, unless cancel came first or
 * no callback was given, it scans the peer list for the sought peer's device address, ignoring
 * case, and passes true or false to the callback.
 */
package com.obvovan.sdk.network.wifidirect;

import java.util.List;

/**
 * Ends a search for one peer: when it runs, it reports whether the peer was among those found.
 */
public class WifiDirectDiscoveryTimeout implements Runnable {
    private final WifiDirectPeer peer;
    private final List<WifiDirectPeer> peers;
    private final WifiDirectCallbacks.ResultCallback callback;
    /**
     * Volatile so that a cancel made on one thread is seen by run on another.
     */
    private volatile boolean cancelled = false;

    public WifiDirectDiscoveryTimeout(WifiDirectPeer peer, List<WifiDirectPeer> peers, WifiDirectCallbacks.ResultCallback callback) {
        this.peer = peer;
        this.peers = peers;
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (cancelled || callback == null) {
            return;
        }
        boolean found = false;
        for (WifiDirectPeer p : peers) {
            // Addresses match regardless of letter case, so "AA:BB" equals "aa:bb".
            if (p.getDeviceAddress().equalsIgnoreCase(peer.getDeviceAddress())) {
                found = true;
                break;
            }
        }
        callback.onResult(found);
    }
}
