/*
 * Reacts to peer events from the wrapper. A successful connection triggers a connection-info
 * request, and its answer passes the group owner's IP to the listener when this device joined as a
 * client. A failed connection cancels the pending connect and reports failure.
 */
package com.obvovan.sdk.network.wifidirect;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * Turns connection events into OnDeviceAddressConnectionListener callbacks.
 */
public class WifiDirectEventListener implements WifiP2pManager.ConnectionInfoListener, WifiDirectInterface.IPeerEventListener {
    private WifiDirectP2pWrapper mControl;
    private WifiDirectInterface.OnDeviceAddressConnectionListener mListener;

    public WifiDirectEventListener(WifiDirectP2pWrapper control, WifiDirectInterface.OnDeviceAddressConnectionListener listener) {
        mControl = control;
        mListener = listener;
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        // A group owner, or a device with no formed group, gets no callback from this method.
        if (!info.isGroupOwner && info.groupFormed) {
            final String mac = info.groupOwnerAddress.getHostAddress();
            if (mac != null && !"".equals(mac)) {
                mListener.onDeviceConnected(mac);
            }
        }
    }

    @Override
    public void onPeerEventNotified(WifiDirectPeerEvent event) {
        if (event == WifiDirectPeerEvent.CONNECTION_SUCCESSED) {
            mControl.requestConnectionInfo(this);
        } else if (event == WifiDirectPeerEvent.CONNECTION_FAILED) {
            mControl.cancelConnect(null);
            mListener.onConnectionFailure();
        }
    }
}
