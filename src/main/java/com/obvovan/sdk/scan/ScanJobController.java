package com.obvovan.sdk.scan;

import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.socket.scan.ScanImage;

import java.io.File;

/**
 * The {@code ScanJobController} class is a callback class for a {@link ScanJob}.
 */
public abstract class ScanJobController extends Callback {
	/**
	 * May be null; it is only stored and returned.
	 */
	private File mFolderPath = null;
	
	public ScanJobController(File folderPath) {	
		mFolderPath = folderPath;
	}
	
	/**
	 * Provides the output folder to receive the image data of the scanned page.
	 * @return The {@code File} object specified as the output folder of a {@link ScanJob} object.
	 */
	public File getOutputFolder() {		
		return mFolderPath;
	}

	/**
	 * Notifies the end of reading operation of all contents of the document to be processed.
	 */
	public abstract void onAllOfPagesCompleted();

	/**
	 * Default is a no-op; override to receive corner positions found by a corner scan, per page.
	 */
	public void onCornerReadToFile(ScanImage.ImageCornerInfo cornerArea, int currentPage) {
		// Do nothing
	}
	
	/**
	 * Notifies the reading of the image of the specified number of pages to the file.
	 * @param filename The filename of the page image upon completion of reading to file.
	 * @param currentPage The number of pages to complete reading to file.
	 */
	public abstract void onImageReadToFile(String filename, int currentPage);
}
