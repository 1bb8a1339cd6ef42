package com.obvovan.sdk.common;

import com.obvovan.sdk.common.device.Device;

import java.io.Serializable;

/**
 * A connection to one device. Jobs are submitted through it; the connector binds the job to
 * itself and runs it.
 */
public interface IConnector extends IUnknown, Serializable {

    /** The device's capabilities as known when the connector was created. */
    Device getDevice();

    /** Checks that the device can still be reached. */
    boolean validate();

    /** Binds the job to this connector and runs it, returning its final state. */
    Job.JobState submit(Job job);

    /** Identifies the device on its transport (an address, a serial number...). */
    Object getConnectorIdentifier();
}
