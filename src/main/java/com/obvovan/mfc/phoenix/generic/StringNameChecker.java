/*
 * Tests whether a list element's getNameString() value equals a fixed name, ignoring case, for use
 * as an EnumLookup item predicate. Null elements and elements that don't implement
 * StringNameInterface never match.
 */
package com.obvovan.mfc.phoenix.generic;

import collectionutil.EnumLookup;

public class StringNameChecker<T> implements EnumLookup.ItemPredicate<T> {

    public interface StringNameInterface {
        public String getNameString();
    }

    private final String mName;

    @Override
    public boolean test(T element) {
        boolean equal = false;
        if (element == null) {
            return false;
        }
        if (!(element instanceof StringNameInterface)) {
            return false;
        }
        StringNameInterface sni = (StringNameInterface)element;
        String name = sni.getNameString();
        // A null name never matches; for example "Red" matches "RED".
        if (name != null && name.equalsIgnoreCase(mName)) {
            equal = true;
        }
        return equal;
    }

    public StringNameChecker(String name) {
        if(name == null) {
            throw new NullPointerException( "args name=null" );
        }
        mName = name;
    }

}
