package com.obvovan.mfc.brprint.v2.dev;

/**
 * Polled from the screens while they are shown, to refresh what depends on the device.
 */
public interface BaseConnectorAdapter {
    /**
     * Called again and again while a screen is shown, so it should return quickly.
     */
    void onUiPolling();
}
