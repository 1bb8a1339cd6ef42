/*
 * Shows two lists of copy color options: a primary list built from colorOptionCodes and a
 * secondary list built from removeBackgroundOptionCodes, both using the base click handling. When
 * an option is applied, the base handles it first, then this class writes the chosen label into
 * the matching row and, for primary rows, updates which remove-background rows are enabled for the
 * current color mode. Going back returns the color mode row's shown value as a result extra. A
 * configuration change sets the layout again and rebuilds both lists from the current settings.
 */
package com.obvovan.mfc.brprint.v2.ui.remotecopy;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.sdk.remotecopy.enumerate.CopyColorMode;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import app.copy.CopyOptionItem;
import app.copy.CopyOptions;

import java.util.List;

@AndroidLayout(2131361972)
public class RemoteCopyColorSettingsActivity extends RemoteCopyBaseActivity {
    @AndroidView(R.id.remote_copy_color_list)
    private RecyclerView colorList;
    @AndroidView(R.id.remote_copy_color_second_list)
    private RecyclerView secondaryList;
    private List<CopyOptionItem> primaryItems;
    private List<CopyOptionItem> secondaryItems;
    private SettingListAdapter primaryAdapter;
    private SettingListAdapter secondaryAdapter;

    private void setupLists() {
        // Rows are built from the settings loaded in the base onCreate, so setupLists must run
        // after super.onCreate.
        this.primaryItems = CopyOptions.buildOptionItems(context, capability, settings, CopyOptions.colorOptionCodes);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(getBaseContext());
        validation.Checks.requireNonNull(colorList).setLayoutManager(colorLayoutManager);
        validation.Checks.requireNonNull(colorList).addItemDecoration(new DividerItemDecoration(getBaseContext(), DividerItemDecoration.VERTICAL));

        this.secondaryItems = CopyOptions.buildOptionItems(context, capability, settings, CopyOptions.removeBackgroundOptionCodes);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        validation.Checks.requireNonNull(secondaryList).setLayoutManager(layoutManager);
        validation.Checks.requireNonNull(secondaryList).addItemDecoration(new DividerItemDecoration(getBaseContext(), DividerItemDecoration.VERTICAL));

        setupAdapters();
    }

    private void setupAdapters() {
        this.primaryAdapter = new SettingListAdapter(context);

        primaryAdapter.setItems(primaryItems);
        primaryAdapter.setListener(itemClickListener);
        validation.Checks.requireNonNull(colorList).setAdapter(primaryAdapter);

        this.secondaryAdapter = new SettingListAdapter(context);
        secondaryAdapter.setItems(secondaryItems);
        secondaryAdapter.setListener(itemClickListener);
        validation.Checks.requireNonNull(secondaryList).setAdapter(secondaryAdapter);
    }

    @Override
    protected void applySettingChange(CopyOptionItem item, int position) {
        super.applySettingChange(item, position);
        boolean changed = true;
        int index;
        // Looks for the row that the chosen option belongs to (group). changed stays true when
        // the row's shown value differs from the option title.
        for (index = 0; index < primaryItems.size(); index++) {
            CopyOptionItem check = primaryItems.get(index);
            if (check != null && check.id == item.group) {
                changed = !check.value.equals(item.label);
                check.value = item.label;
                break;
            }
        }
        // The loop leaves index equal to the list size when no row matches, so that case becomes
        // -1.
        if (index >= primaryItems.size()) {
            index = -1;
        }

        // A changed primary row also updates the secondary rows from settings.colorMode, which is
        // read after the base applySettingChange has run; for example, switching to Mono enables
        // row 103 and disables row 102.
        if (index > -1 && changed) {
            primaryAdapter.notifyItemChanged(index);
            // remove-background options depend on the selected color mode
            for(CopyOptionItem check: secondaryItems) {
                if (103 == check.id) {
                    check.enabled = settings.colorMode == CopyColorMode.Mono;
                } else if (102 == check.id) {
                    check.enabled = settings.colorMode == CopyColorMode.Color;
                }
            }
            secondaryAdapter.notifyDataSetChanged();
            return;
        }

        // This search runs when no primary row matched and also when the matching primary row was
        // unchanged; it stops at the first secondary row whose id equals the option's group.
        changed = true;
        for (int i = 0; i < secondaryItems.size(); i++) {
            CopyOptionItem check = secondaryItems.get(i);
            if (check != null && check.id == item.group) {
                changed = !check.value.equals(item.label);
                check.value = item.label;
                index = i;
                break;
            }
        }

        if (index > -1 && changed) {
            secondaryAdapter.notifyItemChanged(index);
        }
    }

    @Override
    protected void onBackInvoked() {
        Intent intent = new Intent();
        for(CopyOptionItem item: primaryItems) {
            // Row 101 is the color mode row, and its shown value is what the caller receives.
            if (item != null && item.id == 101) {
                intent.putExtra("intent_extra_color_mode", item.value);
                break;
            }
        }

        setResult(RESULT_OK, intent);
        super.onBackInvoked();
    }

    @Override
    public void onBackPressed() {
        onBackInvoked();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is set again, so new list views are bound and both lists and adapters are
        // rebuilt from the current settings.
        setContentView(2131361972);
        setupLists();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLists();
    }
}
