package com.obvovan.mfc.phoenix.capabilities;

import com.obvovan.mfc.phoenix.vcards.PhoneBookType;

/**
 * Capabilities of one phone book of the device; each getter returns defValue when the device does
 * not describe that field.
 */
public interface PhoneBookCaps extends ConstrainedCaps {
    /**
     * May be null; BdiPhoneBook returns null for a type and name pair it does not know.
     */
    PhoneBookType getPhoneBookType();

    ScaleCaps getRecordIdCaps(ScaleCaps defValue);

    PhoneNameCaps getNameCaps(PhoneNameCaps defValue);

    PhoneNameCaps getSortStringCaps(PhoneNameCaps defValue);
}
