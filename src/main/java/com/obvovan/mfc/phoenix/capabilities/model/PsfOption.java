package com.obvovan.mfc.phoenix.capabilities.model;

import com.obvovan.mfc.phoenix.capabilities.types.Constrained;
import com.google.api.client.util.Key;

import collectionutil.EnumLookup;
import collectionutil.NameFilter;

import java.util.List;

/**
 * The Class PsfOption.
 */
public class PsfOption extends PsfName {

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
    static List<PsfOption> findAll(List<PsfOption> list, String name) {
        // Stays null when either argument is null, so callers must tell "no input" (null) apart
        // from "no match" (whatever EnumLookup.filter returns for zero hits).
        List<PsfOption> result = null;
        if ((list != null) && (name != null)) {
        	// Matching goes through NameMatcher on the raw name string, so the caller must pass
        	// the qualified form used in the XML.
        	result = EnumLookup.filter(list,
                    new NameFilter<PsfOption>(name));
        }
        return result;
    }

    /**
     * Find all named in list.
     *
     * @param list the list
     * @param name the name
     * @return the psf option
     */
    static PsfOption findFirstOf(List<PsfOption> list, String name) {
        PsfOption result = null;
        if ((name != null) && (list != null)) {
            List<PsfOption> options = findAll(list, name);
            // Both null and empty mean no match, and in either case the method returns null rather
            // than throwing.
            if ((options != null) && (!options.isEmpty())) {
                // Only the first match in list order is used, so duplicates after it are ignored.
                result = options.get(0);
            }
        }
        return result;
    }

    // -------------------------------------------------------------------------
    // XML members, stored in the raw XML formatting; the extraction
    // is performed using a specific getter
    // -------------------------------------------------------------------------

    /** The constrained. */
    @Key("@constrained")
    private String constrained;

    /** The bdi alternate. */
    @Key("@bdi:alternate")
    private String bdiAlternate;

    /** The bdi selected. */
    @Key("@bdi:selected")
    private boolean bdiSelected = false;

    /** The bdi resolution. */
    @Key("bdi:Resolution")
    private PsfLists bdiResolution;

    /** The psf scored property list. */
    @Key("psf:ScoredProperty")
    private List<PsfScoredProperty> psfScoredPropertyList;

    // -------------------------------------------------------------------------
    // Equality
    // -------------------------------------------------------------------------

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // The instanceof test means a subclass instance can compare equal to a PsfOption; any
        // subclass adding fields must keep that symmetric.
        if (this == obj)
            return true;
        if (!(obj instanceof PsfOption))
            return false;
        if (!super.equals(obj))
            return false;
        PsfOption other = (PsfOption) obj;
        if (isBdiSelected() != other.isBdiSelected())
            return false;
        if (getBdiAlternate() == null) {
            if (other.getBdiAlternate() != null)
                return false;
        } else if (!getBdiAlternate().equals(other.getBdiAlternate()))
            return false;
        // This compares the parsed Constrained values, not the raw attribute, so two different raw
        // strings that parse to the same value count as equal.
        if (getConstrained() == null) {
            if (other.getConstrained() != null)
                return false;
        } else if (!getConstrained().equals(other.getConstrained()))
            return false;
        if (getBdiResolution() == null) {
            if (other.getBdiResolution() != null)
                return false;
        } else if (!getBdiResolution().equals(other.getBdiResolution()))
            return false;
        if (getPsfScoredPropertyList() == null) {
            if (other.getPsfScoredPropertyList() != null)
                return false;
        } else if (!getPsfScoredPropertyList().equals(other.getPsfScoredPropertyList()))
            return false;
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
	 **/
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Every field compared in equals is hashed here in the same terms, including Constrained
        // through its getter; a field added to one method must be added to the other.
        result = prime * result + (isBdiSelected() ? 1 : 0);
        result = prime * result + (getBdiAlternate() != null ? getBdiAlternate().hashCode() : 0);
        result = prime * result + (getConstrained() != null ? getConstrained().hashCode() : 0);
        result = prime * result + (getBdiResolution() != null ? getBdiResolution().hashCode() : 0);
        result = prime * result + (getPsfScoredPropertyList() != null ? getPsfScoredPropertyList().hashCode() : 0);
        return result;
    }

    // -------------------------------------------------------------------------
    // Getters
    // -------------------------------------------------------------------------

    /**
     * Extract the bdiAlternate value into the provided enum list.
     *
     * @param values the values
     * @param defValue the def value
     * @return the bdi alternate enum
     */
    public Enum<?> getBdiAlternateEnum(Enum<?>[] values, Enum<?> defValue) {
        // The raw attribute is matched against the given enum values, and defValue stands in when
        // the attribute is absent or matches none.
        return EnumLookup.valueOfIgnoreCase(values, defValue, bdiAlternate);
    }

    /**
     * Gets the bdi alternate.
     *
     * @return the bdi alternate
     */
    public String getBdiAlternate() {
        return bdiAlternate;
    }

    /**
     * Returns the bdi alternate value if present, otherwise the default value.
     *
     * @param defValue the def value
     * @return the bdi alternate
     */
    String getBdiAlternate(String defValue) {
        return (bdiAlternate != null) ? bdiAlternate : defValue;
    }

    /**
     * Gets the bdi resolution.
     *
     * @return the bdi resolution
     */
    public PsfLists getBdiResolution() {
        return bdiResolution;
    }

    /**
     * Gets the constrained.
     *
     * @return the constrained
     */
    public Constrained getConstrained() {
        // The raw XML attribute is parsed on each call, and nothing is cached.
        return Constrained.nameValueOf(constrained);
    }

    /**
     * Gets the psf scored property list.
     *
     * @return the psf scored property list
     */
    public List<PsfScoredProperty> getPsfScoredPropertyList() {
        return psfScoredPropertyList;
    }

    /**
     * Checks if is bdi selected.
     *
     * @return true, if is bdi selected
     */
    public boolean isBdiSelected() {
        return bdiSelected;
    }
}
