package com.obvovan.mfc.brprint.v2.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

/**
 * Takes a hidden network (one the device cannot list) by hand: its SSID and security. Next goes
 * back to the wireless setup screen, which then skips the network search and shows the password
 * field for the chosen security. The device name, type and soft AP extras are passed on.
 */
@AndroidLayout(R.layout.v2_setup_stealth_ssid_activity)
public class StealthSsidActivity extends ActivityBase {

    /** Shown security choices and the auth and enc modes sent to the device for each. */
    private static final String[] SECURITY_NAMES = {"None", "WEP", "WPA-PSK (TKIP/AES)", "WPA2-PSK (AES)"};
    /**
     * The three arrays run in parallel: the spinner position indexes all of them, so an entry
     * added to one must go at the same place in the others. None and WEP both send OPEN auth; only
     * the enc mode tells them apart.
     */
    private static final String[] AUTH_MODES = {"OPEN", "OPEN", "WPAPSK", "WPA2PSK"};
    private static final String[] ENC_MODES = {"NONE", "WEP", "TKIPAES", "AES"};

    @AndroidView(R.id.stealth_ssid_edit)
    private EditText ssidEdit;
    @AndroidView(R.id.stealth_security_spinner)
    private Spinner securitySpinner;
    @AndroidView(R.id.stealth_next_button)
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        securitySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, SECURITY_NAMES));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ssid = ssidEdit.getText().toString();
                // An empty SSID leaves the screen as it is, with no message shown.
                if (TextUtils.isEmpty(ssid)) {
                    return;
                }
                int security = securitySpinner.getSelectedItemPosition();
                Intent intent = new Intent(StealthSsidActivity.this, WlanSetupMainActivity.class);
                // All incoming extras are copied first so the device name, type and soft AP extras
                // travel on; the keys put after this overwrite any of the same name.
                intent.putExtras(getIntent());
                intent.putExtra("intent_key_jumped_from", StealthSsidActivity.class.getSimpleName());
                intent.putExtra("key_ssid", ssid);
                intent.putExtra("key_auth_mode", AUTH_MODES[security]);
                intent.putExtra("key_enc_mode", ENC_MODES[security]);
                // The setup screen below is recreated and reads the hand-entered network.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // This screen is closed so Back from the setup screen does not come back here.
                finish();
            }
        });
    }
}
