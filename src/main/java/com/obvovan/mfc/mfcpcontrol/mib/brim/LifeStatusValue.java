/*
 * Enum value whose codes map to LifeStatus entries chosen from a candidate list held per object.
 * Both constructors set value to LifeStatus.UNKNOWN, and EnumValue.parse later replaces it with
 * what mapValue returns for the parsed code.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import java.util.Arrays;
import java.util.List;

public class LifeStatusValue extends EnumValue<LifeStatus> {

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="fields">

    protected List<LifeStatus> values;

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="setters">

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="private static method">

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="constructors">

    LifeStatusValue() {
        // Arrays.asList gives a fixed-size list view over the array, holding every constant in
        // declaration order.
        this.values = Arrays.asList(LifeStatus.values());
        super.setValue(LifeStatus.UNKNOWN);
    }

    LifeStatusValue(List<LifeStatus> values) {
        // The list is stored as given, not copied, so later changes to it by the caller affect
        // mapping.
        this.values = values;
        super.setValue(LifeStatus.UNKNOWN);
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="package scope methods">

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="override">

    @Override
    protected LifeStatus mapValue(int code) {
        // The parsed code and this object's list are passed to valueOfMibValue, which picks the
        // entry.
        return LifeStatus.valueOfMibValue(code, this.values);
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
}
