/*
 * A plain mutable holder of one print job's settings. PrintJob checks these settings against the
 * printer's capabilities and passes them to the page description builder. Each field starts at a
 * default, so a new object describes one uncollated copy of an A4 JPEG on plain paper, in black
 * and white at 300 by 300 dpi, fitted to the printable area with automatic rotation and normal
 * margins.
 */
package com.obvovan.sdk.print;

import com.obvovan.sdk.common.ContentType;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.CustomScale;
import com.obvovan.sdk.common.device.printer.PageOffset;
import com.obvovan.sdk.common.device.printer.PaperEjectionTray;
import com.obvovan.sdk.common.device.printer.PaperFeedingTray;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintColorMatching;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintScale;

/**
 * The settings of one print job. The defaults print one copy of an A4 JPEG in black and white at
 * 300 dpi.
 */
public class PrintParameters {
    public MediaSize paperSize = MediaSize.A4;
    public PrintMediaType mediaType = PrintMediaType.Plain;
    public Duplex duplex = Duplex.Simplex;
    public ColorProcessing colorProcessing = ColorProcessing.BlackAndWhite;
    public PrintOrientation orientation = PrintOrientation.AutoRotation;
    public PrintScale scale = PrintScale.FitToPrintableArea;
    /**
     * No default: it stays null unless set.
     */
    public CustomScale customScale;
    /**
     * No offset in either direction by default.
     */
    public PageOffset pageOffset = new PageOffset(0, 0);
    public PrintQuality quality = PrintQuality.Document;
    /**
     * Horizontal and vertical resolution of 300 each.
     */
    public Resolution resolution = new Resolution(300, 300);
    public PrintMargin margin = PrintMargin.Normal;
    /**
     * Whether this type is an image decides, together with the printer's format, whether
     * usesPwgRaster2 chooses PWG raster 2.
     */
    public ContentType contentType = ContentType.IMAGE_JPEG;
    /**
     * verify rejects a count above the printer's maxCopyCount whenever that limit is positive.
     */
    public int copies = 1;
    public PrintCollate collate = PrintCollate.OFF;
    public PrintColorMatching colorMatching = PrintColorMatching.ContentOriginal;
    public PrintColorMatching cdLabelColorMatching = PrintColorMatching.ContentOriginal;
    public PaperFeedingTray feedingTray = PaperFeedingTray.AutoTray;
    public PaperEjectionTray ejectionTray = PaperEjectionTray.Unknown;
    /** Whether the standard tray takes over when the chosen output tray is full. */
    public boolean useStdTrayWhenFull;
}
