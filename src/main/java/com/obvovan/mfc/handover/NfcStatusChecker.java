/*
 * Reports whether NFC can be used right now on this device.
 */
package com.obvovan.mfc.handover;

import android.content.Context;
import android.nfc.NfcAdapter;

/**
 * NFCの状態を確認
 */
public class NfcStatusChecker {
    public static boolean isNfcEnabled(Context context) {
        // getDefaultAdapter returns null on devices without NFC hardware, which yields false here
        // rather than an error.
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        return mNfcAdapter != null && mNfcAdapter.isEnabled();
    }

}
