/*
 * Callback receiving status strings forwarded by HandOverController.notifyListener during a
 * hand-over.
 */
package com.obvovan.mfc.handover;

public interface HandOverStatusListener {
    void onStatus(String status);
}
