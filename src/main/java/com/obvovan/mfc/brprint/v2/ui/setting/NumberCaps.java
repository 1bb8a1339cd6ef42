/*
 * Holds a numeric setting's minimum, maximum and current value together with a dialog title, and
 * reports its type as NUMBER.
 */
package com.obvovan.mfc.brprint.v2.ui.setting;

public class NumberCaps extends Capabilities {

	private static final long serialVersionUID = -5651167050261531151L;

	int mMinValue;

	int mMaxValue;

	int mCurrentValue;

	String mDialogTitle;


	@Override
	public TYPE getType() {
		return TYPE.NUMBER;
	}


	/*
	 * Setter / Getter
	 */
	public int getMinValue() { return mMinValue; }

	public int getMaxValue() { return mMaxValue; }

	public int getCurrentValue() { return mCurrentValue; }

	public String getDialogTitle() { return mDialogTitle; }


	/**
	 * No setter checks ranges, so the minimum may exceed the maximum and the current value may
	 * fall outside both.
	 */
	public void setMinValue( int minValue ) {
		mMinValue = minValue;
	}

	public void setMaxValue( int maxValue ) {
		mMaxValue = maxValue;
	}

	public void setCurrentValue( int currentValue ) {
		mCurrentValue = currentValue;
	}

	public void setDialogTitle(String dialogTitle) {
		mDialogTitle = dialogTitle;
	}

}
