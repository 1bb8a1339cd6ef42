/*
 * Holds capabilities for a GCP printer on top of the inherited PrintCapabilities, adding a printer
 * id, format and content-type codes, feed modes and densities. The constructor replaces every
 * inherited list with an empty ArrayList and sets maxCopyCount to 100. Left unfilled, the
 * converter's list checks skip their ticket items, but its copies check still passes.
 */
package com.obvovan.sdk.gcpprint;

import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.gcpprint.discovery.GCPSeriesPresets;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents printer capabilities.
 */
public class GcpPrintCapabilities extends PrintCapabilities {
    @Override
    public String toString() {
        return "GcpPrintCapabilities(printerid=" + this.getPrinterid() + ", capsFormat=" + this.capsFormat + ", supportContentType=" + this.supportContentType + ", feedModes=" + this.feedModes + ", densities=" + this.densities + ")";
    }

    private static final long serialVersionUID = -1927161720930672480L;

    /**
     * Default codes for capsFormat and supportContentType below.
     */
    private static final int NOT_SUPPROT_PDF = 0;
    private static final int XPS = 1000;
    private String printerid = null;

    public String getPrinterid() {
        return printerid;
    }

    public void setPrinterid(String printerid) {
        this.printerid = printerid;
    }

    public int capsFormat = XPS;
    public int supportContentType = NOT_SUPPROT_PDF;
    /**
     * These refer to the preset lists themselves, so changing one instance's list changes the
     * preset that every other instance shares.
     */
    public List<PrintFeedMode> feedModes = GCPSeriesPresets.GCP_FEEDMODES;
    public List<Integer> densities = GCPSeriesPresets.GCP_DENSITIES;

    public GcpPrintCapabilities() {
        paperSizes = new ArrayList<>();
        mediaTypes = new ArrayList<>();
        colorTypes = new ArrayList<>();
        duplices = new ArrayList<>();
        qualities = new ArrayList<>();
        resolutions = new ArrayList<>();
        margins = new ArrayList<>();
        colorMatchings = new ArrayList<>();
        orientations = new ArrayList<>();
        scales = new ArrayList<>();
        printableContents = new ArrayList<>();
        maxCopyCount = 100;
    }
}
