/*
 * Copy paper sizes; In4x6 carries the text "4x6" because an identifier cannot begin with a digit.
 */
package com.obvovan.mfc.phoenix.serio.types;

public enum PaperSize {

	A4,
	A5,
	Letter,
	In4x6("4x6");

	private final String nameValue;

	PaperSize() { nameValue = name(); }

	PaperSize(final String pNameValue) { nameValue = pNameValue; }

	@Override
	public String toString() {
		return nameValue;
	}
}
