/*
 * Returns media size and file type ids, and adds the PDF option id only when the file type given
 * to the constructor is Pdf.
 */
package com.obvovan.mfc.brprint.v2.ui.setting;

import com.obvovan.mfc.gcp.descriptor.CDD.MediaSize;

import java.util.Arrays;
import java.util.List;

public class FileTypeCapabilityProvider implements CapabilityProvider {

	/**
	 * The constructor always replaces the Excel initializer, possibly with null. Because the check
	 * uses ==, a null type takes the two-entry branch.
	 */
	PrintDocumentVisibility.FileType fileType = PrintDocumentVisibility.FileType.Excel;

	public FileTypeCapabilityProvider(PrintDocumentVisibility.FileType film) {
		fileType = film;
	}

	@Override
	public List<Integer> getCapabilities() {
		if (PrintDocumentVisibility.FileType.Pdf == fileType) {
			return Arrays.asList(
					SettingUtility.getTypeId(MediaSize.class),
					SettingUtility.getTypeId(FileTypeSetting.class),
					SettingUtility.getTypeId(PdfOptionSetting.class));
		}
		else {
			return Arrays.asList(
					SettingUtility.getTypeId(MediaSize.class),
					SettingUtility.getTypeId(FileTypeSetting.class));
		}
	}

}
