/*
 * Percent entry that also turns its id into an enum constant, through the supplied Id2EnumMap,
 * each time the id is set.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

public class BrIMValuePercentWithType<TYPE extends Enum<TYPE>> extends BrIMValuePercent {
    private final Id2EnumMap<TYPE> ID2TYPE;
    private TYPE type;

    public TYPE getType() {
        return type;
    }

    BrIMValuePercentWithType<TYPE> setType(TYPE type) {
        this.type = type;
        return this;
    }

    BrIMValuePercentWithType(final Id2EnumMap<TYPE> id2type) {
        this.ID2TYPE = id2type;
        // Starts at the map's unknown constant, so the type is defined even before any id is set.
        this.type = id2type.getUnknown();
    }

    @Override
    BrIMValuePercentWithType<TYPE> setId(int id) {
        super.setId(id);
        // The base id is stored first, and then the type is looked up from that same id, so the
        // two always agree.
        this.setType(this.ID2TYPE.get(id));
        return this;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append(super.toString())
                .append(", type=")
                .append(this.getType());
        return TOSTRING_WRAP(BrIMValuePercentWithType.class, this, text.toString());
    }
}
