/*
 * Page count of a cartridge whose CMYK colour comes from the id map; it overrides only toString,
 * which names this class.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * Pages a full cartridge yields by coverage.
 */
public class CoverageCartridgeMaxPageCount extends PageCountValue {
    CoverageCartridgeMaxPageCount(Id2EnumMap<CMYK> idMap) {
        super(idMap);
    }

    @Override
    public String toString() {
        return describe(CoverageCartridgeMaxPageCount.class, this, super.toString());
    }
}
