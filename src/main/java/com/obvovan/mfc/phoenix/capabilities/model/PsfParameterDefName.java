package com.obvovan.mfc.phoenix.capabilities.model;

import collectionutil.EnumLookup;

/**
 *
 * Define the various PSF names assigned to each parameter.
 *
 */
enum PsfParameterDefName {

    /**
     * UNKNOWN maps to an empty string so that a lookup with no match has a fallback that matches
     * no real qualified name.
     */
    UNKNOWN(""),
    RecordId("bdi:RecordId"),
    ContactIndex("bdi:ContactIndex"),
    Name("bdi:Name"),
    SortString("bdi:SortString"),
    PhoneNumber("bdi:PhoneNumber"),
    EmailAddress("bdi:EmailAddress"),
    PageScalingScale("psk:PageScalingScale"),
    DocumentCopiesAllPage("psk:DocumentCopiesAllPage");

    // -------------------------------------------------------------------------
    // Static methods
    // -------------------------------------------------------------------------

    /**
     * Name value of.
     *
     * @param nameToFind the name to find
     * @return the psf parameter def name
     */
    static PsfParameterDefName nameValueOf(String nameToFind) {
        // Matching uses the qualified XML strings, and any name that is absent or unmatched gives
        // UNKNOWN rather than null.
        return EnumLookup.valueOfOrDefault(values(), nameToFind, UNKNOWN);
    }

    // -------------------------------------------------------------------------
    // Members and constructor
    // -------------------------------------------------------------------------

    /** The name value. */
    private final String nameValue;

    /**
     * Instantiates a new psf parameter def name.
     *
     * @param nameValue the name value
     */
    PsfParameterDefName(String nameValue) {
        this.nameValue = nameValue;
    }

    // -------------------------------------------------------------------------
    // Test methods
    // -------------------------------------------------------------------------

    /**
     * Checks if is this entry is a 'UNKNOWN' entry.
     *
     * @return true, if is unknown
     */
    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    /* (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        // Returns the qualified XML name, which findAll and getNameEnum rely on for matching.
        // Changing this breaks those lookups.
        return nameValue;
    }

	/**
	 * Returns the values without this entry.
     *
     * @return the psf parameter def names
	 */
	public PsfParameterDefName[] withoutValues() {
		// Gives every constant except this one, for example UNKNOWN.withoutValues() lists the
		// eight real names.
		return EnumLookup.removeValue(values(), this);
	}
}
