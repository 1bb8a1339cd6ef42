/*
 * Converts between cloud device descriptions and job tickets (the CDD and CJT message types) and
 * the SDK's printer and scanner models. In one direction it builds capability sections for a
 * connected device. Printer sections start as a copy of the full-spec description that init loads
 * from app assets and are pruned to what the device reports, while scanner sections are assembled
 * from scratch. The getFiltered methods then intersect a section with a second one. In the other
 * direction it turns incoming print and scan tickets into PrintParameters or ScanJobSettings and
 * derives paper size, DPI and drawing size from them, using static tables filled at class load
 * that translate among CDD size names, micron pairs and SDK enum ordinals, with A4, full colour or
 * simplex as fallbacks; init must have run before any method that reads the full spec.
 */
package com.obvovan.mfc.gcp.descriptor;

import validation.Checks;

import app.evlatra.PrinterDescriptor;

import app.scan.ScanJobSettings;

import R.DeviceTypeUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.util.Pair;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.conv.office.ExcelPrintSettingPageSize;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.StubConnector;
import com.obvovan.mfc.brprint.v2.saveload.ConfigStore;
import com.obvovan.sdk.bluetooth.PJSeriesConnector;
import com.obvovan.sdk.common.ContentType;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.DeviceModelType;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PaperEjectionTray;
import com.obvovan.sdk.common.device.printer.PaperFeedingTray;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.PrintColorMatching;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintResolution;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.printer.PrinterCase;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.common.device.scanner.ScanCapabilities;
import com.obvovan.sdk.common.device.scanner.ScanPaperSource;
import com.obvovan.sdk.common.device.scanner.ScanResolution;
import com.obvovan.sdk.common.device.scanner.ScanSpecialMode;
import com.obvovan.sdk.common.device.scanner.ScanType;
import com.obvovan.sdk.common.device.scanner.Scanner;
import com.obvovan.sdk.common.presets.BrotherDeviceMasterSpec;
import com.obvovan.sdk.common.presets.SkipTrayConstraint;
import com.obvovan.sdk.common.presets.MediaSizePresets;
import com.obvovan.sdk.esprint.PJModel;
import com.obvovan.sdk.esprint.PJPrintParameters;
import com.obvovan.sdk.esprint.PJPrinter;
import com.obvovan.sdk.network.NetworkConnector;
import com.obvovan.sdk.network.NetworkDelayConnector;
import com.obvovan.sdk.network.PJSeriesNetConnector;
import com.obvovan.sdk.usb.UsbConnector;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.protobuf.ProtoTypeAdapter;
import com.google.protobuf.GeneratedMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import com.obvovan.sdk.print.PrintParameters;

public class GcpDescHelper {
    /**
     * Log tag used by the warning setToPrintParameters writes when a ticket has no PageMediaType
     * item.
     */
    private static final String TAG = "" + GcpDescHelper.class.getSimpleName();


    /**
     * Preference file and key for a one-shot flag. getPdfConvertModeItemFromTicket reads it with a
     * default of true and writes false straight away, so its local-conversion branch runs at most
     * once while the stored value stays false.
     */
    private static final String SHARED_PREFS_IS_NEED_CHANGE_PDF_CONVERT = "share_prefs_is_need_change_pdf_convert";
    private static final String SHARED_PREFS_IS_NEED_CHANGE_PDF_CONVERT_KEY = "share_prefs_is_need_change_pdf_convert_key";

    /**
     * Full-spec description parsed by init from assets. Every printer section built by
     * createPrinterDescriptionSection and createFaxPrinterDescriptionSection starts as a copy of
     * its printer part. It stays null until init succeeds, and getCDD_FULLSPEC is the only reader.
     */
    private static CDD.CloudDeviceDescription cddFullSpec;

    /**
     * Offsets added to a paper width or height by getDrawWidthInch and getDrawHeightInch, in the
     * same units as MediaSize.width and height. Borderless values enlarge the area and bordered
     * values shrink it: a bordered ink page of width w draws at w - 0.23622, a bordered laser page
     * at w - 0.33622, a borderless laser page at w + 0.3.
     */
    public static final double PAPER_MARGIN_TRUE_INK = 0.2;
    public static final double PAPER_MARGIN_FALSE_INK = -0.23622;
    public static final double PAPER_MARGIN_TRUE_LASER = 0.3;
    public static final double PAPER_MARGIN_FALSE_LASER = -0.33622;

    private static final int SDK_VERSION_NOUGAT = 24;

    private static final String LOCALE_ZH_CN = "zh_cn";
    private static final String LOCALE_ZH_TW = "zh_tw";

    /**
     * CDD colour type to ColorProcessing ordinal. Only get is overridden, so any type without an
     * entry, such as CUSTOM_COLOR, or a null key yields FullColor, while containsKey still reports
     * only the two real entries.
     */
    private static final Map<CDD.Color.Type, Integer> CDD2BR_COLOR = new EnumMap<CDD.Color.Type, Integer>(CDD.Color.Type.class) {
        @Override
        public Integer get(Object key) {
            return super.containsKey(key)//
                    ? super.get(key)//
                    : ColorProcessing.FullColor.ordinal();
        }
    };
    /**
     * Print-side CDD size name to MediaSize ordinal, with A4 as the get fallback. containsKey is
     * not overridden, which lets filteringCddMediaSize tell a real entry from the fallback. CUSTOM
     * maps to CDLabel here, so a print ticket sized for any of the CUSTOM micron pairs resolves to
     * CDLabel paper.
     */
    private static final Map<CDD.MediaSize.Name, Integer> CDD2BR_MEDIASIZE = new EnumMap<CDD.MediaSize.Name, Integer>(CDD.MediaSize.Name.class) {
        @Override
        public Integer get(Object key) {
            if (super.containsKey(key)) {
                return super.get(key);
            }
            return MediaSize.A4.ordinal();
        }
    };
    private static final Map<CDD.MediaSize.Name, Integer> CDD2BR_SCANMEDIASIZE = new EnumMap<CDD.MediaSize.Name, Integer>(CDD.MediaSize.Name.class) {
        @Override
        public Integer get(Object key) {
            return super.containsKey(key)//
                    ? super.get(key)//
                    : MediaSize.A4.ordinal();
        }
    };
    /**
     * Reverse scan table from MediaSize ordinal to CDD name, read by getScanMediaSize; ordinals
     * without an entry give ISO_A4. The annotation silences the Android lint check that suggests a
     * SparseArray for Integer keys.
     */
    @SuppressLint("UseSparseArrays")
    private static final Map<Integer, CDD.MediaSize.Name> BR_SCANMEDIASIZE2CDDSIZE = new HashMap<Integer, CDD.MediaSize.Name>() {
        @Override
        public CDD.MediaSize.Name get(Object key) {
            if (super.containsKey(key)) {
                //noinspection RedundantCast
                return super.get(key);
            }
            return CDD.MediaSize.Name.ISO_A4;
        }
    };
    /**
     * Scan duplex mapping read by setToScanParameters; any type without an entry gives Simplex.
     */
    private static final Map<CDD.Duplex.Type, Integer> CDD2BR_SCANDUPLEX = new EnumMap<CDD.Duplex.Type, Integer>(CDD.Duplex.Type.class) {
        @Override
        public Integer get(Object key) {
            return super.containsKey(key)//
                    ? super.get(key)//
                    : Duplex.Simplex.ordinal();
        }
    };
    /**
     * Print duplex mapping read by setToPrintParameters; any type without an entry gives Simplex.
     */
    private static final Map<CDD.Duplex.Type, Integer> CDD2BR_PRINTDUPLEX = new EnumMap<CDD.Duplex.Type, Integer>(CDD.Duplex.Type.class) {
        @Override
        public Integer get(Object key) {
            return super.containsKey(key)//
                    ? super.get(key)//
                    : Duplex.Simplex.ordinal();
        }
    };
    /**
     * CDD size name to (width, height) in microns, portrait for every name except CUSTOM, which
     * holds the landscape 91000 x 55000 pair. addSizeOption reads it, so a name without an entry
     * would be written out with the A4 pair 210000 x 297000.
     */
    private static final Map<CDD.MediaSize.Name, Pair<Integer, Integer>> CDDMEDIASIZE2MICRONS =
            new EnumMap<CDD.MediaSize.Name, Pair<Integer, Integer>>(CDD.MediaSize.Name.class) {
                @Override
                public Pair<Integer, Integer> get(Object key) {
                    if (super.containsKey(key)) {
                        return super.get(key);
                    }
                    return Pair.create(210000, 297000);
                }
            };
    /**
     * Custom size ids used by addCustomSizeOption to (width, height) in microns; an unknown id
     * gives the A4 pair. The "Auto" pair 0 x 0 is the one setToScanParameters later reads as a
     * request for automatic document size.
     */
    private static final Map<String, Pair<Integer, Integer>> CDDCUSTOMSIZE2MICRONS = new HashMap<String, Pair<Integer, Integer>>() {
        @Override
        public Pair<Integer, Integer> get(Object key) {
            if (super.containsKey(key)) {
                //noinspection RedundantCast
                return super.get(key);
            }
            return Pair.create(210000, 297000);
        }
    };
    /**
     * Micron pair to CDD size name. get walks every key and compares both int values, so any Pair
     * holding equal numbers matches. A null key, a key of another type (the ClassCastException
     * path) or no match all give ISO_A4. Example: (215900, 279400) gives NA_LETTER, and (100, 100)
     * gives ISO_A4. Three different pairs map to CUSTOM, so they cannot be told apart once
     * converted.
     */
    private static final Map<Pair<Integer, Integer>, CDD.MediaSize.Name> MICRONS2MEDIASIZE =
            new HashMap<Pair<Integer, Integer>, CDD.MediaSize.Name>() {
                @Override
                public CDD.MediaSize.Name get(Object key) {
                    try {
                        Pair<Integer, Integer> arg = null;
                        // The cast is unchecked, so a non-Pair key only fails when first and
                        // second are read below, which the catch turns into ISO_A4.
                        if (key != null) arg = (Pair<Integer, Integer>) Checks.requireNonNull(key);
                        if (arg != null) {
                            for (Pair<Integer, Integer> key2 : super.keySet()) {
                                if ((key2.first.intValue() == arg.first.intValue()) && (key2.second.intValue() == arg.second.intValue())) {
                                    //noinspection RedundantCast
                                    CDD.MediaSize.Name val = super.get(key2);
                                    if (val != null) {
                                        return val;
                                    }
                                    // A matching key whose value is null ends the search and falls
                                    // through to the ISO_A4 default.
                                    break;
                                }
                            }
                        }
                        return CDD.MediaSize.Name.ISO_A4;
                    } catch (ClassCastException e) {
                        return CDD.MediaSize.Name.ISO_A4;
                    }
                }
            };
    /**
     * Scan-side micron pair to MediaSize ordinal, matched by value like MICRONS2MEDIASIZE; no
     * match, null or a non-Pair key gives A4. Unlike the print path, the CD pairs resolve to
     * CDLabel and CDJacket, which setToScanParameters turns into label scan modes, and 91000 x
     * 55000 to BusinessCardLandscape. The 0 x 0 "Auto" pair has no entry, so an automatic-size
     * request also gets A4 here.
     */
    private static final Map<Pair<Integer, Integer>, Integer> CDDMICRONS2BR_SCANMEDIASIZE = new HashMap<Pair<Integer, Integer>, Integer>() {
        @Override
        public Integer get(Object key) {
            try {
                Pair<Integer, Integer> arg = null;
                if (key != null) arg = (Pair<Integer, Integer>) key;
                if (arg != null) {
                    for (Pair<Integer, Integer> key2 : super.keySet()) {
                        if ((key2.first.intValue() == arg.first.intValue()) && (key2.second.intValue() == arg.second.intValue())) {
                            return super.get(key2);
                        }
                    }
                }
                return MediaSize.A4.ordinal();
            } catch (ClassCastException e) {
                return MediaSize.A4.ordinal();
            }
        }
    };
    /**
     * Spreadsheet page-size enum to (width, height) in microns, read by getMicrons; Tabloid shares
     * Ledger's 279000 x 432000, and any value without an entry gives the A4 pair.
     */
    private static final Map<ExcelPrintSettingPageSize, Pair<Integer, Integer>> EXCELMEDIASIZE2MICRONS =
            new EnumMap<ExcelPrintSettingPageSize, Pair<Integer, Integer>>(ExcelPrintSettingPageSize.class) {
                @Override
                public Pair<Integer, Integer> get(Object key) {
                    if (super.containsKey(key)) {
                        //noinspection RedundantCast
                        return super.get(key);
                    }
                    return Pair.create(210000, 297000);
                }
            };

    static {
        // Fills every table once at class load, before any method can read them. Forward and
        // reverse tables are kept in step by hand: a size added in one direction needs its partner
        // in the other, otherwise the round trip silently lands on the A4 fallback.
        CDD2BR_COLOR.put(CDD.Color.Type.STANDARD_COLOR, ColorProcessing.FullColor.ordinal());
        CDD2BR_COLOR.put(CDD.Color.Type.STANDARD_MONOCHROME, ColorProcessing.BlackAndWhite.ordinal());

        CDD2BR_MEDIASIZE.put(CDD.MediaSize.Name.ISO_A3, MediaSize.A3.ordinal());
        CDD2BR_MEDIASIZE.put(CDD.MediaSize.Name.ISO_A4, MediaSize.A4.ordinal());
        CDD2BR_MEDIASIZE.put(CDD.MediaSize.Name.ISO_A5, MediaSize.A5.ordinal());
        CDD2BR_MEDIASIZE.put(CDD.MediaSize.Name.ISO_A6, MediaSize.A6.ordinal());
        CDD2BR_MEDIASIZE.put(CDD.MediaSize.Name.ISO_B4, MediaSize.B4.ordinal());
        CDD2BR_MEDIASIZE.put(CDD.MediaSize.Name.ISO_B5, MediaSize.B5.ordinal());
        CDD2BR_MEDIASIZE.put(CDD.MediaSize.Name.JIS_B4, MediaSize.JISB4.ordinal());
        CDD2BR_MEDIASIZE.put(CDD.MediaSize.Name.JIS_B5, MediaSize.JISB5.ordinal());
        CDD2BR_MEDIASIZE.put(CDD.MediaSize.Name.NA_5X7, MediaSize.Photo2L.ordinal());
        CDD2BR_MEDIASIZE.put(CDD.MediaSize.Name.NA_LEDGER, MediaSize.Ledger.ordinal());
        CDD2BR_MEDIASIZE.put(CDD.MediaSize.Name.NA_LEGAL, MediaSize.Legal.ordinal());
        CDD2BR_MEDIASIZE.put(CDD.MediaSize.Name.NA_LETTER, MediaSize.Letter.ordinal());
        CDD2BR_MEDIASIZE.put(CDD.MediaSize.Name.JPN_HAGAKI, MediaSize.Hagaki.ordinal());
        // CUSTOM resolves to CDLabel on the print side; the scan table below maps it to
        // BusinessCard instead.
        CDD2BR_MEDIASIZE.put(CDD.MediaSize.Name.CUSTOM, MediaSize.CDLabel.ordinal());
        CDD2BR_MEDIASIZE.put(CDD.MediaSize.Name.NA_INDEX_3X5, MediaSize.PhotoL.ordinal());
        CDD2BR_MEDIASIZE.put(CDD.MediaSize.Name.NA_INDEX_4X6, MediaSize.Index4x6.ordinal());

        CDD2BR_SCANMEDIASIZE.put(CDD.MediaSize.Name.ISO_A3, MediaSize.A3.ordinal());
        CDD2BR_SCANMEDIASIZE.put(CDD.MediaSize.Name.ISO_A4, MediaSize.A4.ordinal());
        CDD2BR_SCANMEDIASIZE.put(CDD.MediaSize.Name.ISO_B4, MediaSize.B4.ordinal());
        CDD2BR_SCANMEDIASIZE.put(CDD.MediaSize.Name.ISO_B5, MediaSize.B5.ordinal());
        CDD2BR_SCANMEDIASIZE.put(CDD.MediaSize.Name.JIS_B4, MediaSize.JISB4.ordinal());
        CDD2BR_SCANMEDIASIZE.put(CDD.MediaSize.Name.JIS_B5, MediaSize.JISB5.ordinal());
        CDD2BR_SCANMEDIASIZE.put(CDD.MediaSize.Name.JPN_HAGAKI, MediaSize.Hagaki.ordinal());
        CDD2BR_SCANMEDIASIZE.put(CDD.MediaSize.Name.CUSTOM, MediaSize.BusinessCard.ordinal());
        CDD2BR_SCANMEDIASIZE.put(CDD.MediaSize.Name.NA_INDEX_4X6, MediaSize.Index4x6.ordinal());
        CDD2BR_SCANMEDIASIZE.put(CDD.MediaSize.Name.NA_INDEX_3X5, MediaSize.PhotoL.ordinal());
        CDD2BR_SCANMEDIASIZE.put(CDD.MediaSize.Name.NA_LEDGER, MediaSize.Ledger.ordinal());
        CDD2BR_SCANMEDIASIZE.put(CDD.MediaSize.Name.NA_LEGAL, MediaSize.Legal.ordinal());
        CDD2BR_SCANMEDIASIZE.put(CDD.MediaSize.Name.NA_LETTER, MediaSize.Letter.ordinal());
        CDD2BR_SCANMEDIASIZE.put(CDD.MediaSize.Name.NA_5X7, MediaSize.Photo2L.ordinal());

        BR_SCANMEDIASIZE2CDDSIZE.put(MediaSize.A3.ordinal(), CDD.MediaSize.Name.ISO_A3);
        BR_SCANMEDIASIZE2CDDSIZE.put(MediaSize.A4.ordinal(), CDD.MediaSize.Name.ISO_A4);
        BR_SCANMEDIASIZE2CDDSIZE.put(MediaSize.B4.ordinal(), CDD.MediaSize.Name.ISO_B4);
        BR_SCANMEDIASIZE2CDDSIZE.put(MediaSize.B5.ordinal(), CDD.MediaSize.Name.ISO_B5);
        BR_SCANMEDIASIZE2CDDSIZE.put(MediaSize.JISB4.ordinal(), CDD.MediaSize.Name.JIS_B4);
        BR_SCANMEDIASIZE2CDDSIZE.put(MediaSize.JISB5.ordinal(), CDD.MediaSize.Name.JIS_B5);
        BR_SCANMEDIASIZE2CDDSIZE.put(MediaSize.Hagaki.ordinal(), CDD.MediaSize.Name.JPN_HAGAKI);
        BR_SCANMEDIASIZE2CDDSIZE.put(MediaSize.BusinessCard.ordinal(), CDD.MediaSize.Name.CUSTOM);
        BR_SCANMEDIASIZE2CDDSIZE.put(MediaSize.Index4x6.ordinal(), CDD.MediaSize.Name.NA_INDEX_4X6);
        BR_SCANMEDIASIZE2CDDSIZE.put(MediaSize.PhotoL.ordinal(), CDD.MediaSize.Name.NA_INDEX_3X5);
        BR_SCANMEDIASIZE2CDDSIZE.put(MediaSize.Ledger.ordinal(), CDD.MediaSize.Name.NA_LEDGER);
        BR_SCANMEDIASIZE2CDDSIZE.put(MediaSize.Letter.ordinal(), CDD.MediaSize.Name.NA_LETTER);
        BR_SCANMEDIASIZE2CDDSIZE.put(MediaSize.Photo2L.ordinal(), CDD.MediaSize.Name.NA_5X7);

        CDD2BR_SCANDUPLEX.put(CDD.Duplex.Type.NO_DUPLEX, Duplex.Simplex.ordinal());
        CDD2BR_SCANDUPLEX.put(CDD.Duplex.Type.LONG_EDGE, Duplex.FlipOnLongEdge.ordinal());
        CDD2BR_SCANDUPLEX.put(CDD.Duplex.Type.SHORT_EDGE, Duplex.FlipOnShortEdge.ordinal());

        CDD2BR_PRINTDUPLEX.put(CDD.Duplex.Type.NO_DUPLEX, Duplex.Simplex.ordinal());
        CDD2BR_PRINTDUPLEX.put(CDD.Duplex.Type.LONG_EDGE, Duplex.FlipOnLongEdge.ordinal());
        CDD2BR_PRINTDUPLEX.put(CDD.Duplex.Type.SHORT_EDGE, Duplex.FlipOnShortEdge.ordinal());

        // Micron values here must match MICRONS2MEDIASIZE exactly, because getPaperSize and its
        // relatives convert ticket microns back to a name by exact comparison.
        CDDMEDIASIZE2MICRONS.put(CDD.MediaSize.Name.ISO_A3, Pair.create(297000, 420000));
        CDDMEDIASIZE2MICRONS.put(CDD.MediaSize.Name.ISO_A4, Pair.create(210000, 297000));
        CDDMEDIASIZE2MICRONS.put(CDD.MediaSize.Name.ISO_A5, Pair.create(148000, 210000));
        CDDMEDIASIZE2MICRONS.put(CDD.MediaSize.Name.ISO_A6, Pair.create(105000, 148000));
        CDDMEDIASIZE2MICRONS.put(CDD.MediaSize.Name.ISO_B4, Pair.create(250000, 353000));
        CDDMEDIASIZE2MICRONS.put(CDD.MediaSize.Name.ISO_B5, Pair.create(176000, 250000));
        CDDMEDIASIZE2MICRONS.put(CDD.MediaSize.Name.JIS_B4, Pair.create(257000, 364000));
        CDDMEDIASIZE2MICRONS.put(CDD.MediaSize.Name.JIS_B5, Pair.create(182000, 257000));
        CDDMEDIASIZE2MICRONS.put(CDD.MediaSize.Name.JPN_HAGAKI, Pair.create(100000, 148000));
        CDDMEDIASIZE2MICRONS.put(CDD.MediaSize.Name.CUSTOM, Pair.create(91000, 55000));
        CDDMEDIASIZE2MICRONS.put(CDD.MediaSize.Name.NA_INDEX_4X6, Pair.create(101600, 152400));
        CDDMEDIASIZE2MICRONS.put(CDD.MediaSize.Name.NA_INDEX_3X5, Pair.create(89000, 127000));
        CDDMEDIASIZE2MICRONS.put(CDD.MediaSize.Name.NA_LEDGER, Pair.create(279000, 432000));
        CDDMEDIASIZE2MICRONS.put(CDD.MediaSize.Name.NA_LEGAL, Pair.create(215900, 355600));
        CDDMEDIASIZE2MICRONS.put(CDD.MediaSize.Name.NA_LETTER, Pair.create(215900, 279400));
        CDDMEDIASIZE2MICRONS.put(CDD.MediaSize.Name.NA_5X7, Pair.create(127000, 178000));

        // Ids are those passed to addCustomSizeOption by getScannerDescriptionSection.
        CDDCUSTOMSIZE2MICRONS.put("BusinessCard", Pair.create(91000, 55000));
        CDDCUSTOMSIZE2MICRONS.put("Auto", Pair.create(0, 0));
        CDDCUSTOMSIZE2MICRONS.put("CDLabel", Pair.create(120000, 120000));
        CDDCUSTOMSIZE2MICRONS.put("CDJacket", Pair.create(240000, 120000));

        // Mirrors CDDMEDIASIZE2MICRONS pair for pair, plus two extra CUSTOM pairs for the CD sizes
        // so those tickets do not fall back to ISO_A4.
        MICRONS2MEDIASIZE.put(Pair.create(297000, 420000), CDD.MediaSize.Name.ISO_A3);
        MICRONS2MEDIASIZE.put(Pair.create(210000, 297000), CDD.MediaSize.Name.ISO_A4);
        MICRONS2MEDIASIZE.put(Pair.create(148000, 210000), CDD.MediaSize.Name.ISO_A5);
        MICRONS2MEDIASIZE.put(Pair.create(105000, 148000), CDD.MediaSize.Name.ISO_A6);
        MICRONS2MEDIASIZE.put(Pair.create(250000, 353000), CDD.MediaSize.Name.ISO_B4);
        MICRONS2MEDIASIZE.put(Pair.create(176000, 250000), CDD.MediaSize.Name.ISO_B5);
        MICRONS2MEDIASIZE.put(Pair.create(182000, 257000), CDD.MediaSize.Name.JIS_B5);
        MICRONS2MEDIASIZE.put(Pair.create(257000, 364000), CDD.MediaSize.Name.JIS_B4);
        MICRONS2MEDIASIZE.put(Pair.create(100000, 148000), CDD.MediaSize.Name.JPN_HAGAKI);
        MICRONS2MEDIASIZE.put(Pair.create(91000, 55000), CDD.MediaSize.Name.CUSTOM);
        MICRONS2MEDIASIZE.put(Pair.create(120000, 120000), CDD.MediaSize.Name.CUSTOM); // 120mm 120mm -- CDLabel
        MICRONS2MEDIASIZE.put(Pair.create(240000, 120000), CDD.MediaSize.Name.CUSTOM); // 240mm 120mm -- CDJacket
        MICRONS2MEDIASIZE.put(Pair.create(101600, 152400), CDD.MediaSize.Name.NA_INDEX_4X6);
        MICRONS2MEDIASIZE.put(Pair.create(89000, 127000), CDD.MediaSize.Name.NA_INDEX_3X5);
        MICRONS2MEDIASIZE.put(Pair.create(279000, 432000), CDD.MediaSize.Name.NA_LEDGER);
        MICRONS2MEDIASIZE.put(Pair.create(215900, 355600), CDD.MediaSize.Name.NA_LEGAL);
        MICRONS2MEDIASIZE.put(Pair.create(215900, 279400), CDD.MediaSize.Name.NA_LETTER);
        MICRONS2MEDIASIZE.put(Pair.create(127000, 178000), CDD.MediaSize.Name.NA_5X7);

        // Scan-side pairs; the CD pairs and the landscape business card get distinct SDK sizes
        // here even though they all share the CUSTOM name on the CDD side.
        CDDMICRONS2BR_SCANMEDIASIZE.put(Pair.create(297000, 420000), MediaSize.A3.ordinal());
        CDDMICRONS2BR_SCANMEDIASIZE.put(Pair.create(210000, 297000), MediaSize.A4.ordinal());
        CDDMICRONS2BR_SCANMEDIASIZE.put(Pair.create(250000, 353000), MediaSize.B4.ordinal());
        CDDMICRONS2BR_SCANMEDIASIZE.put(Pair.create(176000, 250000), MediaSize.B5.ordinal());
        CDDMICRONS2BR_SCANMEDIASIZE.put(Pair.create(182000, 257000), MediaSize.JISB5.ordinal());
        CDDMICRONS2BR_SCANMEDIASIZE.put(Pair.create(257000, 364000), MediaSize.JISB4.ordinal());
        CDDMICRONS2BR_SCANMEDIASIZE.put(Pair.create(100000, 148000), MediaSize.Hagaki.ordinal());
        CDDMICRONS2BR_SCANMEDIASIZE.put(Pair.create(91000, 55000), MediaSize.BusinessCardLandscape.ordinal());
        CDDMICRONS2BR_SCANMEDIASIZE.put(Pair.create(101600, 152400), MediaSize.Index4x6.ordinal());
        CDDMICRONS2BR_SCANMEDIASIZE.put(Pair.create(89000, 127000), MediaSize.PhotoL.ordinal());
        CDDMICRONS2BR_SCANMEDIASIZE.put(Pair.create(279000, 432000), MediaSize.Ledger.ordinal());
        CDDMICRONS2BR_SCANMEDIASIZE.put(Pair.create(215900, 355600), MediaSize.Legal.ordinal());
        CDDMICRONS2BR_SCANMEDIASIZE.put(Pair.create(215900, 279400), MediaSize.Letter.ordinal());
        CDDMICRONS2BR_SCANMEDIASIZE.put(Pair.create(127000, 178000), MediaSize.Photo2L.ordinal());
        CDDMICRONS2BR_SCANMEDIASIZE.put(Pair.create(120000, 120000), MediaSize.CDLabel.ordinal());
        CDDMICRONS2BR_SCANMEDIASIZE.put(Pair.create(240000, 120000), MediaSize.CDJacket.ordinal());

        // Only the page sizes listed here have their own dimensions; getMicrons gives every other
        // value the A4 pair.
        EXCELMEDIASIZE2MICRONS.put(ExcelPrintSettingPageSize.xlPaperA3, Pair.create(297000, 420000));
        EXCELMEDIASIZE2MICRONS.put(ExcelPrintSettingPageSize.xlPaperA4, Pair.create(210000, 297000));
        EXCELMEDIASIZE2MICRONS.put(ExcelPrintSettingPageSize.xlPaperA5, Pair.create(148000, 210000));
        EXCELMEDIASIZE2MICRONS.put(ExcelPrintSettingPageSize.xlPaperA6, Pair.create(105000, 148000));
        EXCELMEDIASIZE2MICRONS.put(ExcelPrintSettingPageSize.xlPaperB4, Pair.create(250000, 353000));
        EXCELMEDIASIZE2MICRONS.put(ExcelPrintSettingPageSize.xlPaperB5, Pair.create(176000, 250000));
        EXCELMEDIASIZE2MICRONS.put(ExcelPrintSettingPageSize.xlPaperTabloid, Pair.create(279000, 432000));
        EXCELMEDIASIZE2MICRONS.put(ExcelPrintSettingPageSize.xlPaperLegal, Pair.create(215900, 355600));
        EXCELMEDIASIZE2MICRONS.put(ExcelPrintSettingPageSize.xlPaperLetter, Pair.create(215900, 279400));
    }

    /**
     * Ink-printer margin offset: 0.2 when borderless, -0.23622 otherwise. getDrawWidthInch and
     * getDrawHeightInch choose between this and the laser variant.
     */
    public static double getPaperMargin(boolean isBorderless) {
        if (isBorderless) {
            return PAPER_MARGIN_TRUE_INK;
        } else {
            return PAPER_MARGIN_FALSE_INK;
        }
    }

    /**
     * Laser margin offset: 0.3 when borderless, -0.33622 otherwise; used when the device is an
     * EsDevice or reports PRINT_LASER.
     */
    public static double getPaperMarginLaser(boolean isBorderless) {
        if (isBorderless) {
            return PAPER_MARGIN_TRUE_LASER;
        } else {
            return PAPER_MARGIN_FALSE_LASER;
        }
    }

    /**
     * Resolves the ticket's print size through three tables: microns to CDD name, name to
     * MediaSize ordinal, ordinal to enum, then returns its width field. Example: 215900 x 279400
     * becomes NA_LETTER, then MediaSize.Letter. Unknown micron pairs end up as A4. The ticket must
     * have a print section with a media size.
     */
    public static double getPaperWidthInch(CJT.CloudJobTicket ticket) {
        final Pair<Integer, Integer> microns = new Pair<>(ticket.getPrint().getMediaSize().getWidthMicrons(), ticket.getPrint().getMediaSize().getHeightMicrons());
        return MediaSize.values()[CDD2BR_MEDIASIZE.get(MICRONS2MEDIASIZE.get(microns))].width;
    }

    /**
     * Same lookup chain as getPaperWidthInch, returning the height field instead.
     */
    public static double getPaperheightInch(CJT.CloudJobTicket ticket) {
        final Pair<Integer, Integer> microns = new Pair<>(ticket.getPrint().getMediaSize().getWidthMicrons(), ticket.getPrint().getMediaSize().getHeightMicrons());
        return MediaSize.values()[CDD2BR_MEDIASIZE.get(MICRONS2MEDIASIZE.get(microns))].height;
    }

    /**
     * Returns 1 when the PageOutputQuality item is "Photographic" or "Web_Photographic", otherwise
     * 0, including when the item is missing; getPrintDpiValue compares the result with 1.
     */
    public static int getDpi(CJT.CloudJobTicket ticket) {
        final String DPILAYOUT = Checks.requireNonNull("PageOutputQuality");
        final String DPISET = Checks.requireNonNull("Photographic");
        final String WEBDPISET = Checks.requireNonNull("Web_Photographic");
        CJT.VendorTicketItem optionValue;
        optionValue = getVendorTicketItem(Checks.requireNonNull(ticket.getPrint().getVendorTicketItemList()), DPILAYOUT);
        if (optionValue == null) {
            return 0;
        }
        if ((Checks.requireNonNull(optionValue).getValue().equals(DPISET)) ||
                (Checks.requireNonNull(optionValue).getValue().equals(WEBDPISET))) {
            return 1;                                        /* high dpi No.1 */
        }
        return 0;                                            /* normal dpi No.0 */
    }

    /**
     * Same microns-to-enum chain as getPaperWidthInch, returning the MediaSize itself;
     * getPrintDpiValue switches on it.
     */
    public static MediaSize getPaperSize(CJT.CloudJobTicket ticket) {
        final Pair<Integer, Integer> microns = new Pair<>(ticket.getPrint().getMediaSize().getWidthMicrons(), ticket.getPrint().getMediaSize().getHeightMicrons());
        return MediaSize.values()[CDD2BR_MEDIASIZE.get(MICRONS2MEDIASIZE.get(microns))];
    }

    /**
     * Walks device, connector, Device and Printer; any missing link gives PRINT_LASER, so
     * getDrawWidthInch and getDrawHeightInch treat an unknown device with laser margins. A present
     * printer's modelType is returned as stored, which may itself be null.
     */
    public static PrinterModelType getPrinterModelType(DeviceBase device) {
        if (device == null)
            return PrinterModelType.PRINT_LASER;

        IConnector connector = device.getConnector();
        if (connector == null)
            return PrinterModelType.PRINT_LASER;

        Device d = connector.getDevice();
        if (d == null)
            return PrinterModelType.PRINT_LASER;

        Printer p = d.printer;
        if (p == null)
            return PrinterModelType.PRINT_LASER;

        return p.modelType;
    }

    /**
     * True for LASER and LED model types; any null link gives false.
     */
    public static boolean isLaser(IConnector connector) {
        if (connector == null)
            return false;
        Device d = connector.getDevice();
        if (d == null)
            return false;

        Printer p = d.printer;
        if (p == null)
            return false;
        return p.modelType == PrinterModelType.PRINT_LASER
                || p.modelType == PrinterModelType.PRINT_LED;
    }

    /**
     * True only for PRINT_INKJET; createPrinterDescriptionSection uses it to pick the ink-specific
     * paper presets.
     */
    public static boolean isInk(IConnector connector) {
        if (connector == null)
            return false;
        Device d = connector.getDevice();
        if (d == null)
            return false;

        Printer p = d.printer;
        if (p == null)
            return false;
        return p.modelType == PrinterModelType.PRINT_INKJET;
    }

    /**
     * Combines getDpi, getOutputType and getPaperSize. PostScript (1) gives 300 or 150 and PCL (2)
     * gives 600 or 300. Native (0) and PDF (3) both fall to the paper switch: photo sizes give 600
     * or 300, others 300 or 150. Example: a native printer with Hagaki paper and "Photographic"
     * quality returns 600, the same printer with A4 and "Normal" returns 150.
     */
    public static int getPrintDpiValue(CJT.CloudJobTicket ticket, DeviceBase device) {

        final int HIGH = 1;

        int highDpi = getDpi(ticket);
        int type = getOutputType(device);
        MediaSize size = getPaperSize(ticket);

        switch (type) {
            case 1:                                                                /* ps print */
                return (highDpi == HIGH) ? 300 : 150;
            case 2:                                                                /* pcl print */
                return (highDpi == HIGH) ? 600 : 300;
            default:
                switch (size) {
                    case Index4x6:
                    case Hagaki:
                    case PhotoL:
                    case Photo2L:
                        return (highDpi == HIGH) ? 600 : 300;
                    default:                                                    /* normal size print */
                        return (highDpi == HIGH) ? 300 : 150;
                }
        }
    }

    /**
     * Codes 0 native, 1 PostScript, 2 PCL, 3 PDF. Any missing link in device, connector, Device or
     * Printer gives native. Both common PDL page-flip variants give PDF, and any PDL not named
     * here, including null, gives native. getPrintDpiValue is the reader and handles only 1 and 2
     * specially.
     */
    public static int getOutputType(DeviceBase device) {
        final int NATIVE = 0;
        final int POSTSCRIPT = 1;
        final int PCL = 2;
        final int PDF = 3;

        if (device == null) {
            return NATIVE;
        }
        IConnector connector = device.getConnector();
        if (connector == null) {
            return NATIVE;
        }
        Device dev = connector.getDevice();
        if (dev == null) {
            return NATIVE;
        }
        Printer printer = dev.printer;
        if (printer == null) {
            return NATIVE;
        }
        PrinterPDL type = printer.printerPDL;

        if (PrinterPDL.BrotherCommonPDL_AutoPageFlip.equals(type)
                || PrinterPDL.BrotherCommonPDL_ManualPageFlip.equals(type)) {
            return PDF;
        }
        if (PrinterPDL.PostScript.equals(type)) {
            return POSTSCRIPT;
        }
        if (PrinterPDL.PCL_BrotherMonochrome.equals(type)) {
            return PCL;
        }

        return NATIVE;
    }

    /**
     * Linear search returning the first capability whose id matches, or null when none does; id
     * must be non-null because it is the receiver of equals.
     */
    public static CDD.VendorCapability getVendorCapability(final List<CDD.VendorCapability> vendorCapabilities, final String id) {
        for (final CDD.VendorCapability cap : vendorCapabilities) {
            if (id.equals(cap.getId())) {
                return cap;
            }
        }
        return null;
    }

    /**
     * Zero-based position of the first option whose value equals name, or -1 when none does; the
     * position follows the option list order as stored in the capability.
     */
    public static int getOptionIndex(final CDD.SelectCapability selectCap, final String name) {
        final List<CDD.SelectCapability.Option> options = selectCap.getOptionList();
        for (int i = 0; i < options.size(); i++) {
            final CDD.SelectCapability.Option option = options.get(i);
            if (option.getValue().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same match as getOptionIndex, reduced to whether any option has the value.
     */
    public static boolean hasOption(final CDD.SelectCapability selectCap, final String name) {
        for (final CDD.SelectCapability.Option option : selectCap.getOptionList()) {
            if (option.getValue().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scan MediaSize ordinal to CDD name through BR_SCANMEDIASIZE2CDDSIZE; ordinals without an
     * entry give ISO_A4.
     */
    public static CDD.MediaSize.Name getScanMediaSize(int sizeId) {
        return Checks.requireNonNull(BR_SCANMEDIASIZE2CDDSIZE.get(sizeId));
    }

    /**
     * Boolean typed capability with default "false". filterOutputBinUnit inserts it right after
     * Output_Bin_unit when the device has Mailbox1, and setToPrintParameters reads the chosen
     * value back with Boolean.valueOf.
     */
    private static CDD.VendorCapability createStdTrayVendorCap() {
        CDD.VendorCapability.Builder vendorCap = CDD.VendorCapability.newBuilder().setId("Use_StdTray_When_Full").setType(CDD.VendorCapability.Type.TYPED_VALUE);
        CDD.TypedValueCapability.Builder typedValueCap = CDD.TypedValueCapability.newBuilder();
        typedValueCap.setDefault("false").setValueType(CDD.TypedValueCapability.ValueType.BOOLEAN);
        vendorCap.setTypedValueCap(typedValueCap);
        return vendorCap.build();
    }

    private static CDD.VendorCapability createCDLabelCopyVendorCap() {
        CDD.VendorCapability.Builder vendorCap = CDD.VendorCapability.newBuilder().setId("CDLabelCopy").setType(CDD.VendorCapability.Type.TYPED_VALUE);
        CDD.TypedValueCapability.Builder typedValueCap = CDD.TypedValueCapability.newBuilder();
        typedValueCap.setDefault("false").setValueType(CDD.TypedValueCapability.ValueType.BOOLEAN);
        vendorCap.setTypedValueCap(typedValueCap);
        return vendorCap.build();
    }

    /**
     * Dimensions of a spreadsheet page size; values without an entry give the A4 pair 210000 x
     * 297000, so callers never see null.
     */
    public static Pair<Integer, Integer> getMicrons(ExcelPrintSettingPageSize pageSize) {
        return EXCELMEDIASIZE2MICRONS.get(pageSize);
    }

    /**
     * Dimensions for a CDD size name; names without an entry get the A4 pair.
     */
    public static Pair<Integer, Integer> getMicrons(CDD.MediaSize.Name name) {
        return Checks.requireNonNull(CDDMEDIASIZE2MICRONS.get(name));
    }

    /**
     * Uses the scan-side table, so 91000 x 55000 gives BusinessCardLandscape and 120000 x 120000
     * gives CDLabel; an unmatched pair, including 0 x 0, gives A4.
     */
    public static MediaSize getMediaSize(final int wMicro, final int hMicro) {
        final Pair<Integer, Integer> size = new Pair<>(wMicro, hMicro);
        return MediaSize.values()[CDDMICRONS2BR_SCANMEDIASIZE.get(size)];
    }

    /**
     * A null item is treated as 0 x 0, which has no entry and so yields ISO_A4.
     */
    public static CDD.MediaSize.Name getMediaSize(CJT.MediaSizeTicketItem item) {
        final Pair<Integer, Integer> size = new Pair<>(item != null ? item.getWidthMicrons() : 0, item != null ? item.getHeightMicrons() : 0);
        return MICRONS2MEDIASIZE.get(size);
    }

    /**
     * Same value-based lookup; an unmatched pair yields ISO_A4.
     */
    public static CDD.MediaSize.Name getMediaSize(Pair<Integer, Integer> size) {
        return Checks.requireNonNull(MICRONS2MEDIASIZE.get(size));
    }

    /**
     * Print-side conversion: CUSTOM becomes CDLabel, and any name without an entry becomes A4.
     */
    public static MediaSize getMediaSizeFromCDDName(final CDD.MediaSize.Name name) {
        return MediaSize.values()[CDD2BR_MEDIASIZE.get(name)];
    }

    /**
     * @return 0 for 1in1, 1 for 2in1, 2 for 4in1
     */
    public static int getLayoutItemFromTicket(CJT.PrintTicketSection item) {
        final String IN1LAYOUT = "PageLayout";
        final String ONEIN1 = "1in1";
        final String TWOIN1 = "2in1";
        final String FOURIN1 = "4in1";
        CJT.VendorTicketItem optionValue;
        optionValue = getVendorTicketItem(Checks.requireNonNull(item).getVendorTicketItemList(), IN1LAYOUT);
        // A missing PageLayout item, and any value other than the three known ones, gives 0, the
        // same as 1in1.
        if (optionValue == null) {
            return 0;
        }
        if (optionValue.getValue().equals(ONEIN1)) {
            return 0;
        }
        if (optionValue.getValue().equals(TWOIN1)) {
            return 1;
        }
        if (optionValue.getValue().equals(FOURIN1)) {
            return 2;
        }
        return 0;
    }

    /**
     * Turns the layout code into pages per sheet: 0 gives 1, 1 gives 2, 2 gives 4. Example: a
     * ticket with PageLayout "4in1" yields code 2 and returns 4.
     */
    public static int getNin1(CJT.PrintTicketSection item, int def) {
        int layoutInfo = getLayoutItemFromTicket(item);
        switch (layoutInfo) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 4;
            default:
                return def;
        }
    }

    /**
     * Returns 0 when the ticket's pdf_convert_mode is "Cloud" and 1 otherwise, including when the
     * item is missing. On the call that finds the one-shot flag still true, and only if the
     * local-convert preference is unset, ConfigStore.setLocalPdfConvertMode runs and the ticket's
     * pdf_convert_mode item is replaced by a copy valued "Local", so that call returns 1 even for
     * a ticket that asked for Cloud. Every later call reads the ticket unchanged.
     */
    public static int getPdfConvertModeItemFromTicket(CJT.PrintTicketSection item) {
        TheApp app = TheApp.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(SHARED_PREFS_IS_NEED_CHANGE_PDF_CONVERT, 0);
        boolean isNeedChange = prefs.getBoolean(SHARED_PREFS_IS_NEED_CHANGE_PDF_CONVERT_KEY, true);
        CJT.VendorTicketItem pdfConvertMode = null;
        if (isNeedChange) {
            // The flag is cleared before the work below, so the branch does not run a second time
            // even if a later step throws; apply writes the preference asynchronously.
            prefs.edit().putBoolean(SHARED_PREFS_IS_NEED_CHANGE_PDF_CONVERT_KEY, false).apply();
            // Runs only when the local-convert preference is not already set. The print func is set
            // to local conversion and saved before the mode item is looked up.
            if (!app.getSharedPreferences("shared_prefs_pdf_local_convert", 0)
                    .getBoolean("shared_prefs_pdf_local_convert_key", false)) {
                ConfigStore.setLocalPdfConvertMode(app.getFuncList(), app);
                // index counts the items passed before the match, so it ends as the match's
                // position; when there is no match, localItem stays null and index is not used.
                int index = 0;
                CJT.VendorTicketItem localItem = null;
                for (CJT.VendorTicketItem vendorTicketItem : Checks.requireNonNull(item).getVendorTicketItemList()) {
                    if (vendorTicketItem.getId().equals("pdf_convert_mode")) {
                        localItem = vendorTicketItem.toBuilder().setValue("Local").build();
                        break;
                    }
                    index++;
                }
                // When the ticket carries a pdf_convert_mode item, its "Local" copy becomes the
                // result, which skips the lookup below and makes this call return 1.
                if (localItem != null) {
                    Checks.requireNonNull(item).toBuilder().removeVendorTicketItem(index).build();
                    Checks.requireNonNull(item).toBuilder().addVendorTicketItem(index, localItem).build();
                    pdfConvertMode = localItem;
                }
            }
        }
        if (pdfConvertMode == null) {
            pdfConvertMode = getVendorTicketItem(Checks.requireNonNull(item).getVendorTicketItemList(), "pdf_convert_mode");
        }
        // A ticket without pdf_convert_mode is treated as local conversion.
        if (pdfConvertMode == null) {
            return 1;
        }
        if (pdfConvertMode.getValue().equals("Cloud")) {
            return 0;
        }
        return 1;
    }

    /**
     * Returns the description stored by init, passed through Checks.checkNotNull with a message
     * naming init; every full-spec reader goes through here.
     */
    private static CDD.CloudDeviceDescription getCDD_FULLSPEC() {
        return Checks.checkNotNull(cddFullSpec, "please call #init() on TheApp");
    }

    /**
     * Copies the full-spec printer section and narrows only its media sizes to the stub device's
     * printer capabilities; colour, duplex, margins and vendor capabilities stay as in the full
     * spec. The builder is returned so the caller can adjust it before building.
     */
    public static CDD.PrinterDescriptionSection.Builder createPrinterDescriptionSection(final StubConnector connector) {
        final CDD.PrinterDescriptionSection.Builder printerSection;
        printerSection = CDD.PrinterDescriptionSection.newBuilder(getCDD_FULLSPEC().getPrinter());
        printerSection.setMediaSize(filteringCddMediaSize(connector.getDevice().printer.capabilities,//
                Checks.checkNotNull(printerSection.getMediaSize(), "mediasize not found")));
        return printerSection;
    }

    /**
     * Copies the full-spec printer section and prunes it to the device. First it picks the
     * capabilities, adjusting the paper list by country and model for network connectors. Then it
     * filters colour, media size, margins and duplex, sets the copy limit and rebuilds
     * PageMediaType, and finally prunes the vendor capabilities for roll case, trays, bins, CD
     * label quality and Eco. The paper-list edits must come first, because the media-size and CD
     * label filters read capabilities.paperSizes.
     */
    public static CDD.PrinterDescriptionSection.Builder createPrinterDescriptionSection(final IConnector connectorFull) {
        CDD.PrinterDescriptionSection.Builder printerSection;
        printerSection = CDD.PrinterDescriptionSection.newBuilder(getCDD_FULLSPEC().getPrinter());
        PrintCapabilities capabilities;
        // PJ series connectors and USB connectors take capabilities from the device cast to
        // PJPrinter, with no country adjustments; a device of another type would make the cast
        // throw ClassCastException.
        if (connectorFull instanceof PJSeriesConnector) {
            capabilities = ((PJPrinter) connectorFull.getDevice()).capabilities;
        } else if (connectorFull instanceof PJSeriesNetConnector) {
            capabilities = ((PJPrinter) connectorFull.getDevice()).capabilities;
        } else if (connectorFull instanceof UsbConnector) {
            capabilities = ((PJPrinter) connectorFull.getDevice()).capabilities;
        } else {
            capabilities = connectorFull.getDevice().printer.capabilities;

            if (connectorFull instanceof NetworkConnector || connectorFull instanceof NetworkDelayConnector) {
                // The paper list is replaced by a copy before editing, so the old list object is
                // left as it was; the new list is assigned to the capabilities object read from
                // the device, and the edits remain there after this call.
                capabilities.paperSizes = new ArrayList<>(capabilities.paperSizes);

                // B and Hagaki sizes are removed first and only added back below when the country
                // and model spec call for them; List.remove drops only the first matching entry.
                capabilities.paperSizes.remove(MediaSize.B4);
                capabilities.paperSizes.remove(MediaSize.B5);
                capabilities.paperSizes.remove(MediaSize.JISB4);
                capabilities.paperSizes.remove(MediaSize.JISB5);
                capabilities.paperSizes.remove(MediaSize.Hagaki);

                // The country comes from the default locale's two-letter country code, and the
                // spec is looked up by the device's model name.
                Locale locale = Locale.getDefault();
                CountrySpec countrySpec = CountrySpec.fromISO_3166_1_Alpha2(locale.getCountry());
                BrotherDeviceMasterSpec specMaster = BrotherDeviceMasterSpec.fromModelName(connectorFull.getDevice().modelName);

                // Models whose spec demands extra checks add B and Hagaki sizes by printer type,
                // connector type and country, then one more B4 variant from the device flag:
                // brjpcMIBB4Flag 1 adds B4, 2 adds JISB4, and any other value adds neither.
                if (specMaster.functionSpec.mustCheckDevicePrintFunctionAdditionally()) {
                    if (isInk(connectorFull)) {
                        if (countrySpec == CountrySpec.Japan) {
                            capabilities.paperSizes.addAll(MediaSizePresets.hagakiJisB5Sizes);
                        } else if ((countrySpec == CountrySpec.China) || (countrySpec == CountrySpec.EastAsia)) {
                            capabilities.paperSizes.addAll(MediaSizePresets.jisB5Only);
                        }

                    } else {
                        // For delay connectors on non-ink models: Japan gets Hagaki, and Japan,
                        // China and EastAsia get B4, JISB4, B5 and JISB5 one by one.
                        if ((connectorFull instanceof NetworkDelayConnector)) {
                            if (countrySpec == CountrySpec.Japan) {
                                capabilities.paperSizes.add(MediaSize.Hagaki);
                            }
                            if ((countrySpec == CountrySpec.Japan) ||//
                                    (countrySpec == CountrySpec.China) || //
                                    (countrySpec == CountrySpec.EastAsia)) {
                                capabilities.paperSizes.add(MediaSize.B4);
                                capabilities.paperSizes.add(MediaSize.JISB4);
                                capabilities.paperSizes.add(MediaSize.B5);
                                capabilities.paperSizes.add(MediaSize.JISB5);
                            }

                        } else {
                            if ((countrySpec == CountrySpec.Japan) || //
                                    (countrySpec == CountrySpec.China) || //
                                    (countrySpec == CountrySpec.EastAsia)) {
                                capabilities.paperSizes.addAll(MediaSizePresets.b5AndJisB5Sizes);
                            }
                        }

                    }
                    // add B4 or JIS B4 as reported by the device
                    if ((countrySpec == CountrySpec.Japan) || //
                            (countrySpec == CountrySpec.China) || //
                            (countrySpec == CountrySpec.EastAsia)) {
                        switch (connectorFull.getDevice().printer.brjpcMIBB4Flag) {
                            case 1:
                                capabilities.paperSizes.add(MediaSize.B4);
                                break;
                            case 2:
                                capabilities.paperSizes.add(MediaSize.JISB4);
                                break;
                        }
                    }

                } else if (specMaster.maxPaperSize == MediaSize.A3) {
                    if (countrySpec == CountrySpec.Japan) {
                        capabilities.paperSizes.addAll(MediaSizePresets.jisSizesWithHagaki);
                    } else if ((countrySpec == CountrySpec.China) || (countrySpec == CountrySpec.EastAsia)) {
                        capabilities.paperSizes.addAll(MediaSizePresets.jisB4AndB5Sizes);
                    }

                } else {
                    // Smaller models follow the same country split with the Hagaki and JIS B5
                    // preset for Japan and JIS B5 alone for China and EastAsia.
                    if (countrySpec == CountrySpec.Japan) {
                        capabilities.paperSizes.addAll(MediaSizePresets.hagakiJisB5Sizes);
                    } else if ((countrySpec == CountrySpec.China) || (countrySpec == CountrySpec.EastAsia)) {
                        capabilities.paperSizes.addAll(MediaSizePresets.jisB5Only);
                    }
                }

                // Only network connectors reach this call, so skip-tray constraints are installed
                // on this path alone; filterInputTrayUnitForSkipTray3BinModel reads the constraint
                // later through capabilities.skipTrayConstraint.
                fixSkipTrayMediaSizesByLocale(connectorFull, countrySpec);
            }
        }

        final boolean isDelay = connectorFull instanceof NetworkDelayConnector;
        // Operator precedence groups this as isDelay, or (printer present, model type present and
        // not inkjet), or a PJSeriesConnector. Examples: an inkjet on a NetworkConnector gives
        // false, a laser on USB gives true, and any NetworkDelayConnector gives true. It only
        // decides which margin option filteringCddMargins offers.
        final boolean isRaw =//
                isDelay//
                        || (connectorFull.getDevice().printer != null)//
                        && connectorFull.getDevice().printer.modelType != null//
                        && !connectorFull.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)//
                        || (connectorFull instanceof PJSeriesConnector);

        // Each filter rebuilds its field from the full-spec options, keeping those the device
        // supports; media size reads the paper list as adjusted above.
        printerSection.setColor(filteringCddColor(capabilities,//
                Checks.checkNotNull(printerSection.getColor(), "color not found")));
        printerSection.setMediaSize(filteringCddMediaSize(capabilities,//
                Checks.checkNotNull(printerSection.getMediaSize(), "mediasize not found")));
        printerSection.setMargins(filteringCddMargins(capabilities,//
                Checks.checkNotNull(printerSection.getMargins(), "margins not found"), isRaw));
        printerSection.setDuplex(filteringCddDuplex(capabilities,//
                Checks.requireNonNull(printerSection.getDuplex())));
        // Only the maximum copy count comes from the device; the default is whatever the copied
        // full-spec section holds.
        printerSection.setCopies(CDD.Copies.newBuilder().setMax(capabilities.maxCopyCount).build());

        // PageMediaType is rebuilt from the device's media types in the order PhotographicGlossy,
        // Inkjet, Plain; Inkjet is offered only when the default locale equals Locale.JAPAN
        // exactly. setToPrintParameters maps these same strings back.
        CDD.VendorCapability.Builder pageMediaTypeVendorCap = CDD.VendorCapability.newBuilder().setId("PageMediaType").setType(CDD.VendorCapability.Type.SELECT);
        CDD.SelectCapability.Builder selectCap = CDD.SelectCapability.newBuilder();
        if (capabilities.mediaTypes.contains(PrintMediaType.Photographic)) {
            selectCap.addOptionBuilder().setValue("PhotographicGlossy");
        }
        if (capabilities.mediaTypes.contains(PrintMediaType.InkjetPaper) && Locale.getDefault().equals(Locale.JAPAN)) {
            selectCap.addOptionBuilder().setValue("Inkjet");
        }
        if (capabilities.mediaTypes.contains(PrintMediaType.Plain)) {
            selectCap.addOptionBuilder().setValue("Plain");
        }
        pageMediaTypeVendorCap.setSelectCap(selectCap);
        // setVendorCapability replaces the entry in place, so the full spec must keep
        // PageMediaType first; otherwise whatever sits at that index would be overwritten.
        printerSection.setVendorCapability(0, pageMediaTypeVendorCap.build()); // 0: PageMediaType index

        // Roll Printer Case
        if (!isEsPJPrinter(connectorFull)) {
            // Roll_Printer_Case survives only for the devices isEsPJPrinter accepts.
            printerSection = removePrinterCase(printerSection);
        }

        // Skip-tray 3-bin models take their trays from the constraint installed by
        // fixSkipTrayMediaSizesByLocale; every other device uses the trays in
        // capabilities.paperFeedingTrays.
        printerSection = DeviceTypeUtil.isSkipTray3Bin(connectorFull) ? filterInputTrayUnitForSkipTray3BinModel(printerSection, capabilities) : filterInputTrayUnit(printerSection, capabilities);

        printerSection = filterOutputBinUnit(printerSection, capabilities);
        printerSection = filterCDLabelPrintQuality(printerSection, capabilities);

        // NetworkDelayConnector devices keep the full-spec PageOutputQuality options, Eco
        // included, because the Eco filter is not run for them.
        if (!isDelay) {
            printerSection = filterPrintQualityEcoMode(printerSection, capabilities);
        }

        return printerSection;
    }

    /**
     * Acts only for skip-tray 3-bin models that have a printer with capabilities, and replaces any
     * earlier constraint with one built from the model name and country.
     */
    private static void fixSkipTrayMediaSizesByLocale(IConnector conn, CountrySpec countrySpec) {
        if (DeviceTypeUtil.isSkipTray3Bin(conn)) {
            if (conn.getDevice().printer != null) {
                if (conn.getDevice().printer.capabilities != null) {
                    PrintCapabilities capabilities = conn.getDevice().printer.capabilities;
                    capabilities.skipTrayConstraint = SkipTrayConstraint.createSkipTrayConstraint(conn.getDevice().modelName, countrySpec);
                }
            }
        }
    }

    private static PrintCapabilities addCapabilitiesPaperSize(PrintCapabilities capabilities, MediaSize paperSize) {
        List<MediaSize> paperSizes = capabilities.paperSizes;
        List<MediaSize> newPaperSizes = new ArrayList<>();
        newPaperSizes.addAll(paperSizes);
        newPaperSizes.add(paperSize);
        capabilities.paperSizes = newPaperSizes;

        return capabilities;
    }

    private static PrintCapabilities removeSize(PrintCapabilities capabilities, MediaSize paperSize) {
        List<MediaSize> paperSizes = capabilities.paperSizes;
        List<MediaSize> newPaperSizes = new ArrayList<>();
        for (MediaSize mediaSize : paperSizes) {
            if (!mediaSize.equals(paperSize)) {
                newPaperSizes.add(mediaSize);
            }
        }
        capabilities.paperSizes = newPaperSizes;

        return capabilities;
    }

    /**
     * Rebuilds the vendor list without any Roll_Printer_Case entry, keeping every other entry in
     * its order; the builder's list is cleared and refilled, so the same builder is returned.
     */
    private static CDD.PrinterDescriptionSection.Builder removePrinterCase(final CDD.PrinterDescriptionSection.Builder printerSection) {
        final List<CDD.VendorCapability> vendorCaps = printerSection.getVendorCapabilityList();

        List<CDD.VendorCapability> newVendorCaps = new ArrayList<>();
        for (CDD.VendorCapability vendorcap : vendorCaps) {
            if ("Roll_Printer_Case".equals(vendorcap.getId())) {
                continue;
            }

            newVendorCaps.add(vendorcap);
        }

        printerSection.clearVendorCapability();
        printerSection.addAllVendorCapability(newVendorCaps);

        return printerSection;
    }

    private static CDD.PrinterDescriptionSection.Builder filterCddPrintType(CDD.PrinterDescriptionSection.Builder printerSection, IConnector connectorFull, List<CDD.VendorCapability> vendorCaps) {

        vendorCaps = printerSection.getVendorCapabilityList();
        for (CDD.VendorCapability vendor : vendorCaps) {
            if ("PageMediaType".equals(vendor.getId())) {
                if (PrinterModelType.PRINT_LASER.equals(connectorFull.getDevice().printer.modelType)) {
                    CDD.VendorCapability.Builder vendorCap = CDD.VendorCapability.newBuilder().setId(vendor.getId()).setType(CDD.VendorCapability.Type.SELECT);
                    CDD.SelectCapability.Builder selectCap = CDD.SelectCapability.newBuilder();
                    printerSection.setVendorCapability(vendorCaps.indexOf(vendor), vendorCap.setSelectCap(selectCap).build());
                }

                continue;
            }
            if ("FeedMode".equals(vendor.getId())) {
                if (!PrinterModelType.PRINT_LED.equals(connectorFull.getDevice().printer.modelType)) {
                    CDD.VendorCapability.Builder vendorCap = CDD.VendorCapability.newBuilder().setId(vendor.getId()).setType(CDD.VendorCapability.Type.SELECT);
                    CDD.SelectCapability.Builder selectCap = CDD.SelectCapability.newBuilder();
                    printerSection.setVendorCapability(vendorCaps.indexOf(vendor), vendorCap.setSelectCap(selectCap).build());
                }

                continue;
            }
            if ("Density".equals(vendor.getId())) {
                if (!PrinterModelType.PRINT_LED.equals(connectorFull.getDevice().printer.modelType)) {
                    CDD.VendorCapability.Builder vendorCap = CDD.VendorCapability.newBuilder().setId(vendor.getId()).setType(CDD.VendorCapability.Type.RANGE);
                    CDD.SelectCapability.Builder selectCap = CDD.SelectCapability.newBuilder();
                    printerSection.setVendorCapability(vendorCaps.indexOf(vendor), vendorCap.setSelectCap(selectCap).build());
                }
            }
        }

        return printerSection;
    }

    /**
     * For Input_Tray_unit, keeps only options naming a tray in capabilities.paperFeedingTrays;
     * values other than the seven handled here are dropped. The capability stays even with no
     * options and is rebuilt with type SELECT, while every other capability keeps its position.
     * Example: a device with AutoTray and Tray1 ends with options Auto and Tray1 in full-spec
     * order.
     */
    private static CDD.PrinterDescriptionSection.Builder filterInputTrayUnit(CDD.PrinterDescriptionSection.Builder printerSection, PrintCapabilities capabilities) {
        List<CDD.VendorCapability> vendors = printerSection.getVendorCapabilityList();
        List<CDD.VendorCapability> newVendors = new ArrayList<>();
        for (CDD.VendorCapability vendor : vendors) {
            if ("Input_Tray_unit".equals(vendor.getId())) {
                List<CDD.SelectCapability.Option> options = vendor.getSelectCap().getOptionList();

                List<CDD.SelectCapability.Option> newOptions = new ArrayList<>();
                for (CDD.SelectCapability.Option option : options) {
                    if (option.getValue().equals("Auto")) {
                        if (capabilities.paperFeedingTrays.contains(PaperFeedingTray.AutoTray)) {
                            newOptions.add(option);
                        }
                    } else if (option.getValue().equals("MPTray")) {
                        if (capabilities.paperFeedingTrays.contains(PaperFeedingTray.MPTray)) {
                            newOptions.add(option);
                        }
                    } else if (option.getValue().equals("Tray1")) {
                        if (capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray1)) {
                            newOptions.add(option);
                        }
                    } else if (option.getValue().equals("Tray2")) {
                        if (capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray2)) {
                            newOptions.add(option);
                        }
                    } else if (option.getValue().equals("Tray3")) {
                        if (capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray3)) {
                            newOptions.add(option);
                        }
                    } else if (option.getValue().equals("Tray4")) {
                        if (capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray4)) {
                            newOptions.add(option);
                        }
                    } else if (option.getValue().equals("Tray5")) {
                        if (capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray5)) {
                            newOptions.add(option);
                        }
                    }
                }

                CDD.SelectCapability.Builder selectCap = vendor.getSelectCap().toBuilder();
                selectCap.clearOption();
                selectCap.addAllOption(newOptions);
                CDD.VendorCapability.Builder inputTrayVendorCap = CDD.VendorCapability.newBuilder().setId(vendor.getId()).setType(CDD.VendorCapability.Type.SELECT).setSelectCap(selectCap);
                newVendors.add(inputTrayVendorCap.build());
                continue;
            }
            newVendors.add(vendor);
        }
        printerSection.clearVendorCapability();
        printerSection.addAllVendorCapability(newVendors);

        return printerSection;
    }

    /**
     * Same option filter as filterInputTrayUnit, but the allowed trays come from
     * capabilities.skipTrayConstraint. When the constraint is null or lists no trays,
     * Input_Tray_unit is removed entirely rather than left empty, so tickets carry no tray item
     * and setToPrintParameters falls back to AutoTray.
     */
    private static CDD.PrinterDescriptionSection.Builder filterInputTrayUnitForSkipTray3BinModel(CDD.PrinterDescriptionSection.Builder printerSection, PrintCapabilities capabilities) {
        List<CDD.VendorCapability> vendors = printerSection.getVendorCapabilityList();
        List<CDD.VendorCapability> newVendors = new ArrayList<>();
        for (CDD.VendorCapability vendor : vendors) {
            if ("Input_Tray_unit".equals(vendor.getId())) {
                SkipTrayConstraint stc = capabilities.skipTrayConstraint;

                if (stc != null) {
                    if (stc.getFeedingTrays() == null || capabilities.skipTrayConstraint.getFeedingTrays().size() == 0) {
                        continue;
                    }
                } else {
                    continue;
                }

                List<PaperFeedingTray> legalInputTrays = capabilities.skipTrayConstraint.getFeedingTrays();

                List<CDD.SelectCapability.Option> options = vendor.getSelectCap().getOptionList();

                List<CDD.SelectCapability.Option> newOptions = new ArrayList<>();
                for (CDD.SelectCapability.Option option : options) {
                    if (option.getValue().equals("Auto")) {
                        if (legalInputTrays.contains(PaperFeedingTray.AutoTray)) {
                            newOptions.add(option);
                        }
                    } else if (option.getValue().equals("MPTray")) {
                        if (legalInputTrays.contains(PaperFeedingTray.MPTray)) {
                            newOptions.add(option);
                        }
                    } else if (option.getValue().equals("Tray1")) {
                        if (legalInputTrays.contains(PaperFeedingTray.Tray1)) {
                            newOptions.add(option);
                        }
                    } else if (option.getValue().equals("Tray2")) {
                        if (legalInputTrays.contains(PaperFeedingTray.Tray2)) {
                            newOptions.add(option);
                        }
                    } else if (option.getValue().equals("Tray3")) {
                        if (legalInputTrays.contains(PaperFeedingTray.Tray3)) {
                            newOptions.add(option);
                        }
                    } else if (option.getValue().equals("Tray4")) {
                        if (legalInputTrays.contains(PaperFeedingTray.Tray4)) {
                            newOptions.add(option);
                        }
                    } else if (option.getValue().equals("Tray5")) {
                        if (legalInputTrays.contains(PaperFeedingTray.Tray5)) {
                            newOptions.add(option);
                        }
                    }
                }

                CDD.SelectCapability.Builder selectCap = vendor.getSelectCap().toBuilder();
                selectCap.clearOption();
                selectCap.addAllOption(newOptions);
                CDD.VendorCapability.Builder inputTrayVendorCap = CDD.VendorCapability.newBuilder().setId(vendor.getId()).setType(CDD.VendorCapability.Type.SELECT).setSelectCap(selectCap);
                newVendors.add(inputTrayVendorCap.build());
                continue;
            }
            newVendors.add(vendor);
        }
        printerSection.clearVendorCapability();
        printerSection.addAllVendorCapability(newVendors);

        return printerSection;
    }

    /**
     * For Output_Bin_unit, keeps options whose matching PaperEjectionTray the device reports; note
     * the renamings such as Output_Sorter to Mx_Sorter and Output_Mailbox1 to Mailbox1_Output. Any
     * existing Use_StdTray_When_Full entry is dropped wherever it sits, and a fresh one is
     * inserted right after Output_Bin_unit when Mailbox1 is supported. Without Output_Bin_unit in
     * the spec, no Use_StdTray_When_Full entry remains.
     */
    private static CDD.PrinterDescriptionSection.Builder filterOutputBinUnit(CDD.PrinterDescriptionSection.Builder printerSection, PrintCapabilities capabilities) {
        List<CDD.VendorCapability> vendors = printerSection.getVendorCapabilityList();
        List<CDD.VendorCapability> newVendors = new ArrayList<>();
        for (CDD.VendorCapability vendor : vendors) {
            if ("Output_Bin_unit".equals(vendor.getId())) {
                List<CDD.SelectCapability.Option> options = vendor.getSelectCap().getOptionList();

                List<CDD.SelectCapability.Option> newOptions = new ArrayList<>();
                for (CDD.SelectCapability.Option option : options) {
                    if (option.getValue().equals("Auto")) {
                        if (capabilities.paperEjectionTray.contains(PaperEjectionTray.Auto_Output)) {
                            newOptions.add(option);
                        }
                    } else if (option.getValue().equals("Tray1_Output")) {
                        if (capabilities.paperEjectionTray.contains(PaperEjectionTray.Tray1_Output)) {
                            newOptions.add(option);
                        }
                    } else if (option.getValue().equals("Output_Mailbox1")) {
                        if (capabilities.paperEjectionTray.contains(PaperEjectionTray.Mailbox1_Output)) {
                            newOptions.add(option);
                        }
                    } else if (option.getValue().equals("Output_Mailbox2")) {
                        if (capabilities.paperEjectionTray.contains(PaperEjectionTray.Mailbox2_Output)) {
                            newOptions.add(option);
                        }
                    } else if (option.getValue().equals("Output_Mailbox3")) {
                        if (capabilities.paperEjectionTray.contains(PaperEjectionTray.Mailbox3_Output)) {
                            newOptions.add(option);
                        }
                    } else if (option.getValue().equals("Output_Mailbox4")) {
                        if (capabilities.paperEjectionTray.contains(PaperEjectionTray.Mailbox4_Output)) {
                            newOptions.add(option);
                        }
                    } else if (option.getValue().equals("Output_Sorter")) {
                        if (capabilities.paperEjectionTray.contains(PaperEjectionTray.Mx_Sorter)) {
                            newOptions.add(option);
                        }
                    } else if (option.getValue().equals("Output_Stacker")) {
                        if (capabilities.paperEjectionTray.contains(PaperEjectionTray.Mx_Stacker)) {
                            newOptions.add(option);
                        }
                    }
                }

                CDD.SelectCapability.Builder selectCap = vendor.getSelectCap().toBuilder();
                selectCap.clearOption();
                selectCap.addAllOption(newOptions);
                CDD.VendorCapability.Builder outputBinVendorCap = CDD.VendorCapability.newBuilder().setId(vendor.getId()).setType(CDD.VendorCapability.Type.SELECT).setSelectCap(selectCap);
                newVendors.add(outputBinVendorCap.build());
                if (capabilities.paperEjectionTray.contains(PaperEjectionTray.Mailbox1_Output)) {
                    newVendors.add(createStdTrayVendorCap());
                }
                continue;
            }
            if ("Use_StdTray_When_Full".equals(vendor.getId())) {
                continue;
            }
            newVendors.add(vendor);
        }
        printerSection.clearVendorCapability();
        printerSection.addAllVendorCapability(newVendors);

        return printerSection;
    }

    /**
     * Keeps the two CD label quality options only when the paper list contains CDLabel; any other
     * option value is dropped, and the capability remains even with no options.
     */
    private static CDD.PrinterDescriptionSection.Builder filterCDLabelPrintQuality(CDD.PrinterDescriptionSection.Builder printerSection, PrintCapabilities capabilities) {
        List<CDD.VendorCapability> vendors = printerSection.getVendorCapabilityList();
        List<CDD.VendorCapability> newVendors = new ArrayList<>();
        for (CDD.VendorCapability vendor : vendors) {
            if ("CDLabelPrintQuality".equals(vendor.getId())) {
                List<CDD.SelectCapability.Option> options = vendor.getSelectCap().getOptionList();

                List<CDD.SelectCapability.Option> newOptions = new ArrayList<>();
                for (CDD.SelectCapability.Option option : options) {
                    if (option.getValue().equals("CDLabelMediaNormal") || option.getValue().equals("CDLabelMediaSlowDrying")) {
                        if (capabilities.paperSizes.contains(MediaSize.CDLabel)) {
                            newOptions.add(option);
                        }
                    }
                }

                CDD.SelectCapability.Builder selectCap = vendor.getSelectCap().toBuilder();
                selectCap.clearOption();
                selectCap.addAllOption(newOptions);
                CDD.VendorCapability.Builder outputBinVendorCap = CDD.VendorCapability.newBuilder().setId(vendor.getId()).setType(CDD.VendorCapability.Type.SELECT).setSelectCap(selectCap);
                newVendors.add(outputBinVendorCap.build());

                continue;
            }
            newVendors.add(vendor);
        }
        printerSection.clearVendorCapability();
        printerSection.addAllVendorCapability(newVendors);

        return printerSection;
    }

    /**
     * True for a PJSeriesConnector whose model is one of the ten listed, and for any
     * PJSeriesNetConnector or UsbConnector; every other connector, including other PJ models,
     * gives false. It decides whether Roll_Printer_Case is kept.
     */
    private static boolean isEsPJPrinter(IConnector connectorFull) {
        if (connectorFull instanceof PJSeriesConnector) {
            PJModel model = ((PJSeriesConnector) connectorFull).getPJPrinter().model;
            if (model.equals(PJModel.PJ_722)) {
                return true;
            } else if (model.equals(PJModel.PJ_723)) {
                return true;
            } else if (model.equals(PJModel.PJ_763)) {
                return true;
            } else if (model.equals(PJModel.PJ_762)) {
                return true;
            } else if (model.equals(PJModel.PJ_763MFi)) {
                return true;
            } else if (model.equals(PJModel.PJ_822)) {
                return true;
            } else if (model.equals(PJModel.PJ_823)) {
                return true;
            } else if (model.equals(PJModel.PJ_863)) {
                return true;
            } else if (model.equals(PJModel.PJ_862)) {
                return true;
            } else if (model.equals(PJModel.PJ_883)) {
                return true;
            }
        } else if (connectorFull instanceof PJSeriesNetConnector) {
            return true;
        } else if (connectorFull instanceof UsbConnector) {
            return true;
        }

        return false;
    }

    /**
     * Keeps Eco in PageOutputQuality only when some media type's entry in outputResolutions has an
     * Eco key; every other option is kept as is. Once the flag turns true it stays true for the
     * rest of the loop. Example: outputResolutions holding Plain mapped to Draft and Eco keeps
     * Eco.
     */
    private static CDD.PrinterDescriptionSection.Builder filterPrintQualityEcoMode(CDD.PrinterDescriptionSection.Builder printerSection, PrintCapabilities capabilities) {
        List<CDD.VendorCapability> vendors = printerSection.getVendorCapabilityList();
        List<CDD.VendorCapability> newVendors = new ArrayList<>();
        Boolean isEcoModeSupport = false;
        for (CDD.VendorCapability vendor : vendors) {
            if ("PageOutputQuality".equals(vendor.getId())) {
                List<CDD.SelectCapability.Option> options = vendor.getSelectCap().getOptionList();

                List<CDD.SelectCapability.Option> newOptions = new ArrayList<>();
                for (CDD.SelectCapability.Option option : options) {
                    if (option.getValue().equals("Eco")) {
                        Iterator<PrintMediaType> itr = capabilities.outputResolutions.keySet().iterator();
                        while (itr.hasNext()) {
                            PrintMediaType mediaType = itr.next();
                            if (capabilities.outputResolutions.get(mediaType).containsKey(PrintQuality.Eco)) {
                                isEcoModeSupport = true;
                            }
                        }
                        if (!isEcoModeSupport) {
                            continue;
                        }

                    }

                    newOptions.add(option);
                }

                CDD.SelectCapability.Builder selectCap = vendor.getSelectCap().toBuilder();
                selectCap.clearOption();
                selectCap.addAllOption(newOptions);
                CDD.VendorCapability.Builder inputTrayVendorCap = CDD.VendorCapability.newBuilder().setId(vendor.getId()).setType(CDD.VendorCapability.Type.SELECT).setSelectCap(selectCap);
                newVendors.add(inputTrayVendorCap.build());
                continue;
            }
            newVendors.add(vendor);
        }
        printerSection.clearVendorCapability();
        printerSection.addAllVendorCapability(newVendors);

        return printerSection;
    }

    /**
     * Fills the passed settings from a print ticket section and returns the same object. paperSize
     * is set first because the quality, media-type and margin choices below read it. Items that
     * are absent usually leave a default, but in the PJ block Density and FeedMode are read
     * without a fallback.
     */
    public static PrintParameters setToPrintParameters(final PrintParameters settings, final CJT.PrintTicketSection pts) {
        final Pair<Integer, Integer> microns = new Pair<>(pts.getMediaSize().getWidthMicrons(), pts.getMediaSize().getHeightMicrons());
        settings.paperSize = MediaSize.values()[CDD2BR_MEDIASIZE.get(MICRONS2MEDIASIZE.get(microns))];
        // A first margin from the top margin alone; the Margins block near the end decides the
        // final value and also covers CD labels.
        settings.margin = (pts.hasMargins() && (pts.getMargins().getTopMicrons() == 0))//
                ? PrintMargin.Borderless//
                : PrintMargin.Normal;
        // Colour types without an entry in CDD2BR_COLOR become FullColor.
        settings.colorProcessing = ColorProcessing.values()[CDD2BR_COLOR.get(pts.getColor().getType())];
        settings.copies = pts.getCopies().getCopies();

        if (settings instanceof PJPrintParameters) {
            // Density
            final String DENSITY = Checks.requireNonNull("Density");
            // Density is parsed with Integer.parseInt, so a non-numeric value throws
            // NumberFormatException.
            final String density = Checks.requireNonNull(getVendorTicketItem(Checks.requireNonNull(pts.getVendorTicketItemList()), DENSITY)).getValue();
            PJPrintParameters pjSettings = (PJPrintParameters) settings;
            pjSettings.density = Integer.parseInt(density);

            // FeedMode
            final String FEEDMODE = Checks.requireNonNull("FeedMode");
            final String feedMode = Checks.requireNonNull(getVendorTicketItem(Checks.requireNonNull(pts.getVendorTicketItemList()), FEEDMODE)).getValue();
            // A FeedMode value not listed here leaves pjSettings.feedMode unchanged.
            if ("NoFeedRollPaper".equals(feedMode)) {
                pjSettings.feedMode = PrintFeedMode.Free;
            } else if ("FixedPageSizeFeed".equals(feedMode)) {
                pjSettings.feedMode = PrintFeedMode.FixedPage;
            } else if ("PageFeedCutPaper".equals(feedMode)) {
                pjSettings.feedMode = PrintFeedMode.EndOfPage;

            } else if ("PageFeedRollPaperWithMark".equals(feedMode)) {
                pjSettings.feedMode = PrintFeedMode.EndOfPageRetract;
            }

            //Roll Printer Case
            final String ROLLPRINTERCASE = Checks.requireNonNull("Roll_Printer_Case");
            CJT.VendorTicketItem rollPrinterCase = getVendorTicketItem(Checks.requireNonNull(pts.getVendorTicketItemList())
                    , ROLLPRINTERCASE);
            // The roll case item is optional; an absent item or an unknown case name leaves
            // printerCase unchanged.
            if (rollPrinterCase != null) {
                final String caseName = rollPrinterCase.getValue();
                if ("None".equals(caseName)) {
                    pjSettings.printerCase = PrinterCase.RollCaseOff;
                } else if ("PA-RC-001".equals(caseName)) {
                    pjSettings.printerCase = PrinterCase.RollCaseOnWithAnticurl;
                } else if ("PA-RC-001_Without_Anti".equals(caseName)) {
                    pjSettings.printerCase = PrinterCase.RollCaseOn;
                } else if ("PA-RC-001_Short_Feed".equals(caseName)) {
                    pjSettings.printerCase = PrinterCase.RollCaseShortFeed;
                }
            }

        }

        // Resolution
        final int dpi = pts.getDpi().getHorizontalDpi();
        // Only exactly 600 and 300 are recognised; every other horizontal DPI, 200 or 0 included,
        // becomes 150 x 150.
        if (dpi == 600) {
            settings.resolution = PrintResolution.DPI_600x600.getResolution();
        } else if (dpi == 300) {
            settings.resolution = PrintResolution.DPI_300x300.getResolution();
        } else {
            settings.resolution = PrintResolution.DPI_150x150.getResolution();
        }

        // Print Quality
        final String PAGEOUTPUTQUALITY = Checks.requireNonNull("PageOutputQuality");
        final CJT.VendorTicketItem pageOutputQuality = getVendorTicketItem(Checks.requireNonNull(pts.getVendorTicketItemList()),
                PAGEOUTPUTQUALITY);
        // Checks run in order: missing or "Normal" gives Draft, "Eco" gives Eco, then any
        // photo-sized paper gives Photographic whatever the value, then "Web_Photographic" gives
        // WebPage, and everything else gives Document. Examples: A4 with "Photographic" gives
        // Document, Hagaki with "Web_Photographic" gives Photographic.
        if (pageOutputQuality == null) {
            settings.quality = PrintQuality.Draft;
        } else if (pageOutputQuality.getValue().equals("Normal")) {
            settings.quality = PrintQuality.Draft;
        } else if (pageOutputQuality.getValue().equals("Eco")) {
            settings.quality = PrintQuality.Eco;
        } else if ((settings.paperSize == MediaSize.Index4x6)//
                || (settings.paperSize == MediaSize.PhotoL)//
                || (settings.paperSize == MediaSize.Photo2L)//
                || (settings.paperSize == MediaSize.Hagaki)) {//
            settings.quality = PrintQuality.Photographic;
        } else if (pageOutputQuality.getValue().equals("Web_Photographic")) {
            settings.quality = PrintQuality.WebPage;
        } else {
            settings.quality = PrintQuality.Document;
        }

        // Print ColorMatching
        if (getVendorTicketItem(Checks.requireNonNull(pts.getVendorTicketItemList()), "com.obvovan.mfc.brprint.vendorid.CopyPrint") != null) {
            settings.colorMatching = PrintColorMatching.CopyQuality;
        }

        // Print Duplex
        settings.duplex = Duplex.values()[CDD2BR_PRINTDUPLEX.get(pts.getDuplex().getType())];

        // Paper Kind Type
        final String PAGEMEDIATYPE = Checks.requireNonNull("PageMediaType");
        final CJT.VendorTicketItem paperKind = getVendorTicketItem(Checks.requireNonNull(pts.getVendorTicketItemList()), PAGEMEDIATYPE);
        // The media type depends on both the chosen kind and the paper: on CDLabel paper, Inkjet
        // becomes NormalCDLabel and PhotographicGlossy becomes PhotographicCDLabel. Any other
        // value, and a missing item, gives Plain.
        if (paperKind == null) {
            AppLog.warn(TAG, "setToPrintSettingInfo VendorTicketItem(" + PAGEMEDIATYPE + ") is null. set PRINT_SETTING_PLAINPAPER");
            settings.mediaType = PrintMediaType.Plain;
        } else if (paperKind.getValue().equals("Inkjet")) {
            if (settings.paperSize == MediaSize.CDLabel) {
                settings.mediaType = PrintMediaType.NormalCDLabel;
            } else {
                settings.mediaType = PrintMediaType.InkjetPaper;
            }
        } else if (paperKind.getValue().equals("PhotographicGlossy")) {
            if (settings.paperSize == MediaSize.CDLabel) {
                settings.mediaType = PrintMediaType.PhotographicCDLabel;
            } else {
                settings.mediaType = PrintMediaType.Photographic;
            }
        } else {
            settings.mediaType = PrintMediaType.Plain;
        }

        // Feeding Unit
        CJT.VendorTicketItem feedingUnit = getVendorTicketItem(Checks.requireNonNull(pts.getVendorTicketItemList()), "Input_Tray_unit");
        // A missing tray item and an unrecognised value both give AutoTray.
        if (feedingUnit != null) {
            if (feedingUnit.getValue().equals("Auto")) {
                settings.feedingTray = PaperFeedingTray.AutoTray;
            } else if (feedingUnit.getValue().equals("MPTray")) {
                settings.feedingTray = PaperFeedingTray.MPTray;
            } else if (feedingUnit.getValue().equals("Tray1")) {
                settings.feedingTray = PaperFeedingTray.Tray1;
            } else if (feedingUnit.getValue().equals("Tray2")) {
                settings.feedingTray = PaperFeedingTray.Tray2;
            } else if (feedingUnit.getValue().equals("Tray3")) {
                settings.feedingTray = PaperFeedingTray.Tray3;
            } else if (feedingUnit.getValue().equals("Tray4")) {
                settings.feedingTray = PaperFeedingTray.Tray4;
            } else if (feedingUnit.getValue().equals("Tray5")) {
                settings.feedingTray = PaperFeedingTray.Tray5;
            } else {
                settings.feedingTray = PaperFeedingTray.AutoTray;
            }
        } else {
            settings.feedingTray = PaperFeedingTray.AutoTray;
        }

        // Output Bin Unit
        CJT.VendorTicketItem ejectionUnit = getVendorTicketItem(Checks.requireNonNull(pts.getVendorTicketItemList()), "Output_Bin_unit");
        // Unlike the feeding tray, a missing bin item gives Unknown while an unrecognised value
        // gives Auto_Output.
        if (ejectionUnit != null) {
            if (ejectionUnit.getValue().equals("Auto")) {
                settings.ejectionTray = PaperEjectionTray.Auto_Output;
            } else if (ejectionUnit.getValue().equals("Tray1_Output")) {
                settings.ejectionTray = PaperEjectionTray.Tray1_Output;
            } else if (ejectionUnit.getValue().equals("Output_Mailbox1")) {
                settings.ejectionTray = PaperEjectionTray.Mailbox1_Output;
            } else if (ejectionUnit.getValue().equals("Output_Mailbox2")) {
                settings.ejectionTray = PaperEjectionTray.Mailbox2_Output;
            } else if (ejectionUnit.getValue().equals("Output_Mailbox3")) {
                settings.ejectionTray = PaperEjectionTray.Mailbox3_Output;
            } else if (ejectionUnit.getValue().equals("Output_Mailbox4")) {
                settings.ejectionTray = PaperEjectionTray.Mailbox4_Output;
            } else if (ejectionUnit.getValue().equals("Output_Sorter")) {
                settings.ejectionTray = PaperEjectionTray.Mx_Sorter;
            } else if (ejectionUnit.getValue().equals("Output_Stacker")) {
                settings.ejectionTray = PaperEjectionTray.Mx_Stacker;
            } else {
                settings.ejectionTray = PaperEjectionTray.Auto_Output;
            }
        } else {
            settings.ejectionTray = PaperEjectionTray.Unknown;
        }

        // StandardTray
        CJT.VendorTicketItem StandardTray = getVendorTicketItem(Checks.requireNonNull(pts.getVendorTicketItemList()), "Use_StdTray_When_Full");
        // Boolean.valueOf gives true only for "true", ignoring case; any other value gives false.
        if ((StandardTray != null) && (StandardTray.getValue() != null)) {
            settings.useStdTrayWhenFull = Boolean.valueOf(StandardTray.getValue());
        } else {
            settings.useStdTrayWhenFull = false;
        }

        // Color Matching
        CJT.VendorTicketItem colorMatching = getVendorTicketItem(Checks.requireNonNull(pts.getVendorTicketItemList()), "CDLabelCopy");
        // A "true" CDLabelCopy also sets CopyQuality; "false" does not undo a CopyQuality already
        // set from the CopyPrint item above.
        if ((colorMatching != null) && (colorMatching.getValue() != null)) {
            if (Boolean.valueOf(colorMatching.getValue())) {
                settings.colorMatching = PrintColorMatching.CopyQuality;
            }
        }

        // CDLabel Slow Drying
        CJT.VendorTicketItem slowDrying = getVendorTicketItem(Checks.requireNonNull(pts.getVendorTicketItemList()), "CDLabelPrintQuality");
        // Only the two CD label quality values set cdLabelColorMatching; anything else leaves it
        // unchanged.
        if ((slowDrying != null) && (slowDrying.getValue() != null)) {
            if (slowDrying.getValue().equals("CDLabelMediaNormal")) {
                settings.cdLabelColorMatching = PrintColorMatching.ContentOriginal;
            } else if (slowDrying.getValue().equals("CDLabelMediaSlowDrying")) {
                settings.cdLabelColorMatching = PrintColorMatching.SlowDryPrint;
            }
        }

        // Margins
        final CJT.MarginsTicketItem margins = pts.getMargins();
        // Final margin: no margins item gives Normal, CDLabel paper gives the CD label margin
        // whatever the numbers, all four sides at zero give Borderless, and anything else gives
        // Normal.
        if (!pts.hasMargins()) {
            settings.margin = PrintMargin.Normal;
        } else if (settings.paperSize == MediaSize.CDLabel) {
            settings.margin = PrintMargin.CDLabel;
        } else if (margins.getTopMicrons() == 0 //
                && margins.getBottomMicrons() == 0 //
                && margins.getLeftMicrons() == 0 //
                && margins.getRightMicrons() == 0) {//
            settings.margin = PrintMargin.Borderless;
        } else {
            settings.margin = PrintMargin.Normal;
        }

        // ContentType
        for (int i = 0; i < pts.getVendorTicketItemCount(); i++) {
            if ("ContentType".equals(pts.getVendorTicketItem(i).getId())) {
                final String contentType = pts.getVendorTicketItem(i).getValue();
                if ("jpg".equals(contentType))
                    settings.contentType = ContentType.IMAGE_JPEG;
                else if ("png".equals(contentType))
                    settings.contentType = ContentType.IMAGE_PNG;
                else if ("pdf".equals(contentType))
                    settings.contentType = ContentType.DOC_PDF;
                else if ("word".equals(contentType))
                    settings.contentType = ContentType.DOC_MS_WORD;
                else if ("excel".equals(contentType))
                    settings.contentType = ContentType.DOC_MS_EXCEL;
                else if ("powerpoint".equals(contentType))
                    settings.contentType = ContentType.DOC_MS_POWERPOINT;
                else if ("text".equals(contentType))
                    settings.contentType = ContentType.DOC_TEXT;
                else if ("web".equals(contentType))
                    settings.contentType = ContentType.DOC_WEB;
                else
                    settings.contentType = ContentType.IMAGE_JPEG;
                return settings;
            }
        }
        return settings;
    }

    /**
     * Fills the passed scan settings from a scan ticket section and returns the same object.
     * specialMode is overwritten in order: a CD size sets a label mode, an enabled copy flag
     * replaces it with COPYQUALITY_SCAN, and a "true" CDLabelCopy replaces that with
     * LABEL_COPYQUALITY_SCAN. Example: a 120000 x 120000 ticket gives CDLabel paper and
     * LABEL_SCAN_CIRCLE. When none apply, specialMode keeps its prior value.
     */
    public static ScanJobSettings setToScanParameters(ScanJobSettings settings, CJT.ScanTicketSection sts, IConnector connector) {
        final int wMicro = sts.getMediaSize().getWidthMicrons();
        final int hMicro = sts.getMediaSize().getHeightMicrons();

        Pair<Integer, Integer> size = Pair.create(wMicro, hMicro);
        // A 0 x 0 size is the "Auto" custom option offered by getScannerDescriptionSection; since
        // that pair has no table entry, paperSize becomes A4 alongside autoDocumentSize.
        if (size.first == 0 && size.second == 0) settings.autoDocumentSize = true;
        else settings.autoDocumentSize = false;
        settings.paperSize = MediaSize.values()[CDDMICRONS2BR_SCANMEDIASIZE.get(size)];

        settings.duplex = Duplex.values()[CDD2BR_SCANDUPLEX.get(sts.getDuplex().getType())];
        // Label Scan
        MediaSize paperSize = settings.paperSize;
        if (paperSize == MediaSize.CDLabel)
            settings.specialMode = ScanSpecialMode.LABEL_SCAN_CIRCLE;
        if (paperSize == MediaSize.CDJacket)
            settings.specialMode = ScanSpecialMode.LABEL_SCAN_SQUARE;

        // setScanType reads the copy flag itself to pick the colour resolution, independently of
        // the specialMode change that follows.
        setScanType(settings, sts);

        if (sts.getCopy().getIsEnable()) {
            settings.specialMode = ScanSpecialMode.COPYQUALITY_SCAN;
        }
        CJT.VendorTicketItem cdLabelCopy = getVendorTicketItem(Checks.requireNonNull(sts.getVendorTicketItemList()), "CDLabelCopy");
        if ((cdLabelCopy != null) && (cdLabelCopy.getValue() != null)) {
            if (Boolean.valueOf(cdLabelCopy.getValue())) {
                settings.specialMode = ScanSpecialMode.LABEL_COPYQUALITY_SCAN;
            }
        }
        // The paper source is chosen only when the device has a scanner; it needs duplex and
        // paperSize, which are already set by this point.
        Device device = Checks.requireNonNull(connector).getDevice();
        if (device != null) {
            Scanner scanner = device.scanner;
            if (scanner != null) {
                setPaperSource(settings, scanner.capabilities);
            }
        }
        return settings;
    }


    /**
     * Colour and resolution come from the colour option's vendor id, the same ids
     * getScannerDescriptionSection writes. A null id counts as "Color". "Color" gives full colour
     * at 200 dpi for duplex non-copy scans and 300 dpi otherwise, "FastColor" gives full colour at
     * 100 dpi, and any other id, "Monochrome" included, gives black and white at 200 dpi.
     */
    static void setScanType(ScanJobSettings param, CJT.ScanTicketSection sts) {

        String color = sts.getColor().getVendorId();
        CDD.Duplex.Type duplex = sts.getDuplex().getType();

        if (color == null) color = "Color";
        if (color.equals("Color")) {
            param.colorMode = ColorProcessing.FullColor;
            if (!duplex.equals(CDD.Duplex.Type.NO_DUPLEX) && !sts.getCopy().getIsEnable()) {
                param.resolution = ScanResolution.DPI_200x200.getResolution();
            } else {
                param.resolution = ScanResolution.DPI_300x300.getResolution();
            }
        } else if (color.equals("FastColor")) {
            param.colorMode = ColorProcessing.FullColor;
            param.resolution = ScanResolution.DPI_100x100.getResolution();
        } else {
            param.colorMode = ColorProcessing.BlackAndWhite;
            param.resolution = ScanResolution.DPI_200x200.getResolution();
        }
    }

    /**
     * True when the scan's horizontal DPI equals the print resolution and both tickets use exactly
     * the same micron width and height. The print resolution is 300 for "Photographic" or
     * "Web_Photographic" quality and 150 otherwise, so a 300 dpi A4 scan matches an A4
     * photographic print. The print ticket is expected to carry a PageOutputQuality item.
     */
    public static boolean isThroughCopy(CJT.CloudJobTicket scanTicket,
                                        CJT.CloudJobTicket printTicket) {
        final CJT.ScanTicketSection sts = scanTicket.getScan();
        final CJT.PrintTicketSection pts = printTicket.getPrint();
        final PrintParameters settings = new PrintParameters();

        final int scanDpi = sts.getDpi().getHorizontalDpi();
        final int scanHeight = sts.getMediaSize().getHeightMicrons();
        final int scanWidth = sts.getMediaSize().getWidthMicrons();
        final Pair<Integer, Integer> microns = new Pair<>(pts.getMediaSize().getWidthMicrons(), pts.getMediaSize().getHeightMicrons());
        settings.paperSize = MediaSize.values()[CDD2BR_MEDIASIZE.get(MICRONS2MEDIASIZE.get(microns))];

        // Print Quality
        final String PAGEOUTPUTQUALITY = Checks.requireNonNull("PageOutputQuality");
        final String DPISET = Checks.requireNonNull("Photographic");
        final String WEBDPISET = Checks.requireNonNull("Web_Photographic");
        final CJT.VendorTicketItem pageOutputQuality = getVendorTicketItem(Checks.requireNonNull(pts.getVendorTicketItemList()),//
                PAGEOUTPUTQUALITY);

        if ((Checks.requireNonNull(pageOutputQuality).getValue().equals(DPISET)) ||//
                (Checks.requireNonNull(pageOutputQuality).getValue().equals(WEBDPISET))) {
            settings.resolution = PrintResolution.DPI_300x300.getResolution();
        } else {
            settings.resolution = PrintResolution.DPI_150x150.getResolution();
        }

        return ((scanDpi == settings.resolution.height) && //
                (scanHeight == pts.getMediaSize().getHeightMicrons()) && //
                (scanWidth == pts.getMediaSize().getWidthMicrons()));//
    }

    /**
     * Resolution for a print ticket: 300 when forced or when quality is "Photographic" or
     * "Web_Photographic", otherwise 150. The paper size is computed but does not affect the result
     * here.
     */
    public static Point getPrintDPI(CJT.CloudJobTicket printTicket, boolean forceHighResolution) {
        // Get Resolution
        final CJT.PrintTicketSection pts = printTicket.getPrint();
        final PrintParameters settings = new PrintParameters();
        final Pair<Integer, Integer> microns = new Pair<>(pts.getMediaSize().getWidthMicrons(), pts.getMediaSize().getHeightMicrons());
        settings.paperSize = MediaSize.values()[CDD2BR_MEDIASIZE.get(MICRONS2MEDIASIZE.get(microns))];

        // Print Quality
        final String PAGEOUTPUTQUALITY = Checks.requireNonNull("PageOutputQuality");
        final String DPISET = Checks.requireNonNull("Photographic");
        final String WEBDPISET = Checks.requireNonNull("Web_Photographic");
        CJT.VendorTicketItem pageOutputQuality;
        pageOutputQuality = getVendorTicketItem(Checks.requireNonNull(pts.getVendorTicketItemList()), PAGEOUTPUTQUALITY);

        if (pageOutputQuality == null) {
            // A ticket without PageOutputQuality is treated as "Photographic", which gives 300.
            pageOutputQuality = CJT.VendorTicketItem.newBuilder().setValue("Photographic").build();
        }
        boolean highResolution = (Checks.requireNonNull(pageOutputQuality).getValue().equals(DPISET)) ||//
                (Checks.requireNonNull(pageOutputQuality).getValue().equals(WEBDPISET));

        PrintResolution res;
        if (forceHighResolution) {
            res = PrintResolution.DPI_300x300;
        } else if (highResolution) {
            res = PrintResolution.DPI_300x300;
        } else {
            res = PrintResolution.DPI_150x150;
        }
        settings.resolution = res.getResolution();

        // Both coordinates come from the resolution height, so the point is square, for example
        // (300, 300).
        return new Point(settings.resolution.height, settings.resolution.height);
    }

    /**
     * Same result as getPrintDPI with forceHighResolution false, including the "Photographic"
     * default for a missing quality item.
     */
    public static Point getPrintDPI(CJT.CloudJobTicket printTicket) {
        // Get Resolution
        final CJT.PrintTicketSection pts = printTicket.getPrint();
        final PrintParameters settings = new PrintParameters();
        final Pair<Integer, Integer> microns = new Pair<>(pts.getMediaSize().getWidthMicrons(), pts.getMediaSize().getHeightMicrons());
        settings.paperSize = MediaSize.values()[CDD2BR_MEDIASIZE.get(MICRONS2MEDIASIZE.get(microns))];

        // Print Quality
        final String PAGEOUTPUTQUALITY = Checks.requireNonNull("PageOutputQuality");
        final String DPISET = Checks.requireNonNull("Photographic");
        final String WEBDPISET = Checks.requireNonNull("Web_Photographic");
        CJT.VendorTicketItem pageOutputQuality = getVendorTicketItem(Checks.requireNonNull(pts.getVendorTicketItemList()), PAGEOUTPUTQUALITY);

        if (pageOutputQuality == null) {
            pageOutputQuality = CJT.VendorTicketItem.newBuilder().setValue("Photographic").build();
        }
        boolean highResolution = (Checks.requireNonNull(pageOutputQuality).getValue().equals(DPISET)) || (Checks.requireNonNull(pageOutputQuality).getValue().equals(WEBDPISET));

        PrintResolution res;
        if (highResolution) {
            res = PrintResolution.DPI_300x300;
        } else {
            res = PrintResolution.DPI_150x150;
        }
        settings.resolution = res.getResolution();

        return new Point(settings.resolution.height, settings.resolution.height);
    }

    /**
     * Photo-sized paper (Index4x6, PhotoL, Photo2L, Hagaki, A5, A6) gets double resolution: 600 or
     * 300 instead of 300 or 150. Forcing picks the higher value of the pair without reading the
     * quality item. Unlike getPrintDPI, a missing PageOutputQuality item is not replaced by a
     * default, so an unforced call expects it present.
     */
    public static Point getPhotoPrintDPI(CJT.CloudJobTicket printTicket, boolean forceHighResolution) {
        final CJT.PrintTicketSection pts = printTicket.getPrint();
        final PrintParameters settings = new PrintParameters();
        final Pair<Integer, Integer> microns = new Pair<>(pts.getMediaSize().getWidthMicrons(), pts.getMediaSize().getHeightMicrons());
        settings.paperSize = MediaSize.values()[CDD2BR_MEDIASIZE.get(MICRONS2MEDIASIZE.get(microns))];

        // Print Quality
        final String PAGEOUTPUTQUALITY = Checks.requireNonNull("PageOutputQuality");
        final String DPISET = Checks.requireNonNull("Photographic");
        final String WEBDPISET = Checks.requireNonNull("Web_Photographic");
        CJT.VendorTicketItem pageOutputQuality;
        pageOutputQuality = getVendorTicketItem(Checks.requireNonNull(pts.getVendorTicketItemList()), PAGEOUTPUTQUALITY);

        // This size list includes A5 and A6, unlike the photo-size lists in getPrintDpiValue and
        // setToPrintParameters.
        if ((settings.paperSize.equals(MediaSize.Index4x6)) ||//
                (settings.paperSize.equals(MediaSize.PhotoL)) ||//
                (settings.paperSize.equals(MediaSize.Photo2L)) ||//
                (settings.paperSize.equals(MediaSize.Hagaki)) ||//
                (settings.paperSize.equals(MediaSize.A5)) ||//
                (settings.paperSize.equals(MediaSize.A6)))//
        {
            PrintResolution res;
            if (forceHighResolution) {
                res = PrintResolution.DPI_600x600;
            } else {
                boolean highResolution = (Checks.requireNonNull(pageOutputQuality).getValue().equals(DPISET)) || (Checks.requireNonNull(pageOutputQuality).getValue().equals(WEBDPISET));
                if (highResolution) {
                    res = PrintResolution.DPI_600x600;
                } else {
                    res = PrintResolution.DPI_300x300;
                }
            }
            settings.resolution = res.getResolution();
        } else {
            PrintResolution res;
            if (forceHighResolution) {
                res = PrintResolution.DPI_300x300;
            } else {
                boolean highResolution = (Checks.requireNonNull(pageOutputQuality).getValue().equals(DPISET)) || (Checks.requireNonNull(pageOutputQuality).getValue().equals(WEBDPISET));
                if (highResolution) {
                    res = PrintResolution.DPI_300x300;
                } else {
                    res = PrintResolution.DPI_150x150;
                }
            }
            settings.resolution = res.getResolution();
        }

        return new Point(settings.resolution.height, settings.resolution.height);
    }

    /**
     * Same as getPhotoPrintDPI with forceHighResolution false; the quality item is read on both
     * branches, so it is expected to be present.
     */
    public static Point getPhotoPrintDPI(CJT.CloudJobTicket printTicket) {

        // Get Resolution
        final CJT.PrintTicketSection pts = printTicket.getPrint();
        final PrintParameters settings = new PrintParameters();

        final Pair<Integer, Integer> microns = new Pair<>(pts.getMediaSize().getWidthMicrons(), pts.getMediaSize().getHeightMicrons());
        settings.paperSize = MediaSize.values()[CDD2BR_MEDIASIZE.get(MICRONS2MEDIASIZE.get(microns))];

        // Print Quality
        final String PAGEOUTPUTQUALITY = Checks.requireNonNull("PageOutputQuality");
        final String DPISET = Checks.requireNonNull("Photographic");
        final String WEBDPISET = Checks.requireNonNull("Web_Photographic");

        CJT.VendorTicketItem pageOutputQuality;
        pageOutputQuality = getVendorTicketItem(Checks.requireNonNull(pts.getVendorTicketItemList()), PAGEOUTPUTQUALITY);

        if ((settings.paperSize.equals(MediaSize.Index4x6)) ||//
                (settings.paperSize.equals(MediaSize.PhotoL)) ||//
                (settings.paperSize.equals(MediaSize.Photo2L)) ||//
                (settings.paperSize.equals(MediaSize.Hagaki)) ||//
                (settings.paperSize.equals(MediaSize.A5)) ||//
                (settings.paperSize.equals(MediaSize.A6)))//
        {
            boolean highResolution = (Checks.requireNonNull(pageOutputQuality).getValue().equals(DPISET)) || (Checks.requireNonNull(pageOutputQuality).getValue().equals(WEBDPISET));
            PrintResolution res;

            if (highResolution) {
                res = PrintResolution.DPI_600x600;
            } else {
                res = PrintResolution.DPI_300x300;
            }
            settings.resolution = res.getResolution();

        } else {
            boolean highResolution = (Checks.requireNonNull(pageOutputQuality).getValue().equals(DPISET)) || (Checks.requireNonNull(pageOutputQuality).getValue().equals(WEBDPISET));
            PrintResolution res;
            if (highResolution) {
                res = PrintResolution.DPI_300x300;
            } else {
                res = PrintResolution.DPI_150x150;
            }
            settings.resolution = res.getResolution();

        }

        return new Point(settings.resolution.height, settings.resolution.height);
    }

    /**
     * Returns the first ticket item whose id equals type, or null when none does; type must be
     * non-null because it is the receiver of equals.
     */
    public static CJT.VendorTicketItem getVendorTicketItem(final List<CJT.VendorTicketItem> vendorTicketItemList, final String type) {
        for (final CJT.VendorTicketItem vendorTicketItem : vendorTicketItemList) {
            if (type.equals(vendorTicketItem.getId())) {
                return vendorTicketItem;
            }
        }
        return null;
    }

    /**
     * Parses the bundled full-spec description into cddFullSpec; it must run before any method
     * that goes through getCDD_FULLSPEC. The Gson instance has a protobuf adapter registered for
     * the whole GeneratedMessage hierarchy so the message types can be read from JSON text,
     * decoded as UTF-8. An IOException from opening the asset propagates and leaves cddFullSpec
     * unchanged.
     */
    public static void init(Context context) throws IOException {

        Gson gson = new GsonBuilder()
                .registerTypeHierarchyAdapter(GeneratedMessage.class, new ProtoTypeAdapter())
                .create();
        InputStream in = context.getResources().getAssets().open("stub/cdd_fullspec.json");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        cddFullSpec = gson.fromJson(reader, CDD.CloudDeviceDescription.class);
    }

    /**
     * Parses any asset into a description without touching cddFullSpec. Gson returns null for
     * empty input, and that case is turned into a JsonParseException so callers never receive
     * null.
     */
    public static CDD.CloudDeviceDescription loadCdd(Context context, String filename) throws IOException {

        Gson gson = new GsonBuilder()
                .registerTypeHierarchyAdapter(GeneratedMessage.class, new ProtoTypeAdapter())
                .create();
        InputStream in = context.getResources().getAssets().open(filename);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        CDD.CloudDeviceDescription result = gson.fromJson(reader, CDD.CloudDeviceDescription.class);
        if (result == null) {
            throw new JsonParseException("loadCdd() paused result fromJson=null");
        }
        return result;
    }

    /**
     * Parses a description from any Reader with the same protobuf-aware Gson setup, and passes the
     * result through Checks.checkNotNull.
     */
    public static CDD.CloudDeviceDescription getCloudDeviceDescription(final Reader cdd) {
        final Gson gson = new GsonBuilder()
                .registerTypeHierarchyAdapter(GeneratedMessage.class, new ProtoTypeAdapter())
                .create();

        final CDD.CloudDeviceDescription cloudDeviceDescription//
                = gson.fromJson(cdd, CDD.CloudDeviceDescription.class);
        return Checks.checkNotNull(cloudDeviceDescription, "cdd not created");
    }

    /**
     * Accepts only descriptors whose capsFormat is "cdd" and whose capabilities are present. A
     * description object is returned as is, and a String or JSONObject is parsed through the
     * Reader overload; any other type throws IllegalArgumentException. Descriptors built by
     * createPrinters take the first branch.
     */
    public static CDD.CloudDeviceDescription getCloudDeviceDescription(PrinterDescriptor descriptor) {
        Checks.checkArgument("cdd".equals(descriptor.capsFormat),//
                "wrong printers.capsFormat=" + descriptor.capsFormat);
        Checks.checkNotNull(descriptor.capabilities, "printers.capabilities=null");
        if (descriptor.capabilities instanceof CDD.CloudDeviceDescription) {
            return Checks.requireNonNull((CDD.CloudDeviceDescription) descriptor.capabilities);

        } else if (descriptor.capabilities instanceof String) {
            return getCloudDeviceDescription(new StringReader((String) descriptor.capabilities));

        } else if (descriptor.capabilities instanceof JSONObject) {
            return getCloudDeviceDescription(new StringReader(((JSONObject) descriptor.capabilities).toString()));

        } else {
            throw new IllegalArgumentException("not support type printers.capabilities="//
                    + descriptor.capabilities.getClass());
        }
    }

    /**
     * Borderless only when the ticket has a margins item and all four sides are zero; a ticket
     * without margins counts as bordered.
     */
    public static boolean getBorderless(final CJT.CloudJobTicket printTicket) {

        final CJT.MarginsTicketItem marginInfo = printTicket.getPrint().getMargins();

        if (!printTicket.getPrint().hasMargins()) {
            return false;
        }
        return (marginInfo.getTopMicrons() == 0)//
                && (marginInfo.getBottomMicrons() == 0)//
                && (marginInfo.getLeftMicrons() == 0)//
                && (marginInfo.getRightMicrons() == 0);
    }

    /**
     * Paper width plus a margin offset. Ink margins are the default, and laser margins apply for
     * an EsDevice or a PRINT_LASER model, which getPrinterModelType also reports for a null
     * device. Example: a null device with bordered margins gives width - 0.33622. If anything in
     * the try block throws, the plain paper width is returned without a margin.
     */
    public static double getDrawWidthInch(CJT.CloudJobTicket printTicket, DeviceBase device) {
        double margin;
        double width;
        try {
            margin = getPaperMargin(getBorderless(printTicket));

            PrinterModelType index = getPrinterModelType(device);
            if (((device instanceof EsDevice)) || PrinterModelType.PRINT_LASER.equals(index)) {
                margin = getPaperMarginLaser(getBorderless(printTicket));
            }

            width = getPaperWidthInch(printTicket);

        } catch (Exception e) {
            return getPaperWidthInch(printTicket);
        }

        return width + margin;
    }

    /**
     * Same margin rules as getDrawWidthInch, applied to the paper height.
     */
    public static double getDrawHeightInch(CJT.CloudJobTicket printTicket, DeviceBase device) {
        double margin;
        double height;
        try {
            margin = getPaperMargin(getBorderless(printTicket));

            PrinterModelType index = getPrinterModelType(device);
            if (((device instanceof EsDevice)) || PrinterModelType.PRINT_LASER.equals(index)) {
                margin = getPaperMarginLaser(getBorderless(printTicket));
            }

            height = getPaperheightInch(printTicket);

        } catch (Exception e) {
            return getPaperheightInch(printTicket);
        }
        return height + margin;
    }

    private static boolean hasPaperSize(PrintCapabilities capabilities, MediaSize paperSize) {
        List<MediaSize> list = capabilities.paperSizes;
        for (MediaSize mediaSize : list) {
            if (mediaSize.equals(paperSize)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches any locale whose lowercased toString contains zh_cn or zh_tw, for example zh_CN or
     * zh_TW; zh_HK does not match.
     */
    private static boolean isChineseLocale(Locale locale) {
        if ((locale.toString().toLowerCase().contains(LOCALE_ZH_CN)) || (locale.toString().toLowerCase().contains(LOCALE_ZH_TW))) {
            return true;
        }

        return false;
    }

    /**
     * For simplex, flatbed wins when it is a listed source and its size list has the paper, then
     * ADF simplex under the same test, otherwise AUTO. For duplex, only ADF duplex is tried before
     * AUTO. Example: an A3 simplex job on a device whose flatbed lacks A3 but whose ADF lists it
     * gives ADF.
     */
    private static void setPaperSource(ScanJobSettings s, ScanCapabilities c) {
        if (s.duplex == Duplex.Simplex) {
            if (c.paperSources.contains(ScanPaperSource.FB) && c.documentSizes.containsKey(ScanType.FlatbedScan) && c.documentSizes.get(ScanType.FlatbedScan).contains(s.paperSize)) {
                s.paperSource = ScanPaperSource.FB;
            } else if (c.paperSources.contains(ScanPaperSource.ADF) && c.documentSizes.containsKey(ScanType.ADFSimplexScan) && c.documentSizes.get(ScanType.ADFSimplexScan).contains(s.paperSize)) {
                s.paperSource = ScanPaperSource.ADF;
            } else {
                s.paperSource = ScanPaperSource.AUTO;
            }
        } else {
            if (c.paperSources.contains(ScanPaperSource.ADF) && c.documentSizes.containsKey(ScanType.ADFDuplexScan) && c.documentSizes.get(ScanType.ADFDuplexScan).contains(s.paperSize)) {
                s.paperSource = ScanPaperSource.ADF;
            } else {
                s.paperSource = ScanPaperSource.AUTO;
            }
        }
    }

    /**
     * Keeps CUSTOM_COLOR and STANDARD_COLOR only when the device has FullColor, and
     * STANDARD_MONOCHROME when it has BlackAndWhite or Grayscale; any other colour type is kept
     * unconditionally. Options are copied whole in full-spec order.
     */
    private static CDD.Color.Builder filteringCddColor(//
                                                       PrintCapabilities capabilities, //
                                                       CDD.Color color) {
        final List<CDD.Color.Option> options = color.getOptionList();

        final CDD.Color.Builder newColor//
                = Checks.requireNonNull(CDD.Color.newBuilder());

        for (final CDD.Color.Option option : options) {
            final CDD.Color.Type type = option.getType();
            if (CDD.Color.Type.CUSTOM_COLOR.equals(type)//
                    || CDD.Color.Type.STANDARD_COLOR.equals(type)) {//
                if (capabilities.colorTypes.contains(ColorProcessing.FullColor))
                    newColor.addOption(option);
            } else if (CDD.Color.Type.STANDARD_MONOCHROME.equals(type)) {//
                if (capabilities.colorTypes.contains(ColorProcessing.BlackAndWhite)//
                        || capabilities.colorTypes.contains(ColorProcessing.Grayscale)) {
                    newColor.addOption(option);
                }
            } else {
                newColor.addOption(option);
            }
        }

        return newColor;
    }

    /**
     * Drops a size option when its name has no entry in CDD2BR_MEDIASIZE (containsKey is not
     * overridden), when the device's paper list lacks its SDK size, or when it is Hagaki outside
     * Locale.JAPAN. A null capabilities object skips only the device test. The maxima are taken
     * per axis over the kept options: A4 210000 x 297000 and Ledger 279000 x 432000 give 279000 x
     * 432000, and no kept options give 0 x 0.
     */
    private static CDD.MediaSize.Builder filteringCddMediaSize(//
                                                               PrintCapabilities capabilities, //
                                                               CDD.MediaSize mediaSize) {

        final Locale locale = Locale.getDefault();
        final List<MediaSize> sizes = (capabilities != null)//
                ? capabilities.paperSizes//
                : null;

        final List<CDD.MediaSize.Option> options = mediaSize.getOptionList();
        final CDD.MediaSize.Builder newMediaSize = CDD.MediaSize.newBuilder();
        int maxHeight = 0;
        int maxWidth = 0;
        for (final CDD.MediaSize.Option option : options) {
            final CDD.MediaSize.Name name = option.getName();
            if (!CDD2BR_MEDIASIZE.containsKey(name) //
                    || ((sizes != null) && !sizes.contains(MediaSize.values()[CDD2BR_MEDIASIZE.get(name)]))//
                    || (!locale.equals(Locale.JAPAN) && name.equals(CDD.MediaSize.Name.JPN_HAGAKI))) {//
                continue;
            }

            newMediaSize.addOption(option);
            if (maxHeight < option.getHeightMicrons())
                maxHeight = option.getHeightMicrons();
            if (maxWidth < option.getWidthMicrons())
                maxWidth = option.getWidthMicrons();
        }
        return newMediaSize.setMaxHeightMicrons(maxHeight).setMaxWidthMicrons(maxWidth);
    }

    /**
     * Keeps each of the three duplex types only when the device lists its SDK counterpart; options
     * of any other type are dropped.
     */
    private static CDD.Duplex.Builder filteringCddDuplex(//
                                                         PrintCapabilities capabilities, //
                                                         CDD.Duplex duplex) {
        final List<CDD.Duplex.Option> options = duplex.getOptionList();

        final CDD.Duplex.Builder newDuplex//
                = Checks.requireNonNull(CDD.Duplex.newBuilder());

        for (final CDD.Duplex.Option option : options) {
            final CDD.Duplex.Type type = option.getType();
            if (type.equals(CDD.Duplex.Type.NO_DUPLEX)) {
                if (capabilities.duplices.contains(Duplex.Simplex)) {
                    newDuplex.addOption(option);
                }
            } else if (type.equals(CDD.Duplex.Type.LONG_EDGE)) {
                if (capabilities.duplices.contains(Duplex.FlipOnLongEdge)) {
                    newDuplex.addOption(option);
                }
            } else if (type.equals(CDD.Duplex.Type.SHORT_EDGE)) {
                if (capabilities.duplices.contains(Duplex.FlipOnShortEdge)) {
                    newDuplex.addOption(option);
                }
            }
        }

        return newDuplex;
    }

    /**
     * STANDARD is offered for non-raw devices and CUSTOM for raw ones, both only when the device
     * supports normal margins, and BORDERLESS when it supports borderless printing; other types
     * are dropped. isRaw comes from createPrinterDescriptionSection.
     */
    private static CDD.Margins.Builder filteringCddMargins(//
                                                           PrintCapabilities capabilities, //
                                                           CDD.Margins margins, boolean isRaw) {
        final List<CDD.Margins.Option> options = margins.getOptionList();

        final CDD.Margins.Builder newMargins//
                = Checks.requireNonNull(CDD.Margins.newBuilder());

        for (final CDD.Margins.Option option : options) {
            final CDD.Margins.Type type = option.getType();
            if (type.equals(CDD.Margins.Type.STANDARD)) {
                if (capabilities.margins.contains(PrintMargin.Normal) && !isRaw) {
                    newMargins.addOption(option);
                }
            } else if (type.equals(CDD.Margins.Type.CUSTOM)) {
                if (capabilities.margins.contains(PrintMargin.Normal) && isRaw) {
                    newMargins.addOption(option);
                }
            } else if (type.equals(CDD.Margins.Type.BORDERLESS)) {
                if (capabilities.margins.contains(PrintMargin.Borderless)) {
                    newMargins.addOption(option);
                }
            }
        }

        return newMargins;
    }

    /**
     * Keeps the flatbed list in its order and appends each ADF size not already in the merged
     * list. Example: flatbed A4, Letter and ADF Letter, Legal, Legal give A4, Letter, Legal.
     */
    public static List<MediaSize> mergeScanSize(List<MediaSize> fbSizesList, List<MediaSize> adfSizesList) {
        List<MediaSize> mergedSizesList = new ArrayList<>();

        mergedSizesList.addAll(fbSizesList);
        for (MediaSize size : adfSizesList) {
            if (!mergedSizesList.contains(size)) {
                mergedSizesList.add(size);
            }
        }

        return mergedSizesList;
    }

    /**
     * Builds a scanner section from the device's scan capabilities for one scan type. Sizes,
     * duplex types, colour modes and DPI are each added in a fixed order only when supported. conn
     * must have a device with a scanner, since its capabilities are read through it directly.
     * Returns null when the device has no size list for the type.
     */
    public static CDD.ScannerDescriptionSection getScannerDescriptionSection(//
                                                                             IConnector conn, //
                                                                             ScanType type) {
        final Locale locale = Locale.getDefault();
        final Scanner scanner = Checks.requireNonNull(conn).getDevice().scanner;
        final ScanCapabilities capabilities = Checks.requireNonNull(conn).getDevice().scanner.capabilities;
        final CDD.ScannerDescriptionSection.Builder scannerSection//
                = CDD.ScannerDescriptionSection.newBuilder();
        List<MediaSize> allowedSizes;

        final Map<ScanType, List<MediaSize>> documentSizes = capabilities.documentSizes;
        allowedSizes = (documentSizes != null) ? documentSizes.get(type) : null;

        if (allowedSizes == null) {
            return null;
        }
        // Flatbed sizes are widened with ADF simplex sizes, so sizes only the feeder accepts are
        // offered for flatbed scans too.
        if (type == ScanType.FlatbedScan) {
            List<MediaSize> adfSizes = documentSizes.get(ScanType.ADFSimplexScan);
            if (adfSizes != null) {
                allowedSizes = mergeScanSize(allowedSizes, adfSizes);
            }
        }

        // auto document size is offered when either the flag or corner scan is supported
        if ((scanner.autoDocumentSizeScanSupport
                || scanner.capabilities.specialScanModes.contains(ScanSpecialMode.CORNER_SCAN))
                && !DeviceTypeUtil.isAds2400Family(conn)
                && !DeviceTypeUtil.isAds2700(conn)
                && !DeviceTypeUtil.isAdsC(conn)
                && !DeviceTypeUtil.isDsModel(conn)) {
            // "Auto" is written as a CUSTOM 0 x 0 option, which setToScanParameters reads back as
            // automatic document size.
            addCustomSizeOption(scannerSection, "Auto");
        }
        if (allowedSizes.contains(MediaSize.A4)) {
            addSizeOption(scannerSection, CDD.MediaSize.Name.ISO_A4);
        }
        // B5 and JIS B5 need a Japanese, Korean or zh_cn/zh_tw locale, matched more loosely than
        // the exact-locale test used for the B4 sizes further down.
        if (allowedSizes.contains(MediaSize.B5) && (locale.equals(Locale.JAPAN) || locale.equals(Locale.KOREA) || isChineseLocale(locale))) {
            addSizeOption(scannerSection, CDD.MediaSize.Name.ISO_B5);
        }
        if (allowedSizes.contains(MediaSize.JISB5) && (locale.equals(Locale.JAPAN) || locale.equals(Locale.KOREA) || isChineseLocale(locale))) {
            addSizeOption(scannerSection, CDD.MediaSize.Name.JIS_B5);
        }
        if (allowedSizes.contains(MediaSize.Letter)) {
            addSizeOption(scannerSection, CDD.MediaSize.Name.NA_LETTER);
        }
        if (allowedSizes.contains(MediaSize.Index4x6)) {
            addSizeOption(scannerSection, CDD.MediaSize.Name.NA_INDEX_4X6);
        }
        if (allowedSizes.contains(MediaSize.PhotoL)) {
            addSizeOption(scannerSection, CDD.MediaSize.Name.NA_INDEX_3X5);
        }
        if (allowedSizes.contains(MediaSize.Photo2L)) {
            addSizeOption(scannerSection, CDD.MediaSize.Name.NA_5X7);
        }
        // Either business card orientation yields one CUSTOM 91000 x 55000 option, which
        // setToScanParameters later maps to BusinessCardLandscape.
        if (allowedSizes.contains(MediaSize.BusinessCard) || allowedSizes.contains(MediaSize.BusinessCardLandscape)) {
            addCustomSizeOption(scannerSection, "BusinessCard");
        }
        if (allowedSizes.contains(MediaSize.Hagaki) && locale.equals(Locale.JAPAN)) {
            addSizeOption(scannerSection, CDD.MediaSize.Name.JPN_HAGAKI);
        }
        if (allowedSizes.contains(MediaSize.Legal)) {
            addSizeOption(scannerSection, CDD.MediaSize.Name.NA_LEGAL);
        }
        // Large sizes also need checkMediaSizeAvailable, which can reject them for certain scan
        // types on some device models.
        if (allowedSizes.contains(MediaSize.A3) && checkMediaSizeAvailable(conn, type, MediaSize.A3)) {
            addSizeOption(scannerSection, CDD.MediaSize.Name.ISO_A3);
        }
        if (allowedSizes.contains(MediaSize.B4) && checkMediaSizeAvailable(conn, type, MediaSize.B4)) {
            // B4 sizes are offered only for the exact ja_JP, ko_KR, zh_TW and zh_CN locales.
            if (locale.equals(Locale.JAPAN) || locale.equals(Locale.KOREA) || locale.equals(Locale.TAIWAN) || locale.equals(Locale.CHINA)) {
                addSizeOption(scannerSection, CDD.MediaSize.Name.ISO_B4);
            }
        }
        if (allowedSizes.contains(MediaSize.JISB4) && checkMediaSizeAvailable(conn, type, MediaSize.JISB4)) {
            if (locale.equals(Locale.JAPAN) || locale.equals(Locale.KOREA) || locale.equals(Locale.TAIWAN) || locale.equals(Locale.CHINA)) {
                addSizeOption(scannerSection, CDD.MediaSize.Name.JIS_B4);
            }
        }
        if (allowedSizes.contains(MediaSize.Ledger) && checkMediaSizeAvailable(conn, type, MediaSize.Ledger)) {
            addSizeOption(scannerSection, CDD.MediaSize.Name.NA_LEDGER);
        }
        if (allowedSizes.contains(MediaSize.CDLabel)) {
            addCustomSizeOption(scannerSection, "CDLabel");
        }
        if (allowedSizes.contains(MediaSize.CDJacket)) {
            addCustomSizeOption(scannerSection, "CDJacket");
        }

        {
            final List<Duplex> duplices = capabilities.duplices;

            // Duplex options are added in the order NO_DUPLEX, LONG_EDGE, SHORT_EDGE, each only
            // when the device lists it.
            if (duplices.contains(Duplex.Simplex)) {
                final CDD.Duplex.Option option//
                        = CDD.Duplex.Option.newBuilder()//
                        .setType(CDD.Duplex.Type.NO_DUPLEX)//
                        .build();

                Checks.requireNonNull(scannerSection).getDuplexBuilder().addOption(option);
            }

            if (duplices.contains(Duplex.FlipOnLongEdge)) {
                final CDD.Duplex.Option option//
                        = CDD.Duplex.Option.newBuilder()//
                        .setType(CDD.Duplex.Type.LONG_EDGE)//
                        .build();

                Checks.requireNonNull(scannerSection).getDuplexBuilder().addOption(option);
            }

            if (duplices.contains(Duplex.FlipOnShortEdge)) {
                final CDD.Duplex.Option option//
                        = CDD.Duplex.Option.newBuilder()//
                        .setType(CDD.Duplex.Type.SHORT_EDGE)//
                        .build();

                Checks.requireNonNull(scannerSection).getDuplexBuilder().addOption(option);
            }
        }

        {
            final List<ColorProcessing> colorTypes = capabilities.colorTypes;

            // Full colour adds two options whose vendor ids, "Color" and "FastColor", are what
            // setScanType compares against; Grayscale alone adds no colour option.
            if (colorTypes.contains(ColorProcessing.FullColor)) {
                final CDD.Color.Option option//
                        = CDD.Color.Option.newBuilder()//
                        .setType(CDD.Color.Type.STANDARD_COLOR)//
                        .setVendorId("Color")
                        .build();

                Checks.requireNonNull(scannerSection).getColorBuilder().addOption(option);

                final CDD.Color.Option option_fast//
                        = CDD.Color.Option.newBuilder()//
                        .setType(CDD.Color.Type.CUSTOM_COLOR)//
                        .setVendorId("FastColor")
                        .build();

                Checks.requireNonNull(scannerSection).getColorBuilder().addOption(option_fast);
            }

            if (colorTypes.contains(ColorProcessing.BlackAndWhite)) {
                final CDD.Color.Option option//
                        = CDD.Color.Option.newBuilder()//
                        .setType(CDD.Color.Type.STANDARD_MONOCHROME)
                        .setVendorId("Monochrome")
                        .build();

                Checks.requireNonNull(scannerSection).getColorBuilder().addOption(option);
            }
        }

        // Only the five square resolutions from 100 to 600 DPI are offered, each when the device
        // lists it.
        final List<Resolution> resolutions = capabilities.resolutions;
        {
            if (resolutions.contains(ScanResolution.DPI_100x100.getResolution())) {
                final CDD.Dpi.Option option//
                        = CDD.Dpi.Option.newBuilder()//
                        .setVerticalDpi(100)
                        .setHorizontalDpi(100)
                        .build();

                Checks.requireNonNull(scannerSection).getDpiBuilder().addOption(option);
            }

            if (resolutions.contains(ScanResolution.DPI_150x150.getResolution())) {
                final CDD.Dpi.Option option//
                        = CDD.Dpi.Option.newBuilder()//
                        .setVerticalDpi(150)
                        .setHorizontalDpi(150)
                        .build();

                Checks.requireNonNull(scannerSection).getDpiBuilder().addOption(option);
            }

            if (resolutions.contains(ScanResolution.DPI_200x200.getResolution())) {
                final CDD.Dpi.Option option//
                        = CDD.Dpi.Option.newBuilder()//
                        .setVerticalDpi(200)
                        .setHorizontalDpi(200)
                        .build();

                Checks.requireNonNull(scannerSection).getDpiBuilder().addOption(option);
            }

            if (resolutions.contains(ScanResolution.DPI_300x300.getResolution())) {
                final CDD.Dpi.Option option//
                        = CDD.Dpi.Option.newBuilder()//
                        .setVerticalDpi(300)
                        .setHorizontalDpi(300)
                        .build();

                Checks.requireNonNull(scannerSection).getDpiBuilder().addOption(option);
            }

            if (resolutions.contains(ScanResolution.DPI_600x600.getResolution())) {
                final CDD.Dpi.Option option//
                        = CDD.Dpi.Option.newBuilder()//
                        .setVerticalDpi(600)
                        .setHorizontalDpi(600)
                        .build();

                Checks.requireNonNull(scannerSection).getDpiBuilder().addOption(option);
            }
        }

        return Checks.requireNonNull(scannerSection.build());
    }

    /**
     * Adds a named size option to a printer section, using the micron table; a name without an
     * entry gets the A4 dimensions.
     */
    static void addSizeOption(CDD.PrinterDescriptionSection.Builder section, //
                              CDD.MediaSize.Name name) {
        Pair<Integer, Integer> dimensions = CDDMEDIASIZE2MICRONS.get(name);
        final CDD.MediaSize.Option combinedPaperOption//
                = CDD.MediaSize.Option.newBuilder()//
                .setName(name)
                .setWidthMicrons(dimensions.first)
                .setHeightMicrons(dimensions.second)
                .build();

        Checks.requireNonNull(section).getMediaSizeBuilder().addOption(combinedPaperOption);
    }

    /**
     * Scanner counterpart of the printer overload, writing into the size field of the scanner
     * section.
     */
    static void addSizeOption(CDD.ScannerDescriptionSection.Builder section, //
                              CDD.MediaSize.Name name) {
        Pair<Integer, Integer> dimensions = CDDMEDIASIZE2MICRONS.get(name);
        final CDD.MediaSize.Option combinedPaperOption =
                CDD.MediaSize.Option.newBuilder()//
                        .setName(name)
                        .setWidthMicrons(dimensions.first)
                        .setHeightMicrons(dimensions.second)
                        .build();

        Checks.requireNonNull(section).getSizeBuilder().addOption(combinedPaperOption);
    }

    /**
     * Every custom option shares the CUSTOM name, so only its microns distinguish them; an unknown
     * id gets the A4 pair.
     */
    static void addCustomSizeOption(CDD.ScannerDescriptionSection.Builder section, String id) {
        Pair<Integer, Integer> dimensions = CDDCUSTOMSIZE2MICRONS.get(id);
        final CDD.MediaSize.Option combinedPaperOption = CDD.MediaSize.Option.newBuilder()//
                .setName(CDD.MediaSize.Name.CUSTOM)
                .setWidthMicrons(dimensions.first)
                .setHeightMicrons(dimensions.second)
                .build();

        Checks.requireNonNull(section).getSizeBuilder().addOption(combinedPaperOption);
    }

    /**
     * Wraps the device's pruned printer section in a descriptor whose capsFormat "cdd" and
     * description-object capabilities let getCloudDeviceDescription return it directly. Name and
     * display name both come from the device's model name.
     */
    public static PrinterDescriptor createPrinters(IConnector connectorFull) {
        CDD.PrinterDescriptionSection printerSection = createPrinterDescriptionSection(connectorFull).build();
        final CDD.CloudDeviceDescription cddFull //
                = Checks.requireNonNull(CDD.CloudDeviceDescription.newBuilder()
                .setPrinter(printerSection)
                .build());
        final PrinterDescriptor desc = new PrinterDescriptor();
        desc.id = "";
        desc.name = connectorFull.getDevice().modelName;
        desc.displayName = connectorFull.getDevice().modelName;
        desc.proxy = "localhost";
        desc.description = "";
        desc.type = "BROTHER";
        desc.status = "";
        desc.capsHash = Integer.toString(desc.hashCode());
        desc.createTime = 0;
        // Access and update times share the same timestamp.
        desc.accessTime = desc.updateTime = System.currentTimeMillis();
        desc.numberOfDocuments = 0;
        desc.numberOfPages = 0;
        desc.capsFormat = "cdd";
        desc.tags = new ArrayList<>();
        desc.capabilities = cddFull;

        return desc;
    }

    /**
     * Same descriptor layout as createPrinters, built from the stub connector's section and with
     * fixed stub names.
     */
    public static PrinterDescriptor createPrintersStub(StubConnector connectorFull) {
        CDD.PrinterDescriptionSection printerSection = createPrinterDescriptionSection(connectorFull).build();
        final CDD.CloudDeviceDescription cddFull //
                = CDD.CloudDeviceDescription.newBuilder()
                .setPrinter(printerSection)
                .build();
        final PrinterDescriptor desc = new PrinterDescriptor();
        desc.id = "";
        desc.name = "MFC-STUB123";
        desc.displayName = "MFC-STUB123M";
        desc.proxy = "localhost";
        desc.description = "";
        desc.type = "BROTHER";
        desc.status = "";
        desc.capsHash = Integer.toString(desc.hashCode());
        desc.createTime = 0;
        desc.accessTime = desc.updateTime = System.currentTimeMillis();
        desc.numberOfDocuments = 0;
        desc.numberOfPages = 0;
        desc.capsFormat = "cdd";
        desc.tags = new ArrayList<>();
        desc.capabilities = cddFull;

        return desc;
    }

    /**
     * Returns a builder copied from the full-spec printer section, unfiltered; init must have run
     * first.
     */
    public static CDD.PrinterDescriptionSection.Builder createFaxPrinterDescriptionSection(final IConnector connectorFull) {
        return Checks.requireNonNull(CDD.PrinterDescriptionSection.newBuilder(getCDD_FULLSPEC().getPrinter()));
    }

    /**
     * Builds a fixed fax section: A4 and Letter sizes, FINE 200 x 200 and STD 200 x 100
     * resolutions, three orientations, two fit modes and a pdf_convert_mode choice of Local or
     * Cloud. getPdfConvertModeItemFromTicket returns 0 only for the Cloud value.
     */
    public static CDD.PrinterDescriptionSection getFaxPrinterDescriptionSection(final IConnector connectorFull) {
        final CDD.PrinterDescriptionSection.Builder printerSection = CDD.PrinterDescriptionSection.newBuilder();

        addSizeOption(printerSection, CDD.MediaSize.Name.ISO_A4);
        addSizeOption(printerSection, CDD.MediaSize.Name.NA_LETTER);

        final CDD.Dpi.Option fineDpi = CDD.Dpi.Option.newBuilder()//
                .setHorizontalDpi(200)
                .setVerticalDpi(200)
                .setVendorId("FINE")
                .build();
        Checks.requireNonNull(printerSection).getDpiBuilder().addOption(fineDpi);
        final CDD.Dpi.Option standardDpi = CDD.Dpi.Option.newBuilder()//
                .setHorizontalDpi(200)
                .setVerticalDpi(100)
                .setVendorId("STD")
                .build();
        Checks.requireNonNull(printerSection).getDpiBuilder().addOption(standardDpi);

        final CDD.PageOrientation.Option portrait = CDD.PageOrientation.Option.newBuilder()//
                .setType(CDD.PageOrientation.Type.PORTRAIT)
                .build();
        Checks.requireNonNull(printerSection).getPageOrientationBuilder().addOption(portrait);
        final CDD.PageOrientation.Option landscape = CDD.PageOrientation.Option.newBuilder()//
                .setType(CDD.PageOrientation.Type.LANDSCAPE)
                .build();
        Checks.requireNonNull(printerSection).getPageOrientationBuilder().addOption(landscape);
        final CDD.PageOrientation.Option autoOrientation = CDD.PageOrientation.Option.newBuilder()//
                .setType(CDD.PageOrientation.Type.AUTO)
                .build();
        Checks.requireNonNull(printerSection).getPageOrientationBuilder().addOption(autoOrientation);

        final CDD.FitToPage.Option fitToPage = CDD.FitToPage.Option.newBuilder()//
                .setType(CDD.FitToPage.Type.FIT_TO_PAGE)
                .build();
        Checks.requireNonNull(printerSection).getFitToPageBuilder().addOption(fitToPage);
        final CDD.FitToPage.Option fillPage = CDD.FitToPage.Option.newBuilder()//
                .setType(CDD.FitToPage.Type.FILL_PAGE)
                .build();
        Checks.requireNonNull(printerSection).getFitToPageBuilder().addOption(fillPage);

        CDD.VendorCapability.Builder pdfConvertVendorCap = CDD.VendorCapability.newBuilder().setId("pdf_convert_mode").setType(CDD.VendorCapability.Type.SELECT);
        CDD.SelectCapability.Builder selectCap = CDD.SelectCapability.newBuilder();
        selectCap.addOptionBuilder().setValue("Local");
        selectCap.addOptionBuilder().setValue("Cloud");
        Checks.requireNonNull(printerSection).addVendorCapability(pdfConvertVendorCap.setSelectCap(selectCap).build());

        return Checks.requireNonNull(printerSection.build());
    }

    /**
     * Intersects a fax section with a stub section, keeping the first section's order. Sizes match
     * on exact microns, resolutions on vendor id, and orientations and fit modes on type. The
     * pdf_convert_mode capability is always added, with the options whose values appear in both
     * sections, or none when either side lacks it.
     */
    public static CDD.PrinterDescriptionSection getFilteredFaxPrinterDescriptionSection(//
                                                                                       CDD.PrinterDescriptionSection printerSection, //
                                                                                       CDD.PrinterDescriptionSection stubPrinterSection) {

        final CDD.PrinterDescriptionSection.Builder newSection;
        newSection = CDD.PrinterDescriptionSection.newBuilder();

        final List<CDD.MediaSize.Option> options = printerSection.getMediaSize().getOptionList();
        final List<CDD.MediaSize.Option> stubOptions = stubPrinterSection.getMediaSize().getOptionList();
        for (CDD.MediaSize.Option option : options) {
            for (CDD.MediaSize.Option stub : stubOptions) {
                if (!((option.getWidthMicrons() == stub.getWidthMicrons()) && (option.getHeightMicrons() == stub.getHeightMicrons())))
                    continue;
                final CDD.MediaSize.Option paper = CDD.MediaSize.Option.newBuilder()//
                        .setName(option.getName())
                        .setWidthMicrons(option.getWidthMicrons())
                        .setHeightMicrons(option.getHeightMicrons())
                        .build();

                Checks.requireNonNull(newSection).getMediaSizeBuilder().addOption(paper);
                break;
            }
        }

        final List<CDD.Dpi.Option> dpiOptions = printerSection.getDpi().getOptionList();
        final List<CDD.Dpi.Option> stubDpiOptions = stubPrinterSection.getDpi().getOptionList();
        for (CDD.Dpi.Option option : dpiOptions) {
            for (CDD.Dpi.Option stub : stubDpiOptions) {
                if (option.getVendorId().equals(stub.getVendorId())) {
                    final CDD.Dpi.Option dpi = CDD.Dpi.Option.newBuilder()//
                            .setHorizontalDpi(option.getHorizontalDpi())
                            .setVerticalDpi(option.getVerticalDpi())
                            .setVendorId(option.getVendorId())
                            .build();

                    Checks.requireNonNull(newSection).getDpiBuilder().addOption(dpi);
                    break;
                }
            }
        }

        final List<CDD.PageOrientation.Option> orientationOptions = printerSection.getPageOrientation().getOptionList();
        final List<CDD.PageOrientation.Option> stubOrientationOptions = stubPrinterSection.getPageOrientation().getOptionList();
        for (CDD.PageOrientation.Option option : orientationOptions) {
            for (CDD.PageOrientation.Option stub : stubOrientationOptions) {
                if (!option.getType().equals(stub.getType())) {
                    continue;
                }
                final CDD.PageOrientation.Option pageOrientation = CDD.PageOrientation.Option.newBuilder()//
                        .setType(option.getType())
                        .build();

                Checks.requireNonNull(newSection).getPageOrientationBuilder().addOption(pageOrientation);
                break;
            }
        }

        final List<CDD.FitToPage.Option> fitToPageOptions = printerSection.getFitToPage().getOptionList();
        final List<CDD.FitToPage.Option> stubFitToPageOptions = stubPrinterSection.getFitToPage().getOptionList();
        for (CDD.FitToPage.Option option : fitToPageOptions) {
            for (CDD.FitToPage.Option stub : stubFitToPageOptions) {
                if (!option.getType().equals(stub.getType())) {
                    continue;
                }
                final CDD.FitToPage.Option fitToPage = CDD.FitToPage.Option.newBuilder()//
                        .setType(option.getType())
                        .build();

                Checks.requireNonNull(newSection).getFitToPageBuilder().addOption(fitToPage);
                break;
            }
        }

        //copy pdfconvert
        CDD.VendorCapability.Builder vendor_copy = CDD.VendorCapability.newBuilder();
        CDD.SelectCapability.Builder select = CDD.SelectCapability.newBuilder();
        CDD.VendorCapability capability = null;

        for (CDD.VendorCapability vendor : printerSection.getVendorCapabilityList()) {
            if ("pdf_convert_mode".equals(vendor.getId())) {
                capability = vendor;
                break;
            }
        }

        CDD.VendorCapability stubCapability = null;

        for (CDD.VendorCapability vendor : stubPrinterSection.getVendorCapabilityList()) {
            if ("pdf_convert_mode".equals(vendor.getId())) {
                stubCapability = vendor;
                break;
            }
        }

        if ((stubCapability != null) && (capability != null)) {
            final List<CDD.SelectCapability.Option> options_pageCap = Checks.requireNonNull(capability).getSelectCap().getOptionList();
            final List<CDD.SelectCapability.Option> stub_options_pageCap = Checks.requireNonNull(stubCapability).getSelectCap().getOptionList();
            for (CDD.SelectCapability.Option option : options_pageCap) {
                for (CDD.SelectCapability.Option option_stub : stub_options_pageCap) {
                    if (option.getValue().equals(option_stub.getValue())) {
                        select.addOption(CDD.SelectCapability.Option.newBuilder().setValue(option.getValue()).build());
                        break;
                    }
                }
            }
        }

        Checks.requireNonNull(newSection).addVendorCapability(vendor_copy.setId("pdf_convert_mode").setSelectCap(select.build()).build());

        return Checks.requireNonNull(newSection.build());
    }

    /**
     * Intersects a scanner section with a stub section in the first section's order. Sizes match
     * on exact microns, duplex on type and colour on vendor id, so "Color" and "FastColor" stay
     * distinct.
     */
    public static CDD.ScannerDescriptionSection getFilteredScannerDescriptionSection(//
                                                                                     CDD.ScannerDescriptionSection scannerSection, //
                                                                                     CDD.ScannerDescriptionSection stubScannerSection) {

        final CDD.ScannerDescriptionSection.Builder newSection;
        newSection = CDD.ScannerDescriptionSection.newBuilder();

        final List<CDD.MediaSize.Option> options = scannerSection.getSize().getOptionList();
        final List<CDD.MediaSize.Option> stubOptions = stubScannerSection.getSize().getOptionList();
        for (CDD.MediaSize.Option option : options) {
            for (CDD.MediaSize.Option stub : stubOptions) {
                if (!((option.getWidthMicrons() == stub.getWidthMicrons()) && (option.getHeightMicrons() == stub.getHeightMicrons())))
                    continue;
                final CDD.MediaSize.Option paper = CDD.MediaSize.Option.newBuilder()//
                        .setName(option.getName())
                        .setWidthMicrons(option.getWidthMicrons())
                        .setHeightMicrons(option.getHeightMicrons())
                        .build();

                Checks.requireNonNull(newSection).getSizeBuilder().addOption(paper);
                break;
            }
        }

        final List<CDD.Duplex.Option> duplexOptions = scannerSection.getDuplex().getOptionList();
        final List<CDD.Duplex.Option> stubDuplexOptions = stubScannerSection.getDuplex().getOptionList();
        for (CDD.Duplex.Option option : duplexOptions) {
            for (CDD.Duplex.Option stub : stubDuplexOptions) {
                if (!option.getType().equals(stub.getType())) {
                    continue;
                }
                final CDD.Duplex.Option duplex = CDD.Duplex.Option.newBuilder()//
                        .setType(option.getType())
                        .build();

                Checks.requireNonNull(newSection).getDuplexBuilder().addOption(duplex);
                break;
            }
        }

        final List<CDD.Color.Option> colorOptions = scannerSection.getColor().getOptionList();
        final List<CDD.Color.Option> stubColorOptions = stubScannerSection.getColor().getOptionList();
        for (CDD.Color.Option option : colorOptions) {
            for (CDD.Color.Option stub : stubColorOptions) {
                if (!option.getVendorId().equals(stub.getVendorId())) {
                    continue;
                }
                final CDD.Color.Option color = CDD.Color.Option.newBuilder()//
                        .setType(option.getType())
                        .setVendorId(option.getVendorId())
                        .build();

                Checks.requireNonNull(newSection).getColorBuilder().addOption(color);
                break;
            }
        }

        return Checks.requireNonNull(newSection.build());
    }

    /**
     * Intersects a device printer section with a stub section, keeping the device's option order.
     * Sizes match on exact microns; colour, duplex, margins, fit and orientation match on type.
     * Each select capability keeps the values present in both, and is added even when empty.
     * Density, Use_StdTray_When_Full and CDLabelCopy are added only when both sections have them.
     */
    public static CDD.PrinterDescriptionSection getFilteredPrinterDescriptionSection(//
                                                                                     CDD.PrinterDescriptionSection printerSection, //
                                                                                     CDD.PrinterDescriptionSection stubPrinterSection) {

        final CDD.PrinterDescriptionSection.Builder newSection;
        newSection = CDD.PrinterDescriptionSection.newBuilder();

        //copy MediaSize
        final List<CDD.MediaSize.Option> options = printerSection.getMediaSize().getOptionList();
        final List<CDD.MediaSize.Option> stubOptions = stubPrinterSection.getMediaSize().getOptionList();
        for (CDD.MediaSize.Option option : options) {
            for (CDD.MediaSize.Option stub : stubOptions) {
                if (!((option.getWidthMicrons() == stub.getWidthMicrons()) && (option.getHeightMicrons() == stub.getHeightMicrons())))
                    continue;
                final CDD.MediaSize.Option paper = CDD.MediaSize.Option.newBuilder()//
                        .setName(option.getName())
                        .setWidthMicrons(option.getWidthMicrons())
                        .setHeightMicrons(option.getHeightMicrons())
                        .build();

                Checks.requireNonNull(newSection).getMediaSizeBuilder().addOption(paper);
                break;
            }
        }

        final List<CDD.Color.Option> colorOptions = printerSection.getColor().getOptionList();
        final List<CDD.Color.Option> stubColorOptions = stubPrinterSection.getColor().getOptionList();
        for (CDD.Color.Option option : colorOptions) {
            for (CDD.Color.Option stub : stubColorOptions) {
                if (!option.getType().equals(stub.getType())) {
                    continue;
                }
                final CDD.Color.Option color = CDD.Color.Option.newBuilder()//
                        .setType(option.getType())
                        .build();

                Checks.requireNonNull(newSection).getColorBuilder().addOption(color);
                break;
            }
        }

        final CDD.Copies copies = printerSection.getCopies();
        final CDD.Copies stubCopies = stubPrinterSection.getCopies();
        final int max;
        // The copy maximum is the smaller of the two; the default survives only if strictly below
        // it, otherwise it becomes 1. Example: device max 99 default 1, stub max 10 gives max 10,
        // default 1; device default 10 with max 10 gives default 1.
        if (copies.getMax() < stubCopies.getMax()) {
            max = copies.getMax();
        } else {
            max = stubCopies.getMax();
        }

        final int default_;
        if (copies.getDefault() < max) {
            default_ = copies.getDefault();
        } else {
            default_ = 1;
        }

        Checks.requireNonNull(newSection).getCopiesBuilder().setDefault(default_).setMax(max).build();

        //copy Duplex
        final List<CDD.Duplex.Option> duplexOptions = printerSection.getDuplex().getOptionList();
        final List<CDD.Duplex.Option> stubDuplexOptions = stubPrinterSection.getDuplex().getOptionList();
        for (CDD.Duplex.Option option : duplexOptions) {
            for (CDD.Duplex.Option stub : stubDuplexOptions) {
                if (!option.getType().equals(stub.getType())) {
                    continue;
                }
                final CDD.Duplex.Option duplex = CDD.Duplex.Option.newBuilder()//
                        .setType(option.getType())
                        .build();

                Checks.requireNonNull(newSection).getDuplexBuilder().addOption(duplex);
                break;
            }
        }

        //copy Margins
        final List<CDD.Margins.Option> marginsOptions = printerSection.getMargins().getOptionList();
        final List<CDD.Margins.Option> stubMarginsOptions = stubPrinterSection.getMargins().getOptionList();
        final CDD.Margins.Builder marginsBuilder = Checks.requireNonNull(newSection).getMarginsBuilder();
        for (CDD.Margins.Option option : marginsOptions) {
            for (CDD.Margins.Option stub : stubMarginsOptions) {
                if (!option.getType().equals(stub.getType())) {
                    continue;
                }
                // Margin options are copied whole, so their micron values survive, whereas the
                // other fields keep only their type.
                marginsBuilder.addOption(CDD.Margins.Option.newBuilder(option).build());
                break;
            }
        }

        //copy FitToPage
        final List<CDD.FitToPage.Option> fitToPageOptions = printerSection.getFitToPage().getOptionList();
        final List<CDD.FitToPage.Option> stubFitToPageOptions = stubPrinterSection.getFitToPage().getOptionList();
        for (CDD.FitToPage.Option option : fitToPageOptions) {
            for (CDD.FitToPage.Option stub : stubFitToPageOptions) {
                if (!option.getType().equals(stub.getType())) {
                    continue;
                }
                final CDD.FitToPage.Option fitToPage = CDD.FitToPage.Option.newBuilder()//
                        .setType(option.getType())
                        .build();

                Checks.requireNonNull(newSection).getFitToPageBuilder().addOption(fitToPage);
                break;
            }
        }

        //copy PageOutputQuality
        final List<CDD.VendorCapability> capabilities = printerSection.getVendorCapabilityList();
        final List<CDD.VendorCapability> stubCapabilities = stubPrinterSection.getVendorCapabilityList();

        CDD.VendorCapability.Builder vendor_copy = CDD.VendorCapability.newBuilder();
        CDD.SelectCapability.Builder select = CDD.SelectCapability.newBuilder();
        CDD.VendorCapability capability = null;

        for (CDD.VendorCapability vendor : capabilities) {
            if (vendor.getId().equals("PageOutputQuality")) {
                capability = vendor;
                break;
            }
        }

        CDD.VendorCapability stubCapability = null;

        for (CDD.VendorCapability vendor : stubCapabilities) {
            if ("PageOutputQuality".equals(vendor.getId())) {
                stubCapability = vendor;
                break;
            }
        }

        // Same pattern for every select capability below: find it by id in both sections, keep the
        // device's options whose value the stub also lists, then add the capability even when no
        // option remains.
        if ((capability != null) && (stubCapability != null)) {
            final List<CDD.SelectCapability.Option> options_pageCap = Checks.requireNonNull(capability).getSelectCap().getOptionList();
            final List<CDD.SelectCapability.Option> stub_options_pageCap = Checks.requireNonNull(stubCapability).getSelectCap().getOptionList();
            for (CDD.SelectCapability.Option option : options_pageCap) {
                for (CDD.SelectCapability.Option option_stub : stub_options_pageCap) {
                    if (option.getValue().equals(option_stub.getValue())) {
                        select.addOption(CDD.SelectCapability.Option.newBuilder().setValue(option.getValue()).build());
                        break;
                    }
                }
            }
        }

        Checks.requireNonNull(newSection).addVendorCapability(vendor_copy.setId("PageOutputQuality").setSelectCap(select.build()).build());

        //copy PageMediaType
        vendor_copy = CDD.VendorCapability.newBuilder();
        select = CDD.SelectCapability.newBuilder();
        capability = null;

        for (CDD.VendorCapability vendor : capabilities) {
            if (vendor.getId().equals("PageMediaType")) {
                capability = vendor;
                break;
            }
        }

        stubCapability = null;

        for (CDD.VendorCapability vendor : stubCapabilities) {
            if ("PageMediaType".equals(vendor.getId())) {
                stubCapability = vendor;
                break;
            }
        }

        if ((capability != null) && (stubCapability != null)) {
            final List<CDD.SelectCapability.Option> options_pageCap = Checks.requireNonNull(capability).getSelectCap().getOptionList();
            final List<CDD.SelectCapability.Option> stub_options_pageCap = Checks.requireNonNull(stubCapability).getSelectCap().getOptionList();
            for (CDD.SelectCapability.Option option : options_pageCap) {
                for (CDD.SelectCapability.Option option_stub : stub_options_pageCap) {
                    if (option.getValue().equals(option_stub.getValue())) {
                        select.addOption(CDD.SelectCapability.Option.newBuilder().setValue(option.getValue()).build());
                        break;
                    }
                }
            }
        }

        Checks.requireNonNull(newSection).addVendorCapability(vendor_copy.setId("PageMediaType").setSelectCap(select.build()).build());

        //copy PageLayout
        vendor_copy = CDD.VendorCapability.newBuilder();
        select = CDD.SelectCapability.newBuilder();
        capability = null;

        for (CDD.VendorCapability vendor : capabilities) {
            if (vendor.getId().equals("PageLayout")) {
                capability = vendor;
                break;
            }
        }

        stubCapability = null;

        for (CDD.VendorCapability vendor : stubCapabilities) {
            if ("PageLayout".equals(vendor.getId())) {
                stubCapability = vendor;
                break;
            }
        }

        if ((capability != null) && (stubCapability != null)) {
            final List<CDD.SelectCapability.Option> options_pageCap = Checks.requireNonNull(capability).getSelectCap().getOptionList();
            final List<CDD.SelectCapability.Option> stub_options_pageCap = Checks.requireNonNull(stubCapability).getSelectCap().getOptionList();
            for (CDD.SelectCapability.Option option : options_pageCap) {
                for (CDD.SelectCapability.Option option_stub : stub_options_pageCap) {
                    if (option.getValue().equals(option_stub.getValue())) {
                        select.addOption(CDD.SelectCapability.Option.newBuilder().setValue(option.getValue()).build());
                        break;
                    }
                }
            }
        }

        Checks.requireNonNull(newSection).addVendorCapability(vendor_copy.setId("PageLayout").setSelectCap(select.build()).build());

        //copy Xls_Fit_to_page
        vendor_copy = CDD.VendorCapability.newBuilder();
        select = CDD.SelectCapability.newBuilder();
        capability = null;

        for (CDD.VendorCapability vendor : capabilities) {
            if (vendor.getId().equals("Xls_Fit_to_page")) {
                capability = vendor;
                break;
            }
        }

        stubCapability = null;

        for (CDD.VendorCapability vendor : stubCapabilities) {
            if ("Xls_Fit_to_page".equals(vendor.getId())) {
                stubCapability = vendor;
                break;
            }
        }

        if ((capability != null) && (stubCapability != null)) {
            final List<CDD.SelectCapability.Option> options_pageCap = Checks.requireNonNull(capability).getSelectCap().getOptionList();
            final List<CDD.SelectCapability.Option> stub_options_pageCap = Checks.requireNonNull(stubCapability).getSelectCap().getOptionList();
            for (CDD.SelectCapability.Option option : options_pageCap) {
                for (CDD.SelectCapability.Option option_stub : stub_options_pageCap) {
                    if (option.getValue().equals(option_stub.getValue())) {
                        select.addOption(CDD.SelectCapability.Option.newBuilder().setValue(option.getValue()).build());
                        break;
                    }
                }
            }
        }

        Checks.requireNonNull(newSection).addVendorCapability(vendor_copy.setId("Xls_Fit_to_page").setSelectCap(select.build()).build());

        //copy Xls_Page_orientation
        vendor_copy = CDD.VendorCapability.newBuilder();
        select = CDD.SelectCapability.newBuilder();
        capability = null;

        for (CDD.VendorCapability vendor : capabilities) {
            if (vendor.getId().equals("Xls_Page_orientation")) {
                capability = vendor;
                break;
            }
        }

        stubCapability = null;

        for (CDD.VendorCapability vendor : stubCapabilities) {
            if ("Xls_Page_orientation".equals(vendor.getId())) {
                stubCapability = vendor;
                break;
            }
        }

        if ((capability != null) && (stubCapability != null)) {
            final List<CDD.SelectCapability.Option> options_pageCap = Checks.requireNonNull(capability).getSelectCap().getOptionList();
            final List<CDD.SelectCapability.Option> stub_options_pageCap = Checks.requireNonNull(stubCapability).getSelectCap().getOptionList();
            for (CDD.SelectCapability.Option option : options_pageCap) {
                for (CDD.SelectCapability.Option option_stub : stub_options_pageCap) {
                    if (option.getValue().equals(option_stub.getValue())) {
                        select.addOption(CDD.SelectCapability.Option.newBuilder().setValue(option.getValue()).build());
                        break;
                    }
                }
            }
        }

        Checks.requireNonNull(newSection).addVendorCapability(vendor_copy.setId("Xls_Page_orientation").setSelectCap(select.build()).build());

        //copy pdfconvert
        vendor_copy = CDD.VendorCapability.newBuilder();
        select = CDD.SelectCapability.newBuilder();
        capability = null;

        for (CDD.VendorCapability vendor : capabilities) {
            if (vendor.getId().equals("pdf_convert_mode")) {
                capability = vendor;
                break;
            }
        }

        stubCapability = null;

        for (CDD.VendorCapability vendor : stubCapabilities) {
            if ("pdf_convert_mode".equals(vendor.getId())) {
                stubCapability = vendor;
                break;
            }
        }

        if ((capability != null) && (stubCapability != null)) {
            final List<CDD.SelectCapability.Option> options_pageCap = Checks.requireNonNull(capability).getSelectCap().getOptionList();
            final List<CDD.SelectCapability.Option> stub_options_pageCap = Checks.requireNonNull(stubCapability).getSelectCap().getOptionList();
            for (CDD.SelectCapability.Option option : options_pageCap) {
                for (CDD.SelectCapability.Option option_stub : stub_options_pageCap) {
                    if (option.getValue().equals(option_stub.getValue())) {
                        select.addOption(CDD.SelectCapability.Option.newBuilder().setValue(option.getValue()).build());
                        break;
                    }
                }
            }
        }

        Checks.requireNonNull(newSection).addVendorCapability(vendor_copy.setId("pdf_convert_mode").setSelectCap(select.build()).build());

        //copy density
        vendor_copy = CDD.VendorCapability.newBuilder();
        select = CDD.SelectCapability.newBuilder();
        capability = null;

        for (CDD.VendorCapability vendor : capabilities) {
            if (vendor.getId().equals("Density")) {
                capability = vendor;
                break;
            }
        }

        stubCapability = null;

        for (CDD.VendorCapability vendor : stubCapabilities) {
            if ("Density".equals(vendor.getId())) {
                stubCapability = vendor;
                break;
            }
        }

        // Density is added only when both sections have it and the device's maximum is non-empty.
        // The maximum is the smaller numeric value, and the device default is kept only if below
        // it, otherwise "5". Example: device max 10 default 5, stub max 8 gives max 8, default 5.
        // Both maxima and the device default are parsed with Integer.parseInt, so non-numeric text
        // throws NumberFormatException.
        if ((capability != null) && (stubCapability != null)) {
            final CDD.RangeCapability rangeCapability = Checks.requireNonNull(capability).getRangeCap();
            final CDD.RangeCapability stubRangeCapability = Checks.requireNonNull(stubCapability).getRangeCap();
            if ((rangeCapability.getMax() != null) && !("".equals(rangeCapability.getMax()))) {
                final String maxDensity;
                if (Integer.parseInt(rangeCapability.getMax()) < Integer.parseInt(stubRangeCapability.getMax())) {
                    maxDensity = rangeCapability.getMax();
                } else {
                    maxDensity = stubRangeCapability.getMax();
                }

                final String defaultDensity;
                if (Integer.parseInt(rangeCapability.getDefault()) < Integer.parseInt(maxDensity)) {
                    defaultDensity = rangeCapability.getDefault();
                } else {
                    defaultDensity = "5";
                }

                final CDD.RangeCapability.Builder range = CDD.RangeCapability.getDefaultInstance().toBuilder();
                Checks.requireNonNull(newSection).addVendorCapability(vendor_copy.setId("Density").setRangeCap(range.setDefault(defaultDensity).setMax(maxDensity).build()).build());
            }
        }

        //copy Roll_Printer_Case
        vendor_copy = CDD.VendorCapability.newBuilder();
        select = CDD.SelectCapability.newBuilder();
        capability = null;

        for (CDD.VendorCapability vendor : capabilities) {
            if (vendor.getId().equals("Roll_Printer_Case")) {
                capability = vendor;
                break;
            }
        }

        stubCapability = null;

        for (CDD.VendorCapability vendor : stubCapabilities) {
            if ("Roll_Printer_Case".equals(vendor.getId())) {
                stubCapability = vendor;
                break;
            }
        }

        if ((capability != null) && (stubCapability != null)) {
            final List<CDD.SelectCapability.Option> options_pageCap = Checks.requireNonNull(capability).getSelectCap().getOptionList();
            final List<CDD.SelectCapability.Option> stub_options_pageCap = Checks.requireNonNull(stubCapability).getSelectCap().getOptionList();
            for (CDD.SelectCapability.Option option : options_pageCap) {
                for (CDD.SelectCapability.Option option_stub : stub_options_pageCap) {
                    if (option.getValue().equals(option_stub.getValue())) {
                        select.addOption(CDD.SelectCapability.Option.newBuilder().setValue(option.getValue()).build());
                        break;
                    }
                }
            }
        }

        Checks.requireNonNull(newSection).addVendorCapability(vendor_copy.setId("Roll_Printer_Case").setSelectCap(select.build()).build());

        //copy FeedMode
        vendor_copy = CDD.VendorCapability.newBuilder();
        select = CDD.SelectCapability.newBuilder();
        capability = null;

        for (CDD.VendorCapability vendor : capabilities) {
            if (vendor.getId().equals("FeedMode")) {
                capability = vendor;
                break;
            }
        }

        stubCapability = null;

        for (CDD.VendorCapability vendor : stubCapabilities) {
            if ("FeedMode".equals(vendor.getId())) {
                stubCapability = vendor;
                break;
            }
        }

        if ((capability != null) && (stubCapability != null)) {
            final List<CDD.SelectCapability.Option> options_pageCap = Checks.requireNonNull(capability).getSelectCap().getOptionList();
            final List<CDD.SelectCapability.Option> stub_options_pageCap = Checks.requireNonNull(stubCapability).getSelectCap().getOptionList();
            for (CDD.SelectCapability.Option option : options_pageCap) {
                for (CDD.SelectCapability.Option option_stub : stub_options_pageCap) {
                    if (option.getValue().equals(option_stub.getValue())) {
                        select.addOption(CDD.SelectCapability.Option.newBuilder().setValue(option.getValue()).build());
                        break;
                    }
                }
            }
        }

        Checks.requireNonNull(newSection).addVendorCapability(vendor_copy.setId("FeedMode").setSelectCap(select.build()).build());

        //copy Input_Tray_unit
        vendor_copy = CDD.VendorCapability.newBuilder();
        select = CDD.SelectCapability.newBuilder();
        capability = null;

        for (CDD.VendorCapability vendor : capabilities) {
            if (vendor.getId().equals("Input_Tray_unit")) {
                capability = vendor;
                break;
            }
        }

        stubCapability = null;

        for (CDD.VendorCapability vendor : stubCapabilities) {
            if ("Input_Tray_unit".equals(vendor.getId())) {
                stubCapability = vendor;
                break;
            }
        }

        if ((capability != null) && (stubCapability != null)) {
            final List<CDD.SelectCapability.Option> options_pageCap = Checks.requireNonNull(capability).getSelectCap().getOptionList();
            final List<CDD.SelectCapability.Option> stub_options_pageCap = Checks.requireNonNull(stubCapability).getSelectCap().getOptionList();
            for (CDD.SelectCapability.Option option : options_pageCap) {
                for (CDD.SelectCapability.Option option_stub : stub_options_pageCap) {
                    if (option.getValue().equals(option_stub.getValue())) {
                        select.addOption(CDD.SelectCapability.Option.newBuilder().setValue(option.getValue()).build());
                        break;
                    }
                }
            }
        }

        Checks.requireNonNull(newSection).addVendorCapability(vendor_copy.setId("Input_Tray_unit").setSelectCap(select.build()).build());

        //copy Output_Bin_unit
        vendor_copy = CDD.VendorCapability.newBuilder();
        select = CDD.SelectCapability.newBuilder();
        capability = null;

        for (CDD.VendorCapability vendor : capabilities) {
            if (vendor.getId().equals("Output_Bin_unit")) {
                capability = vendor;
                break;
            }
        }

        stubCapability = null;

        for (CDD.VendorCapability vendor : stubCapabilities) {
            if ("Output_Bin_unit".equals(vendor.getId())) {
                stubCapability = vendor;
                break;
            }
        }

        if ((capability != null) && (stubCapability != null)) {
            final List<CDD.SelectCapability.Option> options_pageCap = Checks.requireNonNull(capability).getSelectCap().getOptionList();
            final List<CDD.SelectCapability.Option> stub_options_pageCap = Checks.requireNonNull(stubCapability).getSelectCap().getOptionList();
            for (CDD.SelectCapability.Option option : options_pageCap) {
                for (CDD.SelectCapability.Option option_stub : stub_options_pageCap) {
                    if (option.getValue().equals(option_stub.getValue())) {
                        select.addOption(CDD.SelectCapability.Option.newBuilder().setValue(option.getValue()).build());
                        break;
                    }
                }
            }
        }

        Checks.requireNonNull(newSection).addVendorCapability(vendor_copy.setId("Output_Bin_unit").setSelectCap(select.build()).build());

        //copy Use_StdTray_When_Full
        vendor_copy = CDD.VendorCapability.newBuilder();
        capability = null;

        for (CDD.VendorCapability vendor : capabilities) {
            if (vendor.getId().equals("Use_StdTray_When_Full")) {
                capability = vendor;
                break;
            }
        }

        stubCapability = null;

        for (CDD.VendorCapability vendor : stubCapabilities) {
            if ("Use_StdTray_When_Full".equals(vendor.getId())) {
                stubCapability = vendor;
                break;
            }
        }

        // The stub only has to contain Use_StdTray_When_Full; its default and value type are
        // copied from the device's capability, and nothing is added when that default is empty.
        if ((capability != null) && (stubCapability != null)) {
            final CDD.TypedValueCapability typedValueCapability = Checks.requireNonNull(capability).getTypedValueCap();
            if ((typedValueCapability.getDefault() != null) && !("".equals(typedValueCapability.getDefault()))) {
                final CDD.TypedValueCapability.Builder typedValue = CDD.TypedValueCapability.getDefaultInstance().toBuilder();
                Checks.requireNonNull(newSection).addVendorCapability(vendor_copy.setId("Use_StdTray_When_Full").setTypedValueCap(typedValue.setDefault(typedValueCapability.getDefault()).setValueType(typedValueCapability.getValueType()).build()).build());
            }
        }

        //copy PageOrientation
        final List<CDD.PageOrientation.Option> orientationOptions = printerSection.getPageOrientation().getOptionList();
        final List<CDD.PageOrientation.Option> stubOrientationOptions = stubPrinterSection.getPageOrientation().getOptionList();
        for (CDD.PageOrientation.Option option : orientationOptions) {
            for (CDD.PageOrientation.Option stub : stubOrientationOptions) {
                if (!option.getType().equals(stub.getType())) {
                    continue;
                }
                final CDD.PageOrientation.Option pageOrientation = CDD.PageOrientation.Option.newBuilder()//
                        .setType(option.getType())
                        .build();

                Checks.requireNonNull(newSection).getPageOrientationBuilder().addOption(pageOrientation);
                break;
            }
        }

        //copy CDLabelCopy
        vendor_copy = CDD.VendorCapability.newBuilder();
        capability = null;

        for (CDD.VendorCapability vendor : capabilities) {
            if (vendor.getId().equals("CDLabelCopy")) {
                capability = vendor;
                break;
            }
        }

        stubCapability = null;

        for (CDD.VendorCapability vendor : stubCapabilities) {
            if ("CDLabelCopy".equals(vendor.getId())) {
                stubCapability = vendor;
                break;
            }
        }

        // Same rule as Use_StdTray_When_Full: the stub must have CDLabelCopy, and the device's
        // non-empty default and value type are copied.
        if ((capability != null) && (stubCapability != null)) {
            final CDD.TypedValueCapability typedValueCapability = Checks.requireNonNull(capability).getTypedValueCap();
            if ((typedValueCapability.getDefault() != null) && !("".equals(typedValueCapability.getDefault()))) {
                final CDD.TypedValueCapability.Builder typedValue = CDD.TypedValueCapability.getDefaultInstance().toBuilder();
                Checks.requireNonNull(newSection).addVendorCapability(vendor_copy.setId("CDLabelCopy").setTypedValueCap(typedValue.setDefault(typedValueCapability.getDefault()).setValueType(typedValueCapability.getValueType()).build()).build());
            }
        }

        //copy CDLabelPrintQuality
        vendor_copy = CDD.VendorCapability.newBuilder();
        select = CDD.SelectCapability.newBuilder();
        capability = null;

        for (CDD.VendorCapability vendor : capabilities) {
            if (vendor.getId().equals("CDLabelPrintQuality")) {
                capability = vendor;
                break;
            }
        }

        stubCapability = null;

        for (CDD.VendorCapability vendor : stubCapabilities) {
            if ("CDLabelPrintQuality".equals(vendor.getId())) {
                stubCapability = vendor;
                break;
            }
        }

        if ((capability != null) && (stubCapability != null)) {
            final List<CDD.SelectCapability.Option> options_pageCap = Checks.requireNonNull(capability).getSelectCap().getOptionList();
            final List<CDD.SelectCapability.Option> stub_options_pageCap = Checks.requireNonNull(stubCapability).getSelectCap().getOptionList();
            for (CDD.SelectCapability.Option option : options_pageCap) {
                for (CDD.SelectCapability.Option option_stub : stub_options_pageCap) {
                    if (option.getValue().equals(option_stub.getValue())) {
                        select.addOption(CDD.SelectCapability.Option.newBuilder().setValue(option.getValue()).build());
                        break;
                    }
                }
            }
        }

        Checks.requireNonNull(newSection).addVendorCapability(vendor_copy.setId("CDLabelPrintQuality").setSelectCap(select.build()).build());

        return Checks.requireNonNull(newSection.build());
    }

    /**
     * A missing connector gives false. A device without a printer gives true when it has a
     * scanner. Flatbed and ADF simplex types always give true. For other scan types, Ledger, A3,
     * B4 and JIS B4 are refused on the four listed device models, and every other size or model
     * gives true. conn.getDevice() must be non-null.
     */
    private static boolean checkMediaSizeAvailable(IConnector conn, ScanType type, MediaSize mediaSize) {
        // if connector is not exists, available is false
        if (conn == null) {
            return false;
        } else if (conn.getDevice().printer == null) {
            return (conn.getDevice().scanner != null);
        }
        if (type == ScanType.ADFSimplexScan || type == ScanType.FlatbedScan) {
            return true;
        }
        if (mediaSize.equals(MediaSize.Ledger) || mediaSize.equals(MediaSize.A3) || mediaSize.equals(MediaSize.B4) || mediaSize.equals(MediaSize.JISB4)) {
            DeviceModelType modelType = conn.getDevice().printer.deviceModel;
            // large sizes are not offered for these device models
            if (DeviceModelType.BHM11.equals(modelType)
                    || DeviceModelType.BHL11.equals(modelType)
                    || DeviceModelType.BHM9.equals(modelType)
                    || DeviceModelType.BHL9.equals(modelType)) {
                return false;
            }
            else {
                return true;
            }
        }

        return true;
    }

}
