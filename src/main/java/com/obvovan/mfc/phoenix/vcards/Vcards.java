/*
 * Maps a phone book document: the ba:model attribute and a list of vcard elements, in the vCard
 * 4.0 namespace with ba for the address book keywords. The phone book type is not part of the XML;
 * it lives in a Local holder that the constructor installs, and setPhoneBookType copies it onto
 * each record present at that moment. This class's equals and hashCode add model and the records
 * to what super checks; the type is not compared here.
 */
package com.obvovan.mfc.phoenix.vcards;

import com.obvovan.mfc.phoenix.XmlBase;
import com.obvovan.mfc.phoenix.XmlRootElement;
import com.google.api.client.util.Key;
import com.google.api.client.xml.XmlNamespaceDictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of one phone book, as read from and written to the address book URLs.
 */
public class Vcards extends XmlRootElement {
    public static final XmlNamespaceDictionary NAMESPACE_DICTIONARY = new XmlNamespaceDictionary();
    static {
        NAMESPACE_DICTIONARY.set("", "urn:ietf:params:xml:ns:vcard-4.0");
        NAMESPACE_DICTIONARY.set("ba", "http://schemas.obvovan.info/mfc/controller/phx/2013/04/addressbookkeywords");
    }

    class Local extends XmlBase.LocalBase {
        PhoneBookType phoneBookType;
    }

    @Key("@ba:model")
    private String model;

    @Key("vcard")
    private List<Vcard> vcard = new ArrayList<Vcard>();

    public Vcards() {
        // Installs a Local so the casts in getPhoneBookType and setPhoneBookType find the
        // phoneBookType field.
        local = new Local();
    }

    public String getModel() {
        return model;
    }

    public List<Vcard> getVcard() {
        return vcard;
    }

    public PhoneBookType getPhoneBookType() {
        return ((Local) local).phoneBookType;
    }

    /**
     * The type is kept outside the XML; every record takes it too, since it decides which id
     * attribute a record uses.
     */
    public Vcards setPhoneBookType(PhoneBookType type) {
        ((Local) local).phoneBookType = type;
        // Only records already in the list get the type; a record added later through getVcard()
        // must be given it separately.
        if (vcard != null) {
            for (Vcard item : vcard) {
                item.setPhoneBookType(type);
            }
        }
        // Returning this lets the call be chained after construction.
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Vcards)) return false;
        if (!super.equals(o)) return false;
        Vcards that = (Vcards) o;
        if (model != null ? !model.equals(that.model) : that.model != null) return false;
        return vcard != null ? vcard.equals(that.vcard) : that.vcard == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (model != null ? model.hashCode() : 0);
        result = 31 * result + (vcard != null ? vcard.hashCode() : 0);
        return result;
    }
}
