/*
 * Lets the user view and change an opt-in setting on the default Wi-Fi device through a switch,
 * and lists one row that opens a privacy policy page in a browser. onCreate finishes at once
 * unless the default device is a WifiDevice whose connector reports BOC service support. Otherwise
 * it builds the list and starts LoadOptInTask, which reads feature flags through the device's OID
 * interface and sets the switch without firing its listener. Each user toggle runs SetOptInTask,
 * which writes the new value by SNMP to up to three OIDs in order and reports failures through
 * ResultCallback. On failure the callback shows an error dialog on the UI thread and flips the
 * switch back, again with the listener detached.
 */
package com.obvovan.mfc.brprint.v2.ui.status;

import static validation.Checks.requireNonNull;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpResult;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import app.firmwareupdate.MibChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

@AndroidLayout(R.layout.sw2_activity_productimproveprogram)
public class ProductImprovementProgramActivity extends ActivityBase {

    /**
     * Receives the outcome of SetOptInTask on the task's background thread; errorCode follows
     * toErrorCode, and only a false result is acted on.
     */
    private interface ResultCallback {
        void onResult(boolean result, int errorCode);
    }

    @AndroidView(R.id.switch_opt_in)
    private Switch optInSwitch;

    @AndroidView(R.id.listView_settings)
    private ListView settingsList;

    /**
     * Rows of the settings list, each a map whose key_item_text entry holds a string resource id;
     * the adapter and the click listener both index it by list position.
     */
    private ArrayList<Map<String, Object>> items;

    /**
     * Set in onCreate only after the type and capability checks pass, so both tasks receive a
     * WifiDevice.
     */
    private WifiDevice device;

    /**
     * Detaches the listener around setChecked so a programmatic change does not start
     * SetOptInTask; the listener is attached afterwards even when none was set before, as on the
     * first load.
     */
    private void setSwitchState(boolean state) {
        clearSwitchListener();
        requireNonNull(this.optInSwitch).setChecked(state);
        setSwitchListener();
    }

    private void clearSwitchListener() {
        requireNonNull(this.optInSwitch).setOnCheckedChangeListener(null);
    }

    /**
     * Maps SNMP states to the codes the failure dialogs switch on. Timeout is 1, and an invalid
     * request is 3, which is also what requestSnmp returns when MibChecker throws. Every other
     * state, such as NoSuchName, is 2.
     */
    private int toErrorCode(SnmpResult.SnmpState snmpState) {
        switch (snmpState) {
            case ErrorRequestTimeout:
                return 1;
            case ErrorRequestInvalid:
                return 3;
            default:
                return 2;
        }
    }

    /**
     * Replaces the title with a custom white 16sp view of up to two lines, sized to match the
     * bar's width and wrap its height, so a long title wraps instead of being cut.
     */
    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final TextView titleView = new TextView(this);
            titleView.setText(getString(R.string.sw2_navitem_status_productimproveprogram));
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setMaxLines(2);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(titleView, new ActionBar.LayoutParams(-1, -2));
        }
    }

    /**
     * Builds the single privacy-policy row; its resource id is also the case label matched in
     * createItemClickListener.
     */
    private void initItems() {
        items = new ArrayList<Map<String, Object>>();
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("key_item_text", R.string.sw2_brothers_website_for_privacy_policy);
        items.add(item);
    }

    /**
     * Adapter over the rows; getItem returns a row's string resource id and getItemId its
     * position, and the suppression covers inflating rows with a null parent.
     */
    @SuppressLint("InflateParams")
    private class ItemListAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        private ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

        public ItemListAdapter(Context context, ArrayList<Map<String, Object>> data) {
            items = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            Map<String, Object> map = items.get(position);
            return map.get("key_item_text");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> map = items.get(position);

            // Text and link icon are filled in only when a row is inflated; a recycled convertView
            // is returned unchanged.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sw2_element_settings_item, null);

                TextView textView = (TextView) convertView.findViewById(R.id.textView_settings_title);
                textView.setText(getString((Integer) map.get("key_item_text")));

                ImageView linkIcon = (ImageView) convertView.findViewById(R.id.icon_link);
                linkIcon.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> item = items.get(position);

                // Dispatches on the row's resource id, so a row whose id matches no case does
                // nothing when tapped.
                switch ((Integer) item.get("key_item_text")) {
                    case R.string.sw2_brothers_website_for_privacy_policy:
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://web.vendor.example/be/device-research/privacy/html/index.html"));
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    private void loadOptInStatus() {
        (new LoadOptInTask(this, getSupportFragmentManager(), device)).execute();
    }

    /**
     * Reads the device's current opt-in state while DialogAsyncTask shows the progress dialog set
     * in the constructor.
     */
    private class LoadOptInTask extends DialogAsyncTask<Void, Boolean> {

        @NonNull
        private Context context;

        @NonNull
        private FragmentManager fragmentManager16;

        @NonNull
        private WifiDevice device;

        /**
         * Throws NullPointerException for any null argument before a field is assigned.
         */
        public LoadOptInTask(@NonNull Context context, @NonNull FragmentManager fm, @NonNull WifiDevice device) {
            if (context == null) throw new NullPointerException("context is marked non-null but is null");
            if (fm == null) throw new NullPointerException("fm is marked non-null but is null");
            if (device == null) throw new NullPointerException("device is marked non-null but is null");

            this.context = context;
            this.fragmentManager16 = fm;
            this.device = device;

            setProgressDialog(DialogFactory.createProgressDialog(context));
            setFragmentManager2(this.fragmentManager16);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Reads with Disable as the fallback. When the alternate feature flag comes back
            // Disable, the switch shows off and the other two flags are not read.
            OidFactory.BrEnable brEnable = requireNonNull(this.device).getOid().getFeatureEnabledAlt().readOrDefault(OidFactory.BrEnable.Disable);
            if (brEnable == OidFactory.BrEnable.Disable) {
                return false;
            }

            OidFactory.BrEnable webEnabled = this.device.getOid().getWebEnabled().readOrDefault(OidFactory.BrEnable.Disable);
            OidFactory.BrEnable featureEnabled = this.device.getOid().getFeatureEnabled().readOrDefault(OidFactory.BrEnable.Disable);
            // Otherwise the state is on when either the web flag or the feature flag is Enable;
            // for example, web Disable and feature Enable yields true.
            return webEnabled == OidFactory.BrEnable.Enable || featureEnabled == OidFactory.BrEnable.Enable;
        }

        @Override
        protected void onPostExecute2(Boolean result) {
            super.onPostExecute2(result);
            // A null result is shown as off, and setSwitchState attaches the listener for the
            // first time.
            setSwitchState(result != null ? result : false);
        }
    }

    /**
     * Undoes a failed write on screen, with the listener detached so the revert does not send
     * another SNMP request.
     */
    private void toggleSwitch() {
        clearSwitchListener();
        Switch mySwitch = requireNonNull(this.optInSwitch);
        mySwitch.setChecked(!mySwitch.isChecked());
        setSwitchListener();
    }

    private void setSwitchListener() {
        // Each change runs a new SetOptInTask with the new state. Its callback is invoked from
        // doInBackground, so the dialogs and the revert are moved to the UI thread.
        requireNonNull(this.optInSwitch).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean newState) {
                (new SetOptInTask(
                        ProductImprovementProgramActivity.this,
                        ProductImprovementProgramActivity.this.getSupportFragmentManager(),
                        device,
                        new ResultCallback() {
                            @Override
                            public void onResult(boolean result, final int errorCode) {
                                if (!result) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Codes 1 and 3 both show the timeout dialog and code
                                            // 2 shows the general request error dialog; any other
                                            // code shows no dialog but still reverts.
                                            switch (errorCode) {
                                                case 1:
                                                    DialogFactory.createTimeoutErrorDialog(ProductImprovementProgramActivity.this)
                                                            .show(ProductImprovementProgramActivity.this.getSupportFragmentManager(), "fmtag.mib.request.timeout.error");
                                                    break;
                                                case 2:
                                                    DialogFactory.createRequestErrorDialog(ProductImprovementProgramActivity.this)
                                                            .show(ProductImprovementProgramActivity.this.getSupportFragmentManager(), "fmtag.mib.request.others.error");
                                                    break;
                                                case 3:
                                                    DialogFactory.createTimeoutErrorDialog(ProductImprovementProgramActivity.this)
                                                            .show(ProductImprovementProgramActivity.this.getSupportFragmentManager(), "fmtag.mib.request.timeout.error");
                                                    break;
                                            }
                                            // Runs for every false result, putting the switch back
                                            // to the state it had before the user's tap.
                                            toggleSwitch();
                                        }
                                    });
                                }
                            }
                        }
                )).execute(newState);
            }
        });
    }

    /**
     * Writes the requested state by SNMP, stopping at the first failed step; full success calls no
     * callback, leaving the switch as the user set it.
     */
    private class SetOptInTask extends DialogAsyncTask<Boolean, Void> {

        @NonNull
        private Context context;

        @NonNull
        private FragmentManager fragmentManager15;

        @NonNull
        private WifiDevice device;

        /**
         * May be null, in which case failures are not reported and the switch is never reverted.
         */
        private ResultCallback callback;

        public SetOptInTask(@NonNull Context context, @NonNull FragmentManager fm, @NonNull WifiDevice device, ResultCallback callback) {
            if (context == null) throw new NullPointerException("context is marked non-null but is null");
            if (fm == null) throw new NullPointerException("fm is marked non-null but is null");
            if (device == null) throw new NullPointerException("device is marked non-null but is null");

            this.context = context;
            this.fragmentManager15 = fm;
            this.device = device;
            this.callback = callback;

            setProgressDialog(DialogFactory.createProgressDialog(context));
            setFragmentManager2(this.fragmentManager15);
        }

        /**
         * Builds the checker with the device's adapter when the device supports MIB set, and with
         * the plain constructor otherwise. Any exception becomes ErrorRequestInvalid, which
         * toErrorCode maps to 3.
         */
        private SnmpResult.SnmpState requestSnmp(String ip, String oid, int setValue) {
            MibChecker mibChecker;
            try {
                if (this.device.isSupportMIBSet()) {
                    mibChecker = new MibChecker(ip, oid, setValue, this.device.getPhoenixAdapter());
                } else {
                    mibChecker = new MibChecker(ip, oid, setValue);
                }
                mibChecker.open();
                mibChecker.check();
                mibChecker.close();
                return mibChecker.getState();
            } catch (Exception e) {
                return SnmpResult.SnmpState.ErrorRequestInvalid;
            }
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            // The state must be passed to execute, and the connector must have an identifier;
            // otherwise the task throws before sending anything.
            if (params == null || params.length < 1 || params[0] == null) {
                throw new RuntimeException("Set boc status you want to change to");
            }
            if (this.device.getConnector() == null || this.device.getConnector().getConnectorIdentifier() == null) {
                throw new RuntimeException("Change device IP address");
            }

            String ip = this.device.getConnector().getConnectorIdentifier().toString();
            // The same SNMP value is written to every OID in the sequence: true becomes 1 and
            // false becomes 0.
            int value = params[0] ? 1 : 0;

            SnmpResult.SnmpState resultState;
            // The first OID is written only when enabling, so turning the switch off starts at the
            // second step.
            if (value != 0) {
                resultState = requestSnmp(ip, "1.3.6.1.4.1.2435.2.4.3.2435.5.36.32.0", value);
                if (resultState != SnmpResult.SnmpState.SuccessRequest) {
                    if (this.callback != null) {
                        this.callback.onResult(false, toErrorCode(resultState));
                    }
                    return null;
                }
            }

            // The second step runs for both states; a failure reports false, which shows a dialog
            // and reverts the switch.
            resultState = requestSnmp(ip, "1.3.6.1.4.1.2435.2.4.3.2435.5.44.3.1.5.1", value);
            if (resultState != SnmpResult.SnmpState.SuccessRequest) {
                if (this.callback != null) {
                    this.callback.onResult(false, toErrorCode(resultState));
                }
                return null;
            }

            resultState = requestSnmp(ip, "1.3.6.1.4.1.2435.2.4.3.2435.5.44.4.0", value);
            // A device that answers NoSuchName for the third OID counts as success: the callback
            // gets true with code 0, so the switch stays as set.
            if (resultState == SnmpResult.SnmpState.ErrorRequestNoSuchName) {
                if (this.callback != null) {
                    this.callback.onResult(true, 0);
                }
            } else if (resultState != SnmpResult.SnmpState.SuccessRequest) {
                // Any other failure reports true when enabling, so the switch stays on with no
                // dialog, and false when disabling, which shows a dialog and reverts.
                if (this.callback != null) {
                    this.callback.onResult(value != 0, toErrorCode(resultState));
                }
            }
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getResources().getBoolean(R.bool.sw2_supports_narrow_screens)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        DeviceBase deviceBase = TheApp.getInstance().getDeviceList().getDefault();
        // Only Wi-Fi devices are handled; a missing default device or an NFC device closes the
        // screen.
        if (deviceBase == null || deviceBase instanceof NfcDevice || !(deviceBase instanceof WifiDevice)) {
            finish();
            return;
        }
        // The screen also closes when the connector or its device info is missing, or when
        // isBocServiceSupported is false.
        if (deviceBase.getConnector() == null || deviceBase.getConnector().getDevice() == null || !deviceBase.getConnector().getDevice().isBocServiceSupported) {
            finish();
            return;
        }
        this.device = (WifiDevice) deviceBase;
        setupActionBar();
        initItems();
        // Rows are created before the adapter, which keeps a reference to the list it is given.
        ItemListAdapter adapter = new ItemListAdapter(getApplicationContext(), this.items);
        settingsList.setAdapter(adapter);
        settingsList.setOnItemClickListener(createItemClickListener());
        // The switch has no listener until this load finishes and setSwitchState attaches one, so
        // toggling before then writes nothing to the device.
        loadOptInStatus();
    }
}
