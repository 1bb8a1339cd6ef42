package com.obvovan.mfc.edittor.preview;

import android.content.Context;
import android.widget.ImageView;

/**
 * The single-page view of a TouchPreviewView: one page image fitted to the view.
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
        // FIT_CENTER shows the whole image inside the view, keeps its aspect ratio and centres it.
        setScaleType(ScaleType.FIT_CENTER);
    }
}
