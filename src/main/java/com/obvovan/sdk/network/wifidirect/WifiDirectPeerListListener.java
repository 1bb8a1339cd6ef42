/*
 * Turns peer-list updates into PeerFoundCallback reports: each peers-changed event requests the
 * current list, and onPeersAvailable filters it. A device is reported only if it is available or
 * connected and has a three-part primary type with the expected middle part and category 3. It
 * must also map to a known subcategory and model name, and not have been reported already by this
 * listener.
 */
package com.obvovan.sdk.network.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Locale;

public class WifiDirectPeerListListener implements WifiP2pManager.PeerListListener, WifiDirectCallbacks.PeerEventListener
{
	private boolean groupOnly = false;
	private WifiDirectP2pWrapper mManager = null;
	private final ArrayList<WifiP2pDevice> mFoundDevices = new ArrayList<WifiP2pDevice>();
	private WifiDirectCallbacks.PeerFoundCallback mCallback = null;
	
	public WifiDirectPeerListListener(WifiDirectP2pWrapper manager, WifiDirectCallbacks.PeerFoundCallback callback, boolean groupOnly)
	{
		mManager = manager;
		mCallback = callback;
		this.groupOnly = groupOnly;
	}
	
	private String[] splitDeviceType(String devType)
	{
		// On API level 26 the type is read as 16 undashed characters cut at 4 and 12. For example,
		// "00030050F2040001" there and "0003-0050F204-0001" elsewhere both give three parts.
		// Anything else yields an empty array, which the caller skips.
		if(Build.VERSION.SDK_INT == 26) {
			try {
				if(devType != null && devType.length() == 16) {
					String[] vals = new String[]{
						devType.substring(0, 4),
						devType.substring(4, 12),
						devType.substring(12, 16)
					};
					return vals;
				}
			} catch (Exception e) {}
			
			return new String[]{};
		} else {
			// Expects "category-OUI-subcategory". A null type gives an empty array.
			if(devType == null) return new String[]{};
			return devType.split("-");
		}
	}
	
	@Override
	public void onEvent(WifiDirectPeerEvent event)
	{
		if(event == WifiDirectPeerEvent.PEERS_CHANGED) {
			mManager.requestPeers(this);
		}
	}
	
	@Override
	public void onPeersAvailable(WifiP2pDeviceList dlst)
	{
		if(dlst == null) {
			return;
		}
		
		for(WifiP2pDevice dev : dlst.getDeviceList()) {
			switch(dev.status) {
			case WifiP2pDevice.AVAILABLE:
			case WifiP2pDevice.CONNECTED:
				break;
			default:
				continue;
			}
			
			String[] ids = splitDeviceType(dev.primaryDeviceType);
			if(ids.length != 3) continue;
			
			int categoryId = Integer.parseInt(ids[0], 16);
			int subCategoryId = Integer.parseInt(ids[2], 16);
			
			if(!ids[1].equals("0050F204") || categoryId != 3) {
				continue;
			}
			
			boolean found = false;
			// Found devices persist across updates, so each address is reported at most once per
			// listener, compared ignoring case. A device is recorded only when it is actually
			// reported.
			for(WifiP2pDevice d : mFoundDevices) {
				if(d.deviceAddress.equalsIgnoreCase(dev.deviceAddress)) {
					found = true;
					break;
				}
			}
			
			if(found) continue;
			
			WifiP2pDeviceCategory category = WifiP2pDeviceCategory.fromValue(subCategoryId);
			if(category != null) {
				if(groupOnly && !category.support(groupOnly)) {
					// Skips this device; the remaining devices in this list are still examined.
					continue;
				}
				String devName = dev.deviceName;
				// The English locale keeps lowercasing independent of the device language.
				String addr = dev.deviceAddress.toLowerCase(Locale.ENGLISH);
				String mdlName = WifiDirectDeviceNames.findModelName(devName, addr);
				if(mdlName != null) {
					if(groupOnly && !MFCDeviceType.isKindsOfMFC(mdlName)) {
						continue;
					}
					devName = mdlName;
					String display = "Brother " + devName;
					mFoundDevices.add(dev);
					
					WifiDirectPeer peer = new WifiDirectPeer();
					peer.setDisplayName(display);
					peer.setDeviceName(dev.deviceName);
					peer.setDeviceAddress(addr);
					peer.setStatus(dev.status);
					peer.setGroupOwner(dev.isGroupOwner());
					
					mCallback.onPeerFound(peer);
				}
			}
		}
	}
}
