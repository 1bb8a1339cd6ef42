/*
 * Fills the model list through DeviceListAdapter and narrows it on each edit of the filter field
 * by passing the whole current text as the query word. Tapping an entry starts
 * WlanSetupModeStartActivity with only the entry's name and type as extras.
 */
package com.obvovan.mfc.brprint.v2.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

/**
 * First step of the wireless setup of a new device: the user picks the model (filtered by the
 * typed name), and WlanSetupModeStartActivity is opened for it.
 */
@AndroidLayout(R.layout.wlan_setup_prepare_activity)
public class WlanSetupPrepareActivity extends ActivityBase {

    @AndroidView(R.id.wlan_setup_prepare_filter)
    private EditText filterText;

    @AndroidView(R.id.wlan_setup_prepare_list)
    private RecyclerView modelList;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Final so the text watcher below can reach the same adapter that fills the list.
        final DeviceListAdapter adapter = new DeviceListAdapter(this, new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SetupDeviceSearchUtil.DeviceEntry entry) {
                Intent intent = new Intent(WlanSetupPrepareActivity.this, WlanSetupModeStartActivity.class);
                intent.putExtra("intent_key_device_name", entry.deviceName);
                intent.putExtra("intent_key_device_type", entry.deviceType);
                // This screen is not finished, so Back from the mode screen returns to the list
                // with the filter text kept.
                startActivity(intent);
            }
        });
        modelList.setLayoutManager(new LinearLayoutManager(this));
        modelList.setAdapter(adapter);
        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only this callback acts; the other two are required by TextWatcher and left
                // empty.
                adapter.onQueryWordChanged(s.toString());
            }
        });
        // Runs the same query path with an empty word, so the list is filled before anything is
        // typed, as it would be after clearing the field.
        adapter.onQueryWordChanged("");
    }
}
