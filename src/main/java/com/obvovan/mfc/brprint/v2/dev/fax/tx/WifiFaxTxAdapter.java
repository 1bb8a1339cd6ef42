/*
 * Fax-send adapter for a Wi-Fi device: capability data is read through the device's connector, and
 * the Printers descriptor is built once and cached. submit checks the content and device, runs a
 * ThreadSendFaxData, and blocks until it ends. It then reports the thread's exception and error
 * code, or success with code 0, in a ResponseFeed. The running thread is kept in a field so
 * cancel, called from another thread, can stop it.
 */
package com.obvovan.mfc.brprint.v2.dev.fax.tx;

import android.content.Context;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.GenericPrinterAdapter;
import com.obvovan.mfc.brprint.v2.dev.GenericTaskProgressListener;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.dev.print.ImagePdfContent;
import com.obvovan.mfc.brprint.v2.dev.print.Printers;
import com.obvovan.mfc.brprint.v2.dev.print.ResponseFeed;
import com.obvovan.mfc.brprint.v2.dev.print.SubmitParams;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;

import java.io.IOException;

/**
 * Adapter for printer
 */
public class WifiFaxTxAdapter implements GenericPrinterAdapter {
    /**
     * Most recent send thread; it stays set after the send finishes, so a later cancel reaches a
     * finished thread.
     */
    private ThreadSendFaxData thread = null;
    /**
     * Must be a WifiDevice: the descriptor methods cast without checking, and submit checks
     * explicitly.
     */
    private DeviceBase device;
    private Printers printers;

    public WifiFaxTxAdapter(final Context context, final DeviceBase device) {
        this.device = device;
    }

    /**
     * Gets device discrimtor.
     *
     * @return the device discrimtor
     */
    public Printers getDeviceDescriptor() throws IOException {
        // Built on the first call; later calls return the same cached object.
        if (printers == null){
            this.printers = GcpDescHelper.createPrinters(Preconditions.checkNotNull(((WifiDevice)device).getConnector()));
        }
        return Preconditions.checkNotNull(printers);
    }

    /**
     * Gets printer description section.
     *
     * @return the printer description section
     * @throws IOException
     */
    @Override
    public CDD.PrinterDescriptionSection getPrinterDescriptionSection() throws IOException {
        // Not cached, so each call asks the connector again.
        return Preconditions.checkNotNull(GcpDescHelper.getFaxPrinterDescriptionSection(
                Preconditions.checkNotNull(Preconditions.checkNotNull(((WifiDevice)device).getConnector()))));
    }

    /**
     * submit method
     *
     * @param params using JobTicket and ImagePdfContent
     * @return response feed imformation
     * @throws InterruptedException
     */
    public ResponseFeed submit(final SubmitParams params, final GenericTaskProgressListener delegate) throws InterruptedException {
        if (params.getContent() == null || !(params.getContent() instanceof ImagePdfContent)) {
            throw new IllegalArgumentException("params=null or content != FaxImageContent");
        }

        CJT.PrintTicketSection print = Preconditions.checkNotNull(params.getCloudJobTicket().getPrint());
        String[] files = makeDatas(Preconditions.checkNotNull((ImagePdfContent) params.getContent()));

        // Checked after the ticket and file paths are read, so a bad ticket fails before a bad
        // device type does.
        if (!(device instanceof WifiDevice)) {
            throw new IllegalArgumentException("device != WifiDevice");
        }

        String cashDir = Preconditions.checkNotNull(TheDir.FaxTxFunc.getDir().getPath());

        // The field is assigned before start so a concurrent cancel can already reach this thread.
        thread = new ThreadSendFaxData(cashDir, print, files, (WifiDevice)device);
        thread.start();
        // submit blocks until the thread ends; an interrupt of the calling thread while waiting
        // surfaces as InterruptedException.
        synchronized (thread) {
            thread.join();
        }

        final ResponseFeed response = new ResponseFeed();

        final Exception e = thread.getException();
        if (e != null) {
            response.success = false;
            response.message = e.getMessage();
            // Carries the thread's own code, for example 11 for a socket or file failure and 99
            // for cancellation as set by ThreadSendFaxData.
            response.errorCode = thread.getErrorCode();
        } else {
            response.success = true;
            response.message = "";
            response.errorCode = 0;
        }
        return response;
    }

    /**
    * Job Cancel
    */
    @Override
    public void cancel() {
        // Copied to a local so the null check and both calls act on the same thread even if submit
        // replaces the field meanwhile.
        ThreadSendFaxData thread = this.thread;
        if (thread != null) {
            // Signals the task through its cancel method and also interrupts the thread.
            thread.cancel();
            thread.interrupt();
        }
    }

    /**
     * getFilePathArray method
     *
     * @param content
     * @return String[]
     */
    private String[] makeDatas(ImagePdfContent content) {
        // Keeps jpegFileList order, so pages are sent in that order. An empty list gives an empty
        // array.
        int size = content.jpegFileList.size();
        String[] fileList = new String[size];
        for (int index=0; index < size; index++) {
            fileList[index] = content.jpegFileList.get(index).getAbsolutePath();
        }
        return fileList;
    }
}
