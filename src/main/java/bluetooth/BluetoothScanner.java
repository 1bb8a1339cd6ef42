/*
 * Lists bonded Bluetooth devices as PocketJet descriptors, either once through findDevices or
 * repeatedly through a background Poller started by startScan. Both paths read the adapter's
 * bonded set, turn each device into a descriptor through the overridable createDescriptor, and
 * drop repeats. The scanner holds at most one Poller at a time: startScan creates one only when
 * the field is null, and stopScan signals it and clears the field so a later startScan can start a
 * fresh one.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.common.ConnectorDescriptor;

import scan.ScanCallbacks;
import registry.AppRegistry;
import util.DeviceUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class BluetoothScanner extends ScanCallbacks
{
    /**
     * The running background poll, or null when none has been started or after stopScan; it keeps
     * startScan from launching a second poll.
     */
    private Poller poller = null;
    protected BluetoothAdapter adapter;

    /**
     * Rejects a null or disabled adapter with InvalidParameterException, so later methods read the
     * bonded set without a null check.
     */
    public BluetoothScanner(BluetoothAdapter adapter) {
        if (adapter == null || !adapter.isEnabled()) {
            throw new InvalidParameterException();
        }
        this.adapter = adapter;
    }

    /**
     * Signals the poller to end but keeps the field set, so a later startScan does nothing until
     * stopScan clears it.
     */
    public void stop() {
        if (poller != null) {
            poller.stop();
        }
    }

    /**
     * Subclasses may override this to build another descriptor or return null to leave a device
     * out; both callers skip a null result.
     */
    protected PocketJetDescriptor createDescriptor(BluetoothAdapter adapter, BluetoothDevice device) {
        return new PocketJetDescriptor(adapter, device);
    }

    /**
     * Descriptors count as equal when their device addresses match, so the list holds at most one
     * entry per address.
     */
    public List<ConnectorDescriptor> findDevices()
    {
        List<BluetoothDevice> scannedDevices = new ArrayList<>();
        List<ConnectorDescriptor> descriptors = new ArrayList<>();

        for (BluetoothDevice device: DeviceUtils.toList(adapter.getBondedDevices())) {
            if (scannedDevices.contains(device)) {
                continue;
            }
            scannedDevices.add(device);

            PocketJetDescriptor descriptor = this.createDescriptor(adapter, device);
            if (descriptor == null) continue;

            if (!descriptors.contains(descriptor)) {
                descriptors.add(descriptor);
            }
        }

        return descriptors;
    }

    public void startScan(Listener listener)
    {
        // Only the first call takes effect; the listener passed to a later call is ignored while a
        // poll is running.
        if (poller == null) {
            poller = new Poller(listener);
            // The poll runs on the executor from AppRegistry, not on the caller's thread.
            AppRegistry.getExecutor().execute(poller);
        }
    }

    public void stopScan() {
        if (poller != null) {
            poller.stop();
            poller = null;
        }

    }

    // Polls the bonded devices once a second and reports each new one to the listener
    private class Poller implements Runnable {
        private BluetoothScanner.Listener listener;
        /**
         * Volatile so that a stop() call from another thread is seen by the loop in run.
         */
        private volatile boolean stopped = false;
        /**
         * Devices already reported or skipped; it is created fresh in run, so a new Poller reports
         * every bonded device again.
         */
        private List<BluetoothDevice> foundDevices;

        public Poller(BluetoothScanner.Listener listener) {
            this.listener =  listener;
        }

        public void stop() {
            stopped = true;
        }

        @Override
        public void run()
        {
            foundDevices = new ArrayList<>();

            while (!stopped) {
                for (BluetoothDevice device: DeviceUtils.toList(adapter.getBondedDevices())) {
                    if (foundDevices.contains(device)) {
                        continue;
                    }
                    // Recorded before the name check, so a device first seen without a name stays
                    // skipped even if it later reports one.
                    foundDevices.add(device);

                    // Skip devices without a name
                    if (device.getName() == null) continue ;

                    PocketJetDescriptor descriptor = createDescriptor(adapter, device);
                    if (descriptor != null && listener != null) {
                        listener.onDeviceFound(descriptor);
                    }
                }

                try {
                    // The stop flag is checked only after this pause, so the loop can take up to
                    // about a second to end after stop().
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
