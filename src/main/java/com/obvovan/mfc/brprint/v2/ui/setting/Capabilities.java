package com.obvovan.mfc.brprint.v2.ui.setting;

import java.io.Serializable;

/**
 * One entry of a settings screen: its type id (see SettingUtility.getTypeId), its title and
 * whether it is shown.
 */
public abstract class Capabilities implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The kind of preference that shows an entry.
	 */
	public enum TYPE {
		SELECT,
		NUMBER,
		SLIDE_ITEM,
		TYPED_VALUE,
	}

	/**
	 * These fields are package-private, so classes of this package can set them directly.
	 */
	int mId;

	String mTitleName;

	/**
	 * Every entry is shown until setIsVisible(false) is called.
	 */
	boolean mIsVisible = true;

	public abstract TYPE getType();

	public int getId() { return mId; }

	public String getTitleName() { return mTitleName; }

	public boolean isVisible() { return mIsVisible; }

	public void setId(int id) {
		mId = id;
	}

	public void setTitleName(String titleName) {
		mTitleName = titleName;
	}

	public void setIsVisible(boolean isVisible) {
		mIsVisible = isVisible;
	}
}
