package com.obvovan.mfc.brprint.v2.ui.setting;

import com.obvovan.mfc.brprint.v2.dev.DeviceBase;

/**
 * Settings shown when printing a document, chosen by its file type.
 */
public class PrintDocumentVisibility extends FileTypeCapabilityProvider {

	public enum FileType {
		Pdf,
		Excel,
		Others,
	}

	/**
	 * The device is not passed on. Only the file type picks the settings.
	 */
	public PrintDocumentVisibility(DeviceBase device, FileType fileType) {
		super(fileType);
	}
}
