package com.obvovan.mfc.phoenix.capabilities;

import com.obvovan.mfc.phoenix.capabilities.types.CharacterType;

/**
 * Limits of a name or sort string field of a phone book.
 */
public interface PhoneNameCaps extends CapsBase {
    int getMaxLength(int defValue);

    /**
     * No defValue here, unlike getMaxLength, so an implementation must choose its own value when
     * the device gives none.
     */
    CharacterType getCharacterType();
}
