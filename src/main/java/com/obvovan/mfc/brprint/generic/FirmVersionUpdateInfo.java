package com.obvovan.mfc.brprint.generic;

import com.obvovan.mfc.firmupdate.FirmVersionInfo;
import com.obvovan.mfc.firmupdate.NewVersionInfo;

import lombok.Getter;
import lombok.Setter;

/**
 * What the app remembers of the firmware check of the current device (saved as
 * settings/firmversion.json): the device's firmware, the newer one found, whether an update is
 * pending, when the server was last asked, and which notices were already shown.
 */
@Getter
@Setter
public class FirmVersionUpdateInfo {

    /**
     * Both version fields stay null until a check has filled them; Lombok generates the accessors.
     */
    private FirmVersionInfo firmversionInfo = null;
    private NewVersionInfo newVersionInfo = null;
    private boolean firmVersionHasUpdate = false;
    /**
     * Milliseconds of the last server check. 0 means never, which isCheckDue always treats as due.
     */
    private long lastCheckVersionTime = 0;
    private boolean currentDeviceFirmVerChecked = false;
    private boolean hasFirmUpdateStatusAlreadyShows = false;
    private boolean hasFirmUpdateDialogOnTopAlreadyShows = false;
}
