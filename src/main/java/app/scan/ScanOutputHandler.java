/*
 * Receives a ScanJob's output: its file is passed to the image processor's controller, and ScanJob
 * calls onFileSaved for each saved page and onScanComplete once the scan command succeeds.
 */
package app.scan;

import com.obvovan.sdk.common.Callback;

import java.io.File;

import scandata.ScanData;

public abstract class ScanOutputHandler extends Callback
{
    private File outputFile;

    public ScanOutputHandler(File outputFile)
    {
        this.outputFile = outputFile;
    }

    public File getOutputFile()
    {
        return this.outputFile;
    }

    public abstract void onFileSaved(String output, int page);

    public abstract void onScanComplete();

    public abstract void onPageData(ScanData.PageInfo pageData, int isEnd);
}
