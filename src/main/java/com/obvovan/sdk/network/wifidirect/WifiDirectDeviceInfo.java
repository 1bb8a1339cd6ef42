/*
 * Mutable holder for one discovered Wi-Fi Direct peer: its address, name, model name, IP,
 * group-owner flag and status. Each field has a plain getter and setter, and status starts as
 * UNAVAILABLE until set.
 */
package com.obvovan.sdk.network.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;

public class WifiDirectDeviceInfo {
    /**
     * wifi direct host mac address
     */
    private String mWifiDirectAddress;

    /**
     * Wifi direct name
     */
    private String mWifiDirectName;

    /**
     * Model Name
     */
    private String mModelName;

    /**
     * IP address
     */
    private String mIpAddress;

    /**
     * 	Whether the device is the group owner of P2P net
     */
    private boolean mIsGroupOwner = false;

    /**
     * Wifi Direct Status of the device
     */
    private int mStatus = WifiP2pDevice.UNAVAILABLE;

    /**
     * WifiDirectDiscoverListener stores this in lower case. WifiDirectCreateConnectorTask splits
     * it on colons and reads the fifth and sixth parts, so callers should supply six
     * colon-separated octets.
     */
    public String getWifiDirectAddress() {
        return mWifiDirectAddress;
    }

    public void setWifiDirectAddress(String mac) {
        this.mWifiDirectAddress = mac;
    }

    public String getWifiDirectName() {
        return mWifiDirectName;
    }

    public void setWifiDirectName(String wifiDirectName) {
        this.mWifiDirectName = wifiDirectName;
    }

    public String getModelName() {
        return mModelName;
    }

    public void setModelName(String modelName) {
        this.mModelName = modelName;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public void setIpAddress(String ip) {
        this.mIpAddress = ip;
    }

    public boolean isGroupOwner() {
        return mIsGroupOwner;
    }

    public void setGroupOwner(boolean isGroupOwner) {
        this.mIsGroupOwner = isGroupOwner;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }
}
