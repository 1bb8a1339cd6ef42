package com.obvovan.mfc.phoenix.capabilities.model;

import com.obvovan.mfc.phoenix.XmlBase;
import com.google.api.client.util.Key;

/**
 * The Class PsfValue.
 */
public class PsfValue extends XmlBase {

	// -------------------------------------------------------------------------
	// Types
	// -------------------------------------------------------------------------

	/**
	 * The Enum PsfValueType.
	 */
	enum PsfValueType {

		/** The unknown. */
		UNKNOWN(""),

		/** The integer. */
		Integer("xs:integer"),

		/** The qname. */
		Qname("xs:QName"),

		/** The string. */
		String("xs:string");

		/**
		 * Name value of.
		 *
		 * @param valueToFind the value to find
		 * @return the psf value type
		 */
		static PsfValueType nameValueOf(String valueToFind) {
			// A missing xsi:type attribute maps to UNKNOWN instead of throwing.
			if (valueToFind == null) {
				return UNKNOWN;
			}
			for (PsfValueType value: values()) {
				// Exact, case-sensitive comparison, unlike getValueString, which ignores case.
				if (value.toString().equals(valueToFind)) {
					return value;
				}
			}
			return UNKNOWN;
		}

		// ---------------------------------------------------------------------
		// Members and constructor
		// ---------------------------------------------------------------------

		/** The name value. */
		private final String nameValue;

		/**
		 * Instantiates a new psf value type.
		 *
		 * @param nameValue the name value
		 */
		private PsfValueType(String nameValue) {
			this.nameValue = nameValue;
		}

		// ---------------------------------------------------------------------
		// Overrides
		// ---------------------------------------------------------------------

		/* (non-Javadoc)
		 * @see java.lang.Enum#toString()
		 */
		@Override
		public String toString() {
			return nameValue;
		}
	}

	/** The xsi type. */
	@Key("@xsi:type")
	private String xsiType;

	/** The text. */
	@Key("text()")
	private String text;

	// -------------------------------------------------------------------------
	// Equality
	// -------------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof PsfValue))
			return false;
		if (!super.equals(obj))
			return false;
		PsfValue other = (PsfValue) obj;
		if (xsiType == null) {
			if (other.xsiType != null)
				return false;
		} else if (!xsiType.equals(other.xsiType))
			return false;
		if (text == null) {
			if (other.text != null)
				return false;
		} else if (!text.equals(other.text))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((xsiType == null) ? 0 : xsiType.hashCode());
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		return result;
	}

	// -------------------------------------------------------------------------
	// Getters
	// -------------------------------------------------------------------------

	/**
	 * Gets the integer value.
	 *
	 * @param defValue the def value
	 * @return the int
	 */
	public int getInt(int defValue) {
		int result = defValue;
		// This needs an exact "xs:integer" type. A numeric text with another type, or none, gives
		// defValue.
		if ((text != null) && (xsiType != null)
				&& xsiType.equals(PsfValueType.Integer.toString())) {
			try {
				// Text that is not a number, or lies outside the int range (for example
				// "3000000000"), throws here and falls back to defValue.
				result = Integer.parseInt(text);
			}
			catch (NumberFormatException e) {
				result = defValue;
			}
		}
		return result;
	}

	/**
	 * Gets the string value.
	 *
	 * @param defValue the def value
	 * @return the string
	 */
	public String getString(String defValue) {
		// No type check is made, so text of any xsi:type is returned as it is.
		return (text != null) ? text : defValue;
	}

	/**
	 * Gets the psf value type.
	 *
	 * @return the type
	 */
	public PsfValueType getType() {
		return PsfValueType.nameValueOf(xsiType);
	}

	// -------------------------------------------------------------------------
	// General methods
	// -------------------------------------------------------------------------

	/**
	 * Extracts the string value if of the specified type, otherwise returns
	 * the default value.
	 *
	 * @param valueType the value type
	 * @param defValue the def value
	 * @return the value string
	 */
	public String getValueString(PsfValueType valueType, String defValue) {
		String result = defValue;
		// A null valueType gives defValue even when text is present.
		if ((text != null) && (valueType != null)) {
			switch (valueType) {

			// Pull the string of the desired type from the string source
			case Integer:
			case Qname:
			case String:
				// The type match ignores case, unlike nameValueOf, so "XS:STRING" is accepted
				// here.
				if ((xsiType != null) && xsiType.equalsIgnoreCase(valueType.toString())) {
					result = text;
				}
				break;

			// Don't care about the output type
			case UNKNOWN:
				// UNKNOWN means any type is accepted, so the text is returned even when xsiType is
				// null.
				result = text;
				break;
			}
		}
		return result;
	}
}
