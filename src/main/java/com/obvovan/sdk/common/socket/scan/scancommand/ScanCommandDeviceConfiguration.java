package com.obvovan.sdk.common.socket.scan.scancommand;

import com.obvovan.sdk.common.device.scanner.ScanSpecialMode;

import java.util.ArrayList;
import java.util.List;

/**
 * What the scanner reported about itself: the special scan modes it offers.
 */
public class ScanCommandDeviceConfiguration {
    public List<ScanSpecialMode> SpecialScanModes = new ArrayList<>();

    /** The settings, with a special mode the scanner does not offer replaced by a normal scan. */
    public ScanCommandContext validate(ScanCommandContext context) {
        // A null list leaves the mode unchanged. The context is changed in place and also
        // returned.
        if (SpecialScanModes != null && !SpecialScanModes.contains(context.special)) {
            context.special = ScanSpecialMode.NORMAL_SCAN;
        }
        return context;
    }
}
