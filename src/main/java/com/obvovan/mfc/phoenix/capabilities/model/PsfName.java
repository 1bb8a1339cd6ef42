package com.obvovan.mfc.phoenix.capabilities.model;

import com.obvovan.mfc.phoenix.XmlBase;
import com.google.api.client.util.Key;

import collectionutil.EnumLookup;
import collectionutil.NameFilter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the PSF elements that carry a qualified name attribute, such as "psk:PageResolution".
 */
public class PsfName extends XmlBase implements NameFilter.NamedItem {

    /** The qualified name, kept in its raw XML form. */
    @Key("@name")
    protected String name;

    @Override
    public String getNameString() {
        return name;
    }

    /**
     * The enum value whose toString equals the name, or defValue when none matches.
     */
    public <E extends Enum<E>> E getNameEnum(E[] values, E defValue) {
        // Matches on toString, not name(), so an enum can match qualified names like
        // "psk:PageResolution".
        return EnumLookup.valueOfOrDefault(values, name, defValue);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject result = new JSONObject();
        // Only the name is written, and a null name removes the key; fields a subclass adds appear
        // only if it overrides this.
        result.put("name", name);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof PsfName))
            return false;
        if (!super.equals(obj))
            return false;
        PsfName other = (PsfName) obj;
        return name != null ? name.equals(other.name) : other.name == null;
    }

    @Override
    public int hashCode() {
        // Same field as equals, so equal names hash alike.
        return 31 * super.hashCode() + (name != null ? name.hashCode() : 0);
    }
}
