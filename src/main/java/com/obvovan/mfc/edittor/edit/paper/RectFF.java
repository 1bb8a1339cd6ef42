package com.obvovan.mfc.edittor.edit.paper;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A RectF that can be serialized (as part of PaperViewParam) and rotated in place.
 */
public class RectFF extends RectF implements Serializable {
    private static final long serialVersionUID = 1L;

    public RectFF() {
        super();
    }

    public RectFF(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    public RectFF(RectF r) {
        super(r);
    }

    /**
     * Rotates this rectangle by degrees about its own centre.
     */
    public void rotate(double degrees) {
        rotate(degrees, centerX(), centerY());
    }

    /**
     * Rotates this rectangle by degrees about (px, py); the result is the bounds of the turned
     * rectangle.
     */
    public void rotate(double degrees, float px, float py) {
        Matrix matrix = new Matrix();
        matrix.setRotate((float) degrees, px, py);
        // All four corners are mapped, because after a turn that is not a multiple of 90 degrees
        // any corner can hold an extreme.
        float[] pts = {left, top, right, top, right, bottom, left, bottom};
        matrix.mapPoints(pts);
        // Turning 0,0-4,2 by 90 degrees about its centre (2,1) gives 1,-1-3,3: same centre, sides
        // swapped. A 45-degree turn gives larger bounds, so turning back does not restore the
        // original.
        float minX = pts[0], maxX = pts[0], minY = pts[1], maxY = pts[1];
        for (int i = 2; i < pts.length; i += 2) {
            minX = Math.min(minX, pts[i]);
            maxX = Math.max(maxX, pts[i]);
            minY = Math.min(minY, pts[i + 1]);
            maxY = Math.max(maxY, pts[i + 1]);
        }
        set(minX, minY, maxX, maxY);
    }

    /**
     * RectF is not Serializable, so the edges are written by hand; readObject must read them in
     * the same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeFloat(left);
        out.writeFloat(top);
        out.writeFloat(right);
        out.writeFloat(bottom);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();
    }
}
