package com.obvovan.mfc.edittor.edit.cropwindow.handle;

import android.graphics.Rect;

import cropedge.CropEdge;
import cropedge.EdgePair;

/**
 * Resize handle used for corner grab points of a cropping window.
 * This resizing behaviour will resize the two edges adjacent to the
 * given grab point simultaneously.
 */
class DualEdgeResizeHandle extends BaseCropHandle {

    DualEdgeResizeHandle(CropEdge lead, CropEdge trail) {
        super(lead, trail);
    }

    @Override
    void applyDrag(float x, float y, float aspectRatio, Rect viewFrame, float scale) {
        // The primary edge follows the drag, and the secondary edge is derived from it through the
        // aspect ratio.
        EdgePair pair = orderEdges(x, y, aspectRatio);
        CropEdge lead = pair.primary;
        CropEdge trail = pair.secondary;

        lead.adjustCoordinate(x, y, viewFrame, scale, aspectRatio);
        trail.adjustToAspectRatio(aspectRatio);

        // If the derived edge leaves the frame, it is pinned there and the primary edge is
        // recomputed instead, so the ratio still holds.
        if (trail.isOutsideMargin(viewFrame, scale)) {
            trail.snapToRect(viewFrame);
            lead.adjustToAspectRatio(aspectRatio);
        }
    }
}
