package com.obvovan.sdk.network.wifidirect;

public class WifiP2pDeviceCategory {
}
