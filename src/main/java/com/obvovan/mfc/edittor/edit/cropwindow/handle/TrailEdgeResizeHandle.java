/*
 * Resizes the crop window from a left or right edge at a fixed aspect ratio. The dragged edge
 * moves first, then top and bottom are spread equally around their center to match the new width,
 * and a side that crosses the frame margin is pulled back. All coordinates live on the shared
 * CropEdge constants.
 */
package com.obvovan.mfc.edittor.edit.cropwindow.handle;

import android.graphics.Rect;

import cropedge.CropEdge;
import cropmath.ScaleMath;

/**
 * Resize handle for a single left or right edge. After the edge is moved, the top and
 * bottom edges are spread evenly around the center to keep the aspect ratio.
 */
class TrailEdgeResizeHandle extends BaseCropHandle {

    private CropEdge edge;

    TrailEdgeResizeHandle(CropEdge edge) {
        super(null, edge);
        this.edge = edge;
    }

    @Override
    void applyDrag(float x, float y, float aspectRatio, Rect viewFrame, float scale) {
        edge.adjustCoordinate(x, y, viewFrame, scale, aspectRatio);

        float l = CropEdge.LEFT.getCoordinate();
        float t = CropEdge.TOP.getCoordinate();
        float r = CropEdge.RIGHT.getCoordinate();
        float b = CropEdge.BOTTOM.getCoordinate();

        float longerSide = ScaleMath.calculateHeight(l, r, aspectRatio);
        // Half the height change goes to each side: top 50, bottom 150 and a target height of 140
        // give diff 20, so top becomes 30 and bottom 170.
        float diff = (longerSide - (b - t)) / 2;

        CropEdge.TOP.setCoordinate(t - diff);
        CropEdge.BOTTOM.setCoordinate(b + diff);

        if (CropEdge.TOP.isOutsideMargin(viewFrame, scale)) {
            if (!edge.isNewRectangleOutOfBounds(CropEdge.TOP, viewFrame, aspectRatio)) {
                // Shifts BOTTOM by the negated snap amount, then refits the dragged edge to the
                // ratio.
                CropEdge.BOTTOM.offset(-(CropEdge.TOP.snapToRect(viewFrame)));
                edge.adjustToAspectRatio(aspectRatio);
            }
        }
        if (CropEdge.BOTTOM.isOutsideMargin(viewFrame, scale)) {
            if (!edge.isNewRectangleOutOfBounds(CropEdge.BOTTOM, viewFrame, aspectRatio)) {
                CropEdge.TOP.offset(-(CropEdge.BOTTOM.snapToRect(viewFrame)));
                edge.adjustToAspectRatio(aspectRatio);
            }
        }
    }
}
