/*
 * Prints Office documents shared or opened from other apps. After the base class's startup checks,
 * prepareShare logs the share and runs handleIncomingIntent. That method settles the MIME type,
 * looking inside email shares for a Word, Excel or PowerPoint attachment, and copies the content
 * to a temporary file. It then starts PrintPreviewActivity, or ExcelSheetSelectActivity for Excel
 * types, for request code 1. The temporary copy is deleted when that activity returns or when the
 * launch fails for lack of storage, and this activity then finishes.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.generic.FileOperations;
import com.obvovan.mfc.brprint.generic.MimeTypes;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.generic.AppLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OfficeIntentActivity extends IntentActivityBase {

    /**
     * Maps a file extension to its Office MIME type; OTHER stands for anything unrecognised and
     * has no MIME.
     */
    private enum OfficeFileType {
        DOC(".doc") {
            @Override
            String getMatchMime() {
                return "application/msword";
            }
        },
        DOCX(".docx") {
            @Override
            String getMatchMime() {
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            }
        },
        XLS(".xls") {
            @Override
            String getMatchMime() {
                return "application/vnd.ms-excel";
            }
        },
        XLSX(".xlsx") {
            @Override
            String getMatchMime() {
                return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            }
        },
        PPT(".ppt") {
            @Override
            String getMatchMime() {
                return "application/vnd.ms-powerpoint";
            }
        },
        PPTX(".pptx") {
            @Override
            String getMatchMime() {
                return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            }
        },
        OTHER("") {
            @Override
            String getMatchMime() {
                return null;
            }
        };

        abstract String getMatchMime();

        private String mExt;

        public static OfficeFileType fromFileName(Uri uri) {
            try {
                if (uri != null) {
                    String filename = uri.toString();
                    if (filename != null && !filename.equals("")) {
                        String extension = filename.substring(filename.lastIndexOf('.'),filename.length());
                        extension = extension.toLowerCase(Locale.ENGLISH);

                        for (OfficeFileType e : OfficeFileType.values()) {
                            if (e.mExt.equals(extension)) {
                                return e;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return OTHER;
        }

        OfficeFileType(String ext) {
            this.mExt = ext;
        }
    }

    private static final Map<String, String> MIME_TO_EXTENSION = new HashMap<>();
    static {
        MIME_TO_EXTENSION.put("application/msword", ".doc");
        MIME_TO_EXTENSION.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", ".docx");
        MIME_TO_EXTENSION.put("application/vnd.ms-excel", ".xls");
        MIME_TO_EXTENSION.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ".xlsx");
        MIME_TO_EXTENSION.put("application/vnd.ms-powerpoint", ".ppt");
        MIME_TO_EXTENSION.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", ".pptx");
    }

    /**
     * Copy made by copyToTempFile, deleted after the preview returns; it stays null for file:
     * URIs, so a sender's own file is never deleted.
     */
    private File tempFile = null;

    /**
     * Returns the temp file path, the uri's own path for a file: uri, or "" when the uri is null or
     * cannot be read.
     */
    private String copyToTempFile(Uri uri, String extension) {
        if (uri == null) {
            return "";
        }
        // A file: URI is read in place with no copy.
        if (uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
            return uri.getPath();
        }
        try {
            // The name is "shareAs", a random part, the extension and ".cache", e.g. ".xlsx" gives
            // a name ending ".xlsx.cache"; with no extension ".bin" is used.
            tempFile = File.createTempFile("shareAs",
                    (extension == null ? ".bin" : extension) + ".cache",
                    TheDir.PrintFunc.getDir());
            ContentResolver resolver = getContentResolver();
            AssetFileDescriptor data = resolver.openAssetFileDescriptor(uri, "r");
            // The empty temp file already exists and is recorded in tempFile, so it is still
            // cleaned up later.
            if (data == null) {
                return "";
            }
            BufferedInputStream is = new BufferedInputStream(new FileInputStream(data.getFileDescriptor()));
            FileOperations.copyToFile(tempFile, is);
            data.close();
        } catch (IOException | SecurityException | NullPointerException ignore) {
            // Any failure returns "", the same as a null URI.
            return "";
        }
        return tempFile.getPath();
    }

    /**
     * @param mime MIMEタイプ
     * @return {@literal true}: メールアプリのMIMEタイプ
     */
    private static boolean isEmailMime(final String mime) {
        if (TextUtils.isEmpty(mime)) {
            return false;
        }

        // The comparison ignores case, so "Message/RFC822" also counts.
        if ("message/rfc822".equals(mime.toLowerCase(Locale.ENGLISH))) {
            return true;
        }

        return false;
    }

    private void handleIncomingIntent() {
        Intent incoming = getIntent();
        String action = incoming.getAction();
        String targetMime = incoming.getType();

        // An email share carries an attachment whose real type has to be found, first from the
        // extension in the stream URI, then from the type the content resolver reports. Only
        // ACTION_SEND is examined, so other actions stay OTHER and get the unsupported-format
        // dialog.
        if (isEmailMime(targetMime)) {
            OfficeFileType type = OfficeFileType.OTHER;
            if (Intent.ACTION_SEND.equals(action)) {
                Uri stream = (Uri)(incoming.getExtras().get(Intent.EXTRA_STREAM));
                type = OfficeFileType.fromFileName(stream);
                if (type == OfficeFileType.OTHER && stream != null) {
                    String resolvedMime = getContentResolver().getType(stream);
                    // The loop has no break, but the six MIME strings differ and OTHER's null
                    // never equals a non-null string, so at most one type matches.
                    for (OfficeFileType e : OfficeFileType.values()) {
                        if (resolvedMime != null && resolvedMime.equals(e.getMatchMime())) {
                            type = e;
                        }
                    }
                }
            }
            if (type == OfficeFileType.OTHER) {
                DialogFactory.createUnsupportedFormatDialog(this).show(getSupportFragmentManager(), "unsupport_format_dialog");
                return;
            } else {
                // From here on the attachment's Office MIME replaces message/rfc822 for the
                // extension, the data type and the Excel check.
                targetMime = type.getMatchMime();
            }
        }

        Intent previewLaunchIntent = new Intent(this, PrintPreviewActivity.class);
        // All extras of the received intent are copied to the preview launch.
        previewLaunchIntent.putExtras(getIntent());

        // A null MIME gives a null extension, which copyToTempFile turns into ".bin".
        String targetExtension = targetMime != null ? MimeTypes.MIME_TO_EXTENSION.get(targetMime) : null;

        if (Intent.ACTION_SEND.equals(action)) {
            String filePath = copyToTempFile((Uri) (incoming.getExtras().get(Intent.EXTRA_STREAM)), targetExtension);
            previewLaunchIntent.setDataAndType(Uri.fromFile(new File(filePath)), targetMime);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            // Several files at once are not handled; the activity just ends.
            finish();
            return;
        } else if (Intent.ACTION_VIEW.equals(action)) {
            String filePath = copyToTempFile(incoming.getData(), targetExtension);
            previewLaunchIntent.setDataAndType(Uri.fromFile(new File(filePath)), targetMime);
        }

        previewLaunchIntent.putExtra(PrintPreviewActivity.EXTRA_FROM_SHARE, true);

        // Spreadsheets go to sheet selection first, with the same data, type and extras.
        if (MimeTypes.EXCEL_MIME_TYPES.contains(targetMime)) {
            previewLaunchIntent.setClass(this, ExcelSheetSelectActivity.class);
        }

        // launchPreview returns false only when there is no storage at all, so only then is the
        // copy dropped right away; in the low-storage case the copy is kept for the dialog's OK.
        if (!launchPreview(previewLaunchIntent, 1, true)) {
            deleteTempFile();
        }
    }

    @Override
    public void prepareShare() {
        super.prepareShare();
        handleIncomingIntent();
    }

    void deleteTempFile() {
        if (tempFile != null) {
            if (!tempFile.delete()) {
                AppLog.e("OfficeIntentActivity", String.format("File ( %s ) delete failed", tempFile.getPath()));
            }
            tempFile = null;
        }
    }

    private Intent pendingPreviewIntent;

    protected boolean launchPreview(Intent intent, int requestCode, final boolean finishAfter) {
        boolean result = true;

        // Held so the low-storage dialog's OK can start the preview anyway.
        this.pendingPreviewIntent = intent;

        long size = FileOperations.getAvailableStorageSize();
        // Same thresholds as launchShare: below zero is an error and blocks the launch, and below
        // 51200 is a warning that still reports success.
        if (size < 0) {
            result = false;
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
            startActivityForResult(intent, requestCode);
        }

        return result;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // Request code 1 is the preview or sheet-selection screen; whatever its result, the
            // copy is removed and the flow ends.
            case 1: {
                if (tempFile != null) {
                    if (!tempFile.delete()) {
                        AppLog.e("OfficeIntentActivity", String.format("File ( %s ) delete failed", tempFile.getPath()));
                    }
                    tempFile = null;
                }
                finish();
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onItemClick2(final AlertDialogFragment source, final int which) {
        String tag = source.getTag();
        // OK on any dialog finishes, first restarting the held preview for the low-storage
        // warning; the negative button finishes only for the unsupported-format dialog. The base
        // handler then runs as well, which covers the storage-permission dialog.
        if (AlertDialog.BUTTON_POSITIVE == which) {
            if ("share.low.disk".equals(tag)) {
                if (pendingPreviewIntent != null) {
                    startActivityForResult(pendingPreviewIntent, 1);
                }
            }
            finish();
        } else if (AlertDialog.BUTTON_NEGATIVE == which) {
            if ("unsupport_format_dialog".equals(tag)) {
                finish();
            }
        }
        super.onItemClick2(source, which);
    }

}
