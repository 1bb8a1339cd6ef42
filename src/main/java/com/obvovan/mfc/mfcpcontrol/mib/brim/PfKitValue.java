/*
 * A ColorStatusValue keyed by PFKTYPE, given the Pfkit factory's six-id map and the statuses from
 * LifeStatus.getStatusOkAndReplace().
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

public class PfKitValue extends ColorStatusValue<PFKTYPE> {
    public PfKitValue(Id2EnumMap<PFKTYPE> decMap) {
        super(decMap, LifeStatus.getStatusOkAndReplace());
    }

    @Override
    public String toString() {
        return describe(PfKitValue.class, this, super.toString());
    }
}
