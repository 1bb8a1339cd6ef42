package com.obvovan.mfc.phoenix.capabilities;

/**
 * Range and length limits of one parameter; each getter returns defValue when the device gives no
 * value.
 */
public interface ScaleCaps extends CapsBase {
    int getMinValue(int defValue);

    int getMaxValue(int defValue);

    int getMinLength(int defValue);

    int getMaxLength(int defValue);

    /**
     * The device's default for the parameter; defValue is the caller's fallback when even that is
     * absent.
     */
    int getDefaultValue(int defValue);
}
