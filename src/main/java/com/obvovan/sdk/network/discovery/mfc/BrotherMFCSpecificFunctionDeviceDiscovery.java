/*
 * Narrows the search to one address, a host or broadcast address, and keeps only the devices that
 * offer one function. createDescriptor builds a descriptor for each IP address, then returns null
 * when the descriptor's support check fails for the function fixed at construction.
 */
package com.obvovan.sdk.network.discovery.mfc;

import com.obvovan.sdk.common.ConnectorDescriptor;

import java.util.Collections;
import java.util.List;

import brother.discovery.BroadcastDiscovery;
import brother.discovery.NetworkConnectorDescriptor;

/**
 * Finds the devices at one address (a host or a broadcast address) that offer the given function.
 */
public class BrotherMFCSpecificFunctionDeviceDiscovery extends BroadcastDiscovery {
    private final ConnectorDescriptor.Function function;


    public BrotherMFCSpecificFunctionDeviceDiscovery(String address, ConnectorDescriptor.Function function) {
        // The single address is wrapped as a one-item list, the form the base constructor takes.
        super(Collections.singletonList(address));
        this.function = function;
    }

    @Override
    protected NetworkConnectorDescriptor createDescriptor(String ipAddress) {
        BrotherMFCNetworkConnectorDescriptor descriptor = new BrotherMFCNetworkConnectorDescriptor(ipAddress);
        // The descriptor must exist before the check, because support is asked of the descriptor
        // itself; null stands for a device without the function.
        return descriptor.support(function) ? descriptor : null;
    }

    @Override
    protected List<String> loadAddresses() {
        return Collections.singletonList(BrotherMFCNetworkConnectorDescriptor.OID_MODEL_NAME);
    }
}
