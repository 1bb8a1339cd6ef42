package com.obvovan.sdk.print.pdl;

import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.print.PrintParameters;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Turns a job's page images into the data blocks of the printer's page description language.
 */
public abstract class PageDescriptionLanguageBuilder {

    private final Callback mCallback;
    /**
     * Volatile because cancel comes from a thread other than the one building.
     */
    private volatile boolean mCanceled = false;

    protected PageDescriptionLanguageBuilder(Printer printer, Callback callback) {
        this.mCallback = callback;
    }

    /** The builder for the printer. */
    public static PageDescriptionLanguageBuilder create(Printer printer, Callback callback) {
        // Every printer gets the same builder class here.
        return new PDLLabelJpegBuilder(printer, callback);
    }

    /** Builds the blocks and hands each one to the callback as soon as it is ready. */
    public void buildDataBlocks(Printer printer, PrintParameters parameters, List<File> files, File tempBaseDir, PrintDataBlockCreateCallback callback) throws IOException, OutOfMemoryException {
        buildDataBlocksInternal(printer, parameters, files, tempBaseDir, callback);
    }

    protected abstract void buildDataBlocksInternal(Printer printer, PrintParameters parameters, List<File> files, File tempBaseDir, PrintDataBlockCreateCallback callback) throws IOException, OutOfMemoryException;

    /** Stops the building at the next check. */
    public void cancel() {
        // Only sets the flag; a subclass has to poll isCanceled to stop.
        mCanceled = true;
    }

    protected boolean isCanceled() {
        return mCanceled;
    }

    /** Reports the progress of the building, in percent. */
    protected void notifyCreationProgress(int progress) {
        // Without a callback, progress is dropped.
        if (mCallback != null) mCallback.onProgress(progress);
    }
}
