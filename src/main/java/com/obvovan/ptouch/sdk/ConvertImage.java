package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads and scales images for printing.
 */
class ConvertImage {

    static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The image scaled by the factor (at least one pixel each way). */
    Bitmap convert(Bitmap image, float scale) {
        if (image == null) return null;
        // Example: 300×100 at scale 0.5 gives 150×50; at 0.001 both sides round to 0 and are
        // raised to 1.
        int width = Math.max(1, Math.round(image.getWidth() * scale));
        int height = Math.max(1, Math.round(image.getHeight() * scale));
        return Bitmap.createScaledBitmap(image, width, height, true);
    }
}
