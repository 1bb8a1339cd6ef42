/*
 * Stands in for a fax-send device: the capability description comes from a bundled JSON asset, and
 * submit runs the normal PJL-building task with an empty send step. submit starts that task, waits
 * for it, and turns its error into a ResponseFeed with error code 1 or a success with code 0.
 * Nothing reaches a device, and cancel does nothing.
 */
package com.obvovan.mfc.brprint.v2.dev.fax.tx;

import android.content.Context;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.GenericPrinterAdapter;
import com.obvovan.mfc.brprint.v2.dev.GenericTaskProgressListener;
import com.obvovan.mfc.brprint.v2.dev.print.ImagePdfContent;
import com.obvovan.mfc.brprint.v2.dev.print.Printers;
import com.obvovan.mfc.brprint.v2.dev.print.ResponseFeed;
import com.obvovan.mfc.brprint.v2.dev.print.SubmitParams;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;

import java.io.IOException;

/**
 * Adapter for printer (repository)
 */
public class StubFaxTxAdapter implements GenericPrinterAdapter {
    /**
     * Builds the PJL into the cache directory like a real send, but send does nothing,
     * so nothing leaves the device.
     */
    private static class WritePjlToCacheTask extends SendFaxPjlTaskBase {
        /**
         * Passes the cache directory, print ticket and image paths straight to the base task.
         */
        WritePjlToCacheTask(final String cacheDir,
                            final CJT.PrintTicketSection print,
                            final String[] data) {
            super(cacheDir, print, data);
        }

        @Override
        void send() {
        }
    }

    /**
     * Used only to load the stub capability asset.
     */
    private Context context;

    public StubFaxTxAdapter(final Context context) {
        this.context = context;
    }

    /**
     * Gets device discrimtor.
     *
     * @return the device discrimtor
     */
    public Printers getDeviceDescriptor() throws IOException {
        // Returns a new, empty Printers on every call.
        return new Printers();
    }

    /**
     * Gets printer description section.
     *
     * @return the printer description section
     * @throws IOException
     */
    public CDD.PrinterDescriptionSection getPrinterDescriptionSection() throws IOException {
        // Both the loaded description and its printer section must be non-null, or checkNotNull
        // fails.
        return Preconditions.checkNotNull(Preconditions.checkNotNull(GcpDescHelper
                .loadCdd(context, "stub/cdd_fullspec_fax_send.json")).getPrinter());
    }

    /**
     * submit method
     *
     * @param params using JobTicket and ImagePdfContent
     * @return response feed imformation
     * @throws InterruptedException
     */
    public ResponseFeed submit(final SubmitParams params, final GenericTaskProgressListener delegate)
            throws InterruptedException {
        // Content must be an ImagePdfContent; null fails the instanceof test too, so both cases
        // throw IllegalArgumentException.
        if (params.getContent() == null || !(params.getContent() instanceof ImagePdfContent)) {
            throw new IllegalArgumentException("params=null or content != FaxImageContent");
        }

        // A job ticket without a print section fails here, before any task is created.
        CJT.PrintTicketSection print = Preconditions.checkNotNull(params.getCloudJobTicket().getPrint());
        String[] files = makeDatas(Preconditions.checkNotNull((ImagePdfContent) params.getContent()));
        String cashDir = "" + TheDir.FaxTxFunc.getDir().getPath();

        final WritePjlToCacheTask task = new WritePjlToCacheTask(cashDir, print, files);
        // Starting and then joining makes submit synchronous. An interrupt while waiting surfaces
        // as InterruptedException to the caller.
        task.start();
        synchronized (task) {
            task.join();
        }

        final ResponseFeed response = new ResponseFeed();

        // Every error maps to code 1 with the exception's message; unlike the Wi-Fi adapter, no
        // task-specific code is used.
        final Exception e = task.getError();
        if (e != null) {
            response.success = false;
            response.message = e.getMessage();
            response.errorCode = 1;
        } else {
            response.success = true;
            response.message = "";
            response.errorCode = 0;
        }
        return response;
    }

    /**
     * getFilePathArray method
     *
     * @param content
     * @return String[]
     */
    private String[] makeDatas(ImagePdfContent content) {
        // Keeps the list order, so page order in the PJL follows jpegFileList. An empty list gives
        // an empty array.
        int size = content.jpegFileList.size();
        String[] fileList = new String[size];
        for (int index = 0; index < size; index++) {
            fileList[index] = content.jpegFileList.get(index).getAbsolutePath();
        }
        return fileList;
    }

    /**
     * Job Cancel
     */
    @Override
    public void cancel() {
    }
}
