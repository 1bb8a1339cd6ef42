/*
 * Scans for Bluetooth LE devices whose advertisements carry one fixed service UUID, using
 * low-latency mode, and can narrow matches to an exact advertised name. startScan stores the name
 * filter and the result callback in fields that the single shared ScanCallback reads, so a later
 * startScan replaces the filter and callback of an earlier one. Both scanSync variants call
 * startScan on a new thread and wait on a latch for up to the timeout. They then call stopScan and
 * rethrow on the caller's thread any SecurityException captured on the worker thread.
 */
package com.obvovan.ptouch.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.ParcelUuid;

import androidx.annotation.RequiresPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
@SuppressLint("MissingPermission")
class BLEDeviceSearcher {
    private final BluetoothAdapter mBluetoothAdapter;
    private BLEDeviceSearcherCallback mCallback;
    private String mTargetLocalName;
    /**
     * The scan filter admits only advertisements carrying this service UUID, so other devices
     * never reach onScanResult.
     */
    private static final String SUPPORTED_SERVICE = "A76EB9E0-F3AC-4990-84CF-3A94D2426B2B";
    /**
     * Set by a scanSync worker thread and read by the waiting caller; each scanSync clears it
     * first so an old failure is not thrown again.
     */
    private SecurityException mSecurityException;

    @RequiresPermission(android.Manifest.permission.BLUETOOTH_SCAN)
    public BLEDeviceSearcher(BluetoothAdapter adapter) {
        mBluetoothAdapter = adapter;
        mSecurityException = null;
    }

    /**
     * Returns a single filter; the platform reports a device only if it passes this filter.
     */
    private List<ScanFilter> getScanFilter(){
        ScanFilter scanfilter = new ScanFilter.Builder().setServiceUuid(
                ParcelUuid.fromString(SUPPORTED_SERVICE)
        ).build();

        return Arrays.asList(scanfilter);
    }

    private ScanSettings getScanSettings(){
        return new ScanSettings.Builder().setScanMode(
                ScanSettings.SCAN_MODE_LOW_LATENCY
        ).build();
    }

    /**
     * Shared by every scan on this instance and also passed to stopScan, which stops the scan that
     * used this same callback object.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            ScanRecord record = result.getScanRecord();
            // Records without a device name are dropped even when no target name is set.
            if(record == null || record.getDeviceName() == null){
                return;
            }
            // A null target accepts any named device; otherwise the name must match exactly, case
            // included.
            if(mTargetLocalName == null || record.getDeviceName().equals(mTargetLocalName)){
                BLEDeviceSearcherResult found = new BLEDeviceSearcherResult(device, record);
                mCallback.onFound(found);
            }
        }

    };

    /**
     * Returns every distinct device seen before the timeout. The latch is counted down only on a
     * SecurityException, so a normal call always waits the full timeout: a timeout of 3000 returns
     * after about three seconds with everything found.
     */
    public List<BLEDeviceSearcherResult> scanSync(long timeout) {
        mSecurityException = null;
        final List<BLEDeviceSearcherResult> results = new ArrayList<>();
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    startScan(null, new BLEDeviceSearcherCallback() {
                        @Override
                        void onFound(BLEDeviceSearcherResult result) {
                            // contains relies on the equals of BLEDeviceSearcherResult to drop
                            // repeated reports of the same device.
                            if(!results.contains(result)){
                                results.add(result);
                            }
                        }
                    });
                } catch (SecurityException e) {
                    mSecurityException = e;
                    // Releases the caller at once rather than letting it wait out the timeout.
                    countDownLatch.countDown();
                }
            }
        }.start();

        try {
            // An interrupt ends the wait early and is ignored; the scan is still stopped and the
            // results found so far are returned.
            countDownLatch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignore) {
        }

        stopScan();

        if(mSecurityException != null){
            throw mSecurityException;
        }

        return results;
    }

    public void startScan(BLEDeviceSearcherCallback callback){
        startScan(null, callback);
    }

    /**
     * If the adapter supplies no scanner, nothing happens.
     */
    public void stopScan(){
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if(scanner != null) {
            scanner.stopScan(mScanCallback);
        }
    }

    /**
     * The name and callback are stored before the scan starts so that onScanResult sees them. If
     * there is no scanner, no scan runs and no error is raised, so the scanSync variants just time
     * out with no results.
     */
    public void startScan(String localName, BLEDeviceSearcherCallback callback){
        mTargetLocalName = localName;
        mCallback = callback;

        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if(scanner != null) {
            scanner.startScan(getScanFilter(), getScanSettings(), mScanCallback);
        }
    }

    /**
     * Returns the first device whose advertised name equals localName, or any named device when
     * localName is null. It returns early on the first match and returns null if nothing matched
     * before the timeout.
     */
    public BLEDeviceSearcherResult scanSync(final String localName, long timeout) {
        mSecurityException = null;
        final List<BLEDeviceSearcherResult> results = new ArrayList<>();
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    startScan(localName, new BLEDeviceSearcherCallback() {
                        @Override
                        void onFound(BLEDeviceSearcherResult result) {
                            results.add(result);

                            // The first match releases the caller; reports that arrive before
                            // stopScan can still be added, but only element 0 is returned.
                            countDownLatch.countDown();
                        }
                    });
                } catch (SecurityException e) {
                    mSecurityException = e;
                    countDownLatch.countDown();
                }
            }
        }.start();

        try {
            countDownLatch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignore) {
        }
        stopScan();

        if(mSecurityException != null){
            throw mSecurityException;
        }

        if(results.isEmpty()){
            return null;
        }
        else{
            return results.get(0);
        }
    }
}
