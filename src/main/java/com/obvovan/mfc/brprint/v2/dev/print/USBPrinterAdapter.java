/*
 * Adapts a USB connector to the generic printer interface, answering capability queries and
 * running print jobs. The printer descriptor is built from the connector on first request and
 * cached, and the description section is derived from it. Submitting converts the ticket's print
 * section into print parameters and builds a USB job over the content's JPEG files. It then hands
 * the job to the connector and maps the resulting state into a ResponseFeed. The last job built is
 * kept so cancel can reach it.
 */
package com.obvovan.mfc.brprint.v2.dev.print;

import android.content.Context;
import android.util.Log;

import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.GenericPrinterAdapter;
import com.obvovan.mfc.brprint.v2.dev.GenericTaskProgressListener;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.esprint.PJPrintParameters;
import com.obvovan.sdk.print.PrintJob;
import com.obvovan.sdk.usb.USBPJSeriesPrintJob;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

public class USBPrinterAdapter
        implements
            GenericPrinterAdapter {

    /**
     * Cached device descriptor, created on first access.
     */
    @SerializedName("Printers")
    @Expose
    private Printers printers = null;

    /**
     * Source of the descriptor and the channel jobs go through; the constructor accepts null here,
     * but setConnector rejects it.
     */
    private IConnector connector;

    /**
     * Read by submit: a non-null value makes the result a failure even when the job state is
     * SuccessJob.
     */
    private Exception exp = null;

    private Context context;

    public USBPrinterAdapter(Context context,IConnector connector) {
        super();
        this.context = context;
        this.connector = connector;
    }

    public IConnector getConnector() {
        return this.connector;
    }

    /**
     * Replacing the connector does not clear the cached descriptor, which still reflects the
     * earlier connector.
     */
    public void setConnector(IConnector connector) {

        if (connector == null) {
            throw new NullPointerException("connector");
        }
        this.connector = connector;
    }


    public Printers getDeviceDescriptor() throws IOException {

        // Built once; the connector must be set before the first call, and later calls return the
        // same instance.
        if (this.printers == null) {
            this.printers = GcpDescHelper.createPrinters(Preconditions.checkNotNull(connector, "IConnector=null"));
         }
        return Preconditions.checkNotNull(printers);
    }


    /**
     * Goes through getDeviceDescriptor, so it shares its caching and its need for a connector.
     */
    @Override
    public CDD.PrinterDescriptionSection getPrinterDescriptionSection() throws IOException {
        return Preconditions
                .checkNotNull(GcpDescHelper.getCloudDeviceDescription(getDeviceDescriptor()).getPrinter());
    }


    /**
     * Replaced on each submit; cancel acts on the most recently built job.
     */
    private PrintJob job = null;

    /**
     * Before any submit there is no job, so this does nothing.
     */
    @Override
    public void cancel(){
        if( job != null)
            job.cancel();
    }

    @Override
    public ResponseFeed submit(SubmitParams params, GenericTaskProgressListener scanListener)
            throws InterruptedException, InvalidJobParametersException {

        // Only image/PDF content can be printed over USB
        if (params.getContent() == null || !(params.getContent() instanceof ImagePdfContent)) {
            throw new IllegalArgumentException("params=null or content != ImagePdfContent");
        }

        // Both the ticket and its print section must be present; their settings fill fresh
        // parameters.
        PJPrintParameters parameters = Preconditions.checkNotNull(GcpDescHelper.setToPrintParameters(new PJPrintParameters(),
                Preconditions.checkNotNull(params.cloudJobTicket.getPrint())));
        // Set after the ticket conversion, so these media, margin and collate values override
        // whatever the conversion produced.
        parameters.mediaType = PrintMediaType.Plain;
        parameters.margin = PrintMargin.Normal;
        parameters.collate = PrintCollate.ON;

         job = new  USBPJSeriesPrintJob(parameters,context, ((ImagePdfContent) params.getContent()).jpegFileList, new com.obvovan.sdk.common.Callback() {
            @Override
            public void onUpdateProcessProgress(int i) {
                Log.d("printProgress","---"+i+"---");
                // The listener may be null; progress is logged either way.
                if (scanListener != null)
                    scanListener.onProgressChanged(i);
            }

            @Override
            public void onNotifyProcessAlive() {
                if (scanListener != null)
                scanListener.onNotifyProcessAlive();
            }
        });

        ResponseFeed feed = new ResponseFeed();
        Job.JobState jobState=Preconditions.checkNotNull(connector).submit(job);


        // Read after submission so a failed result can carry the state's name.
        PrintState state = Preconditions.checkNotNull(job).getStatus();

        // For example, any state other than SuccessJob gives success false, errorCode 1 and the
        // PrintState name as the message.
        if( exp == null && jobState.equals(Job.JobState.SuccessJob)) {
            feed.success = true;
            feed.message = "";
            feed.errorCode = 0;
        }else{
            feed.success = false;
            feed.message = state.name();
            feed.errorCode = 1;
        }
        return feed;
    }

}
