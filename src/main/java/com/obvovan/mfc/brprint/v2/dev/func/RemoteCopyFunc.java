package com.obvovan.mfc.brprint.v2.dev.func;

import static validation.Checks.requireNonNull;

import android.view.View;

import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.saveload.SerializeOption;

import java.util.UUID;

/**
 * Copy made by the device with settings chosen on the phone: shown only for a Wi-Fi device (not
 * NFC) that reported remote copy capabilities, the case in which CopyFunc hides itself.
 */
@SerializeOption(serialize = false)
public class RemoteCopyFunc extends FuncBase {

    public static final UUID UUID_SELF =
            requireNonNull(UUID.fromString("bd7c3f10-4ec2-11e4-916c-0800200c9a66"));

    public RemoteCopyFunc() {
        super.setUuid(UUID_SELF);
    }

    private void updateVisibility(DeviceBase device) {
        if (device instanceof WifiDevice && !(device instanceof NfcDevice)
                && ((WifiDevice) device).getRemoteCopyCapabilities() != null) {
            super.setVisibility(View.VISIBLE);
        } else {
            super.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onDeviceChanged(DeviceBase newDevice) {
        // The base class runs first. The return value reports only its change, not a change in
        // visibility.
        final boolean isChanged = super.onDeviceChanged(newDevice);
        updateVisibility(newDevice);
        return isChanged;
    }
}
