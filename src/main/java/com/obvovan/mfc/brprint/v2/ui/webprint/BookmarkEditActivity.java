/*
 * On save, builds a fresh result Intent in which only the title comes from the field; the URL and
 * position are copied unchanged from the incoming intent. Leaving with Back returns
 * RESULT_CANCELED and no data.
 */
package com.obvovan.mfc.brprint.v2.ui.webprint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

/**
 * Renames a bookmark: shows its address ("key.bookmark.url"), edits its title
 * ("key.bookmark.title") and returns RESULT_OK with the new title and the list position
 * ("key.bookmark.index.in.list") it was given.
 */
@AndroidLayout(R.layout.bookmark_edit_activity)
public class BookmarkEditActivity extends ActivityBase {

    @AndroidView(R.id.bookmark_edit_title)
    private EditText titleText;

    @AndroidView(R.id.bookmark_edit_url)
    private TextView urlText;

    @AndroidView(R.id.bookmark_edit_save_button)
    private Button saveButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the save listener can copy the original URL and position from it.
        final Intent intent = getIntent();
        titleText.setText(intent.getStringExtra("key.bookmark.title"));
        urlText.setText(intent.getStringExtra("key.bookmark.url"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Not checked, so an empty title is returned as is.
                data.putExtra("key.bookmark.title", titleText.getText().toString());
                data.putExtra("key.bookmark.url", intent.getStringExtra("key.bookmark.url"));
                // A caller that sent no position gets -1 back.
                data.putExtra("key.bookmark.index.in.list", intent.getIntExtra("key.bookmark.index.in.list", -1));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
