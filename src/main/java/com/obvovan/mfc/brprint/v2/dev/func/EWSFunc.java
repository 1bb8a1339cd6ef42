/*
 * Decides whether the web-settings entry appears: it is visible only for a Wi-Fi device that is
 * not an NFC device, has no phoenix adapter and has a connector, and the test is redone on every
 * device change after the base class has handled it.
 */
package com.obvovan.mfc.brprint.v2.dev.func;

import android.view.View;

import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.saveload.SerializeOption;
import com.obvovan.mfc.brprint.v2.ui.status.EWSActivity;

/**
 * Opens the device's web settings (EWSActivity) for a network device that has no status screen,
 * i.e. for which SettingFunc is hidden.
 */
@SerializeOption(serialize = false)
public class EWSFunc extends FuncBase {

    public EWSFunc() {
        super.setEntryActivityClass(EWSActivity.class);
    }

    private void updateVisibility(DeviceBase device) {
        // A Wi-Fi device with a null connector, or any NfcDevice even though it is also a
        // WifiDevice, gets GONE.
        if (device instanceof WifiDevice && !(device instanceof NfcDevice)
                && !device.hasPhoenixAdapter() && device.getConnector() != null) {
            super.setVisibility(View.VISIBLE);
        } else {
            super.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onDeviceChanged(DeviceBase newDevice) {
        final boolean isChanged = super.onDeviceChanged(newDevice);
        updateVisibility(newDevice);
        return isChanged;
    }
}
