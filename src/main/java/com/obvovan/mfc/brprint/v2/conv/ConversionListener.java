package com.obvovan.mfc.brprint.v2.conv;

import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * Listener for conversion result.
 */
public interface ConversionListener {

    /**
     * onStart is expected before any onResult for a job.
     */
    void onStart();
    void onResult(PrinterSettingsInfo result);
    void onFinish();

    /**
     * Called by a job to open an output stream for a page.
     *
     * @param page A page number that is the target page to print.
     *
     * @return An output stream which will be opened for a resulting stream for a page
     */
    public OutputStream openPageStream(int page) throws FileNotFoundException;

    /**
     * Called by a job when a page was saved.
     *
     * @param success A value indicating whether this page was successfully saved
     * @param page A page number that this page is assigned
     */
    public void onPageSaved(boolean success, int page);
}
