/*
 * Maps the Atom feed of received faxes onto a list of entries. The namespace dictionary makes Atom
 * the default namespace, so the unprefixed entry key binds to Atom entry elements, and it
 * registers bf for the fax keyword elements inside them.
 */
package com.obvovan.mfc.phoenix.fax;

import com.obvovan.mfc.phoenix.XmlRootElement;
import com.google.api.client.util.Key;
import com.google.api.client.xml.XmlNamespaceDictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed of received faxes (GET /phoenix/faxes/rx/index), one entry per fax; the same document
 * is sent back to mark entries as read.
 */
public class FaxFeed extends XmlRootElement {
    public static final XmlNamespaceDictionary NAMESPACE_DICTIONARY = new XmlNamespaceDictionary();
    static {
        NAMESPACE_DICTIONARY.set("", "http://www.w3.org/2005/Atom");
        NAMESPACE_DICTIONARY.set("bf", "http://schemas.obvovan.info/mfc/controller/phx/2013/04/faxkeywords");
    }

    /**
     * Starts empty rather than null, so a newly built feed can be filled through getFaxEntryList;
     * setFaxEntryList may still store null, which equals and hashCode allow for.
     */
    @Key("entry")
    private List<FaxEntry> faxEntryList = new ArrayList<FaxEntry>();

    public List<FaxEntry> getFaxEntryList() {
        return faxEntryList;
    }

    /**
     * Returns this so a feed can be built in one expression before it is sent.
     */
    public FaxFeed setFaxEntryList(List<FaxEntry> value) {
        faxEntryList = value;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FaxFeed)) return false;
        if (!super.equals(o)) return false;
        FaxFeed that = (FaxFeed) o;
        return faxEntryList != null ? faxEntryList.equals(that.faxEntryList) : that.faxEntryList == null;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (faxEntryList != null ? faxEntryList.hashCode() : 0);
    }
}
