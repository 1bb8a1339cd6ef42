/*
 * Adapts a connector-backed printer to the generic printer adapter interface by turning an image
 * submission into a print job run through the connector. The device descriptor is fetched from the
 * connector on first use and cached, and the printer description section is read from it. submit
 * copies print settings from the cloud job ticket and forces plain media, normal margin and
 * collation. It wraps the JPEG file list in a job whose callback forwards progress and liveness to
 * the listener, then hands the job to the connector. The returned job state and the job's print
 * status are mapped into a ResponseFeed.
 */
package com.obvovan.mfc.brprint.v2.dev.print;

import android.content.Context;
import android.util.Log;

import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.GenericPrinterAdapter;
import com.obvovan.mfc.brprint.v2.dev.GenericTaskProgressListener;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.esprint.PJPrintParameters;
import com.obvovan.sdk.esprint.PJSeriesPrintJob;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

public class ESPrinterAdapter implements GenericPrinterAdapter {

    /**
     * Serialized by Gson under the key Printers; stays null until getDeviceDescriptor first loads
     * it.
     */
    @Expose
    @SerializedName("Printers")
    private Printers printers = null;

    private Exception exp = null;

    private IConnector connector;
    private Context context;

    /**
     * Keeps the most recently submitted job so its print status can be read after the connector
     * returns.
     */
    private PJSeriesPrintJob job = null;

    public ESPrinterAdapter(Context ctx, IConnector connector){
        context = ctx;
        this.connector = connector;
    }

    public IConnector getConnector() {
        return connector;
    }

    /**
     * Rejects null because getDeviceDescriptor and submit both depend on a connector.
     */
    public void setConnector(IConnector connector) {
        if (connector == null) {
            throw new NullPointerException("connector");
        }
        this.connector = connector;
    }

    /**
     * Loads the descriptor from the connector only once; later calls return the cached value, even
     * after setConnector has replaced the connector.
     */
    public Printers getDeviceDescriptor()
            throws IOException {
        if (printers == null) {
             printers = GcpDescHelper.createPrinters(Preconditions.checkNotNull(connector, "IConnector=null"));
        }
        return Preconditions.checkNotNull(printers);
    }

    @Override
    public CDD.PrinterDescriptionSection getPrinterDescriptionSection()
            throws IOException {
        return Preconditions.checkNotNull(
                GcpDescHelper.getCloudDeviceDescription(getDeviceDescriptor()).getPrinter());
    }

    @Override
    public void cancel() {
    }

    /**
     * Runs the job through the connector and builds the response from the state the connector
     * returns, while progress arrives through the callback.
     */
    @Override
    public ResponseFeed submit(final SubmitParams params, final GenericTaskProgressListener scanListener)
            throws InterruptedException, InvalidJobParametersException{
        // Only image content is accepted because the job is built from its JPEG file list; any
        // other content fails before a job is created.
        if (params.getContent() == null || !(params.getContent() instanceof ImagePdfContent)) {
            throw new IllegalArgumentException("params=null or content != ImagePdfContent");
        }

        // Copies the ticket's print section into fresh parameters; a ticket without a print
        // section fails here with the check's exception.
        PJPrintParameters param = (PJPrintParameters) Preconditions.checkNotNull(
                GcpDescHelper.setToPrintParameters(
                        new PJPrintParameters(), Preconditions.checkNotNull(params.cloudJobTicket.getPrint())));

        // These three values replace whatever the ticket supplied for media type, margin and
        // collation.
        param.mediaType = PrintMediaType.Plain;
        param.margin = PrintMargin.Normal;
        param.collate = PrintCollate.ON;

        job = new PJSeriesPrintJob(param,
                context,
                ((ImagePdfContent)params.getContent()).getJpegFileList(),
                new Callback() {
            @Override
            public void onUpdateProcessProgress(int i) {
                Log.d("printProgress", "---"+i+"---");
                // The listener may be null, so each callback checks it before forwarding.
                if(scanListener != null) {
                    scanListener.onProgressChanged(i);
                }
            }

            @Override
            public void onNotifyProcessAlive() {
                if(scanListener != null) {
                    scanListener.onNotifyProcessAlive();
                }
            }
        }
        );
        ResponseFeed response = new ResponseFeed();
        Job.JobState jobState = Preconditions.checkNotNull(connector).submit(job);
        PrintState pState = Preconditions.checkNotNull(job).getStatus();
        pState.equals(PrintState.Success);

        // Success needs both no stored exception and a SuccessJob state. For example, any other
        // state gives success=false, errorCode 1 and the print status name as the message.
        if (exp == null && jobState.equals(Job.JobState.SuccessJob)) {
            response.success = true;
            response.message = "";
            response.errorCode = 0;
        } else {
            response.success = false;
            response.message = pState.name();
            response.errorCode = 1;
        }
        return response;
    }
}
