package com.obvovan.mfc.edittor.edit.paper;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view of one paper: it draws the PaperViewInfo's bitmap placed, turned and trimmed as the info
 * says (through a TrimImageView that fills it).
 */
public class PaperView extends FrameLayout {
    private final TrimImageView trimImageView;
    private PaperViewInfo paperViewInfo;

    public PaperView(Context context) {
        this(context, null);
    }

    public PaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The only child, filling the paper; all drawing goes through it.
        trimImageView = new TrimImageView(context, null);
        addView(trimImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public PaperViewInfo getPaperViewInfo() {
        return paperViewInfo;
    }

    public void setPaperViewInfo(PaperViewInfo paperViewInfo) {
        this.paperViewInfo = paperViewInfo;
        trimImageView.setPaperViewInfo(paperViewInfo);
        // The same info object is kept here and handed to the image view.
        invalidate();
    }

    /**
     * Where the paper lies in its parent.
     */
    public Rect getLayoutRect() {
        // A new Rect on each call, in the parent's coordinates. Before layout all edges are 0.
        return new Rect(getLeft(), getTop(), getRight(), getBottom());
    }
}
