/*
 * Turns the key-value data a connector reports about a networked device into a Device object with
 * printer, scanner, fax and Phoenix sections, each filled only when the descriptor advertises that
 * function. createDevice is the entry point: it looks up a master spec by model name and hands the
 * descriptor to one builder per function. The printer and scanner builders either read
 * capabilities from descriptor keys or take them from the master spec, depending on what the
 * spec's device model asks for. Printer output resolutions arrive as one colon-separated string,
 * which a recursive parser splits into typed blocks and fills from lookup tables built once at
 * class load. addCdLabelSize and refreshPaperTrays later patch a Device already held by a
 * connector, in place.
 */
package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorDescriptor.Keys;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.DeviceModelType;
import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.fax.Fax;
import com.obvovan.sdk.common.device.fax.FaxReceiveMode;
import com.obvovan.sdk.common.device.phoenix.Phoenix;
import com.obvovan.sdk.common.device.printer.PaperEjectionTray;
import com.obvovan.sdk.common.device.printer.PaperFeedingTray;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintOutputFaceDirection;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.common.device.scanner.ScanLongLengthEdge;
import com.obvovan.sdk.common.device.scanner.ScanPaperSource;
import com.obvovan.sdk.common.device.scanner.ScanType;
import com.obvovan.sdk.common.device.scanner.Scanner;
import com.obvovan.sdk.common.device.scanner.ScannerModelSize;
import com.obvovan.sdk.common.device.scanner.ScannerModelType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Has no instance fields and only reads its static tables after class load, so one instance can
 * build any number of devices.
 */
public class DeviceCapabilityFactory {

    /**
     * Maps the first code of each output-resolution triple to a PrintQuality; codes are matched as
     * exact strings, so an unlisted code looks up null.
     */
    private static final Map<String, PrintQuality> qualityCodes = new HashMap<>();
    /**
     * Resolution table keyed by the third code of each triple; each entry passes two numbers
     * straight to the Resolution constructor, for example "03" gives Resolution(600, 600).
     */
    private static final Map<String, Resolution> resolutionCodes = new HashMap<>();
    /**
     * Media type table keyed by the second code of each triple.
     */
    private static final Map<String, PrintMediaType> mediaTypeCodes = new HashMap<>();
    /**
     * Translates the descriptor's media-size codes, taken from the BrJpc key constants, into
     * MediaSize values.
     */
    private static final Map<String, MediaSize> mediaSizeCodes = new HashMap<>();

    static {
        // Filled once when the class loads and never written afterwards, so every lookup in
        // parseResolutionTriples sees complete tables.
        qualityCodes.put("01", PrintQuality.Draft);
        qualityCodes.put("02", PrintQuality.Photographic);
        // Eco モード
        qualityCodes.put("03", PrintQuality.Eco);

        resolutionCodes.put("01", new Resolution(300, 300));
        resolutionCodes.put("02", new Resolution(600, 300));
        resolutionCodes.put("03", new Resolution(600, 600));
        resolutionCodes.put("04", new Resolution(600, 2400));
        resolutionCodes.put("05", new Resolution(1200, 1200));
        resolutionCodes.put("06", new Resolution(1200, 2400));
        resolutionCodes.put("07", new Resolution(1200, 600));
        resolutionCodes.put("09", new Resolution(300, 600));
        resolutionCodes.put("0a", new Resolution(300, 1200));
        resolutionCodes.put("0b", new Resolution(300, 2400));
        resolutionCodes.put("0c", new Resolution(300, 6000));
        resolutionCodes.put("0d", new Resolution(600, 1200));
        resolutionCodes.put("0e", new Resolution(600, 6000));
        resolutionCodes.put("0f", new Resolution(1200, 300));
        resolutionCodes.put("10", new Resolution(1200, 6000));

        mediaTypeCodes.put("01", PrintMediaType.Plain);
        mediaTypeCodes.put("02", PrintMediaType.InkjetPaper);
        mediaTypeCodes.put("03", PrintMediaType.Photographic);

        mediaSizeCodes.put(Keys.Printer.BrJpc.MediaSizeCodes.A4, MediaSize.A4);
        mediaSizeCodes.put(Keys.Printer.BrJpc.MediaSizeCodes.LETTER, MediaSize.Letter);
        mediaSizeCodes.put(Keys.Printer.BrJpc.MediaSizeCodes.LEGAL, MediaSize.Legal);
        mediaSizeCodes.put(Keys.Printer.BrJpc.MediaSizeCodes.EXECUTIVE, MediaSize.Executive);
        mediaSizeCodes.put(Keys.Printer.BrJpc.MediaSizeCodes.A5, MediaSize.A5);
        mediaSizeCodes.put(Keys.Printer.BrJpc.MediaSizeCodes.A6, MediaSize.A6);
        mediaSizeCodes.put(Keys.Printer.BrJpc.MediaSizeCodes.B5, MediaSize.B5);
        mediaSizeCodes.put(Keys.Printer.BrJpc.MediaSizeCodes.HAGAKI, MediaSize.Hagaki);
        mediaSizeCodes.put(Keys.Printer.BrJpc.MediaSizeCodes.JIS_B5, MediaSize.JISB5);
        mediaSizeCodes.put(Keys.Printer.BrJpc.MediaSizeCodes.FOLIO, MediaSize.Folio);
        mediaSizeCodes.put(Keys.Printer.BrJpc.MediaSizeCodes.DL_ENVELOPE, MediaSize.DLEnvelope);
        mediaSizeCodes.put(Keys.Printer.BrJpc.MediaSizeCodes.B6, MediaSize.B6);
    }

    /**
     * Matched by substring after upper-casing in isLandscapeModel; a hit turns on no-rotate
     * printing and the landscape paper sizes in configureLegacyPrinter.
     */
    private final static List<String> landscapeModelNames =
            Arrays.asList("MFC-T4500DW", "HL-T4000DW",
                    "MFC-J6545DW", "MFC-J6945DW", "MFC-J6947DW", "MFC-J6997CDW", "MFC-J6999CDW",
                    "HL-J6000DW", "HL-J6100DW", "HL-J6000CDW",
                    "MFC-J5845DW", "MFC-J5945DW",
                    "MFC-J6583CDW", "MFC-J6983CDW", "MFC-J5630CDW");


    // 回転なしで印刷するモデル
    private final static List<String> noRotateModelNames =
            Arrays.asList("DCP-T220", "DCP-T225", "DCP-T420W", "DCP-T425W",
                    "DCP-T520W", "DCP-T525W", "DCP-T720DW", "DCP-T725DW",
                    "DCP-T820DW", "DCP-T825DW", "MFC-T920DW", "MFC-T925DW");

    /**
     * mediaType毎に解像度が1つしか定義されていない場合は、その値をPhotographicの値としてのみ残す。
     */
    private void normalizeResolutions(Map<PrintMediaType, Map<PrintQuality, Resolution>> resolutions) {
        if (resolutions == null)
            return;
        PrintMediaType[] mediaTypes = PrintMediaType.values();
        PrintQuality[] qualityTypes = PrintQuality.values();
        // Example: if Plain holds only {Draft: 600x600}, it becomes {Photographic: 600x600}; a
        // media type with two or more qualities, or with no map, is left untouched.
        for (PrintMediaType m : mediaTypes) {
            Map<PrintQuality, Resolution> resolutionsForMediaType = resolutions.get(m);
            if (resolutionsForMediaType == null || resolutionsForMediaType.size() != 1)
                continue;

            // Walks every quality constant to find the single key present; the break stops the
            // walk once the map has been replaced.
            for (PrintQuality q: qualityTypes) {
                Resolution resolution = resolutionsForMediaType.get(q);
                if (resolution == null)
                    continue;

                // Photographicのみを含むMapを生成する
                Map<PrintQuality, Resolution> newResolutionsForMediaTypes = new HashMap<>();
                newResolutionsForMediaTypes.put(PrintQuality.Photographic, resolution);
                // 一旦消して改めて詰めなおす
                resolutions.remove(m);
                resolutions.put(m, newResolutionsForMediaTypes);
                break;
            }
        }
    }

    /**
     * Parses a chain of blocks: codes[0] is the block kind, codes[1] the hex count of data tokens,
     * then the data, then either another block or the "FF" terminator. Example:
     * ["0x01","0x03","01","01","03","0xFF"] gives kind "01", dataLen 3+2=5, data ["01","01","03"]
     * and rest ["0xFF"]; the rest has one element, so recursion stops and the triple lands in
     * outputResolutions.
     */
    private void parseOutputResolutions(String[] codes, PrintCapabilities printer) {
        // Any exception, such as a length that isn't hex or a start index past the array end, ends
        // parsing silently and keeps whatever the recursion already stored.
        try {
            String kind = codes[0].replace("0x", "");
            int length = codes.length;
            // Adding 2 turns the data count into an end index by stepping over the kind and length
            // tokens.
            int dataLen = Integer.parseInt(codes[1].replace("0x", ""), 16) + 2;
            String[] data = Arrays.copyOfRange(codes, 2, dataLen);
            String[] rest = Arrays.copyOfRange(codes, dataLen, length);

            // The rest is parsed before this block's data is stored, so when two blocks give the
            // same media type and quality, the block earlier in the string is written last and
            // wins.
            if (1 < rest.length && !"FF".equals(rest[0]))
                parseOutputResolutions(rest, printer);

            // Kinds 01, 02 and 03 each pick one of three resolution maps, kind 10 carries the
            // output face direction, and any other kind is skipped without error.
            switch (kind) {
                case "01":
                case "02":
                case "03":
                    parseResolutionTriples(
                            ("01".equals(kind)
                                    ? printer.outputResolutions
                                    : ("02".equals(kind) ? printer.pwgrasterOutputResolutions : printer.pwgraster2OutputResolutions)), data);
                    break;
                case "10":
                    parseFaceDirection(printer, data);
                    break;
            }
        } catch(Exception ignore) {}
    }

    /**
     * Receive modes are gathered in a fixed order. The current mode is set only when at least one
     * mode was found: the descriptor's value through FaxReceiveMode.fromValue, or else the first
     * mode in the list. maxMemoryCount is overwritten only when its key is present.
     */
    private Fax buildFax(ConnectorDescriptor descriptor, BrotherDeviceMasterSpec masterSpec) {
        Fax fax = new Fax();
        fax.capabilities.receiveModes = new ArrayList<>();
        if (descriptor.getBoolean(Keys.Fax.ReceiveModes.PRINT))
            fax.capabilities.receiveModes.add(FaxReceiveMode.Print);
        if (descriptor.getBoolean(Keys.Fax.ReceiveModes.STORAGE))
            fax.capabilities.receiveModes.add(FaxReceiveMode.Storage);
        if (descriptor.getBoolean(Keys.Fax.ReceiveModes.STORAGE_PRINT))
            fax.capabilities.receiveModes.add(FaxReceiveMode.StoragePrint);
        if (descriptor.getBoolean(Keys.Fax.ReceiveModes.CACHE))
            fax.capabilities.receiveModes.add(FaxReceiveMode.Cache);
        if (descriptor.getBoolean(Keys.Fax.ReceiveModes.CACHE_PRINT))
            fax.capabilities.receiveModes.add(FaxReceiveMode.CachePrint);
        if (0 < fax.capabilities.receiveModes.size()) {
            Integer mode = descriptor.getInteger(Keys.Fax.CURRENT_RECEIVE_MODE);
            if (mode != null)
                fax.capabilities.currentReceiveMode = FaxReceiveMode.fromValue(mode);
            else
                fax.capabilities.currentReceiveMode = fax.capabilities.receiveModes.get(0);
        }
        Integer count = descriptor.getInteger(Keys.Fax.MAX_MEMORY_COUNT);
        if (count != null)
            fax.capabilities.maxMemoryCount = count;
        return fax;
    }

    /**
     * Version falls back to 0 when the descriptor has no version key; enable is copied straight
     * from the boolean key.
     */
    private Phoenix buildPhoenix(ConnectorDescriptor d, BrotherDeviceMasterSpec masterSpec) {
        Phoenix p = new Phoenix();
        p.enable = d.getBoolean(Keys.Phoenix.ENABLED);
        p.version = 0;
        Integer value = d.getInteger(Keys.Phoenix.VERSION);
        if (null != value) {
            p.version = value;
        }
        return p;
    }

    /**
     * Takes one of two paths. When the device model asks for an extra device check, the descriptor
     * drives the setup; otherwise paper sizes, color, duplex and margins come from the master
     * spec. Both paths then set the same fixed presets, read the feeding and ejection trays from
     * the descriptor, and may attach a skip-tray constraint.
     */
    private Printer buildPrinter(ConnectorDescriptor d, BrotherDeviceMasterSpec masterSpec, CountrySpec countrySpec) {
        Printer p = new Printer();
        p.deviceModel = masterSpec.deviceModel;
        if (p.deviceModel.mustCheckDevicePrintFunctionAdditionally()) {
            // modelType must be set before the loop, because configureLegacyPrinter reads it to
            // choose the page-flip PDL and the inkjet paper set.
            p.modelType = PrinterModelType.fromValue(d.getInteger(Keys.Printer.MODEL_TYPE));
            // do/while(false) works as a breakable block in which the first passing check wins.
            // The NORMAL check passes whenever the BrJpc flag is set, so the tail after it runs
            // only for descriptors that have neither BrJpc support nor PostScript.
            do {
                if (supportsVersion(d, BrJPCVersion.TRAY_BIN_SUPPORT)) {
                    configureLegacyPrinter(p, d, countrySpec);
                    break;
                }
                if (supportsVersion(d, BrJPCVersion.NORMAL_QUALITY_SUPPORT)) {
                    configureLegacyPrinter(p, d, countrySpec);
                    break;
                }
                if (d.getBoolean(Keys.Printer.PostScript.SUPPORTED)) {
                    p.printerPDL = PrinterPDL.PostScript;
                    // A fresh list is needed because regional and A6 sizes are appended below;
                    // mediaTypes and margins are assigned the preset objects themselves.
                    p.capabilities.paperSizes = new ArrayList<>(MediaSizePresets.basicSizes);
                    p.capabilities.mediaTypes = PrintMediaTypePresets.plainRecycledThin;
                    p.capabilities.margins = PrintMarginPresets.normalOnly;

                    if (countrySpec == CountrySpec.Japan || countrySpec == CountrySpec.China || countrySpec == CountrySpec.EastAsia) {
                        p.capabilities.paperSizes.addAll(MediaSizePresets.b5AndJisB5Sizes);
                    }

                    // A6プロパティの設定を行う
                    if (d.getBoolean(Keys.Printer.BrJpc.PaperSizes.A6))
                        p.capabilities.paperSizes.add(MediaSize.A6);

                    if (d.getBoolean(Keys.Printer.COLOR))
                        p.capabilities.colorTypes = ColorProcessingPresets.allColorProcessings;
                    else
                        p.capabilities.colorTypes = ColorProcessingPresets.blackAndWhiteOnly;
                    break;
                }
                if (supportsVersion(d, BrJPCVersion.NORMAL)) {
                    configureLegacyPrinter(p, d, countrySpec);
                    break;
                }
                // In this fallback only the SuperLow4C device model gets PostScript with color;
                // every other model gets monochrome PCL.
                if (masterSpec.deviceModel == DeviceModelType.SuperLow4C) {
                    p.printerPDL = PrinterPDL.PostScript;
                    p.capabilities.colorTypes = ColorProcessingPresets.allColorProcessings;
                } else {
                    p.printerPDL = PrinterPDL.PCL_BrotherMonochrome;
                    p.capabilities.colorTypes = ColorProcessingPresets.blackAndWhiteOnly;
                }
                p.capabilities.paperSizes = new ArrayList<>(MediaSizePresets.basicSizes);
                p.capabilities.mediaTypes = PrintMediaTypePresets.plainRecycledThin;
                p.capabilities.margins = PrintMarginPresets.normalOnly;

                if (countrySpec == CountrySpec.Japan || countrySpec == CountrySpec.China || countrySpec == CountrySpec.EastAsia) {
                    p.capabilities.paperSizes.addAll(MediaSizePresets.b5AndJisB5Sizes);
                }

                // A6プロパティの設定を行う
                if (d.getBoolean(Keys.Printer.BrJpc.PaperSizes.A6))
                    p.capabilities.paperSizes.add(MediaSize.A6);
            } while (false);
            // 両面プロパティの設定を行う
            if (d.getBoolean(Keys.Printer.DUPLEX))
                p.capabilities.duplices = DuplexPresets.allDuplexModes;
            else
                p.capabilities.duplices = DuplexPresets.simplexOnly;
        } else {
            // Master-spec path: the descriptor is not consulted here for paper, color, duplex or
            // margins.
            p.modelType = masterSpec.printerModelType;
            p.printerPDL = masterSpec.printerPDL;
            // A3-class machines start from the envelope-and-card set; Japan adds JIS sizes with
            // Hagaki, China and East Asia add JIS B4 and B5, and other regions add nothing.
            if (masterSpec.maxPaperSize == MediaSize.A3) { // A3対応機
                p.capabilities.paperSizes = new ArrayList<>(MediaSizePresets.allEnvelopeAndCardSizes);
                if (countrySpec == CountrySpec.Japan)
                    p.capabilities.paperSizes.addAll(MediaSizePresets.jisSizesWithHagaki);
                else if (countrySpec == CountrySpec.EastAsia || countrySpec == CountrySpec.China) {
                    p.capabilities.paperSizes.addAll(MediaSizePresets.jisB4AndB5Sizes);
                }
            } else { // A4対応機
                // A4-class machines start from the common set; Japan adds Hagaki and JIS B5, and
                // China and East Asia add only JIS B5.
                p.capabilities.paperSizes = new ArrayList<>(MediaSizePresets.commonSizes);
                if (countrySpec == CountrySpec.Japan)
                    p.capabilities.paperSizes.addAll(MediaSizePresets.hagakiJisB5Sizes);
                else if (countrySpec == CountrySpec.EastAsia || countrySpec == CountrySpec.China) {
                    p.capabilities.paperSizes.addAll(MediaSizePresets.jisB5Only);
                }
            }
            p.capabilities.mediaTypes = masterSpec.printerModelType == PrinterModelType.PRINT_INKJET
                    ? PrintMediaTypePresets.plainPhotographicInkjet
                    : PrintMediaTypePresets.plainRecycledThin;

            do {
                // ColorMono gives all color processings, ColorOnly gives full color only, and any
                // other value gives black and white.
                if (masterSpec.printColorSupport == BrotherDeviceMasterSpec.ColorSupport.ColorMono) {
                    p.capabilities.colorTypes = ColorProcessingPresets.allColorProcessings;
                    break;
                }
                if (masterSpec.printColorSupport == BrotherDeviceMasterSpec.ColorSupport.ColorOnly) {
                    p.capabilities.colorTypes = ColorProcessingPresets.fullColorOnly;
                    break;
                }
                p.capabilities.colorTypes = ColorProcessingPresets.blackAndWhiteOnly;
            } while (false);
            p.capabilities.duplices = masterSpec.printDuplexSupport == BrotherDeviceMasterSpec.DuplexSupport.On
                    ? DuplexPresets.allDuplexModes
                    : DuplexPresets.simplexOnly;
            p.capabilities.margins = masterSpec.printerModelType == PrinterModelType.PRINT_INKJET
                    ? PrintMarginPresets.allMargins
                    : PrintMarginPresets.normalOnly;

        }
        // 以下は、どのモデルでも変化しない

        p.capabilities.qualities = PrintQualityPresets.defaultQualities;

        // These presets are written after any legacy setup; the parsed outputResolutions maps are
        // separate fields and are not replaced here.
        p.capabilities.resolutions = PrintResolutionPresets.defaultResolutions;

        p.capabilities.colorMatchings = PrintColorMatchingPresets.contentOriginalAndSlowDry;

        p.capabilities.orientations = PrintOrientationPresets.defaultOrientations;

        p.capabilities.scales = PrintScalePresets.defaultScales;

        p.capabilities.printableContents = ContentTypePresets.jpegOnly;

        // Copy count is capped at 100 for every model.
        p.capabilities.maxCopyCount = 100;

        // 給紙トレイ
        if (d.getBoolean(Keys.Printer.FeedingTrays.AUTO))
            if (!p.capabilities.paperFeedingTrays.contains(PaperFeedingTray.AutoTray))
                p.capabilities.paperFeedingTrays.add(PaperFeedingTray.AutoTray);
        // Unlike the auto tray above, the remaining trays are appended as reported, without
        // checking whether they are already present.
        if (d.getBoolean(Keys.Printer.FeedingTrays.MP))
            p.capabilities.paperFeedingTrays.add(PaperFeedingTray.MPTray);
        if (d.getBoolean(Keys.Printer.FeedingTrays.TRAY1))
            p.capabilities.paperFeedingTrays.add(PaperFeedingTray.Tray1);
        if (d.getBoolean(Keys.Printer.FeedingTrays.TRAY2))
            p.capabilities.paperFeedingTrays.add(PaperFeedingTray.Tray2);
        if (d.getBoolean(Keys.Printer.FeedingTrays.TRAY3))
            p.capabilities.paperFeedingTrays.add(PaperFeedingTray.Tray3);
        if (d.getBoolean(Keys.Printer.FeedingTrays.TRAY4))
            p.capabilities.paperFeedingTrays.add(PaperFeedingTray.Tray4);
        if (d.getBoolean(Keys.Printer.FeedingTrays.TRAY5))
            p.capabilities.paperFeedingTrays.add(PaperFeedingTray.Tray5);

        // 排出トレイ
        if (d.getBoolean(Keys.Printer.EjectionTrays.AUTO))
            p.capabilities.paperEjectionTray.add(PaperEjectionTray.Auto_Output);
        if (d.getBoolean(Keys.Printer.EjectionTrays.TRAY1))
            p.capabilities.paperEjectionTray.add(PaperEjectionTray.Tray1_Output);
        if (d.getBoolean(Keys.Printer.EjectionTrays.MAILBOX1))
            p.capabilities.paperEjectionTray.add(PaperEjectionTray.Mailbox1_Output);
        if (d.getBoolean(Keys.Printer.EjectionTrays.MAILBOX2))
            p.capabilities.paperEjectionTray.add(PaperEjectionTray.Mailbox2_Output);
        if (d.getBoolean(Keys.Printer.EjectionTrays.MAILBOX3))
            p.capabilities.paperEjectionTray.add(PaperEjectionTray.Mailbox3_Output);
        if (d.getBoolean(Keys.Printer.EjectionTrays.MAILBOX4))
            p.capabilities.paperEjectionTray.add(PaperEjectionTray.Mailbox4_Output);
        if (d.getBoolean(Keys.Printer.EjectionTrays.MAILBOX5))
            p.capabilities.paperEjectionTray.add(PaperEjectionTray.Mailbox5_Output);
        // Stacker and sorter outputs count only for descriptors that pass the tray-bin check, and
        // that check itself requires the BrJpc flag.
        if (supportsVersion(d, BrJPCVersion.TRAY_BIN_SUPPORT)) {
            if (d.getBoolean(Keys.Printer.EjectionTrays.STACKER))
                p.capabilities.paperEjectionTray.add(PaperEjectionTray.Mx_Stacker);
            if (d.getBoolean(Keys.Printer.EjectionTrays.SORTER))
                p.capabilities.paperEjectionTray.add(PaperEjectionTray.Mx_Sorter);
        }
        // 存在する排出トレイを優先する
        if (1 < p.capabilities.paperEjectionTray.size())
            p.capabilities.paperEjectionTray.remove(PaperEjectionTray.Unknown);

        // The constraint is attached only for identifiers that SkipTrayConstraint recognizes, and
        // it is built for the given region.
        if(SkipTrayConstraint.isSkipTray3BinModel(d.getString(Keys.MODEL_IDENTIFIER)))
            p.capabilities.skipTrayConstraint = SkipTrayConstraint.createSkipTrayConstraint(d.getString(Keys.MODEL_IDENTIFIER), countrySpec);

        return p;
    }

    /**
     * Sets a default model type from the master spec, then either reads flatbed, ADF and duplex
     * limits from descriptor keys or takes sizes and flags from the master spec. Resolutions and
     * hardware errors are then filled the same way for both paths, and an empty size map receives
     * a generic flatbed and ADF set.
     */
    private Scanner buildScanner(ConnectorDescriptor d, BrotherDeviceMasterSpec masterSpec) {
        Scanner s = new Scanner();
        if ( masterSpec.deviceModel == DeviceModelType.ADS) {
            s.modelType = ScannerModelType.DocumentScanner;
        } else {
            s.modelType = masterSpec.printerModelType == PrinterModelType.UNKNOWN
                    ? ScannerModelType.DocumentScanner
                    : ScannerModelType.MFCScanner;
        }
        if (masterSpec.deviceModel.mustCheckDeviceScanFunctionAdditionally()) {
            // Overrides the type chosen above: here the descriptor's printer model type decides,
            // and an unknown type means a document scanner.
            s.modelType = PrinterModelType.fromValue(d.getInteger(Keys.Printer.MODEL_TYPE)) == PrinterModelType.UNKNOWN ? ScannerModelType.DocumentScanner : ScannerModelType.MFCScanner;
            s.autoDocumentSizeScanSupport = d.getBoolean(Keys.Scanner.AutoDocumentSize.SUPPORTED);
            s.modelHorizontalAlignment = HorizontalAlignment.LEFT;
            s.modelVerticalAlignment = VerticalAlignment.TOP;
            s.longLengthScanSupport = d.getBoolean(Keys.Scanner.LongLength.SUPPORTED)
                    ? ScanLongLengthEdge.Support863mm
                    : ScanLongLengthEdge.NoSupport;
            s.deviceGroundColorCorrection = true;
            s.autoDocumentCropSupport = d.getBoolean(Keys.Scanner.AUTO_CROP);
            s.deviceWhitePageRemove = false;
            s.multiPaperFeedDetect = d.getBoolean(Keys.Scanner.MULTI_FEED_DETECT);
            s.modelSize = ScannerModelSize.A4;
            // AUTO always comes first; FB and ADF are appended only when their dimensions pass the
            // checks below.
            s.capabilities.paperSources = new ArrayList<>();
            s.capabilities.paperSources.add(ScanPaperSource.AUTO);
            s.capabilities.documentSizes = new HashMap<>();
            Integer w = d.getInteger(Keys.Scanner.Flatbed.WIDTH);
            Integer h = d.getInteger(Keys.Scanner.Flatbed.HEIGHT);
            // 幅と高さが揃っていないと判定しない
            if (null != w && w > 0 && null != h && h > 0) {
                s.capabilities.paperSources.add(ScanPaperSource.FB);
                // An A3-class flatbed raises modelSize to A3 and offers every preset size;
                // otherwise only card and photo sizes are offered.
                boolean a3 = isA3Size(w, h);
                ArrayList<MediaSize> sizes = new ArrayList<>();
                if (a3) {
                    s.modelSize = ScannerModelSize.A3;
                    sizes.addAll(ExtendedMediaSizePresets.allPresetSizes);
                } else {
                    sizes.addAll(ExtendedMediaSizePresets.cardAndPhotoSizes);
                }
                // Phoenix対応かつバージョン3以上で、CD印刷に対応していればCDサイズを追加する.
                if (d.getBoolean(Keys.Phoenix.SUPPORTED)) {
                    if (null != d.getInteger(Keys.Phoenix.VERSION) && d.getInteger(Keys.Phoenix.VERSION) >= 3) {
                        if (d.getBoolean(Keys.Printer.CdPrint.SUPPORTED)) {
                            sizes.add(MediaSize.CDLabel);
                            sizes.add(MediaSize.CDJacket);
                        }
                    }
                }
                s.capabilities.documentSizes.put(ScanType.FlatbedScan, sizes);
            }
            // 次にADF片面について定義する.
            w = d.getInteger(Keys.Scanner.Adf.MAX_WIDTH);
            h = d.getInteger(Keys.Scanner.Adf.MAX_HEIGHT);
            // ADF sizes depend on two tests: a maximum size reaching A3 selects the large-class
            // lists, and a minimum size within A6 on both edges selects the lists with additional
            // sizes. A missing or non-positive minimum counts as not within A6.
            if (null != w && w > 0 && null != h && h > 0) {
                s.capabilities.paperSources.add(ScanPaperSource.ADF);
                boolean a3 = isA3Size(w, h);
                if (a3)
                    s.modelSize = ScannerModelSize.A3;

                // 最小サイズがA6以内かを確認する.
                w = d.getInteger(Keys.Scanner.Adf.MIN_WIDTH);
                h = d.getInteger(Keys.Scanner.Adf.MIN_HEIGHT);
                boolean a6 = false;
                if( ( null != w && w > 0 ) && ( null != h && h > 0) )
                    a6 = isWithinA6Size(w,h);

                s.capabilities.documentSizes.put(ScanType.ADFSimplexScan, selectAdfDocumentSizes(a3, a6));
            }
            // 最後に両面について定義する.
            w = d.getInteger(Keys.Scanner.DuplexAdf.WIDTH);
            h = d.getInteger(Keys.Scanner.DuplexAdf.HEIGHT);
            // Duplex needs the duplex flag and positive duplex-ADF dimensions; its minimum size is
            // read from the simplex ADF keys. If either condition fails, only simplex is offered.
            if (d.getBoolean(Keys.Scanner.DUPLEX) && null != w && w > 0 && null != h && h > 0) {
                s.capabilities.duplices = DuplexPresets.allDuplexModes;
                boolean a3 = isA3Size(w, h);
                if (a3)
                    s.modelSize = ScannerModelSize.A3;
                // 最小サイズがA6以内かを確認する.
                w = d.getInteger(Keys.Scanner.Adf.MIN_WIDTH);
                h = d.getInteger(Keys.Scanner.Adf.MIN_HEIGHT);
                boolean a6 = false;
                if( ( null != w && w > 0 ) && ( null != h && h > 0) )
                    a6 = isWithinA6Size(w,h);

                s.capabilities.documentSizes.put(ScanType.ADFDuplexScan, selectAdfDocumentSizes(a3, a6));
            } else {
                s.capabilities.duplices = DuplexPresets.simplexOnly;
            }
            // A missing color flag reads as false and gives black and white only.
            s.capabilities.colorTypes = d.getBoolean(Keys.Scanner.COLOR)
                    ? ColorProcessingPresets.allColorProcessings
                    : ColorProcessingPresets.blackAndWhiteOnly;
            // 最後にスペシャルスキャンが存在するかをチェック.
            s.capabilities.specialScanModes = new ArrayList<>();
            // 通常スキャンは必ず存在する
            s.capabilities.specialScanModes.addAll(ScanSpecialModePresets.normalScanMode);
            // 四隅スキャン.
            if (d.getBoolean(Keys.Scanner.CornerScan.SUPPORTED)) {
                s.capabilities.specialScanModes.addAll(ScanSpecialModePresets.cornerScanMode);
            }
        } else {
            // 以下はマスタースペックの定義に従う
            s.autoDocumentSizeScanSupport = masterSpec.autoDocumentSizeScanSupport == BrotherDeviceMasterSpec.AutoDocumentSizeScanSupport.On;

            // Horizontal alignment comes from the master spec, but on this path vertical alignment
            // is always TOP, and long-length scanning, auto crop, white-page removal and
            // multi-feed detection are all off.
            s.modelHorizontalAlignment = masterSpec.scanHorizontalAlignment;
            s.modelVerticalAlignment = VerticalAlignment.TOP;
            s.longLengthScanSupport = ScanLongLengthEdge.NoSupport;
            s.deviceGroundColorCorrection = masterSpec.groundColorRemoveScanSupport == BrotherDeviceMasterSpec
                    .GroundColorRemoveScanSupport.On;
            s.autoDocumentCropSupport = false;
            s.deviceWhitePageRemove = false;
            s.multiPaperFeedDetect = false;

            s.modelSize = masterSpec.scannerModelSize;
            s.capabilities.documentSizes = new HashMap<>();
            // Document scanners get automatic paper sources and ADF sizes only; the simplex entry
            // is always set, and the duplex entry only when the spec enables duplex.
            if (masterSpec.scannerModelType == ScannerModelType.DocumentScanner) {
                s.capabilities.paperSources = ScanPaperSourcePresets.automaticSources;
                s.capabilities.documentSizes.put(ScanType.ADFSimplexScan, ExtendedMediaSizePresets.mainSizes);
                if (masterSpec.scanDuplexSupport == BrotherDeviceMasterSpec.DuplexSupport.On) {
                    s.capabilities.documentSizes.put(ScanType.ADFDuplexScan, ExtendedMediaSizePresets.mainSizes);
                }
            } else {
                // DocumentScannerではない場合
                s.capabilities.paperSources = ScanPaperSourcePresets.allSources;
                // Other scanners always get a flatbed entry, so the master-spec path never leaves
                // the size map empty.
                if (masterSpec.scannerModelSize == ScannerModelSize.A3) {
                    s.capabilities.documentSizes.put(ScanType.FlatbedScan, ExtendedMediaSizePresets.allPresetSizes);
                    if (masterSpec.adfSupport == BrotherDeviceMasterSpec.ADFSupport.On) {
                        s.capabilities.documentSizes.put(ScanType.ADFSimplexScan, ExtendedMediaSizePresets.standardAndLargeSizes);
                    }
                    if (masterSpec.scanDuplexSupport == BrotherDeviceMasterSpec.DuplexSupport.On) {
                        s.capabilities.documentSizes.put(ScanType.ADFDuplexScan, ExtendedMediaSizePresets.standardAndLargeSizes);
                    }
                } else {
                    s.capabilities.documentSizes.put(ScanType.FlatbedScan, ExtendedMediaSizePresets.cardAndPhotoSizes);
                    if (masterSpec.adfSupport == BrotherDeviceMasterSpec.ADFSupport.On) {
                        s.capabilities.documentSizes.put(ScanType.ADFSimplexScan, ExtendedMediaSizePresets.standardSizes);
                    }
                    if (masterSpec.scanDuplexSupport == BrotherDeviceMasterSpec.DuplexSupport.On) {
                        s.capabilities.documentSizes.put(ScanType.ADFDuplexScan, ExtendedMediaSizePresets.standardSizes);
                    }
                }
            }
            s.capabilities.duplices = masterSpec.scanDuplexSupport == BrotherDeviceMasterSpec.DuplexSupport.On
                    ? DuplexPresets.allDuplexModes
                    : DuplexPresets.simplexOnly;
            s.capabilities.colorTypes = masterSpec.scanColorSupport == BrotherDeviceMasterSpec.ColorSupport.ColorMono
                    ? ColorProcessingPresets.allColorProcessings
                    : ColorProcessingPresets.blackAndWhiteOnly;
            s.capabilities.specialScanModes = new ArrayList<>();
            s.capabilities.specialScanModes.addAll(ScanSpecialModePresets.normalScanMode);
            if (masterSpec.cornerScanSupport == BrotherDeviceMasterSpec.CornerScanSupport.On) {
                s.capabilities.specialScanModes.addAll(ScanSpecialModePresets.cornerScanMode);
            }
        }
        // Both paths end with the same resolution preset and a new hardware-error list, into which
        // the master spec's errors are copied when it has any.
        s.capabilities.resolutions = ScanResolutionPresets.defaultResolutions;
        s.hardwareErrors = new ArrayList<>();
        if ( null != masterSpec.scanHardwareErrors )
            s.hardwareErrors.addAll(masterSpec.scanHardwareErrors);

        // 原稿サイズが1つも定義されていない場合はだいたいのスペックを入れておく.
        if (0 == s.capabilities.documentSizes.size()) {
            // Reachable only from the descriptor path when neither flatbed nor ADF dimensions were
            // valid; it also forces all color processings, overriding the color flag read earlier.
            s.capabilities.documentSizes.put(ScanType.FlatbedScan, ExtendedMediaSizePresets.cardAndPhotoSizes);
            s.capabilities.documentSizes.put(ScanType.ADFSimplexScan, ExtendedMediaSizePresets.standardSizes);
            s.capabilities.colorTypes = ColorProcessingPresets.allColorProcessings;
        }
        return s;
    }

    /**
     * Four-way choice: large class with additional sizes gives mainAndLargeSizes, large class
     * alone gives standardAndLargeSizes, additional alone gives mainSizes, and neither gives
     * standardSizes.
     */
    private List<MediaSize> selectAdfDocumentSizes(boolean largeClass, boolean additional) {
        if (largeClass) {
            return additional
                    ? ExtendedMediaSizePresets.mainAndLargeSizes
                    : ExtendedMediaSizePresets.standardAndLargeSizes;
        }
        return additional
                ? ExtendedMediaSizePresets.mainSizes
                : ExtendedMediaSizePresets.standardSizes;
    }

    /**
     * Each preset dimension is multiplied by 254 (25.4 times 10) to match the unit of the device
     * values, and 60 is subtracted as tolerance; both edges must reach their threshold. For a
     * preset width W, a device width of exactly W*254-60 still counts as A3 class.
     */
    private boolean isA3Size(double wm, double hm) {
        return wm >= MediaSize.A3.width * 25.4 * 10 - 60 && hm >= MediaSize.A3.height * 25.4 * 10 - 60;
    }

    /**
     * Uses the same scaling as isA3Size but with no tolerance: both edges must be at or below the
     * scaled A6 dimensions.
     */
    private boolean isWithinA6Size(double wm, double hm) {
        return wm <= MediaSize.A6.width * 25.4 * 10 && hm <= MediaSize.A6.height * 25.4 * 10;
    }

    /**
     * Null or empty names never match. The name is upper-cased with Locale.US so the default
     * locale can't change the letters, and a listed name appearing anywhere inside it counts as a
     * match.
     */
    private static boolean isLandscapeModel(String modelName) {
        if (null == modelName || 0 == modelName.length())
            return false;
        modelName = modelName.toUpperCase(Locale.US);
        for (String name : landscapeModelNames) {
            if (modelName.contains(name))
                return true;
        }
        return false;
    }

    /**
     * Same matching rule as isLandscapeModel, applied to the list of models printed without
     * rotation.
     */
    private static boolean isNoRotateModel(String modelName) {
        if (null == modelName || 0 == modelName.length())
            return false;
        modelName = modelName.toUpperCase(Locale.US);
        for (String name : noRotateModelNames) {
            if (modelName.contains(name))
                return true;
        }
        return false;
    }

    /**
     * A match keeps Legal in the legacy paper list even when the descriptor lacks the Legal flag.
     */
    private boolean isLegalSizeModel(String modelName) {
        return ModelMatcher.matchesAnyModel(SupportedModels.modelsWithoutFirmware, modelName);
    }

    /**
     * A face-direction block must carry exactly one data token; any other count leaves
     * faceDirection as it was.
     */
    private void parseFaceDirection(PrintCapabilities printer, String[] source) {
        if (1 != source.length)
            return;
        printer.faceDirection = PrintOutputFaceDirection.fromId(source[0]);
    }
    /**
     * Reads tokens as quality, media type, resolution triples; a token count that isn't a multiple
     * of three, or a null target map, skips the whole block. Unknown codes look up null and are
     * stored as they are. Normalization runs once after the block, so a media type left with a
     * single quality is rekeyed to Photographic.
     */
    private void parseResolutionTriples
            (Map<PrintMediaType, Map<PrintQuality, Resolution>> outputResolutions, String[] source) {
        int length = source.length;
        if (null != outputResolutions && 0 == length % 3) {
            for (int i = 0; i < length; i += 3) {
                String qc = source[i];
                String mc = source[i + 1];
                String rc = source[i + 2];
                PrintQuality currentQuality = qualityCodes.get(qc);
                PrintMediaType currentMediaType = mediaTypeCodes.get(mc);
                Resolution currentResolution = resolutionCodes.get(rc);
                // The per-media map is created on first use, so later triples for the same media
                // type add to it, and a repeated quality overwrites the earlier resolution.
                Map<PrintQuality, Resolution> resolutionsForMediaType = outputResolutions.get(currentMediaType);
                if (resolutionsForMediaType != null)
                    resolutionsForMediaType.put(currentQuality, currentResolution);
                else {
                    Map<PrintQuality, Resolution> newResolutionsForMediaTypes = new HashMap<>();
                    newResolutionsForMediaTypes.put(currentQuality, currentResolution);
                    outputResolutions.put(currentMediaType, newResolutionsForMediaTypes);
                }
            }
            normalizeResolutions(outputResolutions);
        }
    }

    /**
     * Configures printers handled through the BrJpc keys: picks a page-flip PDL, parses the output
     * resolutions, then builds paper sizes, margins and colors from the model type, the region and
     * the per-size flags.
     */
    private void configureLegacyPrinter(Printer p, ConnectorDescriptor d, CountrySpec country) {
        // The auto-flip flag wins; without it, LED and laser models still get auto flip, and every
        // other model gets manual flip.
        if (d.getBoolean(Keys.Printer.BrJpc.AUTO_PAGE_FLIP)) {
            p.printerPDL = PrinterPDL.BrotherCommonPDL_AutoPageFlip;
        } else if (p.modelType == PrinterModelType.PRINT_LED || p.modelType == PrinterModelType.PRINT_LASER) {
            p.printerPDL = PrinterPDL.BrotherCommonPDL_AutoPageFlip;
        } else {
            p.printerPDL = PrinterPDL.BrotherCommonPDL_ManualPageFlip;
        }

        String resolutions = d.getString(Keys.OUTPUT_RESOLUTIONS);
        // resolutionsがnull,"0xFF"の可能性も
        if (null == resolutions || "0xFF".equals(resolutions)) {
            // A bare "0xFF" records one Plain entry with a zero resolution under Photographic,
            // while null records nothing.
            if ("0xFF".equals(resolutions)) {
                Map<PrintQuality, Resolution> temp = new HashMap<>();
                temp.put(PrintQuality.Photographic, new Resolution(0, 0));
                p.capabilities.outputResolutions.put(PrintMediaType.Plain, temp);
            }
        } else {
            // Parsed only when the last token, with any "0x" prefix removed, is FF. For example,
            // "0x01:0x03:01:01:03:0xFF" ends in FF and is parsed, while a string without that
            // terminator adds nothing.
            String[] codes = resolutions.split(":");
            if ("FF".equals(codes[codes.length - 1].replace("0x", "")))
                parseOutputResolutions(codes, p.capabilities);
        }

        // PWG raster replaces the page-flip PDL only when both the base map and the kind-03 map
        // ended up non-empty.
        if (0 < p.capabilities.outputResolutions.size() && 0 < p.capabilities.pwgraster2OutputResolutions.size())
            p.printerPDL = PrinterPDL.BrJpc_PWGRaster;

        // A fresh list on every call, so sizes the caller set earlier are replaced.
        p.capabilities.paperSizes = new ArrayList<>();

        if (p.modelType == PrinterModelType.PRINT_INKJET) {
            p.capabilities.paperSizes.addAll(MediaSizePresets.commonSizes);
            p.capabilities.mediaTypes = PrintMediaTypePresets.plainPhotographicInkjet;
            // Margins are built in a new list because a CD label margin may be appended below.
            p.capabilities.margins = new ArrayList<>();
            p.capabilities.margins.addAll(PrintMarginPresets.allMargins);

            if (country == CountrySpec.Japan)
                p.capabilities.paperSizes.addAll(MediaSizePresets.hagakiJisB5Sizes);
            else if (country == CountrySpec.EastAsia  || country == CountrySpec.China) {
                p.capabilities.paperSizes.addAll(MediaSizePresets.jisB5Only);
            }
        } else {
            p.capabilities.paperSizes.addAll(MediaSizePresets.basicSizes);
            p.capabilities.mediaTypes = PrintMediaTypePresets.plainRecycledThin;
            p.capabilities.margins = new ArrayList<>();
            p.capabilities.margins.addAll(PrintMarginPresets.normalOnly);

            if (country == CountrySpec.Japan || country == CountrySpec.China || country == CountrySpec.EastAsia) {
                p.capabilities.paperSizes.addAll(MediaSizePresets.b5AndJisB5Sizes);
            }
        }

        // CD
        if (
                d.getBoolean(Keys.Printer.CdPrint.SUPPORTED) &&
                        d.getBoolean(Keys.Printer.CdPrint.LABEL)
        ) {
            p.capabilities.paperSizes.add(MediaSize.CDLabel);
            p.capabilities.margins.add(PrintMargin.CDLabel);
        }

        // A3
        if (d.getBoolean(Keys.Printer.BrJpc.PaperSizes.A3))
            p.capabilities.paperSizes.add(MediaSize.A3);
        // Japan or China or EastAsia only
        if (country == CountrySpec.Japan || country == CountrySpec.China || country == CountrySpec.EastAsia) {
            // B4 and JIS B4 join the paper list only in these regions, but the flag below is set
            // in every region.
            if (d.getBoolean(Keys.Printer.BrJpc.PaperSizes.B4))
                p.capabilities.paperSizes.add(MediaSize.B4);
            if (d.getBoolean(Keys.Printer.BrJpc.PaperSizes.JIS_B4))
                p.capabilities.paperSizes.add(MediaSize.JISB4);
        }

        // brjpcMIBB4Flag is 1 for B4 and 2 for JIS B4; when both flags are set, the JIS value is
        // set last and remains.
        if (d.getBoolean(Keys.Printer.BrJpc.PaperSizes.B4))
            p.brjpcMIBB4Flag = 1;
        if (d.getBoolean(Keys.Printer.BrJpc.PaperSizes.JIS_B4))
            p.brjpcMIBB4Flag = 2;

        // Ledger
        if (d.getBoolean(Keys.Printer.BrJpc.PaperSizes.LEDGER))
            p.capabilities.paperSizes.add(MediaSize.Ledger);
        // A6
        if (d.getBoolean(Keys.Printer.BrJpc.PaperSizes.A6))
            p.capabilities.paperSizes.add(MediaSize.A6);

        // Legal stays only when the descriptor flags it or the model name matches the list used by
        // isLegalSizeModel; the remove does nothing if Legal isn't in the list.
        if (!d.getBoolean(Keys.Printer.BrJpc.PaperSizes.LEGAL) && !isLegalSizeModel(d.getModelName()))
            p.capabilities.paperSizes.remove(MediaSize.Legal);

        // カラー
        if (d.getBoolean(Keys.Printer.COLOR))
            p.capabilities.colorTypes = ColorProcessingPresets.allColorProcessings;
        else
            p.capabilities.colorTypes = ColorProcessingPresets.blackAndWhiteOnly;

        // モデル名による回転なし印刷の対応
        if (isLandscapeModel(d.getModelName())) {
            // Landscape models get both the no-rotate flag and the landscape size presets, while
            // the no-rotate list below sets only the flag.
            p.capabilities.isBrIPrintDxNoRotateSupported = true;
            p.capabilities.landscapePaperSizes = LandscapePaperSizePresets.paperSizes;
        }
        if (isNoRotateModel(d.getModelName())) {
            p.capabilities.isBrIPrintDxNoRotateSupported = true;
        }
    }

    /**
     * Every level requires the BrJpc flag. TRAY_BIN_SUPPORT holds when the model is in the
     * firmware list but its model and sub-version pair doesn't match that list;
     * NORMAL_QUALITY_SUPPORT holds when an output-resolution string is present; NORMAL holds
     * whenever the flag is set.
     */
    private boolean supportsVersion(ConnectorDescriptor d, BrJPCVersion v) {
        if (!d.getBoolean(Keys.Printer.BrJpc.SUPPORTED))
            return false;

        switch (v) {
            case TRAY_BIN_SUPPORT:
                String model = d.getModelName();
                String version = d.getString(Keys.Firmware.SUB_VERSION);
                return ModelMatcher.matchesAnyModel(SupportedModels.modelsWithFirmware, model) &&
                        !ModelMatcher.matchesAnyModelVersion(SupportedModels.modelsWithFirmware, model, version);
            case NORMAL_QUALITY_SUPPORT:
                return d.getString(Keys.OUTPUT_RESOLUTIONS) != null;
            case NORMAL:
                return true;
        }
        return false;
    }

    /**
     * Returns null for a null descriptor. Otherwise it copies the identity fields from the
     * descriptor and builds each function section only when that function is advertised, leaving
     * the other sections as Device initializes them.
     */
    public Device createDevice(ConnectorDescriptor descriptor, CountrySpec countrySpec) {
        if (descriptor == null) {
            return null;
        }
        String modelName = descriptor.getModelName();
        BrotherDeviceMasterSpec masterSpec = BrotherDeviceMasterSpec.fromModelName(modelName);
        Device device = new Device();
        device.countrySpec = countrySpec;
        device.modelName = modelName;
        device.macaddress = descriptor.getString(Keys.MAC_ADDRESS);
        device.lanMac = descriptor.getString(Keys.LAN_MAC);
        device.wlanMac = descriptor.getString(Keys.WLAN_MAC);
        device.widiMac = descriptor.getString(Keys.WIDI_MAC);
        device.nodeName = descriptor.getString(Keys.NODE_NAME);
        device.mainVersion = descriptor.getString(Keys.Firmware.MAIN_VERSION);
        device.subVersion = descriptor.getString(Keys.Firmware.SUB_VERSION);
        device.location = descriptor.getLocation(Keys.LOCATION);
        device.shenlongFirmVersion = descriptor.getInteger(Keys.SHENLONG_FIRM_VERSION);
        // Each boxed Integer is checked for null before it is compared with 1, so a missing key
        // reads as unsupported instead of throwing.
        device.isBocServiceSupported = descriptor.getInteger(Keys.BOC_SERVICE) != null && descriptor.getInteger(Keys.BOC_SERVICE) == 1;
        // Copy needs both the printer copy key and the scanner copy key equal to 1.
        device.isCopySupported = descriptor.getInteger(Keys.Printer.Copy.SUPPORTED) != null &&
                descriptor.getInteger(Keys.Printer.Copy.SUPPORTED) == 1 &&
                descriptor.getInteger(Keys.Scanner.Copy.SUPPORTED) != null &&
                descriptor.getInteger(Keys.Scanner.Copy.SUPPORTED) == 1;
        // Each builder writes only to its own new object and reads the same master spec, so the
        // order of these calls doesn't change the result.
        if (descriptor.hasFunction(ConnectorDescriptor.Function.Print)) {
            device.printer = buildPrinter(descriptor, masterSpec, countrySpec);
        }
        if (descriptor.hasFunction(ConnectorDescriptor.Function.Scan)) {
            device.scanner = buildScanner(descriptor, masterSpec);
        }
        if (descriptor.hasFunction(ConnectorDescriptor.Function.Phoenix)) {
            device.phoenix = buildPhoenix(descriptor, masterSpec);
        }
        if (descriptor.hasFunction(ConnectorDescriptor.Function.Fax)) {
            device.fax = buildFax(descriptor, masterSpec);
        }
        return device;
    }

    /**
     * Patches the printer of a device already attached to a connector, and returns quietly when
     * the connector, device, printer or capabilities is null. Both CD flags must be set. The
     * margins list is copied before the CD margin is added, because it may be a preset list shared
     * with other devices, as in the master-spec path of buildPrinter.
     */
    public void addCdLabelSize(ConnectorDescriptor descriptor, IConnector brConnector) {
        if (null == brConnector || null == brConnector.getDevice() ||
            null == brConnector.getDevice().printer ||
            null == brConnector.getDevice().printer.capabilities)
            return;

        PrintCapabilities capabilities = brConnector.getDevice().printer.capabilities;
        if (descriptor.getBoolean(Keys.Printer.CdPrint.LABEL) &&
                descriptor.getBoolean(Keys.Printer.CdPrint.SUPPORTED)) {
            capabilities.paperSizes.add(MediaSize.CDLabel);
            capabilities.margins = new ArrayList<>(capabilities.margins);
            capabilities.margins.add(PrintMargin.CDLabel);
        }
    }

    /**
     * Re-reads the trays of a device already built, using the same keys as buildPrinter; clearing
     * first makes trays that are no longer reported disappear. Because the lists were just
     * cleared, the auto feed tray needs no duplicate check here.
     */
    public void refreshPaperTrays(ConnectorDescriptor descriptor, IConnector brConnector) {
        if (null == brConnector || null == brConnector.getDevice() ||
                null == brConnector.getDevice().printer ||
                null == brConnector.getDevice().printer.capabilities)
            return;

        PrintCapabilities capabilities = brConnector.getDevice().printer.capabilities;
        // まず廃棄
        capabilities.paperEjectionTray.clear();
        capabilities.paperFeedingTrays.clear();
        // 再度設定する
        if (descriptor.getBoolean(Keys.Printer.FeedingTrays.AUTO))
            capabilities.paperFeedingTrays.add(PaperFeedingTray.AutoTray);
        if (descriptor.getBoolean(Keys.Printer.FeedingTrays.MP))
            capabilities.paperFeedingTrays.add(PaperFeedingTray.MPTray);
        if (descriptor.getBoolean(Keys.Printer.FeedingTrays.TRAY1))
            capabilities.paperFeedingTrays.add(PaperFeedingTray.Tray1);
        if (descriptor.getBoolean(Keys.Printer.FeedingTrays.TRAY2))
            capabilities.paperFeedingTrays.add(PaperFeedingTray.Tray2);
        if (descriptor.getBoolean(Keys.Printer.FeedingTrays.TRAY3))
            capabilities.paperFeedingTrays.add(PaperFeedingTray.Tray3);
        if (descriptor.getBoolean(Keys.Printer.FeedingTrays.TRAY4))
            capabilities.paperFeedingTrays.add(PaperFeedingTray.Tray4);
        if (descriptor.getBoolean(Keys.Printer.FeedingTrays.TRAY5))
            capabilities.paperFeedingTrays.add(PaperFeedingTray.Tray5);
        // 排出トレイ
        if (descriptor.getBoolean(Keys.Printer.EjectionTrays.AUTO))
            capabilities.paperEjectionTray.add(PaperEjectionTray.Auto_Output);
        if (descriptor.getBoolean(Keys.Printer.EjectionTrays.TRAY1))
            capabilities.paperEjectionTray.add(PaperEjectionTray.Tray1_Output);
        if (descriptor.getBoolean(Keys.Printer.EjectionTrays.MAILBOX1))
            capabilities.paperEjectionTray.add(PaperEjectionTray.Mailbox1_Output);
        if (descriptor.getBoolean(Keys.Printer.EjectionTrays.MAILBOX2))
            capabilities.paperEjectionTray.add(PaperEjectionTray.Mailbox2_Output);
        if (descriptor.getBoolean(Keys.Printer.EjectionTrays.MAILBOX3))
            capabilities.paperEjectionTray.add(PaperEjectionTray.Mailbox3_Output);
        if (descriptor.getBoolean(Keys.Printer.EjectionTrays.MAILBOX4))
            capabilities.paperEjectionTray.add(PaperEjectionTray.Mailbox4_Output);
        if (descriptor.getBoolean(Keys.Printer.EjectionTrays.MAILBOX5))
            capabilities.paperEjectionTray.add(PaperEjectionTray.Mailbox5_Output);
        if (supportsVersion(descriptor, BrJPCVersion.TRAY_BIN_SUPPORT)) {
            if (descriptor.getBoolean(Keys.Printer.EjectionTrays.STACKER))
                capabilities.paperEjectionTray.add(PaperEjectionTray.Mx_Stacker);
            if (descriptor.getBoolean(Keys.Printer.EjectionTrays.SORTER))
                capabilities.paperEjectionTray.add(PaperEjectionTray.Mx_Sorter);
        }
        // Unlike buildPrinter, which drops Unknown when other trays exist, this adds Unknown only
        // when no ejection tray was reported, so the list is never left empty.
        if (0 == capabilities.paperEjectionTray.size())
            capabilities.paperEjectionTray.add(PaperEjectionTray.Unknown);
    }
}
