/*
 * Describes a paired Bluetooth device as a possible QL-series printer. The device name stored at
 * construction serves as the model name. For a model that QLModel.from recognises, createConnector
 * builds a QLSeriesConnector on the device address. Equality and hashing use only the Bluetooth
 * address.
 */
package com.obvovan.sdk.bluetooth.discovery;

import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.bluetooth.QLSeriesConnector;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnOctets;
import com.obvovan.sdk.esprint.QLModel;
import com.obvovan.sdk.esprint.QLPrinter;

public class QLSeriesConnectorDescriptor extends ConnectorDescriptor {

    private BluetoothDevice mBluetoothDevice;

    public QLSeriesConnectorDescriptor(BluetoothDevice device) {
        mBluetoothDevice = device;

        // The name is read once at construction, and this stored value is what getModelName
        // returns.
        setConnectorValue(DeviceQueryKey.ModelName, new AsnOctets(device.getName()));
    }

    public IConnector createConnector(CountrySpec countrySpec) {

        // A null result means the name did not map to a QL model.
        IConnector connector = null;
        String model = getModelName();

        // Only the name decides the model here; neither adapter nor device is consulted.
        QLModel qlModel = QLModel.from(model);

        if (qlModel != QLModel.Undefined) {
            String address = mBluetoothDevice.getAddress();
            QLPrinter qlPrinter = new QLPrinter(model, qlModel);

            connector = new QLSeriesConnector(address, qlPrinter);
        }

        return connector;
    }

    public String getModelName() {
        AsnObject value = getConnectorValue(DeviceQueryKey.ModelName);

        // Returns null rather than a default name when no octet-string value is stored, so
        // QLModel.from can receive null.
        if (value instanceof AsnOctets) {
            AsnOctets asnOctects = (AsnOctets) value;
            return asnOctects.getValue();
        } else {
            return null;
        }
    }

    /**
     * The address serves both as the identifier and as the equality key.
     */
    public String getDescriptorIdentifier() {
        return mBluetoothDevice.getAddress();
    }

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

        QLSeriesConnectorDescriptor comparedObject = (QLSeriesConnectorDescriptor) obj;

        // Two descriptors are equal when their devices share an address.
        if (mBluetoothDevice == null) {
            return comparedObject.mBluetoothDevice == null;
        } else {
            return mBluetoothDevice.getAddress().equals(comparedObject.mBluetoothDevice.getAddress());
        }
    }

    @Override
    public int hashCode() {
        int hash = 0;

        // A missing device or address gives 0, which keeps the hash consistent with equality on
        // null devices.
        if (mBluetoothDevice != null) {
            if (mBluetoothDevice.getAddress() != null) {
                hash = mBluetoothDevice.getAddress().hashCode();
            }
        }

        return hash;
    }
}
