package com.obvovan.mfc.brprint.v2.dev;

import android.net.Uri;

import com.obvovan.mfc.brprint.v2.dev.scan.BrScanException;
import com.obvovan.mfc.brprint.v2.dev.scan.ScanSettings;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.handover.HandOverIOException;

import java.util.List;

/**
 * A device's scanner: its descriptions and a blocking scan that returns the scanned files.
 */
public interface GenericScannerAdapter {

    CDD.ScannerDescriptionSection getScannerDescriptionSection();

    CDD.ScannerDescriptionSection getDuplexScannerDescriptionSection();

    /**
     * Scans with the settings and blocks until the device is done; the scanned files are
     * returned. A device error gives a BrScanException holding the pages saved before it.
     */
    List<Uri> scan(ScanSettings settings, DeviceCallback callback)
            throws InterruptedException, BrScanException, HandOverIOException;

    /**
     * scan blocks its caller, so stopping a scan in progress takes a call from another thread.
     */
    void cancel();
}
