/*
 * Maps color-mode keywords, which mix bdi: and psk: prefixes, to constants with UNKNOWN as the
 * lookup default, and converts a ColorMode by its constant name.
 */
package com.obvovan.mfc.phoenix.capabilities.types;

import com.obvovan.mfc.phoenix.serio.types.ColorMode;

import collectionutil.EnumLookup;

public enum PageOutputColor {

    UNKNOWN(""),
    Auto("bdi:Automatic"),
    Mono("psk:Monochrome"),
    Color("psk:Color"),
    Gray("psk:Grayscale");

    private final String nameValue;
    PageOutputColor(String nameValue) {
        this.nameValue = nameValue;
    }


    public static PageOutputColor nameValueOf(String s) {
        return EnumLookup.valueOfOrDefault(values(), s, UNKNOWN);
    }

    public static PageOutputColor valueOf(ColorMode colorMode) {
        // Uses Enum.valueOf by name, so a ColorMode whose name has no constant here throws
        // IllegalArgumentException, and a null one throws NullPointerException.
        return valueOf(colorMode.name());
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    @Override
    public String toString() {
        return nameValue;
    }

    public PageOutputColor[] withoutValues() {
        return EnumLookup.removeValue(values(), this);
    }
}
