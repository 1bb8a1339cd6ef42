/*
 * Lets the user turn checked pages by 90 degrees on the paper and hands the same list back.
 * onCreate reads the Serializable extra, keeps only the items that are both PrintItem and
 * PaperItem, and shows them in the TouchPreviewView. The rotate button gives each checked page a
 * new rotated PaperViewParam and redraws. Done returns the received object itself, whose pages are
 * the ones turned, together with the edited flag.
 */
package com.obvovan.mfc.brprint.v2.ui.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.preview.TouchPreviewParams;
import com.obvovan.mfc.edittor.preview.TouchPreviewView;
import com.obvovan.mfc.edittor.util.PaperItem;
import com.obvovan.mfc.edittor.util.PrintItem;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Page editor: shows the pages handed in (a Serializable list of paper items under EXTRA_ITEMS)
 * and turns the checked ones by 90 degrees on the paper. Done returns RESULT_OK with the list
 * under the same key and EXTRA_EDITED telling whether any page was turned.
 */
@AndroidLayout(R.layout.edit_preview_activity)
public class EditPreviewActivity extends ActivityBase {

    /** The pages, in and out: a Serializable list whose items are PaperItem and PrintItem. */
    public static final String EXTRA_ITEMS = "extra.edit.preview.items";
    /**
     * Other names for the same key: a caller using any of them reads and writes the one extra.
     */
    public static final String EXTRA_PREVIEW_ITEMS = EXTRA_ITEMS;
    public static final String EXTRA_PREVIEW_IMAGES = EXTRA_ITEMS;
    public static final String EXTRA_M_EDITTOR_ITEM_LIST = EXTRA_ITEMS;

    /** Result: true if any page was changed. */
    public static final String EXTRA_EDITED = "extra.edit.preview.edited";
    /**
     * Other names for the result flag's key.
     */
    public static final String EXTRA_IMAGE_EDITED = EXTRA_EDITED;
    public static final String EXTRA_M_BOOLEAN_UPDATED = EXTRA_EDITED;

    public static final String EXTRA_FROM_PRINT_PREVIEW = "extra.edit.preview.from.print.preview";
    public static final String EXTRA_DEVICE_CHANGED = "extra.edit.preview.device.changed";
    public static final String EXTRA_COLOR_FILTER_MODE = "extra.edit.preview.color.filter.mode";

    @AndroidView(R.id.edit_preview_view)
    private TouchPreviewView previewView;

    @AndroidView(R.id.edit_preview_rotate_button)
    private Button rotateButton;

    @AndroidView(R.id.edit_preview_done_button)
    private Button doneButton;

    /**
     * The extra as received, sent back on done; the turns reach the caller because the pages list
     * holds the very objects inside it.
     */
    private Serializable items;
    /**
     * Set by the first turn of any checked page and never reset, so four turns of the same page
     * still report true.
     */
    private boolean edited = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items = getIntent().getSerializableExtra(EXTRA_ITEMS);
        final List<PrintItem> pages = new ArrayList<>();
        // A missing extra, or one that is not a List, leaves pages empty; items of other types are
        // skipped here but still travel back in items.
        if (items instanceof List) {
            for (Object item : (List<?>) items) {
                if (item instanceof PrintItem && item instanceof PaperItem) {
                    pages.add((PrintItem) item);
                }
            }
        }
        previewView.setParams(new TouchPreviewParams(pages));

        // With no pages the rotate button is disabled; done still works and returns edited false.
        rotateButton.setEnabled(!pages.isEmpty());
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PrintItem page : pages) {
                    if (page.isChecked()) {
                        PaperItem paperItem = (PaperItem) page;
                        // The page's param is replaced by a new PaperViewParam built from the
                        // current one, with setRotateR90 applied to it.
                        PaperViewParam turned = new PaperViewParam(paperItem.getPaperViewParam());
                        turned.setRotateR90();
                        paperItem.setPaperViewParam(turned);
                        edited = true;
                    }
                }
                // One redraw after the loop shows every turned page at once.
                previewView.invalidate();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(EXTRA_EDITED, edited);
                data.putExtra(EXTRA_ITEMS, items);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
