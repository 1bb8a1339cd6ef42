package com.obvovan.mfc.edittor.util;

import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;

/**
 * A source image laid out on a paper, whose layout can be replaced.
 */
public interface PaperItem extends EdittorItemInterface {

    /**
     * Replaces the source image's layout on the paper.
     */
    void setPaperViewParam(PaperViewParam paperViewParam);
}
