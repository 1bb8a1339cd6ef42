package com.obvovan.mfc.brprint.v2.ui.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

/**
 * The wireless setup did not finish: names the network ("key_ssid") the device was to join and
 * the address it reported ("key_ip_address", may be empty); Close ends the setup.
 */
@AndroidLayout(R.layout.wlan_setup_failed_activity)
public class WlanSetupFailedActivity extends ActivityBase {

    @AndroidView(R.id.wlan_setup_failed_ssid)
    private TextView ssidText;

    @AndroidView(R.id.wlan_setup_failed_ip_address)
    private TextView ipAddressText;

    @AndroidView(R.id.wlan_setup_failed_close_button)
    private Button closeButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which the TextView shows as empty text.
        ssidText.setText(getIntent().getStringExtra("key_ssid"));
        ipAddressText.setText(getIntent().getStringExtra("key_ip_address"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only finishes this screen; no result is set, so the caller gets
                // RESULT_CANCELED.
                finish();
            }
        });
    }
}
