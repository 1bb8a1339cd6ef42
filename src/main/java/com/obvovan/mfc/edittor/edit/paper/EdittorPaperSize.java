package com.obvovan.mfc.edittor.edit.paper;

import android.graphics.RectF;

import java.io.Serializable;

import lombok.Getter;
import lombok.ToString;

/**
 * The size is kept in mm and in inches. The optional per-DPI pixel tables give exact pixel counts
 * that override values computed from inches.
 */
@ToString
public class EdittorPaperSize implements Serializable {

    /**
     * Tolerance for treating a dpi as a whole number, which is required before the pixel tables
     * are looked up.
     */
    private static final double DOUBLE_COMPARE_THRESHOLD = 0.0000001d;
    private static final double MICRON_PER_MILLS = 1000d;
    private static final double MM_PER_INCH = 25.4f;
    private static final int DPI300 = 300;
    /**
     * The constant A4.
     */
    public static final EdittorPaperSize A4 = new EdittorPaperSize(210, 297, 8.27, 11.7, new SparseIntArraySerializable()
            .appendAnd(DPI300, 2480).appendAnd(600, 4960).writeProtect(), new SparseIntArraySerializable()
            .appendAnd(DPI300, 3508).appendAnd(600, 7016).writeProtect(), "A4");
    /**
     * The constant A3.
     */
    public static final EdittorPaperSize A3 = new EdittorPaperSize(297, 420, 11.7, 16.5, new SparseIntArraySerializable()
            .appendAnd(DPI300, 3508).appendAnd(600, 7016).writeProtect(), new SparseIntArraySerializable()
            .appendAnd(DPI300, 4961).appendAnd(600, 9922).writeProtect(), "A3");

    /**
     * The new instance shares the same table objects as old; they are not duplicated.
     */
    public EdittorPaperSize(EdittorPaperSize old) {
        this(old.mmWidth,
                old.mmHeight,
                old.inWidth,
                old.inHeight,
                old.pxWidthDpiTable,
                old.pxHeightDpiTable,
                old.tag);
    }

    @Getter
    private final double inWidth;
    /**
     * -- GETTER --
     * In height double.
     *
     * @return the double
     */
    @Getter
    private final double inHeight;
    /**
     * -- GETTER --
     * Mm width double.
     *
     * @return the double
     */
    @Getter
    private final double mmWidth;
    /**
     * -- GETTER --
     * Mm height double.
     *
     * @return the double
     */
    @Getter
    private final double mmHeight;
    /**
     * Never null after construction.
     */
    private final String tag;
    /**
     * -- GETTER --
     * Gets px width dpi table.
     *
     * @return the pxWidthDpiTable
     */
    @Getter
    private final SparseIntArraySerializable pxWidthDpiTable;
    /**
     * -- GETTER --
     * Gets px height dpi table.
     *
     * @return the pxHeightDpiTable
     */
    @Getter
    private final SparseIntArraySerializable pxHeightDpiTable;

    public EdittorPaperSize(double mmWidth, double mmHeight, double inWidth, double inHeight,
                            SparseIntArraySerializable pxWidthDpiTable, SparseIntArraySerializable pxHeightDpiTable,
                            String tag) {
        // The tables are stored by reference as passed in.
        this.mmHeight = mmHeight;
        this.mmWidth = mmWidth;
        this.inHeight = inHeight;
        this.inWidth = inWidth;
        this.pxWidthDpiTable = pxWidthDpiTable;
        this.pxHeightDpiTable = pxHeightDpiTable;
        // Without a tag, one is derived from the size in mm
        this.tag = tag == null ? "#autotag(" + mmWidth + "," + mmHeight + ")" : tag;
    }

    /**
     * With empty tables, pixel sizes always come from inches × dpi.
     */
    public EdittorPaperSize(double mmWidth, double mmHeight, String tag) {
        this(mmWidth, mmHeight, mm2inch(mmWidth), mm2inch(mmHeight),
                new SparseIntArraySerializable(), new SparseIntArraySerializable(), tag);
    }

    public EdittorPaperSize(double mmWidth, double mmHeight) {
        this(mmWidth, mmHeight, null);
    }

    /**
     * Both axes must be positive; this is checked before either is used as a divisor.
     */
    private static PointS checkDpi(PointS v) {
        if (v.x <= 0 || v.y <= 0) {
            throw new IllegalArgumentException("dpi param maybe zero " + v);
        }
        return v;
    }

    /**
     * Rejects zero as well as negative values.
     */
    private static int checkZeroOrPositive(int v, String msg) {
        if (v <= 0) {
            throw new IllegalArgumentException(msg + " (" + v + ")");
        }
        return v;
    }

    /**
     * Example: 210 mm / 25.4 ≈ 8.27 in.
     */
    private static double mm2inch(double v) {
        return v / MM_PER_INCH;
    }

    /**
     * Paper size from a size in inches.
     *
     * @param inWidth  the width in inches
     * @param inHeight the height in inches
     * @param tag      the tag
     * @return the edittor paper size
     */
    public static EdittorPaperSize fromInch(double inWidth, double inHeight, String tag) {
        // The mm values are rounded to whole millimetres, while the inches are kept exactly.
        // Example: 8.5 in gives 215.9, which becomes 216 mm.
        int mmWidth = (int) Math.round(inWidth * MM_PER_INCH);
        int mmHeight = (int) Math.round(inHeight * MM_PER_INCH);
        return new EdittorPaperSize(
                mmWidth, mmHeight, inWidth, inHeight,
                new SparseIntArraySerializable(), new SparseIntArraySerializable(),
                tag
                );
    }

    /**
     * Paper size from a size in microns.
     *
     * @param mmWidth  the width in microns
     * @param mmHeight the height in microns
     * @param tag      the tag
     * @return the edittor paper size
     */
    public static EdittorPaperSize fromMicron(int mmWidth, int mmHeight, String tag) {
        // The width and height are in microns. Example: 210000 gives 210 mm.
        return fromMicron(mmWidth, mmHeight, new SparseIntArraySerializable(), new SparseIntArraySerializable(), tag);
    }

    /**
     * From micron edittor paper size.
     *
     * @param mmWidth        the width in microns
     * @param mmHeight       the height in microns
     * @param pxWidthDpiMap  the px width dpi map
     * @param pxHeightDpiMap the px height dpi map
     * @param tag            the tag
     * @return the edittor paper size
     */
    public static EdittorPaperSize fromMicron(int mmWidth, int mmHeight,
                                              SparseIntArraySerializable pxWidthDpiMap, SparseIntArraySerializable pxHeightDpiMap,
                                              String tag) {
        double mmW = mmWidth / MICRON_PER_MILLS;
        double mmH = mmHeight / MICRON_PER_MILLS;
        double inW = mmW / MM_PER_INCH;
        double inH = mmH / MM_PER_INCH;
        return new EdittorPaperSize(mmW, mmH,
                inW, inH, pxWidthDpiMap, pxHeightDpiMap, tag);

    }

    /**
     * Px edittor paper size.
     *
     * @param pxWidth  the px width
     * @param pxHeight the px height
     * @param dpi      the dpi
     * @param tag      the tag
     * @return the edittor paper size
     */
    public static EdittorPaperSize fromPixel(int pxWidth, int pxHeight, PointFF dpi, String tag) {
        // The fractional dpi is truncated. Example: 299.9 becomes 299.
        return fromPixel(pxWidth, pxHeight, new PointS((int) dpi.x, (int) dpi.y), tag);
    }

    /**
     * Px edittor paper size.
     *
     * @param pxWidth  the px width
     * @param pxHeight the px height
     * @param dpi      the dpi
     * @param tag      the tag
     * @return the edittor paper size
     */
    public static EdittorPaperSize fromPixel(int pxWidth, int pxHeight, PointS dpi, String tag) {
        // The table records the given pixel count at this dpi, so getPxWidth and getPxHeight
        // return it exactly there. Example: 2480 px at 300 dpi is about 8.267 in, or about 209.97
        // mm.
        checkDpi(dpi);
        double inWidth = (double) checkZeroOrPositive(pxWidth, "pxWidth wrong") / dpi.x;
        double inHeight = (double) checkZeroOrPositive(pxHeight, "pxHeight wrong") / dpi.y;
        double mmW = (pxWidth * MM_PER_INCH) / dpi.x;
        double mmH = (pxHeight * MM_PER_INCH) / dpi.y;

        SparseIntArraySerializable pxWidthDpiTable = new SparseIntArraySerializable();
        SparseIntArraySerializable pxHeightDpiTable = new SparseIntArraySerializable();

        pxWidthDpiTable.append(dpi.x, pxWidth);
        pxHeightDpiTable.append(dpi.y, pxHeight);

        return new EdittorPaperSize(mmW, mmH,
                inWidth, inHeight,
                pxWidthDpiTable,
                pxHeightDpiTable,
                tag);
    }

    /**
     * The fit box is scaled to cover the page, so the result may extend past it with negative left
     * or top. Example: a 2480×3508 page with a 100×100 fit box uses scale 35.08 and gives
     * 3508×3508 with left -514.
     */
    public RectFF centerCrop(PointFF pt, int fitWidth, int fitHeight) {
        float pxWidth = getPxWidth(pt.x);
        float pxHeight = getPxHeight(pt.y);
        double sx = pxWidth / (double) fitWidth;
        double sy = pxHeight / (double) fitHeight;
        // max scaleFit
        double scaleMax = Math.max(sx, sy);
        float destWidth = (float) (fitWidth * scaleMax);
        float destHeight = (float) (fitHeight * scaleMax);
        // The clamps keep float rounding from leaving the box smaller than the page.
        if (destWidth < pxWidth) {
            destWidth = pxWidth;
        }
        if (destHeight < pxHeight) {
            destHeight = pxHeight;
        }
        float centerTX = (pxWidth - destWidth) / 2f;
        float centerTY = (pxHeight - destHeight) / 2f;
        RectFF dest = new RectFF();
        dest.left = centerTX;
        dest.top = centerTY;
        dest.right = centerTX + destWidth;
        dest.bottom = centerTY + destHeight;
        return dest;
    }

    /**
     * The fit box is scaled to fit inside the page. Example: a 2480×3508 page with a 100×100 fit
     * box uses scale 24.8 and gives 2480×2480 with top 514.
     */
    public RectFF centerFitInside(PointFF pt, int fitWidth, int fitHeight) {
        float pxWidth = getPxWidth(pt.x);
        float pxHeight = getPxHeight(pt.y);
        double sx = pxWidth / (double) fitWidth;
        double sy = pxHeight / (double) fitHeight;
        // min scaleFit
        double scaleFit = Math.min(sx, sy);
        float destWidth = (float) (fitWidth * scaleFit);
        float destHeight = (float) (fitHeight * scaleFit);
        if (destWidth > pxWidth) {
            destWidth = pxWidth;
        }
        if (destHeight > pxHeight) {
            destHeight = pxHeight;
        }
        float centerTX = (pxWidth - destWidth) / 2f;
        float centerTY = (pxHeight - destHeight) / 2f;
        RectFF dest = new RectFF();
        dest.left = centerTX;
        dest.top = centerTY;
        dest.right = centerTX + destWidth;
        dest.bottom = centerTY + destHeight;
        return dest;
    }

    public RectFF cropRect(PointFF pt, RectF in) {
        RectFF rect = new RectFF();
        // The rectangle is clamped to the page bounds at pt's dpi; left < right is not enforced.
        rect.left = in.left < 0 ? 0 : in.left;
        rect.top = in.top < 0 ? 0 : in.top;
        rect.right = in.right > getPxWidth(pt.x) ? getPxWidth(pt.x) : in.right;
        rect.bottom = in.bottom > getPxHeight(pt.y) ? getPxHeight(pt.y) : in.bottom;
        return rect;
    }

    /**
     * Gets fit in rect.
     *
     * @param pt        the pt
     * @param fitWidth  the fit width
     * @param fitHeight the fit height
     * @param mode      the mode
     * @return the fit in rect
     */
    public RectFF getFitInRect(PointFF pt, int fitWidth, int fitHeight, PaperViewParam.FitInMode mode) {
        switch (mode) {
            case FIT_TO_PAGE:
            case FIT_TO_PAGE_WITH_AUTO_ROTATE:
                return centerFitInside(pt, fitWidth, fitHeight);
            case FILL_PAGE:
            case FILL_PAGE_WITH_AUTO_ROTATE:
                return centerCrop(pt, fitWidth, fitHeight);
            // Other modes return the fit box at the origin and ignore the page size.
            default:
                float left = 0f;
                float top = 0f;
                float right = left + fitWidth;
                float bottom = top + fitHeight;
                return new RectFF(left, top, right, bottom);
        }
    }

    public float getFitInRotate(PointFF pt, int fitWidth, int fitHeight, PaperViewParam.FitInMode mode) {
        float ret = 0;
        if (PaperViewParam.FitInMode.FIT_TO_PAGE_WITH_AUTO_ROTATE.equals(mode)
                || PaperViewParam.FitInMode.FILL_PAGE_WITH_AUTO_ROTATE.equals(mode)) {
            float pxWidth = getPxWidth(pt.x);
            float pxHeight = getPxHeight(pt.y);
            // A square counts as not wide. Example: a portrait page with an 800×600 fit box
            // returns 90.
            boolean dW = pxWidth > pxHeight;
            boolean dH = fitWidth > fitHeight;
            if (dW != dH) {
                ret = 90;
            }
        }
        return ret;
    }


    /**
     * Get px width.
     *
     * @param dpi the dpi
     * @return the px width
     */
    public float getPxWidth(double dpi) {
        int dpiVal = (int) dpi;
        float destWidth = (float) (inWidth * dpi);
        // The table is used only for a whole-number dpi. A non-positive table value falls back to
        // inches × dpi. Example: A4 at 300 gives 2480 from the table, and at 150 gives 8.27 × 150
        // = 1240.5.
        float pxWidth = (Math.abs(dpi - dpiVal) < DOUBLE_COMPARE_THRESHOLD) ? pxWidthDpiTable.get(dpiVal) : 0;
        return (pxWidth > 0f) ? pxWidth : destWidth;
    }

    /**
     * Gets px height.
     *
     * @param dpi the dpi
     * @return the px height
     */
    public float getPxHeight(double dpi) {
        int dpiVal = (int) dpi;
        float destHeight = (float) (inHeight * dpi);
        float pxHeight = (Math.abs(dpi - dpiVal) < DOUBLE_COMPARE_THRESHOLD) ? pxHeightDpiTable.get(dpiVal) : 0;
        return (pxHeight > 0f) ? pxHeight : destHeight;
    }

    /**
     * Gets rect.
     *
     * @param dpi the dpi
     * @return the rect
     */
    public RectF getRect(double dpi) {
        RectF result = new RectF();
        result.left = 0;
        result.top = 0;
        return getRect(result, dpi);
    }

    public RectF getRect(RectF dest, double dpi) {
        // Keeps dest's left and top and overwrites dest in place.
        dest.right = dest.left + getPxWidth(dpi);
        dest.bottom = dest.top + getPxHeight(dpi);
        return dest;
    }

    /**
     * Rotate new edittor paper size.
     *
     * @param degree the degree
     * @return the edittor paper size
     */
    public EdittorPaperSize rotateNew(int degree) {
        // Returns this for 0, 180 and non-quarter turns. Only odd multiples of 90, negatives
        // included, swap the axes and their tables.
        if (degree % 90 != 0 || degree % 180 == 0) {
            return this;
        }
        return new EdittorPaperSize(
                mmHeight,
                mmWidth,
                inHeight,
                inWidth,
                pxHeightDpiTable,
                pxWidthDpiTable,
                tag);
    }

    /**
     * Is same paper size boolean.
     *
     * @param left  the left
     * @param right the right
     * @return the boolean
     */
    public static boolean isSamePaperSize(EdittorPaperSize left, EdittorPaperSize right) {
        // Compares pixel rectangles at 200 dpi with exact float equality; the tags are ignored.
        return left.getRect(200).equals(right.getRect(200));
    }

}
