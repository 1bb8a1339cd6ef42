/*
 * Holds a list setting's choices, the choice now made and its dialog title, and reports
 * TYPE.SELECT so the caller can pick the matching preference kind.
 */
package com.obvovan.mfc.brprint.v2.ui.setting;

import java.util.ArrayList;
import java.util.List;

/**
 * A setting chosen from a list of options.
 */
public class SelectCaps extends Capabilities {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list. setOptions stores the caller's list reference itself, and
	 * mCurrentOption stays null until it is set.
	 */
	List<Option> mOptions = new ArrayList<Option>();

	Option mCurrentOption;

	String mDialogTitle;

	@Override
	public TYPE getType() {
		return TYPE.SELECT;
	}

	public List<Option> getOptions() { return mOptions; }

	public Option getCurrentOption() { return mCurrentOption; }

	public String getDialogTitle() { return mDialogTitle; }

	public void setOptions(List<Option> options) {
		mOptions = options;
	}

	public void setCurrentOption(Option currentOption) {
		mCurrentOption = currentOption;
	}

	public void setDialogTitle(String dialogTitle) {
		mDialogTitle = dialogTitle;
	}
}
