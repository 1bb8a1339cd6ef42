/*
 * Contract for recognising which intents count as NFC intents.
 */
package com.obvovan.mfc.handover;

import android.content.Intent;

public interface NfcIntentFilter {
	boolean isNfcIntent(Intent intent);
}
