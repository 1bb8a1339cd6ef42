/*
 * Maps character-type option strings with the bdi: prefix to constants, with UNKNOWN as the
 * default for lookups; toString returns the prefixed string, so a constant's name and its text
 * differ.
 */
package com.obvovan.mfc.phoenix.capabilities.types;

import collectionutil.EnumLookup;

public enum CharacterType {
    /*
    bdi:AllCharacters
    bdi:HalfWidth
    bdi:AlphaNumeric
    bdi:AllCharactersNonConversion
     */
    UNKNOWN(""),
    AlphaNumeric("bdi:AlphaNumeric"),
    AllCharacters("bdi:AllCharacters"),
    HalfWidth("bdi:HalfWidth"),
    AllCharactersNonConversion("bdi:AllCharactersNonConversion");

    private final String bdiString;
    CharacterType(String bdiString) {
        this.bdiString = bdiString;
    }

    public static CharacterType nameValueOf(String s) {
        return EnumLookup.valueOfOrDefault(CharacterType.values(), s, UNKNOWN);
    }

    @Override
    public String toString() {
        return bdiString;
    }

    public boolean isUnknown() {
         return this == UNKNOWN;
    }

    /**
     * Hands a fresh values() array and this constant to EnumLookup.removeValue.
     */
    public CharacterType[] withoutValues() {
        return EnumLookup.removeValue(CharacterType.values(), this);
    }
}
