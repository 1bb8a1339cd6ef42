/*
 * Scan sources; toString gives the constant's name, and nameValueOf maps text back through
 * EnumLookup, with UNKNOWN as the default.
 */
package com.obvovan.mfc.phoenix.serio.types;

import collectionutil.EnumLookup;

public enum ScanTray {

	UNKNOWN(""),
	Auto,
	FlatBed,
	ADF;

	public static ScanTray nameValueOf(String value)
	{
		return EnumLookup.valueOfOrDefault(values(), value, UNKNOWN);
	}

	private final String nameValue;

	ScanTray() { nameValue = name(); }

	ScanTray(final String pNameValue) { nameValue = pNameValue; }

	@Override
	public String toString() {
		return nameValue;
	}
}
