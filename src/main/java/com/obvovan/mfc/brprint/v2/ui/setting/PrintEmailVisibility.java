package com.obvovan.mfc.brprint.v2.ui.setting;

import com.obvovan.mfc.brprint.v2.dev.DeviceBase;

/**
 * Settings shown when printing an e-mail: the print settings of the device.
 */
public class PrintEmailVisibility extends DeviceCapabilityProvider {

	/**
	 * Text is the only e-mail type, so every e-mail gets one list.
	 */
	public enum EmailType {
		Text,
	}

	public PrintEmailVisibility(DeviceBase device, EmailType emailType) {
		super(device);
	}
}
