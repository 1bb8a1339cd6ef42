/*
 * Finds paired Bluetooth devices and wraps each one as a PJSeriesConnectorDescriptor, either once
 * through discover() or continuously through a background task. startDiscover runs at most one
 * task on the shared ThreadPools executor. The task polls the adapter's bonded set every second,
 * reports each named device the first time it sees it, and stops once cancel sets its volatile
 * flag. Subclasses can override createBluetoothConnectorDescriptor to change or filter what both
 * paths produce.
 */
package com.obvovan.sdk.bluetooth.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.mfc.brprint.generic.ThreadPools;
import com.obvovan.sdk.common.util.Tool;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PJSeriesConnectorDiscovery extends ConnectorManager {

    protected BluetoothAdapter mAdapter;
    private BluetoothConnectorDiscoveryTask mDiscovery = null;

    public PJSeriesConnectorDiscovery(BluetoothAdapter adapter) throws InvalidParameterException {
        // The adapter must exist and be enabled at construction; it is not checked again later.
        if (adapter == null || !adapter.isEnabled())
            throw new InvalidParameterException();

        mAdapter = adapter;
    }

    @Override
    public void startDiscover(OnDiscoverConnectorListener listener) {

        // A second call while a task exists is ignored, and its listener is never used.
        if (mDiscovery == null) {
            mDiscovery = new BluetoothConnectorDiscoveryTask(listener);
            ThreadPools.getExecutor().execute(mDiscovery);
        }
    }

    @Override
    public void stopDiscover() {
        // Cancel only sets a flag; the task sees it after its current pass and a sleep of up to
        // one second.
        if (mDiscovery != null) {
            mDiscovery.cancel();
            mDiscovery = null;
        }
    }

    /**
     * Unlike stopDiscover, this keeps the task reference, so a later startDiscover does not start
     * a new task.
     */
    public void clearDiscover() {
        if (mDiscovery != null)
            mDiscovery.cancel();
    }

    @Override
    public List<ConnectorDescriptor> discover() {
        List<BluetoothDevice> devices = new ArrayList<>();
        List<ConnectorDescriptor> descs = new ArrayList<>();

        Set<BluetoothDevice> bondedDevices = mAdapter.getBondedDevices();

        for (BluetoothDevice dev : Tool.emptyIfNull(bondedDevices)) {
            // The device list skips repeated devices, and descs.contains also drops a second
            // device with the same address, since descriptors compare by address.
            if (devices.contains(dev))
                continue;

            devices.add(dev);
            PJSeriesConnectorDescriptor desc = createBluetoothConnectorDescriptor(mAdapter, dev);

            // The null check matters only when an overriding factory returns null.
            if (desc != null && !descs.contains(desc))
                descs.add(desc);
        }

        return descs;
    }

    protected PJSeriesConnectorDescriptor createBluetoothConnectorDescriptor(BluetoothAdapter adapter, BluetoothDevice device) {
        return new PJSeriesConnectorDescriptor(adapter, device);
    }

    private class BluetoothConnectorDiscoveryTask implements Runnable {

        private OnDiscoverConnectorListener mListener;
        /**
         * Devices already handled by this task, kept across passes so each is reported at most
         * once per task.
         */
        private List<BluetoothDevice> mFoundDevices;
        private volatile boolean mCancel = false;

        public BluetoothConnectorDiscoveryTask(OnDiscoverConnectorListener listener) {
            mListener = listener;
        }

        @Override
        public void run() {
            mFoundDevices = new ArrayList<>();

            while (!mCancel) {

                Set<BluetoothDevice> bondedDevices = mAdapter.getBondedDevices();

                for (BluetoothDevice dev : Tool.emptyIfNull(bondedDevices)) {
                    if (mFoundDevices.contains(dev))
                        continue;

                    // Recorded before the name check, so a device first seen without a name is not
                    // reported later even if it gains one.
                    mFoundDevices.add(dev);

                    if (dev.getName() == null)
                        continue;

                    PJSeriesConnectorDescriptor descriptor = createBluetoothConnectorDescriptor(mAdapter, dev);

                    if (descriptor != null && mListener != null)
                        mListener.onDiscover(descriptor);
                }

                try {
                    // One-second pause between polls; an interrupt is logged and the loop goes on
                    // unless it was cancelled.
                    Thread.sleep(1000 * 1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void cancel() {
            mCancel = true;
        }
    }
}
