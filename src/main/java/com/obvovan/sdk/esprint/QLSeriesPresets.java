/*
 * Holds, as static constants, the fixed sets of settings a QL-series printer accepts, one list per
 * print setting. Every list is built once when the class loads and then only read. The density
 * list is filled in a loop in the static initializer, while the others are written out directly.
 * The lists match the RJ presets except for paper size.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.ContentType;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintColorMatching;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintScale;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Supported-value lists for QL-series printers. Each list is unmodifiable and shared by every
 * QLPrintCapabilities instance. The defaults of QLPrintParameters are in every list.
 */
public class QLSeriesPresets {
    /**
     * This list holds a single paper size, where the RJ list holds three. Arrays.asList alone
     * would still allow set() on its backing array, so the unmodifiable wrapper is what makes the
     * list read-only.
     */
    public final static List<MediaSize> PAPER_SIZES = Collections.unmodifiableList(Arrays.asList(MediaSize.Receipt103MmBy164Mm));
    /**
     * singletonList already rejects every change, so the one-value lists need no extra wrapper.
     * With one entry, a setting leaves exactly one accepted value.
     */
    public final static List<PrintMediaType> MEDIA_TYPES = Collections.singletonList(PrintMediaType.Plain);
    public final static List<ColorProcessing> COLOR_TYPES = Collections.singletonList(ColorProcessing.BlackAndWhite);
    public final static List<Duplex> DUPLEX_MODES = Collections.singletonList(Duplex.Simplex);
    /**
     * There are four qualities, kept in the order written. A caller that indexes into the list
     * relies on this order.
     */
    public final static List<PrintQuality> QUALITIES = Collections.unmodifiableList(Arrays.asList(
            PrintQuality.Draft, PrintQuality.Document, PrintQuality.WebPage, PrintQuality.Photographic));
    /**
     * The two Resolution objects are created once, and the same instances are returned to every
     * reader of the list.
     */
    public final static List<Resolution> RESOLUTIONS = Collections.unmodifiableList(Arrays.asList(
            new Resolution(203, 203), new Resolution(300, 300)));
    public final static List<PrintMargin> MARGINS = Collections.singletonList(PrintMargin.Normal);
    public final static List<PrintColorMatching> COLOR_MATCHINGS = Collections.singletonList(PrintColorMatching.ContentOriginal);
    public final static List<PrintOrientation> ORIENTATIONS = Collections.singletonList(PrintOrientation.AutoRotation);
    public final static List<PrintScale> SCALES = Collections.singletonList(PrintScale.FitToPrintableArea);
    public final static List<ContentType> PRINTABLE_CONTENTS = Collections.singletonList(ContentType.IMAGE_JPEG);
    public final static List<VerticalAlignment> V_ALIGNMENTS = Collections.singletonList(VerticalAlignment.CENTER);
    public final static List<HorizontalAlignment> H_ALIGNMENTS = Collections.singletonList(HorizontalAlignment.CENTER);
    public final static List<PrintHalftone> HALFTONES = Collections.unmodifiableList(Arrays.asList(
            PrintHalftone.PatternDither, PrintHalftone.ErrorDiffusion, PrintHalftone.Threshold));
    public final static List<PrintFeedMode> FEED_MODES = Collections.singletonList(PrintFeedMode.Free);
    /** 0 through 9; the default density 5 is inside. */
    public final static List<Integer> DENSITIES;

    static {
        // A local ArrayList is filled first and wrapped afterwards. This way the blank final
        // DENSITIES is assigned exactly once, as the language requires.
        List<Integer> densities = new ArrayList<>();
        // The loop adds ten entries in ascending order, so each value equals its index.
        for (int i = 0; i < 10; i++) {
            densities.add(i);
        }
        // After wrapping, an add or set on DENSITIES throws UnsupportedOperationException. The
        // local ArrayList is not reachable from outside the block, so nothing can change the list
        // behind the wrapper.
        DENSITIES = Collections.unmodifiableList(densities);
    }
}
