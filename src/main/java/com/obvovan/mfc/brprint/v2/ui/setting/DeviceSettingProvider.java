package com.obvovan.mfc.brprint.v2.ui.setting;

import com.obvovan.mfc.brprint.v2.dev.DeviceBase;

/**
 * The device's print settings (the DeviceCapabilityProvider list), used for photos.
 */
public class DeviceSettingProvider extends DeviceCapabilityProvider {

	/**
	 * Adds nothing to DeviceCapabilityProvider. The subclass only names the photo case.
	 */
	public DeviceSettingProvider(DeviceBase device) {
		super(device);
	}
}
