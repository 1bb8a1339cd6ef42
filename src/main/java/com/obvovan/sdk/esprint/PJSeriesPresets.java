/*
 * Holds the fixed option lists a PJ-series printer accepts. PJPrintCapabilities copies each list
 * reference into its fields when it is constructed, so every capabilities instance shares these
 * same list objects. Each list is built once in the static initializer and wrapped unmodifiable,
 * so an add or set made through any capabilities object throws UnsupportedOperationException
 * instead of changing the options every other instance sees. Each default set in PJPrintParameters
 * (A4, Plain, BlackAndWhite, Simplex, a 300x300 resolution, ErrorDiffusion, Free, density 5,
 * RollCaseOff, centred alignment) appears in the matching list here.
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
import com.obvovan.sdk.common.device.printer.PrintColorMatching;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintScale;
import com.obvovan.sdk.common.device.printer.PrinterCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PJSeriesPresets {
    public final static List<MediaSize> PAPER_SIZES;
    public final static List<PrintMediaType> MEDIA_TYPES;
    public final static List<ColorProcessing> COLOR_TYPES;
    public final static List<Duplex> DUPLEX_MODES;
    public final static List<PrintQuality> QUALITIES;
    public final static List<Resolution> RESOLUTIONS;
    public final static List<PrintMargin> MARGINS;
    public final static List<PrintColorMatching> COLOR_MATCHINGS;
    public final static List<PrintOrientation> ORIENTATIONS;
    public final static List<PrintScale> SCALES;
    public final static List<ContentType> PRINTABLE_CONTENTS;
    public final static List<PrintCollate> COLLATE_MODES;
    public final static List<VerticalAlignment> V_ALIGNMENTS;
    public final static List<HorizontalAlignment> H_ALIGNMENTS;
    public final static List<PrintHalftone> HALFTONES;
    public final static List<PrintFeedMode> FEED_MODES;
    public final static List<Integer> DENSITIES;
    public final static List<PrinterCase> PRINTER_CASES;

    static {
        PAPER_SIZES = Collections.unmodifiableList(Arrays.asList(
                MediaSize.A4,
                MediaSize.Letter,
                MediaSize.Legal
        ));

        // Collections.singletonList is already immutable, so for the one-entry lists the outer
        // wrap adds no restriction and only keeps them built the same way as the rest.
        MEDIA_TYPES = Collections.unmodifiableList(
                Collections.singletonList(
                        PrintMediaType.Plain
                )
        );

        COLOR_TYPES = Collections.unmodifiableList(
                Collections.singletonList(
                        ColorProcessing.BlackAndWhite
                )
        );

        DUPLEX_MODES = Collections.unmodifiableList(
                Collections.singletonList(
                        Duplex.Simplex
                )
        );

        QUALITIES = Collections.unmodifiableList(Arrays.asList(
                PrintQuality.Draft,
                PrintQuality.Document,
                PrintQuality.WebPage,
                PrintQuality.Photographic
        ));

        // Offers two resolutions, 150x150 and 300x300, and PJPrintParameters defaults to the
        // higher one.
        RESOLUTIONS = Collections.unmodifiableList(Arrays.asList(
                new Resolution(150, 150),
                new Resolution(300, 300)
        ));

        MARGINS = Collections.unmodifiableList(
                Collections.singletonList(
                        PrintMargin.Normal
                )
        );

        COLOR_MATCHINGS = Collections.unmodifiableList(
                Collections.singletonList(
                        PrintColorMatching.ContentOriginal
                )
        );

        ORIENTATIONS = Collections.unmodifiableList(
                Collections.singletonList(
                        PrintOrientation.AutoRotation
                )
        );

        SCALES = Collections.unmodifiableList(
                Collections.singletonList(
                        PrintScale.FitToPrintableArea
                )
        );

        PRINTABLE_CONTENTS = Collections.unmodifiableList(
                Collections.singletonList(
                        ContentType.IMAGE_JPEG
                )
        );

        // Collate can be switched OFF or ON, and PJPrintParameters starts with OFF.
        COLLATE_MODES = Collections.unmodifiableList(Arrays.asList(
                PrintCollate.OFF,
                PrintCollate.ON
        ));

        V_ALIGNMENTS = Collections.unmodifiableList(Collections.singletonList(
                VerticalAlignment.CENTER
        ));

        H_ALIGNMENTS = Collections.unmodifiableList(Collections.singletonList(
                HorizontalAlignment.CENTER
        ));

        // Offers three halftone methods, including the ErrorDiffusion default.
        HALFTONES = Collections.unmodifiableList(Arrays.asList(
                PrintHalftone.PatternDither,
                PrintHalftone.ErrorDiffusion,
                PrintHalftone.Threshold
        ));

        // Offers four feed modes, and PJPrintParameters starts with Free.
        FEED_MODES = Collections.unmodifiableList(Arrays.asList(
                PrintFeedMode.Free,
                PrintFeedMode.FixedPage,
                PrintFeedMode.EndOfPage,
                PrintFeedMode.EndOfPageRetract
        ));

        // Built as an anonymous ArrayList subclass whose instance initializer fills the list
        // before it is wrapped. The code runs in a static context, so the subclass holds no outer
        // instance.
        DENSITIES = Collections.unmodifiableList(new ArrayList<Integer>(){

            // Declared because ArrayList is Serializable, and so is this anonymous subclass.
            private static final long serialVersionUID = 1L;
            private static final int DENSITY_MAX = 10;
            {
                // The bound is exclusive, so i runs from 0 to 9 and the list holds ten values, 0
                // through 9. DENSITY_MAX itself (10) is not included, and the default density of 5
                // falls inside this range.
                for(int i = 0; i < DENSITY_MAX; i++){
                    add(i);
                }
            }
            
        });

        // Roll case off is the only printer case offered.
        PRINTER_CASES = Collections.unmodifiableList(
            Collections.singletonList(PrinterCase.RollCaseOff)
        );

    }
}
