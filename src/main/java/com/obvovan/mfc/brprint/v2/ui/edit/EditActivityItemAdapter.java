/*
 * Joins PreviewStoreInterface and EdittorItemInterface into one type and adds no methods of its
 * own.
 */
package com.obvovan.mfc.brprint.v2.ui.edit;

import com.obvovan.mfc.brprint.v2.dev.vp.edittor.PreviewStoreInterface;
import com.obvovan.mfc.edittor.util.EdittorItemInterface;

public interface EditActivityItemAdapter
        extends PreviewStoreInterface,EdittorItemInterface {
}
