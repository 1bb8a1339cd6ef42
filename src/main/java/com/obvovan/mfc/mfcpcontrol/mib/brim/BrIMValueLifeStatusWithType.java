/*
 * Life-status entry that also turns its id into an enum constant, through the supplied Id2EnumMap,
 * each time the id is set. The second constructor hands its status list to the parent constructor.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

import java.util.List;

public class BrIMValueLifeStatusWithType<TYPE extends Enum<TYPE>> extends BrIMValueLifeStatus {
    private final Id2EnumMap<TYPE> ID2TYPE;
    private TYPE type;

    public TYPE getType() {
        return type;
    }

    BrIMValueLifeStatusWithType<TYPE> setType(TYPE type) {
        this.type = type;
        return this;
    }

    public BrIMValueLifeStatusWithType(final Id2EnumMap<TYPE> id2type) {
        super();
        this.ID2TYPE = id2type;
        // Both constructors start the type at the map's unknown constant, so an entry whose id was
        // never set reports that constant rather than null.
        this.type = id2type.getUnknown();
    }

    public BrIMValueLifeStatusWithType(final Id2EnumMap<TYPE> id2type, List<LifeStatus> lifeStatusList) {
        super(lifeStatusList);
        this.ID2TYPE = id2type;
        this.type = id2type.getUnknown();
    }

    @Override
    BrIMValueLifeStatusWithType<TYPE> setId(int id) {
        // super.setId runs first so the base id is stored before the type is looked up from the
        // same id.
        super.setId(id);
        this.setType(this.ID2TYPE.get(id));
        return this;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append(super.toString())
                .append(", type=")
                .append(this.getType());
        // The class name is added here only when this object is exactly this class, which keeps a
        // subclass's own wrapper from being doubled.
        return TOSTRING_WRAP(BrIMValueLifeStatusWithType.class, this, text.toString());
    }
}
