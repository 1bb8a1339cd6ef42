package com.obvovan.mfc.phoenix.capabilities;

import com.obvovan.mfc.phoenix.vcards.PhoneBookType;

/**
 * Capabilities a device reports through Phoenix; a part the device lacks is null.
 */
public interface Capabilities {
    FaxCaps getFax();

    ConstrainedCaps getAddressBook();

    /**
     * May be null even when an address book exists but holds no phone book of that type.
     */
    PhoneBookCaps getPhoneBook(PhoneBookType type);
}
