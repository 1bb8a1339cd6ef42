package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * Remaining life in percent of an ink cartridge.
 */
public class CartridgeLife extends LifeValue<CMYK> {
    /**
     * Package-private; the id map decides which colour the entry is.
     */
    CartridgeLife(Id2EnumMap<CMYK> idMap) {
        super(idMap);
    }

    @Override
    public String toString() {
        return describe(CartridgeLife.class, this, super.toString());
    }
}
