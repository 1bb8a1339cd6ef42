/*
 * Holds fixed, read-only lists of scan paper sources, grouped by which of flatbed, ADF and auto
 * each one includes.
 */
package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.scanner.ScanPaperSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Each list is wrapped in unmodifiableList, so add or set on it throws
 * UnsupportedOperationException; all three lists include AUTO.
 */
public final class ScanPaperSourcePresets {

    /** FlatBed, ADF, Auto */
    public static final List<ScanPaperSource> allSources = Collections.unmodifiableList(Arrays.asList(
        ScanPaperSource.FB,
        ScanPaperSource.ADF,
        ScanPaperSource.AUTO
    ));

    /** ADF, Auto */
    public static final List<ScanPaperSource> automaticSources = Collections.unmodifiableList(Arrays.asList(
        ScanPaperSource.ADF,
        ScanPaperSource.AUTO
    ));

    /** FlatBed, Auto */
    public static final List<ScanPaperSource> flatbedOrAutoSources = Collections.unmodifiableList(Arrays.asList(
        ScanPaperSource.FB,
        ScanPaperSource.AUTO
    ));
}
