/*
 * Builds one QL descriptor for each bonded device of the adapter and returns them in a list with
 * address duplicates removed. No device is filtered: there is no name check and no null check on
 * the descriptor.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.common.ConnectorDescriptor;

import scan.ScanCallbacks;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QLDeviceFinder extends ScanCallbacks
{
    private BluetoothAdapter adapter;
    private ExecutorService executor;

    /**
     * Rejects a null or disabled adapter with InvalidParameterException before any lookup.
     */
    public QLDeviceFinder(BluetoothAdapter adapter)
    {
        if (adapter == null || !adapter.isEnabled()) {
            throw new InvalidParameterException();
        }
        this.adapter = adapter;
        this.executor = Executors.newSingleThreadExecutor();
    }

    private QLDescriptor createDescriptor (BluetoothDevice device) {
        return new QLDescriptor(device);
    }

    public List<ConnectorDescriptor> findDevices()
    {
        List<ConnectorDescriptor> descriptors = new ArrayList<>();

        for (BluetoothDevice device: util.DeviceUtils.toList(adapter.getBondedDevices())) {
            QLDescriptor descriptor = createDescriptor(device);
            // contains relies on QLDescriptor.equals, so two devices with the same address yield
            // one entry.
            if (!descriptors.contains(descriptor)) {
                descriptors.add(descriptor);
            }
        }

        return descriptors;
    }
}
