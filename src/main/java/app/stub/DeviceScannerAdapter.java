package app.stub;

import android.net.Uri;

import com.obvovan.mfc.brprint.v2.dev.DeviceCallback;
import com.obvovan.mfc.brprint.v2.dev.GenericScannerAdapter;
import com.obvovan.mfc.brprint.v2.dev.scan.ScanSettings2;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.scanner.ScanType;

import java.util.ArrayList;
import java.util.List;

import validation.Checks;

/**
 * Scanner adapter backed by an IConnector; it exposes the device's scanner descriptions but never
 * scans.
 */
public class DeviceScannerAdapter implements GenericScannerAdapter {
    private IConnector connector;

    public DeviceScannerAdapter(IConnector connector) {
        this.connector = connector;
    }

    @Override
    public void cancel() {
    }

    @Override
    public CDD.ScannerDescriptionSection getDuplexScannerDescriptionSection() {
        // Duplex capabilities are queried as ADF duplex scanning; a null connector is rejected by
        // Checks.requireNonNull.
        return GcpDescHelper.getScannerDescriptionSection(Checks.requireNonNull(connector), ScanType.ADFDuplexScan);
    }

    @Override
    public CDD.ScannerDescriptionSection getScannerDescriptionSection() {
        // The default scanner description is the flatbed one.
        return GcpDescHelper.getScannerDescriptionSection(Checks.requireNonNull(connector), ScanType.FlatbedScan);
    }

    // This adapter produces no scanned pages.
    @Override
    public List<Uri> scan(ScanSettings2 scanSettings, DeviceCallback deviceCallback) {
        // A new empty list is returned each call, so callers always get a non-null list.
        return new ArrayList<>();
    }
}
