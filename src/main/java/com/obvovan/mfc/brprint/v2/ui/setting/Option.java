package com.obvovan.mfc.brprint.v2.ui.setting;

import java.io.Serializable;

/**
 * One choice of a SelectCaps, known by its shown name.
 */
public class Option implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only in the constructor, since Option has no setter.
	 */
	String mName;

	public Option(String name) {
		mName = name;
	}

	public String getName() { return mName; }
}
