/*
 * Percent value that also carries an enum type chosen by its id through an Id2EnumMap. parse is
 * inherited from PercentValue and fills only the percent; setId records the id and then looks up
 * the type, which starts as the map's unknown entry. CmykPercentValue builds on this and rescales
 * the percent.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

public class PercentEnumValue<TYPE extends Enum<TYPE>> extends PercentValue {

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="fields">

    private final Id2EnumMap<TYPE> idMap;

    /**
     * Changes only through setId or its own package setter, never through parse.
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

    PercentEnumValue(Id2EnumMap<TYPE> idMap) {
        // A null map fails here, since it is dereferenced at once.
        this.idMap = idMap;
        this.type = this.idMap.getUnknown();
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="package scope methods">

    @Override
    PercentEnumValue<TYPE> setId(int id) {
        // The base setter runs first so getId and getType agree; the override keeps the chained
        // return typed as this class.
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
        // For a CmykPercentValue, describe returns the text unwrapped here and the subclass adds
        // its own name.
        String message = super.toString();
        Object value = getType();
        message += ", type=" + value;
        return describe(PercentEnumValue.class, this, message);
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
}
