/*
 * Describes a custom label medium for one printer model and turns it into a native command or a
 * list of validation errors. Static factories build die-cut, marked-roll or plain-roll
 * descriptions, each zeroing the fields that kind does not use, and the resulting instance cannot
 * be changed. createCommandData looks up the model's resource path in a static table, loads that
 * text, and passes it to JNIWrapper together with every measurement, the kind and unit ids and a
 * normalized energy rank. validate runs the same path and returns only the error list, so a model
 * absent from the table fails before any native call.
 */
package com.obvovan.ptouch.sdk;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CustomPaperInfo {

    /**
     * Maps each supported model to the resource path handed to ResourceLoader; it is filled once
     * in the static initializer, and its key set is what getSupportedModels returns.
     */
    private static final HashMap<PrinterInfo.Model, String> ptdMap;
    public enum ErrorParameter {
        InternalError(-1),
        NoErrorParameters(0),
        TapeWidth(1),
        TapeLength(2),
        RightMargin(3),
        LeftMargin(4),
        TopMargin(5),
        BottomMargin(6),
        LabelPitch(7),
        MarkPosition(8),
        MarkHeight(9),
        PrinterName(40),
        NotSupportPrinter(99);
        public final int id;
        ErrorParameter(int id) { this.id = id; }
        /**
         * Linear search over the constants; any id not listed, for example 12, yields
         * InternalError rather than null or an exception. This overloads the enum's built-in
         * valueOf(String).
         */
        static ErrorParameter valueOf(int id) {
            for (ErrorParameter e : values()) {
                if (e.id == id) return e;

            }
            return InternalError;
        }
    }
    public enum ErrorDetail {
        NoError(0),
        ExpectionError(1),
        OverTheUpperLimit(2),
        BelowTheLowerLimit(3),
        FailToCreatePTDFile(7),
        UnSuppoted(11);
        public final int id;
        ErrorDetail(int id) { this.id = id; }
        /**
         * Same lookup as ErrorParameter.valueOf, but an unknown id such as 5 falls back to
         * ExpectionError.
         */
        static ErrorDetail valueOf(int id) {
            for (ErrorDetail e : values()) {
                if (e.id == id) return e;
            }
            return ExpectionError;
        }
    }

    static {
        // Double-brace initialization: an anonymous HashMap subclass whose instance initializer
        // runs the put calls. An entry here is what makes getSupportedModels list a model and
        // loadPtdData find a path for it.
        ptdMap = new HashMap<PrinterInfo.Model, String>() {
            {
                put(PrinterInfo.Model.RJ_4030, "ptd/bsr403ad.txt");
                put(PrinterInfo.Model.RJ_4030Ai, "ptd/bsr403aiad.txt");
                put(PrinterInfo.Model.RJ_4040, "ptd/bsr404ad.txt");
                put(PrinterInfo.Model.RJ_4230B, "ptd/bsr423ad.txt");
                put(PrinterInfo.Model.RJ_4250WB, "ptd/bsr425ad.txt");
                put(PrinterInfo.Model.RJ_3230B, "ptd/bsr323ad.txt");
                put(PrinterInfo.Model.RJ_3250WB, "ptd/bsr325ad.txt");

                put(PrinterInfo.Model.TD_4000, "ptd/bst40ad.txt");
                put(PrinterInfo.Model.TD_4100N, "ptd/bst41nad.txt");
                put(PrinterInfo.Model.TD_4410D, "ptd/bst441ad.txt");
                put(PrinterInfo.Model.TD_4420DN, "ptd/bst442ad.txt");
                put(PrinterInfo.Model.TD_4510D, "ptd/bst451ad.txt");
                put(PrinterInfo.Model.TD_4520DN, "ptd/bst452ad.txt");
                put(PrinterInfo.Model.TD_4550DNWB, "ptd/bst455ad.txt");

                put(PrinterInfo.Model.TD_2310D_203, "ptd/bst2312ad.txt");
                put(PrinterInfo.Model.TD_2310D_300, "ptd/bst2313ad.txt");
                put(PrinterInfo.Model.TD_2320D_203, "ptd/bst2322ad.txt");
                put(PrinterInfo.Model.TD_2320D_300, "ptd/bst2323ad.txt");
                put(PrinterInfo.Model.TD_2320DF_203, "ptd/bst232f2ad.txt");
                put(PrinterInfo.Model.TD_2320DF_300, "ptd/bst232f3ad.txt");
                put(PrinterInfo.Model.TD_2320DSA_203, "ptd/bst232s2ad.txt");
                put(PrinterInfo.Model.TD_2320DSA_300, "ptd/bst232s3ad.txt");

                put(PrinterInfo.Model.TD_2350D_203, "ptd/bst2352ad.txt");
                put(PrinterInfo.Model.TD_2350D_300, "ptd/bst2353ad.txt");
                put(PrinterInfo.Model.TD_2350DF_203, "ptd/bst235f2ad.txt");
                put(PrinterInfo.Model.TD_2350DF_300, "ptd/bst235f3ad.txt");
                put(PrinterInfo.Model.TD_2350DSA_203, "ptd/bst235s2ad.txt");
                put(PrinterInfo.Model.TD_2350DSA_300, "ptd/bst235s3ad.txt");
                put(PrinterInfo.Model.TD_2350DFSA_203, "ptd/bst235fs2ad.txt");
                put(PrinterInfo.Model.TD_2350DFSA_300, "ptd/bst235fs3ad.txt");

                put(PrinterInfo.Model.TD_4415D, "ptd/bst4415ad.txt");
                put(PrinterInfo.Model.TD_4425DN, "ptd/bst4425ad.txt");
                put(PrinterInfo.Model.TD_4525DN, "ptd/bst4525ad.txt");
                put(PrinterInfo.Model.TD_4455DNWB, "ptd/bst4455ad.txt");
                put(PrinterInfo.Model.TD_4555DNWB, "ptd/bst4555ad.txt");
                put(PrinterInfo.Model.TD_4425DNF, "ptd/bst4425fad.txt");
                put(PrinterInfo.Model.TD_4555DNWBF, "ptd/bst4555fad.txt");

                put(PrinterInfo.Model.RJ_3235B, "ptd/bsr3235ad.txt");
                put(PrinterInfo.Model.RJ_3255WB, "ptd/bsr3255ad.txt");
                put(PrinterInfo.Model.RJ_4235B, "ptd/bsr4235ad.txt");
                put(PrinterInfo.Model.RJ_4255WB, "ptd/bsr4255ad.txt");
            }
        };
    }

    public final PrinterInfo.Model printerModel;

    public final PaperKind paperKind;
    public final Unit unit;
    public final float tapeWidth;
    public final float tapeLength;
    public final float rightMargin;
    public final float leftMargin;
    public final float topMargin;
    public final float bottomMargin;
    public final float labelPitch;
    public final float markPosition;
    public final float markHeight;
    /**
     * Null when a factory without a rank argument was used; energyRankGetRawValue turns null into
     * -1 before the native call.
     */
    public final Integer energyRank;

    private CustomPaperInfo(PrinterInfo.Model model, PaperKind paperKind, Unit unit,
                        float tapeWidth, float tapeLength, float rightMargin, float leftMargin,
                        float topMargin, float bottomMargin,
                        float labelPitch,
                        float markPosition, float markHeight,
                        Integer energyRank) {
        this.printerModel = model;
        this.paperKind = paperKind;
        this.unit = unit;
        this.tapeWidth = tapeWidth;
        this.tapeLength = tapeLength;
        this.rightMargin = rightMargin;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
        this.labelPitch = labelPitch;
        this.markPosition = markPosition;
        this.markHeight = markHeight;
        this.energyRank = energyRank;
    }

    /**
     * Normalizes the optional rank for the native call: null becomes -1, any negative value
     * becomes 0, and others pass unchanged, so -5 gives 0 and 3 gives 3.
     */
    private int energyRankGetRawValue(Integer rank) {
        if (rank == null) { return -1; }
        else if (rank < 0) { return 0; }
        return rank;
    }

    public static Set<PrinterInfo.Model> getSupportedModels() {
        // HashMap.keySet returns a view of the static table, not a copy.
        return ptdMap.keySet();
    }

    /**
     * Returns the resource text for the model, or null both when the model has no entry and when
     * reading the resource throws IOException; createCommandData treats either null as an
     * unsupported printer.
     */
    private String loadPtdData(PrinterInfo.Model model) {
        ResourceLoader resourceLoader = new ResourceLoader();
        try {
            String dataPath = ptdMap.get(model);
            if (dataPath == null) {
                return null;
            }
            return resourceLoader.loadResourceAsString(dataPath);
        }
        catch (IOException e) { }
        return null;
    }

    public static CustomPaperInfo newCustomDieCutPaper(PrinterInfo.Model model, Unit unit,
                                                       float tapeWidth, float tapeLength, float rightMargin, float leftMargin, float topMargin, float bottomMargin,
                                                       float labelPitch, int energyRank) {
        // The int rank is boxed, so energyRank is never null on this path; mark position and
        // height are fixed to 0.
        return new CustomPaperInfo(model, PaperKind.DIE_CUT, unit, tapeWidth, tapeLength, rightMargin, leftMargin, topMargin, bottomMargin, labelPitch, 0.0f, 0.0f, energyRank);
    }
    public static CustomPaperInfo newCustomMarkRollPaper(PrinterInfo.Model model, Unit unit,
                                                         float tapeWidth, float tapeLength, float rightMargin, float leftMargin, float topMargin, float bottomMargin,
                                                         float markPosition, float markHeight, int energyRank) {
        // Marked-roll variant: labelPitch is fixed to 0 while mark position and height are kept.
        return new CustomPaperInfo(model, PaperKind.MARKED_ROLL, unit, tapeWidth, tapeLength, rightMargin, leftMargin, topMargin, bottomMargin, 0.0f, markPosition, markHeight, energyRank);
    }
    public static CustomPaperInfo newCustomRollPaper(PrinterInfo.Model model, Unit unit,
                                                     float tapeWidth, float rightMargin, float leftMargin, float topMargin, int energyRank) {
        // Plain-roll variant: only width and the right, left and top margins are kept; tapeLength,
        // bottomMargin, pitch and both mark fields are 0.
        return new CustomPaperInfo(model, PaperKind.ROLL, unit, tapeWidth, 0.0f, rightMargin, leftMargin, topMargin, 0.0f, 0.0f, 0.0f, 0.0f, energyRank);
    }

    /**
     * When no resource text is available this returns an error result with NotSupportPrinter and
     * FailToCreatePTDFile without calling native code; otherwise the wrapper receives the model
     * id, the text, the kind and unit ids, all nine float measurements and the normalized rank.
     */
    CustomPaperInfoCommandData createCommandData() {
        final String ptdData = loadPtdData(printerModel);
        if (ptdData == null) {
            return new CustomPaperInfoCommandData(ErrorParameter.NotSupportPrinter, ErrorDetail.FailToCreatePTDFile);
        }
        return JNIWrapper.createCustomPaperInfoCommand(printerModel.getId(), ptdData, paperKind.id, unit.id, tapeWidth, tapeLength, rightMargin, leftMargin, topMargin, bottomMargin, labelPitch, markPosition, markHeight, energyRankGetRawValue(energyRank));
    }

    /**
     * Builds the full command only to read its error list; each call reloads the resource and
     * repeats the native call, since nothing is cached.
     */
    public List<Map<ErrorParameter, ErrorDetail>> validate() {
        return createCommandData().errorInfo;
    }


    /**
     * These overloads without a rank store null, which reaches native code as -1 through
     * energyRankGetRawValue; otherwise each matches its int-rank counterpart above.
     */
    public static CustomPaperInfo newCustomDieCutPaper(PrinterInfo.Model model, Unit unit,
                                                       float tapeWidth, float tapeLength, float rightMargin, float leftMargin, float topMargin, float bottomMargin,
                                                       float labelPitch) {
        return new CustomPaperInfo(model, PaperKind.DIE_CUT, unit, tapeWidth, tapeLength, rightMargin, leftMargin, topMargin, bottomMargin, labelPitch, 0.0f, 0.0f, null);
    }
    public static CustomPaperInfo newCustomMarkRollPaper(PrinterInfo.Model model, Unit unit,
                                                         float tapeWidth, float tapeLength, float rightMargin, float leftMargin, float topMargin, float bottomMargin,
                                                         float markPosition, float markHeight) {
        return new CustomPaperInfo(model, PaperKind.MARKED_ROLL, unit, tapeWidth, tapeLength, rightMargin, leftMargin, topMargin, bottomMargin, 0.0f, markPosition, markHeight, null);
    }
    public static CustomPaperInfo newCustomRollPaper(PrinterInfo.Model model, Unit unit,
                                                     float tapeWidth, float rightMargin, float leftMargin, float topMargin) {
        return new CustomPaperInfo(model, PaperKind.ROLL, unit, tapeWidth, 0.0f, rightMargin, leftMargin, topMargin, 0.0f, 0.0f, 0.0f, 0.0f, null);
    }
}
