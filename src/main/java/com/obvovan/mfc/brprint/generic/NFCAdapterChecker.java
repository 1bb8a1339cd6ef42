/*
 * Reports whether the device has NFC hardware; getDefaultAdapter returns null when it has none.
 */
package com.obvovan.mfc.brprint.generic;

import android.content.Context;
import android.nfc.NfcAdapter;

public class NFCAdapterChecker {

    public static boolean isExist(Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

}
