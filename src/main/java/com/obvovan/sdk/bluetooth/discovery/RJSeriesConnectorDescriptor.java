/*
 * Describes a paired Bluetooth device as a possible RJ-series printer for the connector framework.
 * The device name stored at construction acts as the model name. createConnector resolves that
 * name with RJModel.from, which also gets the adapter and device, and builds an RJSeriesConnector
 * on the device address only for a recognised model. Equality and hash code depend only on the
 * Bluetooth address, so collections treat descriptors for the same device as one.
 */
package com.obvovan.sdk.bluetooth.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.bluetooth.RJSeriesConnector;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnOctets;
import com.obvovan.sdk.esprint.RJModel;
import com.obvovan.sdk.esprint.RJPrinter;

public class RJSeriesConnectorDescriptor extends ConnectorDescriptor {

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mBluetoothDevice;

    public RJSeriesConnectorDescriptor(BluetoothAdapter adapter, BluetoothDevice device) {
        mBluetoothAdapter = adapter;
        mBluetoothDevice = device;

        // The name is read once here, and getModelName returns this stored value.
        setConnectorValue(DeviceQueryKey.ModelName, new AsnOctets(device.getName()));
    }

    public IConnector createConnector(CountrySpec countrySpec) {

        // Left null for an unknown model, so callers must expect no connector.
        IConnector connector = null;
        String modelName = getModelName();

        // The adapter and device are passed along with the name, so the lookup is not limited to
        // the name string.
        RJModel model = RJModel.from(mBluetoothAdapter, mBluetoothDevice, modelName);

        if (model != RJModel.Undefined) {
            String address = mBluetoothDevice.getAddress();
            RJPrinter printer = new RJPrinter(modelName, model);

            connector = new RJSeriesConnector(address, printer);
        }

        return connector;
    }

    public String getModelName() {
        AsnObject value = getConnectorValue(DeviceQueryKey.ModelName);

        // No default name here: a missing value gives null.
        if (value instanceof AsnOctets) {
            return ((AsnOctets) value).getValue();
        } else {
            return null;
        }
    }

    public String getDescriptorIdentifier() {
        return mBluetoothDevice.getAddress();
    }

    /**
     * Printing is the only function reported as supported.
     */
    public boolean support(Function function) {
        return function == Function.Print;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;

        if (getClass() != obj.getClass())
            return false;

        RJSeriesConnectorDescriptor comparedObject = (RJSeriesConnectorDescriptor) obj;

        // The address decides equality, in line with hashCode.
        if (mBluetoothDevice == null) {
            return comparedObject.mBluetoothDevice == null;
        } else {
            return mBluetoothDevice.getAddress().equals(comparedObject.mBluetoothDevice.getAddress());
        }
    }

    @Override
    public int hashCode() {
        int hash = 0;

        // A missing device or address gives hash 0.
        if (mBluetoothDevice != null) {
            if (mBluetoothDevice.getAddress() != null) {
                hash = mBluetoothDevice.getAddress().hashCode();
            }
        }

        return hash;
    }
}
