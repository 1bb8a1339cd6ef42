/*
 * Renders a PaperView off screen into a Bitmap. The view is sized to the paper size in pixels at
 * the dpi from info, measured and laid out at exactly that size, and drawn through a Canvas into a
 * new bitmap, which is then cropped to the crop rectangle from info when crop mode is on.
 * info.recycle() sits in a finally block, so it runs whether rendering returns or throws.
 */
package com.obvovan.mfc.edittor.edit.paper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.obvovan.mfc.edittor.preview.Preconditions;

public class PaperViewPrinter {

    /**
     * ARGB_8888 stores 8 bits for each of alpha, red, green and blue.
     */
    public static Bitmap createBitmap(Context context, PaperViewInfo info) {
        return createBitmap(context, info, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap createBitmap(Context context, PaperViewInfo info, Bitmap.Config config) {
        try {

            // Width and height are rounded separately from the horizontal and vertical dpi, so the
            // two resolutions may differ.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    Math.round(info.getPaperSize().getPxWidth(info.getDpi().x)),
                    Math.round(info.getPaperSize().getPxHeight(info.getDpi().y))
            );

            PaperView paperView = new PaperView(context);
            paperView.setBackgroundColor(Color.WHITE);
            paperView.setDrawingCacheEnabled(true);
            paperView.setLayoutParams(layoutParams);
            paperView.setPaperViewInfo(info);


            // The view is never attached to a window, so these EXACTLY specs and the manual layout
            // call give it the size a parent would otherwise set; draw needs a laid-out view.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY);

            paperView.measure(widthMeasureSpec, heightMeasureSpec);

            paperView.layout(0, 0, paperView.getMeasuredWidth(), paperView.getMeasuredHeight());
            paperView.invalidate();

            Bitmap bitmap = Preconditions.checkNotNull(
                    Bitmap.createBitmap(layoutParams.width, layoutParams.height, config),
                    PaperViewPrinter.class.getSimpleName() + "#createBitmap can't create bitmap. check " +
                            PaperViewInfo.class.getSimpleName() + "#getPaperSize() > 0 and getDpi() > 0 "
            );

            Canvas canvas = new Canvas(bitmap);
            paperView.draw(canvas);

            // In crop mode the full bitmap is swapped for the cropped one, and createCropBitmap
            // recycles the full bitmap when it makes a new one.
            return info.isCropMode() ? createCropBitmap(bitmap, info) : bitmap;

        } finally {
            info.recycle();
        }
    }

    private static Bitmap createCropBitmap(Bitmap src, PaperViewInfo info) {

        RectFF rect = adjustRectFF(info.getCropRect(), src);

        Bitmap clippedBitmap = Bitmap.createBitmap(
                src,
                (int)rect.left,
                (int)rect.top,
                (int)rect.width(),
                (int)rect.height()
        );

        // Bitmap.createBitmap may return src itself; recycling only when the result is a different
        // object keeps the returned bitmap usable.
        if (clippedBitmap != src) {
            src.recycle();
        }

        return clippedBitmap;

    }

    /**
     * Clamps a new RectFF built from rect rather than rect itself: all four edges are raised to at
     * least 0, then right and bottom are capped at the bitmap's size. For example, (-10, 5, 700,
     * 900) on a 600 x 800 bitmap becomes (0, 5, 600, 800).
     */
    private static RectFF adjustRectFF(RectFF rect, Bitmap src) {

        RectFF clippingRect = new RectFF(rect);

        clippingRect.left = Math.max(clippingRect.left, 0);
        clippingRect.top = Math.max(clippingRect.top, 0);
        clippingRect.right = Math.max(clippingRect.right, 0);
        clippingRect.bottom = Math.max(clippingRect.bottom, 0);

        clippingRect.right = Math.min(clippingRect.right, src.getWidth());
        clippingRect.bottom = Math.min(clippingRect.bottom, src.getHeight());

        return clippingRect;

    }

}
