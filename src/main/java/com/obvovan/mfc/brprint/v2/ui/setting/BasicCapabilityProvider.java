/*
 * Returns a fixed, device-independent list of three setting type ids, in order media size, duplex
 * and scan destination, each obtained from SettingUtility.getTypeId.
 */
package com.obvovan.mfc.brprint.v2.ui.setting;

import com.obvovan.mfc.gcp.descriptor.CDD.Duplex;
import com.obvovan.mfc.gcp.descriptor.CDD.MediaSize;

import java.util.Arrays;
import java.util.List;

public class BasicCapabilityProvider implements CapabilityProvider {

	@Override
	public List<Integer> getCapabilities() {
		return Arrays.asList(
				SettingUtility.getTypeId(MediaSize.class),
				SettingUtility.getTypeId(Duplex.class),
				SettingUtility.getTypeId(ScanDestinationSetting.class));
	}

}
