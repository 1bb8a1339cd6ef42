/*
 * Adapts an IConnector to the PrinterScannerAdapter interface without producing scanned pages. The
 * descriptor methods query the connector through GcpDescHelper. scan records the paper source
 * chosen by the job ticket and returns an empty list. The recorded paperSource starts as AUTO and
 * changes only when scan is called.
 */
package app.stub;

import android.net.Uri;

import com.obvovan.mfc.brprint.v2.dev.DeviceCallback;
import com.obvovan.mfc.brprint.v2.dev.scan.PrinterScannerAdapter;
import com.obvovan.mfc.brprint.v2.dev.scan.ScanSettings;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.scanner.ScanPaperSource;
import com.obvovan.sdk.common.device.scanner.ScanType;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import scandata.ScanData;

import validation.Checks;

public class DeviceScannerAdapter implements PrinterScannerAdapter {
    private IConnector connector;
    /**
     * Paper source from the most recent scan call, readable through the generated getter.
     */
    @Getter
    private ScanPaperSource paperSource = ScanPaperSource.AUTO;

    public DeviceScannerAdapter(IConnector connector) {
        this.connector = connector;
    }

    /**
     * There is no running scan to stop, so this does nothing.
     */
    @Override
    public void cancel() {
    }

    @Override
    public CDD.ScannerDescriptionSection getDuplexScannerDescriptionSection() {
        // Duplex capabilities are described with the ADF duplex scan type, while single-sided ones
        // use flatbed.
        return GcpDescHelper.getScannerDescriptionSection(Checks.requireNonNull(connector), ScanType.ADFDuplexScan);
    }

    @Override
    public CDD.ScannerDescriptionSection getScannerDescriptionSection() {
        return GcpDescHelper.getScannerDescriptionSection(Checks.requireNonNull(connector), ScanType.FlatbedScan);
    }

    // No page is scanned, so there is no last page.
    @Override
    public ScanData.PageInfo getLastPage() {
        return null;
    }

    // This adapter produces no scanned pages; it keeps the paper source of the settings it is given.
    @Override
    public List<Uri> scan(ScanSettings scanSettings, DeviceCallback deviceCallback) {
        // The ticket's scan section is mapped onto a fresh ScanJobSettings only to read its
        // paperSource. Checks.requireNonNull is applied to the ticket, to its scan section and to
        // the connector before the mapping.
        paperSource = GcpDescHelper.setToScanParameters(new app.scan.ScanJobSettings(), Checks.requireNonNull(Checks.requireNonNull(scanSettings.getCloudJobTicket()).getScan()), Checks.requireNonNull(connector)).paperSource;
        return new ArrayList<>();
    }
}
