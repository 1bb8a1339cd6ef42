/*
 * Finds paired Bluetooth devices and wraps each one as a QLSeriesConnectorDescriptor, either once
 * via discover() or repeatedly via a background task on a private single-thread executor. The task
 * re-reads the bonded set every second and reports every named device on each pass. Listeners
 * therefore see the same device again and again until stopDiscover or clearDiscover cancels the
 * task. clearDiscover also shuts the executor down, after which no further task can run on it.
 */
package com.obvovan.sdk.bluetooth.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.util.Tool;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class QLSeriesConnectorDiscovery extends ConnectorManager {

    /**
     * Milliseconds clearDiscover waits for the task to end before forcing shutdown.
     */
    private static final int EXECUTOR_AWAIT_TIME = 1000;
    private BluetoothAdapter mAdapter;
    private ExecutorService mExecutor;
    
    private BluetoothConnectorDiscoveryTask mDiscovery = null;

    public QLSeriesConnectorDiscovery(BluetoothAdapter adapter) throws InvalidParameterException {
        if (adapter == null || !adapter.isEnabled())
            throw new InvalidParameterException();

        mAdapter = adapter;
        // With a single thread, at most one task runs at a time; the thread lives until
        // clearDiscover.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void startDiscover(OnDiscoverConnectorListener onDiscoverConnectorListener) {

        // Ignored while a task reference is held.
        if (mDiscovery == null) {
            mDiscovery = new BluetoothConnectorDiscoveryTask(onDiscoverConnectorListener);
            mExecutor.execute(mDiscovery);
        }
    }

    @Override
    public void stopDiscover() {
        // Clearing the reference lets a later startDiscover queue a new task, which waits on the
        // single thread until the old one finishes its pass and sleep.
        if (mDiscovery != null) {
            mDiscovery.cancel();
            mDiscovery = null;
        }
    }

    public void clearDiscover() {
        if (mDiscovery != null)
            mDiscovery.cancel();

        // shutdown lets the cancelled task finish its current pass. If it has not ended within one
        // second, shutdownNow interrupts its sleep, and the loop then exits because the flag is
        // already set.
        mExecutor.shutdown();

        try {
            if (!mExecutor.awaitTermination(EXECUTOR_AWAIT_TIME, TimeUnit.MILLISECONDS)) {
                mExecutor.shutdownNow();
            }
        } catch (Exception e) {
            mExecutor.shutdownNow();
        }
    }

    @Override
    public List<ConnectorDescriptor> discover() {
        List<ConnectorDescriptor> descriptors = new ArrayList<>();

        Set<BluetoothDevice> bondedDevices = mAdapter.getBondedDevices();

        for (BluetoothDevice device : Tool.emptyIfNull(bondedDevices)) {
            QLSeriesConnectorDescriptor descriptor = createBluetoothConnectorDescriptor(device);
            // Descriptors compare by address, so two bonded entries with one address yield a
            // single descriptor.
            if (!descriptors.contains(descriptor)) {
                descriptors.add(descriptor);
            }
        }

        return descriptors;
    }

    private QLSeriesConnectorDescriptor createBluetoothConnectorDescriptor(BluetoothDevice device) {
        return new QLSeriesConnectorDescriptor(device);
    }

    private class BluetoothConnectorDiscoveryTask implements Runnable {

        private OnDiscoverConnectorListener mListener;
        private volatile boolean mCancel = false;

        BluetoothConnectorDiscoveryTask(OnDiscoverConnectorListener listener) {
            mListener = listener;
        }

        @Override
        public void run() {
            // No set of found devices is kept, so each pass reports every named bonded device
            // again.
            while (!mCancel) {
                Set<BluetoothDevice> bondedDevices = mAdapter.getBondedDevices();

                for (BluetoothDevice device : Tool.emptyIfNull(bondedDevices)) {

                    if (device.getName() == null)
                        continue;

                    QLSeriesConnectorDescriptor descriptor = createBluetoothConnectorDescriptor(device);

                    if (mListener != null)
                        mListener.onDiscover(descriptor);
                }

                try {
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
