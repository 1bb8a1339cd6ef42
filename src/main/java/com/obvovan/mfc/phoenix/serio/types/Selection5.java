/*
 * Five levels, Lowest to Highest, used as IoCopy's density; toString gives the constant's name,
 * and valueOfSerio maps text back, with UNKNOWN as the default.
 */
package com.obvovan.mfc.phoenix.serio.types;

import collectionutil.EnumLookup;

public enum Selection5 {

	UNKNOWN(""),
	Lowest,
	Lower,
	Normal,
	Higher,
	Highest;

	public static Selection5 valueOfSerio(String value)
	{
		return EnumLookup.valueOfOrDefault(values(), value, UNKNOWN);
	}

	private final String nameValue;

	Selection5() { nameValue = name(); }

	Selection5(final String pNameValue) { nameValue = pNameValue; }

	@Override
	public String toString() {
		return nameValue;
	}
}
