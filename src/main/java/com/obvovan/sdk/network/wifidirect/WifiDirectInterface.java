package com.obvovan.sdk.network.wifidirect;

import com.obvovan.sdk.common.IConnector;

import java.util.EventListener;

/**
 * Holds the callback interfaces used by the Wi-Fi Direct classes.
 */
public abstract class WifiDirectInterface {
    public interface OnWifiP2pReadyListener extends EventListener {
        void onWifiP2pManagerReady();
    }

    public interface OnDeviceQueryListener {
        /**
         * When a discovered device is found
         */
        void onDeviceFound(WifiDirectDeviceInfo info);
    }

    public interface IPeerEventListener {
        /**
         * When PeerEvent Notification come
         *
         * @param e event of Peer (search, connection failed, etc.)
         */
        void onPeerEventNotified(WifiDirectPeerEvent e);
    }

    /**
     * WifiDirectCreateConnectorTask calls one of these two methods, once, on its handler's thread.
     */
    public interface OnDeviceConnectionListener {
        /**
         * On Wifi Direct Device Connected
         *
         * @param connector Discovered IConnector.
         */
        void onDeviceConnected(IConnector connector);

        /**
         * On Connection Failed.
         */
        void onConnectionFailure();
    }

    /**
     * @see OnDeviceConnectionListener
     */
    public interface OnDeviceAddressConnectionListener {
        /**
         * WifiDirectEventListener passes the group owner's IP host address here, despite the
         * parameter name.
         */
        void onDeviceConnected(String wifiDirectMac);
        void onConnectionFailure();
    }

    public interface OnConnectionValidateListener {
        void onValidationResult(boolean result);
    }
}
