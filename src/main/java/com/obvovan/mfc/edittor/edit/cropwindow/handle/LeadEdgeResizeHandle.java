/*
 * Resizes the crop window from a top or bottom edge at a fixed aspect ratio. The dragged edge
 * moves first, then left and right are spread equally around their center to match the new height,
 * and a side that crosses the frame margin is pulled back. All coordinates live on the shared
 * CropEdge constants.
 */
package com.obvovan.mfc.edittor.edit.cropwindow.handle;

import android.graphics.Rect;

import cropedge.CropEdge;
import cropmath.ScaleMath;

/**
 * Resize handle for a single top or bottom edge. After the edge is moved, the left and
 * right edges are spread evenly around the center to keep the aspect ratio.
 */
class LeadEdgeResizeHandle extends BaseCropHandle {

    private CropEdge edge;

    LeadEdgeResizeHandle(CropEdge edge) {
        super(edge, null);
        this.edge = edge;
    }

    @Override
    void applyDrag(float x, float y, float aspectRatio, Rect viewFrame, float scale) {
        edge.adjustCoordinate(x, y, viewFrame, scale, aspectRatio);

        float l = CropEdge.LEFT.getCoordinate();
        float t = CropEdge.TOP.getCoordinate();
        float r = CropEdge.RIGHT.getCoordinate();
        float b = CropEdge.BOTTOM.getCoordinate();

        float longerSide = ScaleMath.calculateWidth(t, b, aspectRatio);
        // Half the width change goes to each side: left 100, right 300 and a target width of 260
        // give diff 30, so left becomes 70 and right 330.
        float diff = (longerSide - (r - l)) / 2;

        CropEdge.LEFT.setCoordinate(l - diff);
        CropEdge.RIGHT.setCoordinate(r + diff);

        if (CropEdge.LEFT.isOutsideMargin(viewFrame, scale)) {
            if (!edge.isNewRectangleOutOfBounds(CropEdge.LEFT, viewFrame, aspectRatio)) {
                // Shifts RIGHT by the negated snap amount, then refits the dragged edge to the
                // ratio.
                CropEdge.RIGHT.offset(-(CropEdge.LEFT.snapToRect(viewFrame)));
                edge.adjustToAspectRatio(aspectRatio);
            }
        }
        if (CropEdge.RIGHT.isOutsideMargin(viewFrame, scale)) {
            if (!edge.isNewRectangleOutOfBounds(CropEdge.RIGHT, viewFrame, aspectRatio)) {
                CropEdge.LEFT.offset(-(CropEdge.RIGHT.snapToRect(viewFrame)));
                edge.adjustToAspectRatio(aspectRatio);
            }
        }
    }
}
