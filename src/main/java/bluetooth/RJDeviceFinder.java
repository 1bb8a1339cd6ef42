/*
 * Lists the adapter's bonded devices as RJ descriptors in one pass. Each device is visited once
 * and turned into a descriptor through the overridable createDescriptor. A null descriptor is
 * skipped, and a descriptor is added only when none with the same address is already in the list.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.common.ConnectorDescriptor;

import scan.ScanCallbacks;
import util.DeviceUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class RJDeviceFinder extends ScanCallbacks
{
    protected BluetoothAdapter adapter;

    /**
     * Throws InvalidParameterException for a null or disabled adapter, so findDevices can use the
     * adapter without checks.
     */
    public RJDeviceFinder(BluetoothAdapter adapter)
    {
        if (adapter == null || !adapter.isEnabled()) {
            throw new InvalidParameterException();
        }

        this.adapter = adapter;
    }

    /**
     * Override point: a subclass can return null to leave a device out of the results.
     */
    protected RJDescriptor createDescriptor(BluetoothAdapter adapter, BluetoothDevice device) {
        return new RJDescriptor(adapter, device);
    }


    public List<ConnectorDescriptor> findDevices()
    {
        List<BluetoothDevice> scannedDevices = new ArrayList<>();
        List<ConnectorDescriptor> descriptors = new ArrayList<>();

        for (BluetoothDevice device: DeviceUtils.toList(adapter.getBondedDevices())) {
            // Devices already visited are skipped, so a device listed twice is handled once.
            if (scannedDevices.contains(device)) {
                continue;
            }
            scannedDevices.add(device);

            RJDescriptor descriptor = this.createDescriptor(adapter, device);
            if (descriptor == null) continue;

            // Deduplicates by device address through RJDescriptor.equals.
            if (!descriptors.contains(descriptor)) {
                descriptors.add(descriptor);
            }
        }

        return descriptors;
    }
}
