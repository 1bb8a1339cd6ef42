package com.obvovan.mfc.edittor.edit.paper;

/**
 * An integer rectangle (for example margins in pixels), given by its four edges.
 */
public class RectS {
    public int left;
    public int top;
    public int right;
    public int bottom;

    /**
     * Edges are stored as given, with no check that left <= right or top <= bottom.
     */
    public RectS(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        // For example RectS(1, 2 - 3, 4) for left 1, top 2, right 3 and bottom 4.
        return "RectS(" + left + ", " + top + " - " + right + ", " + bottom + ")";
    }
}
