package com.obvovan.ptouch.sdk;

/**
 * A page image handed to the native printing code: the file it is written to, its size and its pixels.
 */
public class BitmapData {
    /**
     * The native code reads these public fields directly; there are no accessors.
     */
    public String bitmapFile;
    public int bitmapWidth;
    public int bitmapHeight;
    public int[] pixels;
}
