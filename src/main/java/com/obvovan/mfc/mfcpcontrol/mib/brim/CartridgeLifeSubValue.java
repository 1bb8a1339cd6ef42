package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * Remaining life in percent of a cartridge, second reading.
 */
public class CartridgeLifeSubValue extends LifeValue<CMYK> {
    /**
     * Package-private; the id map decides which colour the entry is.
     */
    CartridgeLifeSubValue(Id2EnumMap<CMYK> idMap) {
        super(idMap);
    }

    @Override
    public String toString() {
        return describe(CartridgeLifeSubValue.class, this, super.toString());
    }
}
