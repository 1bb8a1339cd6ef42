/*
 * Builds a Ticket for a print job from SDK print parameters, adding an item for a setting only
 * when the printer's capabilities list that category as non-empty. Static lookup tables turn SDK
 * enums into ticket strings or section enum types. The quality table is chosen by
 * isFineDefinedAsHigh, which reads the printer's vendor capabilities through the connector.
 * Resolution is written only when isSupportedResolution finds an exact match, and the margin step
 * then reads whatever dpi ended up in the ticket, falling back to 300 when none did.
 */
package com.obvovan.sdk.gcpprint;

import android.util.Pair;

import com.obvovan.sdk.evlatra.PrintTicket;
import com.obvovan.sdk.evlatra.PrinterDescriptionSection;
import com.obvovan.sdk.evlatra.Ticket;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.gcpprint.connector.GcpPrintConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GcpParametersConverter {

    /**
     * Margin sizes in inches, picked by model kind and margin setting; the borderless values are
     * negative, so a borderless ticket gets negative margins.
     */
    public static final double MARGIN_NORMAL_LASER_IN_INCH = 0.16811 ;
    public static final double MARGIN_BORDERLESS_LASER_IN_INCH = -0.15;
    public static final double MARGIN_NORMAL_INKJET_IN_INCH = 0.11811;
    public static final double MARGIN_BORDERLESS_INKJET_IN_INCH = -0.1;
    /**
     * Used for the margin calculation only when no dpi item was written into the ticket.
     */
    public static final int DPI_DEFAULT_H = 300;
    public static final int DPI_DEFAULT_V = 300;

    /**
     * Only three media types are listed, so any other value gives a null value in the
     * PageMediaType item.
     */
    private static final Map<PrintMediaType, String> MEDIA_TYPE_MAP = new HashMap<>();
    static {
        MEDIA_TYPE_MAP.put(PrintMediaType.Plain, "Plain");
        MEDIA_TYPE_MAP.put(PrintMediaType.InkjetPaper, "Inkjet");
        MEDIA_TYPE_MAP.put(PrintMediaType.Photographic, "PhotographicGlossy");
    }

    /**
     * Used when the printer offers no "High" quality option: Draft maps to "Normal", every other
     * listed quality maps to "Photographic".
     */
    private static final Map<PrintQuality, String> QUALITY_MAP = new HashMap<>();
    static {
        QUALITY_MAP.put(PrintQuality.Photographic, "Photographic");
        QUALITY_MAP.put(PrintQuality.WebPage, "Photographic");
        QUALITY_MAP.put(PrintQuality.Draft, "Normal");
        QUALITY_MAP.put(PrintQuality.Document, "Photographic");
    }

    /**
     * Used when isFineDefinedAsHigh is true: the same split as QUALITY_MAP, but the non-draft
     * qualities map to "High".
     */
    private static final Map<PrintQuality, String> HIGH_QUALITY_MAP = new HashMap<>();
    static {
        HIGH_QUALITY_MAP.put(PrintQuality.Photographic, "High");
        HIGH_QUALITY_MAP.put(PrintQuality.WebPage, "High");
        HIGH_QUALITY_MAP.put(PrintQuality.Draft, "Normal");
        HIGH_QUALITY_MAP.put(PrintQuality.Document, "High");
    }

    /**
     * Width and height pairs in microns, e.g. A4 is 210000 x 297000, that is 210 mm x 297 mm; a
     * size missing here makes the lookup return null, and reading .first then throws
     * NullPointerException.
     */
    private static final Map<MediaSize, Pair<Integer, Integer>> MEDIA_SIZE_MAP = new HashMap<>();
    static {
        MEDIA_SIZE_MAP.put(MediaSize.A3, Pair.create(297000, 420000));
        MEDIA_SIZE_MAP.put(MediaSize.A4, Pair.create(210000, 297000));
        MEDIA_SIZE_MAP.put(MediaSize.Index4x6, Pair.create(101600, 152400));
        MEDIA_SIZE_MAP.put(MediaSize.B4, Pair.create(250000, 353000));
        MEDIA_SIZE_MAP.put(MediaSize.B5, Pair.create(176000, 250000));
        MEDIA_SIZE_MAP.put(MediaSize.JISB4, Pair.create(257000, 364000));
        MEDIA_SIZE_MAP.put(MediaSize.JISB5, Pair.create(182000, 257000));
        MEDIA_SIZE_MAP.put(MediaSize.Hagaki, Pair.create(100000, 148000));
        MEDIA_SIZE_MAP.put(MediaSize.PhotoL, Pair.create(89000, 127000));
        MEDIA_SIZE_MAP.put(MediaSize.Ledger, Pair.create(279000, 432000));
        MEDIA_SIZE_MAP.put(MediaSize.Legal, Pair.create(215900, 355600));
        MEDIA_SIZE_MAP.put(MediaSize.Letter, Pair.create(215900, 279400));
        MEDIA_SIZE_MAP.put(MediaSize.Photo2L, Pair.create(127000, 178000));
    }

    private static final Map<Duplex, PrinterDescriptionSection.Duplex.Type> DUPLEX_MAP = new HashMap<>();
    static {
        DUPLEX_MAP.put(Duplex.Simplex, PrinterDescriptionSection.Duplex.Type.NO_DUPLEX);
        DUPLEX_MAP.put(Duplex.FlipOnLongEdge, PrinterDescriptionSection.Duplex.Type.LONG_EDGE);
        DUPLEX_MAP.put(Duplex.FlipOnShortEdge, PrinterDescriptionSection.Duplex.Type.SHORT_EDGE);
    }

    private static final Map<ColorProcessing, PrinterDescriptionSection.Color.Type> COLOR_MAP = new HashMap<>();
    static {
        COLOR_MAP.put(ColorProcessing.FullColor, PrinterDescriptionSection.Color.Type.STANDARD_COLOR);
        COLOR_MAP.put(ColorProcessing.BlackAndWhite, PrinterDescriptionSection.Color.Type.STANDARD_MONOCHROME);
    }

    public static final String COLOR_VENDOR_COLOR = "Color";
    public static final String COLOR_VENDOR_MONO = "Monochrome";

    /**
     * Supplies the color item's vendor_id string, keyed like COLOR_MAP.
     */
    private static final Map<ColorProcessing, String> COLOR_VENDOR_MAP = new HashMap<>();
    static {
        COLOR_VENDOR_MAP.put(ColorProcessing.FullColor, COLOR_VENDOR_COLOR);
        COLOR_VENDOR_MAP.put(ColorProcessing.BlackAndWhite, COLOR_VENDOR_MONO);
    }

    private static final Map<PrintMargin, PrinterDescriptionSection.Margins.Type> MARGIN_MAP = new HashMap<>();
    static {
        MARGIN_MAP.put(PrintMargin.Borderless, PrinterDescriptionSection.Margins.Type.BORDERLESS);
        MARGIN_MAP.put(PrintMargin.Normal, PrinterDescriptionSection.Margins.Type.STANDARD);
    }

    /**
     * Values for the PageBorderless vendor item: "Borderless" or "None".
     */
    private static final Map<PrintMargin, String> BORDERLESS_MAP = new HashMap<>();
    static {
        BORDERLESS_MAP.put(PrintMargin.Borderless, "Borderless");
        BORDERLESS_MAP.put(PrintMargin.Normal, "None");
    }

    private static final Map<PrintOrientation, PrinterDescriptionSection.PageOrientation.Type> ORIENTATION_MAP = new HashMap<>();
    static {
        ORIENTATION_MAP.put(PrintOrientation.Portrait, PrinterDescriptionSection.PageOrientation.Type.PORTRAIT);
        ORIENTATION_MAP.put(PrintOrientation.Landscape, PrinterDescriptionSection.PageOrientation.Type.LANDSCAPE);
        ORIENTATION_MAP.put(PrintOrientation.AutoRotation, PrinterDescriptionSection.PageOrientation.Type.AUTO);
    }

    /**
     * Takes its values from parameters and its gating from capabilities; connector is only used to
     * read vendor capabilities for the quality table, and isModelLaser only selects the margin
     * constants. Returns a new Ticket each call.
     */
    public static Ticket getCjtFromParameters(GcpPrintConnector connector, boolean isModelLaser, GcpPrintCapabilities capabilities, GcpPrintParameters parameters) {
        Ticket cjt = new Ticket();
        cjt.version = "1.0";
        cjt.print = new PrintTicket();

        // The list is always created, so it is empty rather than null when no vendor item applies.
        cjt.print.vendor_ticket_item = new ArrayList<>();
        // A null or empty capability list skips the item entirely, leaving the printer's own
        // default for that setting.
        if (capabilities.mediaTypes != null && capabilities.mediaTypes.size() > 0) {
            PrintTicket.VendorTicketItem mediaType = new PrintTicket.VendorTicketItem();
            mediaType.id = "PageMediaType";
            mediaType.value = MEDIA_TYPE_MAP.get(parameters.mediaType);
            cjt.print.vendor_ticket_item.add(mediaType);
        }
        if (capabilities.qualities != null && capabilities.qualities.size() > 0) {
            // Looked up on every call that reaches this branch, by scanning the vendor capability
            // list.
            boolean fineDifinedAsHigh = isFineDefinedAsHigh(connector);
            PrintTicket.VendorTicketItem quality = new PrintTicket.VendorTicketItem();
            quality.id = "PageOutputQuality";
            if (fineDifinedAsHigh) {
                quality.value = HIGH_QUALITY_MAP.get(parameters.quality);
            } else {
                quality.value = QUALITY_MAP.get(parameters.quality);
            }
            cjt.print.vendor_ticket_item.add(quality);
        }
        if (capabilities.margins != null && capabilities.margins.size() > 0) {
            PrintTicket.VendorTicketItem border = new PrintTicket.VendorTicketItem();
            border.id = "PageBorderless";
            border.value = BORDERLESS_MAP.get(parameters.margin);
            cjt.print.vendor_ticket_item.add(border);
        }

        if (capabilities.paperSizes != null && capabilities.paperSizes.size() > 0) {
            cjt.print.media_size = new PrintTicket.MediaSizeTicketItem();
            // The map is looked up twice, once for each dimension; both read the same pair.
            cjt.print.media_size.width_microns = MEDIA_SIZE_MAP.get(parameters.paperSize).first;
            cjt.print.media_size.height_microns = MEDIA_SIZE_MAP.get(parameters.paperSize).second;
            cjt.print.media_size.is_continuous_feed = false;
            cjt.print.media_size.vendor_id = "";
        }
        // Copies are written whenever the printer reports any maximum; the requested count is not
        // compared with that maximum.
        if (capabilities.maxCopyCount > 0) {
            cjt.print.copies = new PrintTicket.CopiesTicketItem();
            cjt.print.copies.copies = parameters.copies;
        }
        if (capabilities.duplices != null && capabilities.duplices.size() > 0) {
            cjt.print.duplex = new PrintTicket.DuplexTicketItem();
            cjt.print.duplex.type = DUPLEX_MAP.get(parameters.duplex);
        }
        if (capabilities.colorTypes != null && capabilities.colorTypes.size() > 0) {
            cjt.print.color = new PrintTicket.ColorTicketItem();
            cjt.print.color.type = COLOR_MAP.get(parameters.colorProcessing);
            cjt.print.color.vendor_id = COLOR_VENDOR_MAP.get(parameters.colorProcessing);
        }
        if (capabilities.resolutions != null && capabilities.resolutions.size() > 0) {
            // Without an exact width and height match, cjt.print.dpi stays null, which makes the
            // margin step below use the 300 dpi defaults.
            if (isSupportedResolution(capabilities.resolutions, parameters.resolution)) {
                cjt.print.dpi = new PrintTicket.DpiTicketItem();
                cjt.print.dpi.horizontal_dpi = parameters.resolution.width;
                cjt.print.dpi.vertical_dpi = parameters.resolution.height;
                cjt.print.dpi.vendor_id = "";
            }
        }

        // Fit-to-page and margins are set on every ticket, whatever the capabilities say.
        cjt.print.fit_to_page = new PrintTicket.FitToPageTicketItem();
        cjt.print.fit_to_page.type = PrinterDescriptionSection.FitToPage.Type.FIT_TO_PAGE;

        cjt.print.margins = new PrintTicket.MarginsTicketItem();
        double marginSize;
        // Any margin value other than Normal, including null, takes the borderless branch.
        if(PrintMargin.Normal == parameters.margin){
            if(isModelLaser){
                marginSize = MARGIN_NORMAL_LASER_IN_INCH;
            } else{
                marginSize = MARGIN_NORMAL_INKJET_IN_INCH;
            }
        } else {
            if(isModelLaser){
                marginSize = MARGIN_BORDERLESS_LASER_IN_INCH;
            } else{
                marginSize = MARGIN_BORDERLESS_INKJET_IN_INCH;
            }
        }

        // Reads the dpi just written above, so this depends on the resolution block running first.
        int dpiH = (cjt.print.dpi == null) ?  DPI_DEFAULT_H : cjt.print.dpi.horizontal_dpi;
        int dpiV = (cjt.print.dpi == null) ?  DPI_DEFAULT_V : cjt.print.dpi.vertical_dpi;

        // The product is truncated toward zero: a laser with normal margins at 300 dpi gives 300 *
        // 0.16811 = 50.433, stored as 50; borderless inkjet at 300 dpi gives about -30.0, stored
        // as -30. Top and bottom use the horizontal dpi, left and right the vertical dpi, and the
        // result goes into the *_microns fields unchanged.
        int marginV = (int) (dpiH * marginSize);
        int marginH = (int) (dpiV * marginSize);
        cjt.print.margins.left_microns = marginH;
        cjt.print.margins.right_microns = marginH;
        cjt.print.margins.top_microns = marginV;
        cjt.print.margins.bottom_microns = marginV;

        return cjt;
    }

    /**
     * Returns true at the first option whose value is exactly "High" (case-sensitive) under a
     * capability with id PageOutputQuality or psk_PageOutputQuality. A null capability list,
     * select_cap or option list gives false, and a null option value is compared as an empty
     * string.
     */
    static boolean isFineDefinedAsHigh(GcpPrintConnector connector) {
        List<PrinterDescriptionSection.VendorCapability> mVendorCapabilites = connector.getGcpPrinter().mVendorCapabilites;
        if (mVendorCapabilites != null) {
            for (PrinterDescriptionSection.VendorCapability vc : mVendorCapabilites) {
                if ("PageOutputQuality".equals(vc.id) || "psk_PageOutputQuality".equals(vc.id)) {
                    PrinterDescriptionSection.VendorCapability.SelectCapability sc = vc.select_cap;
                    if (sc != null && sc.option != null) {
                        for (PrinterDescriptionSection.VendorCapability.SelectCapability.Option o : sc.option) {
                            String value = (o.value == null) ? "" : o.value;
                            if (value.equals("High")) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Linear scan requiring both width and height to match exactly; an empty list gives false.
     */
    public static boolean isSupportedResolution(List<Resolution> supportedResolutions, Resolution requestResolution) {
        for (Resolution r : supportedResolutions) {
            if (r.height == requestResolution.height && r.width == requestResolution.width) {
                return true;
            }
        }
        return false;
    }
}
