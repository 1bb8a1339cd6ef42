package com.obvovan.ptouch.sdk;

/**
 * Fixed properties of a printer model.
 */
public class PrinterSpec {
    /**
     * All values start at 0 until set.
     */
    public int mModelId;
    public int mUsdId;
    public int mHeadpin;
    public int mTubeHeadpin;
}
