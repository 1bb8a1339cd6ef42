/*
 * Count entry that also turns its id into an enum constant, through the supplied Id2EnumMap, each
 * time the id is set.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

public class BrIMValueCountWithType<TYPE extends Enum<TYPE>> extends BrIMValueCount {
    private final Id2EnumMap<TYPE> ID2TYPE;

    private TYPE type;

    public TYPE getType() {
        return type;
    }

    BrIMValueCountWithType<TYPE> setType(TYPE type) {
        this.type = type;
        return this;
    }

    BrIMValueCountWithType(final Id2EnumMap<TYPE> id2type) {
        this.ID2TYPE = id2type;
        // Starts at the map's unknown constant, so the type is defined even before any id is set.
        this.type = id2type.getUnknown();
    }

    @Override
    BrIMValueCountWithType<TYPE> setId(int id) {
        super.setId(id);
        // Updating the type here keeps it in step with the id, so callers only set the id.
        // Whatever the map returns for that id becomes the type.
        this.setType(this.ID2TYPE.get(id));
        return this;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append(super.toString())
                .append(", type=")
                .append(this.getType());
        return TOSTRING_WRAP(BrIMValueCountWithType.class, this, text.toString());
    }
}
