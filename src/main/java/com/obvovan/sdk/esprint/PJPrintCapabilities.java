package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrinterCase;

import java.util.List;

import lombok.Generated;

/**
 * Only sets value for supported list of settings by PJ-series
 * Default settings correspond to Default ones in {@link PJPrintParameters}
 */
public class PJPrintCapabilities extends PrintCapabilities {

    private static final long serialVersionUID = 5834882047280241578L;

    public PJPrintCapabilities() {
        paperSizes = PJSeriesPresets.PAPER_SIZES;
        mediaTypes = PJSeriesPresets.MEDIA_TYPES;
        colorTypes = PJSeriesPresets.COLOR_TYPES;
        duplices = PJSeriesPresets.DUPLEX_MODES;
        qualities = PJSeriesPresets.QUALITIES;
        resolutions = PJSeriesPresets.RESOLUTIONS;
        margins = PJSeriesPresets.MARGINS;
        colorMatchings = PJSeriesPresets.COLOR_MATCHINGS;
        orientations = PJSeriesPresets.ORIENTATIONS;
        scales = PJSeriesPresets.SCALES;
        printableContents = PJSeriesPresets.PRINTABLE_CONTENTS;
        maxCopyCount = 100;
        feedModes = PJSeriesPresets.FEED_MODES;
        halftones = PJSeriesPresets.HALFTONES;
        hAlignments = PJSeriesPresets.H_ALIGNMENTS;
        vAlignments = PJSeriesPresets.V_ALIGNMENTS;
        densities = PJSeriesPresets.DENSITIES;
        printerCase = PJSeriesPresets.PRINTER_CASES;
    }

    public List<PrintFeedMode> feedModes;
    
    public List<PrintHalftone> halftones;
    
    public List<HorizontalAlignment> hAlignments;

    public List<VerticalAlignment> vAlignments;
    
    public List<Integer> densities;

    public List<PrinterCase> printerCase;

    @Override
    @Generated
    public String toString() {
        return "PJPrintCapabilities(feedModes=" + feedModes + ", halftones=" + halftones + ", hAlignments="
                + hAlignments + ", vAlignments=" + vAlignments + ", densities=" + densities + ", printerCase="
                + printerCase + ")";
    }
}
