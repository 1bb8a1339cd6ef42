/*
 * Holds the settings for a QL-series label print job: the shared PrintParameters fields plus
 * QL-specific ones for feed, halftone, alignment, density, cutting, label choice and SDK print
 * quality. The constructor sets defaults for both, sized for a 103 mm by 164 mm label at 300 dpi,
 * and toString prints only the fields declared here.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.sdk.common.ContentType;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintScale;
import com.obvovan.sdk.common.device.printer.PrinterCase;
import com.obvovan.sdk.print.PrintParameters;

public class QLPrintParameters extends PrintParameters {
    public PrintFeedMode feedMode;
    public PrintHalftone halftone;
    public HorizontalAlignment hAlignment;
    public VerticalAlignment vAlignment;
    /**
     * Print density, 5 by default; no range is enforced in this class.
     */
    public int density;

    public PrinterCase printerCase;
    public boolean cutZeroData;
    /**
     * Stored as the ordinal of a LabelInfo.QL1100 entry, so its meaning depends on that enum's
     * order.
     */
    public int labelNameIndex;
    public boolean isAutoCut;
    public boolean isCutAtEnd;
    /**
     * SDK-level quality, separate from the inherited quality field that the constructor sets to
     * PrintQuality.Document.
     */
    public PrinterInfo.PrintQuality printQuality;

    @Override
    public String toString() {
        // Lists only the QL-specific fields; inherited settings such as paperSize or copies do not
        // appear.
        return "QLPrintParameters(" +
                "feedMode=" + feedMode +
                ", halftone=" + halftone +
                ", hAlignment=" + hAlignment +
                ", vAlignment=" + vAlignment +
                ", density=" + density +

                ", printerCase=" + printerCase +
                ", cutZeroData=" + cutZeroData +
                ", labelNameIndex=" + labelNameIndex +
                ", isAutoCut=" + isAutoCut +
                ", isCutAtEnd=" + isCutAtEnd +
                ", printQuality=" + printQuality +
                ")";
    }

    public QLPrintParameters() {
        this.paperSize = MediaSize.Receipt103MmBy164Mm;
        this.mediaType = PrintMediaType.Plain;
        this.duplex = Duplex.Simplex;
        this.colorProcessing = ColorProcessing.BlackAndWhite;
        this.orientation = PrintOrientation.AutoRotation;
        this.scale = PrintScale.FitToPrintableArea;
        this.quality = PrintQuality.Document;
     // Fixed at 300 by 300 dpi.
     this.resolution = new Resolution(300, 300);
        this.margin = PrintMargin.Normal;
        this.contentType = ContentType.IMAGE_JPEG;
        this.copies = 1;
        // With one copy and collation off, a single print of each page is the default.
        this.collate = PrintCollate.OFF;
        this.feedMode = PrintFeedMode.Free;
        this.halftone = PrintHalftone.Threshold;
        this.hAlignment = HorizontalAlignment.CENTER;
        this.vAlignment = VerticalAlignment.CENTER;
        this.density = 5;
        this.printerCase = PrinterCase.RollCaseOff;
        this.cutZeroData = false;
        // The default label is W103H164, matching the 103 by 164 mm paperSize above; reordering
        // LabelInfo.QL1100 would change this stored number.
        this.labelNameIndex = LabelInfo.QL1100.W103H164.ordinal();
        this.isAutoCut = true;
        this.isCutAtEnd = true;
        // Cutting is on both per label and at the end of the job by default.
        this.printQuality = PrinterInfo.PrintQuality.HIGH_RESOLUTION;
    }
}
