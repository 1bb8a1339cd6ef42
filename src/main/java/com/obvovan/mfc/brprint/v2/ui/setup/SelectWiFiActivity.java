package com.obvovan.mfc.brprint.v2.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.ArrayList;

/**
 * Picks the network the device is to join, from the list the device reported
 * ("intent_key_ssids_shown"), with the current choice ("key_selected_network") checked. A
 * selectable network returns RESULT_OK with "key_ssid", "key_auth_mode", "key_enc_mode" and the
 * list; the hidden-network row opens {@link StealthSsidActivity}.
 */
@AndroidLayout(R.layout.select_wifi_activity)
public class SelectWiFiActivity extends ActivityBase {

    @AndroidView(R.id.select_wifi_list)
    private RecyclerView ssidList;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<SsidInfoShown> ssids = (ArrayList<SsidInfoShown>) getIntent().getSerializableExtra("intent_key_ssids_shown");
        // A missing extra gives an empty list. The list is copied either way, so later handling
        // works on this screen's own list.
        final ArrayList<SsidInfoShown> shown = ssids == null ? new ArrayList<SsidInfoShown>() : new ArrayList<>(ssids);
        final SsidListAdapter adapter = new SsidListAdapter(this);
        CharSequence selected = getIntent().getCharSequenceExtra("key_selected_network");
        // The extra is a CharSequence, handed to the adapter as a String. It is null when absent.
        adapter.setSelectedSsid(selected == null ? null : selected.toString());
        adapter.setOnSsidClickListener(new SsidListAdapter.OnSsidClickListener() {
            @Override
            public void onSsidSelected(SsidInfoShown info) {
                // Hands this screen's extras on to StealthSsidActivity. This screen stays open and
                // sets no result.
                if (info.itemType == SsidInfoShown.ItemType.Stealth) {
                    Intent intent = new Intent(SelectWiFiActivity.this, StealthSsidActivity.class);
                    intent.putExtras(getIntent());
                    startActivity(intent);
                    return;
                }
                // Taps on the not-found row and on networks the device can't join do nothing.
                if (info.itemType != SsidInfoShown.ItemType.Network || !info.isSelectable) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("key_ssid", info.ssid);
                data.putExtra("key_auth_mode", info.authMode);
                data.putExtra("key_enc_mode", info.encMode);
                // The device's list goes back with the choice, without the adapter's extra rows.
                data.putExtra("intent_key_ssids_shown", shown);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        ssidList.setLayoutManager(new LinearLayoutManager(this));
        ssidList.setAdapter(adapter);
        // The adapter adds its "not found" and hidden-network rows to a copy, so the list handed
        // back holds the device's networks only.
        adapter.setSsids(new ArrayList<>(shown));
    }
}
