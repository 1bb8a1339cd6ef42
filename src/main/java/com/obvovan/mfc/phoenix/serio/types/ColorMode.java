/*
 * Copy color modes whose toString is the Serio text, which is the constant name unless one is
 * given; nameValueOf maps text back through EnumLookup, with UNKNOWN as the default.
 */
package com.obvovan.mfc.phoenix.serio.types;

import collectionutil.EnumLookup;

public enum ColorMode {

	UNKNOWN(""),
	Color,
	Mono,
	Gray,
	Auto;

	public static ColorMode nameValueOf(String value)
	{
		return EnumLookup.valueOfOrDefault(values(), value, UNKNOWN);
	}

	private final String nameValue;

	ColorMode() { nameValue = name(); }

	ColorMode(final String pNameValue) { nameValue = pNameValue; }

	@Override
	public String toString() {
		return nameValue;
	}
}
