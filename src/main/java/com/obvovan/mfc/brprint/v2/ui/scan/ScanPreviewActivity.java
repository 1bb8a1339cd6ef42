package com.obvovan.mfc.brprint.v2.ui.scan;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.copy.EdittorItem;
import com.obvovan.mfc.edittor.edit.paper.PointFF;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.edittor.preview.TouchPreviewParams;
import com.obvovan.mfc.edittor.preview.TouchPreviewView;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shows the pages just scanned (EXTRA_DATA, the scanned image URIs, at EXTRA_DPI_X/Y) and saves
 * them to the phone's scan folder. Returns RESULT_OK once saved, RESULT_CANCELED on back.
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

    private ScanPrevewActivityControl control;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra(EXTRA_DATA);
        if (uris == null) {
            uris = new ArrayList<>();
        }
        control = ScanPrevewActivityControl.createFromUriList(this, uris);
        int dpiX = getIntent().getIntExtra(EXTRA_DPI_X, 0);
        int dpiY = getIntent().getIntExtra(EXTRA_DPI_Y, 0);
        if (dpiX > 0 && dpiY > 0) {
            control.setBaseDpi(new PointFF(dpiX, dpiY));
        }

        try {
            ArrayList<EdittorItem> items = control.getScanImageItemListForEdit(this);
            previewView.setParams(new TouchPreviewParams(items));
        } catch (IOException e) {
            AppLog.error(TAG, "can't show the scanned pages", e);
        }

        saveButton.setEnabled(!uris.isEmpty());
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButton.setEnabled(false);
                new SaveTask().execute();
            }
        });
    }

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
