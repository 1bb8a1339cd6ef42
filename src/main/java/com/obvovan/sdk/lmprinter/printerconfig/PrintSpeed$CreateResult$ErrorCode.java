/*
 * Maps each PrintSpeed creation outcome to a fixed numeric id from 20700 to 20702, which getId
 * returns.
 */
package com.obvovan.sdk.lmprinter.printerconfig;

/** 
 * Possible errors while creating a PrintSpeed.
 */
public enum PrintSpeed$CreateResult$ErrorCode {
    Success(20700),
    Unsupported(20701),
    InvalidValue(20702);
    
    private final int id;

    private PrintSpeed$CreateResult$ErrorCode(int id) {
        this.id = id;
    }

    public final int getId()
    {
        return id;
    }
}
