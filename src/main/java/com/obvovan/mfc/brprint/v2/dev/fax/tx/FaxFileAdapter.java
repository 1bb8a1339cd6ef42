/*
 * Adapts the fax-send pipeline to GenericPrinterAdapter without a live device. submit turns the
 * job's image files into a PJL fax file under the fax transmit directory by running a
 * FileFaxSendTask on its own thread. It blocks until that thread ends, then maps the task's error
 * to a SubmitResponse. Capabilities come from a fixed CDD description, and the device descriptor
 * is a new empty PrinterDescriptor.
 */
package com.obvovan.mfc.brprint.v2.dev.fax.tx;

import app.evlatra.ImageFileContent;
import app.evlatra.PrinterDescriptor;
import app.evlatra.SubmitParams;
import app.evlatra.SubmitResponse;

import android.content.Context;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.dev.DeviceCallback;
import com.obvovan.mfc.brprint.v2.dev.GenericPrinterAdapter;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;

import static validation.Checks.requireNonNull;

import java.io.IOException;

public class FaxFileAdapter implements GenericPrinterAdapter {

    /**
     * Runs the shared bitmap-to-MH-to-PJL steps of SendFaxPjlTaskBase on its own thread.
     */
    private static class FileFaxSendTask extends SendFaxPjlTaskBase {

        FileFaxSendTask(String outputDir, CJT.PrintTicketSection printTicketSection, String[] bmpPaths) {
            super(outputDir, printTicketSection, bmpPaths);
        }

        @Override
        void send() {

        }
    }

    private Context context;

    public FaxFileAdapter(Context context) {
        this.context = context;
    }

    /**
     * Collects absolute paths in list order. The task tries to delete each of these files when it
     * ends, whether or not it succeeded.
     */
    private String[] toPaths(final ImageFileContent content) {
        final int count = content.jpegFileList.size();
        final String[] buffer = new String[count];
        for (int i = 0; i < count; i++) {
            buffer[i] = content.jpegFileList.get(i).getAbsolutePath();
        }
        return buffer;
    }

    @Override
    public PrinterDescriptor getDeviceDescriptor() {
        return new PrinterDescriptor();
    }

    @Override
    public CDD.PrinterDescriptionSection getPrinterDescriptionSection() throws IOException {
        // Both the loaded CDD and its printer section must be non-null, or requireNonNull fails
        // here.
        return requireNonNull(requireNonNull(GcpDescHelper.loadCdd(context, "stub/cdd_fullspec_fax_send.json")).getPrinter());
    }

    @Override
    public SubmitResponse submit(SubmitParams params, DeviceCallback callback) throws InterruptedException {
        if (params.getContent() == null || !(params.getContent() instanceof ImageFileContent)) {
            throw new IllegalArgumentException("params=null or content != FaxImageContent");
        }
        final CJT.PrintTicketSection printTicketSection = requireNonNull(params.getCloudJobTicket().getPrint());
        final String[] bmpPaths = toPaths(requireNonNull((ImageFileContent) params.getContent()));
        final String outputDir = "" + TheDir.FaxTxFunc.getDir().getPath();
        final FileFaxSendTask task = new FileFaxSendTask(outputDir, printTicketSection, bmpPaths);
        task.start();

        // join blocks this caller until run() has ended, so getError below sees the task's final
        // state.
        synchronized (task) {
            task.join();
        }
        final SubmitResponse r = new SubmitResponse();
        final Throwable e = task.getError();
        // Any failure, including a cancel, is reported with errorCode 1; the task's own status
        // code is not passed on.
        if (e != null) {
            r.success = false;
            r.message = e.getMessage();
            r.errorCode = 1;
        } else {
            r.success = true;
            r.message = "";
            r.errorCode = 0;
        }
        return r;
    }

    @Override
    public void cancel() {

    }
}
