/*
 * Holds a label's sizes, offsets, type and cut flags as plain public fields with no logic, much
 * like the fields of Paper under names without the m prefix.
 */
package com.obvovan.ptouch.sdk;

/**
 * The sizes of the label in a printer, and how it is cut.
 */
public class LabelParam {
    public int headPinNum;
    public int tubeHeadPinNum;
    public int labelWidth;
    public int labelLength;
    public int paperWidth;
    public int paperLength;
    public int imageAreaWidth;
    public int imageAreaLength;
    public int pinOffsetLeft;
    public int pinOffsetRight;
    public int physicalOffsetX;
    public int physicalOffsetY;
    public int labelType;
    public boolean isAutoCut;
    public boolean isEndCut;
    public boolean isHalfCut;
    public boolean isSpecialTape;
    public boolean isCutMark;
    public String paperName;
    public String paperNameInch;
    public int paperID;
}
