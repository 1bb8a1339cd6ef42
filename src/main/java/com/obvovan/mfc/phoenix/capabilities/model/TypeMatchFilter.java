package com.obvovan.mfc.phoenix.capabilities.model;

import collectionutil.EnumLookup;
import collectionutil.NameFilter;

/**
 * Filter that adds a case-insensitive type check on top of the name match.
 */
public class TypeMatchFilter<TITEM> extends NameFilter<TITEM> implements EnumLookup.ItemPredicate<TITEM> {

    private final String type;

    public TypeMatchFilter(String name, String type) {
        super(name);
        this.type = type;
    }

    // Accepts items passing the base filter whose type equals the given one, ignoring case.
    @Override
    public boolean test(TITEM item) {
        if (!super.test(item)) {
            return false;
        }

        // Items reaching this cast must be EnumLookup.Typed with a String type, or a
        // ClassCastException is thrown.
        return ((String) ((EnumLookup.Typed) item).getType()).equalsIgnoreCase(type);
    }
}
