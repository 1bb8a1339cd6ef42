package com.obvovan.mfc.edittor.preview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Recycles its bitmap once nothing displays it any more. It must first have been displayed at
 * least once.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private int pendingCount = 0;

    private int inUseCount = 0;

    private boolean everUsed;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * Notify the drawable that the displayed state has changed. Internally a
     * count is kept so that the drawable knows when it is safe to recycle.
     *
     * @param isDisplayed
     *            Whether or not the drawable is being displayed.
     */
    public void setInUse(final boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed == true) {
                this.inUseCount++;
                this.everUsed = true;
            } else {
                // The count can go negative if hidden more often than shown. A count of zero or
                // below counts as unused.
                this.inUseCount--;
            }
        }

        // Check to see if recycle() can be called
        recycleIfUnused();
    }

    private synchronized void recycleIfUnused() {
        // pendingCount is never changed here, so only the display count and everUsed decide.
        if (pendingCount <= 0 && inUseCount <= 0 && everUsed) {
            if (isBitmapValid() == true) {
                getBitmap().recycle();
            }
        }
    }

    private synchronized boolean isBitmapValid() {
        final Bitmap bitmap = getBitmap();
        return (bitmap != null && !bitmap.isRecycled());
    }
}
