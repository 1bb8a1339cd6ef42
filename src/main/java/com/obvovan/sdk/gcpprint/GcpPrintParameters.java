/*
 * Holds the print settings for one GCP job on top of the inherited PrintParameters, plus a printer
 * id, format and content-type codes, feed mode and density. The constructor gives every inherited
 * setting a default: A4 plain paper, simplex, black and white, portrait, fit to printable area,
 * photographic quality, 300 x 300 resolution, normal margins, JPEG content, one copy and collate
 * off.
 */
package com.obvovan.sdk.gcpprint;

import com.obvovan.sdk.common.ContentType;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintScale;
import com.obvovan.sdk.print.PrintParameters;

/**
 * Represents printer parameters.
 */
public class GcpPrintParameters extends PrintParameters {
    private static final int NOT_SUPPORT_PDF = 0;
    private static final int XPS = 1000;

    public String printerid = "";
    public int capsFormat = XPS;
    public int supportContentType = NOT_SUPPORT_PDF;
    /**
     * Defaults for the feed mode and density values; the converter shown does not read them.
     */
    public PrintFeedMode feedMode = PrintFeedMode.Free;
    public int density = 5;

    @Override
    public String toString() {
        return "GcpPrintParameters(printerid=" + this.printerid + ", capsFormat=" + this.capsFormat + ", supportContentType=" + this.supportContentType + ", feedMode=" + this.feedMode + ", density=" + this.density + ")";
    }

    public GcpPrintParameters() {
        paperSize = MediaSize.A4;
        mediaType = PrintMediaType.Plain;
        duplex = Duplex.Simplex;
        colorProcessing = ColorProcessing.BlackAndWhite;
        orientation = PrintOrientation.Portrait;
        scale = PrintScale.FitToPrintableArea;
        quality = PrintQuality.Photographic;
        // Equals the converter's 300 dpi fallback, so default margins come out the same whether or
        // not the printer lists this resolution.
        resolution = new Resolution(300, 300);
        margin = PrintMargin.Normal;

        contentType = ContentType.IMAGE_JPEG;
        copies = 1;
        collate = PrintCollate.OFF;
    }
}
