/*
 * Builds preview bitmaps that show the effect of a print ticket: it adds margin borders, turns the
 * image gray for monochrome tickets, and stretches it when horizontal and vertical dpi differ. The
 * constructor resolves each ticket item, falling back to the defaults below when one is absent,
 * into immutable pixel sizes and flags. loadBitmap reads those flags to decide which steps to run,
 * and it recycles each intermediate bitmap once a newer one replaces it. equals and hashCode
 * compare only these derived values, so adapters built from tickets with the same effect compare
 * equal.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;

import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.edittor.edit.paper.PointS;
import com.obvovan.mfc.edittor.edit.paper.RectS;
import com.obvovan.mfc.edittor.preview.PreviewBitmapLoadAdapter;
import com.obvovan.mfc.edittor.util.BitmapUtil;
import com.obvovan.mfc.edittor.util.PreviewItemInterface;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;

import java.io.IOException;

/**
 * A PreviewBitmap loader for CJT.CloudJobTicket.
 * <p>
 * Generates an image of the size calculated by the specified dpi, mediaSize, and designated images by loadBitmap().
 * Returns the same bitmap as the original if dpi are all the same, printer margins are all 0, and if you have a color image.
 * <p>
 * メモリ使用量について：
 * printer marginsの適用やモノクロ化を行う場合は新たにbitmapを生成するため、
 * 元のbitmapと合わせて一時的に追加のメモリが必要となる。
 */
public class CjtPreviewBitmapLoadAdapter implements PreviewBitmapLoadAdapter {

    private static final String TAG = CjtPreviewBitmapLoadAdapter.class.getSimpleName();

    /**
     * Saturation 0 maps every pixel to its gray value, so anything drawn through this filter comes
     * out monochrome; the instance is public and shared by all adapters.
     */
    public static final ColorMatrixColorFilter BW_FILTER = createColorMatrixColorFilter(0);
    private static final Paint BW_PAINT = new Paint();

    static {
        // Static initializers run in source order, so BW_FILTER already exists here and the shared
        // paint is ready before any constructor hands it out as monoPaint.
        BW_PAINT.setColorFilter(BW_FILTER);
    }

    /**
     * Used only when the ticket has no media size; because mediaSizePx also requires
     * print.hasMediaSize(), this default never reaches the margin pixel calculation.
     */
    private static final CJT.MediaSizeTicketItem DEFAULT_MEDIASIZE_TICKET = CJT.MediaSizeTicketItem.newBuilder().setWidthMicrons((int)((double)210 * 1000)).setHeightMicrons(280 * 1000).build();

    /**
     * Both axes are equal, so a ticket with no dpi never triggers the stretching step in
     * loadBitmap.
     */
    private static final CJT.DpiTicketItem DEFAULT_DPI_TICKET = CJT.DpiTicketItem.newBuilder().setHorizontalDpi(300).setVerticalDpi(300).build();

    /**
     * No field is set, so isRequireMargins returns false for a ticket without margins.
     */
    private static final CJT.MarginsTicketItem DEFAULT_MARGINES_TICKET = CJT.MarginsTicketItem.newBuilder().build();

    /**
     * A ticket without a color item is treated as color, so no monochrome conversion happens.
     */
    private static final CDD.Color.Type DEFAULT_COLOR_TICKET = CDD.Color.Type.STANDARD_COLOR;

    /** イメージをモノクロ化する場合に指定するペイント、モノクロ処理が不要な場合はnullが設定される。 */
    private final Paint monoPaint;

    /** 水平・垂直のDPIが異なるとき true */
    private final boolean trueIfDifferentDpi;

    /** margins設定が指定されているとき true */
    private final boolean trueIfRequireMargins;

    /** DPI (x, y) */
    private final PointF dpi;

    /** marginsを適用するための矩形サイズ(px)。 marginsが不要な場合やmediaSize、dpiが未指定の場合は (x,y)=(0,0)が設定される。 */
    private final PointS mediaSizePx;

    /** marginsを適用するためのピクセル指定の余白。 marginsが不要な場合やdpiが未指定の場合は全て0が設定される。 */
    private final RectS marginRectPx;

    /** モノクロ指定でないとき true */
    private final boolean color;

    public CjtPreviewBitmapLoadAdapter(CJT.CloudJobTicket cjt) {
        // Only the print section matters; a missing section fails checkNotNull before any field is
        // set.
        this(Preconditions.checkNotNull(cjt.getPrint()));
    }

    public CjtPreviewBitmapLoadAdapter(CJT.PrintTicketSection print) {

        CJT.MediaSizeTicketItem size = print.hasMediaSize() ? print.getMediaSize() : DEFAULT_MEDIASIZE_TICKET;
        CJT.DpiTicketItem dpi = print.hasDpi() ? print.getDpi() : DEFAULT_DPI_TICKET;
        CDD.Color.Type colorTicket = print.hasColor() ? print.getColor().getType() : DEFAULT_COLOR_TICKET;
        CJT.MarginsTicketItem margins = print.hasMargins() ? print.getMargins() : DEFAULT_MARGINES_TICKET;

        this.color = isLocalColor(colorTicket);
        // A null paint draws the bitmap unchanged, which lets createBitmapWithMarginsAndBw handle
        // the color and monochrome cases with one drawBitmap call.
        this.monoPaint = isLocalColor(colorTicket) ? null : BW_PAINT;
        this.trueIfDifferentDpi = isDifferentDpi(dpi);
        this.trueIfRequireMargins = isRequireMargins(margins);

        // Stores either the ticket's dpi or the 300x300 default; it is passed to the stretching
        // step and compared in equals.
        this.dpi = new PointF(dpi.getHorizontalDpi(), dpi.getVerticalDpi());
        // Width uses horizontal dpi and height uses vertical dpi, each taken from the media size
        // minus both opposite margins. The result is the printable area in pixels, which
        // createBitmapWithMarginsAndBw divides by to scale the margins.
        this.mediaSizePx = this.trueIfRequireMargins && print.hasMediaSize() && print.hasDpi() ? new PointS(
                BitmapUtil.micron2px((size.getWidthMicrons() - margins.getLeftMicrons() - margins.getRightMicrons()), dpi.getHorizontalDpi()),
                BitmapUtil.micron2px((size.getHeightMicrons() - margins.getTopMicrons() - margins.getBottomMicrons()), dpi.getVerticalDpi())
        ) : new PointS(0, 0);
        // Margins stay all zero unless dpi and media size are given, even if non-zero margins are,
        // so the bitmap is then rebuilt with no added border.
        this.marginRectPx = this.trueIfRequireMargins && print.hasMargins() && print.hasMediaSize() && print.hasDpi() ? new RectS(
                BitmapUtil.micron2px(margins.getLeftMicrons(), dpi.getHorizontalDpi()),
                BitmapUtil.micron2px(margins.getTopMicrons(), dpi.getVerticalDpi()),
                BitmapUtil.micron2px(margins.getRightMicrons(), dpi.getHorizontalDpi()),
                BitmapUtil.micron2px(margins.getBottomMicrons(), dpi.getVerticalDpi())
        ) : new RectS(0, 0, 0, 0);

        Log.d(TAG, "c'tor mediaSizePx=" + this.mediaSizePx);
        Log.d(TAG, "c'tor marginRectPx=" + this.marginRectPx);
    }

    /**
     * equals calls other.canEqual(this), so a subclass that overrides this to reject the base
     * class keeps equality symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof CjtPreviewBitmapLoadAdapter;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CjtPreviewBitmapLoadAdapter)) {
            return false;
        }
        CjtPreviewBitmapLoadAdapter other = (CjtPreviewBitmapLoadAdapter) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (mediaSizePx == null ? other.mediaSizePx != null : !mediaSizePx.equals(other.mediaSizePx)) {
            return false;
        }
        if (marginRectPx == null ? other.marginRectPx != null : !marginRectPx.equals(other.marginRectPx)) {
            return false;
        }
        if (dpi == null ? other.dpi != null : !dpi.equals(other.dpi)) {
            return false;
        }
        // monoPaint is not compared because it is derived from the same color ticket as this flag.
        if (color != other.color) {
            return false;
        }
        if (trueIfDifferentDpi != other.trueIfDifferentDpi) {
            return false;
        }
        return trueIfRequireMargins == other.trueIfRequireMargins;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, so equal adapters hash alike; 43 stands for
        // null and 79/97 for true/false.
        final int prime = 59;
        int result = 1;
        result = result * prime + (mediaSizePx == null ? 43 : mediaSizePx.hashCode());
        result = result * prime + (marginRectPx == null ? 43 : marginRectPx.hashCode());
        result = result * prime + (dpi == null ? 43 : dpi.hashCode());
        result = result * prime + (color ? 79 : 97);
        result = result * prime + (trueIfDifferentDpi ? 79 : 97);
        result = result * prime + (trueIfRequireMargins ? 79 : 97);
        return result;
    }

    @Override
    public Bitmap loadBitmap(Context context, PreviewItemInterface pii, int width, int height, BitmapFactory.Options options) throws IOException {
        Bitmap autoRotated = pii.getPrintableBitmap(context, width, height);

        // copy printable bitmap with margins
        Bitmap bitmapWithMargins = autoRotated;
        // When margins are not required and the ticket is color, the bitmap from the item passes
        // through without being copied.
        if (trueIfRequireMargins || (monoPaint != null)) {
            // CD label images get a transparent border, and other images get white paper.
            bitmapWithMargins = createBitmapWithMarginsAndBw(autoRotated, monoPaint, pii.isCdLabelImage() ? Color.TRANSPARENT : Color.WHITE);
            // The original is recycled here because the copy replaces it; autoRotated is not read
            // again after this.
            autoRotated = autoRecycle(bitmapWithMargins, autoRotated);
        }

        // adjust dpi if different horizontal and vertical.
        if (trueIfDifferentDpi) {
            // If the stretch returns the same instance, autoRecycle leaves it alive.
            Bitmap stretchedBitmapForDpi = BitmapUtil.stretchBitmapAdjustAspect(bitmapWithMargins, dpi);
            bitmapWithMargins = autoRecycle(stretchedBitmapForDpi, bitmapWithMargins);
        }

        return bitmapWithMargins;
    }

    /**
     * Example: marginRectPx.left 60, mediaSizePx.x 2400, and a bitmap 1200 px wide give x = 0.5,
     * so left = (int)(30 + 0.5) = 30. The output is then 1200 + 30 + right pixels wide, with the
     * image drawn at offset (30, top).
     */
    private Bitmap createBitmapWithMarginsAndBw(Bitmap bitmap, Paint paint, int bgColor) {
        // 渡されるbitmapのpixel数はmediaSizePxと厳密には一致しないため、比率で余白を補正する。

        final float x = (float) bitmap.getWidth() / mediaSizePx.x;
        final float y = (float) bitmap.getHeight() / mediaSizePx.y;

        final RectS margin = new RectS(
                (int)((marginRectPx.left * x) + 0.5F),
                (int)((marginRectPx.top * y) + 0.5F),
                (int)((marginRectPx.right * x) + 0.5F),
                (int)((marginRectPx.bottom * y) + 0.5F)
        );

        // ARGB_8888 keeps the alpha channel, so a transparent CD label background stays
        // transparent.
        Bitmap ret = Bitmap.createBitmap(bitmap.getWidth() + margin.left + margin.right, bitmap.getHeight() + margin.top + margin.bottom, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        // The fill comes before the image so only the border area keeps bgColor.
        canvas.drawColor(bgColor);
        canvas.drawBitmap(bitmap, margin.left, margin.top, paint);
        return ret;
    }

    /**
     * Returns the next bitmap and recycles the old one only when it is a different object that is
     * not already recycled. After the call, the caller must use only the returned bitmap.
     */
    private static Bitmap autoRecycle(Bitmap nextSrcBitmap, Bitmap srcBitamap) {
        if ((nextSrcBitmap != srcBitamap) && !srcBitamap.isRecycled()) {
            srcBitamap.recycle();
        }
        return nextSrcBitmap;
    }

    private static ColorMatrixColorFilter createColorMatrixColorFilter(float saturation) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        return new ColorMatrixColorFilter(colorMatrix);
    }

    private static boolean isDifferentDpi(CJT.DpiTicketItem dpi) {
        // Requires both axes to be set and to differ; 300x600 returns true, while 300x300 or a
        // missing axis returns false.
        return (dpi != null) &&
                dpi.hasHorizontalDpi() &&
                dpi.hasVerticalDpi() &&
                dpi.getHorizontalDpi() != dpi.getVerticalDpi();
    }

    /**
     * An unset side counts as zero, so a single non-zero side is enough to require a new bitmap.
     */
    private static boolean isRequireMargins(CJT.MarginsTicketItem margins) {
        // いずれかのmarginsが0以外で指定されているとき、メモリ上に余白を持った画像を再生成する必要がある。
        return (margins.hasLeftMicrons() && margins.getLeftMicrons() != 0) ||
               (margins.hasTopMicrons() && margins.getTopMicrons() != 0) ||
               (margins.hasRightMicrons() && margins.getRightMicrons() != 0) ||
               (margins.hasBottomMicrons() && margins.getBottomMicrons() != 0);
    }

    private static boolean isLocalColor(CDD.Color.Type color) {
        // モノクロ指定以外はカラーとして扱う。
        return !CDD.Color.Type.STANDARD_MONOCHROME.equals(color) &&
                !CDD.Color.Type.CUSTOM_MONOCHROME.equals(color);
    }
}
