/*
 * Takes a shared or viewed PDF and hands it to PrintPreviewActivity with the uuid of the app's
 * first PrintFunc. Content URIs are first copied into a temp file in the print directory, while
 * "file" URIs are used as they are. Before launching, free space is checked; a low-space dialog
 * stores the intent so its OK button can start it. The temp file in tempFile is deleted when the
 * preview returns with request code 1, or at once if the launch is refused. prepareShare is the
 * entry point, and ACTION_SEND_MULTIPLE just closes the activity.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.generic.FileOperations;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.PrintFunc;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;

import validation.Checks;
import com.obvovan.mfc.brprint.generic.AppLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PdfIntentActivity extends IntentActivityBase {

    private TheApp app;
    private FuncBase printFunc;
    /**
     * Set only when a copy is attempted, and cleared by deleteTempFile or onActivityResult after
     * deletion.
     */
    private File tempFile = null;

    /**
     * Returns the temp copy's path, the URI's own path when the scheme is "file", or "" when there
     * is no URI, the provider gives nothing, or the copy throws; callers still build a file URI from "".
     */
    private String copyUriToTempFile(Uri uri) {
        if (uri == null) {
            return "";
        }

        // "file" URIs are not copied to a temp file.
        if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("file")) {
            return uri.getPath();
        }
        try {
            // The file is created before the provider is opened, so if the copy later fails,
            // tempFile still points at it and the later cleanup removes it.
            tempFile = File.createTempFile("shareAs", ".pdf.cache", TheDir.PrintFunc.getDir());
            AssetFileDescriptor afd = getContentResolver().openAssetFileDescriptor(uri, "r");
            if (afd == null) {
                return "";
            }
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(afd.getFileDescriptor()));
            FileOperations.saveStream(tempFile, bufferedInputStream);
            afd.close();
        } catch (IOException | SecurityException | NullPointerException ignored) {
            return "";
        }
        return tempFile.getPath();
    }

    /**
     * Uses the first PrintFunc in the app's function list; if there is none, requireNonNull fails
     * before any intent is sent.
     */
    private void handleIncomingIntent() {
        app = super.getApplicationContext();
        for (FuncBase f : app.getFuncList()) {
            if (f instanceof PrintFunc) {
                printFunc =  f;
                break;
            }
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        Intent previewIntent = new Intent(this, PrintPreviewActivity.class);
        previewIntent.putExtra("extra.uuid", Checks.requireNonNull(printFunc).getUuid());
        previewIntent.putExtra(PrintPreviewActivity.EXTRA_FROM_SHARE, true);
        // For any action other than the three handled here, the preview is launched with no data.
        if (Intent.ACTION_SEND.equals(action)) {
            // Copy the shared stream to a temp file, then open it in PrintPreviewActivity.
            String realPath = copyUriToTempFile((Uri) intent.getExtras().get(Intent.EXTRA_STREAM));
            Uri realUri = Uri.fromFile(new File(realPath));
            previewIntent.setDataAndType(realUri, intent.getType());
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            finish();
            return;
        } else if (Intent.ACTION_VIEW.equals(action)){
            String realPath = copyUriToTempFile(intent.getData());
            Uri realUri = Uri.fromFile(new File(realPath));
            previewIntent.setDataAndType(realUri, intent.getType());
        }

        // Only the no-storage case returns false; the low-space case keeps the temp file for the
        // deferred launch.
        if (!launchWithDiskCheck(previewIntent, 1, true)) {
            deleteTempFile();
        }
        // The activity stays open until onActivityResult or the OK of a storage dialog closes it.
    }

    @Override
    public void prepareShare() {
        super.prepareShare();
        handleIncomingIntent();
    }

    void deleteTempFile() {
        if (tempFile != null) {
            if (!tempFile.delete()) {
                AppLog.error("IntentActivityBase", String.format("File ( %s ) delete failed", tempFile.getPath()));
            }
            tempFile = null;
        }
    }

    private Intent launchIntent;

    /**
     * The intent is stored first so that onItemClick2 can start it later. A negative free-space
     * value means no storage and returns false. A value below 51200 (50 × 1024) shows the low-disk
     * dialog and returns true without launching, while anything else starts the activity at once.
     */
    protected boolean launchWithDiskCheck(Intent intent, final int requestCode,
                                          final boolean isPrintIntent) {
        launchIntent = intent;
        long freeSpace = FileOperations.getFreeSpace();
        if (freeSpace < 0) {
            AlertDialogFragment.AlertDialogBuilder alertDialogBuilder
                    = new AlertDialogFragment.AlertDialogBuilder(this);
            alertDialogBuilder
                    .setTitle(R.string.preparing)
                    .setMessage(R.string.no_sdcard)
                    .setPositiveButtonResId(R.string.dlg_ok)
                    .showLater(this.getSupportFragmentManager(), "share.no.disk");
            return false;
        } else if (freeSpace < 50L * 1024) {
            AlertDialogFragment.AlertDialogBuilder alertDialogBuilder
                    = new AlertDialogFragment.AlertDialogBuilder(this);
            alertDialogBuilder
                    .setTitle(R.string.err_notice)
                    .setMessage(R.string.disk_full)
                    .setPositiveButtonResId(R.string.dlg_ok)
                    .showLater(this.getSupportFragmentManager(), "share.low.disk");
            return true;
        }
        startActivityForResult(intent, requestCode);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is the one used for the preview launch, both here and in onItemClick2.
        switch (requestCode) {
            case 1:
                if (tempFile != null) {
                    if (!tempFile.delete()) {
                        AppLog.error("IntentActivityBase", String.format("File ( %s ) delete failed", tempFile.getPath()));
                    }
                    tempFile = null;
                }
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait, and tablets keep any orientation.
        boolean isDeviceTablet = getResources().getBoolean(R.bool.is_device_tablet);
        if (!isDeviceTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onItemClick2(AlertDialogFragment dialog, int which) {
        String tag = dialog.getTag();
        // OK on the low-disk dialog starts the stored preview before finishing; OK on the
        // no-storage dialog only finishes, and every click is still passed to super.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            if ("share.low.disk".equals(tag) && launchIntent != null) {
                startActivityForResult(launchIntent, 1);
            }
            finish();
        }
        super.onItemClick2(dialog, which);
    }
}
