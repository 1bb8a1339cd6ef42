/*
 * Finds a device's current IP address. A stored address is kept when it is not the app's zero
 * address and it answers a one-second reachability probe. Otherwise a broadcast search by node
 * name runs for up to the given number of rounds, and the first responder's address is adopted.
 * cancel() ends the round loop after the current discovery call.
 */
package com.obvovan.mfc.brprint.v2.dev;

import android.content.Context;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.network.discovery.mfc.NodeNameDiscovery;
import brother.discovery.BroadcastDiscovery;
import com.obvovan.mfc.brprint.v2.ui.generic.InetUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

public class NodeAddressResolver {

    private static final String TAG = "tag" + NodeAddressResolver.class.getSimpleName();

    private final InetAddress localAddress;
    private Context context;
    private InetAddress address;
    private String nodeName;
    private boolean searching = true;

    public NodeAddressResolver(Context context, InetAddress addr, String nodeName) {
        this.context = context;
        address = addr;
        this.nodeName = nodeName;
        localAddress = TheApp.getZeroAddress();
    }

    /**
     * Resets the searching flag at entry, so a cancel() made before this call has no effect. If no
     * round finds a device (or retryCount is 0), the stored address is left unchanged. Only the
     * first discovered device is used.
     */
    private void searchNode(final int retryCount) throws IOException {
        searching = true;
        if (this.nodeName == null) {
            throw new IOException("node name is null!");
        }
        BroadcastDiscovery discovery = new NodeNameDiscovery(this.nodeName,
                    InetUtil.getAllOfBroadcastAddresses());
        String ip = null;
        int tries = 0;
        while (tries < retryCount && searching) {
            List<ConnectorDescriptor> devices = discovery.discover();
            if (devices.size() > 0) {
                ip = devices.get(0).getDescriptorIdentifier();
                break;
            }
            tries ++;
        }
        if (ip == null) {
            return;
        }
        InetAddress resolved = InetAddress.getByName(ip);
        if (resolved != null) {
            address = resolved;
        } else {
                throw new IOException("InetAddress = InetAddress.getByName(String) is null");
        }
    }

    public InetAddress getAddress(int retryCount) throws IOException {
        // The zero-address check comes first; a null address fails it and is then caught by the
        // null check, so it also triggers a search.
        if (localAddress.equals(address)) {
            searchNode(retryCount);
        } else if (address == null || !address.isReachable(1000)) {
            searchNode(retryCount);
        }
        return address;
    }

    public void cancel() {
        searching = false;
    }
}
