/*
 * Holds RJ-series print settings, adding feed mode, halftone, horizontal and vertical alignment,
 * density and a cutZeroData flag to the base PrintParameters. The constructor gives each base and
 * added field a default value.
 */
package com.obvovan.sdk.esprint;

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
import com.obvovan.sdk.print.PrintParameters;

public class RJPrintParameters extends PrintParameters {

    public PrintFeedMode feedMode;
    public PrintHalftone halftone;
    public HorizontalAlignment hAlignment;
    public VerticalAlignment vAlignment;
    public int density;
    public boolean cutZeroData;

    /**
     * Defaults are A4 plain paper, one-sided, black and white, auto rotation, fit to printable
     * area, 300 by 300 resolution, one uncollated copy, error-diffusion halftone, centered content
     * and density 5. All fields are public, so a caller can change any of them after construction.
     */
    public RJPrintParameters() {
        this.paperSize = MediaSize.A4;
        this.mediaType = PrintMediaType.Plain;
        this.duplex = Duplex.Simplex;
        this.colorProcessing = ColorProcessing.BlackAndWhite;
        this.orientation = PrintOrientation.AutoRotation;
        this.scale = PrintScale.FitToPrintableArea;
        this.quality = PrintQuality.Document;
        this.resolution = new Resolution(300, 300);
        this.margin = PrintMargin.Normal;
        this.contentType = ContentType.IMAGE_JPEG;
        this.copies = 1;
        this.collate = PrintCollate.OFF;
        this.feedMode = PrintFeedMode.Free;
        this.halftone = PrintHalftone.ErrorDiffusion;
        this.hAlignment = HorizontalAlignment.CENTER;
        this.vAlignment = VerticalAlignment.CENTER;
        this.density = 5;
        this.cutZeroData = false;
    }

    @Override
    public String toString() {
        // Lists only the fields this class adds, not inherited ones such as paper size or copies.
        return "RJPrintParameters(feedMode=" + this.feedMode + ", halftone=" + this.halftone + ", hAlignment=" + this.hAlignment + ", vAlignment=" + this.vAlignment + ", density=" + this.density + ", cutZeroData=" + this.cutZeroData + ")";
    }
}
