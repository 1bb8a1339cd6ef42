/*
 * Converts a printer's cloud-print capability description into a GcpPrintCapabilities object,
 * using static lookup tables that map PPD and XPS option strings alike onto the SDK's own enums.
 * getSdkCapsFromCdd walks the standard sections (paper size, color, duplex, orientation, margins,
 * copies, dpi) first and the vendor capabilities after, because its print-quality rule reads the
 * paper sizes already collected. A value with no table entry is handed to add as null. When a
 * printer section exists but yields no margins, the result falls back to a single Normal margin.
 */
package com.obvovan.sdk.gcpprint;

import com.obvovan.sdk.evlatra.BasePrinterInfo;
import com.obvovan.sdk.evlatra.PrinterDescriptionSection;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintQuality;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GcpCapabilitiesConverter {

    // XPS結合項目のVendorID
    public static final String ID_XPS_PRINTQUALITY = "psk_PageOutputQuality";
    public static final String ID_XPS_PAGEBORDERLESS = "psk_PageBorderless";
    public static final String ID_XPS_PRINTMEDIATYPE = "psk_PageMediaType";

    // PPD結合項目のVendorID
    public static final String ID_PRINTQUALITY = "PageOutputQuality";
    public static final String ID_PAGEBORDERLESS = "PageBorderless";
    public static final String ID_PRINTMEDIATYPE = "PageMediaType";

    // その他押さえておくべき項目
    public static final String ATTRIB_IN_TAG_BROTER_FORMAL_MODEL = "Brother";

    // 設定可能なBorderless値（PPD＆XPS共通）
    public static final String VALUE_XPS_PAGEBORDERLESS_BORDERLESS = "psk_Borderless";
    public static final String VALUE_XPS_PAGEBORDERLESS_NORMAL = "psk_None";

    /**
     * Both the PPD and the XPS spelling of each borderless value are keys of MARGIN_STRING_MAP, so
     * either form from a printer yields the same PrintMargin.
     */
    public static final String VALUE_PAGEBORDERLESS_BORDERLESS = "Borderless";
    public static final String VALUE_PAGEBORDERLESS_NORMAL = "None";

    // 設定可能な印刷品質値　PPD
    public static final String VALUE_PRINTQUALITY_NORMAL = "Normal";
    public static final String VALUE_PRINTQUALITY_FINE = "Photographic";
    /**
     * High has no QUALITY_MAP entry; getSdkCapsFromCdd handles it in its photo branch with the
     * Photographic values, so it is never looked up.
     */
    public static final String VALUE_PRINTQUALITY_HIGH = "High";

    // 設定可能な印刷品質値　XPS
    public static final String VALUE_XPS_PRINTQUALITY_DRAFT = "psk_Draft";
    public static final String VALUE_XPS_PRINTQUALITY_TEXT = "psk_Text";
    public static final String VALUE_XPS_PRINTQUALITY_NORMAL = "psk_Normal";
    public static final String VALUE_XPS_PRINTQUALITY_FINE = "psk_Photographic";
    public static final String VALUE_XPS_PRINTQUALITY_HIGH = "psk_High";
    /**
     * Matched literally, without the psk_ prefix the other XPS values carry; getSdkCapsFromCdd
     * counts it among the fine-quality values.
     */
    public static final String VALUE_XPS_PRINTQUALITY_WEBPAGE_FINE = "Web_Photographic";

    // 設定可能なメディアタイプ値 PPD
    public static final String VALUE_PRINTMEDIATYPE_PLAIN = "Plain";//普通紙
    public static final String VALUE_PRINTMEDIATYPE_INKJET = "Inkjet";//インクジェット紙
    public static final String VALUE_PRINTMEDIATYPE_GLOSSY = "PhotographicGlossy";//光沢紙

    // 設定可能なメディアタイプ値 XPS
    public static final String VALUE_XPS_PRINTMEDIATYPE_PLAIN = "psk_Plain";//普通紙
    public static final String VALUE_XPS_PRINTMEDIATYPE_GLOSSY = "psk_PhotographicGlossy";//光沢紙



    /**
     * Google Cloud print capabilities map to usual capabilities.
     */
    private static final Map<
            PrinterDescriptionSection.Color.Type, ColorProcessing> COLOR_MAP = new HashMap<>();
    private static final Map<
            PrinterDescriptionSection.Duplex.Type, Duplex> DUPLEX_MAP = new HashMap<>();
    private static final Map<
            PrinterDescriptionSection.PageOrientation.Type, PrintOrientation> ORIENTATION_MAP
            = new HashMap<>();
    private static final Map<
            PrinterDescriptionSection.Margins.Type, PrintMargin> MARGIN_MAP = new HashMap<>();
    /**
     * Keyed by option strings rather than enum types like MARGIN_MAP, because borderless support
     * also arrives through vendor capabilities.
     */
    private static final Map<
            String, PrintMargin> MARGIN_STRING_MAP = new HashMap<>();
    private static final Map<
            PrinterDescriptionSection.MediaSize.Name, MediaSize> MEDIASIZE_MAP = new HashMap<>();
    /**
     * Several keys collapse onto one value: Normal, psk_Normal, psk_Draft and psk_Text all become
     * Draft.
     */
    private static final Map<
            String, PrintQuality> QUALITY_MAP = new HashMap<>();
    private static final Map<
            String, PrintMediaType> MEDIATYPE_MAP = new HashMap<>();
    static {
        // The tables are filled once when the class initializes; nothing in this class changes
        // them afterwards.
        COLOR_MAP.put(PrinterDescriptionSection.Color.Type.STANDARD_COLOR,
                ColorProcessing.FullColor);
        COLOR_MAP.put(PrinterDescriptionSection.Color.Type.STANDARD_MONOCHROME,
                ColorProcessing.BlackAndWhite);

        DUPLEX_MAP.put(PrinterDescriptionSection.Duplex.Type.NO_DUPLEX, Duplex.Simplex);
        DUPLEX_MAP.put(PrinterDescriptionSection.Duplex.Type.LONG_EDGE, Duplex.FlipOnLongEdge);
        DUPLEX_MAP.put(PrinterDescriptionSection.Duplex.Type.SHORT_EDGE, Duplex.FlipOnShortEdge);

        ORIENTATION_MAP.put(PrinterDescriptionSection.PageOrientation.Type.PORTRAIT,
                PrintOrientation.Portrait);
        ORIENTATION_MAP.put(PrinterDescriptionSection.PageOrientation.Type.LANDSCAPE,
                PrintOrientation.Landscape);
        ORIENTATION_MAP.put(PrinterDescriptionSection.PageOrientation.Type.AUTO,
                PrintOrientation.AutoRotation);

        MARGIN_MAP.put(PrinterDescriptionSection.Margins.Type.BORDERLESS,
                PrintMargin.Borderless);
        MARGIN_MAP.put(PrinterDescriptionSection.Margins.Type.STANDARD,
                PrintMargin.Normal);

        MARGIN_STRING_MAP.put(VALUE_PAGEBORDERLESS_NORMAL, PrintMargin.Normal);
        MARGIN_STRING_MAP.put(VALUE_XPS_PAGEBORDERLESS_NORMAL, PrintMargin.Normal);
        MARGIN_STRING_MAP.put(VALUE_PAGEBORDERLESS_BORDERLESS, PrintMargin.Borderless);
        MARGIN_STRING_MAP.put(VALUE_XPS_PAGEBORDERLESS_BORDERLESS, PrintMargin.Borderless);

        // MediaSize
        MEDIASIZE_MAP.put(PrinterDescriptionSection.MediaSize.Name.ISO_A3, MediaSize.A3);
        MEDIASIZE_MAP.put(PrinterDescriptionSection.MediaSize.Name.ISO_A4, MediaSize.A4);
        MEDIASIZE_MAP.put(PrinterDescriptionSection.MediaSize.Name.NA_INDEX_4X6, MediaSize.Index4x6);
        MEDIASIZE_MAP.put(PrinterDescriptionSection.MediaSize.Name.ISO_B4, MediaSize.B4);
        MEDIASIZE_MAP.put(PrinterDescriptionSection.MediaSize.Name.ISO_B5, MediaSize.B5);
        MEDIASIZE_MAP.put(PrinterDescriptionSection.MediaSize.Name.JIS_B4, MediaSize.JISB4);
        MEDIASIZE_MAP.put(PrinterDescriptionSection.MediaSize.Name.JIS_B5, MediaSize.JISB5);
        MEDIASIZE_MAP.put(PrinterDescriptionSection.MediaSize.Name.JPN_HAGAKI, MediaSize.Hagaki);
        // Any CUSTOM size is reported as PhotoL, so a printer listing a custom size counts as
        // supporting an L size in the print-quality check.
        MEDIASIZE_MAP.put(PrinterDescriptionSection.MediaSize.Name.CUSTOM, MediaSize.PhotoL);
        MEDIASIZE_MAP.put(PrinterDescriptionSection.MediaSize.Name.NA_LEDGER, MediaSize.Ledger);
        MEDIASIZE_MAP.put(PrinterDescriptionSection.MediaSize.Name.NA_LEGAL, MediaSize.Legal);
        MEDIASIZE_MAP.put(PrinterDescriptionSection.MediaSize.Name.NA_LETTER, MediaSize.Letter);

        // Photo2L is one of the four sizes the print-quality check looks for.
        MEDIASIZE_MAP.put(PrinterDescriptionSection.MediaSize.Name.NA_5X7, MediaSize.Photo2L);

        // The key 'Normal' is used by PPD capabilities.
        QUALITY_MAP.put(VALUE_PRINTQUALITY_NORMAL, PrintQuality.Draft);
        QUALITY_MAP.put(VALUE_XPS_PRINTQUALITY_NORMAL, PrintQuality.Draft);
        QUALITY_MAP.put(VALUE_XPS_PRINTQUALITY_DRAFT, PrintQuality.Draft);
        QUALITY_MAP.put(VALUE_XPS_PRINTQUALITY_TEXT, PrintQuality.Draft);
        // The key 'VALUE_PRINTQUALITY_FINE' is used by PPD capabilities.
        QUALITY_MAP.put(VALUE_PRINTQUALITY_FINE, PrintQuality.Photographic);
        QUALITY_MAP.put(VALUE_XPS_PRINTQUALITY_FINE, PrintQuality.Photographic);
        // getSdkCapsFromCdd routes psk_High, Photographic, psk_Photographic and Web_Photographic
        // to its photo branch before any lookup, so these entries are not consulted there.
        QUALITY_MAP.put(VALUE_XPS_PRINTQUALITY_HIGH, PrintQuality.Document);
        QUALITY_MAP.put(VALUE_XPS_PRINTQUALITY_WEBPAGE_FINE, PrintQuality.WebPage);

        // The key 'VALUE_PRINTMEDIATYPE_PLAIN' is used by PPD capabilities.
        MEDIATYPE_MAP.put(VALUE_PRINTMEDIATYPE_PLAIN, PrintMediaType.Plain);
        MEDIATYPE_MAP.put(VALUE_XPS_PRINTMEDIATYPE_PLAIN, PrintMediaType.Plain);
        // The key 'VALUE_PRINTMEDIATYPE_INKJET' is used by PPD capabilities.
        MEDIATYPE_MAP.put(VALUE_PRINTMEDIATYPE_INKJET, PrintMediaType.InkjetPaper);
        // The key 'VALUE_PRINTMEDIATYPE_GLOSSY' is used by PPD capabilities.
        MEDIATYPE_MAP.put(VALUE_PRINTMEDIATYPE_GLOSSY, PrintMediaType.Photographic);
        MEDIATYPE_MAP.put(VALUE_XPS_PRINTMEDIATYPE_GLOSSY, PrintMediaType.Photographic);

    }


    /**
     * Makes usual capabilities object from cdd capabilities and shared country spec.
     * @param base Cdd capabilities.
     * @param spec country spec.
     * @return usual capabilities.
     */
    public static GcpPrintCapabilities getSdkCapsFromCdd(
            BasePrinterInfo.BasePrinters base, CountrySpec spec) {
        // Both return statements return this object, so the caller never receives null.
        GcpPrintCapabilities caps = new GcpPrintCapabilities();
        // base and base.capabilities are dereferenced without checks; either being null throws
        // NullPointerException.
        PrinterDescriptionSection section = base.capabilities.printer;
        if (section == null) {
            // This early return also skips the copy-count assignment and the Normal margin default
            // at the end, so the caller gets caps exactly as constructed.
            return caps;
        }
        // Paper sizes must be gathered before the vendor loop, because the quality branch reads
        // caps.paperSizes to decide whether Photographic is offered.
        if (section.media_size != null && section.media_size.option != null) {
            for (PrinterDescriptionSection.MediaSize.Option option : section.media_size.option) {
                // HashMap.get returns null for a size name with no entry, and that null is what
                // gets added.
                caps.paperSizes.add(MEDIASIZE_MAP.get(option.name));
            }
        }
        if (section.color != null && section.color.option != null) {
            for (PrinterDescriptionSection.Color.Option option : section.color.option) {
                caps.colorTypes.add(COLOR_MAP.get(option.type));
            }
        }
        if (section.duplex != null && section.duplex.option != null) {
            for (PrinterDescriptionSection.Duplex.Option option : section.duplex.option) {
                caps.duplices.add(DUPLEX_MAP.get(option.type));
            }
        }
        if (section.page_orientation != null && section.page_orientation.option != null) {
            for (PrinterDescriptionSection.PageOrientation.Option option : section.page_orientation.option) {
                caps.orientations.add(ORIENTATION_MAP.get(option.type));
            }
        }
        if (section.margins != null && section.margins.option != null) {
            for (PrinterDescriptionSection.Margins.Option option : section.margins.option) {
                caps.margins.add(MARGIN_MAP.get(option.type));
            }
        }
        if (section.copies != null) {
            // A copies section takes its max as is; without one the limit is 1.
            caps.maxCopyCount = section.copies.max;
        } else {
            caps.maxCopyCount = 1;
        }
        // Like the other sections, a dpi section without options adds no resolutions.
        if (section.dpi != null && section.dpi.option != null) {
            for (PrinterDescriptionSection.Dpi.Option option : section.dpi.option) {
                // Horizontal dpi is passed first and vertical dpi second.
                caps.resolutions.add(
                        new Resolution(option.horizontal_dpi, option.vertical_dpi));
            }
        }

        if (section.vendor_capability != null) {
            // Each entry is matched by its PPD or XPS id; entries with any other id are ignored.
            for (PrinterDescriptionSection.VendorCapability vendor : section.vendor_capability) {
                if (ID_PRINTMEDIATYPE.equals(vendor.id) || ID_XPS_PRINTMEDIATYPE.equals(vendor.id)) {
                    final PrinterDescriptionSection.VendorCapability.SelectCapability selectCap = vendor.select_cap;
                    if (selectCap != null && selectCap.option != null) {
                        for (PrinterDescriptionSection.VendorCapability.SelectCapability.Option option : selectCap.option) {
                            // A null value is replaced by an empty string, which is not a key, so
                            // a missing value yields null just as an unknown one does.
                            caps.mediaTypes.add(MEDIATYPE_MAP.get(option.value != null ? option.value : ""));
                        }
                    }
                } else if (ID_PRINTQUALITY.equals(vendor.id) || ID_XPS_PRINTQUALITY.equals(vendor.id)){
                    final PrinterDescriptionSection.VendorCapability.SelectCapability selectCap = vendor.select_cap;
                    if (selectCap != null && selectCap.option != null) {
                        for (PrinterDescriptionSection.VendorCapability.SelectCapability.Option option : selectCap.option) {
                            String value = option.value == null ? "" : option.value;
                            // Each fine option adds Document and WebPage, plus Photographic when
                            // an L-type size is present. Example: options psk_Normal and
                            // psk_Photographic with paper sizes A4 and Hagaki give Draft,
                            // Document, WebPage, Photographic; two fine options add the set twice.
                            if (value.equals(VALUE_PRINTQUALITY_FINE) || value.equals(VALUE_XPS_PRINTQUALITY_FINE) || value.equals(VALUE_XPS_PRINTQUALITY_HIGH) || value.equals(VALUE_XPS_PRINTQUALITY_WEBPAGE_FINE) ||  value.equals(VALUE_PRINTQUALITY_HIGH)) {
                                // PhotoL appears here when the printer listed a CUSTOM size,
                                // because of the MEDIASIZE_MAP entry.
                                boolean bL = caps.paperSizes.contains(MediaSize.PhotoL);
                                boolean b2L = caps.paperSizes.contains(MediaSize.Photo2L);
                                boolean bHagaki = caps.paperSizes.contains(MediaSize.Hagaki);
                                boolean bIndex = caps.paperSizes.contains(MediaSize.Index4x6);
                                if (!bIndex && !bL && !b2L && !bHagaki) {
                                    // If printer does not support any of L sizes then it won't do photo print
                                    caps.qualities.add(PrintQuality.Document);
                                    caps.qualities.add(PrintQuality.WebPage);
                                } else {
                                    caps.qualities.add(PrintQuality.Document);
                                    caps.qualities.add(PrintQuality.WebPage);
                                    caps.qualities.add(PrintQuality.Photographic);
                                }
                            } else {
                                // Only Normal, psk_Normal, psk_Draft and psk_Text map to a value,
                                // each to Draft; any other string adds null.
                                caps.qualities.add(QUALITY_MAP.get(value));
                            }
                        }
                    }
                } else if (ID_PAGEBORDERLESS.equals(vendor.id) || ID_XPS_PAGEBORDERLESS.equals(vendor.id)) {
                    final PrinterDescriptionSection.VendorCapability.SelectCapability selectCap = vendor.select_cap;
                    if (selectCap != null && selectCap.option != null) {
                        for (PrinterDescriptionSection.VendorCapability.SelectCapability.Option option : selectCap.option) {
                            // These margins are appended after any from the standard margins
                            // section, so both sources can contribute entries.
                            caps.margins.add(MARGIN_STRING_MAP.get(option.value != null ? option.value : ""));
                        }
                    }
                }
            }
        }
        // プリンタからBorderless情報が返ってこない場合もあるので、デフォルトはNormal設定にしておく
        if (caps.margins == null || caps.margins.size() == 0) {
            if (caps.margins == null) {
                caps.margins = new ArrayList<>();
            }
            caps.margins.add( PrintMargin.Normal);
        }
        return caps;
    }
}
