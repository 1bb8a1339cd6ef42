package com.obvovan.mfc.edittor.util;

import android.net.Uri;

import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;

/**
 * A source image with its layout on the paper.
 */
public interface EdittorItemInterface {

    /**
     * The source image's layout on the paper.
     */
    PaperViewParam getPaperViewParam();

    Uri getSourceBitmapUri();
}
