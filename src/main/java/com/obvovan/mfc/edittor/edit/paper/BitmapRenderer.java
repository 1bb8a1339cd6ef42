/*
 * Draws one page off screen into a Bitmap. It builds a PaperView at the page's pixel size and
 * measures and lays it out by hand, since the view is never attached to a window. It then draws
 * the view into a Canvas backed by a new bitmap and, in crop mode, cuts the result to the crop
 * rectangle. renderPaperBitmap is the ARGB_8888 shortcut for renderPaperBitmapWithConfig.
 */
package com.obvovan.mfc.edittor.edit.paper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import com.obvovan.mfc.edittor.preview.Preconditions;

public class BitmapRenderer {

    public static Bitmap renderPaperBitmap(Context context, PaperViewInfo paper) {
        return renderPaperBitmapWithConfig(context, paper, Bitmap.Config.ARGB_8888);
    }


    public static Bitmap renderPaperBitmapWithConfig(Context context, PaperViewInfo paper, Bitmap.Config config) {
        try {
            // Pixel size is paper size times dpi, rounded per axis, so 2480.4 px becomes 2480.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    Math.round(paper.getPaperSize().getPxWidth(paper.getDpi().x)),
                    Math.round(paper.getPaperSize().getPxHeight(paper.getDpi().y)));

            PaperView paperView = new PaperView(context);
            paperView.setBackgroundColor(Color.WHITE);
            paperView.setDrawingCacheEnabled(true);
            paperView.setLayoutParams(params);
            paperView.setPaperViewInfo(paper);

            int widthSpec = View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
            // Without an EXACTLY measure and a layout at the same size, the detached view keeps
            // zero width and height and draws nothing.
            paperView.measure(widthSpec, heightSpec);
            paperView.layout(0, 0, params.width, params.height);
            paperView.invalidate();

            Bitmap output = Preconditions.checkNotNull(Bitmap.createBitmap(params.width, params.height, config),
                    BitmapRenderer.class.getSimpleName() +
                    "#createBitmap can't create bitmap. check " +
                    PaperViewInfo.class.getSimpleName() + "#getPaperSize() > 0 and getDpi() > 0 ");
            Canvas canvas = new Canvas(output);
            paperView.draw(canvas);
            if (paper.isCropMode()) {
                return cropBitmap(output, paper);
            }
            return output;
        } finally {
            // This runs whether drawing returns or throws, so paper is recycled after every call.
            paper.recycle();
        }
    }

    private static Bitmap cropBitmap(Bitmap bitmap, PaperViewInfo paper) {
        RectFF cropRect = paper.getCropRect();

        RectF cropRectF = clipRectToBitmap(cropRect, bitmap);
        Bitmap renderBitmap = Bitmap.createBitmap(bitmap, (int) cropRectF.left, (int) cropRectF.top, (int) cropRectF.width(), (int) cropRectF.height());
        // createBitmap can return the source itself when the region covers all of it, so the
        // source is recycled only when a separate bitmap came back.
        if (renderBitmap != bitmap) {
            bitmap.recycle();
        }
        return renderBitmap;
    }

    private static RectFF clipRectToBitmap(RectFF cropRectF, Bitmap bitmap) {
        // Works on a copy. Left and top are only kept at 0 or more, while right and bottom are
        // also capped at the bitmap size: (-10, 20, 3000, 500) on a 2480×3508 bitmap becomes (0,
        // 20, 2480, 500).
        RectFF source = new RectFF(cropRectF);
        source.left = Math.max(source.left, 0);
        source.top = Math.max(source.top, 0);
        source.right = Math.max(source.right, 0);
        source.bottom = Math.max(source.bottom, 0);
        source.right = Math.min(source.right, bitmap.getWidth());
        source.bottom = Math.min(source.bottom, bitmap.getHeight());
        return source;
    }
}
