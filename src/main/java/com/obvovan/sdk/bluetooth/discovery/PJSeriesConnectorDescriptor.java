/*
 * Describes one paired Bluetooth device as a candidate PocketJet-style printer for the connector
 * framework. The constructor stores the device name as the model-name value. createConnector
 * resolves that name through PJModel, which also receives the adapter and device, and builds a
 * PJSeriesConnector on the device address. Descriptors compare and hash by Bluetooth address, so
 * discovery code can drop repeats from lists.
 */
package com.obvovan.sdk.bluetooth.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.bluetooth.PJSeriesConnector;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnObject;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnOctets;
import com.obvovan.sdk.esprint.PJModel;
import com.obvovan.sdk.esprint.PJPrinter;

public class PJSeriesConnectorDescriptor extends ConnectorDescriptor {

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mBluetoothDevice;

    public PJSeriesConnectorDescriptor(BluetoothAdapter adapter, BluetoothDevice device) {
        mBluetoothAdapter = adapter;
        mBluetoothDevice = device;

        // device must be non-null here; its name is read once, and the stored string is what
        // getModelName later returns.
        setConnectorValue(DeviceQueryKey.ModelName, new AsnOctets(device.getName()));
    }

    public IConnector createConnector(CountrySpec countrySpec) {

        // Stays null when the model is not recognised, so callers must handle a null connector.
        IConnector connector = null;
        String model = getModelName();

        PJModel pjModel = PJModel.from(mBluetoothAdapter, mBluetoothDevice, model);

        if (pjModel != PJModel.Undefined) {
            String address = mBluetoothDevice.getAddress();
            PJPrinter pjPrinter = new PJPrinter(model, pjModel);

            connector = new PJSeriesConnector(address, pjPrinter);
        }

        return connector;
    }

    public String getModelName() {
        AsnObject value = getConnectorValue(DeviceQueryKey.ModelName);
        // Fallback used only when the stored value is missing or is not an AsnOctets.
        String modelName = "PocketJet";
        if (value instanceof AsnOctets) {
            AsnOctets asnOctets = (AsnOctets) value;
            modelName = asnOctets.getValue();
        }

        return modelName;
    }

    /**
     * Same address key that equals and hashCode use.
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

        PJSeriesConnectorDescriptor comparedObject = (PJSeriesConnectorDescriptor) obj;

        // Equality rests on the address alone, matching hashCode so descriptors behave in lists
        // and hash sets.
        if (mBluetoothDevice == null) {
            return comparedObject.mBluetoothDevice == null;
        } else {
            return mBluetoothDevice.getAddress().equals(comparedObject.mBluetoothDevice.getAddress());
        }
    }

    @Override
    public int hashCode() {
        int hash = 0;

        // A null device or address hashes to 0.
        if (mBluetoothDevice != null) {
            if (mBluetoothDevice.getAddress() != null) {
                hash = mBluetoothDevice.getAddress().hashCode();
            }
        }

        return hash;
    }
}
