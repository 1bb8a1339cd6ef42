package com.obvovan.sdk.network.wifidirect;

/**
 * Wi-Fi Direct events passed on to the peer listeners.
 */
public enum WifiDirectPeerEvent {
    /**
     * CONNECTION_FAILED is sent only while the wrapper has a connect pending.
     */
    PEERS_CHANGED,
    CONNECTION_SUCCESSED,
    CONNECTION_FAILED
}
