/*
 * A user's yes or no answer; IoContinue.setUserChoice sends its name as the UserChoice text.
 */
package com.obvovan.mfc.phoenix.serio.types;

public enum UserOption {

	Yes,
	No;

	private final String nameValue;

	UserOption() { nameValue = name(); }

	UserOption(final String pNameValue) { nameValue = pNameValue; }

	@Override
	public String toString() {
		return nameValue;
	}
}
