package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * Pages a cartridge has left, counted by the coverage of the pages printed.
 */
public class CoverageLifePageCount extends PageCountValue {
    /**
     * Package-private; the id map decides which colour the count is for.
     */
    CoverageLifePageCount(Id2EnumMap<CMYK> idMap) {
        super(idMap);
    }

    @Override
    public String toString() {
        return describe(CoverageLifePageCount.class, this, super.toString());
    }
}
