/*
 * Searches the networks of the given broadcast addresses for the device whose node name matches,
 * ignoring case. createDescriptor builds a descriptor for each IP address and keeps it only when
 * its NODE_NAME string equals the name fixed at construction; otherwise it returns null.
 */
package com.obvovan.sdk.network.discovery.mfc;

import com.obvovan.sdk.common.ConnectorDescriptor;

import java.util.Collections;
import java.util.List;

import brother.discovery.BroadcastDiscovery;
import brother.discovery.NetworkConnectorDescriptor;

/**
 * Finds the device with the given node name on the networks of the given broadcast addresses.
 */
public class NodeNameDiscovery extends BroadcastDiscovery {
    private final String nodeName;


    public NodeNameDiscovery(String nodeName, List<String> broadcastAddresses) {
        super(broadcastAddresses);
        this.nodeName = nodeName;
    }

    @Override
    protected NetworkConnectorDescriptor createDescriptor(String ipAddress) {
        BrotherMFCNetworkConnectorDescriptor descriptor = new BrotherMFCNetworkConnectorDescriptor(ipAddress);
        // The comparison is called on nodeName, so a descriptor with no node name gives false;
        // nodeName itself must not be null. Example: "BRN001" matches "brn001".
        return nodeName.equalsIgnoreCase(descriptor.getString(ConnectorDescriptor.Keys.NODE_NAME)) ? descriptor : null;
    }

    @Override
    protected List<String> loadAddresses() {
        return Collections.singletonList(BrotherMFCNetworkConnectorDescriptor.OID_MODEL_NAME);
    }
}
