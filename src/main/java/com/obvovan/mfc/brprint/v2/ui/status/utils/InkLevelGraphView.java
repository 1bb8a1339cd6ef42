/*
 * Draws a vertical ink gauge: a gray outline, a fill in the cartridge color rising from the bottom
 * in proportion to the remaining level, and optional ink or warning bitmaps on top. Callers set
 * color and level through setInkGraph or setGraph, which cap the level and schedule a redraw, and
 * set flags with the icon and no-device setters. onDraw reads all of this state at draw time and
 * reuses the shared Paint, Path and RectF fields on every draw.
 */
package com.obvovan.mfc.brprint.v2.ui.status.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obvovan.mfc.brprint.R;

public class InkLevelGraphView extends View {

    public enum InkColor {
        Black(Color.BLACK, "BK"),
        Cyan(Color.CYAN, "C"),
        Magenta(Color.MAGENTA, "M"),
        Yellow(Color.YELLOW, "Y"),
        Unknown(Color.BLACK, "N/A"),
        ;

        private final int rgb;
        private String code;

        private InkColor(int rgb, String code) {
            this.rgb = rgb;
            this.code = code;
        }

        /**
         * The code is stored on the enum constant, so setCartridgeName changes it for every view
         * and every later use of that color.
         */
        private void setCartridgeCode(String code) {
            this.code = code;
        }

        public String getCartridgeCode() {
            return code;
        }

        public int getRGB() {
            return rgb;
        }
    }

    private Context context;
    private InkColor inkColor;
    private int inkLevel;
    private boolean showInkIcon;
    private boolean showErrorIcon;
    private int outlineColor;
    private Paint paint;
    private RectF rect;
    private Path path;

    private boolean noDevice;

    public InkLevelGraphView(Context c, AttributeSet a) {
        super(c, a);
        context = c;
        inkColor = InkColor.Black;
        inkLevel = 0;
        showInkIcon = false;
        showErrorIcon = false;
        noDevice = false;
        outlineColor = Color.GRAY;
        paint = new Paint();
        rect = new RectF();
        path = new Path();
    }

    private void setInkColor(InkColor color) {
        inkColor = color;
    }

    /**
     * Caps the level at 100 only; zero and below are stored as given.
     */
    private void setInkLife(int amount) {
        if (amount > 100) {
            inkLevel = 100;
        } else {
            inkLevel = amount;
        }
    }

    public void setInkIconVisible(boolean visible) {
        showInkIcon = visible;
        draw(new Canvas());
    }

    public void setErrorIconVisible(boolean visible) {
        showErrorIcon = visible;
        draw(new Canvas());
    }

    /**
     * Sets the ink color and the remaining amount of the graph.
     *
     * @param colorValue
     * @param gauge
     */
    public void setInkGraph(InkColor colorValue, int gauge) {
        setInkColor(colorValue);
        setGraph(gauge);
    }

    /**
     * Same as {@link #setInkGraph(InkColor, int)}; the extra value is not used.
     *
     * @param colorValue
     * @param gauge
     * @param extra
     */
    public void setInkGraphWithExtra(InkColor colorValue, int gauge, int extra) {
        setInkGraph(colorValue, gauge);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null)
            canvas = new Canvas();

        canvas.drawColor(0x00000000);
        paint.setAntiAlias(true);
        float centerX = getWidth() / 2f;
        paint.setColor(outlineColor);

        // The side and top insets are fixed fractions of the width, so a 100 by 200 pixel view
        // gets about 5.9 pixels on each side and 2 pixels at top and bottom.
        float left = (float) (getWidth() * 0.058823529411764705);
        float top = (float) (getWidth() * 0.02);

        rect.set(left, top, getWidth() - left, getHeight() - top);
        path.addRect(rect, Path.Direction.CW);
        canvas.drawPath(path, paint);
        paint.reset();

        for (int i = 0; i < 2; i++) {
            path.reset();
            if (i == 0) {
                paint.setColor(inkColor.getRGB());
                if (inkLevel > 100) {
                    inkLevel = 100;
                }
                float fillTop;
                if (inkLevel == 100) {
                    fillTop = top;
                } else {
                    // The fill top scales the missing share over the inner height: with height
                    // 200, top 2 and level 25, it is 0.75 * 196 = 147, so ink fills from 147 to
                    // 198; values under 3 are raised to 3.
                    fillTop = (float) ((100 - inkLevel) / 100.0) * (getHeight() - top * 2f);
                    if (fillTop < 3) {
                        fillTop = 3;
                    }
                }
                if (inkLevel != 0) {
                    rect.set(left, fillTop, getWidth() - left, getHeight() - top);
                } else {
                    // An empty tank becomes a zero-height rectangle at the bottom edge, so no fill
                    // is visible.
                    rect.set(left, getHeight() - top, getWidth() - left, getHeight() - top);
                }
            }

            path.addRect(rect, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }

        // The ink icon never appears together with an explicitly requested error icon, and it is
        // also skipped for an empty tank.
        if (showInkIcon && !showErrorIcon && 0 != inkLevel) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLUE);
            float iconTop = (float) (getHeight() * 0.08);
            Bitmap inkIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ink_level_area_or_ic);
            float iconLeft = centerX - (inkIcon.getWidth() / 2f);
            canvas.drawBitmap(inkIcon, iconLeft, iconTop, paint);
        }

        if (showErrorIcon || (0 == inkLevel && true == noDevice)) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLUE);
            Bitmap errorIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ink_level_area_warning_ic);

            // 枠より下からアイコン表示
            float iconTop;
            float density = context.getResources().getDisplayMetrics().density;
            // Places the warning icon at a percentage of the height: a 48 pixel icon at density 2
            // gives 24 plus 0.5, so with height 200 the top is (96 - 24.5) / 100 * 200 = 143.
            iconTop = (float) ((96.0 - (errorIcon.getHeight() / density + 0.5f)) / 100.0 * getHeight());
            float iconLeft = centerX - (errorIcon.getWidth() / 2f);
            canvas.drawBitmap(errorIcon, iconLeft, iconTop, paint);
        }
    }

    public void setCartridgeName(String name) {
        inkColor.setCartridgeCode(name);
    }

    public void setGraph(int amount) {
        setInkLife(amount);
        postInvalidate();
    }

    /**
     * The flag is only stored and takes effect on the next draw, where an empty level with this
     * flag set shows the warning icon.
     */
    public void setNoDevice(boolean value) {
        noDevice = value;
    }
}
