package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;

import java.util.List;

import lombok.Generated;

/**
 * Only sets value for supported list of settings by QL-series
 */
public class QLPrintCapabilities extends PrintCapabilities {

    private static final long serialVersionUID = 5834882047280241578L;

    public QLPrintCapabilities() {
        paperSizes = QLSeriesPresets.PAPER_SIZES;
        mediaTypes = QLSeriesPresets.MEDIA_TYPES;
        colorTypes = QLSeriesPresets.COLOR_TYPES;
        duplices = QLSeriesPresets.DUPLEX_MODES;
        qualities = QLSeriesPresets.QUALITIES;
        resolutions = QLSeriesPresets.RESOLUTIONS;
        margins = QLSeriesPresets.MARGINS;
        colorMatchings = QLSeriesPresets.COLOR_MATCHINGS;
        orientations = QLSeriesPresets.ORIENTATIONS;
        scales = QLSeriesPresets.SCALES;
        printableContents = QLSeriesPresets.PRINTABLE_CONTENTS;
        maxCopyCount = 100;
        feedModes = QLSeriesPresets.FEED_MODES;
        halftones = QLSeriesPresets.HALFTONES;
        hAlignments = QLSeriesPresets.H_ALIGNMENTS;
        vAlignments = QLSeriesPresets.V_ALIGNMENTS;
        densities = QLSeriesPresets.DENSITIES;
    }

    public List<PrintFeedMode> feedModes;
    
    public List<PrintHalftone> halftones;
    
    public List<HorizontalAlignment> hAlignments;

    public List<VerticalAlignment> vAlignments;
    
    public List<Integer> densities;

    @Override
    @Generated
    public String toString() {
        return "QLPrintCapabilities(feedModes=" + feedModes + ", halftones=" + halftones + ", hAlignments="
                + hAlignments + ", vAlignments=" + vAlignments + ", densities=" + densities + ")";
    }
}
