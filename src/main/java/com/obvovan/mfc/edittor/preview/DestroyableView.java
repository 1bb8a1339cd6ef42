package com.obvovan.mfc.edittor.preview;

/**
 * A view or adapter that frees its bitmaps and tasks when its host view is destroyed.
 */
public interface DestroyableView {
    /**
     * Called by the host when its view is destroyed, to free bitmaps and tasks.
     */
    void onDestroyView();
}
