/*
 * Implements Capabilities for a device with no reported parts: each getter returns null, which the
 * Capabilities contract reads as an absent part, so callers take their no-fax and no-address-book
 * paths.
 */
package com.obvovan.mfc.phoenix;

import com.obvovan.mfc.phoenix.capabilities.Capabilities;
import com.obvovan.mfc.phoenix.capabilities.ConstrainedCaps;
import com.obvovan.mfc.phoenix.capabilities.FaxCaps;
import com.obvovan.mfc.phoenix.capabilities.PhoneBookCaps;
import com.obvovan.mfc.phoenix.vcards.PhoneBookType;

/**
 * Capabilities of a device that reported none: every part is absent.
 */
public class NullCapabilities implements Capabilities {

    @Override
    public FaxCaps getFax() {
        return null;
    }

    @Override
    public ConstrainedCaps getAddressBook() {
        return null;
    }

    @Override
    public PhoneBookCaps getPhoneBook(PhoneBookType type) {
        // Null for every type, including a null type.
        return null;
    }
}
