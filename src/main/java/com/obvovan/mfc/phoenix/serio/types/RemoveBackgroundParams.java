/*
 * Background removal levels; toString gives the constant's name, which
 * RemoveBackgroundDetail.setRemoveBackgroundMono stores.
 */
package com.obvovan.mfc.phoenix.serio.types;

public enum RemoveBackgroundParams {

	Off,
	Auto,
	Low,
	Medium,
	High;

	private final String nameValue;

	RemoveBackgroundParams() { nameValue = name(); }

	RemoveBackgroundParams(final String pNameValue) { nameValue = pNameValue; }

	@Override
	public String toString() {
		return nameValue;
	}
}
