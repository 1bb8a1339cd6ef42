/*
 * Hands a shared image on to PrintPreviewActivity once the base class's startup and EULA checks
 * pass. It reuses the received intent, so its data and extras travel along, marked as a share and
 * with a flag telling whether the sender named itself the map-print app.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.obvovan.mfc.brprint.R;

public class ImageIntentActivity extends IntentActivityBase {

    private boolean mapPrintMode = false;

    @Override
    public void prepareShare() {
        // For the map-print sender the base share logging is skipped.
        if (!mapPrintMode) {
            super.prepareShare();
        }
        Intent intent = getIntent();
        intent.putExtra("com.obvovan.mfc.mapprint", mapPrintMode);
        intent.putExtra(PrintPreviewActivity.EXTRA_FROM_SHARE, true);
        intent.setClass(this, PrintPreviewActivity.class);
        launchShare(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which starts the startup check that later calls
        // prepareShare.
        String appName = getIntent().getStringExtra("BrotherAppName");
        if ("com.obvovan.mfc.mapprint".equals(appName)) {
            mapPrintMode = true;
        }
        super.onCreate(savedInstanceState);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
