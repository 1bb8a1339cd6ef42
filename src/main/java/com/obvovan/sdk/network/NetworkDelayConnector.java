package com.obvovan.sdk.network;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.Device;

/**
 * A connector to a network device whose address is known only later, after an NFC hand-over.
 * Until then jobs fail with a connection failure; afterwards everything goes to the network
 * connector for the handed-over address.
 */
public class NetworkDelayConnector implements IConnector {
    private static final long serialVersionUID = 1L;

    private final Device device;
    private final CountrySpec countrySpec;
    private IConnector connector;
    private ConnectorDescriptor.Function function;

    public NetworkDelayConnector(Device device, CountrySpec countrySpec) {
        this.device = device;
        this.countrySpec = countrySpec;
    }

    /** The hand-over gave the device's address, for the given function. */
    public void postHandover(String address, ConnectorDescriptor.Function function) {
        this.function = function;
        // A null address drops any earlier connector, yet the function is still recorded.
        this.connector = address == null ? null : new NetworkConnector(address, device);
    }

    /** The hand-over gave a ready connector, for the given function. */
    public void postNfcConnect(IConnector connector, ConnectorDescriptor.Function function) {
        this.function = function;
        this.connector = connector;
    }

    /** Replaces the connector jobs go to; null forgets the hand-over. */
    public void setConnector(IConnector connector) {
        this.connector = connector;
    }

    public CountrySpec getCountrySpec() {
        return countrySpec;
    }

    /** The function the last hand-over was for, or null. */
    public ConnectorDescriptor.Function getFunction() {
        return function;
    }

    @Override
    public IUnknown queryInterface(String interfaceName) {
        if ("IUnknown".equals(interfaceName) || "IConnector".equals(interfaceName)) {
            return this;
        }
        // Before a hand-over only IUnknown and IConnector are found; afterwards other names are
        // answered by the handed-over connector.
        return connector == null ? null : connector.queryInterface(interfaceName);
    }

    @Override
    public Device getDevice() {
        // Falls back to the device given at construction while no connector is set, or while it
        // has no device.
        return connector != null && connector.getDevice() != null ? connector.getDevice() : device;
    }

    @Override
    public boolean validate() {
        // False before a hand-over, without any network access.
        return connector != null && connector.validate();
    }

    @Override
    public Job.JobState submit(Job job) {
        if (connector == null) {
            return Job.JobState.ErrorJobConnectionFailure;
        }
        return connector.submit(job);
    }

    @Override
    public Object getConnectorIdentifier() {
        // Null until a hand-over, then the handed-over connector's identifier.
        return connector == null ? null : connector.getConnectorIdentifier();
    }
}
