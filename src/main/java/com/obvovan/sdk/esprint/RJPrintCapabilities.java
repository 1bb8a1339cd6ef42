package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;

import java.util.List;

import lombok.Generated;

/**
 * Only sets value for supported list of settings by RJ-series
 */
public class RJPrintCapabilities extends PrintCapabilities {

    private static final long serialVersionUID = 4262527033625760143L;

    public RJPrintCapabilities() {
        paperSizes = RJSeriesPresets.PAPER_SIZES;
        mediaTypes = RJSeriesPresets.MEDIA_TYPES;
        colorTypes = RJSeriesPresets.COLOR_TYPES;
        duplices = RJSeriesPresets.DUPLEX_MODES;
        qualities = RJSeriesPresets.QUALITIES;
        resolutions = RJSeriesPresets.RESOLUTIONS;
        margins = RJSeriesPresets.MARGINS;
        colorMatchings = RJSeriesPresets.COLOR_MATCHINGS;
        orientations = RJSeriesPresets.ORIENTATIONS;
        scales = RJSeriesPresets.SCALES;
        printableContents = RJSeriesPresets.PRINTABLE_CONTENTS;
        maxCopyCount = 100;
        feedModes = RJSeriesPresets.FEED_MODES;
        halftones = RJSeriesPresets.HALFTONES;
        hAlignments = RJSeriesPresets.H_ALIGNMENTS;
        vAlignments = RJSeriesPresets.V_ALIGNMENTS;
        densities = RJSeriesPresets.DENSITIES;
    }

    public List<PrintFeedMode> feedModes;

    public List<PrintHalftone> halftones;
    
    public List<HorizontalAlignment> hAlignments;

    public List<VerticalAlignment> vAlignments;

    public List<Integer> densities;

    @Override
    @Generated
    public String toString() {
        return "RJPrintCapabilities(feedModes=" + feedModes + ", halftones=" + halftones + ", hAlignments="
                + hAlignments + ", vAlignments=" + vAlignments + ", densities=" + densities + ")";
    }
}
