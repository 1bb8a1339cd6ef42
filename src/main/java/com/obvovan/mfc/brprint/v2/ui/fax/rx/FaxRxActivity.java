/*
 * Lists the received faxes of the device func named by extra.uuid and opens a tapped one. onCreate
 * resolves the func, then GetFaxFeedWithUpdateNameTaskBase loads the feed. Its result refills
 * entries and the list adapter with one label per entry in the same order, so a row position
 * indexes entries. openFax runs LoadFaxPreviewItemsTaskBase for that entry into the cache
 * directory, then starts FaxPrintPreviewActivity with the pages and the same uuid.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.rx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.dev.fax.rx.FaxPreviewItem;
import com.obvovan.mfc.brprint.v2.dev.fax.rx.GetFaxFeedWithUpdateNameTaskBase;
import com.obvovan.mfc.brprint.v2.dev.fax.rx.LoadFaxPreviewItemsTaskBase;
import com.obvovan.mfc.brprint.v2.dev.func.FaxRxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.phoenix.fax.FaxEntry;
import com.obvovan.mfc.phoenix.fax.FaxFeed;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The received faxes of the device (the FaxRxFunc of "extra.uuid"): lists the fax feed, and a
 * tapped fax is converted to pages and opened in FaxPrintPreviewActivity.
 */
@AndroidLayout(R.layout.fax_rx_activity)
public class FaxRxActivity extends ActivityBase {

    @AndroidView(R.id.fax_rx_list)
    private ListView faxList;

    @AndroidView(R.id.fax_rx_empty)
    private TextView emptyText;

    private FaxRxFunc func;
    /**
     * Backing list of the rows, refilled only when the feed arrives, and kept in step with the
     * adapter labels so that a clicked position maps to its entry.
     */
    private final List<FaxEntry> entries = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UUID uuid = (UUID) getIntent().getSerializableExtra("extra.uuid");
        // A missing uuid, or a func of another type, ends the screen before any task starts.
        FuncBase f = uuid == null ? null : getApplicationContext().getFuncList().get(uuid);
        if (!(f instanceof FaxRxFunc)) {
            reportError("wrong func class");
            finish();
            return;
        }
        func = (FaxRxFunc) f;

        // The empty text shows until the feed arrives, and again when the feed has no entries.
        faxList.setEmptyView(emptyText);
        faxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFax(entries.get(position));
            }
        });

        new GetFaxFeedWithUpdateNameTaskBase(this, null, func) {
            @Override
            protected void onPostExecute2(FaxFeed feed) {
                super.onPostExecute2(feed);
                // The task may finish after the screen has closed; its result is then dropped.
                if (isFinishing()) {
                    return;
                }
                entries.clear();
                // A null feed is shown as an empty list.
                if (feed != null) {
                    entries.addAll(feed.getFaxEntryList());
                }
                List<String> labels = new ArrayList<>();
                for (FaxEntry entry : entries) {
                    // Each label is the caller id, two spaces, the updated time, two spaces, then
                    // the page count in parentheses, such as (3) for three pages.
                    labels.add(entry.getCallerId() + "  " + entry.getUpdatedTime() + "  (" + entry.getTotalPages() + ")");
                }
                faxList.setAdapter(new ArrayAdapter<>(FaxRxActivity.this, android.R.layout.simple_list_item_1, labels));
            }
        }.execute();
    }

    private void openFax(final FaxEntry entry) {
        // The fax's pages are made in the cache directory; a null or empty result opens nothing.
        new LoadFaxPreviewItemsTaskBase(new ArrayList<FaxPreviewItem>(), TheDir.Cache.getDir(), func, entry) {
            @Override
            protected void onPostExecute2(List<FaxPreviewItem> items) {
                super.onPostExecute2(items);
                if (isFinishing() || items == null || items.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(FaxRxActivity.this, FaxPrintPreviewActivity.class);
                // Copied into an ArrayList so the extra goes in as a Serializable list, whatever
                // List type the task returned.
                intent.putExtra(FaxPrintPreviewActivity.extraFaxItemArrays, new ArrayList<>(items));
                // The func's uuid is passed on so the preview screen can find the same device
                // func.
                intent.putExtra("extra.uuid", func.getUuid());
                startActivity(intent);
            }
        }.execute();
    }
}
