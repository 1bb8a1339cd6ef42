/*
 * Maps the root element of the capabilities reply onto its fax and address book parts, and exposes
 * them through Capabilities with the concrete model types as return types. The namespace
 * dictionary supplies the prefixes that the @Key names use, so it has to be given to the XML
 * parser that reads this document. ConstrainedHelper uses the setters to drop a part by setting it
 * to null, after which the getters report that part as absent.
 */
package com.obvovan.mfc.phoenix.capabilities.model;

import com.obvovan.mfc.phoenix.XmlRootElement;
import com.obvovan.mfc.phoenix.capabilities.Capabilities;
import com.obvovan.mfc.phoenix.vcards.PhoneBookType;
import com.google.api.client.util.Key;
import com.google.api.client.xml.XmlNamespaceDictionary;

/**
 * Root of the GET /phoenix/capabilities reply: the fax and address book capabilities.
 */
public class MfpCapabilities extends XmlRootElement implements Capabilities {
    public static final XmlNamespaceDictionary NAMESPACE_DICTIONARY = new XmlNamespaceDictionary();
    static {
        NAMESPACE_DICTIONARY.set("bdi", "http://schemas.obvovan.info/mfc/controller/phx/2013/04/devicekeywords");
        NAMESPACE_DICTIONARY.set("psf", "http://schemas.microsoft.com/windows/2003/08/printing/printschemaframework");
        NAMESPACE_DICTIONARY.set("psk", "http://schemas.microsoft.com/windows/2003/08/printing/printschemakeywords");
        NAMESPACE_DICTIONARY.set("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        NAMESPACE_DICTIONARY.set("xs", "http://www.w3.org/2001/XMLSchema");
        // Registers the empty alias for the empty namespace, which the unprefixed keys such as
        // @type and @name rely on.
        NAMESPACE_DICTIONARY.set("", "");
    }

    @Key("bdi:Fax")
    private BdiFax fax;

    @Key("bdi:AddressBook")
    private BdiAddressBook addressBook;

    @Override
    public BdiFax getFax() {
        return fax;
    }

    public void setFax(BdiFax value) {
        fax = value;
    }

    @Override
    public BdiAddressBook getAddressBook() {
        return addressBook;
    }

    public void setAddressBook(BdiAddressBook value) {
        addressBook = value;
    }

    @Override
    public BdiPhoneBook getPhoneBook(PhoneBookType type) {
        // Null both when there is no address book and when no book in it has the type.
        return addressBook != null ? addressBook.getPhoneBook(type) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MfpCapabilities)) return false;
        if (!super.equals(o)) return false;
        MfpCapabilities that = (MfpCapabilities) o;
        if (fax != null ? !fax.equals(that.fax) : that.fax != null) return false;
        return addressBook != null ? addressBook.equals(that.addressBook) : that.addressBook == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (fax != null ? fax.hashCode() : 0);
        result = 31 * result + (addressBook != null ? addressBook.hashCode() : 0);
        return result;
    }
}
