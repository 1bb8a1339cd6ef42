/*
 * Chooses setting type ids from the runtime class of the wrapped device and, for any other device,
 * from the printer model its connector reports. An EsDevice gets a scan-oriented list with
 * resolution, image quality and output format. NfcDevice and inkjet printers get the longest list,
 * which adds margins and borderless. NoDevice, laser printers and failed lookups share a shorter
 * print list without margins. The instanceof tests run in order, so a device matching several
 * takes the first branch, and each returned list is a fixed-size Arrays.asList view.
 */
package com.obvovan.mfc.brprint.v2.ui.setting;

import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.gcp.descriptor.CDD.Color;
import com.obvovan.mfc.gcp.descriptor.CDD.Copies;
import com.obvovan.mfc.gcp.descriptor.CDD.Duplex;
import com.obvovan.mfc.gcp.descriptor.CDD.Margins;
import com.obvovan.mfc.gcp.descriptor.CDD.MediaSize;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.printer.PrinterModelType;

import java.util.Arrays;
import java.util.List;

public class DeviceCapabilityProvider implements CapabilityProvider {

	DeviceBase device;
	
	public DeviceCapabilityProvider(DeviceBase device) {
		this.device = device;
	}
	
	@Override
	public List<Integer> getCapabilities() {
		if (device instanceof EsDevice) {
			return Arrays.asList(
					SettingUtility.getTypeId(MediaSize.class),
					SettingUtility.getTypeId(Copies.class),
					SettingUtility.getTypeId(ScanResolutionSetting.class),
					SettingUtility.getTypeId(ImageQualitySetting.class),
					SettingUtility.getTypeId(DensitySetting.class),
					SettingUtility.getTypeId(OutputFormatSetting.class));
		} else if (device instanceof NfcDevice) {
			// The NfcDevice list has the same entries in the same order as the inkjet list below.
			return Arrays.asList(
					SettingUtility.getTypeId(MediaSize.class),
					SettingUtility.getTypeId(Copies.class),
					SettingUtility.getTypeId(DensitySetting.class),
					SettingUtility.getTypeId(MarginsSetting.class),
					SettingUtility.getTypeId(Margins.class),
					SettingUtility.getTypeId(Color.class),
					SettingUtility.getTypeId(Duplex.class),
					SettingUtility.getTypeId(DensitySetting.class),
					SettingUtility.getTypeId(ContrastSetting.class),
					SettingUtility.getTypeId(BrightnessSetting.class),
					SettingUtility.getTypeId(SharpnessSetting.class),
					SettingUtility.getTypeId(BorderlessSetting.class)
				);
		} else if (device instanceof NoDevice) {
			// The NoDevice list has the same entries as the laser and fallback lists below.
			return Arrays.asList(
					SettingUtility.getTypeId(MediaSize.class),
					SettingUtility.getTypeId(Copies.class),
					SettingUtility.getTypeId(DensitySetting.class),
					SettingUtility.getTypeId(Color.class),					
					SettingUtility.getTypeId(Duplex.class),
					SettingUtility.getTypeId(DensitySetting.class),
					SettingUtility.getTypeId(ContrastSetting.class),
					SettingUtility.getTypeId(BrightnessSetting.class),
					SettingUtility.getTypeId(SharpnessSetting.class)
				);
		} else {

			// The model defaults to laser, so a non-Wi-Fi device or a null connector falls through
			// to the non-inkjet list.
			PrinterModelType printerModel = PrinterModelType.PRINT_LASER;
			try {
				IConnector connector = device.getConnector();
				if (connector != null && device instanceof WifiDevice) {
					printerModel = connector.getDevice().printer.modelType;
				}
			} catch (NullPointerException e) {
				return Arrays.asList(
						SettingUtility.getTypeId(MediaSize.class),
						SettingUtility.getTypeId(Copies.class),
						SettingUtility.getTypeId(DensitySetting.class),
						SettingUtility.getTypeId(Color.class),
						SettingUtility.getTypeId(Duplex.class),
						SettingUtility.getTypeId(DensitySetting.class),
						SettingUtility.getTypeId(ContrastSetting.class),
						SettingUtility.getTypeId(BrightnessSetting.class),
						SettingUtility.getTypeId(SharpnessSetting.class)
						);
			}

			// Because equals is called on the constant, a null modelType simply selects the
			// non-inkjet list.
			if (PrinterModelType.PRINT_INKJET.equals(printerModel)) {
				return Arrays.asList(
						SettingUtility.getTypeId(MediaSize.class),
						SettingUtility.getTypeId(Copies.class),
						SettingUtility.getTypeId(DensitySetting.class),
						SettingUtility.getTypeId(MarginsSetting.class),
						SettingUtility.getTypeId(Margins.class),
						SettingUtility.getTypeId(Color.class),
						SettingUtility.getTypeId(Duplex.class),
						SettingUtility.getTypeId(DensitySetting.class),
						SettingUtility.getTypeId(ContrastSetting.class),
						SettingUtility.getTypeId(BrightnessSetting.class),
						SettingUtility.getTypeId(SharpnessSetting.class),
						SettingUtility.getTypeId(BorderlessSetting.class)
					);
			} else {
				return Arrays.asList(
						SettingUtility.getTypeId(MediaSize.class),
						SettingUtility.getTypeId(Copies.class),
						SettingUtility.getTypeId(DensitySetting.class),
						SettingUtility.getTypeId(Color.class),
						SettingUtility.getTypeId(Duplex.class),
						SettingUtility.getTypeId(DensitySetting.class),
						SettingUtility.getTypeId(ContrastSetting.class),
						SettingUtility.getTypeId(BrightnessSetting.class),
						SettingUtility.getTypeId(SharpnessSetting.class)
					);
			}
		}
	}

}
