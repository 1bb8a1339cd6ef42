/*
 * Runs a cloud document conversion in the background behind a progress dialog and returns the URIs
 * of the converted output files. The task builds a converter from the client and output adapters,
 * then observes the output adapter. Each time the adapter notifies, the task sets the page maximum
 * once and publishes how many outputs exist so far. On failure the result is null, and the caught
 * throwable is kept for callers to read through getThrowable.
 */
package com.obvovan.mfc.brprint.v2.conv;

import android.content.Context;
import android.net.Uri;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.ui.parts.ProgressDialogTaskBase;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;

import java.io.IOException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.HttpException;
import org.json.JSONException;

public class CloudConverterTaskBase extends ProgressDialogTaskBase<Void, List<Uri>> implements Observer {
    protected final String TAG = "" + getClass().getSimpleName();
    private final CloudConvertJobTicket jobTicket;
    private final CloudConverter<CapabilityInterface, CloudConvertJobTicket> cloudConverter;
    private final FileOutputAdapter outputAdapter;
    private ClientAdapter<? extends CapabilityInterface> clientAdapter;
    private final Uri srcUri;
    private final String srcMime;
    private Throwable throwable = null;

    public CloudConverterTaskBase(Context context, Uri srcUri, String srcMime, CloudConvertJobTicket jobTicket, FileOutputAdapter outputAdapter, ClientAdapter<? extends CapabilityInterface> clientAdapter) {
        super();
        this.srcUri = srcUri;
        this.srcMime = srcMime;
        this.jobTicket = jobTicket;
        this.cloudConverter = new CloudConverter<CapabilityInterface, CloudConvertJobTicket>(context, clientAdapter, outputAdapter);
        this.clientAdapter = clientAdapter;
        this.outputAdapter = outputAdapter;
        // Registering as an observer is what routes output updates to update(); without it the
        // progress dialog never advances during conversion.
        this.outputAdapter.addObserver(this);
    }

    /**
     * Same wiring as the first constructor, except that the given dialog is handed to the base
     * class.
     */
    public CloudConverterTaskBase(Context context, ProgressDialogFragment dialog, Uri srcUri, String srcMime, CloudConvertJobTicket monoJobTicket, FileOutputAdapter monoOutputAdapter, ClientAdapter<? extends CapabilityInterface> clientAdapter) {
        super(dialog);
        this.srcUri = srcUri;
        this.srcMime = srcMime;
        this.jobTicket = monoJobTicket;
        this.cloudConverter = new CloudConverter<CapabilityInterface, CloudConvertJobTicket>(context, clientAdapter, monoOutputAdapter);
        this.clientAdapter = clientAdapter;
        this.outputAdapter = monoOutputAdapter;
        this.outputAdapter.addObserver(this);
    }

    public FileOutputAdapter getOutputAdapter() {
        return outputAdapter;
    }

    public ClientAdapter<? extends CapabilityInterface> getClientAdapter() {
        return clientAdapter;
    }

    public Uri getSrcUri() {
        return srcUri;
    }

    public String getSrcMime() {
        return srcMime;
    }

    public CloudConvertJobTicket getJobTicket() {
        return jobTicket;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    protected void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    protected List<Uri> doInBackground(Void... params) {
        try {
            // convert runs until conversion finishes, and only afterwards is the accumulated
            // output list read back from the adapter.
            cloudConverter.convert(srcUri, srcMime, jobTicket);
            return outputAdapter.getOutList();
        } catch (IOException e) {
            throwable = e;
        } catch (HttpException e) {
            throwable = e;
        } catch (JSONException e) {
            throwable = e;
        } catch (Throwable throwable) {
            TheApp.failThrowable(TAG, throwable);
            this.throwable = throwable;
        }
        // A null result is reached only after a throwable was stored.
        return null;
    }

    /**
     * Ensures the progress maximum is decided only once, on the first update where document info
     * exists.
     */
    private boolean trueIfSetProgressMax = false;

    @Override
    public void update(Observable observable, Object data) {
        DocumentInfo documentInfo = outputAdapter.getDocumentInfo();
        if (!trueIfSetProgressMax && documentInfo != null) {
            // A page count of Integer.MAX_VALUE leaves the maximum unset, but the flag still
            // flips, so it is not checked again.
            if (documentInfo.getPages() != Integer.MAX_VALUE) {
                super.setProgressMax(documentInfo.getPages());
            }
            this.trueIfSetProgressMax = true;
        }
        // Progress is the count of outputs so far; with 5 pages, the third written file publishes
        // 3.
        super.publishProgress(outputAdapter.getOutList().size());
    }
}
