/*
 * Copy scaling choices. Each constant carries its text explicitly because a name may not begin
 * with a digit, so the leading underscore is dropped, e.g. _100 gives "100".
 */
package com.obvovan.mfc.phoenix.serio.types;

public enum PaperSizeScale {

	_198_4times6_to_A4("198_4times6_to_A4"),
	_186_4times6_to_Letter("186_4times6_to_Letter"),
	_141_A5_to_A4("141_A5_to_A4"),
	_100("100"),
	_97_Letter_to_A4("97_Letter_to_A4"),
	_93_A4_to_Letter("93_A4_to_Letter"),
	_83("83"),
	_69_A4_to_A5("69_A4_to_A5"),
	_47_A4_to_4times6("47_A4_to_4times6"),
	_46_Letter_to_4times6("46_Letter_to_4times6");

	private final String nameValue;

	PaperSizeScale() { nameValue = name(); }

	PaperSizeScale(final String pNameValue) { nameValue = pNameValue; }

	@Override
	public String toString() {
		return nameValue;
	}
}
