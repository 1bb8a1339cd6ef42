package com.obvovan.mfc.phoenix.capabilities.model;

import lookup.EnumLookup;
import lookup.NameMatchFilter;

/**
 * Filter that adds a case-insensitive type check on top of the name match.
 */
public class TypeMatchFilter<TITEM> extends NameMatchFilter<TITEM> implements EnumLookup.Filter<TITEM> {

    private final String type;

    public TypeMatchFilter(String name, String type) {
        super(name);
        this.type = type;
    }

    // Accepts items passing the base filter whose type equals the given one, ignoring case.
    @Override
    public boolean matches(TITEM item) {
        if (!super.matches(item)) {
            return false;
        }

        // Items reaching this cast must be EnumLookup.TypedItem with a String type, or a
        // ClassCastException is thrown.
        return ((String) ((EnumLookup.TypedItem) item).getType()).equalsIgnoreCase(type);
    }
}
