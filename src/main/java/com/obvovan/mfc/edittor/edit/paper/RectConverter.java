/*
 * Scales a rectangle's edges by separate x and y rates into a new RectFF, and rounds a float
 * rectangle to an integer Rect. PaperViewParam.setDpi uses the scaling for its rescaling.
 */
package com.obvovan.mfc.edittor.edit.paper;

import android.graphics.Rect;
import android.graphics.RectF;

public class RectConverter {
    public static RectFF scaleRect(RectF src, double widthRate, double heightRate) {
        RectFF dest = new RectFF(src);
        dest.left *= widthRate;
        dest.top *= heightRate;
        dest.right *= widthRate;
        dest.bottom *= heightRate;
        return dest;
    }

    public static Rect toRect(RectF rectF) {
        Rect rect = new Rect();
        rectF.round(rect);
        return rect;
    }
}
