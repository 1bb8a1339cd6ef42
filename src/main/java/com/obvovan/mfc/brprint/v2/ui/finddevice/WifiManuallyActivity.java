package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

/**
 * Adds a network device by its IP address. DeviceConnectTask connects to it and, on success,
 * returns RESULT_OK with the device (the extras of FinddeviceMainActivity) and closes this screen.
 * The launch extras of FinddeviceMainActivity are read; isFromCdLabelExtraKey makes the task
 * check that the device can print disc labels.
 */
@AndroidLayout(R.layout.wifi_manually_activity)
public class WifiManuallyActivity extends ActivityBase {

    @AndroidView(R.id.wifi_manually_address)
    private EditText addressText;

    @AndroidView(R.id.wifi_manually_connect_button)
    private Button connectButton;

    private IConnector pendingConnector = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once when the screen is created, so every tap uses the flag the screen was launched
        // with.
        final boolean checkLabelPaper = getIntent().getBooleanExtra(FinddeviceMainActivity.isFromCdLabelExtraKey, false);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are dropped, so input made only of spaces counts as empty and
                // the tap is ignored without any message.
                String address = addressText.getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    return;
                }
                // Each tap with a non-empty address starts a new task. The device list adapter
                // argument is null here.
                new DeviceConnectTask(WifiManuallyActivity.this, getSupportFragmentManager(), null,
                        "WiFiDevice", checkLabelPaper)
                        .execute(new BrotherMFCNetworkConnectorDescriptor(address, false));
            }
        });
    }

    /**
     * Keeps a device that was found but needs a firmware update first.
     */
    public void onConnectorSelected(IConnector connector) {
        this.pendingConnector = connector;
    }

    /**
     * Writes the same field as onConnectorSelected, so whichever is called last wins.
     */
    public void setFirmUpdateDeviceConnector(IConnector connector) {
        this.pendingConnector = connector;
    }
}
