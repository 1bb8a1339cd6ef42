/*
 * Paper types for a copy; toString gives the constant's name, which IoCopy.setPaperType sends.
 */
package com.obvovan.mfc.phoenix.serio.types;

public enum PaperType {

	Plain,
	Inkjet,
	BP71,
	Other;

	private final String nameValue;

	PaperType() { nameValue = name(); }

	PaperType(final String pNameValue) { nameValue = pNameValue; }

	@Override
	public String toString() {
		return nameValue;
	}
}
