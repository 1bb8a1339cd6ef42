/*
 * Draws a horizontal bar gauge of fax memory use as a gray track with a colored fill on top.
 * setGraph clamps the percentage and schedules a redraw, and onDraw derives both rectangles from
 * the current view size, the stored percentage and the thickness.
 */
package com.obvovan.mfc.brprint.v2.ui.status.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FaxMemoryGraphView extends View {

    private int graphColor;
    private int thickness;
    private int memory;
    private Paint paint;
    private Path outlinePath;
    private Path fillPath;
    private RectF outlineRect;
    private RectF fillRect;

    public FaxMemoryGraphView(Context c, AttributeSet a) {
        super(c, a);

        graphColor = Color.BLUE;
        thickness = 80;
        memory = 0;

        paint = new Paint();
        outlinePath = new Path();
        fillPath = new Path();
        outlineRect = new RectF();
        fillRect = new RectF();
    }

    /**
     * Clamps into 0..100, so for example 130 becomes 100 and -5 becomes 0.
     */
    private void setMemory(int m) {
        if (m > 100) {
            memory = 100;
        } else if (0 < m) {
            memory = m;
        } else {
            memory = 0;
        }
    }

    private void setThickness(int t) {
        if (t > 100) {
            thickness = 100;
        } else if (0 < t) {
            thickness = t;
        } else {
            thickness = 0;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null)
            canvas = new Canvas();

        canvas.drawColor(0x00000000);
        paint.setAntiAlias(true);
        // Vertical inset that makes the bar cover thickness percent of the height, centered: with
        // thickness 80 and height 50, d is 50 * 20 / 200 = 5, so the bar spans y 5 to 45.
        float d = getHeight() * ((100 - thickness) / 200f);
        paint.setColor(Color.GRAY);
        outlineRect.set(0, d, getWidth(), getHeight() - d);
        outlinePath.reset();
        outlinePath.addRect(outlineRect, Path.Direction.CW);
        canvas.drawPath(outlinePath, paint);
        paint.setColor(graphColor);
        // The fill width is the memory share of the full width, so 40 percent of a 200 pixel wide
        // view fills x 0 to 80.
        fillRect.set(0, d, (float) memory / 100 * getWidth(), getHeight() - d);
        fillPath.reset();
        fillPath.addRect(fillRect, Path.Direction.CW);
        canvas.drawPath(fillPath, paint);
    }

    public void setGraph(int m) {
        setMemory(m);
        postInvalidate();
    }

    /**
     * Does not redraw by itself; the new color appears after the next setGraph or other
     * invalidation.
     */
    public void setGraphColor(int c) {
        graphColor = c;
    }
}
