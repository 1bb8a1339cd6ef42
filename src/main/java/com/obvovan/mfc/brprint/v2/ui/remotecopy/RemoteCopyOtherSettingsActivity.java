/*
 * Lists the advanced copy options built from advancedOptionCodes, using the base click handling.
 * When an option is applied, the base handles it first, then the row whose id equals the option's
 * group shows the chosen label, and it is redrawn only if that label differs. When the
 * enlarge/reduce screen returns OK, the value it sends back is written into row 502. On a
 * configuration change only the adapter is rebuilt.
 */
package com.obvovan.mfc.brprint.v2.ui.remotecopy;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obvovan.mfc.brprint.R;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import app.copy.CopyOptionItem;
import app.copy.CopyOptions;

import java.util.List;

@AndroidLayout(2131361976)
public class RemoteCopyOtherSettingsActivity extends RemoteCopyBaseActivity {
    @AndroidView(R.id.remote_copy_other_list)
    private RecyclerView optionList;
    private SettingListAdapter optionAdapter;
    private List<CopyOptionItem> optionItems;

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        validation.Checks.requireNonNull(optionList).setLayoutManager(layoutManager);
        validation.Checks.requireNonNull(optionList).addItemDecoration(new DividerItemDecoration(getBaseContext(), DividerItemDecoration.VERTICAL));

        this.optionItems = CopyOptions.buildOptionItems(context, capability, settings, CopyOptions.advancedOptionCodes);
        setupAdapter();
    }

    private void setupAdapter() {
        optionAdapter = new SettingListAdapter(context);
        optionAdapter.setListener(itemClickListener);
        validation.Checks.requireNonNull(optionList).setAdapter(optionAdapter);
        optionAdapter.setItems(optionItems);
    }

    @Override
    protected void applySettingChange(CopyOptionItem item, int position) {
        super.applySettingChange(item, position);
        boolean changed = true;
        int index;
        // Looks for the row whose id equals the option's group; after the loop, index is set to -1
        // when no row matched.
        for (index = 0; index < optionItems.size(); index++) {
            CopyOptionItem check = optionItems.get(index);
            if (check.id == item.group) {
                changed = !check.value.equals(item.label);
                check.value = item.label;
                break;
            }
        }
        if (index >= optionItems.size()) {
            index = -1;
        }

        if (index > -1 && changed) {
            optionAdapter.notifyItemChanged(index);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1003 == requestCode) {
            // On a cancelled result nothing in the list changes; the base call above has already
            // reloaded settings.
            if (resultCode != RESULT_OK) {
                return;
            }
            // With no result data the row shows empty text.
            String title = data == null ? "" :
                data.getStringExtra("enlarge_reduce_value");
            int index = -1;
            for (int i = 0; i < optionItems.size(); i++) {
                CopyOptionItem item = optionItems.get(i);
                if (item.id == 502) {
                    item.value = title;
                    index = i;
                    break;
                }
            }
            optionAdapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the adapter is recreated; the views and optionItems are kept, so rows keep the
        // values they had.
        setupAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupList();
    }
}
