/*
 * Shows the pages just scanned in a touch preview and offers four actions on them. onCreate reads
 * the image URIs and the DPI from the intent and builds one ScanPrevewActivityControl, which every
 * action then uses. Saving as JPEG runs SaveTask off the main thread and finishes the screen on
 * success. Saving or sharing a PDF goes through startPdfTask, which writes the control's items
 * into one file with ImagesToPdfTask. Sharing as JPEG creates the files on the click and passes
 * them to the share helper. All four buttons are disabled when the URI list is empty.
 */
package com.obvovan.mfc.brprint.v2.ui.scan;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.dev.fax.rx.ImagesToPdfTask;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.copy.EdittorItem;
import com.obvovan.mfc.brprint.v2.ui.fax.rx.FaxEntryPreviewUtil;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.edittor.edit.paper.PointFF;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.edittor.preview.ScaleMode;
import com.obvovan.mfc.edittor.preview.TouchPreviewParams;
import com.obvovan.mfc.edittor.preview.TouchPreviewView;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the pages just scanned (EXTRA_DATA, the scanned image URIs, at EXTRA_DPI_X/Y); saves them
 * to the phone's scan folder as JPEG files or one PDF, or shares them as JPEG files or one PDF.
 * Returns RESULT_OK once saved, RESULT_CANCELED on back.
 */
@AndroidLayout(R.layout.scan_preview_activity)
public class ScanPreviewActivity extends ActivityBase {
    private static final String TAG = ScanPreviewActivity.class.getSimpleName();

    public static final String EXTRA_DATA = "extra.scan.preview.data";
    public static final String EXTRA_DPI_X = "extra.scan.preview.dpi.x";
    public static final String EXTRA_DPI_Y = "extra.scan.preview.dpi.y";

    @AndroidView(R.id.scan_preview_view)
    private TouchPreviewView previewView;

    @AndroidView(R.id.scan_preview_save_button)
    private Button saveButton;

    @AndroidView(R.id.scan_preview_save_pdf_button)
    private Button savePdfButton;

    @AndroidView(R.id.scan_preview_share_button)
    private Button shareButton;

    @AndroidView(R.id.scan_preview_share_pdf_button)
    private Button sharePdfButton;

    private ScanPrevewActivityControl control;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra becomes an empty list, so the control is still built and the preview and
        // buttons are set up, with every button disabled.
        ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra(EXTRA_DATA);
        if (uris == null) {
            uris = new ArrayList<>();
        }
        control = ScanPrevewActivityControl.createFromUriList(this, uris);
        int dpiX = getIntent().getIntExtra(EXTRA_DPI_X, 0);
        int dpiY = getIntent().getIntExtra(EXTRA_DPI_Y, 0);
        // The base DPI is set only when both values are positive. The default of 0, used when an
        // extra is absent, or any negative value leaves the control's base DPI as it was.
        if (dpiX > 0 && dpiY > 0) {
            control.setBaseDpi(new PointFF(dpiX, dpiY));
        }

        try {
            // If loading the pages fails, the error is logged and the preview stays empty, but the
            // buttons are still wired below.
            ArrayList<EdittorItem> items = control.getScanImageItemListForEdit(this);
            previewView.setParams(new TouchPreviewParams(items));
            previewView.selectViewMode(ScaleMode.UNKNOWN);
        } catch (IOException e) {
            AppLog.error(TAG, "can't show the scanned pages", e);
        }

        saveButton.setEnabled(!uris.isEmpty());
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button before starting the task stops a second save while the
                // first one runs. SaveTask enables it again only when the save fails.
                saveButton.setEnabled(false);
                new SaveTask().execute();
            }
        });
        // Below API 29 only: TheApp.initDirs gives the scan folder there alone.
        savePdfButton.setVisibility(Build.VERSION.SDK_INT < 29 ? View.VISIBLE : View.GONE);
        savePdfButton.setEnabled(!uris.isEmpty());
        savePdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PDF file name is made from the current time. share is false, so success ends
                // with the saved toast, not a share.
                startPdfTask(control.createPdfFileName(new Date()), false);
            }
        });
        shareButton.setEnabled(!uris.isEmpty());
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<File> files = new ArrayList<>();
                // The share helper takes File objects, so the path of each URI that
                // createShareJpegFile returns becomes a File. This runs on the main thread, inside
                // the click.
                for (Uri uri : control.createShareJpegFile(ScanPreviewActivity.this, new Date())) {
                    files.add(new File(uri.getPath()));
                }
                new FaxEntryPreviewUtil().startActivityShareAs(files.toArray(new File[0]), false, ScanPreviewActivity.this);
            }
        });
        sharePdfButton.setEnabled(!uris.isEmpty());
        sharePdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPdfTask(control.createSharePdfFileName(new Date()), true);
            }
        });
    }

    /** Writes the pages into one PDF file, then shares it or tells that it was saved. */
    private void startPdfTask(File pdfFile, final boolean share) {
        ImagesToPdfTask<EdittorItem> task = new ImagesToPdfTask<EdittorItem>(this, pdfFile, false) {
            @Override
            protected void onPostExecute2(File pdf) {
                super.onPostExecute2(pdf);
                // The activity may have been closed while the PDF was written, so no toast or
                // share is started then.
                if (isFinishing()) {
                    return;
                }
                // A null file and an error recorded by the task are both treated as failure, and
                // they show the same toast.
                if (pdf == null || getLastError() != null) {
                    Toast.makeText(ScanPreviewActivity.this, R.string.scan_preview_save_failed, Toast.LENGTH_SHORT).show();
                } else if (share) {
                    new FaxEntryPreviewUtil().startActivityShareAs(new File[]{pdf}, true, ScanPreviewActivity.this);
                } else {
                    Toast.makeText(ScanPreviewActivity.this, R.string.scan_preview_saved, Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.setProgressDialog(DialogFactory.createProgressDialog(this, 1));
        task.setFragmentManager2(getSupportFragmentManager());
        // The items are read from the control when the task starts, so the PDF holds the pages the
        // control has at that moment.
        List<EdittorItem> items = control.getScanImageItemList();
        task.execute(items.toArray(new EdittorItem[0]));
    }

    /**
     * Saves the pages through the control on a worker thread. It returns true on success, and
     * false when an IOException was thrown and logged. Other exceptions are not caught here.
     */
    private class SaveTask extends AsyncTaskWithTPE<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                control.save(ScanPreviewActivity.this, new Date());
                return true;
            } catch (IOException e) {
                AppLog.error(TAG, "can't save the scanned pages", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            if (isFinishing()) {
                return;
            }
            // On success the screen reports RESULT_OK and closes. On failure it stays open and the
            // save button is enabled again, so the user can retry.
            if (saved) {
                Toast.makeText(ScanPreviewActivity.this, R.string.scan_preview_saved, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(ScanPreviewActivity.this, R.string.scan_preview_save_failed, Toast.LENGTH_SHORT).show();
                saveButton.setEnabled(true);
            }
        }
    }
}
