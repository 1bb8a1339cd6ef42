/*
 * Reads the connection in onResume rather than onCreate, so on return from the system Wi-Fi
 * settings the label shows the network just joined. The settings button only opens that screen;
 * this activity stays below it.
 */
package com.obvovan.mfc.brprint.v2.ui.top;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

/**
 * Shows the Wi-Fi network the phone is on and opens the system Wi-Fi settings to join another
 * one (the device must be on the same network to be found).
 */
@AndroidLayout(R.layout.network_switch_activity)
public class NetworkSwitchActivity extends ActivityBase {

    @AndroidView(R.id.network_switch_current)
    private TextView currentNetworkText;

    @AndroidView(R.id.network_switch_settings_button)
    private Button settingsButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Either a missing service or missing connection info leaves ssid null, which is shown as
        // not connected.
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // getSSID returns UNKNOWN_SSID when there is no network or its name cannot be read; both
        // cases get the not-connected text.
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            currentNetworkText.setText(R.string.network_switch_not_connected);
        } else {
            // getSSID wraps UTF-8 names in double quotes, e.g. "HomeNet" in quotes is shown as
            // HomeNet; any quotes inside the name are removed too.
            currentNetworkText.setText(ssid.replace("\"", ""));
        }
    }
}
