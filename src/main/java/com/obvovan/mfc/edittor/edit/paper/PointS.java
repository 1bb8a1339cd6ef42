package com.obvovan.mfc.edittor.edit.paper;

import android.graphics.Point;

/**
 * An integer point, for sizes in pixels or a dpi pair.
 */
public class PointS extends Point {

    /**
     * Only x and y are stored; the caller decides whether they are pixels or dpi.
     */
    public PointS(int x, int y) {
        super(x, y);
    }
}
