package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * A page count of one cartridge colour. The device clears the entry's flag when the count is not
 * valid.
 */
public class PageCountValue extends EnumCountValue<CMYK> {
    PageCountValue(Id2EnumMap<CMYK> idMap) {
        super(idMap);
    }

    public CMYK getColor() {
        return getType();
    }

    public int getValue() {
        return getCount();
    }

    /**
     * Check this before getValue: with the flag cleared, the count is not a usable page number.
     */
    public boolean isValid() {
        return isCanDisplay();
    }

    @Override
    public String toString() {
        return describe(PageCountValue.class, this, super.toString());
    }
}
