/*
 * Holds the platform Wi-Fi Direct manager and channel and turns its peer and connection broadcasts
 * into WifiDirectPeerEvent values for registered listeners. start (or initialize) must run first:
 * it fixes the context, opens a channel on the main looper, registers the receiver and stops any
 * running discovery. stop only unregisters the receiver, resume registers it again on the kept
 * channel, and terminate also clears the listeners and closes the channel. Every manager call
 * passes through ready(), so without a manager and channel it is skipped silently. The listener
 * list is guarded by the object's lock.
 */
package com.obvovan.sdk.network.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the platform's Wi-Fi Direct manager: one channel, one receiver for the Wi-Fi Direct
 * broadcasts, and the listeners the broadcasts are passed on to as {@link WifiDirectPeerEvent}s.
 * Calls made before {@link #start} or after {@link #stop} do nothing.
 */
public class WifiDirectP2pWrapper {

    /**
     * The application context when there is one. The receiver is registered on and unregistered
     * from this same object.
     */
    private Context context;
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    private BroadcastReceiver receiver;
    private WifiP2pInfo connectionInfo;
    /**
     * Set by connect and cleared by cancelConnect and reset. A connection broadcast without a
     * formed group is reported as a failure only while this is true.
     */
    private boolean connecting = false;
    private final List<WifiDirectCallbacks.PeerEventListener> listeners = new ArrayList<>();

    /**
     * Opens the channel and listens for the broadcasts. Any discovery still running is stopped
     * first; the listener is told when that is done.
     */
    public void start(Context context, final WifiDirectCallbacks.StopListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        manager = (WifiP2pManager) this.context.getSystemService(Context.WIFI_P2P_SERVICE);
        // Without a Wi-Fi Direct service the method returns before opening a channel. Later calls
        // then stay no-ops, and the stop listener is never called.
        if (manager == null) {
            return;
        }
        // The channel listener is null, so loss of the channel is not reported.
        channel = manager.initialize(this.context, Looper.getMainLooper(), null);
        registerReceiver();
        // Success and failure both end in onStopped, so the caller is told once the stop attempt
        // is over, whatever its outcome.
        stopPeerDiscovery(new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                if (listener != null) listener.onStopped();
            }

            @Override
            public void onFailure(int reason) {
                if (listener != null) listener.onStopped();
            }
        });
    }

    /** The same as {@link #start}. */
    public void initialize(Context context, WifiDirectCallbacks.StopListener listener) {
        start(context, listener);
    }

    /** Listens for the broadcasts again after {@link #stop}, on the same channel. */
    public void resume(Context context) {
        // A context kept from start wins; the given one is used only when none was set.
        if (this.context == null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        registerReceiver();
    }

    /** Stops listening for the broadcasts. */
    public void stop() {
        if (receiver != null && context != null) {
            // Unregistering a receiver the platform does not know throws IllegalArgumentException.
            // Swallowing it lets stop run twice.
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
        }
        // Cleared even when unregistering failed, so the next registerReceiver makes a fresh
        // receiver.
        receiver = null;
    }

    /** Stops listening and closes the channel. */
    public void terminate() {
        stop();
        // reset empties the listener list, so listeners must be added again after a later start.
        reset();
        // Channel.close exists only from API level 27; on older systems the channel is just
        // dropped.
        if (channel != null && android.os.Build.VERSION.SDK_INT >= 27) {
            channel.close();
        }
        channel = null;
    }

    /** Forgets the listeners and the connection info. */
    public synchronized void reset() {
        listeners.clear();
        connectionInfo = null;
        connecting = false;
    }

    public synchronized void addPeerEventListener(WifiDirectCallbacks.PeerEventListener listener) {
        // Duplicates are ignored, so a listener added twice hears each event once and one remove
        // takes it out.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public synchronized void removePeerEventListener(WifiDirectCallbacks.PeerEventListener listener) {
        listeners.remove(listener);
    }

    public void discoverPeers(WifiP2pManager.ActionListener listener) {
        if (ready()) manager.discoverPeers(channel, listener);
    }

    public void stopPeerDiscovery(WifiP2pManager.ActionListener listener) {
        if (ready()) manager.stopPeerDiscovery(channel, listener);
    }

    public void requestPeers(WifiP2pManager.PeerListListener listener) {
        if (ready()) manager.requestPeers(channel, listener);
    }

    public void connect(WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        if (ready()) {
            // Set before the request so that a connection broadcast arriving during the attempt
            // can be reported as a failure.
            connecting = true;
            manager.connect(channel, config, listener);
        }
    }

    public void cancelConnect(WifiP2pManager.ActionListener listener) {
        // Cleared even when the manager call is skipped.
        connecting = false;
        if (ready()) manager.cancelConnect(channel, listener);
    }

    public void removeGroup(WifiP2pManager.ActionListener listener) {
        if (ready()) manager.removeGroup(channel, listener);
    }

    public void requestConnectionInfo(WifiP2pManager.ConnectionInfoListener listener) {
        if (ready()) manager.requestConnectionInfo(channel, listener);
    }

    /** Keeps the connection info of the group this device joined. */
    public void setConnectionInfo(WifiP2pInfo info) {
        this.connectionInfo = info;
    }

    public WifiP2pInfo getConnectionInfo() {
        return connectionInfo;
    }

    private boolean ready() {
        return manager != null && channel != null;
    }

    private void registerReceiver() {
        // Prevents double registration: calling start or resume twice keeps one receiver.
        if (receiver != null || context == null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                    notifyListeners(WifiDirectPeerEvent.PEERS_CHANGED);
                } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                    // The extra may be absent. Null, or no formed group, counts as not connected.
                    WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                    if (info != null && info.groupFormed) {
                        notifyListeners(WifiDirectPeerEvent.CONNECTION_SUCCESSED);
                    } else if (connecting) {
                        notifyListeners(WifiDirectPeerEvent.CONNECTION_FAILED);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
    }

    private void notifyListeners(WifiDirectPeerEvent event) {
        List<WifiDirectCallbacks.PeerEventListener> copy;
        synchronized (this) {
            // Listeners are called on a copy, outside the lock. A listener can therefore add or
            // remove listeners while being notified without a ConcurrentModificationException, and
            // the lock is not held while it works.
            copy = new ArrayList<>(listeners);
        }
        for (WifiDirectCallbacks.PeerEventListener l : copy) {
            l.onEvent(event);
        }
    }
}
