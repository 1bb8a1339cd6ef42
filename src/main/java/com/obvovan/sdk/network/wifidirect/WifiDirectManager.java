/*
 * Drives Wi-Fi Direct peer discovery and connection through one wrapper, keeping at most one
 * peer-list listener and one connect listener registered. Starting a connection drops the
 * peer-list listener, so found peers stop being reported. Starting discovery cancels any pending
 * connect before restarting discovery. The wrapper is reset on construction, and resetState and
 * release both reset it and remove the group.
 */
package com.obvovan.sdk.network.wifidirect;

import android.content.Context;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;

import com.obvovan.sdk.common.ConnectorDescriptor;

import java.util.ArrayList;

public class WifiDirectManager extends WifiDirectCallbacks
{
	private static final String TAG = "Tag." + WifiDirectManager.class.getSimpleName();
	private Context context = null;
	private Handler handler = null;
	private WifiDirectP2pWrapper wrapper = null;
	private WifiDirectState state = WifiDirectState.NO_STATUS;
	
	private WifiDirectPeerListListener peerListener = null;
	private WifiDirectGroupConnectListener connectListener = null;
	private WifiDirectDiscoveryTimeout discoveryTask = null;
	
	private int timeoutMs = 31;
	private ConnectorDescriptor.Function function = null;
	
	public WifiDirectManager(Context context, Handler handler, WifiDirectP2pWrapper wrapper)
	{
		this.context = context;
		this.wrapper = wrapper;
		this.handler = handler;
		
		this.wrapper.reset();
	}
	
	public void clearConnectionCallback()
	{
		wrapper.cancelConnect(null);
	}
	
	public void cancelConnectTimeout()
	{
		if(connectListener != null) {
			connectListener.cancelTimeout();
		}
	}
	
	/**
	 * Calls the task's cancel and also removes it from the handler queue in case it is still
	 * pending.
	 */
	public void cancelDiscoveryTimeout()
	{
		if(discoveryTask != null) {
			discoveryTask.cancel();
			handler.removeCallbacks(discoveryTask);
		}
	}
	
	public void resetState()
	{
		if(wrapper != null) {
			wrapper.reset();
			wrapper.removeGroup(null);
		}
	}
	
	public void connect(WifiDirectPeer peer, boolean persistent, boolean cancelled, WifiDirectCallbacks.ConnectionCallback callback)
	{
		// The old listener is detached and its timeout stopped, so it cannot report a late timeout
		// failure.
		if(connectListener != null) {
			wrapper.removePeerEventListener(connectListener);
			
			connectListener.stopTimeout();
		}
		
		if(peerListener != null) {
			wrapper.removePeerEventListener(peerListener);
			
			peerListener = null;
		}
		
		connectListener = new WifiDirectGroupConnectListener(context, handler, wrapper, peer, persistent, cancelled, timeoutMs, callback);
		if(function != null) {
			connectListener.setFunction(function);
		}
		
		wrapper.addPeerEventListener(connectListener);
		
		// An already connected peer skips negotiation; connection info goes straight to the new
		// listener.
		if(peer.getStatus() == WifiP2pDevice.CONNECTED) {
			wrapper.requestConnectionInfo(connectListener);
			return;
		}
		
		WifiP2pConfig cfg = new WifiP2pConfig();
		cfg.deviceAddress = peer.getDeviceAddress();
		// Intent 1, on Android's 0 to 15 scale, leans toward this device being a client; pairing
		// uses push-button WPS.
		cfg.groupOwnerIntent = 1;
		cfg.wps.setup = WpsInfo.PBC;
		
		// The immediate result is ignored; the registered listener acts only on later peer events.
		wrapper.connect(cfg, new WifiP2pManager.ActionListener() {
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onFailure(int code) {
			}
		});
	}
	
	public void stopPeerDiscovery()
	{
		wrapper.stopPeerDiscovery(null);
	}
	
	public void stopPeerDiscoveryWith(WifiP2pManager.ActionListener listener)
	{
		wrapper.stopPeerDiscovery(listener);
	}
	
	public void restartPeerDiscovery()
	{
		wrapper.discoverPeers(new WifiP2pManager.ActionListener() {
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onFailure(int code) {
			}
		});
	}
	
	/**
	 * 查找Wi-Fi Direct Peers
	 * @param callback 回调，当找到Peer时，此Callback将会被调用
	 */
	public void discoverPeers(PeerFoundCallback callback, boolean groupOnly) {
		if (peerListener != null) {
			wrapper.removePeerEventListener(peerListener);
			
			peerListener = null;
		}

		peerListener = new WifiDirectPeerListListener(wrapper, callback, groupOnly);
		wrapper.addPeerEventListener(peerListener);
		
		// Discovery restarts whether or not cancelling succeeded.
		wrapper.cancelConnect(new WifiP2pManager.ActionListener() {
			@Override
			public void onSuccess() {
				restartPeerDiscovery();
			}

			@Override
			public void onFailure(int code) {
				restartPeerDiscovery();
			}
		});
	}
	
	public void release()
	{
		if(wrapper != null) {
			wrapper.reset();
			wrapper.removeGroup(null);
		}
	}
	
	public void discoverPeersWithTimeout(WifiDirectPeer peer, ResultCallback callback)
	{
		final ArrayList<WifiDirectPeer> peers = new ArrayList<WifiDirectPeer>();
		
		discoverPeers(new PeerFoundCallback() {
			@Override
			public void onPeerFound(WifiDirectPeer peer) {
				// Each peer is kept once, compared by address ignoring case. After 6 seconds, the
				// list and the wanted peer go to a WifiDirectDiscoveryTimeout.
				for(WifiDirectPeer p : peers) {
					if(p.getDeviceAddress().equalsIgnoreCase(peer.getDeviceAddress())) {
						return;
					}
				}
				peers.add(peer);
			}
		}, false);
		
		discoveryTask = new WifiDirectDiscoveryTimeout(peer, peers, callback);
		handler.postDelayed(discoveryTask, 6000);
	}
}
