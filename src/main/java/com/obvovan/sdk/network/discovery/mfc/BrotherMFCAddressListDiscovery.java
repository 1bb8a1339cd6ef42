/*
 * Runs a broadcast discovery over a given list of addresses. The base class receives the list, and
 * this subclass supplies a descriptor for each IP address and the list returned by loadAddresses.
 */
package com.obvovan.sdk.network.discovery.mfc;


import java.util.Collections;
import java.util.List;

import brother.discovery.BroadcastDiscovery;
import brother.discovery.NetworkConnectorDescriptor;

/**
 * Asks each of the given addresses (single hosts or broadcast addresses) for devices.
 */
public class BrotherMFCAddressListDiscovery extends BroadcastDiscovery {

    public BrotherMFCAddressListDiscovery(List<String> addresses) {
        super(addresses);
    }

    @Override
    protected NetworkConnectorDescriptor createDescriptor(String ipAddress) {
        // The one-argument constructor queries the device at once, so creating each descriptor
        // waits for its SNMP reply.
        return new BrotherMFCNetworkConnectorDescriptor(ipAddress);
    }

    @Override
    protected List<String> loadAddresses() {
        // The single entry is the model-name object identifier that the descriptor's SNMP query
        // asks for.
        return Collections.singletonList(BrotherMFCNetworkConnectorDescriptor.OID_MODEL_NAME);
    }
}
