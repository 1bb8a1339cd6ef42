/*
 * Sends image-file print jobs through a cloud print connector and reports each outcome as a
 * ResponseFeed. submit converts the ticket's print section into GcpPrintParameters and wraps the
 * caller's listener in a Callback. It then builds a GcpPrinterJob, refreshes the OAuth2 access
 * token when needed and submits the job through the connector. The job is kept in a field so that
 * cancel, called from elsewhere, can reach it. The printer descriptor is fetched once, cached, and
 * read by getPrinterDescriptionSection.
 */
package com.obvovan.mfc.brprint.v2.dev.print;

import android.content.Context;
import android.util.Log;

import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.DeviceCallback;
import com.obvovan.mfc.brprint.v2.dev.GenericPrinterAdapter;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive.AuthorizationException;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive.GoogleOAuth2Util;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.gcpprint.GcpPrintParameters;
import com.obvovan.sdk.gcpprint.GcpPrinterJob;
import com.obvovan.sdk.gcpprint.connector.GcpPrintConnector;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import app.evlatra.ImageFileContent;
import app.evlatra.PrinterDescriptor;
import app.evlatra.ResponseFeed;
import app.evlatra.SubmitParams;

public class GCPPrintAdapter implements GenericPrinterAdapter {

    /**
     * Used both for descriptor lookup and for submission; submit casts it to GcpPrintConnector, so
     * a connector of another type fails there with a ClassCastException.
     */
    private IConnector connector;

    private Context context;

    @Expose
    @SerializedName("Printers")
    private PrinterDescriptor printers = null;

    private Exception exp = null;

    /**
     * Most recently submitted job, or null before the first submit; cancel acts on whatever this
     * holds at the moment it is called.
     */
    private GcpPrinterJob job = null;

    public IConnector getConnector() {
        return connector;
    }

    public void setConnector(IConnector connector) {
        if (connector == null) {
            throw new NullPointerException("connector");
        }
        this.connector = connector;
    }

    public GCPPrintAdapter(Context context, IConnector connector) {
        this.context = context;
        this.connector = connector;
    }

    public PrinterDescriptor getDeviceDescriptor() throws IOException {
        // Fetched lazily on first use; the connector must be non-null by then.
        if (printers == null) {
            printers = GcpDescHelper.createPrinters(Preconditions.checkNotNull(connector, "Iconnector=null"));

        }
        return Preconditions.checkNotNull(printers);
    }

    @Override
    public CDD.PrinterDescriptionSection getPrinterDescriptionSection() throws IOException {
        // Goes through getDeviceDescriptor, so the first call also triggers the descriptor fetch.
        return Preconditions.checkNotNull(GcpDescHelper.getCloudDeviceDescription(getDeviceDescriptor()).getPrinter());
    }

    @Override
    public void cancel() {
        // Copied to a local so the worker thread cancels the job seen now, even if a later submit
        // replaces the field.
        final GcpPrinterJob currentJob = job;
        if (currentJob != null) {
            // Cancel runs on its own thread so this method returns without waiting for the job to
            // stop.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    currentJob.cancel();
                }
            }).start();
        }
    }

    @Override
    public ResponseFeed submit(SubmitParams params, DeviceCallback scanListener) throws InterruptedException, InvalidJobParametersException {
        // Only ImageFileContent is accepted, because its jpegFileList becomes the job's page
        // source. Null content is rejected here.
        if (params.getContent() == null || !(params.getContent() instanceof ImageFileContent)) {
            throw new IllegalArgumentException("params=null or content != ImagePdfContent");
        }

        GcpPrintParameters printParameters = new GcpPrintParameters();

        // The ticket's print section must be non-null; its settings are copied into the fresh
        // parameters object.
        printParameters = (GcpPrintParameters) Preconditions.checkNotNull(GcpDescHelper.setToPrintParameters(printParameters, Preconditions.checkNotNull(params.cloudJobTicket.getPrint())));

        // Forwards progress and stop signals to the listener, which may be null.
        Callback callback = new Callback() {
            @Override
            public void onProgress(int i) {
                Log.d("printProgress","---"+i+"---");
                if(scanListener != null){
                    scanListener.onProgress(i);
                }
            }

            @Override
            public void onStop() {
                if(scanListener != null){
                    scanListener.onStop();
                }
            }
        };

        // Assigned before submission so a concurrent cancel can find this job while the connector
        // is working on it.
        job = new GcpPrinterJob(printParameters, context, ((ImageFileContent)params.getContent()).jpegFileList, (GcpPrintConnector) connector, callback);
        // Token refresh comes before submission; an AuthorizationException is only logged, and
        // submission still goes ahead.
        if(GoogleOAuth2Util.shouldRefreshAccessToken(context)) {
            //refresh token
            try {
                GoogleOAuth2Util.refreshOAuth2TokenInfo(context);
            } catch (AuthorizationException e) {
                e.printStackTrace();
                if (AuthorizationException.TokenRequestErrors.INVALID_GRANT.equals(e)) {

                }
            }
        }

        ResponseFeed feed = new ResponseFeed();
        Job.JobState state = Preconditions.checkNotNull(connector).submit(job);
        PrintState status = Preconditions.checkNotNull(job).getPrintState();
        if (!status.equals(PrintState.Success)) {

        }

        // Any job state other than SuccessJob yields success=false, errorCode 1 and the print
        // state's name as the message; SuccessJob (with exp null) yields success=true, an empty
        // message and errorCode 0.
        if(exp != null || !state.equals(Job.JobState.SuccessJob)){
            feed.success = false;
            feed.message = status.name();
            feed.errorCode = 1;
        }
        else {
            feed.success = true;
            feed.message = "";
            feed.errorCode = 0;
        }

        return feed;
    }
}
