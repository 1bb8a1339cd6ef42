package com.obvovan.sdk.common;

import java.util.List;

/**
 * Finds devices on one transport. Discovery either runs in the background and reports each
 * descriptor to a listener, or runs once and returns what it found.
 */
public abstract class ConnectorManager {

    /** Receives each descriptor found by a background discovery. */
    public interface OnDiscoverConnectorListener {
        void onDiscover(ConnectorDescriptor descriptor);
    }

    /**
     * Descriptors go to the listener until stopDiscover is called; discover() is the one-shot
     * form.
     */
    public abstract void startDiscover(OnDiscoverConnectorListener listener);

    public abstract void stopDiscover();

    public abstract List<ConnectorDescriptor> discover();
}
