package com.obvovan.mfc.phoenix.capabilities;

/**
 * Limits of a phone number field, with the symbols the device uses for pause and PBX.
 */
public interface PhoneNumberCaps extends ScaleCaps {
    String getPauseSymbol(String defValue);

    String getPBXSymbol(String defValue);
}
