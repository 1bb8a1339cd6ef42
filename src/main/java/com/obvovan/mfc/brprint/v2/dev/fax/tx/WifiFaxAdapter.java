/*
 * Sends fax jobs to a Wi-Fi connected device. submit turns the job's image files into a PJL file
 * and streams it to the device by running a WifiFaxSendTask and waiting for it. The running task
 * is kept in currentTask so cancel, called from another thread, can stop it. Descriptors come from
 * the device's connector through GcpDescHelper, and each call casts the device to WifiDevice, so
 * it must be one.
 */
package com.obvovan.mfc.brprint.v2.dev.fax.tx;

import app.evlatra.ImageFileContent;
import app.evlatra.PrinterDescriptor;
import app.evlatra.SubmitParams;
import app.evlatra.SubmitResponse;

import android.content.Context;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.DeviceCallback;
import com.obvovan.mfc.brprint.v2.dev.GenericPrinterAdapter;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;

import static validation.Checks.requireNonNull;

public class WifiFaxAdapter implements GenericPrinterAdapter {

    private PrinterDescriptor descriptor;
    private DeviceBase device;
    private WifiFaxSendTask currentTask = null;

    public WifiFaxAdapter(Context context, DeviceBase device) {
        this.device = device;
    }

    private String[] toPaths(final ImageFileContent content) {
        final int count = content.jpegFileList.size();
        final String[] buffer = new String[count];
        for (int i = 0; i < count; i++) {
            buffer[i] = content.jpegFileList.get(i).getAbsolutePath();
        }
        return buffer;
    }

    @Override
    public void cancel() {
        // Reads the field once into a local so the null check and both calls act on the same task.
        final WifiFaxSendTask task = this.currentTask;
        if (task != null) {
            task.cancel();
            // cancel clears the running flag the task polls, and interrupt is sent as well.
            task.interrupt();
        }
    }

    @Override
    public PrinterDescriptor getDeviceDescriptor() {
        // Built on first use and cached for the adapter's lifetime.
        if (this.descriptor == null) {
            this.descriptor = GcpDescHelper.createPrinters(requireNonNull(((WifiDevice) device).getConnector()));
        }
        return requireNonNull(this.descriptor);
    }

    @Override
    public CDD.PrinterDescriptionSection getPrinterDescriptionSection() {
        return requireNonNull(GcpDescHelper.getFaxPrinterDescriptionSection(requireNonNull(requireNonNull(((WifiDevice) device).getConnector()))));
    }

    @Override
    public SubmitResponse submit(SubmitParams params, DeviceCallback callback) throws InterruptedException {
        if (params.getContent() == null || !(params.getContent() instanceof ImageFileContent)) {
            throw new IllegalArgumentException("params=null or content != FaxImageContent");
        }
        final CJT.PrintTicketSection printTicketSection = requireNonNull(params.getCloudJobTicket().getPrint());
        final String[] bmpPaths = toPaths(requireNonNull((ImageFileContent) params.getContent()));
        // Checked before the task thread starts, so a wrong device type fails before any
        // conversion.
        if (!(this.device instanceof WifiDevice)) {
            throw new IllegalArgumentException("device != WifiDevice");
        }

        final WifiFaxSendTask task = new WifiFaxSendTask(requireNonNull(TheDir.FaxTxFunc.getDir().getPath()), printTicketSection, bmpPaths, (WifiDevice) this.device);
        // Stored before start so that cancel can reach the task while submit is blocked in join.
        this.currentTask = task;
        task.start();

        synchronized (task) {
            task.join();
        }
        final SubmitResponse r = new SubmitResponse();
        final Throwable e = task.getError();
        if (e != null) {
            r.success = false;
            r.message = e.getMessage();
            // errorCode carries the task status: 10 for a conversion or PJL failure, 11 for a
            // socket send failure, 99 for a cancel.
            r.errorCode = task.getStatus();
        } else {
            r.success = true;
            r.message = "";
            r.errorCode = 0;
        }
        return r;
    }
}
