/*
 * Holds one scan job's choices as public mutable fields: one-sided, A4, automatic paper source,
 * full colour and normal scan mode by default, with automatic size detection and ground colour
 * correction off.
 */
package com.obvovan.sdk.scan;

import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.scanner.ScanPaperSource;
import com.obvovan.sdk.common.device.scanner.ScanSpecialMode;

/**
 * The settings of one scan job.
 */
public class ScanParameters {
    public Duplex duplex = Duplex.Simplex;
    /**
     * Each instance gets its own Resolution of 300 by 300.
     */
    public Resolution resolution = new Resolution(300, 300);
    public MediaSize documentSize = MediaSize.A4;
    public ScanPaperSource paperSource = ScanPaperSource.AUTO;
    public ColorProcessing colorType = ColorProcessing.FullColor;
    public ScanSpecialMode specialScanMode = ScanSpecialMode.NORMAL_SCAN;
    public boolean autoDocumentSizeScan = false;
    public boolean groundColorCorrection = false;
}
