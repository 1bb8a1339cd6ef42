/*
 * Page layouts of a copy, n-up and poster; toString gives the constant's name, which
 * IoCopy.setLayout sends.
 */
package com.obvovan.mfc.phoenix.serio.types;

public enum Layout {

	Normal,
	Nup2in1,
	Nup2in1ID,
	Nup2in1ID_LR,
	Nup4in1,
	Nup9in1,
	Nup16in1,
	Nup25in1,
	Poster1to2x1,
	Poster1to2x2,
	Poster1to3x3;

	private final String nameValue;

	Layout() { nameValue = name(); }

	Layout(final String pNameValue) { nameValue = pNameValue; }

	@Override
	public String toString() {
		return nameValue;
	}
}
