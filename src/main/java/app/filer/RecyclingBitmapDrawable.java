/*
 * Recycles its bitmap once it is no longer referenced. updateReference changes the count under the
 * object lock and then calls recycleIfUnused, which recycles only when the pin and reference
 * counts are at or below zero and the drawable has been referenced at least once.
 */
package app.filer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Recycling BitmapDrawable
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	/**
	 * 参照カウンタ.
	 */
	private int referenceCount;
	/**
	 * 一時点止め回数.
	 */
	private int pinCount;
	/**
	 * Set on the first added reference, so a drawable that has never been referenced is not
	 * recycled.
	 */
	private boolean canRecycle;

	/**
	 * 参照が外れたら, Bitmapをrecycleする.
	 */
	private synchronized void recycleIfUnused() {
		if (pinCount <= 0 && referenceCount <= 0 && canRecycle)
			if (isBitmapAlive()) {
				// isBitmapAlive prevents recycling an already recycled or null bitmap.
				Bitmap bitmap = getBitmap();
				bitmap.recycle();
			}
	}

	/**
	 * @return bitmap recycleされていないか. true: 生きている, false: recycleされた.
	 */
	private synchronized boolean isBitmapAlive() {
		Bitmap bm = getBitmap();
		return ((bm != null) && !bm.isRecycled());
	}

	/**
	 * Calls must pair adds with removes. For example, add, add, remove leaves a count of 1 and
	 * keeps the bitmap; one more remove reaches 0 and recycles it.
	 */
	public void updateReference(boolean add_reference) {
		synchronized (this) {
			if (add_reference) {
				referenceCount++;
				canRecycle = true;
			} else {
				referenceCount--;
			}
		}
		recycleIfUnused();
	}
}
