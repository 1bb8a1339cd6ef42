/*
 * Screen shown after wireless setup succeeds. It reads the network name and the device IP from the
 * launching intent and shows the network name. One button opens a connect-to-PC dialog and the
 * other connects to the device at that IP. Back opens a stop-setup dialog, and confirming it
 * returns to FinddeviceMainActivity. Views come from the autowire layout and view annotations.
 */
package com.obvovan.mfc.brprint.v2.ui.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.ui.finddevice.BaseDeviceListAdapter;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.finddevice.DeviceConnectTask;
import com.obvovan.mfc.brprint.v2.ui.finddevice.FinddeviceMainActivity;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;
import brother.discovery.NetworkConnectorDescriptor;
import validation.Checks;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.io.File;

import javax.annotation.Nonnull;

@AndroidLayout(R.layout.v2_setup_succeed_connect_dialog_layout)
public class WlanSetupSucceedActivity extends ActivityBase implements AlertDialogFragment.ItemClickListener {

    private String ipAddress;

    @AndroidView(R.id.setup_succeed_connect_cancel_button)
    private Button connectButton;

    @AndroidView(R.id.setup_succeed_connect_ok_button)
    private Button cancelButton;

    @AndroidView(R.id.setup_succeed_connect_dialog_ssid)
    private TextView ssidText;

    /**
     * Both tags are the class's simple name plus a suffix; onItemClick2 compares the dialog tag
     * against them to tell the dialogs apart.
     */
    private static final String connectDialogTag;
    private static final String stopDialogTag;
    private String ssid;

    static {
        String simpleName = WlanSetupSucceedActivity.class.getSimpleName();
        connectDialogTag = simpleName + ".connect.to.pc.dialog";
        stopDialogTag = simpleName + ".setup.stop.dialog";
    }

    /**
     * Connects to one fixed address, ignoring any descriptors passed in, and sets the device icon
     * path before the connector is created.
     */
    private class IpDeviceConnectTask extends DeviceConnectTask {

        @Nonnull
        private String targetAddress;

        public IpDeviceConnectTask(Activity activity, FragmentManager fragmentManager, BaseDeviceListAdapter adapter, String deviceType, boolean checkLabelPaper, @Nonnull String targetAddress) {
            super(activity, fragmentManager, adapter, deviceType, checkLabelPaper);
            this.targetAddress = targetAddress;
        }

        @Override
        protected IConnector createConnector(ConnectorDescriptor... descriptors) {
            NetworkConnectorDescriptor desc = new BrotherMFCNetworkConnectorDescriptor(this.targetAddress);
            String host = desc.getDescriptorIdentifier();
            String url = desc.support(ConnectorDescriptor.Function.Print) ? String.format("http://%s/ipp/%s", host, "printer-icons-128.png") : String.format("http://%s/icons/%s", host, "device-icons-128.png");
            // The cached icon file is named after the hash of the device's icon URL
            String fileName = String.valueOf(url.hashCode());
            // String.hashCode may be negative, so file names such as "-12345" are possible.
            super.setImagePath(TheDir.IconCache.getDir().getAbsolutePath() + File.separator + fileName);
            return super.createConnector(desc);
        }
    }

    /**
     * If there is no intent, or an extra is absent, the matching field stays null; a null IP is
     * then passed on unchanged to connectToPc.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            this.ssid = intent.getStringExtra("key_ssid");
            this.ipAddress = intent.getStringExtra("key_ip_address");
        }
    }

    private void setupViews() {
        // An empty or missing network name leaves the label as the layout defines it.
        if (!TextUtils.isEmpty(this.ssid)) {
            Checks.checkNotNull(this.ssidText).setText(this.ssid);
        }
        // This field is bound to the layout's cancel-button id; tapping it only shows the
        // connect-to-PC dialog.
        Checks.checkNotNull(this.connectButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFactory.createConnectToPcDialog(WlanSetupSucceedActivity.this.getBaseContext()).show(WlanSetupSucceedActivity.this.getSupportFragmentManager(), WlanSetupSucceedActivity.connectDialogTag);
            }
        });
        // This field is bound to the layout's ok-button id, and tapping it starts the device
        // connection.
        Checks.checkNotNull(this.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WlanSetupSucceedActivity.this.connectToPc(WlanSetupSucceedActivity.this.ipAddress);
            }
        });
    }

    public void connectToPc(String deviceIp) {
        // No list adapter and no label-paper check are used; the empty descriptor array is fine
        // because createConnector builds its own descriptor from deviceIp.
        new IpDeviceConnectTask(this, getSupportFragmentManager(), null, "WiFiDevice", false, deviceIp).execute(new ConnectorDescriptor[0]);
    }

    @Override
    protected void onBackInvoked() {
        DialogFactory.createSetupStopDialog(getBaseContext()).show(getSupportFragmentManager(), stopDialogTag);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes this screen directly; only the
        // stop dialog's confirm button leaves it.
        onBackInvoked();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is set again and setupViews runs again, so the network name and both click
        // listeners are reapplied after the configuration change.
        setContentView(R.layout.v2_setup_succeed_connect_dialog_layout);
        setupViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean multipane = getResources().getBoolean(R.bool.multipane);
        if (!multipane) {
            // 1 is the platform's portrait orientation, so single-pane screens are locked to
            // portrait.
            setRequestedOrientation(1);
        }
        readIntentExtras();
        setupViews();
    }

    @Override
    public void onItemClick2(AlertDialogFragment dialog, int whichButton) {
        String tag2 = dialog.getTag();
        // Only the positive button (-1) on the stop dialog reacts; the connect dialog's clicks and
        // other buttons do nothing here.
        if (stopDialogTag.equals(tag2) && whichButton == -1) {
            Intent intent = new Intent();
            intent.setClass(this, FinddeviceMainActivity.class);
            // The value is FLAG_ACTIVITY_CLEAR_TOP, so the setup screens above an existing
            // FinddeviceMainActivity are removed and this one is finished as well.
            intent.setFlags(67108864);
            startActivity(intent);
            finish();
        }
    }
}
