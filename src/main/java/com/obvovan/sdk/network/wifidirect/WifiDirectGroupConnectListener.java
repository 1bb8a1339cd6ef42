/*
 * Waits for the outcome of a Wi-Fi Direct connection attempt. On success, it requests the group
 * info and hands it to a WifiDirectConnectTask on the shared executor. A 90-second timeout
 * scheduled at construction cancels the attempt and reports failure unless a success or failure
 * event removes it first.
 */
package com.obvovan.sdk.network.wifidirect;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;

import com.obvovan.sdk.common.ConnectorDescriptor;

import lombok.Setter;
import registry.AppRegistry;

public class WifiDirectGroupConnectListener implements WifiDirectCallbacks.PeerEventListener, WifiP2pManager.ConnectionInfoListener
{
	private Context context = null;
	private boolean persistent = false;
	private boolean cancelled = false;
	
	private Handler handler = null;
	private WifiDirectPeer peer = null;
	private WifiDirectP2pWrapper manager = null;
	
	private int timeoutMs = 31;
	
	@Setter
	private ConnectorDescriptor.Function function = null;
	
	private WifiDirectCallbacks.ConnectionCallback callback = null;
	private WifiDirectConnectTask connectTask = null;
	
	/**
	 * Runs on the handler's thread and does nothing when there is no manager. The callback is
	 * cleared so the failure fires once.
	 */
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			if(manager != null) {
				manager.cancelConnect(null);
				if(callback != null) {
					callback.onFailed();
					callback = null;
				}
			}
		}
	};
	
	public WifiDirectGroupConnectListener(Context context, Handler handler, WifiDirectP2pWrapper manager, WifiDirectPeer peer, boolean persistent, boolean cancelled, int timeoutMs, WifiDirectCallbacks.ConnectionCallback callback)
	{
		this.context = context;
		this.handler = handler;
		this.manager = manager;
		this.callback = callback;
		this.peer = peer;
		this.persistent = persistent;
		this.cancelled = cancelled;
		this.timeoutMs = timeoutMs;
		
		handler.postDelayed(timeoutTask, 90000);
	}
	
	@Override
	public void onEvent(WifiDirectPeerEvent event)
	{
		if(event == WifiDirectPeerEvent.CONNECTION_SUCCESSED) {
			handler.removeCallbacks(timeoutTask);
			manager.requestConnectionInfo(this);
		} else if(event == WifiDirectPeerEvent.CONNECTION_FAILED) {
			handler.removeCallbacks(timeoutTask);
			
			manager.cancelConnect(null);
			// Delivered on the handler's thread, and only if no earlier failure has cleared the
			// callback.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(callback != null) {
						callback.onFailed();
						callback = null;
					}
				}
			});
		}
	}
	
	public void cancelTimeout()
	{
		handler.removeCallbacks(timeoutTask);
	}
	
	public void stopTimeout()
	{
		handler.removeCallbacks(timeoutTask);
	}
	
	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo info)
	{
		manager.setConnectionInfo(info);
		
		// When cancelled, the result is a null connector, delivered directly on the calling
		// thread; no device lookup runs.
		if(cancelled) {
			callback.onConnected(null);
		} else {
			// A task from an earlier report is reused with the new peer and info. It keeps the
			// callback it was built with, and its function changes only when one is set here.
			if(connectTask == null) {
				connectTask = new WifiDirectConnectTask(context, handler, peer, info, timeoutMs, callback);
			} else {
				connectTask.setPeer(peer);
				connectTask.setGroupInfo(info);
			}
			
			if(function != null) {
				connectTask.setFunction(function);
			}
			
			AppRegistry.getExecutor().execute(connectTask);
		}
	}
}
