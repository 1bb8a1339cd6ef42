/*
 * Holds two fixed lookup tables of Group rows, one for XPS printer options and one for PPD printer
 * options, and uses them in both directions. getXpsGcpPrintCapabilities and
 * getPpdGcpPrintCapabilities walk a printer's reported capabilities and keep each table row whose
 * option name the printer offers. They gather the rows' SDK values into a map keyed by capability
 * name, then turn that map into a GcpPrintCapabilities through a fixed key order and an index
 * switch, recording an int capsFormat code for the option dialect seen. createCJT goes the other
 * way: it reads the capsFormat in GcpPrintParameters, picks the matching table and turns chosen
 * SDK values into a Ticket. The constructor fills both tables, and every lookup takes the first
 * matching row, so row order decides results.
 */
package com.obvovan.sdk.evlatra;

import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PaperFeedingTray;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintResolution;
import com.obvovan.sdk.gcpprint.GcpPrintCapabilities;
import com.obvovan.sdk.gcpprint.GcpPrintParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Definitions of XPS and PPD capabilities
 * evlaTra SDK use these values internally to interact with native XPS
 * and PPD printers
 */
@Deprecated
public class CapsGroup {

    /**
     * One row of a lookup table. It links a printer-native option name (name) under a capability
     * key (groupKey) to an SDK value (value), plus two strings used when building the cloud job
     * ticket. For media sizes, CJT_value1 and CJT_value2 are the width and height in microns. For
     * resolutions, they are the two dpi figures. For color, CJT_value1 is the name of the Type
     * constant (XPS trims it first); for duplex and orientation, CJT_value2 is the position of the
     * Type constant, for example "1" for LONG_EDGE. For PPD
     * color, CJT_value1 also becomes the vendor id. Rows with null CJT values are not usable where
     * the ticket code parses or looks them up.
     */
    public static class Group {
        /**
         * Format code of the row's dialect; it is read only for the marker rows checked by
         * getXpsCapsFormat and getPpdCapsFormat.
         */
        public int capsFormat;
        public String groupKey;
        public String type;
        public String name;
        /**
         * SDK value that is added to capability lists and compared with equals in createCJT;
         * density rows hold Strings here instead of enum values.
         */
        public Object value;
        public String CJT_value1;
        public String CJT_value2;

        @Override
        public String toString() {
            return "CapsGroup.Group(capsFormat=" + this.capsFormat + ", groupKey=" + this.groupKey + ", type=" + this.type + ", name=" + this.name + ", value=" + this.value + ", CJT_value1=" + this.CJT_value1 + ", CJT_value2=" + this.CJT_value2 + ")";
        }

        /**
         * Stores the arguments as given, with no checks; a row with a null groupKey or name would
         * make the parsers' equals calls on those fields throw NullPointerException.
         */
        public Group(int capsFormat, String groupKey, String type, String name, Object value, String CJT_value1,
              String CJT_value2) {
            this.capsFormat = capsFormat;
            this.groupKey = groupKey;
            this.type = type;
            this.name = name;
            this.value = value;
            this.CJT_value1 = CJT_value1;
            this.CJT_value2 = CJT_value2;
        }
    }

    /**
     * Format codes: the 2000 range marks the PPD table family and the 1000 range the XPS family.
     * createCJT mostly checks only which family a code belongs to before choosing a table; its
     * media-type switch is the one step that tells the individual XPS codes apart.
     */
    private static final int PPD_PS = 2002;
    private static final int PPD_CUPS = 2001;
    private static final int PPD = 2000;

    // XPS
    private static final int XPS_PRIVATE = 1003;
    private static final int XPS_BR = 1001;
    private static final int XPS_NS = 1002;
    private static final int XPS = 1000;

    /**
     * Used only in getNameWithoutFlag, as a length check made before the matching equals
     * comparison.
     */
    private static final int START_NS_BRMEDIATYPE_POSITION = 26;
    private static final int START_JOBPAPER_POSITION = 19;
    private static final int START_DENSITY_POSITION = 22;
    private static final int START_PSK_POSITION = 4;

    private static final String MINI_TYPE_PDF = "application/pdf";
    private static final String MINI_TYPE_IMAGE = "image/jpeg";

    /**
     * Return values of getGcpSupportContentType; checkTags returns the literals 0 and 1, which
     * equal these.
     */
    private static final int SUPPROT_PDF = 1;
    private static final int NOT_SUPPROT_PDF = 0;

    /**
     * Compared with equals against each XPS capability's type, so it matches only type strings
     * spelled exactly this way; the copies maximum is the only value read from such entries.
     */
    private static final String PARAMETERDEF = "ParamterDef";
    private static final String FEATURE = "Feature";

    /**
     * Whole option names, including the parenthesised part, compared with equals against printer
     * options; getXpsCapsFormat switches the code to XPS_PRIVATE when a row with one of them
     * matches.
     */
    private static final String XPS_NS_DUPLEX_TWOSIDEED_SHORT =
            "psk_TwoSidedShortEdge (psk_DuplexMode:Automatic;)";
    private static final String XPS_NS_DUPLEX_TWOSIDEED_LONG =
            "psk_TwoSidedLongEdge (psk_DuplexMode:Automatic;)";
    private static final String XPS_NS_DUPLEX_ONESIDEED = "psk_OneSided()";

    /**
     * Option names that, when a printer offers them, make getXpsCapsFormat switch the code to
     * XPS_BR or XPS_NS.
     */
    private static final String XPS_BR_INKJET = "brpsk_Inkjet";
    private static final String XPS_NS_B5 = "ns0000_EnvISOB5";

    private static final String XPS_NS_MEDIATYPE = "ns0000_DocumentBRMediaType";

    private static final String XPS_MARGIN = "PageBorderless";
    private static final String XPS_MEDIATYPE = "PageMediaType";
    private static final String XPS_MEDIASIZE = "PageMediaSize";
    private static final String XPS_COPIES = "JobCopiesAllDocuments";
    private static final String XPS_COLOR = "PageOutputColor";
    private static final String XPS_QUALITIES = "PageOutputQuality";
    private static final String XPS_DUPLEX = "JobDuplexAllDocumentsContiguously";
    private static final String XPS_JOBPAPER = "ns0000_JobPaperType";
    private static final String XPS_DENSITY = "ns0000_DocumentDensity";
    private static final String XPS_ORIENTATION = "PageOrientation";
    private static final String XPS_RESOLUTION = "PageResolution";
    private static final String XPS_JOBINPUTBIN = "JobInputBin";

    /**
     * Position in this list is the case number in getXpsGcpInfoList, from 0 for margins to 11 for
     * resolutions, so entries cannot be reordered or inserted without renumbering that switch.
     * Index 3, copies, has no case, and map keys that are not listed here, such as JobInputBin,
     * are not copied into the result.
     */
    private static final List<String> XPS_INFO_KINDS = Arrays.asList(
            XPS_MARGIN,
            XPS_MEDIATYPE,
            XPS_MEDIASIZE,
            XPS_COPIES,
            XPS_COLOR,
            XPS_QUALITIES,
            XPS_DUPLEX,
            XPS_JOBPAPER,
            XPS_DENSITY,
            XPS_NS_MEDIATYPE,
            XPS_ORIENTATION,
            XPS_RESOLUTION
    );

    // PPD
    private static final String PPD_MEDIATYPE = "MediaType";
    private static final String PPD_PS_B5 = "EnvISOB5";
    private static final String PPD_MEDIASIZE = "PageSize";
    private static final String PPD_CPUS_A3 = "A3.ShortGrain";
    private static final String PPD_CPUS_TABLOID = "Tabloid.LongGrain";
    private static final String PPD_DUPLEX = "Duplex";
    private static final String PPD_BR_MEDIATYPE = "BRMediaType";
    private static final String PPD_BR_MONOCOLOR = "BRMonoColor";
    private static final String PPD_BR_QUALITIES = "BRPrintQuality";
    private static final String PPD_COLOR = "Color";
    private static final String PPD_COLORMODEL = "ColorModel";

    /**
     * Position is the case number in getPpdGcpInfoList, and later entries overwrite fields set by
     * earlier ones; for example BRMonoColor at 4 replaces the colors taken from ColorModel at 0.
     * Index 7, Color, has no case.
     */
    private static final List<String> PPD_INFO_KINDS = Arrays.asList(
            PPD_COLORMODEL,
            PPD_DUPLEX,
            PPD_MEDIASIZE,
            PPD_MEDIATYPE,
            PPD_BR_MONOCOLOR,
            PPD_BR_MEDIATYPE,
            PPD_BR_QUALITIES,
            PPD_COLOR);

    /**
     * Filled by the constructor and only read afterwards. Lookups take the first matching row, so
     * the order in which rows are added decides which row createCJT uses when several rows share a
     * value.
     */
    private final List<Group> xpsGroup = new ArrayList<Group>();
    private final List<Group> ppdGroup = new ArrayList<Group>();

    /**
     * Both tables must be filled before any lookup. The two create methods are public and append,
     * so calling one again adds a second copy of each of its rows, which then duplicates entries
     * in later capability lists.
     */
    public CapsGroup() {
        createXpsCapsGroup();
        createPpdCapsGroup();
    }


    /*
     *  Caps format: XPS
    */
    public void createXpsCapsGroup() {
        // XPS Capabilities groups
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "psk_NorthAmerica4x6", MediaSize.Index4x6, "101600", "152400"));
        // Two naming styles are listed for the same sizes. A printer offering both psk_ISOA4 and
        // ISO_A4 gets MediaSize.A4 twice in paperSizes, because each matching row adds its value.
        // For createCJT the psk_ row comes first and supplies the microns.
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "psk_JapanLPhoto", MediaSize.PhotoL, "89000", "127000"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "psk_NorthAmericaLetter", MediaSize.Letter, "215900", "279400"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "psk_ISOA4", MediaSize.A4, "210000", "297000"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "psk_NorthAmericaLegal", MediaSize.Legal, "215900", "355600"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "psk_ISOA3", MediaSize.A3, "297000", "420000"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "psk_NorthAmericaTabloid", MediaSize.Ledger, "279400", "431800"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "psk_JISB4", MediaSize.JISB4, "257000", "364000"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "psk_JapanHagakiPostcard", MediaSize.Hagaki, "100000", "148000"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "psk_JISB5", MediaSize.JISB5, "182000", "257000"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "psk_NorthAmericaExecutive", MediaSize.Executive, "184150", "266700"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "psk_ISOA5", MediaSize.A5, "148000", "210000"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "ISO_A3", MediaSize.A3, "297000", "420000"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "ISO_A4", MediaSize.A4, "210000", "297000"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "NA_LETTER", MediaSize.Letter, "215900", "279400"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "NA_LEGAL", MediaSize.Legal, "215900", "355600"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "NA_LEDGER", MediaSize.Ledger, "279400", "431800"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "NA_EXECUTIVE", MediaSize.Executive, "184150", "266700"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "ISO_A5", MediaSize.A5, "148000", "210000"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "ISO_A6", MediaSize.A6, "105000", "148000"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "NA_5X7", MediaSize.Photo2L, "127000", "178000"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "NA_INDEX_4X6", MediaSize.Index4x6, "101600", "152400"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "CUSTOM", MediaSize.PhotoL, "89000", "127000"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "ISO_B5", MediaSize.B5, "176000", "250000"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "JAN_HAGAKI", MediaSize.Hagaki, "100000", "148000"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "JIS_B5", MediaSize.JISB5, "182000", "257000"));
        xpsGroup.add(new Group(XPS, "PageMediaSize", FEATURE, "JIS_B4", MediaSize.JISB4, "257000", "364000"));
        // Matching this row makes getXpsCapsFormat set the format code to XPS_NS, 1002.
        xpsGroup.add(new Group(XPS_NS, "PageMediaSize", FEATURE, XPS_NS_B5, MediaSize.B5, "176000", "250000"));

        // createCJT builds media-type items from groupKey and name, so the label and number in
        // these rows' CJT columns are not read there.
        xpsGroup.add(new Group(XPS, "PageMediaType", FEATURE, "PhotographicGlossy", PrintMediaType.Photographic, "Glossy Paper", "1"));
        xpsGroup.add(new Group(XPS, "PageMediaType", FEATURE, "Plain", PrintMediaType.Plain, "Plain Paper", "0"));
        xpsGroup.add(new Group(XPS, "PageMediaType", FEATURE, "Inkjet", PrintMediaType.InkjetPaper, "Inkjet Paper", "2"));
        xpsGroup.add(new Group(XPS, "PageMediaType", FEATURE, "Thin", PrintMediaType.ThinPaper, "Thin Paper", "4"));
        xpsGroup.add(new Group(XPS, "PageMediaType", FEATURE, "RecycledPaper", PrintMediaType.RecycledPaper, "Recycled Paper", "5"));
        // Keyed on the namespaced capability name, which getNameWithoutFlag returns unchanged. It
        // fills case 9, which replaces the media types from case 1 and sets XPS_NS.
        xpsGroup.add(new Group(XPS_NS, XPS_NS_MEDIATYPE, FEATURE, "ns0000_Plain", PrintMediaType.Plain, "Plain Paper", "0"));
        // Sits after the plain Inkjet row, so createCJT's first-match lookup for InkjetPaper lands
        // on Inkjet. Only the capability parse reaches this row's name, which switches the code to
        // XPS_BR.
        xpsGroup.add(new Group(XPS_BR, "PageMediaType", FEATURE, XPS_BR_INKJET, PrintMediaType.InkjetPaper, "Inkjet Paper", "2"));

        // CJT_value1 must be a Color.Type constant name once trimmed; the trailing space on
        // STANDARD_COLOR is removed by the trim in createCJT's XPS branch.
        xpsGroup.add(new Group(XPS, "PageOutputColor", FEATURE, "psk_Monochrome", ColorProcessing.BlackAndWhite, "STANDARD_MONOCHROME", "1"));
        xpsGroup.add(new Group(XPS, "PageOutputColor", FEATURE, "psk_Color", ColorProcessing.FullColor, "STANDARD_COLOR ", "0"));

        // Three rows share the option name Photographic, so a printer offering Photographic adds
        // Document, Photographic and WebPage to qualities, while Normal adds Draft. In createCJT
        // each of those three values finds its own row, and all of them produce the vendor value
        // Photographic.
        xpsGroup.add(new Group(XPS, "PageOutputQuality", FEATURE, "Normal", PrintQuality.Draft, "Normal", "0"));
        xpsGroup.add(new Group(XPS, "PageOutputQuality", FEATURE, "Photographic", PrintQuality.Document, "Best", "1"));
        xpsGroup.add(new Group(XPS, "PageOutputQuality", FEATURE, "Photographic", PrintQuality.Photographic, "Best", "2"));
        xpsGroup.add(new Group(XPS, "PageOutputQuality", FEATURE, "Photographic", PrintQuality.WebPage, "Best", "3"));


        // The plain psk_OneSided row comes first, so createCJT maps Simplex through it to index 0.
        // FlipOnLongEdge and FlipOnShortEdge only have private rows, which give indices 1 and 2.
        // Matching a private row during the parse sets XPS_PRIVATE.
        xpsGroup.add(new Group(XPS, "JobDuplexAllDocumentsContiguously", FEATURE, "psk_OneSided", Duplex.Simplex, "NO_DUPLEX", "0"));
        xpsGroup.add(new Group(XPS_PRIVATE, "JobDuplexAllDocumentsContiguously", FEATURE, XPS_NS_DUPLEX_ONESIDEED, Duplex.Simplex, "No Duplex", "0"));
        xpsGroup.add(new Group(XPS_PRIVATE, "JobDuplexAllDocumentsContiguously", FEATURE, XPS_NS_DUPLEX_TWOSIDEED_LONG, Duplex.FlipOnLongEdge, "Long Edge", "1"));
        xpsGroup.add(new Group(XPS_PRIVATE, "JobDuplexAllDocumentsContiguously", FEATURE, XPS_NS_DUPLEX_TWOSIDEED_SHORT, Duplex.FlipOnShortEdge, "Short Edge", "2"));

        // CJT_value2 is 1 for None and 0 for Borderless, but createCJT does not read it; it builds
        // margin items from groupKey and name.
        xpsGroup.add(new Group(XPS, "PageBorderless", FEATURE, "None", PrintMargin.Normal, "None", "1"));
        xpsGroup.add(new Group(XPS, "PageBorderless", FEATURE, "Borderless", PrintMargin.Borderless, "Borderless", "0"));

        // Any of these options offered by a printer reaches case 7 of getXpsGcpInfoList, which
        // sets XPS_NS. createCJT writes feed-mode items from groupKey and name.
        xpsGroup.add(new Group(XPS_NS, "ns0000_JobPaperType", FEATURE, "ns0000_CutSheet", PrintFeedMode.Free, null, null));
        xpsGroup.add(new Group(XPS_NS, "ns0000_JobPaperType", FEATURE, "ns0000_Roll", PrintFeedMode.FixedPage, null, null));
        xpsGroup.add(new Group(XPS_NS, "ns0000_JobPaperType", FEATURE, "ns0000_PerforatedRoll", PrintFeedMode.EndOfPage, null, null));
        xpsGroup.add(new Group(XPS_NS, "ns0000_JobPaperType", FEATURE, "ns0000_PerforatedRollRetract", PrintFeedMode.EndOfPageRetract, null, null));

        // Values are Strings. createCJT finds these rows by instanceof String and parses them, and
        // case 8 parses them to Integers and sorts them. The option name carries a minus sign
        // while the value does not: ns0000_-3 holds 3.
        xpsGroup.add(new Group(XPS_NS, "ns0000_DocumentDensity", FEATURE, "ns0000_-0", "0", null, null));
        xpsGroup.add(new Group(XPS_NS, "ns0000_DocumentDensity", FEATURE, "ns0000_-1", "1", null, null));
        xpsGroup.add(new Group(XPS_NS, "ns0000_DocumentDensity", FEATURE, "ns0000_-2", "2", null, null));
        xpsGroup.add(new Group(XPS_NS, "ns0000_DocumentDensity", FEATURE, "ns0000_-3", "3", null, null));
        xpsGroup.add(new Group(XPS_NS, "ns0000_DocumentDensity", FEATURE, "ns0000_-4", "4", null, null));
        xpsGroup.add(new Group(XPS_NS, "ns0000_DocumentDensity", FEATURE, "ns0000_-5", "5", null, null));
        xpsGroup.add(new Group(XPS_NS, "ns0000_DocumentDensity", FEATURE, "ns0000_-6", "6", null, null));
        xpsGroup.add(new Group(XPS_NS, "ns0000_DocumentDensity", FEATURE, "ns0000_-7", "7", null, null));
        xpsGroup.add(new Group(XPS_NS, "ns0000_DocumentDensity", FEATURE, "ns0000_-8", "8", null, null));
        xpsGroup.add(new Group(XPS_NS, "ns0000_DocumentDensity", FEATURE, "ns0000_-9", "9", null, null));
        xpsGroup.add(new Group(XPS_NS, "ns0000_DocumentDensity", FEATURE, "ns0000_-10", "10", null, null));

        // CJT_value2 is the index into PageOrientation.Type used by createCJT: Portrait gives 0
        // and Landscape gives 1.
        xpsGroup.add(new Group(XPS, "PageOrientation", FEATURE, "psk_Portrait", PrintOrientation.Portrait, "Portrait", "0"));
        xpsGroup.add(new Group(XPS, "PageOrientation", FEATURE, "psk_Landscape", PrintOrientation.Landscape, "Landscape", "1"));

        // Both CJT columns hold the same dpi, and createCJT requires both to match the requested
        // resolution. Only the square resolutions listed here, from 100 to 1200 dpi, yield a dpi
        // item.
        xpsGroup.add(new Group(XPS, XPS_RESOLUTION, FEATURE, "100x100 dpi", PrintResolution.DPI_100x100.getResolution(), "100", "100"));
        xpsGroup.add(new Group(XPS, XPS_RESOLUTION, FEATURE, "150x150 dpi", PrintResolution.DPI_150x150.getResolution(), "150", "150"));
        xpsGroup.add(new Group(XPS, XPS_RESOLUTION, FEATURE, "200x200 dpi", PrintResolution.DPI_200x200.getResolution(), "200", "200"));
        xpsGroup.add(new Group(XPS, XPS_RESOLUTION, FEATURE, "300x300 dpi", PrintResolution.DPI_300x300.getResolution(), "300", "300"));
        xpsGroup.add(new Group(XPS, XPS_RESOLUTION, FEATURE, "600x600 dpi", PrintResolution.DPI_600x600.getResolution(), "600", "600"));
        xpsGroup.add(new Group(XPS, XPS_RESOLUTION, FEATURE, "1200x1200 dpi", PrintResolution.DPI_1200x1200.getResolution(), "1200", "1200"));

        xpsGroup.add(new Group(XPS, XPS_JOBINPUTBIN, FEATURE, "AutoSelect", PaperFeedingTray.AutoTray, "AutoSelect", "0"));
        xpsGroup.add(new Group(XPS, XPS_JOBINPUTBIN, FEATURE, "TrayMain", PaperFeedingTray.Tray1, "Tray 1", "2"));
        xpsGroup.add(new Group(XPS, XPS_JOBINPUTBIN, FEATURE, "MPTray", PaperFeedingTray.MPTray, "MP Tray", "1"));
    }

    /*
     * Caps format: PPD
    */
    public void createPpdCapsGroup() {
        // PPD Capabilities groups
        ppdGroup.add(new Group(PPD, "ColorModel", FEATURE, "Gray", ColorProcessing.BlackAndWhite, "STANDARD_MONOCHROME", "1"));
        // ColorModel rows come before the BR rows, so for BlackAndWhite and FullColor createCJT's
        // PPD color lookup takes Gray or RGB. BlackAndWhite gives vendor_id and type
        // STANDARD_MONOCHROME.
        ppdGroup.add(new Group(PPD, "ColorModel", FEATURE, "RGB", ColorProcessing.FullColor, "STANDARD_COLOR", "0"));

        // CJT_value2 indexes Duplex.Type in createCJT: None gives 0, DuplexNoTumble gives 1 and
        // DuplexTumble gives 2.
        ppdGroup.add(new Group(PPD, "Duplex", FEATURE, "None", Duplex.Simplex, "NO_DUPLEX", "0"));
        ppdGroup.add(new Group(PPD, "Duplex", FEATURE, "DuplexNoTumble", Duplex.FlipOnLongEdge, "LONG_EDGE", "1"));
        ppdGroup.add(new Group(PPD, "Duplex", FEATURE, "DuplexTumble", Duplex.FlipOnShortEdge, "SHORT_EDGE", "2"));

        ppdGroup.add(new Group(PPD, "PageSize", FEATURE, "4x6", MediaSize.Index4x6, "101600", "152400"));
        // PhotoL is 88900 microns wide here against 89000 in the XPS table, so the ticket width
        // depends on the format family.
        ppdGroup.add(new Group(PPD, "PageSize", FEATURE, "3.5x5", MediaSize.PhotoL, "88900", "127000"));
        ppdGroup.add(new Group(PPD, "PageSize", FEATURE, "Letter", MediaSize.Letter, "215900", "279400"));
        ppdGroup.add(new Group(PPD, "PageSize", FEATURE, "A4", MediaSize.A4, "210000", "297000"));
        ppdGroup.add(new Group(PPD, "PageSize", FEATURE, "Legal", MediaSize.Legal, "215900", "355600"));
        ppdGroup.add(new Group(PPD, "PageSize", FEATURE, "A3", MediaSize.A3, "297000", "420000"));
        // Either CUPS name in a printer's PageSize options sets PPD_CUPS through getPpdCapsFormat.
        // These rows come after others with the same value, so they never supply createCJT's
        // microns.
        ppdGroup.add(new Group(PPD_CUPS, "PageSize", FEATURE, PPD_CPUS_A3, MediaSize.A3, "297000", "420000"));
        ppdGroup.add(new Group(PPD, "PageSize", FEATURE, "Tabloid", MediaSize.Ledger, "279400", "431800"));
        ppdGroup.add(new Group(PPD_CUPS, "PageSize", FEATURE, PPD_CPUS_TABLOID, MediaSize.Ledger, "279400", "431800"));
        ppdGroup.add(new Group(PPD, "PageSize", FEATURE, "B4", MediaSize.B4, "250000", "353000"));
        ppdGroup.add(new Group(PPD, "PageSize", FEATURE, "A6", MediaSize.Hagaki, "100000", "148000"));
        ppdGroup.add(new Group(PPD, "PageSize", FEATURE, "B5", MediaSize.B5, "176000", "250000"));

        // Media type rows carry no CJT strings, and createCJT uses groupKey and name instead. For
        // Plain the first matching row gives id MediaType and value stationery.
        ppdGroup.add(new Group(PPD, "MediaType", FEATURE, "photographic-glossy", PrintMediaType.Photographic, null, null));
        ppdGroup.add(new Group(PPD, "MediaType", FEATURE, "stationery", PrintMediaType.Plain, null, null));
        ppdGroup.add(new Group(PPD, "MediaType", FEATURE, "stationery-inkjet", PrintMediaType.InkjetPaper, null, null));
        // These rows fill case 5 of getPpdGcpInfoList, which replaces the MediaType list and sets
        // PPD_CUPS unless PPD_PS is already set.
        ppdGroup.add(new Group(PPD_CUPS, "BRMediaType", FEATURE, "Glossy", PrintMediaType.Photographic, null, null));
        ppdGroup.add(new Group(PPD_CUPS, "BRMediaType", FEATURE, "Plain", PrintMediaType.Plain, null, null));
        ppdGroup.add(new Group(PPD_CUPS, "BRMediaType", FEATURE, "Inkjet", PrintMediaType.InkjetPaper, null, null));

        ppdGroup.add(new Group(PPD_CUPS, "BRMonoColor", FEATURE, "Mono", ColorProcessing.BlackAndWhite, "STANDARD_MONOCHROME", "1"));
        ppdGroup.add(new Group(PPD_CUPS, "BRMonoColor", FEATURE, "Color", ColorProcessing.FullColor, "STANDARD_COLOR", "0"));

        // These rows sit under BRPrintQuality but hold color values. Case 6 stores them as
        // colorTypes and sets PPD_PS.
        ppdGroup.add(new Group(PPD_PS, "BRPrintQuality", FEATURE, "Black", ColorProcessing.BlackAndWhite, "STANDARD_MONOCHROME", "1"));
        ppdGroup.add(new Group(PPD_PS, "BRPrintQuality", FEATURE, "Color", ColorProcessing.FullColor, "STANDARD_COLOR", "0"));
    }

    /**
     * Builds capabilities for one XPS printer. A null printer, or a null or empty capability list,
     * gives an empty GcpPrintCapabilities without the printer id. Otherwise psk_ is stripped from
     * each capability name, and a ParamterDef for copies sets maxCopyCount. Each Feature is
     * matched row by row against xpsGroup, and the matched values go into a map under the stripped
     * name. The map, the running capsFormat and the content-type check then produce the result.
     */
    public GcpPrintCapabilities getXpsGcpPrintCapabilities(XpsPrinterInfo.XpsPrinters xpsPrinters) {
        GcpPrintCapabilities xpsGcpPrintCapabilities = new GcpPrintCapabilities();
        // saved preparing XPS GCP info
        Map<String, Object> map = new HashMap<String, Object>();
        // check XPS printers
        if (null == xpsPrinters) {
            return new GcpPrintCapabilities();
        }
        xpsGcpPrintCapabilities.setPrinterid(xpsPrinters.id);
        List<XpsPrinterInfo.XpsCapabilities> capabilitiesList = xpsPrinters.getCapabilities();
        if (null == capabilitiesList || 0 == capabilitiesList.size()) {
            return new GcpPrintCapabilities();
        }
        String name;
        String typeName;
        String nameWithOutPsk;
        List<XpsPrinterInfo.XpsCapabilities.XpsOptions> optionsArray;
        List<Object> valueArray;
        int numberOfParameter = capabilitiesList.size();
        // Starts as plain XPS and changes only when getXpsCapsFormat sees one of its marker rows;
        // when several are seen, the last one matched in loop order wins.
        int capsFormat = XPS;
        for (int i = 0; i < numberOfParameter; i++) {
            valueArray = new ArrayList<Object>();
            name = capabilitiesList.get(i).name;
            // A null name ends the walk early and returns the partly built object. It holds the
            // printer id and any maxCopyCount read so far, but none of the feature lists and no
            // content type.
            if (null == name) {
                return xpsGcpPrintCapabilities;
            }
            // For example, psk_PageMediaSize becomes PageMediaSize, the groupKey used in xpsGroup.
            // Option names are not stripped, so they are compared as sent with row names such as
            // psk_ISOA4.
            nameWithOutPsk = getNameWithoutFlag(name);
            typeName = capabilitiesList.get(i).type;

            if (PARAMETERDEF.equals(typeName)) {
                if (XPS_COPIES.equals(nameWithOutPsk)) {
                    // Integer.parseInt throws NumberFormatException for a null or non-numeric
                    // psf_MaxValue, and nothing in this method catches it.
                    xpsGcpPrintCapabilities.maxCopyCount = Integer.parseInt(
                            capabilitiesList.get(i).psf_MaxValue);
                }
            }

            if (FEATURE.equals(typeName)) {
                optionsArray = capabilitiesList.get(i).options;
                if (null == optionsArray) {
                    // A feature with no option list contributes nothing and does not stop the
                    // loop.
                    continue;
                }
                int tempNumberOfOption = optionsArray.size();
                int tempNumberOfXPSGroup = xpsGroup.size();
                // Every row is visited, not just the first match, so each row under this key whose
                // name the printer offers adds its value, in table order.
                for (int j = 0; j < tempNumberOfXPSGroup; j++) {
                    Group tempGroup = xpsGroup.get(j);

                    if (tempGroup.groupKey.equals(nameWithOutPsk)) {
                        boolean isIncluded = false;
                        for (int k = 0; k < tempNumberOfOption; k++) {
                            // The break stops at the first option that matches this row, so a
                            // repeated option name in the printer's list adds the row's value
                            // once. The same value can still appear twice when two rows share it.
                            if (tempGroup.name.equals(optionsArray.get(k).name)) {
                                valueArray.add(tempGroup.value);
                                isIncluded = true;
                                break;
                            }
                        }
                        if (isIncluded) {
                            capsFormat = getXpsCapsFormat(tempGroup, capsFormat);
                            // valueArray is new for each capability, so repeated puts store the
                            // same growing list. If two capabilities strip to the same key, the
                            // later one replaces the earlier list.
                            map.put(nameWithOutPsk, valueArray);
                        }
                    }
                }
            }
        }
        // The result is rebuilt from the map here, so the printer id and max copy count set on
        // the earlier object are copied over.
        GcpPrintCapabilities parsedCapabilities = xpsGcpPrintCapabilities;
        // getXpsGcpInfo may change capsFormat to XPS_NS when job paper, density or the namespaced
        // media type was found.
        xpsGcpPrintCapabilities = getXpsGcpInfo(map, capsFormat);
        xpsGcpPrintCapabilities.setPrinterid(xpsPrinters.id);
        xpsGcpPrintCapabilities.maxCopyCount = parsedCapabilities.maxCopyCount;
        // supportContentType
        xpsGcpPrintCapabilities.supportContentType = getGcpSupportContentType(
                xpsPrinters.supportedContentTypes, xpsPrinters.tags,
                xpsGcpPrintCapabilities.colorTypes);
        // supportContentType, set just above, reads colorTypes from the rebuilt object, so it has
        // to follow getXpsGcpInfo; any non-empty color list on its own makes it SUPPROT_PDF.
        return xpsGcpPrintCapabilities;
    }

    /**
     * Returns the row's own code only for the marker rows: brpsk_Inkjet gives XPS_BR,
     * ns0000_EnvISOB5 gives XPS_NS and the three private duplex strings give XPS_PRIVATE. For any
     * other row it returns the code it was given, unchanged.
     */
    public int getXpsCapsFormat(Group group, int capsFormat) {
        if (group.name.equals(XPS_BR_INKJET) || group.name.equals(XPS_NS_B5)) {
            capsFormat = group.capsFormat;
        } else if (group.name.equals(XPS_NS_DUPLEX_ONESIDEED)
                || group.name.equals(XPS_NS_DUPLEX_TWOSIDEED_LONG)
                || group.name.equals(XPS_NS_DUPLEX_TWOSIDEED_SHORT)) {
            capsFormat = group.capsFormat;
        }
        return capsFormat;
    }

    /**
     * Starts a fresh GcpPrintCapabilities with the given code, then walks XPS_INFO_KINDS in order
     * and hands each list found in the map to getXpsGcpInfoList with its list position. Keys
     * missing from the map are skipped. A map value that is not a List discards everything built
     * so far and returns an empty object.
     */
    public GcpPrintCapabilities getXpsGcpInfo(Map<String, Object> map, int capsFormat) {
        GcpPrintCapabilities gcpPrintCapabilities = new GcpPrintCapabilities();
        gcpPrintCapabilities.capsFormat = capsFormat;
        for (int i = 0; i < XPS_INFO_KINDS.size(); i++) {
            if (null == map.get(XPS_INFO_KINDS.get(i))) {
                continue;
            }
            List<?> list = null;
            try {
                list = (List<?>) map.get(XPS_INFO_KINDS.get(i));
            } catch (ClassCastException e) {
                return new GcpPrintCapabilities();
            }
            if (null == list) {
                continue;
            }
            // Assigned back on each pass because getXpsGcpInfoList returns a new empty object when
            // a cast fails, and that object then replaces the partial result.
            gcpPrintCapabilities = getXpsGcpInfoList(gcpPrintCapabilities, i, list);
        }

        return gcpPrintCapabilities;
    }

    /**
     * Copies one list into the field chosen by index, its position in XPS_INFO_KINDS. The list
     * casts are unchecked because of erasure, so element types are not verified here, and the
     * stored list is the same object held in the map. Cases 7, 8 and 9 also set capsFormat to
     * XPS_NS, overriding the code passed in.
     */
    public GcpPrintCapabilities getXpsGcpInfoList(GcpPrintCapabilities gcpInfo, int index, List<?> list) {
        try {
            switch (index) {
                case 0:
                    gcpInfo.margins = (List<PrintMargin>) list;
                    break;
                case 1:
                    gcpInfo.mediaTypes = (List<PrintMediaType>) list;
                    break;
                case 2:
                    gcpInfo.paperSizes = (List<MediaSize>) list;
                    break;
                case 4:
                    gcpInfo.colorTypes = (List<ColorProcessing>) list;
                    break;
                case 5:
                    gcpInfo.qualities = (List<PrintQuality>) list;
                    break;
                case 6:
                    gcpInfo.duplices = (List<Duplex>) list;
                    break;
                case 7:
                    gcpInfo.feedModes = (List<PrintFeedMode>) list;
                    // Any job paper option marks the printer as namespaced, replacing an XPS_BR or
                    // XPS_PRIVATE code found earlier.
                    gcpInfo.capsFormat = XPS_NS;
                    break;
                case 8:
                    List<Integer> densities = new ArrayList<Integer>();
                    for (Object density : list) {
                        // Each density row value is a String such as 7, which becomes Integer 7. A
                        // non-numeric value would throw NumberFormatException, and the
                        // ClassCastException handler does not catch that.
                        densities.add(Integer.parseInt(String.valueOf(density)));
                    }
                    gcpInfo.densities = densities;
                    // The collected values are parsed and sorted as numbers, so densities always
                    // come out in ascending order whatever order the table rows were in.
                    Collections.sort(gcpInfo.densities);
                    gcpInfo.capsFormat = XPS_NS;
                    break;
                case 9:
                    // Runs after case 1, so a printer with both media type capabilities ends up
                    // with this list in mediaTypes.
                    gcpInfo.mediaTypes = (List<PrintMediaType>) list;
                    gcpInfo.capsFormat = XPS_NS;
                    break;
                case 10:
                    gcpInfo.orientations = (List<PrintOrientation>) list;
                    break;
                case 11:
                    gcpInfo.resolutions = (List<Resolution>) list;
                    break;
                default:
                    break;
            }
        } catch (ClassCastException e) {
            return new GcpPrintCapabilities();
        }
        return gcpInfo;
    }

    /**
     * Builds capabilities for one PPD printer in the same way as the XPS version, with two
     * differences. Capability names are matched against ppdGroup keys as they are, with no psk_
     * stripping, and there is no ParamterDef handling. Only a null capability list returns an
     * empty object; an empty list yields a result with capsFormat PPD, the printer id and the
     * content type.
     */
    public GcpPrintCapabilities getPpdGcpPrintCapabilities(PpdPrinterInfo.PpdPrinters ppdPrinters) {
        GcpPrintCapabilities ppdGcpPrintCapabilities = new GcpPrintCapabilities();
        // saved preparing PPD GCP info
        Map<String, Object> map = new HashMap<String, Object>();

        if (null == ppdPrinters) {
            return new GcpPrintCapabilities();
        }
        ppdGcpPrintCapabilities.setPrinterid(ppdPrinters.id);
        List<PpdPrinterInfo.PpdCapabilities> capabilitiesList = ppdPrinters.getCapabilities();
        if (null == capabilitiesList) {
            return new GcpPrintCapabilities();
        }

        String name;
        int tempNumberOfOption;
        int numberOfParameter = capabilitiesList.size();
        List<PpdPrinterInfo.PpdCapabilities.PpdOption> optionsArray;
        List<Object> valueArray;
        int capsFormat = PPD;

        for (int i = 0; i < numberOfParameter; i++) {
            valueArray = new ArrayList<Object>();
            name = capabilitiesList.get(i).name;
            if (null == name) {
                // A null name returns the object holding only the printer id, with no feature
                // lists and no content type.
                return ppdGcpPrintCapabilities;
            }
            if (FEATURE.equals(capabilitiesList.get(i).type)) {
                optionsArray = capabilitiesList.get(i).options;
                if (null == optionsArray) {
                    continue;
                }
                tempNumberOfOption = optionsArray.size();
                int tempNumberOfPPDGroup = ppdGroup.size();
                for (int j = 0; j < tempNumberOfPPDGroup; j++) {
                    Group tempGroup = ppdGroup.get(j);
                    // Every matching row is checked, so a printer offering both A3 and
                    // A3.ShortGrain gets MediaSize.A3 twice in paperSizes.
                    if (tempGroup.groupKey.equals(name)) {
                        boolean isIncluded = false;
                        for (int k = 0; k < tempNumberOfOption; k++) {
                            if (tempGroup.name.equals(optionsArray.get(k).name)) {

                                valueArray.add(tempGroup.value);
                                isIncluded = true;
                                break;
                            }
                        }
                        if (isIncluded) {
                            // Only the CUPS page-size names and EnvISOB5 change the code here; the
                            // BR keys change it later, in getPpdGcpInfoList.
                            capsFormat = getPpdCapsFormat(tempGroup, capsFormat);
                            map.put(name, valueArray);
                        }
                    }
                }
            }
        }

        // The switch cases for the BR keys may change capsFormat again before the result comes
        // back.
        ppdGcpPrintCapabilities = getPpdGcpInfo(map, capsFormat);
        ppdGcpPrintCapabilities.setPrinterid(ppdPrinters.id);
        ppdGcpPrintCapabilities.supportContentType = getGcpSupportContentType(
                ppdPrinters.supportedContentTypes, ppdPrinters.tags,
                ppdGcpPrintCapabilities.colorTypes);
        return ppdGcpPrintCapabilities;
    }


    /**
     * Returns the row's own code when its name is A3.ShortGrain, Tabloid.LongGrain or EnvISOB5,
     * and otherwise the code passed in.
     */
    public int getPpdCapsFormat(Group group, int capsFormat) {
        if (group.name.equals(PPD_CPUS_A3)
                || group.name.equals(PPD_CPUS_TABLOID) || group.name.equals(PPD_PS_B5)) {
            capsFormat = group.capsFormat;
        }
        return capsFormat;
    }

    /**
     * Creates a fresh object with the given code, then passes each list through getPpdGcpInfoList
     * in PPD_INFO_KINDS order, and that order fixes the final code and lists. With both
     * BRMonoColor and BRPrintQuality present, index 4 sets PPD_CUPS and colorTypes. Index 6 then
     * sets PPD_PS and replaces colorTypes, so the result is PPD_PS with the BRPrintQuality list.
     */
    public GcpPrintCapabilities getPpdGcpInfo(Map<String, Object> map, int capsFormat) {
        GcpPrintCapabilities gcpInfo = new GcpPrintCapabilities();
        gcpInfo.capsFormat = capsFormat;
        for (int i = 0; i < PPD_INFO_KINDS.size(); i++) {
            if (null == map.get(PPD_INFO_KINDS.get(i))) {
                continue;
            }

            List<?> list = null;
            try {
                list = (List<?>) map.get(PPD_INFO_KINDS.get(i));
            } catch (ClassCastException e) {
                return new GcpPrintCapabilities();
            }

            if (null == list) {
                continue;
            }
            gcpInfo = getPpdGcpInfoList(gcpInfo, i, list);
        }
        return gcpInfo;
    }

    /**
     * Stores one list by its PPD_INFO_KINDS position. The casts are unchecked, so element types
     * are not verified. Cases 0, 4 and 6 all write colorTypes, so the last key present wins, and
     * cases 4 to 6 set the format code as they go.
     */
    public GcpPrintCapabilities getPpdGcpInfoList(GcpPrintCapabilities gcpInfo, int index, List<?> list) {
        try {
            switch (index) {
                case 0:
                    gcpInfo.colorTypes = (List<ColorProcessing>) list;
                    break;
                case 1:
                    gcpInfo.duplices = (List<Duplex>) list;
                    break;
                case 2:
                    gcpInfo.paperSizes = (List<MediaSize>) list;
                    break;
                case 3:
                    gcpInfo.mediaTypes = (List<PrintMediaType>) list;
                    break;
                case 4:
                    gcpInfo.capsFormat = PPD_CUPS;
                    gcpInfo.colorTypes = (List<ColorProcessing>) list;
                    break;
                case 5:
                    // Keeps a PPD_PS code that arrived from the caller; otherwise it marks the
                    // printer as CUPS.
                    if (gcpInfo.capsFormat != PPD_PS) {
                        gcpInfo.capsFormat = PPD_CUPS;
                    }
                    gcpInfo.mediaTypes = (List<PrintMediaType>) list;
                    break;
                case 6:
                    gcpInfo.capsFormat = PPD_PS;
                    gcpInfo.colorTypes = (List<ColorProcessing>) list;
                    break;
                default:
                    break;
            }
        } catch (ClassCastException e) {
            return new GcpPrintCapabilities();
        }
        return gcpInfo;
    }

    /**
     * Returns null for null, and returns the three namespaced names unchanged. Any other name of
     * at least four characters has every psk_ removed, so psk_JobCopiesAllDocuments gives
     * JobCopiesAllDocuments. Names shorter than four characters come back as the empty string,
     * which matches no groupKey.
     */
    public String getNameWithoutFlag(String name) {
        if (null == name) {
            return null;
        }
        String tempName = "";
        int i = name.length();
        // The START_*_POSITION constants are the lengths of XPS_JOBPAPER, XPS_DENSITY,
        // XPS_NS_MEDIATYPE and "psk_".
        if (i == START_JOBPAPER_POSITION && name.equals(XPS_JOBPAPER)) {
            return name;
        } else if (i == START_DENSITY_POSITION && name.equals(XPS_DENSITY)) {
            return name;
        } else if (i == START_NS_BRMEDIATYPE_POSITION && name.equals(XPS_NS_MEDIATYPE)) {
            return name;
        } else if (i >= START_PSK_POSITION) {
            tempName = name.replace("psk_", "");
            return tempName;
        }
        return tempName;
    }

    /**
     * Turns chosen print parameters into a cloud job ticket; parameters must not be null. The
     * format family of parameters.capsFormat picks xpsGroup or ppdGroup, and each setting takes
     * the first table row whose value equals it. Color, duplex, orientation, dpi and media size
     * become typed items, left null when their parameter is null. Feed mode, density, media type,
     * quality and margin become vendor items, added only when a row matches. A code in neither
     * family still creates the typed items but leaves their fields unset.
     */
    public Ticket createCJT(GcpPrintParameters parameters) {
        Ticket jobTicket = new Ticket();
        PrintTicket printTicket = new PrintTicket();
        List<PrintTicket.VendorTicketItem> vendorTicketItems = new ArrayList<PrintTicket.VendorTicketItem>();
        PrintTicket.CopiesTicketItem copiesTicketItem = new PrintTicket.CopiesTicketItem();
        int numberOfCaps;
        int capsFormat = parameters.capsFormat;

        //color
        int numberOfColorType = -1;
        ColorProcessing colorType = parameters.colorProcessing;
        PrintTicket.ColorTicketItem cjtColorTicketItem = null;
        if (colorType != null) {
            cjtColorTicketItem = new PrintTicket.ColorTicketItem();
            if (capsFormat == XPS || capsFormat == XPS_BR || capsFormat == XPS_PRIVATE
                    || capsFormat == XPS_NS) {
                numberOfColorType = xpsGroup.size();

                for (int i = 0; i < numberOfColorType; i++) {
                    Group group = xpsGroup.get(i);
                    // The first row with an equal value wins; for BlackAndWhite that row is
                    // psk_Monochrome, so type becomes STANDARD_MONOCHROME.
                    if (group.value.equals(colorType)) {
                        // A row whose value matches but whose CJT_value1 is null or not a constant
                        // name makes valueOf throw, and that is not caught here.
                        cjtColorTicketItem.type =
                                PrinterDescriptionSection.Color.Type.valueOf(group.CJT_value1.trim());
                        break;
                    }
                }
            }
            if (capsFormat == PPD || capsFormat == PPD_CUPS || capsFormat == PPD_PS) {
                numberOfColorType = ppdGroup.size();
                for (int i = 0; i < numberOfColorType; i++) {
                    Group group = ppdGroup.get(i);
                    if (group.value.equals(colorType)) {
                        // The PPD branch also copies the constant name into vendor_id, and unlike
                        // the XPS branch it does not trim before calling valueOf.
                        cjtColorTicketItem.vendor_id = group.CJT_value1;
                        cjtColorTicketItem.type =
                                PrinterDescriptionSection.Color.Type.valueOf(group.CJT_value1);
                        break;
                    }
                }
            }
        }
        int numberOfDuplex = -1;
        Duplex duplex = parameters.duplex;
        PrintTicket.DuplexTicketItem cjtDuplexTicketItem = null;
        if (duplex != null) {
            cjtDuplexTicketItem = new PrintTicket.DuplexTicketItem();
            if (capsFormat == XPS || capsFormat == XPS_BR || capsFormat == XPS_PRIVATE
                    || capsFormat == XPS_NS) {
                numberOfDuplex = xpsGroup.size();
                for (int i = 0; i < numberOfDuplex; i++) {
                    Group group = xpsGroup.get(i);
                    // The type is picked by position: CJT_value2 is parsed and used as an index
                    // into Duplex.Type.values(). FlipOnShortEdge, whose first row holds 2, picks
                    // the third constant; a value past the end would throw
                    // ArrayIndexOutOfBoundsException.
                    if (group.value.equals(duplex)) {
                        cjtDuplexTicketItem.type = PrinterDescriptionSection.Duplex.Type.values()[Integer.parseInt(group.CJT_value2)];
                        break;
                    }
                }
            }
            if (capsFormat == PPD || capsFormat == PPD_CUPS || capsFormat == PPD_PS) {
                numberOfDuplex = ppdGroup.size();
                for (int i = 0; i < numberOfDuplex; i++) {
                    Group group = ppdGroup.get(i);
                    // The same index rule applies for PPD: DuplexNoTumble holds 1 for
                    // FlipOnLongEdge.
                    if (group.value.equals(duplex)) {
                        cjtDuplexTicketItem.type = PrinterDescriptionSection.Duplex.Type.values()[Integer.parseInt(group.CJT_value2)];
                        break;
                    }
                }
            }
        }
        int numberOfOrientation = -1;
        PrintOrientation printOrientation = parameters.orientation;
        PrintTicket.PageOrientationTicketItem cjtOrientaionTicketItem = null;
        if (printOrientation != null) {
            cjtOrientaionTicketItem = new PrintTicket.PageOrientationTicketItem();
            if (capsFormat == XPS || capsFormat == XPS_BR || capsFormat == XPS_PRIVATE
                    || capsFormat == XPS_NS) {
                numberOfOrientation = xpsGroup.size();
                for (int i = 0; i < numberOfOrientation; i++) {
                    Group group = xpsGroup.get(i);
                    // Portrait gives index 0 and Landscape gives index 1 of PageOrientation.Type.
                    if (group.value.equals(printOrientation)) {
                        cjtOrientaionTicketItem.type = PrinterDescriptionSection.PageOrientation.Type.values()[Integer.parseInt(group.CJT_value2)];
                        break;
                    }
                }
            }
            // ppdGroup holds no PrintOrientation rows, so under a PPD code this loop finds nothing
            // and the item keeps its default type.
            if (capsFormat == PPD || capsFormat == PPD_CUPS || capsFormat == PPD_PS) {
                numberOfOrientation = ppdGroup.size();
                for (int i = 0; i < numberOfOrientation; i++) {
                    Group group = ppdGroup.get(i);
                    if (group.value.equals(printOrientation)) {
                        cjtOrientaionTicketItem.type = PrinterDescriptionSection.PageOrientation.Type.values()[Integer.parseInt(group.CJT_value2)];
                        break;
                    }
                }
            }
        }

        //copies
        copiesTicketItem.copies = parameters.copies;

        //dpi
        PrintTicket.DpiTicketItem cjtDpiTicketItem = null;
        Resolution resolution = parameters.resolution;
        if (resolution != null) {
            cjtDpiTicketItem = new PrintTicket.DpiTicketItem();
            // Only the XPS table has resolution rows; under a PPD code the dpi item is created but
            // left unset.
            if (capsFormat == XPS || capsFormat == XPS_BR || capsFormat == XPS_PRIVATE
                    || capsFormat == XPS_NS) {
                numberOfCaps = xpsGroup.size();
                for (int i = 0; i < numberOfCaps; i++) {
                    Group group = xpsGroup.get(i);
                    // Skipping rows with null CJT values keeps them from being parsed, and the
                    // groupKey test that follows limits parsing to resolution rows.
                    if (group.CJT_value1 == null || group.CJT_value2 == null) {
                        continue;
                    }
                    // CJT_value1 is compared with height and stored as horizontal_dpi. Every
                    // resolution row has equal values, so a 600 by 600 request finds the 600x600
                    // dpi row and sets both dpi to 600, while a non-square request matches no row.
                    if (group.groupKey.equals(XPS_RESOLUTION)
                            && Integer.parseInt(group.CJT_value1) == resolution.height
                            && Integer.parseInt(group.CJT_value2) == resolution.width) {
                        cjtDpiTicketItem.horizontal_dpi = Integer.parseInt(group.CJT_value1);
                        cjtDpiTicketItem.vertical_dpi = Integer.parseInt(group.CJT_value2);
                        break;
                    }
                }
            }
        }

        //media
        MediaSize paperSize = parameters.paperSize;
        PrintTicket.MediaSizeTicketItem cjtMediaSizeTicketItem = null;
        if (paperSize != null) {
            cjtMediaSizeTicketItem = new PrintTicket.MediaSizeTicketItem();
            if (capsFormat == XPS || capsFormat == XPS_BR || capsFormat == XPS_PRIVATE
                    || capsFormat == XPS_NS) {
                numberOfCaps = xpsGroup.size();
                for (int i = 0; i < numberOfCaps; i++) {
                    Group group = xpsGroup.get(i);
                    // The first equal row supplies the microns: A4 under XPS hits psk_ISOA4 and
                    // gives 210000 by 297000. A size with no row, such as B4 under XPS, leaves the
                    // item with its default fields.
                    if (group.value.equals(paperSize)) {
                        cjtMediaSizeTicketItem.width_microns = Integer.parseInt(group.CJT_value1);
                        cjtMediaSizeTicketItem.height_microns = Integer.parseInt(group.CJT_value2);
                        cjtMediaSizeTicketItem.is_continuous_feed = false;
                        break;
                    }
                }
            }
            if (capsFormat == PPD || capsFormat == PPD_CUPS || capsFormat == PPD_PS) {
                numberOfCaps = ppdGroup.size();
                for (int i = 0; i < numberOfCaps; i++) {
                    Group group = ppdGroup.get(i);
                    // PPD sizes come from the first PageSize row holding the value, so Ledger uses
                    // Tabloid rather than Tabloid.LongGrain; both hold the same microns.
                    if (group.value.equals(paperSize)) {
                        cjtMediaSizeTicketItem.width_microns = Integer.parseInt(group.CJT_value1);
                        cjtMediaSizeTicketItem.height_microns = Integer.parseInt(group.CJT_value2);
                        cjtMediaSizeTicketItem.is_continuous_feed = false;
                        break;
                    }
                }
            }
        }

        PrintFeedMode feedMode = parameters.feedMode;
        // A vendor item is added only for XPS codes, so a PPD code adds nothing. The id and value
        // swap the ns0000_ underscore for a colon, so Free gives id ns0000:JobPaperType and value
        // ns0000:CutSheet.
        if (feedMode != null) {
            PrintTicket.VendorTicketItem feedModeTicketItem = new PrintTicket.VendorTicketItem();
            if (capsFormat == XPS || capsFormat == XPS_NS || capsFormat == XPS_BR
                    || capsFormat == XPS_PRIVATE) {
                numberOfCaps = xpsGroup.size();

                for (int i = 0; i < numberOfCaps; i++) {
                    Group group = xpsGroup.get(i);
                    if (group.value.equals(feedMode)) {
                        feedModeTicketItem.id = group.groupKey.replaceAll("ns0000_",
                                "ns0000:");
                        feedModeTicketItem.value = group.name.replaceAll("ns0000_", "ns0000:");
                        vendorTicketItems.add(feedModeTicketItem);
                        break;
                    }
                }
            }
        }

        // density is an int with no null case, so this step runs under every XPS code. A value
        // from 0 to 10 adds an item, for example 3 gives id ns0000:-3 and value 3; any other value
        // adds none.
        int density = parameters.density;
        PrintTicket.VendorTicketItem densityTicketItem = new PrintTicket.VendorTicketItem();
        if (capsFormat == XPS || capsFormat == XPS_NS || capsFormat == XPS_BR
                || capsFormat == XPS_PRIVATE) {
            numberOfCaps = xpsGroup.size();

            for (int i = 0; i < numberOfCaps; i++) {
                Group group = xpsGroup.get(i);
                // Only density rows hold String values, so this test skips every other row before
                // parseInt is reached.
                if (!(group.value instanceof String)) {
                    continue;
                }
                if (group.groupKey.equals(XPS_DENSITY)
                        && Integer.parseInt((String) group.value) == density) {
                    densityTicketItem.id = group.name.replaceAll("ns0000_", "ns0000:");
                    densityTicketItem.value = group.value.toString();
                    vendorTicketItems.add(densityTicketItem);
                    break;
                }
            }
        }

        PrintMediaType mediaType = parameters.mediaType;
        if (mediaType != null) {
            PrintTicket.VendorTicketItem mediaTypeTicketItem = new PrintTicket.VendorTicketItem();
            if (capsFormat == XPS || capsFormat == XPS_NS || capsFormat == XPS_BR
                    || capsFormat == XPS_PRIVATE) {
                numberOfCaps = xpsGroup.size();

                for (int i = 0; i < numberOfCaps; i++) {
                    Group group = xpsGroup.get(i);
                    if (group.value.equals(mediaType)) {
                        // The switch uses the exact code, not the family. With XPS, Plain gives id
                        // psk:PageMediaType and value Plain. With XPS_BR, InkjetPaper first
                        // matches the plain Inkjet row and gives psk:PageMediaType and Inkjet.
                        // With XPS_NS, Plain again hits the PageMediaType row and gives
                        // PageMediaType and Plain. XPS_PRIVATE adds no item.
                        switch (capsFormat) {
                            case XPS:
                                mediaTypeTicketItem.id = "psk:" + group.groupKey;
                                mediaTypeTicketItem.value = group.name.replaceAll("psk_", "psk:");
                                vendorTicketItems.add(mediaTypeTicketItem);
                                break;
                            case XPS_BR:
                                mediaTypeTicketItem.id = "psk:" + group.groupKey;
                                mediaTypeTicketItem.value = group.name.replaceAll("brpsk_", "brpsk:");
                                vendorTicketItems.add(mediaTypeTicketItem);
                                break;
                            case XPS_NS:
                                mediaTypeTicketItem.id = group.groupKey.replaceAll("ns0000_",
                                        "ns0000:");
                                mediaTypeTicketItem.value = group.name.replaceAll("ns0000_",
                                        "ns0000:");
                                vendorTicketItems.add(mediaTypeTicketItem);
                                break;
                            default:
                                break;
                        }
                        // This break ends the row loop after the first value match, even when the
                        // switch added nothing.
                        break;
                    }
                }
            }

            if (capsFormat == PPD || capsFormat == PPD_CUPS || capsFormat == PPD_PS) {
                numberOfCaps = ppdGroup.size();

                for (int i = 0; i < numberOfCaps; i++) {
                    Group group = ppdGroup.get(i);
                    // PPD media types use groupKey and name directly, so Photographic gives
                    // MediaType and photographic-glossy.
                    if (group.value.equals(mediaType)) {
                        mediaTypeTicketItem.id = group.groupKey;
                        mediaTypeTicketItem.value = group.name;
                        vendorTicketItems.add(mediaTypeTicketItem);
                        break;
                    }
                }
            }
        }

        PrintQuality quality = parameters.quality;
        if (quality != null) {
            PrintTicket.VendorTicketItem qualityTicketItem = new PrintTicket.VendorTicketItem();
            if (capsFormat == XPS || capsFormat == XPS_BR || capsFormat == XPS_PRIVATE
                    || capsFormat == XPS_NS) {
                numberOfCaps = xpsGroup.size();
                for (int i = 0; i < numberOfCaps; i++) {
                    Group group = xpsGroup.get(i);
                    // Draft matches the Normal row and gives id psk:PageOutputQuality with value
                    // Normal; Document, Photographic and WebPage each give value Photographic.
                    if (group.value.equals(quality)) {
                        qualityTicketItem.id = "psk:" + group.groupKey;
                        qualityTicketItem.value = group.name.replaceAll("psk_", "psk:");
                        vendorTicketItems.add(qualityTicketItem);
                        break;
                    }
                }
            }

            // ppdGroup has no PrintQuality rows, so under a PPD code no quality item is added.
            if (capsFormat == PPD || capsFormat == PPD_CUPS || capsFormat == PPD_PS) {
                numberOfCaps = ppdGroup.size();

                for (int i = 0; i < numberOfCaps; i++) {
                    Group group = ppdGroup.get(i);
                    if (group.value.equals(quality)) {
                        qualityTicketItem.id = group.groupKey;
                        qualityTicketItem.value = group.name;
                        vendorTicketItems.add(qualityTicketItem);
                        break;
                    }
                }
            }
        }

        PrintMargin margin = parameters.margin;
        if (margin != null) {
            PrintTicket.VendorTicketItem marginTicketItem = new PrintTicket.VendorTicketItem();
            if (capsFormat == XPS || capsFormat == XPS_BR || capsFormat == XPS_PRIVATE
                    || capsFormat == XPS_NS) {
                numberOfCaps = xpsGroup.size();
                for (int i = 0; i < numberOfCaps; i++) {
                    Group group = xpsGroup.get(i);
                    // Margin ids carry no psk: prefix, unlike quality ids: Borderless gives id
                    // PageBorderless and value Borderless.
                    if (group.value.equals(margin)) {
                        marginTicketItem.id = group.groupKey;
                        marginTicketItem.value = group.name;
                        vendorTicketItems.add(marginTicketItem);
                        break;
                    }
                }
            }

            // ppdGroup has no PrintMargin rows, so PPD codes add no margin item.
            if (capsFormat == PPD || capsFormat == PPD_CUPS || capsFormat == PPD_PS) {
                numberOfCaps = ppdGroup.size();
                for (int i = 0; i < numberOfCaps; i++) {
                    Group group = ppdGroup.get(i);
                    if (group.value.equals(margin)) {
                        marginTicketItem.id = group.groupKey;
                        marginTicketItem.value = group.name;
                        vendorTicketItems.add(marginTicketItem);
                        break;
                    }
                }
            }
        }

        // Typed items left null for unset parameters are stored as null, while the vendor list is
        // always present, though possibly empty.
        printTicket.vendor_ticket_item = vendorTicketItems;
        printTicket.color = cjtColorTicketItem;
        printTicket.duplex = cjtDuplexTicketItem;
        printTicket.page_orientation = cjtOrientaionTicketItem;
        printTicket.copies = copiesTicketItem;
        printTicket.dpi = cjtDpiTicketItem;
        printTicket.media_size = cjtMediaSizeTicketItem;

        jobTicket.print = printTicket;
        jobTicket.version = "1.0";

        return jobTicket;
    }

    /**
     * Returns SUPPROT_PDF when the content-type string contains application/pdf, which is 15
     * characters long, or when the printer has at least one color mode; otherwise the tag check
     * decides. Both parsers pass the color list from the rebuilt capabilities, so any matched
     * color option on its own gives 1.
     */
    private int getGcpSupportContentType(String supportTypeSting, List<String> supportedTags, List<ColorProcessing> supportColorMode) {
        //contentType
        if (null != supportTypeSting && supportTypeSting.length() >= 15 && supportTypeSting.contains(MINI_TYPE_PDF)) {
            return SUPPROT_PDF;
        }
        //if any color mode is supported then support pdf
        if (null != supportColorMode && supportColorMode.size() != 0) {
            return SUPPROT_PDF;
        }
        return checkTags(supportedTags);
    }


    /**
     * Returns 1 as soon as any tag of at least seven characters contains the fixed seven-letter
     * word tested below, and 0 for a null list or no match. A null tag reached before a match
     * throws NullPointerException on length, which is caught and makes the result 0.
     */
    private int checkTags(List<String> tags) {
        int result = 0;
        if (null == tags) {
            return result;
        }
        for (int i = 0; i < tags.size(); i++) {
            try {
                if (tags.get(i).length() >= 7 && tags.get(i).contains("Brother")) {
                    result = 1;
                    break;
                }
            } catch (NullPointerException e) {
                return 0;
            }
        }
        return result;
    }
}
