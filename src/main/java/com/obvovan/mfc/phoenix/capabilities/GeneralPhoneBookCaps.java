package com.obvovan.mfc.phoenix.capabilities;

/**
 * A phone book of dial entries, whose records hold phone numbers and e-mail addresses.
 */
public interface GeneralPhoneBookCaps extends PhoneBookCaps {
    ScaleCaps getContactIndex(ScaleCaps defValue);

    /**
     * PhoneNumberCaps is a ScaleCaps, so a number field also carries range and length limits.
     */
    PhoneNumberCaps getPhoneNumberCaps(PhoneNumberCaps defValue);

    ScaleCaps getEmailAddressCaps(ScaleCaps defValue);
}
