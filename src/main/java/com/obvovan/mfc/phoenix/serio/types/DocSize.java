/*
 * Document sizes; toString gives the constant's name, and valueOfSerio maps received text back
 * through EnumLookup, with UNKNOWN as the default.
 */
package com.obvovan.mfc.phoenix.serio.types;

import collectionutil.EnumLookup;

public enum DocSize {

	UNKNOWN(""),
	A4,
	Letter,
	Legal,
	A5,
	B5,
	Executive;

	public static DocSize valueOfSerio(String value)
	{
		return EnumLookup.valueOfOrDefault(values(), value, UNKNOWN);
	}

	private final String nameValue;

	DocSize() { nameValue = name(); }

	DocSize(final String pNameValue) { nameValue = pNameValue; }

	@Override
	public String toString() {
		return nameValue;
	}
}
