package com.obvovan.sdk.common.device.scanner;

import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.presets.BrotherDeviceMasterSpec;

import java.io.Serializable;
import java.util.List;

/**
 * The scan function of a device.
 */
public class Scanner implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Only capabilities and longLengthScanSupport start with values; the other references start
     * null and the flags false.
     */
    public ScannerModelType modelType;
    public ScannerModelSize modelSize;
    public ScanCapabilities capabilities = new ScanCapabilities();

    public boolean autoDocumentSizeScanSupport;
    public boolean autoDocumentCropSupport;
    public boolean deviceGroundColorCorrection;
    public boolean deviceWhitePageRemove;
    public boolean multiPaperFeedDetect;
    public ScanLongLengthEdge longLengthScanSupport = ScanLongLengthEdge.NoSupport;
    /** Where a document placed on the glass or in the feeder lies. */
    public HorizontalAlignment modelHorizontalAlignment;
    public VerticalAlignment modelVerticalAlignment;
    /** Known hardware limits of the model. */
    public List<BrotherDeviceMasterSpec.ScanHardwareError> hardwareErrors;
}
