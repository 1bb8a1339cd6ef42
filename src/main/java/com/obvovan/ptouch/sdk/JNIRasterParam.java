/*
 * Holds one job's print settings as plain public fields with no behaviour, so whoever builds it
 * must assign each setting; any field left unassigned keeps Java's default of 0, false or null.
 */
package com.obvovan.ptouch.sdk;

/**
 * The print settings handed to the native raster code.
 */
public class JNIRasterParam {
    /**
     * These ids are plain ints with no range check here, so any value passes through exactly as
     * assigned.
     */
    public int portId;
    public int modelId;
    public int paperId;
    public boolean dashLine;
    public int orientation;
    public int rotation;
    public int numberOfCopies;
    public int halftone;
    public int printMode;
    public int align;
    public int valign;
    public int paperPosition;
    public boolean pjCarbon;
    public int pjFeedMode;
    public int customPaperWidth;
    public int customPaperLength;
    public int customFeed;
    public boolean rotate180;
    public boolean peelMode;
    public boolean mirrorPrint;
    public boolean mode9;
    public int marginLeft;
    public int marginTop;
    public int speed;
    public int rollPrinterCase;
    public int halfThreshold;
    /**
     * The only floating-point setting, so a fractional factor such as 0.5 is kept without
     * rounding.
     */
    public double scale;
    public boolean skipStatusCheck;
    public int checkPrintEnd;
    public String savePrnPath;
    public boolean overwrite;
    public boolean isLabelEndCut;
    public int printQuality;
    public int pjPaperKind;
    public boolean isAutoCut;
    public boolean isCutAtEnd;
    public boolean isHalfCut;
    public boolean isSpecialTape;
    public boolean isCutMark;
    public int labelMargin;
    public int numberOfAutoCutPages;
    public int density;
    public String customPaperPath;
    /**
     * Starts as null when unassigned, unlike CustomPaperInfoCommandData.command, which starts as
     * an empty array.
     */
    public byte[] customPaperCommand;
    public boolean trimTapeAfterData;
    public boolean rawMode;
    /**
     * TimeoutSetting has a field of the same name whose default is 3; here the value is 0 until it
     * is assigned.
     */
    public int closeWaitDisusingStatusCheckSec;
    public boolean useLegacyHalftoneEngine;
    public boolean banishMargin;
    public int forceStretchPrintableArea;
    public int biColorRedEnhancement;
    public int biColorGreenEnhancement;
    public int biColorBlueEnhancement;
    public String customRecord;
}
