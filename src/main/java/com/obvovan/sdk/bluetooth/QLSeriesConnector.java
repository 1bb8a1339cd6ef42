package com.obvovan.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.esprint.IQLPrinter;
import com.obvovan.sdk.esprint.QLPrinter;

/**
 * A connector to a QL-series printer paired over Bluetooth, identified by its Bluetooth address.
 * Jobs open the Bluetooth connection themselves through the printer SDK.
 */
public class QLSeriesConnector implements IConnector, IQLPrinter {
    private static final long serialVersionUID = 1L;

    private final String address;
    private final QLPrinter printer;

    public QLSeriesConnector(String address, QLPrinter printer) {
        this.address = address;
        this.printer = printer;
    }

    @Override
    public IUnknown queryInterface(String interfaceName) {
        // Returns this for IUnknown, IConnector and ID; any other name gives null.
        if ("IUnknown".equals(interfaceName) || "IConnector".equals(interfaceName) || ID.equals(interfaceName)) {
            return this;
        }
        return null;
    }

    @Override
    public QLPrinter getQLPrinter() {
        return printer;
    }

    @Override
    public Device getDevice() {
        return printer;
    }

    /** The printer can be reached while Bluetooth is on and it is still paired. */
    @Override
    public boolean validate() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice throws on a malformed address, so the check comes first;
        // checkBluetoothAddress also requires upper-case letters.
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        // Pairing is matched through the BluetoothDevice for the address, which compares by
        // address.
        return adapter.getBondedDevices() != null && adapter.getBondedDevices().contains(adapter.getRemoteDevice(address));
    }

    @Override
    public Job.JobState submit(Job job) {
        // A job that cannot bind is not committed.
        if (!job.bind(this)) {
            return Job.JobState.ErrorJobConnectionFailure;
        }
        return job.commit();
    }

    @Override
    public Object getConnectorIdentifier() {
        return address;
    }
}
