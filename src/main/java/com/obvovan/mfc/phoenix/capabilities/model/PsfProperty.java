package com.obvovan.mfc.phoenix.capabilities.model;

import com.google.api.client.util.Key;

import collectionutil.EnumLookup;
import collectionutil.NameFilter;

import java.util.List;

/**
 * The Class PsfProperty.
 */
public class PsfProperty extends PsfName {

    // -------------------------------------------------------------------------
    // Static methods
    // -------------------------------------------------------------------------

	/**
	 * Find all named PsfPropertys.
	 *
	 * @param list the list
	 * @param name the name
	 * @return the list
	 */
    static List<PsfProperty> findAll(List<PsfProperty> list, String name) {
	    List<PsfProperty> result = null;
	    // A null list or name gives null, and findFirstOf and the getters below turn that into
	    // "not found".
	    if ((list != null) &&(name != null)) {
	    	result = EnumLookup.filter(list,
	                new NameFilter<PsfProperty>(name));
	    }
	    return result;
	}

    /**
	 * Find all named in list and return the first one, or null.
	 *
	 * @param list the list
	 * @param name the name
	 * @return the property
	 */
	static PsfProperty findFirstOf(List<PsfProperty> list, String name) {
		PsfProperty result = null;
		List<PsfProperty> props = findAll(list, name);
		if ((props != null) && (props.size() != 0)){
			result = props.get(0);
		}
		return result;
    }

	/**
	 * Get an integer from the list.
	 *
	 * @param list the list
	 * @param name the name
	 * @param defaultValue the default value
	 * @return the int
	 */
    static int getInt(List<PsfProperty> list, String name, int defaultValue) {
		PsfProperty property = PsfProperty.findFirstOf(list, name);
    	// The default applies both when the property is missing and when its value is absent or
    	// not a valid xs:integer.
    	return (property == null) ? defaultValue : property.getPsfValueInt(defaultValue);
    }

    /**
	 * Get a string from the list.
	 *
	 * @param list the list
	 * @param name the name
	 * @param defaultValue the default value
	 * @return the string
	 */
    static String getString(List<PsfProperty> list, String name, String defaultValue) {
		PsfProperty property = PsfProperty.findFirstOf(list, name);
    	// The default applies when the property is missing or has no text. No type check is made,
    	// so any typed value is returned as a string.
    	return (property == null) ? defaultValue : property.getPsfValueString(defaultValue);
    }

    // -------------------------------------------------------------------------
    // XML members
    // -------------------------------------------------------------------------

    /** The option list entries. */
    @Key("psf:Option")
    private List<PsfOption> psfOptionList;

    /** The value. */
    @Key("psf:Value")
    private PsfValue psfValue;

    // -------------------------------------------------------------------------
    // Equality
    // -------------------------------------------------------------------------

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof PsfProperty))
            return false;
        if (!super.equals(obj))
            return false;
        PsfProperty other = (PsfProperty) obj;
        if (psfValue == null) {
            if (other.psfValue != null)
                return false;
        } else if (!psfValue.equals(other.psfValue))
            return false;
        if (getPsfOptionList() == null) {
            if (other.getPsfOptionList() != null)
                return false;
        } else if (!getPsfOptionList().equals(other.getPsfOptionList()))
            return false;
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((psfValue == null) ? 0 : psfValue.hashCode());
        // Hashes the same two fields that equals compares, so the two methods stay consistent.
        result = prime * result + ((getPsfOptionList() == null) ? 0 : getPsfOptionList().hashCode());
        return result;
    }

    // -------------------------------------------------------------------------
    // Getters
    // -------------------------------------------------------------------------

    /**
	 * Gets the psf option list.
	 *
	 * @return the psf option list
	 */
    public List<PsfOption> getPsfOptionList() {
        return psfOptionList;
    }

    /**
	 * Gets an int value
	 *
	 * @param defValue the def value
	 * @return the psf value int
	 */
    public int getPsfValueInt(int defValue) {
        // The value must be typed xs:integer, or defValue is returned.
        return (psfValue != null) ? psfValue.getInt(defValue) : defValue;
    }

    /**
	 * Gets a string value
	 *
	 * @param defValue the def value
	 * @return the psf value string
	 */
    public String getPsfValueString(String defValue) {
        return (psfValue != null) ? psfValue.getString(defValue) : defValue;
    }
}
