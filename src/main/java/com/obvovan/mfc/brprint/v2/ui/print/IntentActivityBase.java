/*
 * Common front end for activities that receive shared content. onCreate asks for storage
 * permission where needed, prepares the app's directories and starts StartupCheckTask, which waits
 * behind a progress dialog until the app is ready. Then either prepareShare runs at once or, if
 * the EULA is not yet accepted, EulaActivity is started with request code 2, and onActivityResult
 * calls prepareShare or finishes. Subclasses override prepareShare to build their intent and pass
 * it to launchShare, which checks free storage before starting it.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvovan.mfc.brprint.PermissionHelper;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.bflog.BfirstLogUtils;
import com.obvovan.mfc.brprint.generic.FileOperations;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.top.EulaActivity;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.google.common.base.Preconditions;

public class IntentActivityBase extends ActivityBase implements AlertDialogFragment.ItemClickListener {

    /**
     * Kept so a back press can cancel the startup wait.
     */
    private AsyncTaskWithTPE<?, ?, ?> checkTask = null;

    /**
     * Intent held by launchShare so the low-storage dialog's OK button can still start it.
     */
    private Intent pendingIntent;

    private android.support.v4.app.FragmentManager fragmentManager;
    private TheApp app;

    public IntentActivityBase() {
        fragmentManager = Preconditions.checkNotNull(getSupportFragmentManager());
    }

    private void runStartupCheck() {
        app = getApplicationContext();
        checkTask = new StartupCheckTask(app, fragmentManager).execute();
    }

    protected void prepareShare() {
        BfirstLogUtils.sendShareFunctionInfo();
    }

    protected void launchShare(Intent intent) {
        this.pendingIntent = intent;

        // A negative size means no storage; below 50 * 1024 = 51200, in the units
        // getAvailableStorageSize returns, only a warning is shown. For example 40000 gives the
        // low-storage dialog, whose OK still starts the pending intent in onItemClick2, while -1
        // gives the no-storage dialog, whose OK only finishes.
        long size = FileOperations.getAvailableStorageSize();
        if (size < 0) {
            new AlertDialogFragment.AlertDialogBuilder(this)
                    .setTitle(R.string.rpt_e_storage)
                    .setMessage(R.string.no_external_storage)
                    .setPositiveButtonResId(R.string.button_ok)
                    .build().show(getSupportFragmentManager(), "share.no.disk");
        } else if (size < (50 * 1024)) {
            new AlertDialogFragment.AlertDialogBuilder(this)
                    .setTitle(R.string.rpt_w_storage)
                    .setMessage(R.string.low_external_storage)
                    .setPositiveButtonResId(R.string.button_ok)
                    .build().show(getSupportFragmentManager(), "share.low.disk");
        } else {
            // Finishing here keeps this pass-through activity from staying under the launched one.
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onBackInvoked() {
        super.onBackInvoked();
        if (checkTask != null) {
            checkTask.cancel(true);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // Code 2 is the EULA screen started by StartupCheckTask; the acceptance flag is read
            // again since the user may have declined.
            case 2: {
                TheApp app = this.app != null ? this.app : getApplicationContext();
                if (app.isEulaAccepted()) {
                    prepareShare();
                } else {
                    finish();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onBackInvoked();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // storage
        if (!PermissionHelper.isApi34OrLater && PermissionHelper.permissionsEnabled) {
            // When a request is still pending, startup stops here and resumes in
            // onPermissionGranted with the same two steps; a denial shows a dialog whose negative
            // button finishes.
            if (!PermissionHelper.checkAndRequestPermissions(this, PermissionHelper.storagePermissions(), 23, 2003)) {
                return;
            }
        }
        TheApp.getInstance().initDirs();

        runStartupCheck();
    }

    @Override
    public void onItemClick2(final AlertDialogFragment source, final int which) {
        String tag = source.getTag();
        // OK on any dialog finishes this activity, after first starting the held intent for the
        // low-storage warning.
        if (AlertDialog.BUTTON_POSITIVE == which) {
            if ("share.low.disk".equals(tag)) {
                if (pendingIntent != null) {
                    startActivity(pendingIntent);
                }
            }
            finish();
        } else if (AlertDialog.BUTTON_NEGATIVE == which) {
            if ("dialog_permission_no_storage".equals(tag)) {
                finish();
            }
        }
    }

    @Override
    public void onPermissionDenied(final int requestCode) {
        DialogFactory.createNoStoragePermissionDialog(getBaseContext())
                .show(getSupportFragmentManager(), "dialog_permission_no_storage");
    }

    @Override
    public void onPermissionGranted(final int requestCode) {
        TheApp.getInstance().initDirs();

        runStartupCheck();
    }

    private class StartupCheckTask extends DialogAsyncTask<Void, Boolean> {

        public StartupCheckTask(
                final Context context,
                final android.support.v4.app.FragmentManager fragmentManager
        ) {
            super(DialogFactory.createProgressDialog(context), fragmentManager);
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            // A cancel before the worker started skips the wait.
            if (isCancelled()) {
                return Boolean.FALSE;
            }
            try {
                TheApp app = IntentActivityBase.this.app != null
                        ? IntentActivityBase.this.app
                        : IntentActivityBase.this.getApplicationContext();
                // Blocks the worker thread; an interrupt, such as from cancel(true) on a back
                // press, or any other throwable ends the check with false.
                app.waitUntilReady();
            } catch (InterruptedException ignore) {
                return Boolean.FALSE;
            } catch (Throwable tr) {
                TheApp.logThrowable("IntentActivityBase", tr);
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute2(final Boolean result) {
            super.onPostExecute2(result);
            // A failed check, or an activity already finishing, ends the flow without sharing.
            if (!Boolean.TRUE.equals(result) || IntentActivityBase.this.isFinishing()) {
                IntentActivityBase.this.finish();
                return;
            }
            TheApp app = IntentActivityBase.this.app != null
                    ? IntentActivityBase.this.app
                    : IntentActivityBase.this.getApplicationContext();
            if (app.isEulaAccepted()) {
                IntentActivityBase.this.prepareShare();
            } else {
                Intent data = new Intent(IntentActivityBase.this, EulaActivity.class);
                ActivityBase.setChatterGuardSkip(true);
                IntentActivityBase.this.startActivityForResult(data, 2);
            }
        }
    }

}
