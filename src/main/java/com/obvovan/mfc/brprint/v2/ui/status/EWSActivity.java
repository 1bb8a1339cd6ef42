/*
 * Shows the default device's name and two tappable boxes. One box opens
 * ProductImprovementProgramActivity; the other opens a browser at the device's connector
 * identifier over http. While the activity is resumed, a Handler loop runs a DeviceQueryTask and
 * styles both boxes as disabled when it returns the offline alert code, or enabled otherwise. The
 * loop then reposts itself 3 seconds later. onResume re-reads the default device and starts the
 * loop; onPause clears the resumed flag, so the loop stops rescheduling once the query in flight
 * finishes.
 */
package com.obvovan.mfc.brprint.v2.ui.status;

import static validation.Checks.requireNonNull;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.print.DeviceQueryTask;
import com.obvovan.mfc.brprint.v2.ui.status.utils.AlertCodeEnum;
import com.obvovan.mfc.brprint.v2.ui.status.utils.AllSettingBox;
import com.obvovan.mfc.brprint.v2.ui.status.utils.NoValueBox;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

/**
 * Display device WEB settings page.
 *
 */
@AndroidLayout(R.layout.sw2_activity_ews)
public class EWSActivity extends ActivityBase {
    private static final String TAG =
            "tag." + EWSActivity.class.getSimpleName();

    @AndroidView(R.id.box_nvbItoX)
    private NoValueBox noValueBox;
    @AndroidView(R.id.box_allset)
    private AllSettingBox allSettingBox;

    private TheApp theApp;
    DeviceBase device;

    /**
     * Gates rescheduling of the status loop; it is set in onCreate and onResume and cleared in
     * onPause.
     */
    private boolean resumed;


    /**
     * Built while the activity is constructed on the main thread, so the posted refresh and its
     * rescheduling run on that thread's looper.
     */
    private Handler handler = new Handler();

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshStatus();
        }
    };

    private void refreshStatus() {
        // With no default device nothing is queried, and the loop ends here until the next
        // onResume posts it again.
        if (device == null) {
            return;
        }
        (new DeviceQueryTask(device, AlertCodeEnum.Offline.getCode()) {
            @Override
            protected void onPostExecute2(Integer alertCode) {
                super.onPostExecute2(alertCode);
                // Any code other than the offline one, including other alert codes, leaves both
                // boxes enabled.
                if (alertCode == AlertCodeEnum.Offline.getCode()) {
                    requireNonNull(noValueBox).setDisabledStyle();
                    requireNonNull(allSettingBox).setDisabledStyle();
                } else {
                    requireNonNull(noValueBox).setEnabledStyle();
                    requireNonNull(allSettingBox).setEnabledStyle();
                }
                // Rescheduling only from the result callback keeps one query at a time per loop;
                // once paused, the chain stops here.
                if (resumed) {
                    handler.postDelayed(refreshRunnable, 3000);
                }
            }
        }).execute();
    }


    /**
     * Show the device friendly name in the action bar.
     */
    private void showDeviceName() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(requireNonNull(device).getFriendlyName());
        }
    }

    /**
     * Initialize views.
     */
    private void setupViews() {

        requireNonNull(noValueBox).setTitle(getString(R.string.sw2_ews_vboxitox_title));
        requireNonNull(noValueBox).setEnabledStyle();
        requireNonNull(noValueBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EWSActivity.this, ProductImprovementProgramActivity.class);
                startActivity(intent);
            }
        });

        requireNonNull(allSettingBox).setTitle(getString(R.string.sw2_ews_allset_title));
        requireNonNull(allSettingBox).setEnabledStyle();
        requireNonNull(allSettingBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(String.format("http://%s/", (String) device.getConnector().getConnectorIdentifier())));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the resources mark narrow screens as unsupported, the screen is locked to portrait.
        if (!getResources().getBoolean(R.bool.sw2_supports_narrow_screens)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.resumed = true;
        this.theApp = getApplicationContext();
        // May be null when no default device is set; refreshStatus then skips querying, while
        // showDeviceName passes it to requireNonNull.
        this.device = this.theApp.getDeviceList().getDefault();

        setupViews();
        showDeviceName();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        final TheApp theApp = getApplicationContext();
        this.resumed = true;
        // Re-read on every resume, so a default device changed on another screen is used by both
        // the status loop and the browser box.
        this.device = theApp.getDeviceList().getDefault();
        // Posted rather than called directly, so the first query starts after onResume returns.
        handler.post(refreshRunnable);
    }

}
