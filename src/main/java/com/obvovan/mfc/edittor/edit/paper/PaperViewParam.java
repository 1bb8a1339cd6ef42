/*
 * Holds the layout of one image on one page: paper size, dpi, the crop rectangle, the bitmap's
 * rectangle, its rotation and the point it turns about, all in pixels at the current dpi. The
 * auto-layout methods derive rotation, bitmap rectangle and crop rectangle from an image size
 * through EdittorPaperSize. Those methods, setCropRect and the 90° rotations all recompute
 * bitmapRotateOffset from the two rectangles, so the turning point stays at the crop center.
 * setDpi and convertFrom rescale the pixel values by the ratio of new to old dpi. bitmapRotate is
 * read as a 90° orientation plus a skew in [-45, 45).
 */
package com.obvovan.mfc.edittor.edit.paper;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.Serializable;

import com.obvovan.mfc.brprint.generic.AppLog;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * １ページ分（仮想紙面）で、ビットマップ描画の配置・回転・トリムの方法を持つもの。
 */
public class PaperViewParam implements Serializable {
    private static final String TAG = PaperViewParam.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    /**
     * Half of a 90° step, used to round orientations and to center the skew range.
     */
    private final float DEG_PARTICULARLY = 45.0f;

    // - - paper size
    @NonNull
    @Getter
    @Setter
    protected EdittorPaperSize paperSize = EdittorPaperSize.A4;
    /**
     * This must stay declared above cropRect, because initializers run in order and cropRect's
     * default is computed from paperSize and this dpi.
     */
    protected volatile PointFF dpi = new PointFF(300.0f, 300.0f);


    // - - property

    /**
     * 用紙領域。cropMode のとき、最終結果 Bitmap をこの領域で切り出す。
     * 初期値は top=0, left=0, 幅・高さは用紙サイズ。
     */
    @NonNull
    @Getter
    protected RectFF cropRect = new RectFF(0, 0, paperSize.getPxWidth(dpi.x), paperSize.getPxHeight(dpi.y));

    /**
     * ビットマップの表示位置とサイズ。
     */
    @NonNull
    @Getter
    @Setter
    protected RectFF bitmapRect = new RectFF();

    /**
     * 画像の回転角度（度）。
     */
    @Getter
    @Setter
    protected float bitmapRotate = 0;

    /**
     * 画像を回転させるときの中心点。bitmapRect の左上から見た cropRect の中心の位置。
     */
    @NonNull
    @Getter
    @Setter
    protected PointFF bitmapRotateOffset = new PointFF(cropRect.centerX(), cropRect.centerY());

    // - - property other

    /**
     * true なら cropRect で切り出す（トリムモード）。
     */
    @Setter
    @Getter
    protected boolean cropMode = false;

    public PaperViewParam() {
    }

    /**
     * The rectangles and the offset are copied, but dpi is the same PointFF object as other's.
     */
    public PaperViewParam(PaperViewParam other) {
        this.paperSize = other.paperSize;
        this.dpi = other.dpi;
        this.cropRect = new RectFF(other.cropRect);
        this.bitmapRect = new RectFF(other.bitmapRect);
        this.bitmapRotate = other.bitmapRotate;
        this.bitmapRotateOffset = new PointFF(other.bitmapRotateOffset);
        this.cropMode = other.cropMode;
    }

    /**
     * Field initializers have already run with the default size and dpi. Every field but cropMode
     * is replaced here: the crop starts as the whole page, with the turning point at its middle.
     */
    public PaperViewParam(EdittorPaperSize paperSize, PointFF dpi) {
        this.paperSize = paperSize;
        this.dpi = dpi;
        this.cropRect = new RectFF(0, 0, paperSize.getPxWidth(dpi.x), paperSize.getPxHeight(dpi.y));
        this.bitmapRect = new RectFF();
        this.bitmapRotate = 0;
        this.bitmapRotateOffset = new PointFF(cropRect.centerX(), cropRect.centerY());
    }

    /**
     * cropMode is not compared, and the rotation is compared with exact float equality.
     */
    public static boolean hasDifference(PaperViewParam a, PaperViewParam b) {
        return !EdittorPaperSize.isSamePaperSize(a.paperSize, b.paperSize)
                || !a.dpi.equals(b.dpi)
                || !a.cropRect.equals(b.cropRect)
                || !a.bitmapRect.equals(b.bitmapRect)
                || a.bitmapRotate != b.bitmapRotate
                || !a.bitmapRotateOffset.equals(b.bitmapRotateOffset);
    }


    /**
     * 右に90度回転する。
     * cropMode なら用紙ごと回転し、そうでなければ cropRect と画像を回転する。
     */
    public void setRotateR90() {
        // Outside crop mode only the two rectangles turn and paperSize stays. In crop mode both
        // turn about the page center, are moved so the turned page starts at the origin, and
        // paperSize becomes its rotated size.
        if (!isCropMode()) {
            setRotateR90Paper();
        } else {
            setRotateR90Crop();
        }
    }

    private void setRotateR90Crop() {
        PointF dpi = getDpi();
        RectFF boardRect = new RectFF(0, 0, paperSize.getPxWidth(dpi.x), paperSize.getPxHeight(dpi.y));
        bitmapRect.rotate(90.0, boardRect.centerX(), boardRect.centerY());

        // cropRect を用紙の中心で回転させる
        cropRect.rotate(90.0, boardRect.centerX(), boardRect.centerY());

        boardRect.rotate(90.0);

        bitmapRotate = (bitmapRotate + 90) % 360.0F;

        // Computed before the shift below; both rects move by the same amount, so this offset,
        // relative to bitmapRect, stays as it is.
        this.bitmapRotateOffset = getBitmapRotateOffset(bitmapRect, cropRect);


        // 回転後の用紙の左上が原点になるように移動する
        cropRect.offset(-boardRect.left, -boardRect.top);
        bitmapRect.offset(-boardRect.left, -boardRect.top);

        // ページ全体の board を入れ替え
        paperSize = paperSize.rotateNew(90);
    }

    private void setRotateR90Paper() {
        cropRect.rotate(90.0);
        // bitmapRect turns about the center cropRect has after its own rotation, so the order of
        // these two calls matters.
        bitmapRect.rotate(90.0, cropRect.centerX(), cropRect.centerY());

        // Wraps at 360, so 270 + 90 gives 0.
        bitmapRotate = (bitmapRotate + 90) % 360.0F;
        this.bitmapRotateOffset = getBitmapRotateOffset(bitmapRect, cropRect);
    }

    /**
     * other の配置を、この dpi に合わせて換算して取り込む。
     */
    public void convertFrom(PaperViewParam other) {
        // These are the ratios of this dpi to other's: going from 300 to 150 dpi gives 0.5, and a
        // crop right edge of 2000 becomes 1000. This object's paperSize, dpi and cropMode are
        // kept.
        float xRate = this.dpi.x / other.dpi.x;
        float yRate = this.dpi.y / other.dpi.y;

        this.bitmapRotate = other.bitmapRotate;

        this.bitmapRotateOffset = new PointFF(other.bitmapRotateOffset);
        this.bitmapRotateOffset.x *= xRate;
        this.bitmapRotateOffset.y *= yRate;

        this.cropRect = new RectFF(other.cropRect);
        this.cropRect.left *= xRate;
        this.cropRect.right *= xRate;
        this.cropRect.top *= yRate;
        this.cropRect.bottom *= yRate;

        this.bitmapRect = new RectFF(other.bitmapRect);
        this.bitmapRect.left *= xRate;
        this.bitmapRect.right *= xRate;
        this.bitmapRect.top *= yRate;
        this.bitmapRect.bottom *= yRate;
    }

    /**
     * ビットマップのサイズから、用紙に合わせて回転・配置・トリム領域を決める。
     */
    public void setBitmapAutoLayout(int bmWidth, int bmHeight, FitInMode fitInMode) {
        PointFF dpi = getDpi();
        float rotate = paperSize.getFitInRotate(dpi, bmWidth, bmHeight, fitInMode);
        this.bitmapRotate = rotate;

        // At 90° or 270° the image lies on its side, so width and height are swapped before
        // fitting: a 4000×3000 image turned 90° is fitted as 3000×4000. bitmapRect is set before
        // cropRect, which is derived from it.
        this.bitmapRect = paperSize.getFitInRect(dpi, rotate % 180 == 0 ? bmWidth : bmHeight, rotate % 180 == 0 ? bmHeight : bmWidth, fitInMode);
        this.cropRect = paperSize.cropRect(dpi, this.bitmapRect);
        this.bitmapRotateOffset = getBitmapRotateOffset(bitmapRect, cropRect);
    }

    public void setBitmapAutoLayout(RectFF bitmapRect) {
        // Keeps the current bitmapRotate and stores the given rectangle itself, not a copy.
        this.bitmapRect = bitmapRect;
        this.cropRect = paperSize.cropRect(getDpi(), bitmapRect);
        this.bitmapRotateOffset = getBitmapRotateOffset(bitmapRect, cropRect);
    }

    public void setBitmapScale(float wRate, float hRate) {
        AppLog.log(TAG, String.format("setBitmapScale(%f,%f)", wRate, hRate));
    }

    /**
     * 現在の向き（90度単位）に傾き skewDeg を加えた角度にする。
     */
    public void setSkew(float skewDeg) {
        // Keeps the nearest 90° orientation and replaces only the tilt: with bitmapRotate 100 and
        // skewDeg 5 the result is 95.
        this.bitmapRotate = this.getBitmapOrientation() + skewDeg;
    }

    /**
     * 用紙が maxWidthPx × maxHeightPx に収まるように dpi を変更する。
     */
    public synchronized PaperViewParam setDpiByMaxPx(int maxWidthPx, int maxHeightPx) {
        // One rate for both axes keeps the aspect ratio. A 2000×3000 px page with a 1000×1000
        // limit gives min(0.5, 0.333) = 0.333, so 300 dpi becomes 100.
        float setRate = Math.min(maxWidthPx / paperSize.getPxWidth(this.dpi.x), maxHeightPx / paperSize.getPxHeight(this.dpi.y));
        setDpi(new PointFF(this.dpi.x * setRate, this.dpi.y * setRate));
        return this;
    }

    /**
     * dpi を変更し、bitmapRect, cropRect を換算する。
     */
    public synchronized PaperViewParam setDpi(float dpi) {
        return setDpi(new PointFF(dpi, dpi));
    }

    public synchronized PaperViewParam setDpi(PointFF dpi) {
        AppLog.log(TAG, "setDpi(" + dpi);
        // The rates use the old dpi, so this.dpi is replaced only after the rectangles and the
        // offset are scaled.
        double widthRate = dpi.x / this.dpi.x;
        double heightRate = dpi.y / this.dpi.y;

        this.cropRect = RectConverter.scaleRect(cropRect, widthRate, heightRate);
        this.bitmapRect = RectConverter.scaleRect(bitmapRect, widthRate, heightRate);
        this.bitmapRotateOffset.scale(widthRate, heightRate);
        this.dpi = dpi;
        return this;
    }

    public void setCropRect(RectFF cropRect) {
        this.cropRect = cropRect;
        updateBitmapRotateOffset();
    }

    public synchronized PointFF getDpi() {
        return this.dpi;
    }

    public float getSkew() {
        return getSkew(bitmapRotate);
    }

    /**
     * 用紙全体のサイズ（px）
     */
    public float getPaperWidth() {
        return paperSize.getPxWidth(getDpi().x);
    }

    public float getPaperHeight() {
        return paperSize.getPxHeight(getDpi().y);
    }

    /**
     * bitmapRect の縦横比（長い辺を 1 とする）。
     */
    public PointFF getBitmapAcpectRatio() {
        PointFF aspectRatio;
        // This uses exact float equality, and an empty rectangle also lands here as (1, 1), which
        // avoids dividing by zero. A 400×200 rectangle gives (1, 0.5).
        if (bitmapRect.width() == bitmapRect.height()) {
            aspectRatio = new PointFF(1, 1);
        } else if (bitmapRect.width() > bitmapRect.height()) {
            aspectRatio = new PointFF(1, bitmapRect.height() / bitmapRect.width());
        } else {
            aspectRatio = new PointFF(bitmapRect.width() / bitmapRect.height(), 1);
        }
        return aspectRatio;
    }

    /**
     * bitmapRotate に最も近い向き（90度単位）。
     */
    public int getBitmapOrientation() {
        // Adding 45 before truncating rounds to the nearest step: 50 becomes 95 and then 90, and
        // -10 becomes 35 and then 0.
        return getBitmapOrientation(bitmapRotate + DEG_PARTICULARLY);
    }

    /**
     * @param measured        inSampleSize で縮小読み込みしたときのサイズ情報
     */
    public void setBitmapAutoLayout(BitmapFactory.Options measured, FitInMode fitInMode) {
        // outWidth and outHeight are the reduced decoded size, and multiplying back estimates the
        // full image size: 1000 px at inSampleSize 6 gives 4000.
        int bmWidth = measured.outWidth * getRealInSampleSize(measured.inSampleSize);
        int bmHeight = measured.outHeight * getRealInSampleSize(measured.inSampleSize);
        setBitmapAutoLayout(bmWidth, bmHeight, fitInMode);
    }

    private int getRealInSampleSize(int inSampleSize) {
        // inSampleSize 以下で最大の 2 のべき乗（1 以下は 1）。「３」は2、「５」−「７」は4、「８」は8
        if (inSampleSize <= 1) {
            return 1;
        } else {
            int sample = 1;
            int s = inSampleSize;
            // Each pass halves s and doubles sample; for 6 the loop runs twice and gives 4.
            while (s > 1) {
                sample = sample << 1;
                s = s >> 1;
            }
            return sample;
        }
    }

    /**
     * 角度を 0-360 度に正規化し、90 度単位に切り捨てる。
     */
    private static int getBitmapOrientation(float degrees) {
        return (int) absDegrees(degrees) / 90 * 90;
    }

    private float getSkew(float degrees) {
        // Shifts by 45, folds into 0–90 and shifts back: 100 gives 145 % 90 - 45 = 10.
        return absDegrees(degrees + DEG_PARTICULARLY) % (DEG_PARTICULARLY * 2) - DEG_PARTICULARLY;
    }

    /**
     * bmRect の左上から見た cropRect の中心の位置（回転の中心）。
     */
    protected static PointFF getBitmapRotateOffset(RectF bmRect, RectF cropRect) {
        // A bmRect at left 100, top 50 with a crop center of (500, 700) gives (400, 650).
        PointFF offset = new PointFF(cropRect.centerX() - bmRect.left, cropRect.centerY() - bmRect.top);
        AppLog.log(TAG, String.format("getImageRotateOffset()bmRect=%s,cropRect=%s -> %s", bmRect, cropRect, offset));
        return offset;
    }

    /**
     * Rect を移動させないように、rotateOffset のみを更新する。
     */
    public void updateBitmapRotateOffset() {
        this.bitmapRotateOffset = getBitmapRotateOffset(bitmapRect, cropRect);
    }

    private static float absDegrees(float degrees) {
        // 360:0、370:10,390:30, -1:359, -10:350, -30:330
        degrees %= 360;
        degrees += 360;
        degrees %= 360;
        return degrees;
    }

    public enum FitInMode {
        NO_FITTING,
        FIT_TO_PAGE,
        FIT_TO_PAGE_WITH_AUTO_ROTATE,
        FILL_PAGE,
        FILL_PAGE_WITH_AUTO_ROTATE,
    }
}
