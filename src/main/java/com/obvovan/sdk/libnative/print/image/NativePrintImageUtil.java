package com.obvovan.sdk.libnative.print.image;

/**
 * Image operations done in the native print library, for images too large for the Java heap.
 */
public class NativePrintImageUtil {

    static {
        // Loaded once when the class initializes, so a missing library fails here, before any
        // native call.
        System.loadLibrary("nativeprint");
    }

    /**
     * Rotates the JPEG file of the given size clockwise by the given degrees (90, 180 or 270) and
     * writes the result to the output file. Returns 0 on success.
     */
    public static native int rotateImageFile(String inputPath, int width, int height, String outputPath, int degrees);
}
