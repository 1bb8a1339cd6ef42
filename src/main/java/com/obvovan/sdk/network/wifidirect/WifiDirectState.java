package com.obvovan.sdk.network.wifidirect;

/**
 * The state of a Wi-Fi Direct session.
 */
public enum WifiDirectState {
    /**
     * The only value of this enum.
     */
    NO_STATUS
}
