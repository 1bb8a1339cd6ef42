package com.obvovan.mfc.brprint.v2.ui.remotecopy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obvovan.mfc.brprint.R;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import app.copy.CopyOptionItem;
import app.copy.CopyOptions;

import java.util.Collections;
import java.util.List;

/**
 * Enlarge/reduce setting of a remote copy: the fixed scales the device offers, fit to page and a
 * typed ratio, the current one marked. Going back returns the shown value as
 * "enlarge_reduce_value".
 */
@AndroidLayout(R.layout.activity_remote_copy_enlarge_reduce)
public class RemoteCopyEnlargeReduceSettingActivity extends RemoteCopyBaseActivity {
    @AndroidView(R.id.remote_copy_enlarge_reduce_list)
    private RecyclerView optionList;
    private ImageSettingListAdapter optionAdapter;

    /**
     * Runs only after onCreate has checked that settings is set. Row clicks go to
     * enlargeReduceListener.
     */
    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        validation.Checks.requireNonNull(optionList).setLayoutManager(layoutManager);
        validation.Checks.requireNonNull(optionList).addItemDecoration(new DividerItemDecoration(getBaseContext(), DividerItemDecoration.VERTICAL));

        optionAdapter = new ImageSettingListAdapter(context);
        optionAdapter.setListener(enlargeReduceListener);
        validation.Checks.requireNonNull(optionList).setAdapter(optionAdapter);
        updateList();
    }

    /** Rebuilds the rows from the settings, so the mark follows the current choice. */
    private void updateList() {
        // The rows come from buildPaperSizeScaleOptions, so only scale choices are listed. This
        // needs optionAdapter, so it can only be called after setupList.
        validation.Checks.requireNonNull(optionAdapter).setItems(CopyOptions.buildPaperSizeScaleOptions(context, capability, settings));
    }

    @Override
    protected void applySettingChange(CopyOptionItem item, int position) {
        // The base class stores the change first, so the rebuilt rows mark the new choice.
        super.applySettingChange(item, position);
        updateList();
    }

    @Override
    protected void setEnlargeRatio(int ratio) {
        // The same order applies to a typed ratio: store it, then rebuild.
        super.setEnlargeRatio(ratio);
        updateList();
    }

    @Override
    protected void onBackInvoked() {
        // The value is the one the enlarge/reduce row of the other settings screen shows.
        List<CopyOptionItem> rows = CopyOptions.buildOptionItems(context, capability, settings,
                Collections.singletonList(CopyOptions.OPTION_ENLARGE_REDUCE));
        Intent intent = new Intent();
        // An empty string goes back when the option list has no enlarge/reduce row.
        intent.putExtra("enlarge_reduce_value", rows.isEmpty() ? "" : rows.get(0).value);
        // The result is set before the base class handles back, so it is already in place if that
        // finishes the screen.
        setResult(RESULT_OK, intent);
        super.onBackInvoked();
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through onBackInvoked, so it returns the value too.
        onBackInvoked();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class has already finished the screen when the func or its capabilities were
        // missing.
        if (settings == null) {
            return;
        }
        setupList();
    }
}
