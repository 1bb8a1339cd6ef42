/*
 * Holds one boolean flag, which starts false and is accessed through isMUseStdTrayWhenFull and
 * setMUseStdTrayWhenFull. The class reports TYPE.TYPED_VALUE.
 */
package com.obvovan.mfc.brprint.v2.ui.setting;

/**
 * An on/off setting shown as a switch.
 */
public class TypedValueCaps extends Capabilities {

	private static final long serialVersionUID = 1L;

	boolean mUseStdTrayWhenFull;

	@Override
	public TYPE getType() {
		return TYPE.TYPED_VALUE;
	}

	public boolean isMUseStdTrayWhenFull() { return mUseStdTrayWhenFull; }

	public void setMUseStdTrayWhenFull(boolean useStdTrayWhenFull) {
		mUseStdTrayWhenFull = useStdTrayWhenFull;
	}
}
