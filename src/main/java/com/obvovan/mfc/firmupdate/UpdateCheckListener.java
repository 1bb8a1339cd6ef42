/*
 * Receives the outcome of a VersionCheckThread run: whether an update exists, with the parsed
 * reply, or a CheckException.
 */
package com.obvovan.mfc.firmupdate;

public interface UpdateCheckListener {
    public void onResult(boolean hasUpdate, NewVersionInfo newVersionInfo);
    public void onError(CheckException exception);
}
