/*
 * Holds a discovered Wi-Fi Direct peer's names, address, group-owner flag and P2P status, which
 * starts as unavailable.
 */
package com.obvovan.sdk.network.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;

import lombok.Getter;
import lombok.Setter;

public class WifiDirectPeer
{
	@Getter
	@Setter
	private String displayName = null;
	@Getter
	@Setter
	private String deviceName = null;
	@Getter
	@Setter
	private String deviceAddress = null;
	@Setter
	private boolean groupOwner = false;
	@Getter
	@Setter
	private int status = WifiP2pDevice.UNAVAILABLE;
}
