package com.obvovan.mfc.phoenix.capabilities.model;

import com.google.api.client.util.Key;

import collectionutil.EnumLookup;
import collectionutil.NameFilter;

import java.util.List;

/**
 * The Class PsfScoredProperty.
 */
public class PsfScoredProperty extends PsfName {

    // -------------------------------------------------------------------------
    // Static methods
    // -------------------------------------------------------------------------

    /**
     * Find all named in list.
     *
     * @param list the list
     * @param name the name
     * @return the list
     */
    public static List<PsfScoredProperty> findAll(List<PsfScoredProperty> list, String name) {
        List<PsfScoredProperty> result = null;
        // A null list or name gives null rather than an empty list. findFirstOf also checks both
        // arguments itself before calling this.
        if ((list != null) && (name != null)) {
            result = EnumLookup.filter(list,
                    new NameFilter<PsfScoredProperty>(name));
        }
        return result;
    }

    /**
     * Find first member named in list.
     *
     * @param list the list
     * @param name the name
     * @return the scored property
     */
    public static PsfScoredProperty findFirstOf(List<PsfScoredProperty> list, String name) {
        PsfScoredProperty result = null;
        if ((name != null) && (list != null)) {
            List<PsfScoredProperty> props = findAll(list, name);
            // Null and empty are treated alike, and only the first match counts.
            if ((props != null) && (!props.isEmpty())) {
                result = props.get(0);
            }
        }
        return result;
    }

    // -------------------------------------------------------------------------
    // XML members
    // -------------------------------------------------------------------------

    /** The psf value */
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
        if (!(obj instanceof PsfScoredProperty))
            return false;
        if (!super.equals(obj))
            return false;
        PsfScoredProperty other = (PsfScoredProperty) obj;
        if (psfValue == null) {
            if (other.psfValue != null)
                return false;
        } else if (!psfValue.equals(other.psfValue))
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
        return result;
    }

    // -------------------------------------------------------------------------
    // Getters
    // -------------------------------------------------------------------------

    /**
     * Gets the value.
     *
     * @param defValue the def value
     * @return the psf value
     */
    public PsfValue getPsfValue(PsfValue defValue) {
        // The default is returned only when no psf:Value element was bound. An element that is
        // present but empty is returned as it is.
        return (psfValue != null) ? psfValue : defValue;
    }

}
