package com.obvovan.mfc.edittor.edit.cropwindow.handle;

import android.graphics.Rect;

import cropedge.CropEdge;
import cropedge.EdgePair;
import cropmath.ScaleMath;

/**
 * Represents a draggable handle to control the cropping window.
 */
abstract class BaseCropHandle {

    /**
     * This single instance is reordered in place by orderEdges, so every getPair caller sees the
     * latest order.
     */
    private EdgePair pair;

    private CropEdge leadEdge;
    private CropEdge trailEdge;

    /**
     * Moves the edges of this handle to the given drag position while keeping the given aspect ratio.
     */
    abstract void applyDrag(float x, float y, float aspectRatio, Rect viewFrame, float scale);

    BaseCropHandle(CropEdge lead, CropEdge trail) {
        leadEdge = lead;
        trailEdge = trail;
        pair = new EdgePair(lead, trail);
    }

    /**
     * Returns the aspect ratio the cropping window would have if this handle's
     * edges were moved to the given position.
     */
    private float diagonalScore(float x, float y) {
        // Only this handle's edges take the drag position. The trail edge takes x (LEFT/RIGHT),
        // and the lead edge takes y (TOP/BOTTOM). Other edges keep their current coordinates.
        float leftEdgeX = (trailEdge == CropEdge.LEFT) ? x : CropEdge.LEFT.getCoordinate();
        float topEdgeY = (leadEdge == CropEdge.TOP) ? y : CropEdge.TOP.getCoordinate();
        float rightEdgeX = (trailEdge != CropEdge.RIGHT) ? CropEdge.RIGHT.getCoordinate() : x;
        float bottomEdgeY = (leadEdge != CropEdge.BOTTOM) ? CropEdge.BOTTOM.getCoordinate() : y;
        return ScaleMath.calculateAspectRatio(leftEdgeX, topEdgeY, rightEdgeX, bottomEdgeY);
    }

    /**
     * Get the pair of edges associated with this grab point.
     */
    EdgePair getPair() {
        return pair;
    }

    /**
     * Orders the edge pair for a drag: if the resulting window would be wider than the
     * target aspect ratio, the trail edge becomes the primary one.
     */
    EdgePair orderEdges(float dragX, float dragY, float targetAspectRatio) {
        float diagonality = diagonalScore(dragX, dragY);
        // A tie keeps the lead edge as the primary edge.
        if (diagonality > targetAspectRatio) {
            pair.primary = trailEdge;
            pair.secondary = leadEdge;
        } else {
            pair.primary = leadEdge;
            pair.secondary = trailEdge;
        }
        return pair;
    }

    /**
     * Moves each edge of this handle to the given position without an aspect ratio constraint.
     */
    void applyToEdges(float x, float y, Rect viewFrame, float scale) {
        // Uses the order left by the last orderEdges call. Null edges from single-edge handles are
        // skipped, and a ratio of 1 is passed because no constraint applies here.
        EdgePair pair = getPair();
        CropEdge one = pair.primary;
        CropEdge two = pair.secondary;
        if (one != null) {
            one.adjustCoordinate(x, y, viewFrame, scale, 1);
        }
        if (two != null) {
            two.adjustCoordinate(x, y, viewFrame, scale, 1);
        }
    }
}
