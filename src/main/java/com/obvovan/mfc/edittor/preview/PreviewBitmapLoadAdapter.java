package com.obvovan.mfc.edittor.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvovan.mfc.edittor.util.PreviewItemInterface;

import java.io.IOException;

/**
 * Loads the bitmap that a preview shows for one item.
 */
public interface PreviewBitmapLoadAdapter {

    /**
     * Throws IOException when the item's image cannot be read.
     */
    Bitmap loadBitmap(Context context, PreviewItemInterface item, int width, int height, BitmapFactory.Options options)
            throws IOException;
}
