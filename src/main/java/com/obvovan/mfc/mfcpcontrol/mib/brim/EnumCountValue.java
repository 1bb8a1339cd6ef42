/*
 * Count value that also carries an enum type chosen by its id through an Id2EnumMap. parse is
 * inherited and fills only the count; the type changes only when setId is called, which stores the
 * id and then looks up the matching enum in the map. Until then the type is the map's unknown
 * entry.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

public class EnumCountValue<TYPE extends Enum<TYPE>> extends CountValue {

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="fields">

    private final Id2EnumMap<TYPE> idMap;

    /**
     * Set from the map on every setId, so it tracks the last id given rather than anything read by
     * parse.
     */
    @Getter(value = AccessLevel.PUBLIC)
    @Setter(value = AccessLevel.PACKAGE)
    @Accessors(chain = true)
    private TYPE type;

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="setters">

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="private static method">

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="constructors">

    EnumCountValue(Id2EnumMap<TYPE> idMap) {
        // The map must be non-null, as the next step dereferences it.
        this.idMap = idMap;
        this.type = this.idMap.getUnknown();
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="package scope methods">

    @Override
    EnumCountValue<TYPE> setId(int id) {
        // The base setter runs first so getId and getType stay in step; the override keeps the
        // chained return typed as this class.
        super.setId(id);

        TYPE type = this.idMap.get(id);
        setType(type);

        return this;
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="override">

    @Override
    public String toString() {
        // Adds type after count; describe wraps with EnumCountValue only when this object is
        // exactly that class.
        String message = super.toString();
        Object value = getType();
        message += ", type=" + value;
        return describe(EnumCountValue.class, this, message);
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
}
