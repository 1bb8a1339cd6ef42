package com.obvovan.mfc.brprint.v2.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the network the device is to join, from the list the device reported
 * ("intent_key_ssids_shown"). A selectable network returns RESULT_OK with "key_ssid",
 * "key_auth_mode", "key_enc_mode" and the list.
 */
@AndroidLayout(R.layout.select_wifi_activity)
public class SelectWiFiActivity extends ActivityBase {

    @AndroidView(R.id.select_wifi_list)
    private ListView ssidList;

    private ArrayList<SsidInfoShown> ssids;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ssids = (ArrayList<SsidInfoShown>) getIntent().getSerializableExtra("intent_key_ssids_shown");
        if (ssids == null) {
            ssids = new ArrayList<>();
        }
        List<String> names = new ArrayList<>();
        for (SsidInfoShown info : ssids) {
            names.add(info.ssid);
        }
        ssidList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        ssidList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SsidInfoShown info = ssids.get(position);
                if (!info.isSelectable) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("key_ssid", info.ssid);
                data.putExtra("key_auth_mode", info.authMode);
                data.putExtra("key_enc_mode", info.encMode);
                data.putExtra("intent_key_ssids_shown", ssids);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
