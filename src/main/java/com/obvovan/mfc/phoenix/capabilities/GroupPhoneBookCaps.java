package com.obvovan.mfc.phoenix.capabilities;

/**
 * A phone book of groups, whose records link to entries of other phone books.
 */
public interface GroupPhoneBookCaps extends PhoneBookCaps {
}
