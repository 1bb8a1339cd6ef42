package com.obvovan.mfc.brprint.v2.dev;

import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;

import java.io.IOException;

import app.evlatra.Printers;
import app.evlatra.ResponseFeed;
import app.evlatra.SubmitParams;

/**
 * A device's printer (or fax sender): its description and the submit of a job. Implementations
 * may return the refined PrinterDescriptor and SubmitResponse.
 */
public interface GenericPrinterAdapter {

    Printers getDeviceDescriptor() throws IOException;

    CDD.PrinterDescriptionSection getPrinterDescriptionSection() throws IOException;

    /**
     * Sends the job and blocks until the device is done with it; progress goes to the callback.
     */
    ResponseFeed submit(SubmitParams params, DeviceCallback callback)
            throws InvalidJobParametersException, InterruptedException;

    /**
     * submit blocks its caller, so ending a job in progress takes a call from another thread.
     */
    void cancel();
}
