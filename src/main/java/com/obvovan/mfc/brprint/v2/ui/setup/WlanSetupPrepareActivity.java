package com.obvovan.mfc.brprint.v2.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of the wireless setup of a new device: the user picks the model (filtered by the
 * typed name), and WlanSetupModeStartActivity is opened for it.
 */
@AndroidLayout(R.layout.wlan_setup_prepare_activity)
public class WlanSetupPrepareActivity extends ActivityBase {

    @AndroidView(R.id.wlan_setup_prepare_filter)
    private EditText filterText;

    @AndroidView(R.id.wlan_setup_prepare_list)
    private ListView modelList;

    private final List<SetupDeviceSearchUtil.DeviceEntry> entries = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showModels(s.toString());
            }
        });
        modelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SetupDeviceSearchUtil.DeviceEntry entry = entries.get(position);
                Intent intent = new Intent(WlanSetupPrepareActivity.this, WlanSetupModeStartActivity.class);
                intent.putExtra("intent_key_device_name", entry.deviceName);
                intent.putExtra("intent_key_device_type", entry.deviceType);
                startActivity(intent);
            }
        });
        showModels("");
    }

    private void showModels(String filter) {
        entries.clear();
        entries.addAll(SetupDeviceSearchUtil.searchDevices(filter));
        List<String> names = new ArrayList<>();
        for (SetupDeviceSearchUtil.DeviceEntry entry : entries) {
            names.add(entry.deviceName);
        }
        modelList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
