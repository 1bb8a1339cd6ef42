/*
 * Levels from Off to High, used by RemoveBackgroundDetail.setRemoveBackgroundColor; toString gives
 * the constant's name, and valueOfSerio maps text back through EnumLookup, with UNKNOWN as the
 * default.
 */
package com.obvovan.mfc.phoenix.serio.types;

import collectionutil.EnumLookup;

public enum Selection3 {

	UNKNOWN(""),
	Off,
	Low,
	Normal,
	High;

	public static Selection3 valueOfSerio(String value)
	{
		return EnumLookup.valueOfOrDefault(values(), value, UNKNOWN);
	}

	private final String nameValue;

	Selection3() { nameValue = name(); }

	Selection3(final String pNameValue) { nameValue = pNameValue; }

	@Override
	public String toString() {
		return nameValue;
	}
}
