/*
 * Makes the same EsDevice split as EsCapabilityProvider but puts ScanSizeSetting in neither list.
 */
package com.obvovan.mfc.brprint.v2.ui.setting;

import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.gcp.descriptor.CDD.Color;
import com.obvovan.mfc.gcp.descriptor.CDD.Copies;
import com.obvovan.mfc.gcp.descriptor.CDD.MediaSize;

import java.util.Arrays;
import java.util.List;

public class EsLiteCapabilityProvider implements CapabilityProvider {

    DeviceBase device;

    public EsLiteCapabilityProvider(DeviceBase device) {
        this.device = device;
    }

    @Override
    public List<Integer> getCapabilities() {
        // The EsDevice list matches DeviceCapabilityProvider's EsDevice list entry for entry.
        if (device instanceof EsDevice) {
            return Arrays.asList(
                    SettingUtility.getTypeId(MediaSize.class),
                    SettingUtility.getTypeId(Copies.class),
                    SettingUtility.getTypeId(ScanResolutionSetting.class),
                    SettingUtility.getTypeId(ImageQualitySetting.class),
                    SettingUtility.getTypeId(DensitySetting.class),
                    SettingUtility.getTypeId(OutputFormatSetting.class));
        } else {
            // Any other device, or a null one, gets seven ids with no duplex entry. Color is
            // placed right after copies.
            return Arrays.asList(
                    SettingUtility.getTypeId(MediaSize.class),
                    SettingUtility.getTypeId(Copies.class),
                    SettingUtility.getTypeId(Color.class),
                    SettingUtility.getTypeId(DensitySetting.class),
                    SettingUtility.getTypeId(ContrastSetting.class),
                    SettingUtility.getTypeId(BrightnessSetting.class),
                    SettingUtility.getTypeId(SharpnessSetting.class)
            );
        }
    }

}
