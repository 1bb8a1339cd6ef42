package com.obvovan.mfc.brprint.v2.dev.scan;

import com.obvovan.mfc.brprint.v2.dev.GenericScannerAdapter;
import com.obvovan.sdk.common.device.scanner.ScanPaperSource;

import scandata.ScanData;

/**
 * A scanner built into a printer, which also tells where the last pages came from.
 */
public interface PrinterScannerAdapter extends GenericScannerAdapter {

    /**
     * Where the last pages came from, such as FB or ADF.
     */
    ScanPaperSource getPaperSource();

    ScanData.PageInfo getLastPage();
}
