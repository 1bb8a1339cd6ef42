/*
 * Holds a slider setting's minimum, maximum, current value and dialog title, and reports
 * TYPE.SLIDE_ITEM so the caller can pick the matching preference kind.
 */
package com.obvovan.mfc.brprint.v2.ui.setting;

/**
 * A numeric setting chosen on a slider between a minimum and a maximum.
 */
public class SlideItemCaps extends Capabilities {

	private static final long serialVersionUID = 1L;

	int mMinValue;

	int mMaxValue;

	int mCurrentValue;

	String mDialogTitle;

	@Override
	public TYPE getType() {
		return TYPE.SLIDE_ITEM;
	}

	public int getMinValue() { return mMinValue; }

	public int getMaxValue() { return mMaxValue; }

	public int getCurrentValue() { return mCurrentValue; }

	public String getDialogTitle() { return mDialogTitle; }

	public void setMinValue(int minValue) {
		mMinValue = minValue;
	}

	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
	}

	/**
	 * No setter checks the current value against the bounds, or the minimum against the maximum.
	 * All three values start at 0.
	 */
	public void setCurrentValue(int currentValue) {
		mCurrentValue = currentValue;
	}

	public void setDialogTitle(String dialogTitle) {
		mDialogTitle = dialogTitle;
	}
}
