/*
 * Returns a fixed list of eighteen setting type ids that ignores any device. It mixes print
 * entries such as copies, duplex, orientation, fit to page, page range and dpi with scan entries
 * such as scan size, color mode, resolution, image quality and output format, and ends with the
 * PDF option.
 */
package com.obvovan.mfc.brprint.v2.ui.setting;

import com.obvovan.mfc.gcp.descriptor.CDD.Color;
import com.obvovan.mfc.gcp.descriptor.CDD.Copies;
import com.obvovan.mfc.gcp.descriptor.CDD.Duplex;
import com.obvovan.mfc.gcp.descriptor.CDD.FitToPage;
import com.obvovan.mfc.gcp.descriptor.CDD.MediaSize;
import com.obvovan.mfc.gcp.descriptor.CDD.PageOrientation;

import java.util.Arrays;
import java.util.List;

public class FullCapabilityProvider implements CapabilityProvider {

	@Override
	public List<Integer> getCapabilities() {
		// Each id appears once, and callers receive them in exactly this order.
		return Arrays.asList(
				SettingUtility.getTypeId(MediaSize.class),
				SettingUtility.getTypeId(Copies.class),
				SettingUtility.getTypeId(Duplex.class),
				SettingUtility.getTypeId(Color.class),
				SettingUtility.getTypeId(DensitySetting.class),
				SettingUtility.getTypeId(MarginsSetting.class),
				SettingUtility.getTypeId(ScanSizeSetting.class),
                SettingUtility.getTypeId(ColorModeSetting.class),
                SettingUtility.getTypeId(ScanResolutionSetting.class),
                SettingUtility.getTypeId(ImageQualitySetting.class),
				SettingUtility.getTypeId(PageOrientation.class),
				SettingUtility.getTypeId(FitToPage.class),
				SettingUtility.getTypeId(PageRangeSetting.class),
				SettingUtility.getTypeId(DpiSetting.class),
				SettingUtility.getTypeId(ContrastSetting.class),
				SettingUtility.getTypeId(BrightnessSetting.class),
				SettingUtility.getTypeId(OutputFormatSetting.class),
				SettingUtility.getTypeId(PdfOptionSetting.class)
            );
	}

}
