package com.obvovan.mfc.edittor.edit.paper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.obvovan.mfc.edittor.util.BitmapUtils;

import java.io.IOException;

/**
 * A PaperViewParam together with the bitmap that is laid out on the paper.
 */
public class PaperViewInfo extends PaperViewParam {
    private static final long serialVersionUID = 1L;

    /**
     * Stands for "no bitmap" where a bitmap must be returned.
     */
    public static final Bitmap BM_DUMMY = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    /**
     * Not serialized, so a deserialized info has a null bitmap until one is set again.
     */
    private transient Bitmap bitmap = null;

    public PaperViewInfo(PaperViewParam param) {
        super(param);
    }

    public PaperViewInfo(PaperViewParam param, Bitmap bitmap) {
        super(param);
        this.bitmap = bitmap;
    }

    /**
     * Loads the image at uri turned by the layout's 90-degree steps (TrimImageView applies only the
     * skew), at the size of the bitmap rectangle.
     */
    public PaperViewInfo setBitmap(Context context, Uri uri) throws IOException {
        int orientation = getBitmapOrientation();
        // Rounded and kept at least 1, so a tiny or empty rect still asks for a 1-pixel bitmap.
        int width = Math.max(1, Math.round(bitmapRect.width()));
        int height = Math.max(1, Math.round(bitmapRect.height()));
        // For 90 and 270 degrees width and height are swapped: a 300x200 rect asks for 200x300.
        boolean turned = orientation % 180 != 0;
        this.bitmap = BitmapUtils.loadRotatedScaled(context, uri, turned ? height : width, turned ? width : height, orientation);
        return this;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Recycles the bitmap; the info must not be drawn after this.
     */
    public void recycle() {
        // BM_DUMMY is one shared bitmap, so it is never recycled.
        if (bitmap != null && bitmap != BM_DUMMY && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
