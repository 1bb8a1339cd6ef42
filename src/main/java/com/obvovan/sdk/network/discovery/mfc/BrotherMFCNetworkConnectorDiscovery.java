/*
 * Searches the networks behind the given broadcast addresses for devices. Each IP address the
 * BroadcastDiscovery base class passes to createDescriptor becomes a
 * BrotherMFCNetworkConnectorDescriptor, with no filtering.
 */
package com.obvovan.sdk.network.discovery.mfc;


import java.util.Collections;
import java.util.List;

import brother.discovery.BroadcastDiscovery;
import brother.discovery.NetworkConnectorDescriptor;

/**
 * Finds the devices on the networks of the given broadcast addresses.
 */
public class BrotherMFCNetworkConnectorDiscovery extends BroadcastDiscovery {

    public BrotherMFCNetworkConnectorDiscovery(List<String> broadcastAddresses) {
        super(broadcastAddresses);
    }

    @Override
    protected NetworkConnectorDescriptor createDescriptor(String ipAddress) {
        return new BrotherMFCNetworkConnectorDescriptor(ipAddress);
    }

    @Override
    protected List<String> loadAddresses() {
        // The single item handed to the base class through loadAddresses is the descriptor's
        // model-name constant.
        return Collections.singletonList(BrotherMFCNetworkConnectorDescriptor.OID_MODEL_NAME);
    }
}
