/*
 * Copy quality levels; toString gives the constant's name, which IoCopy sends as the CopyQuality
 * value.
 */
package com.obvovan.mfc.phoenix.serio.types;

public enum CopyQuality {

	Normal,
	Best;

	private final String nameValue;

	CopyQuality() { nameValue = name(); }

	CopyQuality(final String pNameValue) { nameValue = pNameValue; }

	@Override
	public String toString() {
		return nameValue;
	}
}
