/*
 * Runs a cloud conversion as a ConvertTask and turns its outcome into UI. On completion it either
 * shows an error dialog through the given FragmentManager or hands off to the subclass's onReady.
 * The constructor builds the ConversionJob that receives downloaded pages, starting from an empty
 * page list in the cache directory, and registers an observer on the superclass's collector.
 * Subclasses supply only onReady.
 */
package com.obvovan.mfc.brprint.v2.dev.fax.tx;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.v2.conv.CloudConvertApi;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.ConversionJob;
import com.obvovan.mfc.brprint.v2.conv.ConvertCapability;
import com.obvovan.mfc.brprint.v2.conv.ConvertTask;
import com.obvovan.mfc.brprint.v2.conv.PageNotFoundException;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class CloudConvertTask extends ConvertTask {

    private static final String TAG = "" + CloudConvertTask.class.getSimpleName();

    private final Observer observer = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
        }
    };

    private final Context context;
    private final FragmentManager fragmentManager;

    public CloudConvertTask(Context context, FragmentManager fragmentManager, File cache, Uri apiKey, String srcPath, CloudConvertJobTicket ct, CloudConvertApi<? extends ConvertCapability> api, ProgressDialogFragment progressDialog) {
        // The job starts with an empty Uri list and names its cached files from a pattern with a
        // three-digit, zero-padded number field.
        super(
                context,
                progressDialog,
                apiKey,
                srcPath,
                ct,
                new ConversionJob(
                        context,
                        new ArrayList<Uri>(),
                        cache,
                        "download.%03d.jpg.cache"
                ),
                api
        );
        this.context = context;
        this.fragmentManager = fragmentManager;
        // The fragment manager is kept here for the result dialogs and is also handed to the
        // superclass.
        super.setFragmentManager(fragmentManager);
        super.getCollector().addObserver(observer);
    }

    @Override
    protected void onCancelled(List<Uri> pages) {
        super.onCancelled(pages);
    }

    @Override
    protected void onPostExecute(List<Uri> result) {
        super.onPostExecute(result);

        // A recorded error takes precedence and is reported even when pages came back. Only when
        // there is no error does a null or empty page list become a PageNotFoundException dialog.
        Throwable e = getError();
        if (e != null) {
            DialogFactory.createErrorDialog(context, e).show(fragmentManager, TAG);
        } else if (result == null || result.isEmpty()) {
            DialogFactory.createErrorDialog(context, new PageNotFoundException()).show(fragmentManager, TAG);
        } else {
            onReady();
        }
    }

    /**
     * Runs only after conversion finished with no error and at least one page.
     */
    protected abstract void onReady();

}
