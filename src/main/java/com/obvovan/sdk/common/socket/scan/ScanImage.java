package com.obvovan.sdk.common.socket.scan;

/**
 * One page image read from the scanner: its data as the scanner sent it, which page it is and
 * how the data is compressed.
 */
public class ScanImage {

    /** The corners of the document found by a corner scan, in image pixels. */
    public static class ImageCornerInfo {
        /**
         * Four corners, one per index; x[i] and y[i] together give corner i.
         */
        public int[] x = new int[4];
        public int[] y = new int[4];
    }

    /**
     * Not copied, so the array is shared with whoever built the image.
     */
    public final byte[] data;
    public final int page;
    /** True when the data is a JPEG file, false for raw lines. */
    public final boolean jpeg;

    public ScanImage(byte[] data, int page, boolean jpeg) {
        this.data = data;
        this.page = page;
        this.jpeg = jpeg;
    }
}
