/*
 * Maps each AutoPowerOffTime creation outcome to a fixed numeric id from 20600 to 20604, which
 * getId returns.
 */
package com.obvovan.sdk.lmprinter.printerconfig;

/** 
 * Possible errors while creating an AutoPowerOffTime.
 */
public enum AutoPowerOffTime$CreateResult$ErrorCode {
    Success(20600),
    Unsupported(20601),
    UnsupportedFunctionInsteadUseCreateWithMinutes(20602),
    UnsupportedFunctionInsteadUseCreateWithMinutesLegacy(20603),
    InvalidValue(20604);
    
    /**
     * Set once by the constructor, so an outcome's id never changes.
     */
    private final int id;

    private AutoPowerOffTime$CreateResult$ErrorCode(int id) {
        this.id = id;
    }

    public final int getId()
    {
        return id;
    }
}
