package com.obvovan.sdk.common.util;

/**
 * Memory checks made before large images are processed.
 */
public final class MemoryUtil {

    private MemoryUtil() {
    }

    /**
     * Whether an image of width x height pixels with the given number of bytes per pixel can be
     * processed while still leaving the given number of megabytes free.
     */
    public static boolean mayProcessImage(double width, double height, double bytesPerPixel, double reserveMb) {
        Runtime runtime = Runtime.getRuntime();
        // Memory the heap can still use: the maximum minus what is in use now.
        double available = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        // Example: 1000 x 1000 at 3 bytes per pixel plus a 10 MB reserve needs 13,485,760 bytes.
        double needed = width * height * bytesPerPixel + reserveMb * 1024 * 1024;
        return needed <= available;
    }
}
