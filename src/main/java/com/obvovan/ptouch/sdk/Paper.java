package com.obvovan.ptouch.sdk;

/**
 * One paper (label or tape) a printer takes, with its sizes. Lengths are in tenths of a millimetre, "Dot" values in printer dots.
 */
public class Paper {
    public int mPaperId;
    public String mPaperName;
    public String mPaperNameInch;
    public int mLabelType;
    public int mLabelWidth;
    public int mLabelLength;
    public int mPaperWidth;
    public int mPaperHeight;
    /**
     * These and the other Dot fields are printer dots; mPaperWidth and mPaperHeight above are
     * tenths of a millimetre.
     */
    public int mPaperWidthDot;
    public int mPaperHeightDot;
    public int mImageAreaWidthDot;
    public int mImageAreaHeightDot;
    public int mPinOffsetLeft;
    public int mPinOffsetRight;
    public int mPhysicalOffsetXDot;
    public int mPhysicalOffsetYDot;
}
