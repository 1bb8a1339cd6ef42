/*
 * Scan resolutions; toString gives the constant's name, and valueOfSerio maps received text back
 * through EnumLookup, with UNKNOWN as the default.
 */
package com.obvovan.mfc.phoenix.serio.types;

import collectionutil.EnumLookup;

public enum Resolution {

	UNKNOWN(""),
	Dpi100x100,
	Dpi200x200,
	Dpi300x300,
	Dpi600x600;

	public static Resolution valueOfSerio(String value)
	{
		return EnumLookup.valueOfOrDefault(values(), value, UNKNOWN);
	}

	private final String nameValue;

	Resolution() { nameValue = name(); }

	Resolution(final String pNameValue) { nameValue = pNameValue; }

	@Override
	public String toString() {
		return nameValue;
	}
}
