/*
 * Groups the listener interfaces that the Wi-Fi Direct classes use to report peer events, found
 * peers, connection results, boolean results and stops. The abstract class itself holds no state
 * or behaviour.
 */
package com.obvovan.sdk.network.wifidirect;

import com.obvovan.sdk.common.IConnector;

import java.util.EventListener;

public abstract class WifiDirectCallbacks {
	public static interface PeerEventListener {
		public void onEvent(WifiDirectPeerEvent event);
	}

	public static interface PeerFoundCallback {
		void onPeerFound(WifiDirectPeer peer);
	}

	public static interface ConnectionCallback {
		void onConnected(IConnector connector);

		void onFailed();
	}

	public static interface ResultCallback {
		void onResult(boolean success);
	}

	public static interface StopListener extends EventListener {
		void onStopped();
	}

}
