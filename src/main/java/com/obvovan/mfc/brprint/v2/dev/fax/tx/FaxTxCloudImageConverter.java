/*
 * Uses the cloud conversion base task to convert a document at a Uri into page images, which a
 * FileOutputAdapter writes into cacheDir. When conversion finishes, a recorded error or an empty
 * result shows a conversion-error dialog. A non-empty result calls the subclass hook
 * setConvertedImageOnView. The fragment manager is stored here and also handed to the base, and it
 * hosts the dialogs.
 */
package com.obvovan.mfc.brprint.v2.dev.fax.tx;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.v2.conv.CapabilityInterface;
import com.obvovan.mfc.brprint.v2.conv.ClientAdapter;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.CloudConverterTaskBase;
import com.obvovan.mfc.brprint.v2.conv.FileOutputAdapter;
import com.obvovan.mfc.brprint.v2.conv.PageNotFoundException;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * This is FAX TX CloudImageConverter.
 */
public abstract class FaxTxCloudImageConverter extends CloudConverterTaskBase {
    private static final String TAG = "" + FaxTxCloudImageConverter.class.getSimpleName();

    private final Context context;
    private final FragmentManager fragmentManager;

    /**
     * Creates a new object.
     */
    public FaxTxCloudImageConverter(final Context context,
                                    final FragmentManager fragmentManager,
                                    final File cacheDir,
                                    final Uri uri,
                                    final String fileName,
                                    final CloudConvertJobTicket jobTicket,
                                    final ClientAdapter<? extends CapabilityInterface> capability,
                                    final ProgressDialogFragment progressDialogFragment) {
        // The output adapter starts with an empty Uri list. Its name pattern has a zero-padded
        // three-digit field, so String.format would turn page 7 into download.007.jpg.cache.
        super(context, progressDialogFragment, uri, fileName, jobTicket,
                new FileOutputAdapter(context,
                        new ArrayList<Uri>(),
                        cacheDir,
                        "download.%03d.jpg.cache"), capability);

        this.context = context;
        this.fragmentManager = fragmentManager;
        super.setFragmentManager(fragmentManager);
        // myObserver is a field initializer, so it is already assigned when the constructor body
        // runs this line, even though it is declared below.
        super.getOutputAdapter().addObserver(myObserver);
    }

    /**
     * Overridden Observer
     */
    private final Observer myObserver = new Observer() {
        // Notifications from the output adapter are ignored.
        @Override
        public void update(Observable observable, Object o) {
            // nop
        }
    };

    /**
     * {@inheritDoc}
     */
    protected void onCancelled(final List<Uri> imageUriList) {
        // Adds nothing to the base behaviour.
        super.onCancelled(imageUriList);
    }

    /**
     * {@inheritDoc}
     */
    protected void onPostExecute(final List<Uri> imageUri) {
        // The base finishes its own post-execution work before any dialog or hook runs here.
        super.onPostExecute(imageUri);

        // A recorded throwable takes priority over the result list, and the return stops the hook
        // from running.
        Throwable throwable = getThrowable();
        if (throwable != null) {
            DialogFactory.createCloudConvertError(context, throwable)
                    .show(fragmentManager, TAG);
            return;
        }

        // A null or empty list is reported as a PageNotFoundException dialog.
        if (imageUri == null || imageUri.isEmpty()) {
            DialogFactory.createCloudConvertError(context, new PageNotFoundException())
                    .show(fragmentManager, TAG);
        } else { // set converted image
            // Runs only when at least one converted image Uri came back.
            this.setConvertedImageOnView();
        }
    }
    /**
     * Abstract method to set image of converted page.
     */
    protected abstract void setConvertedImageOnView();
}
