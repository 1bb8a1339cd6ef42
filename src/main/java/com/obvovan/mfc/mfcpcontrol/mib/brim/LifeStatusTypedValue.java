/*
 * Life-status value that also carries an enum type chosen by its id through an Id2EnumMap. The
 * status itself is parsed by EnumValue and mapped against the list LifeStatusValue holds, while
 * setId records the id and then looks up the type. Both constructors start the type at the map's
 * unknown entry; they differ only in which status list the parent uses.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * LifeStatusValue with an additional TYPE resolved from the id.
 * @param <TYPE> enum type mapped from the id.
 */
public class LifeStatusTypedValue<TYPE extends Enum<TYPE>> extends LifeStatusValue {

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="fields">

    private final Id2EnumMap<TYPE> idMap;

    /**
     * Kept in step with the id by setId; parse does not change it.
     */
    @Getter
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

    public LifeStatusTypedValue(Id2EnumMap<TYPE> idMap) {
        // The implicit LifeStatusValue() call runs first, so this form matches codes against every
        // LifeStatus constant.
        this.idMap = idMap;
        this.type = idMap.getUnknown();
    }

    /**
     * The given list limits which LifeStatus entries mapValue can return for this object.
     */
    public LifeStatusTypedValue(Id2EnumMap<TYPE> idMap, List<LifeStatus> values) {
        super(values);
        this.idMap = idMap;
        this.type = idMap.getUnknown();
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="package scope methods">

    @Override
    LifeStatusTypedValue<TYPE> setId(int id) {
        // The base setter runs first so the id and type agree; the chained return stays typed as
        // this class.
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
        // type follows the id and canDisplay text, and value is not added here; describe wraps
        // only when this is the exact runtime class.
        String message = super.toString();
        Object value = getType();
        message += ", type=" + value;
        return describe(LifeStatusTypedValue.class, this, message);
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
}
