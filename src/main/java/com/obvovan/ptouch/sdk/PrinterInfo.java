/*
 * Holds one print job's settings as mutable public fields, each given a default by the
 * constructor, and a set of enums that pair each option with the integer id that getId returns.
 * Model entries carry an id, a default paper id and a printer series, and the series decides
 * whether a model counts as a label or custom-paper printer and which LabelInfo table resolves its
 * label ids. Custom paper settings are kept privately and turned into command bytes only on
 * request, with any errors reported during that step written to the log first. The id lookups on
 * Model, ErrorCode, PrinterSettingItem and Msg scan values() and fall back to a fixed constant
 * when no id matches.
 */
package com.obvovan.ptouch.sdk;

import androidx.annotation.NonNull;

import com.obvovan.sdk.lmprinter.Log;

import java.util.Iterator;
import java.util.Map;

/**
 * Settings are plain public fields with no locking or validation, so a value is used exactly as
 * last assigned and sharing one instance across threads needs outside coordination. Only
 * localName, lastConnectedAddress and customPaperInfo go through accessors, because changing them
 * has side effects or needs special handling.
 */
public class PrinterInfo {
    /**
     * Starts as the model constant set in the constructor; setPrinterModelFromStatus can overwrite
     * it from a status reply.
     */
    public Model printerModel;
    public Port port;
    public String ipAddress;
    public String macAddress;
    /**
     * Changing this through setLocalName also clears lastConnectedAddress, so the two fields stay
     * in step.
     */
    private String localName;
    /**
     * Stored exactly as passed to setLastConnectedAddress; it is reset to an empty string whenever
     * setLocalName receives a different name.
     */
    private String lastConnectedAddress;
    public PaperSize paperSize;
    public Orientation orientation;
    public Rotation rotation;
    /**
     * Defaults to 1.
     */
    public int numberOfCopies;
    public Halftone halftone;
    public PrintMode printMode;
    public Align align;
    public VAlign valign;
    public Margin margin;
    public boolean pjCarbon;
    public int pjDensity;
    public PjFeedMode pjFeedMode;
    public int customPaperWidth;
    public int customPaperLength;
    public int customFeed;
    public int rjDensity;
    public boolean rotate180;
    public boolean peelMode;
    public boolean mirrorPrint;
    public Align paperPosition;
    public boolean isAutoCut;
    public boolean isCutAtEnd;
    public int numberOfAutoCutPages;
    public boolean mode9;
    public boolean skipStatusCheck;
    public CheckPrintEnd checkPrintEnd;
    public PjRollCase rollPrinterCase;
    public int pjSpeed;
    public int thresholdingValue;
    public TimeoutSetting timeout;
    public boolean dashLine;
    public String savePrnPath;
    public boolean overwrite;
    public boolean isHalfCut;
    public boolean isSpecialTape;
    /**
     * Defaults to -1 rather than 0.
     */
    public int labelNameIndex;
    public String customPaper;
    /**
     * Null by default; while it is null, getCustomPaperCommand returns a zero-length array instead
     * of building a command.
     */
    private CustomPaperInfo customPaperInfo;
    public boolean isLabelEndCut;
    public PrintQuality printQuality;
    public int labelMargin;
    /**
     * Defaults to 1.0.
     */
    public double scaleValue;
    public boolean isCutMark;
    public boolean softFocusing;
    public boolean trimTapeAfterData;
    public boolean enabledTethering;
    public boolean rawMode;
    public String workPath;
    public PjPaperKind pjPaperKind;
    public boolean useLegacyHalftoneEngine;
    public boolean banishMargin;
    public boolean useCopyCommandInTemplatePrint;
    public boolean waitCompletionOfSendingDataAndFile;
    public int forceStretchPrintableArea;
    public int biColorRedEnhancement;
    public int biColorGreenEnhancement;
    public int biColorBlueEnhancement;
    public String customRecord;

    /**
     * Assigns every field, and string fields start as empty strings rather than null, so code
     * reading them can call String methods without a null check.
     */
    public PrinterInfo() {
        this.printerModel = Model.PJ_663;
        this.port = Port.BLUETOOTH;
        this.ipAddress = "";
        this.macAddress = "";
        this.localName = "";
        this.lastConnectedAddress = "";
        this.paperSize = PaperSize.A4;
        this.orientation = Orientation.PORTRAIT;
        this.rotation = Rotation.Rotate0;
        this.numberOfCopies = 1;
        this.halftone = Halftone.PATTERNDITHER;
        this.printMode = PrintMode.FIT_TO_PAGE;
        this.align = Align.LEFT;
        this.valign = VAlign.TOP;
        // Each instance gets its own Margin object, so changing margin.left on one PrinterInfo
        // does not affect another.
        this.margin = new Margin(0, 0);
        this.pjCarbon = false;
        this.pjDensity = 5;
        this.pjFeedMode = PjFeedMode.PJ_FEED_MODE_FIXEDPAGE;
        this.customPaperWidth = 0;
        this.customPaperLength = 0;
        this.customFeed = 0;
        this.rjDensity = 0;
        this.rotate180 = false;
        this.peelMode = false;
        this.mirrorPrint = false;
        this.paperPosition = Align.CENTER;
        this.isAutoCut = true;
        this.isCutAtEnd = true;
        this.numberOfAutoCutPages = 1;
        this.mode9 = true;
        this.skipStatusCheck = false;
        this.checkPrintEnd = CheckPrintEnd.CPE_CHECK;
        this.rollPrinterCase = PjRollCase.PJ_ROLLCASE_OFF;
        this.pjSpeed = 2;
        this.thresholdingValue = 127;
        // Like margin, a new TimeoutSetting is made per instance rather than shared between
        // instances.
        this.timeout = new TimeoutSetting();
        this.dashLine = false;
        this.savePrnPath = "";
        this.overwrite = true;
        this.isHalfCut = false;
        this.isSpecialTape = false;
        // A negative index is the starting value here, before any label has been chosen.
        this.labelNameIndex = -1;
        this.customPaper = "";
        this.customPaperInfo = null;
        this.isLabelEndCut = false;
        this.printQuality = PrintQuality.NORMAL;
        this.labelMargin = 0;
        this.scaleValue = 1.0d;
        this.isCutMark = false;
        this.softFocusing = false;
        this.trimTapeAfterData = false;
        this.enabledTethering = false;
        this.rawMode = false;
        this.workPath = "";
        this.pjPaperKind = PjPaperKind.PJ_CUT_PAPER;
        this.useLegacyHalftoneEngine = false;
        this.banishMargin = false;
        this.useCopyCommandInTemplatePrint = false;
        this.waitCompletionOfSendingDataAndFile = false;
        this.forceStretchPrintableArea = 0;
        this.biColorRedEnhancement = 0;
        this.biColorGreenEnhancement = 0;
        this.biColorBlueEnhancement = 0;
        this.customRecord = "";
    }

    /**
     * Compares by reference, and null is accepted; storing null makes getCustomPaperCommand return
     * an empty array again.
     */
    public void setCustomPaperInfo(CustomPaperInfo customPaperInfo) {
        if(this.customPaperInfo != customPaperInfo) {
            this.customPaperInfo = customPaperInfo;
        }

    }

    public CustomPaperInfo getCustomPaperInfo() {
        return this.customPaperInfo;
    }

    /**
     * Stores the argument as is, with no format check or null check.
     */
    public void setLastConnectedAddress(String deviceIdentifier) {
        this.lastConnectedAddress = deviceIdentifier;
    }

    public String getLastConnectedAddress() {
        return this.lastConnectedAddress;
    }

    /**
     * The argument must not be null, because equals is called on it. The address is cleared only
     * when the name really changes: going from "A" to "B" empties lastConnectedAddress, while
     * setting "B" again leaves it untouched.
     */
    public void setLocalName(String localName) {
        if(!localName.equals(this.localName)) {
            this.localName = localName;
            this.lastConnectedAddress = "";
        }

    }

    public String getLocalName() {
        return this.localName;
    }

    /**
     * Passes the raw status bytes to the native helper and maps the returned id through
     * Model.valueFromID, so an id with no matching entry sets the model to UNSUPPORTED instead of
     * throwing; status must be non-null.
     */
    public void setPrinterModelFromStatus(PrinterStatus status) {
        this.printerModel = PrinterInfo.Model.valueFromID(JNIWrapper.getModelFromStatusJNI(status.statusBytes));
    }

    /**
     * Package-private; yields the bytes for the custom paper setting, or an empty array when no
     * CustomPaperInfo has been set.
     */
    byte[] getCustomPaperCommand() {
        if(this.customPaperInfo == null) {
            return new byte[0];
        } else {
            // The command data carries both the command bytes and a collection of error maps; both
            // come from the CustomPaperInfo object.
            CustomPaperInfoCommandData result = this.customPaperInfo.createCommandData();
            // Every entry of every error map becomes its own log line, so one map holding two
            // entries writes two lines.
            if(!result.errorInfo.isEmpty()) {
                Iterator<Map<CustomPaperInfo.ErrorParameter, CustomPaperInfo.ErrorDetail>> errorIterator = result.errorInfo.iterator();

                while(errorIterator.hasNext()) {
                    Map<CustomPaperInfo.ErrorParameter, CustomPaperInfo.ErrorDetail> error = errorIterator.next();
                    Iterator<Map.Entry<CustomPaperInfo.ErrorParameter, CustomPaperInfo.ErrorDetail>> entryIterator = error.entrySet().iterator();

                    while(entryIterator.hasNext()) {
                        Map.Entry<CustomPaperInfo.ErrorParameter, CustomPaperInfo.ErrorDetail> entry = entryIterator.next();
                        // Each line is logged at Error level with the wrong-custom-info error
                        // code, and the enum values are turned into readable text by the two
                        // static helpers below.
                        Logging.sendLogWithLevelV3(Log.Level.Error, String.format("The following error occurred in the set custom paper info command : ( %s , %s )", new Object[]{StringForCustomPaperInfoErrorParameter(entry.getKey()), StringForCustomPaperInfoErrorDetail(entry.getValue())}), ErrorCode.ERROR_WRONG_CUSTOM_INFO.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
                    }
                }
            }

            // The command is returned even after errors were logged, so logging does not stop the
            // bytes from being sent; a caller that must reject bad custom paper has to check for
            // that itself.
            return result.command;
        }
    }

    /**
     * Turns an error parameter into a readable label. Some labels differ from the constant names:
     * LabelPitch becomes "Gap Length", MarkPosition becomes "Mark Vertical Offset" and MarkHeight
     * becomes "Mark Length". Constants that are not listed fall to the default text. A null
     * argument throws NullPointerException when the switch runs.
     */
    public static String StringForCustomPaperInfoErrorParameter(@NonNull CustomPaperInfo.ErrorParameter errorParameter) {
        switch(errorParameter) {
            case NoErrorParameters:
                return "No Error Parameters";
            case InternalError:
                return "Internal Error";
            case TapeWidth:
                return "Tape Width";
            case TapeLength:
                return "Tape Length";
            case RightMargin:
                return "Right Margin";
            case LeftMargin:
                return "Left Margin";
            case TopMargin:
                return "Top Margin";
            case BottomMargin:
                return "Bottom Margin";
            case LabelPitch:
                return "Gap Length";
            case MarkPosition:
                return "Mark Vertical Offset";
            case MarkHeight:
                return "Mark Length";
            case PrinterName:
                return "Printer";
            case NotSupportPrinter:
                return "Not Support Printer";
            default:
                return "Expection";
        }
    }

    /**
     * Same scheme for error details: listed constants get fixed text, anything else gets the
     * default string, and null throws at the switch.
     */
    public static String StringForCustomPaperInfoErrorDetail(@NonNull CustomPaperInfo.ErrorDetail errorDetail) {
        switch(errorDetail) {
            case NoError:
                return "No Error";
            case ExpectionError:
                return "Expection Error";
            case OverTheUpperLimit:
                return "Over the upper limit.";
            case BelowTheLowerLimit:
                return "Below the lower limit.";
            case FailToCreatePTDFile:
                return "Fail to create PTD file";
            case UnSuppoted:
                return "Unsupported";
            default:
                return "Expection";
        }
    }

    /**
     * Holds only a left and a top offset, and both default to 0; nothing in this class sets units
     * or limits for them.
     */
    public static class Margin {
        public int left;
        public int top;

        public Margin() {
            this.left = 0;
            this.top = 0;
        }

        public Margin(int left, int top) {
            this.left = left;
            this.top = top;
        }
    }

    /**
     * Groups models so that one Model method can choose the matching label table or paper handling
     * for a whole group of printers.
     */
    public  enum PrinterSeries {
        CUSTOM_PAPER_PRINTER,
        PT_LABEL_PRINTER,
        PT3_LABEL_PRINTER,
        QL700_LABEL_PRINTER,
        QL1100_LABEL_PRINTER,
        QL1115_LABEL_PRINTER,
        MOBILE_PRINTER,
        UNSUPPORTED;

        PrinterSeries() {
        }
    }

    /**
     * Each entry's id is set explicitly and does not follow declaration order, and some values are
     * skipped (33, 43 and 44 are unused, and 68 is declared after 69). Lookups therefore have to
     * go through valueFromID and not through ordinal(). An entry built from another entry copies
     * that entry's default paper and series, so several models share a base entry's settings.
     */
    public enum Model {

        MW_140BT(PaperSize.A7.getPaperId(),PrinterSeries.MOBILE_PRINTER,0),
        MW_145BT(MW_140BT, 1),
        MW_260(PaperSize.A6.getPaperId(),PrinterSeries.MOBILE_PRINTER,2),
        PJ_522(PaperSize.A4.getPaperId(),PrinterSeries.MOBILE_PRINTER,3),
        PJ_523(PJ_522,4),
        PJ_520(PJ_522,5),
        PJ_560(PJ_522,6),
        PJ_562(PJ_522,7),
        PJ_563(PJ_522,8),
        PJ_622(PJ_522,9),
        PJ_623(PJ_522,10),
        PJ_662(PJ_522,11),
        PJ_663(PJ_522,12),
        RJ_4030(PaperSize.CUSTOM.getPaperId(),PrinterSeries.CUSTOM_PAPER_PRINTER,13),
        RJ_4040(RJ_4030, 14),
        RJ_3150(RJ_4030, 15),
        RJ_3050(RJ_4030, 16),
        QL_580N(LabelInfo.QL700.W38.getId(),PrinterSeries.QL700_LABEL_PRINTER,17),
        QL_710W(QL_580N, 18),
        QL_720NW(QL_580N, 19),
        TD_2020(RJ_4030, 20),
        TD_2120N(RJ_4030, 21),
        TD_2130N(RJ_4030, 22),
        PT_E550W(LabelInfo.PT.W24.getId(),PrinterSeries.PT_LABEL_PRINTER,23),
        PT_P750W(PT_E550W, 24),
        TD_4100N(RJ_4030, 25),
        TD_4000(RJ_4030, 26),
        PJ_762(PJ_522,27),
        PJ_763(PJ_522,28),
        PJ_773(PJ_522,29),
        PJ_722(PJ_522,30),
        PJ_723(PJ_522,31),
        PJ_763MFi(PJ_522,32),
        MW_145MFi(MW_140BT, 34),
        MW_260MFi(MW_260, 35),
        PT_P300BT(LabelInfo.PT3.W12.getId(),PrinterSeries.PT3_LABEL_PRINTER,36),
        PT_E850TKW(LabelInfo.PT.W36.getId(),PrinterSeries.PT_LABEL_PRINTER,37),
        PT_D800W(PT_E850TKW, 38),
        PT_P900W(PT_E850TKW, 39),
        PT_P950NW(PT_E850TKW, 40),
        RJ_4030Ai(RJ_4030, 41),
        PT_E800W(PT_E850TKW, 42),
        RJ_2030(RJ_4030, 45),
        RJ_2050(RJ_4030, 46),
        RJ_2140(RJ_4030, 47),
        RJ_2150(RJ_4030, 48),
        RJ_3050Ai(RJ_4030, 49),
        RJ_3150Ai(RJ_4030, 50),
        QL_800(QL_580N, 51),
        QL_810W(QL_580N, 52),
        QL_820NWB(QL_580N, 53),
        QL_1100(LabelInfo.QL1100.W38.getId(),PrinterSeries.QL1100_LABEL_PRINTER,54),
        QL_1110NWB(QL_1100, 55),
        QL_1115NWB(LabelInfo.QL1115.W38.getId(),PrinterSeries.QL1115_LABEL_PRINTER,56),
        PT_P710BT(PT_E550W, 57),
        PT_E500(LabelInfo.PT.W24.getId(),PrinterSeries.PT_LABEL_PRINTER,58),
        RJ_4230B(RJ_4030, 59),
        RJ_4250WB(RJ_4030, 60),
        TD_4410D(TD_4100N, 61),
        TD_4420DN(TD_4410D, 62),
        TD_4510D(TD_4410D, 63),
        TD_4520DN(TD_4410D, 64),
        TD_4550DNWB(TD_4410D, 65),
        MW_170(MW_140BT, 66),
        MW_270(MW_260, 67),
        PT_P715eBT(PT_E550W, 69),
        PT_P910BT(LabelInfo.PT.W36.getId(),PrinterSeries.PT_LABEL_PRINTER,68),
        RJ_3230B(RJ_4030, 70),
        RJ_3250WB(RJ_4030, 71),
        PT_D410(LabelInfo.PT.W18.getId(),PrinterSeries.PT_LABEL_PRINTER,72),
        PT_D460BT(PT_D410, 73),
        PT_D610BT(LabelInfo.PT.W24.getId(),PrinterSeries.PT_LABEL_PRINTER,74),
        PJ_822(PJ_522,75),
        PJ_823(PJ_522,76),
        PJ_862(PJ_522,77),
        PJ_863(PJ_522,78),
        PJ_883(PJ_522,79),
        TD_2030A(RJ_4030, 80),
        TD_2125N(RJ_4030, 81),
        TD_2125NWB(RJ_4030, 82),
        TD_2135N(RJ_4030, 83),
        TD_2135NWB(RJ_4030, 84),
        PT_E310BT(LabelInfo.PT.W18.getId(),PrinterSeries.PT_LABEL_PRINTER,85),
        PT_E510(LabelInfo.PT.W24.getId(),PrinterSeries.PT_LABEL_PRINTER,86),
        PT_E560BT(PT_E510, 87),
        PT_N25BT(PT_P300BT, 88),
        TD_2310D_203(RJ_4030, 89),
        TD_2310D_300(RJ_4030, 90),
        TD_2320D_203(RJ_4030, 91),
        TD_2320D_300(RJ_4030, 92),
        TD_2320DF_203(RJ_4030, 93),
        TD_2320DF_300(RJ_4030, 94),
        TD_2320DSA_203(RJ_4030, 95),
        TD_2320DSA_300(RJ_4030, 96),
        TD_2350D_203(RJ_4030, 97),
        TD_2350D_300(RJ_4030, 98),
        TD_2350DF_203(RJ_4030, 99),
        TD_2350DF_300(RJ_4030, 100),
        TD_2350DSA_203(RJ_4030, 101),
        TD_2350DSA_300(RJ_4030, 102),
        TD_2350DFSA_203(RJ_4030, 103),
        TD_2350DFSA_300(RJ_4030, 104),
        PT_P300BTz(PT_P300BT, 105),
        TD_4415D(RJ_4030, 130),
        TD_4425DN(RJ_4030, 131),
        TD_4525DN(RJ_4030, 132),
        TD_4455DNWB(RJ_4030, 133),
        TD_4555DNWB(RJ_4030, 134),
        TD_4425DNF(RJ_4030, 135),
        TD_4555DNWBF(RJ_4030, 136),
        RJ_3235B(RJ_4030, 137),
        RJ_3255WB(RJ_4030, 138),
        RJ_4235B(RJ_4030, 139),
        RJ_4255WB(RJ_4030, 140),
        PT_E720BT(PT_E550W, 141),
        PT_E920BT(LabelInfo.PT.W36.getId(),PrinterSeries.PT_LABEL_PRINTER,142),

        UNSUPPORTED(PaperSize.CUSTOM.getPaperId(),PrinterSeries.UNSUPPORTED, 255);

        int mId;
        PrinterSeries mSeries;
        /**
         * Holds a PaperSize id for mobile, custom-paper and unsupported entries, and a LabelInfo
         * id for label series entries, so its meaning depends on mSeries.
         */
        final int mDefaultPaper ;

        // Takes default paper and series over from an existing model.
        Model(Model model,int id) {
            this(model.mDefaultPaper,model.mSeries,id);
        }

        Model(int defaultPaper,PrinterSeries series,int id) {
            this.mDefaultPaper = defaultPaper;
            this.mSeries = series;
            this.mId = id;
        }


        public int getDefaultPaper() {
            return mDefaultPaper;
        }


        /**
         * True only for the custom-paper series; every other series, unsupported included, gives
         * false.
         */
        boolean customPaperPrinter() {
            return this.mSeries == PrinterSeries.CUSTOM_PAPER_PRINTER;
        }

        int getId() {
            return this.mId;
        }

        /**
         * Sends the lookup to the LabelInfo table that matches this model's series. Mobile,
         * custom-paper and unsupported series get 255 straight away, without consulting any table.
         */
        int getLabelID(int id){
            if (this.mSeries == PrinterSeries.PT3_LABEL_PRINTER)
                return LabelInfo.PT3.getId(id);
            else if (this.mSeries == PrinterSeries.PT_LABEL_PRINTER)
                return LabelInfo.PT.getId(id);
            else if (this.mSeries == PrinterSeries.QL700_LABEL_PRINTER)
                return LabelInfo.QL700.getId(id);
            else if (this.mSeries == PrinterSeries.QL1100_LABEL_PRINTER)
                return LabelInfo.QL1100.getId(id);
            else if (this.mSeries == PrinterSeries.QL1115_LABEL_PRINTER)
                return LabelInfo.QL1115.getId(id);
            else
                return 255;

        }

        /**
         * Returns the position of the matching label constant within its table, so the result
         * changes if constants in that LabelInfo enum are reordered. Series without a label table
         * return 255, as in getLabelID.
         */
        int getLabelOrder(int id){
            if (this.mSeries == PrinterSeries.PT3_LABEL_PRINTER)
                return LabelInfo.PT3.valueFromID(id).ordinal();
            else if (this.mSeries == PrinterSeries.PT_LABEL_PRINTER)
                return LabelInfo.PT.valueFromID(id).ordinal();
            else if (this.mSeries == PrinterSeries.QL700_LABEL_PRINTER)
                return LabelInfo.QL700.valueFromID(id).ordinal();
            else if (this.mSeries == PrinterSeries.QL1100_LABEL_PRINTER)
                return LabelInfo.QL1100.valueFromID(id).ordinal();
            else if (this.mSeries == PrinterSeries.QL1115_LABEL_PRINTER)
                return LabelInfo.QL1115.valueFromID(id).ordinal();
            else
                return 255;

        }

        /**
         * Covers the same five series that getLabelID and getLabelOrder send to a label table, so
         * a model that returns true here has a table to look up.
         */
        boolean labelPrinter(){
            if (this.mSeries == PrinterSeries.PT3_LABEL_PRINTER)
                return true;
            if (this.mSeries == PrinterSeries.PT_LABEL_PRINTER)
                return true;
            if (this.mSeries == PrinterSeries.QL1100_LABEL_PRINTER)
                return true;
            if (this.mSeries == PrinterSeries.QL1115_LABEL_PRINTER)
                return true;
            if (this.mSeries == PrinterSeries.QL700_LABEL_PRINTER)
                return true;
            return false;
        }

        /**
         * Scans all entries in declaration order and returns the first one whose id matches. For
         * example, 12 gives the entry declared with 12, while 33 matches nothing and gives
         * UNSUPPORTED, which is also what 255 finds directly.
         */
        public static PrinterInfo.Model valueFromID(int id) {
            PrinterInfo.Model[] models = values();
            int count = models.length;

            for (int i = 0; i < count; ++i) {
                PrinterInfo.Model model = models[i];
                if (model.getId() == id) {
                    return model;
                }
            }

            return UNSUPPORTED;
        }
    }

    /**
     * Ids are kept apart from declaration order and read through getId; this enum has no reverse
     * lookup, unlike Model.
     */
    public enum Port {
        USB(1),
        BLUETOOTH(2),
        NET(4),
        BLE(8),
        FILE(255);

        int mId;

        Port(int id) {
            this.mId = id;
        }

        int getId() {
            return this.mId;
        }
    }

    /**
     * Declaration order does not match id order (CUSTOM is first but carries the highest id), so
     * code needs getPaperId and must not rely on ordinal(). Model entries store these ids as their
     * default paper.
     */
    public enum PaperSize {
        CUSTOM(254),
        A7(6),
        A6(7),
        A4(1),
        A5(2),
        A5_LANDSCAPE(3),
        LETTER(4),
        LEGAL(5);

        int mPaperId;

        PaperSize(int paperId) {
            this.mPaperId = paperId;
        }

        int getPaperId() {
            return this.mPaperId;
        }
    }

    /**
     * Orientation ids start at 1, not at 0.
     */
    public enum Orientation {
        PORTRAIT(1),
        LANDSCAPE(2);

        int mId;

        Orientation(int id) {
            this.mId = id;
        }

        int getId() {
            return this.mId;
        }
    }

    /**
     * Here ids run from 0 to 3 in declaration order, so they equal ordinal(); the other enums in
     * this class do not keep that property, and getId is the accessor to use.
     */
    public enum Rotation {
        Rotate0(0),
        Rotate90(1),
        Rotate180(2),
        Rotate270(3);

        int mId;

        Rotation(int id) {
            this.mId = id;
        }

        int getId() {
            return this.mId;
        }
    }

    /**
     * The constructor picks the middle option as the default halftone; thresholdingValue is a
     * separate field.
     */
    public enum Halftone {
        THRESHOLD(1),
        PATTERNDITHER(2),
        ERRORDIFFUSION(3);

        int mId;

        Halftone(int id) {
            this.mId = id;
        }

        int getId() {
            return this.mId;
        }
    }

    /**
     * The constructor's default is FIT_TO_PAGE; the scale factor is held in the separate
     * scaleValue field.
     */
    public enum PrintMode {
        ORIGINAL(1),
        FIT_TO_PAGE(2),
        SCALE(3),
        FIT_TO_PAPER(4);

        int mId;

        PrintMode(int id) {
            this.mId = id;
        }

        int getId() {
            return this.mId;
        }
    }

    /**
     * Used for both align and paperPosition, which default to LEFT and CENTER respectively.
     */
    public enum Align {
        LEFT(1),
        CENTER(2),
        RIGHT(3);

        int mId;

        Align(int id) {
            this.mId = id;
        }

        int getId() {
            return this.mId;
        }
    }

    /**
     * Vertical counterpart of Align, with ids 1 to 3 running from top to bottom.
     */
    public enum VAlign {
        TOP(1),
        MIDDLE(2),
        BOTTOM(3);

        int mId;

        VAlign(int id) {
            this.mId = id;
        }

        int getId() {
            return this.mId;
        }
    }

    /**
     * The constructor's default is the fixed-page mode, id 2.
     */
    public enum PjFeedMode {
        PJ_FEED_MODE_FREE(1),
        PJ_FEED_MODE_FIXEDPAGE(2),
        PJ_FEED_MODE_ENDOFPAGE(3),
        PJ_FEED_MODE_ENDOFPAGERETRACT(4);

        int mId;

        PjFeedMode(int id) {
            this.mId = id;
        }

        int getId() {
            return this.mId;
        }
    }

    /**
     * The constructor's default is full checking, the constant with the highest id.
     */
    public enum CheckPrintEnd {
        CPE_NO_CHECK(1),
        CPE_SKIP_LAST(2),
        CPE_CHECK(3);

        int mId;

        CheckPrintEnd(int id) {
            this.mId = id;
        }

        int getId() {
            return this.mId;
        }
    }

    /**
     * The keep-setting constant uses -1 rather than the next positive number, so code that treats
     * ids as positive needs to allow for it.
     */
    public enum PjRollCase {
        PJ_ROLLCASE_OFF(1),
        PJ_ROLLCASE_ON(2),
        PJ_ROLLCASE_WITH_ANTICURL(3),
        PJ_ROLLCASE_SHORT_FEED(4),
        PJ_ROLLCASE_KEEP_PRINTER_SETTING(-1);

        int mId;

        PjRollCase(int id) {
            this.mId = id;
        }

        int getId() {
            return this.mId;
        }
    }

    /**
     * The constructor's default is NORMAL, id 2.
     */
    public enum PrintQuality {
        LOW_RESOLUTION(1),
        NORMAL(2),
        DOUBLE_SPEED(3),
        HIGH_RESOLUTION(4),
        HIGH_RESOLUTION_USING_HR_IMAGE(5);

        int mId;

        PrintQuality(int id) {
            this.mId = id;
        }

        int getId() {
            return this.mId;
        }
    }

    /**
     * The constructor's default is cut paper, id 2.
     */
    public enum PjPaperKind {
        PJ_ROLL(1),
        PJ_CUT_PAPER(2),
        PJ_PERFORATED_ROLL(3);

        int mId;

        PjPaperKind(int id) {
            this.mId = id;
        }

        int getId() {
            return this.mId;
        }
    }


    /**
     * Ids start at 1 for the no-error case, so 0 is not a valid code. Some values are skipped
     * (0x2b, 0x3a and 0x3b are absent).
     */
    public enum ErrorCode {
        ERROR_NONE (0x1),
        ERROR_NOT_SAME_MODEL (0x2),
        ERROR_BROTHER_PRINTER_NOT_FOUND (0x3),
        ERROR_PAPER_EMPTY (0x4),
        ERROR_BATTERY_EMPTY (0x5),
        ERROR_COMMUNICATION_ERROR (0x6),
        ERROR_OVERHEAT (0x7),
        ERROR_PAPER_JAM (0x8),
        ERROR_HIGH_VOLTAGE_ADAPTER (0x9),
        ERROR_CHANGE_CASSETTE (0xA),
        ERROR_FEED_OR_CASSETTE_EMPTY (0xB),
        ERROR_SYSTEM_ERROR (0xC),
        ERROR_NO_CASSETTE (0xD),
        ERROR_WRONG_CASSETTE_DIRECT (0xE),
        ERROR_CREATE_SOCKET_FAILED (0xF),
        ERROR_CONNECT_SOCKET_FAILED (0x10),
        ERROR_GET_OUTPUT_STREAM_FAILED (0x11),
        ERROR_GET_INPUT_STREAM_FAILED (0x12),
        ERROR_CLOSE_SOCKET_FAILED (0x13),
        ERROR_OUT_OF_MEMORY (0x14),
        ERROR_SET_OVER_MARGIN (0x15),
        ERROR_NO_SD_CARD (0x16),
        ERROR_FILE_NOT_SUPPORTED (0x17),
        ERROR_EVALUATION_TIMEUP (0x18),
        ERROR_WRONG_CUSTOM_INFO (0x19),
        ERROR_NO_ADDRESS (0x1a),
        ERROR_NOT_MATCH_ADDRESS (0x1b),
        ERROR_FILE_NOT_FOUND (0x1c),
        ERROR_TEMPLATE_FILE_NOT_MATCH_MODEL (0x1d),
        ERROR_TEMPLATE_NOT_TRANS_MODEL (0x1e),
        ERROR_COVER_OPEN (0x1f),
        ERROR_WRONG_LABEL (0x20),
        ERROR_PORT_NOT_SUPPORTED (0x21),
        ERROR_WRONG_TEMPLATE_KEY (0x22),
        ERROR_BUSY (0x23),
        ERROR_TEMPLATE_NOT_PRINT_MODEL (0x24),
        ERROR_CANCEL (0x25),
        ERROR_PRINTER_SETTING_NOT_SUPPORTED (0x26),
        ERROR_INVALID_PARAMETER (0x27),
        ERROR_INTERNAL_ERROR (0x28),
        ERROR_TEMPLATE_NOT_CONTROL_MODEL (0x29),
        ERROR_TEMPLATE_NOT_EXIST (0x2a),
        ERROR_BUFFER_FULL (0x2c),
        ERROR_TUBE_EMPTY (0x2d),
        ERROR_TUBE_RIBBON_EMPTY (0x2e),
        ERROR_UPDATE_FRIM_NOT_SUPPORTED (0x2f),
        ERROR_OS_VERSION_NOT_SUPPORTED (0x30),
        ERROR_RESOLUTION_MODE (0x31),
        ERROR_POWER_CABLE_UNPLUGGING (0x32),
        ERROR_BATTERY_TROUBLE (0x33),
        ERROR_UNSUPPORTED_MEDIA (0x34),
        ERROR_TUBE_CUTTER (0x35),
        ERROR_UNSUPPORTED_TWO_COLOR (0x36),
        ERROR_UNSUPPORTED_MONO_COLOR (0x37),
        ERROR_MINIMUM_LENGTH_LIMIT (0x38),
        ERROR_WORKPATH_NOT_SET (0x39),
        ERROR_MOTOR_SLOW (0x3c),
        ERROR_UNSUPPORTED_USB_CHARGER (0x3d),
        ERROR_UNSUPPORTED_OPTIONAL_EQUIPMENT (0x3e);

        int mId;

        ErrorCode(int id) { this.mId = id; }

        /**
         * Scans in declaration order and falls back to ERROR_INTERNAL_ERROR. For example, 0x2b or
         * 0 both come back as an internal error rather than null, so callers never get null back
         * but cannot tell an unknown code from a real internal error.
         */
        public static ErrorCode valueFromID(int id) {
            ErrorCode[] codes = values();
            int count = codes.length;

            for(int i = 0; i < count; ++i) {
                ErrorCode code = codes[i];
                if(code.getId() == id) {
                    return code;
                }
            }

            return ERROR_INTERNAL_ERROR;
        }

        int getId() {
            return this.mId;
        }
    }

    /**
     * Declaration order differs from id order (NET_USED_IPV6 with id 3 comes after the id 0xb
     * entry, and the power-off items come after 0x28), so ordinal() cannot stand in for the id.
     */
    public enum PrinterSettingItem {
        NET_BOOTMODE (0x1),
        NET_INTERFACE (0x2),
        NET_IPV4_BOOTMETHOD (0x5),
        NET_STATIC_IPV4ADDRESS (0x6),
        NET_SUBNETMASK (0x7),
        NET_GATEWAY (0x8),
        NET_DNS_IPV4_BOOTMETHOD (0x9),
        NET_PRIMARY_DNS_IPV4ADDRESS (0xa),
        NET_SECOND_DNS_IPV4ADDRESS (0xb),
        NET_USED_IPV6 (0x3),
        NET_PRIORITY_IPV6 (0x4),
        NET_IPV6_BOOTMETHOD (0xc),
        NET_STATIC_IPV6ADDRESS (0xd),
        NET_PRIMARY_DNS_IPV6ADDRESS (0xe),
        NET_SECOND_DNS_IPV6ADDRESS (0xf),
        NET_IPV6ADDRESS_LIST (0x10),
        NET_COMMUNICATION_MODE (0x11),
        NET_SSID (0x12),
        NET_CHANNEL (0x13),
        NET_AUTHENTICATION_METHOD (0x14),
        NET_ENCRYPTIONMODE (0x15),
        NET_WEPKEY (0x16),
        NET_PASSPHRASE (0x17),
        NET_USER_ID (0x18),
        NET_PASSWORD (0x19),
        NET_NODENAME (0x1a),
        WIRELESSDIRECT_KEY_CREATE_MODE (0x1b),
        WIRELESSDIRECT_SSID (0x1c),
        WIRELESSDIRECT_NETWORK_KEY (0x1d),
        BT_ISDISCOVERABLE (0x1e),
        BT_DEVICENAME (0x1f),
        BT_BOOTMODE (0x22),
        PRINT_JPEG_HALFTONE (0x25),
        PRINT_JPEG_SCALE (0x26),
        PRINT_DENSITY (0x27),
        PRINT_SPEED (0x28),
        PRINTER_POWEROFFTIME (0x23),
        PRINTER_POWEROFFTIME_BATTERY (0x24),
        BT_AUTO_CONNECTION (0x2C),
        RESET (0xfe),
        UNSUPPORTED (0xff);

        int mId;

        PrinterSettingItem(int id) { this.mId = id; }

        /**
         * Returns the first entry with a matching id. Any unmatched id, 0x20 for example, gives
         * UNSUPPORTED, which is the same result as looking up 0xff itself.
         */
        public static PrinterSettingItem valueFromID(int id) {
            PrinterSettingItem[] items = values();
            int count = items.length;

            for(int i = 0; i < count; ++i) {
                PrinterSettingItem item = items[i];
                if(item.getId() == id) {
                    return item;
                }
            }

            return UNSUPPORTED;
        }

        int getId() {
            return this.mId;
        }
    }

    /**
     * Ids 0x1 to 0x26 are contiguous, and the error message sits apart at 0xff.
     */
    public enum Msg {
        MESSAGE_START_COMMUNICATION (0x1),
        MESSAGE_START_CONNECT (0x2),
        MESSAGE_END_CONNECTED (0x3),
        MESSAGE_START_GET_OUTPUT_STREAM (0x4),
        MESSAGE_END_GET_OUTPUT_STREAM (0x5),
        MESSAGE_START_GET_INPUT_STREAM (0x6),
        MESSAGE_END_GET_INPUT_STREAM (0x7),
        MESSAGE_START_SEND_STATUS_REQUEST (0x8),
        MESSAGE_END_SEND_STATUS_REQUEST (0x9),
        MESSAGE_START_READ_PRINTER_STATUS (0xa),
        MESSAGE_END_READ_PRINTER_STATUS (0xb),
        MESSAGE_START_CREATE_DATA (0xc),
        MESSAGE_END_CREATE_DATA (0xd),
        MESSAGE_START_SEND_DATA (0xe),
        MESSAGE_END_SEND_DATA (0xf),
        MESSAGE_START_SEND_TEMPLATE (0x10),
        MESSAGE_END_SEND_TEMPLATE (0x11),
        MESSAGE_START_SOCKET_CLOSE (0x12),
        MESSAGE_END_SOCKET_CLOSE (0x13),
        MESSAGE_END_COMMUNICATION (0x14),
        MESSAGE_PRINT_COMPLETE (0x15),
        MESSAGE_PRINT_ERROR (0x16),
        MESSAGE_PAPER_EMPTY (0x17),
        MESSAGE_START_COOLING (0x18),
        MESSAGE_END_COOLING (0x19),
        MESSAGE_PREPARATION (0x1A),
        MESSAGE_WAIT_PEEL (0x1B),
        MESSAGE_START_UPDATE_BLUETOOTH_SETTING(0x1C),
        MESSAGE_END_UPDATE_BLUETOOTH_SETTING(0x1D),

        MESSAGE_START_GET_BLUETOOTH_SETTING(0x1E),
        MESSAGE_END_GET_BLUETOOTH_SETTING(0x1F),
        MESSAGE_START_GET_TEMPLATE_LIST(0x20),
        MESSAGE_END_GET_TEMPLATE_LIST(0x21),
        MESSAGE_START_REMOVE_TEMPLATE_LIST(0x22),
        MESSAGE_END_REMOVE_TEMPLATE_LIST(0x23),
        MESSAGE_CANCEL(0x24),
        MESSAGE_START_TRANSFER_FIRM(0x25),
        MESSAGE_END_TRANSFER_FIRM(0x26),
        MESSAGE_ERROR (0xff);

        int mId;

        Msg(int id) { this.mId = id; }

        /**
         * Linear scan with MESSAGE_ERROR as the fallback, so an unknown id such as 0x27 cannot be
         * told apart from a real error message by the result alone.
         */
        public static Msg valueFromID(int id) {
            Msg[] messages = values();
            int count = messages.length;

            for(int i = 0; i < count; ++i) {
                Msg msg = messages[i];
                if(msg.getId() == id) {
                    return msg;
                }
            }

            return MESSAGE_ERROR;
        }

        int getId() {
            return this.mId;
        }
    }
}
