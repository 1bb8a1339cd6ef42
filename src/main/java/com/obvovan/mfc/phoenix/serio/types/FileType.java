/*
 * Lists the scan file types and maps wire strings and capability enums onto them, with UNKNOWN as
 * the fallback for unrecognised text.
 */
package com.obvovan.mfc.phoenix.serio.types;

import collectionutil.EnumLookup;

import java.util.Iterator;
import java.util.List;

public enum FileType {

	/**
	 * ファイルタイプ
	 */
	UNKNOWN(""),
	TIFF,
	JPEG,
	PDF,
	XPS;

	public static FileType valueOfSerio(String value)
	{
		return EnumLookup.valueOfOrDefault(values(), value, UNKNOWN);
	}

	public static <E extends Enum<E>> FileType[] valuesOfCaps(List<E> caps)
	{
		if (caps == null) {
			return new FileType[0];
		}
		FileType[] self = new FileType[caps.size()];
		int i = 0;
		for (Enum<?> cap : caps) {
			// Matches by constant name, so each capability must share a name with a FileType
			// constant; otherwise Enum.valueOf throws IllegalArgumentException.
			self[i++] = FileType.valueOf(cap.name());
		}
		return self;
	}

	private final String nameValue;

	FileType() { nameValue = name(); }

	FileType(final String pNameValue) { nameValue = pNameValue; }

	public String getDataType() {
		return "xs:string";
	}

	@Override
	public String toString() {
		return nameValue;
	}
}
