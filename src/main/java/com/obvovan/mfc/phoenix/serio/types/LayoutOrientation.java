/*
 * Layout orientations; toString returns the constant's name, which IoCopy.setLayoutOrientation
 * sends.
 */
package com.obvovan.mfc.phoenix.serio.types;

public enum LayoutOrientation {

	Portrait,
	Landscape;

	private final String nameValue;

	LayoutOrientation() { nameValue = name(); }

	LayoutOrientation(final String pNameValue) { nameValue = pNameValue; }

	@Override
	public String toString() {
		return nameValue;
	}
}
