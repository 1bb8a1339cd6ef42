/*
 * Receives the outcome of a MibReadThread run: validated device information or a
 * MibCheckException.
 */
package com.obvovan.mfc.firmupdate;

public interface MibCheckListener {
    public void onResult(FirmVersionInfo info);
    public void onError(MibCheckException exception);
}
