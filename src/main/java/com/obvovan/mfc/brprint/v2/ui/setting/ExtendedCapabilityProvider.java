/*
 * Returns a fixed, device-independent list of eleven setting type ids. Of the providers here, only
 * this one includes staple and watermark, placed between density and margins. The order of the
 * arguments is the order callers receive.
 */
package com.obvovan.mfc.brprint.v2.ui.setting;

import com.obvovan.mfc.gcp.descriptor.CDD.Color;
import com.obvovan.mfc.gcp.descriptor.CDD.Copies;
import com.obvovan.mfc.gcp.descriptor.CDD.Duplex;
import com.obvovan.mfc.gcp.descriptor.CDD.MediaSize;

import java.util.Arrays;
import java.util.List;

public class ExtendedCapabilityProvider implements CapabilityProvider {

	@Override
	public List<Integer> getCapabilities() {
		return Arrays.asList(
				SettingUtility.getTypeId(MediaSize.class),
				SettingUtility.getTypeId(Copies.class),
				SettingUtility.getTypeId(Duplex.class),
				SettingUtility.getTypeId(Color.class),
				SettingUtility.getTypeId(DensitySetting.class),
				SettingUtility.getTypeId(StapleSetting.class),
				SettingUtility.getTypeId(WatermarkSetting.class),
				SettingUtility.getTypeId(MarginsSetting.class),
				SettingUtility.getTypeId(ContrastSetting.class),
				SettingUtility.getTypeId(BrightnessSetting.class),
				SettingUtility.getTypeId(SharpnessSetting.class));
	}

}
