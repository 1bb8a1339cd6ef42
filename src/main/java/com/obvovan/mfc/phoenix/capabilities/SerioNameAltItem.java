package com.obvovan.mfc.phoenix.capabilities;

import com.obvovan.mfc.phoenix.capabilities.types.Constrained;

/**
 * One capability option: the value by its own name, its alternate value and its constraint.
 */
public class SerioNameAltItem<E extends Enum<E>> {
    private final E serioName;
    private final E serioAlt;
    private final Constrained constrained;

    /**
     * All fields are final and set only here, so an item cannot change after it is built.
     */
    public SerioNameAltItem(E serioName, E serioAlt, Constrained constrained) {
        this.serioName = serioName;
        this.serioAlt = serioAlt;
        this.constrained = constrained;
    }
}
