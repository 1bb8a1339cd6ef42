/*
 * Keeps a device address usable. getUpdatedInetAddress returns the stored address when it answers
 * a reachability probe. Otherwise it rediscovers the device by node name over all broadcast
 * addresses and replaces the stored address with the first match. Discovery runs up to the given
 * number of rounds, and stopUpdateInetAddress can cut it short by clearing the flag checked before
 * each round. The stored address carries over between calls.
 */
package com.obvovan.mfc.brprint.v2.dev;

import android.content.Context;

import androidx.annotation.NonNull;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.ui.generic.InetUtil;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkNodeNameDiscovery;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

public class TryUpdatingInetAddress {

    private Context context;
    private InetAddress inetAddress;
    private String nodeName;
    /**
     * Taken from TheApp.createNullInet(); an address equal to it counts as unset and goes to
     * discovery without a reachability probe.
     */
    private final InetAddress NULL_INET;

    private static final String TAG = "tag" + TryUpdatingInetAddress.class.getSimpleName();

    /**
     * Milliseconds passed to isReachable, so each check may block up to this long.
     */
    private static final int IP_REACHABLE_TIMEOUT = 1000;

    private boolean isContinue = true;

    public TryUpdatingInetAddress(@NonNull Context context, @NonNull InetAddress inetAddress, @NonNull String nodeName) {
        this.context = context;
        this.inetAddress = inetAddress;
        this.nodeName = nodeName;
        NULL_INET = TheApp.createNullInet();
    }

    /**
     * count is the maximum number of discovery rounds; zero or less means no discovery. When
     * discovery finds nothing, the previous address is returned unchanged, even if null or
     * unreachable.
     */
    public InetAddress getUpdatedInetAddress(int count) throws IOException {

        // アドレスが未設定または到達できない場合はノード名から探し直す
        if (NULL_INET.equals(inetAddress)) {
            getInetAddressByNodeName(count);

        } else if (inetAddress == null || !inetAddress.isReachable(IP_REACHABLE_TIMEOUT)) {
            getInetAddressByNodeName(count);

        }
        return inetAddress;
    }

    private void getInetAddressByNodeName(int count) throws IOException {
        // Reset at the start of each search so an earlier stop request does not cancel this one; a
        // stop issued before this line has no effect.
        isContinue = true;

        if (nodeName == null) {
            throw new IOException("node name is null!");
        }

        String ipAddress = null;
        BrotherMFCNetworkNodeNameDiscovery discovery = new BrotherMFCNetworkNodeNameDiscovery(nodeName, InetUtil.getAllOfBroadcastAddresses());
        // Example: with count 3 and the device answering in the second round, discover() runs
        // twice, and the first descriptor's identifier is used as the IP string.
        for (int i = 0; i < count; i++) {
            if (!isContinue) {
                return;
            }
            List<ConnectorDescriptor> discoveredIPs = discovery.discover();
            if (discoveredIPs.size() > 0) {
                ipAddress = discoveredIPs.get(0).getDescriptorIdentifier();
                break;
            }
        }

        // Without a match, the stored address is kept.
        if (ipAddress != null) {
            InetAddress inetAddress = InetAddress.getByName(ipAddress);
            if (inetAddress == null) {
                throw new IOException("InetAddress = InetAddress.getByName(String) is null");
            }
            this.inetAddress = inetAddress;
        }
    }

    public void stopUpdateInetAddress() {
        isContinue = false;
    }
}
