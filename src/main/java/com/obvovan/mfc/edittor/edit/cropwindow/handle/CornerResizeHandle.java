package com.obvovan.mfc.edittor.edit.cropwindow.handle;

import android.graphics.Rect;

import cropedge.CropEdge;

/**
 * Handle used for the center grab point of a cropping window.
 * Dragging it moves all four edges together, keeping the window's size.
 */
class CornerResizeHandle extends BaseCropHandle {

    /**
     * Both edges are null because this handle overrides applyDrag and applyToEdges, so the base
     * pair and orderEdges are not used here.
     */
    CornerResizeHandle() {
        super(null, null);
    }

    @Override
    void applyDrag(float x, float y, float aspectRatio, Rect viewFrame, float scale) {
        // Moving the window keeps its width and height, so the aspect ratio cannot change and is
        // ignored.
        applyToEdges(x, y, viewFrame, scale);
    }

    @Override
    void applyToEdges(float x, float y, Rect viewFrame, float scale) {
        float left = CropEdge.LEFT.getCoordinate();
        float top = CropEdge.TOP.getCoordinate();
        float right = CropEdge.RIGHT.getCoordinate();
        float bottom = CropEdge.BOTTOM.getCoordinate();

        float centerX = (left + right) / 2;
        float centerY = (top + bottom) / 2;

        // All four offsets are the same vector, from the current center to the drag point.
        // Example: left 100 and right 300 give center 200; dragging to x 250 shifts both edges by
        // 50, to 150 and 350.
        float l = x - centerX;
        float t = y - centerY;
        float r = x - centerX;
        float b = y - centerY;

        CropEdge.LEFT.offset(l);
        CropEdge.TOP.offset(t);
        CropEdge.RIGHT.offset(r);
        CropEdge.BOTTOM.offset(b);

        // Push the window back inside the frame if it was moved past one side
        if (CropEdge.LEFT.isOutsideMargin(viewFrame, scale)) {
            // The amount returned by snapToRect is applied to the opposite edge, so the window
            // size is kept. Only one side per axis is corrected.
            CropEdge.RIGHT.offset(CropEdge.LEFT.snapToRect(viewFrame));
        } else if (CropEdge.RIGHT.isOutsideMargin(viewFrame, scale)) {
            CropEdge.LEFT.offset(CropEdge.RIGHT.snapToRect(viewFrame));
        }

        if (CropEdge.TOP.isOutsideMargin(viewFrame, scale)) {
            CropEdge.BOTTOM.offset(CropEdge.TOP.snapToRect(viewFrame));
        } else if (CropEdge.BOTTOM.isOutsideMargin(viewFrame, scale)) {
            CropEdge.TOP.offset(CropEdge.BOTTOM.snapToRect(viewFrame));
        }
    }
}
