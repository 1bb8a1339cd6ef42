/*
 * Runs in the background and feeds each printable job, in list order, to a piped virtual printer
 * between startPrinter and endPrinter. It publishes a running count as progress. Returning the
 * item list signals success. On cancellation or any thrown error, the error is stored in the error
 * field and null is returned.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.print;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterException;

import app.print.source.PipedVirtualPrinter;
import app.print.source.PrintableJob;

import java.io.FileNotFoundException;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import validation.Checks;

public class ImagePrintPreviewTask<DEST_V extends PrintableJob> extends com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask<Void, List<DEST_V>> {
    @NonNull
    private static final String TAG = "" + ImagePrintPreviewTask.class.getSimpleName();

    public static interface ResultCallback {
        /**
         * @param success 成功していればtrue
         */
        public void onFinished(boolean success);
    }

    private final List<DEST_V> items;

    private final PipedVirtualPrinter listener;


    @Getter(AccessLevel.PROTECTED)
    @Setter(AccessLevel.PROTECTED)
    @Nullable
    private Throwable error = null;

    public ImagePrintPreviewTask(PipedVirtualPrinter listener, List<DEST_V> items) {
        super();
        this.items = items;
        this.listener = listener;
        AppLog.debug(TAG, "ImagePrintPreviewTaskBase");
    }

    @Override
    protected List<DEST_V> doInBackground(Void... params) {
        // The progress maximum is the item count, and the dialog is shown only when
        // getProgressStyle() is non-zero.
        setProgressStyle2(items.size());
        if (0 != getProgressStyle()) {
            showProgressWhenReady();
        }

        PipedVirtualPrinter listener = this.listener;

        try {
            listener.startPrinter();

            int count = 0;
            for (PrintableJob item : items) {
                // Cancellation is checked before each item and raised as a
                // VirtualPrinterException, so it takes the same error path and endPrinter is not
                // called.
                if (isCancelled()) {
                    throw new VirtualPrinterException("isCancelled() found break.");
                }
                listener.addImage(Checks.requireNonNull(item));
                // The published count is 1-based, e.g. 3 after the third item is added.
                publishProgress(++count);
            }

            listener.endPrinter();
            return items;
        } catch (FileNotFoundException e) {
            error = e;
        } catch (OutOfMemoryError e) {
            error = e;
        } catch (VirtualPrinterException e) {
            error = e;
        } catch (Throwable e) {
            TheApp.logThrowable(TAG, e);
            error = e;
        }

        return null;
    }
}
