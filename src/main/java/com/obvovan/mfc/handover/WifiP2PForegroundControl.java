package com.obvovan.mfc.handover;

import android.content.Context;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Wi-Fi Direct control for the NFC hand-over: queries the current group and connection, finds a
 * device by address and connects to it. Each call waits for the platform's answer, so none may
 * run on the main thread.
 */
public class WifiP2PForegroundControl {

    private final Context context;
    private final WifiP2pManager manager;
    private WifiP2pManager.Channel channel = null;
    private int users = 0;

    public WifiP2PForegroundControl(Context context) {
        // The application context is kept so the channel does not hold an Activity; the given
        // context is used when it has none.
        this.context = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
        // Null on a device without Wi-Fi Direct; every request then fails or gives its default.
        this.manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
    }

    private synchronized WifiP2pManager.Channel channel() throws IOException {
        if (manager == null) {
            throw new IOException("Wi-Fi Direct is not available");
        }
        if (channel == null) {
            // Callbacks arrive on the main looper. A caller waiting on the main thread would block
            // them and only ever reach the timeout.
            channel = manager.initialize(context, Looper.getMainLooper(), null);
        }
        return channel;
    }

    /**
     * Marks the start of a connection sequence; the channel stays open until the last release.
     */
    public synchronized void acquire() {
        users++;
    }

    public synchronized void release() {
        // Never goes below zero, so an extra release just closes the channel. The next call then
        // opens a new one.
        users = Math.max(0, users - 1);
        if (users == 0 && channel != null) {
            channel.close();
            channel = null;
        }
    }

    private interface Action {
        void run(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener);
    }

    /**
     * Runs a platform action and waits for its result; a failure or no answer in time is an
     * IOException.
     */
    private void perform(String name, Action action, long timeoutMs) throws IOException, InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        // -1 marks success; the platform's failure reasons are 0 or above. The latch makes this
        // write visible after await.
        final int[] failure = {-1};
        action.run(channel(), new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                latch.countDown();
            }

            @Override
            public void onFailure(int reason) {
                failure[0] = reason;
                latch.countDown();
            }
        });
        // An answer after the timeout only counts down a latch that nobody waits on.
        if (!latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
            throw new IOException(name + " timeout");
        }
        if (failure[0] != -1) {
            throw new IOException(name + " failed reason=" + failure[0]);
        }
    }

    /**
     * The group this device is in, or defValue when there is none or no answer in time.
     */
    public WifiP2pGroup requestGroupInfo(long timeoutMs, WifiP2pGroup defValue) throws InterruptedException {
        final AtomicReference<WifiP2pGroup> result = new AtomicReference<>(defValue);
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            // channel() is evaluated before the call on manager, so without Wi-Fi Direct the
            // IOException comes first and defValue is returned.
            manager.requestGroupInfo(channel(), new WifiP2pManager.GroupInfoListener() {
                @Override
                public void onGroupInfoAvailable(WifiP2pGroup group) {
                    if (group != null) {
                        result.set(group);
                    }
                    latch.countDown();
                }
            });
        } catch (IOException e) {
            return defValue;
        }
        // A timeout is not reported; result then still holds defValue.
        latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        return result.get();
    }

    /**
     * The connection state, or defValue when there is no answer in time.
     */
    public WifiP2pInfo requestConnectionInfo(long timeoutMs, WifiP2pInfo defValue) throws InterruptedException {
        final AtomicReference<WifiP2pInfo> result = new AtomicReference<>(defValue);
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            manager.requestConnectionInfo(channel(), new WifiP2pManager.ConnectionInfoListener() {
                @Override
                public void onConnectionInfoAvailable(WifiP2pInfo info) {
                    if (info != null) {
                        result.set(info);
                    }
                    latch.countDown();
                }
            });
        } catch (IOException e) {
            return defValue;
        }
        latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        return result.get();
    }

    /**
     * The devices found by the last discovery.
     */
    public WifiP2pDeviceList requestPeers(long timeoutMs) throws IOException, InterruptedException {
        final AtomicReference<WifiP2pDeviceList> result = new AtomicReference<>(null);
        final CountDownLatch latch = new CountDownLatch(1);
        // Unlike the two queries above, this throws when Wi-Fi Direct is missing or no answer
        // comes in time.
        manager.requestPeers(channel(), new WifiP2pManager.PeerListListener() {
            @Override
            public void onPeersAvailable(WifiP2pDeviceList peers) {
                result.set(peers);
                latch.countDown();
            }
        });
        if (!latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
            throw new IOException("requestPeers timeout");
        }
        return result.get();
    }

    /**
     * Cancels a connection in progress, so a new one can start.
     */
    public void prepareConnection() throws IOException, InterruptedException {
        try {
            perform("cancelConnect", new Action() {
                @Override
                public void run(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
                    manager.cancelConnect(channel, listener);
                }
            }, 3000);
        } catch (IOException e) {
            // nothing was being connected
        }
    }

    /**
     * Discovers devices until one with the given address is seen, trying retry times for timeoutMs
     * each. With ignoreLocalBit the locally administered bit of the first byte is not compared,
     * since a device's Wi-Fi Direct address may differ from its MAC address in that bit only.
     *
     * @return the device's Wi-Fi Direct address
     */
    public String discoverPeer(String macAddress, int timeoutMs, int retry, boolean ignoreLocalBit)
            throws IOException, InterruptedException {
        // A retry of 0 or less still makes one round. Each round starts a discovery, then polls
        // the peers every 500 ms for timeoutMs. A requestPeers timeout ends the whole search.
        for (int i = 0; i < Math.max(1, retry); i++) {
            perform("discoverPeers", new Action() {
                @Override
                public void run(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
                    manager.discoverPeers(channel, listener);
                }
            }, timeoutMs);
            final long end = System.currentTimeMillis() + timeoutMs;
            while (System.currentTimeMillis() < end) {
                final WifiP2pDeviceList peers = requestPeers(timeoutMs);
                if (peers != null) {
                    for (WifiP2pDevice device : peers.getDeviceList()) {
                        if (isSameAddress(device.deviceAddress, macAddress, ignoreLocalBit)) {
                            return device.deviceAddress;
                        }
                    }
                }
                Thread.sleep(500);
            }
        }
        throw new IOException("peer not found address=" + macAddress);
    }

    private static boolean isSameAddress(String a, String b, boolean ignoreLocalBit) {
        // Both addresses need the same length and at least the two hex digits of the first byte.
        // Non-hex first digits throw NumberFormatException.
        if (a == null || b == null || a.length() != b.length() || a.length() < 2) {
            return false;
        }
        if (!a.substring(2).equalsIgnoreCase(b.substring(2))) {
            return false;
        }
        final int first = Integer.parseInt(a.substring(0, 2), 16);
        final int second = Integer.parseInt(b.substring(0, 2), 16);
        // OR-ing in 0x02 hides the local bit: "02:11:22:33:44:55" matches "00:11:22:33:44:55", but
        // "06:…" does not match "00:…".
        return ignoreLocalBit ? (first | 0x02) == (second | 0x02) : first == second;
    }

    /**
     * Connects to the device by push button, trying attempts times, and waits up to timeoutMs each
     * time for the group to form.
     */
    public WifiP2pInfo connect(String deviceAddress, int timeoutMs, int attempts) throws IOException, InterruptedException {
        final WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = deviceAddress;
        // Push-button WPS, so no PIN is needed.
        config.wps.setup = WpsInfo.PBC;
        // Attempts of 0 or less still make one attempt. Each attempt sends connect again.
        for (int i = 0; i < Math.max(1, attempts); i++) {
            perform("connect", new Action() {
                @Override
                public void run(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
                    manager.connect(channel, config, listener);
                }
            }, timeoutMs);
            final long end = System.currentTimeMillis() + timeoutMs;
            while (System.currentTimeMillis() < end) {
                // The null default makes an unanswered query count as not yet connected.
                final WifiP2pInfo info = requestConnectionInfo(timeoutMs, null);
                if (info != null && info.groupFormed && info.groupOwnerAddress != null) {
                    return info;
                }
                Thread.sleep(500);
            }
        }
        throw new IOException("connect failed address=" + deviceAddress);
    }

    public void disconnect() throws IOException {
        disconnect(null);
    }

    /**
     * Leaves the current group; the listener, if any, hears the platform's result.
     */
    public void disconnect(WifiP2pManager.ActionListener listener) throws IOException {
        // As in requestGroupInfo, the IOException from channel() comes before any use of manager.
        manager.removeGroup(channel(), listener);
    }
}
