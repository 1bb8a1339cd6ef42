package com.obvovan.mfc.brprint.v2.ui.remotecopy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.phoenix.PhoenixClient;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import app.copy.CopyOptionItem;
import app.copy.CopyOptions;

/**
 * Entry of the remote copy function (started with "extra.uuid" of the RemoteCopyFunc): the main
 * copy settings (color, copies, quality, paper type, other settings) and a button that has the
 * device copy with them, sent as a copy command over its Phoenix session.
 */
@AndroidLayout(R.layout.activity_remote_copy_main)
public class RemoteCopyMainActivity extends RemoteCopyBaseActivity {
    /**
     * Tag of the progress dialog. The error dialog uses it with ".error" added.
     */
    private static final String COPY_TAG = "remote.copy";

    @AndroidView(R.id.remote_copy_main_list)
    private RecyclerView optionList;
    @AndroidView(R.id.remote_copy_start_button)
    private Button copyButton;
    private SettingListAdapter optionAdapter;
    /** The session the copy was sent over; closed when the screen goes away. */
    private PhoenixClient phoenix;

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        validation.Checks.requireNonNull(optionList).setLayoutManager(layoutManager);
        validation.Checks.requireNonNull(optionList).addItemDecoration(new DividerItemDecoration(getBaseContext(), DividerItemDecoration.VERTICAL));

        optionAdapter = new SettingListAdapter(context);
        optionAdapter.setListener(itemClickListener);
        validation.Checks.requireNonNull(optionList).setAdapter(optionAdapter);
        updateList();
    }

    /** Rebuilds the rows from the settings, so each row shows its current value. */
    private void updateList() {
        // Only the primaryOptionCodes rows are built here. The rest belong to the other settings
        // screen.
        validation.Checks.requireNonNull(optionAdapter).setItems(
                CopyOptions.buildOptionItems(context, capability, settings, CopyOptions.primaryOptionCodes));
    }

    @Override
    protected void applySettingChange(CopyOptionItem item, int position) {
        // The base class stores the change first, so the rebuilt row shows the new value.
        super.applySettingChange(item, position);
        updateList();
    }

    @Override
    protected void setCopies(int copies) {
        super.setCopies(copies);
        updateList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class reloads the settings the child screen saved.
        super.onActivityResult(requestCode, resultCode, data);
        // Both are null when onCreate stopped early, because setupList never ran. Without this
        // check, updateList would fail on a finished screen.
        if (settings != null && optionAdapter != null) {
            updateList();
        }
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
        validation.Checks.requireNonNull(copyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled while the command is sent, so a second tap sends no
                // second copy. onPostExecute2 enables it again.
                v.setEnabled(false);
                new CopyTask().execute();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared before the close starts, so a second onDestroy finds nothing to
        // close.
        final PhoenixClient client = phoenix;
        phoenix = null;
        if (client != null) {
            // Deleting the session is a network call, so it runs off the main thread.
            new Thread(client::closeSession).start();
        }
    }

    /** Sends the copy command; the result is the error, or null when the device took it. */
    private class CopyTask extends DialogAsyncTask<Void, Throwable> {
        CopyTask() {
            setProgressDialog(DialogFactory.createProgressDialog(context));
            setFragmentManager(RemoteCopyMainActivity.this.fragmentManager);
            setDialogTag(COPY_TAG);
        }

        @Override
        protected Throwable doInBackground(Void... params) {
            try {
                PhoenixClient client = wifiDevice.getPhoenixAdapter();
                client.createSession();
                // Set only after createSession succeeded, so onDestroy closes only a session that
                // was opened. This includes one whose copy command then failed.
                phoenix = client;
                client.registerIoCopy(CopyOptions.createCopyCommand(settings));
                return null;
            } catch (Throwable e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute2(Throwable error) {
            super.onPostExecute2(error);
            validation.Checks.requireNonNull(copyButton).setEnabled(true);
            // No error dialog is shown once the screen is finishing.
            if (error != null && !isFinishing()) {
                DialogFactory.createErrorDialog(context, error).show(fragmentManager, COPY_TAG + ".error");
            }
        }
    }
}
