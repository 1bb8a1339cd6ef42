/*
 * Helpers for a received-fax screen: they filter checked preview items, build a file name from a
 * fax entry's caller ID and update time, and place that name in the fax save folder or the cache
 * folder. They also pick a PDF name in the save folder that does not clash with existing files,
 * and hand files to the system share chooser. On Android 7.0 and later, share files become content
 * URIs through a FileProvider; on earlier versions they become file URIs. The class holds no
 * state, and each method works only on its arguments and the fixed folders.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.rx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.annotations.Uty;
import com.obvovan.mfc.brprint.v2.dev.fax.rx.FaxPreviewItem;
import com.obvovan.mfc.brprint.v2.ui.scan.ScanPrevewActivityControl;
import com.obvovan.mfc.phoenix.fax.FaxEntry;
import com.google.api.client.util.DateTime;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FaxEntryPreviewUtil {
    /**
     * Request code passed to startActivityForResult, so the calling Activity can recognise the
     * chooser's result in onActivityResult.
     */
    private static final int RQCODE_SHAREAS = 1000;

    /**
     * Returns a new list holding the checked items in their input order. The input list is not
     * changed, and an empty result means nothing was checked.
     */
    public ArrayList<FaxPreviewItem> getSubCheckedList(List<FaxPreviewItem> previewItems) {
        ArrayList<FaxPreviewItem> ret = new ArrayList<>();
        for (FaxPreviewItem item : previewItems) {
            if (item.isChecked()) {
                ret.add(item);
            }
        }
        return ret;
    }

    /**
     * Builds "fax.<callerId>.<time string>", where the time string comes from
     * ScanPrevewActivityControl.createBaseFileString applied to the entry's updated time.
     */
    public String createSaveOrShareFileName(FaxEntry faxEntity) {
        String callerId = faxEntity.getCallerId();
        // A null or empty caller ID falls back to the fixed placeholder, so the name never has an
        // empty segment between the dots.
        if (null == callerId || callerId.length() < 1) {
            callerId = "00000000000";
        }

        DateTime updatedTime = faxEntity.getUpdatedTime();
        // With no updated time the current time is used, so two calls for the same entry can give
        // different names.
        if (null == updatedTime) {
            updatedTime = new DateTime(new Date());
        }

        String baseFileString = "fax.";
        baseFileString += (callerId + ".");
        String fileName = baseFileString + ScanPrevewActivityControl.createBaseFileString(
                    new Date(updatedTime.getValue()));

        // ファイルの保存名。ファイル名で使用不可能の「:」を「-」に、スペースを「-」に
        fileName = fileName.replace(':', '-');
        // '+' is replaced as well, so each ':', '+' and ' ' becomes '-', in both the caller ID and
        // the time part.
        fileName = fileName.replace('+', '-');
        fileName = fileName.replace(' ', '-');

        return Preconditions.checkNotNull(fileName);
    }

    /**
     * Returns a File under the fax save folder without creating the file itself. The folder is
     * created first if it is missing, but a failed mkdirs is not reported here, so that failure
     * would only show when the file is later written.
     */
    public File createFaxRxSaveFile(String fileName) {
        File dir = TheDir.FaxSave.getDir();
        if (!dir.exists()) {
            Uty.ignoreResult(dir.mkdirs(), "check after file.exists()=false");
        }
        return new File(dir, fileName);
    }

    /**
     * Same steps as createFaxRxSaveFile, but the File points into the cache folder.
     */
    public File createFaxRxShareFile(String fileName) {
        File dir = TheDir.Cache.getDir();
        if (!dir.exists()) {
            Uty.ignoreResult(dir.mkdirs(), "check after file.exists()=false");
        }
        return new File(dir, fileName);
    }

    /**
     * The context must be an Activity, because it is cast to start the chooser for a result. The
     * dialog title comes from the PDF string when isPdf is true and from the JPEG string
     * otherwise.
     */
    public void startActivityShareAs(File[] shareFiles, boolean isPdf, Context context) {
        String mimeType = isPdf ?
                "application/pdf" :
                "image/jpeg";
        Intent intent = generateIntent(context,
                shareFiles,
                mimeType);
        CharSequence title = context.getResources().getText(R.string.fax_rx_share_JPEG_dlg_title);

        Intent chooser = Intent.createChooser(intent, isPdf ?
                context.getResources().getText(R.string.fax_rx_share_PDF_dlg_title) :
                title);

        // The chooser is started only when some app can handle the share intent; otherwise the
        // call returns with nothing shown.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // システムの共有機能へ受け渡し
            ((Activity)context).startActivityForResult(chooser, RQCODE_SHAREAS);
        }
    }

    /**
     * Builds an ACTION_SEND intent for exactly one file, or ACTION_SEND_MULTIPLE for any other
     * count, with EXTRA_STREAM filled. A null context, null files or an empty MIME type returns a
     * bare Intent with no action or type.
     */
    private Intent generateIntent(Context context,
                                  File[] filePaths,
                                  String mimeType) {
        Intent intent = new Intent();
        if (context == null || filePaths == null || TextUtils.isEmpty(mimeType)) {
            return intent;
        }

        intent.setType(mimeType);

        if (filePaths.length == 1) {
            intent.setAction(Intent.ACTION_SEND);
            // From Android 7.0, sharing file URIs with other apps raises FileUriExposedException,
            // so a content URI is made through the FileProvider registered under
            // "<package>.fileProvider". The file must lie in a path that provider is configured
            // for, or getUriForFile throws IllegalArgumentException.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = context.getPackageName() + ".fileProvider";
                Uri uri = FileProvider.getUriForFile(context,
                        authority,
                        filePaths[0]);
                intent.putExtra(Intent.EXTRA_STREAM,
                        uri);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(filePaths[0]));
            }
        } else {
            // An empty array also lands here and yields ACTION_SEND_MULTIPLE with an empty URI
            // list.
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ArrayList<Uri> files = new ArrayList<>();
                String authority = context.getPackageName() + ".fileProvider";
                for (File filePath : filePaths) {
                    Uri uri = FileProvider.getUriForFile(context,
                            authority,
                            filePath);
                    files.add(uri);
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        files);
            } else {
                ArrayList<Uri> files = new ArrayList<>();
                for (File filePath : filePaths) {
                    files.add(Uri.fromFile(filePath));
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        files);
            }
        }
        return intent;
    }

    /**
     * Picks a free PDF name in the save directory: "prefix.pdf" if none match, "prefix_1.pdf" if
     * one matches and is not that name, otherwise one more than the highest numeric suffix found.
     */
    public String setPdfSaveName(final String fileNamePrefix) {

        // listFiles returns null when the folder is missing or unreadable, and the first branch
        // treats that the same as no match.
        File[] faxFiles = TheDir.FaxSave.getDir().listFiles(new FaxPdfSaveNameFilter(fileNamePrefix));

        String fileName = "";
        if(faxFiles == null || faxFiles.length == 0){
            fileName = fileNamePrefix+".pdf";

        }else if(faxFiles.length == 1 && !faxFiles[0].getName().equalsIgnoreCase(fileNamePrefix+"_"+1+".pdf")) {
            fileName = fileNamePrefix+"_"+1+".pdf";

        }else {
            // Starting at 1 means this branch always yields at least "_2", for example when the
            // only match is already "prefix_1.pdf".
            int max = 1;

            // listFiles() gives no order, so every file is checked for the highest suffix
            for (int i = 0; i < faxFiles.length; i++) {
                String existingName = faxFiles[i].getName();
                try {
                    // Takes the text between the last '_' and the last ".pdf" as the number.
                    // Example with prefix "fax" and files "fax.pdf" and "fax_3.pdf": "fax.pdf"
                    // gives "fax", which fails to parse and is skipped, while "fax_3.pdf" gives 3,
                    // so the result is "fax_4.pdf". A name ending in upper-case ".PDF" gives an
                    // end index of -1 and is skipped the same way.
                    int index = Integer.parseInt(existingName.substring(existingName.lastIndexOf("_") + 1, existingName.lastIndexOf(".pdf")));
                    if (index > max) {
                        max = index;
                    }
                } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                }
            }

            fileName = fileNamePrefix+"_"+(max + 1)+".pdf";
        }

        return fileName;
    }


    /**
     * Accepts regular files whose name contains filterName anywhere, not only at the start, and
     * ends with ".pdf" in any letter case. For example, "myfax.PDF" matches the prefix "fax".
     */
    static class FaxPdfSaveNameFilter implements FileFilter {
        private static final String PDF_SUFFIX = ".pdf";

        private String filterName;

        public FaxPdfSaveNameFilter(String filterName) {
            this.filterName = filterName;
        }

        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return false;
            }

            String fileName = f.getName();

            return (fileName.contains(filterName) && fileName.toLowerCase().endsWith(PDF_SUFFIX));
        }
    }
}
