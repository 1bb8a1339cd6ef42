package app.firmwareupdate;

import com.obvovan.mfc.firmupdate.MibCheckException;

/**
 * Callback interface for an firmware update check
 */
public interface FirmwareUpdateListener {
    /**
     * @param firmwareVersion The firmware version read from the device
     */
    public void onSuccess(String firmwareVersion);

    /**
     * Occurs if any error occurred
     * @param e The exception detailing the problem
     */
    public void onError(MibCheckException e);
}
