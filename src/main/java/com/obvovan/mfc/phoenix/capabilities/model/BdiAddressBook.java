/*
 * Maps the bdi:AddressBook element of the capabilities reply onto a constraint attribute and a
 * list of phone books, and serves type lookups and JSON output over them. The constraint is kept
 * as the raw attribute string and turned into a Constrained only when read, so equals and hashCode
 * compare raw strings. ConstrainedHelper reads the phone book list directly, and it may copy the
 * address book's constraint into books or remove books from that list.
 */
package com.obvovan.mfc.phoenix.capabilities.model;

import com.obvovan.mfc.phoenix.XmlBase;
import com.obvovan.mfc.phoenix.capabilities.ConstrainedCaps;
import com.obvovan.mfc.phoenix.capabilities.types.Constrained;
import com.obvovan.mfc.phoenix.vcards.PhoneBookType;
import com.google.api.client.util.Key;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The bdi:AddressBook capability: the phone books the device keeps.
 */
public class BdiAddressBook extends XmlBase implements ConstrainedCaps {

    /**
     * The leading @ binds the XML attribute rather than a child element; null when the attribute
     * is absent.
     */
    @Key("@bdi:constrained")
    private String constrained;

    /**
     * Holds the repeated bdi:PhoneBook children and stays null when there are none, a case the
     * methods below allow for.
     */
    @Key("bdi:PhoneBook")
    private List<BdiPhoneBook> phoneBookList;

    @Override
    public Constrained getConstrained() {
        return Constrained.nameValueOf(constrained);
    }

    public List<BdiPhoneBook> getPhoneBookList() {
        return phoneBookList;
    }

    /**
     * The first phone book of the given type, or null.
     */
    public BdiPhoneBook getPhoneBook(PhoneBookType type) {
        // Returning early on a null type keeps books whose type is unrecognised (getPhoneBookType
        // null) from matching.
        if (phoneBookList == null || type == null) {
            return null;
        }
        // When several books share a type, the first in document order wins; null entries are
        // skipped.
        for (BdiPhoneBook book : phoneBookList) {
            if (book != null && type == book.getPhoneBookType()) {
                return book;
            }
        }
        return null;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject result = new JSONObject();
        Constrained value = getConstrained();
        // An unrestricted address book writes JSON null under the constraint key rather than the
        // UNKNOWN name.
        result.put(jsonKey(Constrained.class), value.isUnknown() ? null : value.name());
        JSONArray books = new JSONArray();
        // A missing list still yields an empty array, so the phone book key is always written.
        if (phoneBookList != null) {
            for (BdiPhoneBook book : phoneBookList) {
                books.put(book.toJSONObject());
            }
        }
        result.put(jsonKey(BdiPhoneBook.class), books);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BdiAddressBook)) return false;
        if (!super.equals(o)) return false;
        BdiAddressBook that = (BdiAddressBook) o;
        if (constrained != null ? !constrained.equals(that.constrained) : that.constrained != null) return false;
        return phoneBookList != null ? phoneBookList.equals(that.phoneBookList) : that.phoneBookList == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (constrained != null ? constrained.hashCode() : 0);
        result = 31 * result + (phoneBookList != null ? phoneBookList.hashCode() : 0);
        return result;
    }
}
