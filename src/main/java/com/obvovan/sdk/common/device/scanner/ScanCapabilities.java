/*
 * Holds the option lists a scanner supports, read through a Scanner's capabilities field. No field
 * has an initializer, so each stays null until it is filled and must be checked before use.
 */
package com.obvovan.sdk.common.device.scanner;

import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * What a scanner supports.
 */
public class ScanCapabilities implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<ScanPaperSource> paperSources;
    /** The document sizes each way of feeding takes. */
    public Map<ScanType, List<MediaSize>> documentSizes;
    public List<Duplex> duplices;
    public List<ColorProcessing> colorTypes;
    public List<Resolution> resolutions;
    /**
     * These are ScanSpecialMode values such as corner or label scans.
     */
    public List<ScanSpecialMode> specialScanModes;
}
