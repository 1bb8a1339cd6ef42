/*
 * Callback through which preview adapters and views pass on an item's changed check state.
 */
package com.obvovan.mfc.edittor.preview;

import com.obvovan.mfc.edittor.util.PrintItem;

public interface CheckedChangeListener {
    void onItemChecked(PrintItem item, boolean isChecked);
}
