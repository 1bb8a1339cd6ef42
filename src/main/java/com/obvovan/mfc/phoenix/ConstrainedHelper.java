package com.obvovan.mfc.phoenix;

import com.obvovan.mfc.phoenix.capabilities.ConstrainedCaps;
import com.obvovan.mfc.phoenix.capabilities.model.BdiAddressBook;
import com.obvovan.mfc.phoenix.capabilities.model.BdiPhoneBook;
import com.obvovan.mfc.phoenix.capabilities.model.MfpCapabilities;
import com.obvovan.mfc.phoenix.capabilities.types.Constrained;

import java.util.Iterator;
import java.util.List;

/**
 * Applies the bdi:constrained marks of parsed capabilities.
 */
public class ConstrainedHelper {

    /**
     * The capabilities do not have the structure the helper works on.
     */
    public static class IllegalFormatException extends Exception {
        public IllegalFormatException(String message) {
            super(message);
        }
    }

    /**
     * A phone book without a constraint of its own takes the one of its address book, so a
     * restricted address book restricts every phone book in it.
     */
    public static void applyConstraints(MfpCapabilities caps) {
        BdiAddressBook addressBook = caps.getAddressBook();
        // Nothing to pass down when the address book is unrestricted or holds no phone books.
        if (addressBook == null || addressBook.getConstrained().isUnknown() || addressBook.getPhoneBookList() == null) {
            return;
        }
        for (BdiPhoneBook book : addressBook.getPhoneBookList()) {
            // A phone book's own constraint wins; only unknown ones take the address book's. Null
            // entries are skipped.
            if (book != null && book.getConstrained().isUnknown()) {
                book.setConstrained(addressBook.getConstrained());
            }
        }
    }

    /**
     * Drops every part whose constraint name is in the list, as if the device did not report it.
     */
    public static void removeConstrainedNodes(MfpCapabilities caps, List<String> constrainedNames) throws IllegalFormatException {
        // Null input is reported as a format error rather than a NullPointerException, so callers
        // handle one checked exception.
        if (caps == null || constrainedNames == null) {
            throw new IllegalFormatException("capabilities=" + caps + " names=" + constrainedNames);
        }
        // This changes caps: phone books keep the inherited constraint after this returns, which
        // alters their equals, hashCode and JSON.
        applyConstraints(caps);
        if (isRemoved(caps.getFax(), constrainedNames)) {
            caps.setFax(null);
        }
        BdiAddressBook addressBook = caps.getAddressBook();
        // A removed address book takes its phone books with it, so they are not checked one by
        // one.
        if (isRemoved(addressBook, constrainedNames)) {
            caps.setAddressBook(null);
        } else if (addressBook != null && addressBook.getPhoneBookList() != null) {
            // Iterator.remove avoids the ConcurrentModificationException that removing inside a
            // for-each loop would throw; the parsed list must allow removal.
            for (Iterator<BdiPhoneBook> it = addressBook.getPhoneBookList().iterator(); it.hasNext(); ) {
                if (isRemoved(it.next(), constrainedNames)) {
                    it.remove();
                }
            }
        }
    }

    private static boolean isRemoved(ConstrainedCaps caps, List<String> constrainedNames) {
        if (caps == null) {
            return false;
        }
        Constrained constrained = caps.getConstrained();
        // An unrestricted part is never removed, whatever the list holds.
        return !constrained.isUnknown() && constrainedNames.contains(constrained.toString());
    }
}
