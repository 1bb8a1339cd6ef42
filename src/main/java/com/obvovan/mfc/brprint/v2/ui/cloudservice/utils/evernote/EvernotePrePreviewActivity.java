/*
 * Shows a downloaded note as HTML in a web view, replaces its images with thumbnails, and lets the
 * user open attachments, linked notes and shared notes, or capture the whole page as an image for
 * print preview. onCreate reads the note file path, GUID and title from the intent and
 * authenticates the service client. loadNoteContent then either reuses a cached .html file or
 * starts HtmlConversionThread, whose message to uiHandler loads the HTML and calls syncNote to
 * fetch the note's resource list. onResourcesListed fills resourceMap and pendingResources, and
 * processNextResource handles one resource per step, each thumbnail callback swapping an image in
 * the page through a JavaScript call before the next step, until the queue is empty and the
 * progress bar is hidden. Link taps pass through shouldOverrideUrlLoading and classifyUrl,
 * attachment taps come from the page through JsBridge, and progress and error dialogs are matched
 * back to their operation by tag in onCancelled2 and onItemClick2.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.evernote;

import evernote.DownloadCallback;

import app.filer.FileExtensions;

import R.PreviewRenderer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.MimeTypes;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.PrintFunc;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrParcelable;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudItem;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudStorageErrorGeneric;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.MimeMap;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.NoteHtmlConverter;
import com.obvovan.mfc.brprint.v2.ui.generic.WebExtendedException;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.print.PrintPreviewActivity;
import com.obvovan.mfc.brprint.v2.ui.webprint.CustomWebView;
import com.obvovan.mfc.brprint.v2.ui.webprint.WebBrowserActivity;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.evernote.client.android.EvernoteUtil;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.type.Resource;

import evernote.EvernoteService;

import validation.Checks;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Implements the service's download callback and the two dialog listener interfaces, so transfer
 * results, dialog buttons and dialog cancels all come back to this activity.
 */
@AndroidLayout(2131361899)
public class EvernotePrePreviewActivity extends ActivityBase implements DownloadCallback, AlertDialogFragment.ItemClickListener, ProgressDialogFragment.CancelCallback {
    /**
     * Tag of the capture progress dialog; the confirm button looks it up with hasDialogTag so that
     * a second tap is ignored while a capture is still running.
     */
    private static final String dialogTag = String.format("%s%s", "web_capture_picture", EvernotePrePreviewActivity.class.getSimpleName());

    private ImageButton closeButton;
    private TextView titleView;
    private ProgressBar progressBar = null;
    private View bottomBar;
    /**
     * One progress dialog shared by attachment, linked-note and shared-note downloads; onCreate
     * creates it, downloadPage and handleUrlAction replace it, and downloadAttachment reuses
     * whatever instance is current.
     */
    private ProgressDialogFragment progressDialog;
    /**
     * Capture progress dialog; showLoadingDialog creates it on first use and previewTask dismisses
     * it once the capture thread has finished.
     */
    private ProgressDialogFragment loadingDialog;
    private FragmentManager fragmentManager;
    private Bundle passData;
    private TheApp app;
    private String serviceName = "";
    private String cacheDirPath = "";
    private String noteGuid = "";
    /**
     * Path of the downloaded note file; its converted HTML is cached beside it with the extension
     * swapped to .html, and cancelDownload deletes both files.
     */
    private String noteContentPath = "";
    private String noteName = "";
    /**
     * Converted note HTML, set either by the conversion thread or by loadNoteContent from the
     * cache; it is reloaded into the page after thumbnails finish and after returning from a
     * preview.
     */
    private String noteHtml = "";
    private HtmlConversionThread conversionThread = null;
    private EvernoteService evernoteClient = null;
    /**
     * Used as a stack: processNextResource always takes and removes the last element, so resources
     * are handled from the end of the listed order back to the start.
     */
    private List<Resource> pendingResources = new ArrayList<Resource>();
    /**
     * Keyed by the lowercase hex of each resource's body hash, which is the same key the page
     * passes to JsBridge.downloadResource.
     */
    private Map<String, Resource> resourceMap = new HashMap<String, Resource>();
    /**
     * Last downloaded attachment or linked-note file; showInPreview builds its intent from this
     * field, and onActivityResult reads it to update the page image.
     */
    private File currentFile = null;
    private String[] pathList = null;
    private String[] typeList = null;
    /**
     * Set to -99 by captureTask on any failure, then checked and reset to 0 by previewTask.
     */
    private int errorCode = 0;
    private BrParcelable shareParcel = null;  // Parcel passed from shared note flag
    private int resourceCount = 0;
    private long lastTapTime = 0;
    /**
     * Set when the user cancels the attachment progress dialog so that late download results and
     * errors are dropped; downloadAttachment resets it when a new download starts.
     */
    private boolean cancelled = false;
    /**
     * Lowercase hash of the resource whose thumbnail is being handled; it names the page image to
     * replace and is appended as a query string to the file URL. It is empty for non-image
     * resources, which makes onThumbnailError skip the replacement.
     */
    private String currentResourceHash = "";
    /**
     * Hash of the attachment last opened; onActivityResult uses it to update that attachment's
     * image in the page.
     */
    private String currentResourceId = "";
    private NoteHtmlConverter cloudHelper = null;
    /**
     * Target .txt path of a linked-note download, read back by onNoteFileDownloaded to open the
     * note.
     */
    private String textFilePath = "";
    private boolean fileDownloadCancelled = false;
    /**
     * Keeps handleUrlAction from showing the note-URL error more than once at a time; it is
     * cleared when that dialog's button is pressed.
     */
    private boolean errorDialogShown = false;
    /**
     * URL the note was opened from; reloaded into the page while pageLoadCancelled is set, reused
     * for shared-note downloads and used as the browser fallback.
     */
    private String originalUrl = "";
    /**
     * Runs the delayed tasks scheduled by shouldOverrideUrlLoading on its own thread; onDestroy
     * cancels it.
     */
    private Timer timer = new Timer();
    /**
     * Set when the page requests an attachment; while set, link navigation reloads originalUrl
     * instead of acting on the link. Error dialog buttons, cancelling the attachment dialog and
     * any return from a child activity clear it.
     */
    private boolean pageLoadCancelled = false;
    /**
     * Counter returned and then incremented by JsBridge.getLoadFlag.
     */
    private int loadFlagCounter = 0;
    /**
     * Timestamp for isRapidCall, shared by handleUrlAction with a 500 ms window and
     * onResourceDownloaded with a 1000 ms window, so each of these calls also moves the window for
     * the other.
     */
    private long lastDialogTime = 0;
    /**
     * Set by the close button when thumbnails were still queued; while it is set, getLoadFlag
     * returns 0 on every call.
     */
    private boolean clearRequested = false;
    /**
     * Target path of the current attachment download, deleted by onCancelled2 when that download
     * is cancelled so that no partial file is left for the size check.
     */
    private String currentFilePath = "";
    /**
     * Looked up by the UUID in passData; its directory serves as the cache for note files,
     * attachments, thumbnails and capture images.
     */
    private FuncBase printFunc;
    private Uri resultUri;
    /**
     * Measured on the UI thread just before the capture thread starts, since captureTask itself
     * runs off the UI thread.
     */
    private int contentWidth = 0;
    private int contentHeight = 0;
    /**
     * Starts a page capture; it stays disabled until hideProgress runs or a page load error
     * occurs.
     */
    @AndroidView(2131230955)
    private Button confirmButton;
    private boolean printEnabled = false;

    @AndroidView(2131230956)
    private CustomWebView webView;

    /**
     * Created in a field initializer, so it is bound to the Looper of the thread that constructs
     * the activity. It carries the conversion result (what 1 for success, -1 for failure) and
     * every runnable posted by the service callbacks.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (isFinishing()) {
                return;
            }
            // On failure the possibly partial HTML cache is deleted so the next open converts
            // again, and the intent error dialog is shown; pressing its button finishes this
            // activity through onItemClick2.
            if (message.what == -1) {
                String htmlFilePath = String.format("%s%s", BrStorageServiceGeneric.stripExtension(noteContentPath), ".html");
                File htmlFile = new File(htmlFilePath);
                if (htmlFile.exists()) {
                    htmlFile.delete();
                }
                String title = getResources().getString(2131624384);
                String body = getResources().getString(2131624383);
                showIntentError(title, body);
            } else if (message.what == 1) {
                // The page is shown first and syncNote then fetches the resource list that drives
                // the thumbnail loop.
                loadHtml(noteHtml);
                syncNote(originalUrl, noteGuid);
            }
        }
    };

    /**
     * Runs on a worker thread started by the confirm button. It polls the scroll position every
     * 500 ms until two reads match, for example 120 then 340 loops again, while 340 then 340
     * stops, then hides the scroll bars so they do not appear in the image and renders the
     * measured content size to a file in the print directory.
     */
    private final Runnable captureTask = new Runnable() {
        public void run() {
            // Starting from different values makes the loop run at least once.
            int previousScrollY = -1;
            int currentScrollY = 0;

            try {
                // wait until the web view has stopped scrolling
                while (previousScrollY != currentScrollY) {
                    previousScrollY = Checks.requireNonNull(webView).getScrollY();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    currentScrollY = Checks.requireNonNull(webView).getScrollY();
                }
                Checks.requireNonNull(webView).setVerticalScrollBarEnabled(false);
                Checks.requireNonNull(webView).setHorizontalScrollBarEnabled(false);

                final File cacheDir = ((PrintFunc) printFunc).getTheDir().getDir();
                resultUri = PreviewRenderer.renderPreviewToFile(contentWidth, contentHeight, webView, cacheDir);
                if (resultUri == null) {
                    // A null result and every exception or error, including running out of memory
                    // on a large bitmap, all become -99, which makes previewTask show the capture
                    // error dialog.
                    errorCode = -99;
                }
            } catch (IllegalArgumentException e) {
                errorCode = -99;
            } catch (OutOfMemoryError e) {
                errorCode = -99;
            } catch (Throwable t) {
                errorCode = -99;
            }
            // previewTask is posted whether the capture worked or failed, so the loading dialog is
            // always dismissed.
            uiHandler.post(previewTask);
        }
    };
    /**
     * Runs on the UI thread after a capture; it dismisses the loading dialog and either shows the
     * capture error dialog or opens PrintPreviewActivity with the rendered image, the page URL and
     * the note title.
     */
    private final Runnable previewTask = new Runnable() {

        @Override
        public void run() {
            loadingDialog.dismiss();
            try {
                if (errorCode != 0) {
                    // Reset before throwing so the next capture starts without a stale error.
                    errorCode = 0;
                    throw new WebExtendedException();
                }

                final Intent intent = new Intent(EvernotePrePreviewActivity.this, PrintPreviewActivity.class);
                intent.setAction(PrintPreviewActivity.ACTION_VIEW_WEB_IMAGE);
                intent.setDataAndType(Uri.parse(Checks.requireNonNull(webView).getUrl()), "text/html");
                intent.putExtra(PrintPreviewActivity.EXTRA_LONG_IMAGE, resultUri);
                intent.putExtra(PrintPreviewActivity.EXTRA_PRINT_ENABLED, printEnabled);
                intent.putExtra(Intent.EXTRA_SUBJECT, noteName);
                intent.putExtra(PrintPreviewActivity.EXTRA_FROM_WEB_SAVE, false);
                intent.putExtra("passData", passData);
                intent.putExtra(PrintPreviewActivity.EXTRA_SERVICE_ID, 3);

                startActivity(intent);
            } catch (WebExtendedException error) {
                DialogFactory.createCaptureErrorDialog(EvernotePrePreviewActivity.this).show(fragmentManager, EvernotePrePreviewActivity.class.getSimpleName());
            }
        }
    };

    // Download the shared note behind the given URL
    private void downloadPage(String originalUrl) {
        // Kept so onSharedNoteDownloaded can pass it to the new activity and
        // onSharedNoteDownloadError can open it in the browser.
        this.originalUrl = originalUrl;

        // When offline, checkNetwork has already shown the error dialog, so nothing else happens
        // here.
        if (checkNetwork(this)) {

            evernoteClient.startNoteDownload(originalUrl, cacheDirPath);
            String progressString = String.format(Checks.requireNonNull(getResources().getString(2131624035)), getResources().getString(2131624426),
                    getResources().getString(2131624426));
            progressDialog = DialogFactory.createProgressDialog(this, progressString);
            // This tag is what onCancelled2 compares against to stop the shared-note download.
            progressDialog.show(fragmentManager, "EvernotePrePreviewActivity" + "url_download_tag");
        }
    }

    /**
     * Opens the attachment whose lowercase body hash the page passed. A complete cached copy is
     * reused, otherwise a download starts, and both paths end in onResourceDownloaded. An unknown
     * hash ends in onDownloadFailed(2005), and offline use shows a note error. The progress
     * dialog's tag is the formatted progress string itself, which onCancelled2 matches to stop
     * this download.
     */
    private void downloadAttachment(String hashHex) {
        String deniedFilePath;

        if (isNetworkAvailable(this)) {

            String progressString = String.format(getResources().getString(2131624035), getResources().getString(2131624426));
            if (progressDialog == null) {
                progressDialog = DialogFactory.createProgressDialog(EvernotePrePreviewActivity.this, progressString);
            }
            progressDialog.setCancelable(false);
            progressDialog.show(fragmentManager, progressString);

            // Cleared so a cancel of an earlier download does not drop this one's result.
            cancelled = false;

            Resource res = resourceMap.get(hashHex);
            if (res != null) {
                currentResourceId = hashHex;
                String name = res.getAttributes().getFileName();
                int size = res.getData().getSize();

                String ext = MimeMap.getExtension(name);
                String mime = null;

                if (ext != null) {
                    mime = MimeMap.EXTENSION_TO_MIME.get(ext);
                }
                if (name != null && !"image/jpeg".equals(mime) || "image/bmp".equals(mime)
                        || "image/gif".equals(mime) ||
                        "image/png".equals(mime) || "image/tiff".equals(mime)) {
                    // Named attachments are cached under the resource GUID followed by the file's
                    // base name.
                    deniedFilePath = String.format("%s%s%s%s", cacheDirPath, File.separator, res.getGuid(), baseFileName(name));
                } else {
                    // Other attachments are cached as the hash followed by .png.
                    deniedFilePath = String.format("%s%s%s.png", cacheDirPath, File.separator, hashHex);
                }
                // Remembered so onCancelled2 can delete the partial file if this download is
                // cancelled.
                currentFilePath = deniedFilePath;
                // A cached file counts only if its length equals the resource size; for example a
                // 20480-byte resource with a 20480-byte file is reused, while a 10000-byte partial
                // file is downloaded again.
                if (isFileComplete(deniedFilePath, size)) {
                    onResourceDownloaded(new File(deniedFilePath));
                } else {
                    // The service takes the raw hash bytes, so the hex key is converted back.
                    byte[] hash = EvernoteUtil.hexToBytes(hashHex);
                    int result = evernoteClient.startResourceDownload(res.getGuid(), hash, deniedFilePath);
                    // A non-zero start result goes through the same error path as a failed
                    // transfer.
                    if (result != 0) {
                        onResourceDownloadError(new IOException());
                    }
                }
            } else {
                onDownloadFailed(2005);
            }
        } else {
            showNoteError(getResources().getString(2131624386),
                    getResources().getString(2131624385));
        }
    }

    /**
     * Keeps only the last path element, so a name such as a/b/c.pdf yields c.pdf and the file sits
     * directly in the cache directory; a null name gives null.
     */
    private static String baseFileName(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    /**
     * True only for an existing regular file whose length equals the expected size; a missing
     * file, a directory, or a shorter or longer file all give false.
     */
    private boolean isFileComplete(String fileName, int length) {
        File file = new File(fileName);
        if (file.exists() && !file.isDirectory()) {
            if (file.length() == length) {
                return true;
            }
        }
        return false;
    }

    /**
     * One step of the thumbnail loop; each thumbnail callback calls it again, so only one
     * thumbnail is in flight at a time. A hidden progress bar means loading was ended by the close
     * button or by hideProgress, and the queue is dropped. Image resources with a complete cached
     * thumbnail continue at once through onThumbnailDownloaded(null), which replaces nothing,
     * others start a thumbnail download, and non-images go through onThumbnailError. An empty
     * queue ends loading and reloads the HTML.
     */
    private void processNextResource() {
        if (progressBar.getVisibility() != View.VISIBLE) {
            pendingResources.clear();
            return;
        }

        if (pendingResources.size() > 0) {
            Resource currentResource = pendingResources.get(pendingResources.size() - 1);
            if (BrStorageServiceGeneric.isImageMimeType(currentResource.getMime())) {
                byte[] bodyHash = currentResource.getData().getBodyHash();
                int size = currentResource.getData().getSize();

                String hashHex = EvernoteUtil.bytesToHex(bodyHash);
                // The service receives the path without extension, while the cache check below
                // looks for the same path with .png appended.
                String thumbnailBaseName = String.format("%s%s%s", cacheDirPath, File.separator, hashHex.toLowerCase());
                String thumbnailName = String.format("%s%s",  thumbnailBaseName, ".png");
                currentResourceHash = hashHex.toLowerCase();

                File imageCache = new File(thumbnailName);
                if (isFileComplete(imageCache.getAbsolutePath(), size)) {
                    // Removed before the callback so the next step sees the following resource.
                    pendingResources.remove(pendingResources.size() - 1);
                    onThumbnailDownloaded(null);
                } else {
                    String guid = currentResource.getGuid();
                    int result = evernoteClient.startImageThumbnail(guid, thumbnailBaseName);
                    // Removed whether or not the start worked; on failure onThumbnailError marks
                    // the image as damaged and the loop still moves on.
                    pendingResources.remove(pendingResources.size() - 1);

                    if(result != 0) {
                        onThumbnailError(new Exception());
                    }
                }
            } else {
                pendingResources.remove(pendingResources.size() - 1);
                // An empty hash tells onThumbnailError not to replace any image for a non-image
                // resource.
                currentResourceHash = "";
                onThumbnailError(new Exception());
            }
        } else {
            // Posted so that hideProgress and loadHtml touch views on the UI thread.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    loadHtml(noteHtml);
                }
            });
        }
    }

    /**
     * Sets and initializes the ActionBar.
     */
    private void setupActionBar(int layoutResId) {
        // The custom view replaces the default title; titleView, closeButton, progressBar and
        // bottomBar are assigned only here and only when an action bar exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            View customNav = getLayoutInflater().inflate(layoutResId, null);

            titleView = (TextView) customNav.findViewById(2131230848);
            closeButton = (ImageButton) customNav.findViewById(2131230846);
            progressBar = (ProgressBar) customNav.findViewById(2131230847);
            bottomBar = customNav.findViewById(2131231186);

            // Cancels a running conversion first. If no resources are known yet, it stops the
            // thumbnail loop by clearing the queue and hiding the progress bar; once resources are
            // known, it closes the activity.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDownload();

                    if (resourceMap == null || resourceMap.size() <= 0) {
                        if (pendingResources.size() > 0) {
                            // Queued thumbnails were dropped, so getLoadFlag switches to returning
                            // 0.
                            clearRequested = true;
                        }
                        pendingResources.clear();
                        uiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                hideProgress();
                            }
                        });
                    } else {
                        finish();
                    }
                } // onClick()
            });

            actionBar.setCustomView(customNav);
        }
    }

    /**
     * Converts the cached note file to displayable HTML off the UI thread. The result goes to
     * noteHtml and to a .html file beside the note, and the handler gets what 1 on success or -1
     * on any parse, transform or I/O failure.
     */
    class HtmlConversionThread extends Thread {

        public Handler handler;
        public String filePath;

        public HtmlConversionThread(Handler handler, String filePath) {
            this.handler = handler;
            this.filePath = filePath;
        }

        @Override
        public void run() {
            Message message = new Message();

            try {
                String content = cloudHelper.readCacheFile(filePath, false);
                // An empty read is treated like a read failure.
                if ("".equals(content)) {
                    throw new IOException();
                }
                // Three passes rewrite the media, encryption and to-do elements in turn, each pass
                // taking the previous pass's output.
                String content0 = cloudHelper.convertHtml("<en-media", "</en-media>", content, cacheDirPath, shareParcel);
                String content1 = cloudHelper.convertHtml("<en-crypt", "</en-crypt>", Checks.requireNonNull(content0), cacheDirPath, shareParcel);
                String content2 = cloudHelper.convertHtml("<en-todo", "</en-todo>", Checks.requireNonNull(content1), cacheDirPath, shareParcel);

                noteHtml = Checks.requireNonNull(content2).replaceAll("<br clear=\"none\"/>","");
                message.what = 1;

                // Written beside the note file so loadNoteContent can skip conversion next time.
                BrStorageServiceGeneric.writeBytesToFile(noteHtml.getBytes(Charset.defaultCharset()), BrStorageServiceGeneric.stripExtension(filePath) + ".html");
            } catch (ParserConfigurationException e) {
                message.what = -1;
            } catch (SAXException e) {
                message.what = -1;
            } catch (TransformerException e) {
                message.what = -1;
            } catch (IOException e) {
                message.what = -1;
            } finally {
                // An interrupt comes from cancelDownload, which also deletes the files, so no
                // result is delivered in that case.
                if (!Thread.currentThread().isInterrupted()) {
                    handler.sendMessage(message);
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Opens another instance of this activity for a downloaded note, passing its path, GUID,
     * title, the client's parcel and passData; a missing file does nothing. Shared notes (non-null
     * URL) start with request code 102 so that onActivityResult clears the shared token on return.
     */
    private void openNoteActivity(File file, String guid, String name, String sharedNoteUrl) {
        if (!file.exists()) {
            return;
        }
        String fileName = file.getAbsolutePath();
        Intent intent = new Intent();
        intent.setClass(this, EvernotePrePreviewActivity.class);
        Bundle data = new Bundle();
        data.putString("evernote_note_content_key", fileName);
        data.putString("evernote_note_guid_key", guid);
        data.putString("evernote_note_name", name);
        BrParcelable parcel = evernoteClient.getParcelable();
        intent.putExtra(Intent.EXTRA_TEXT, sharedNoteUrl);
        intent.putExtra("parcelable_key", parcel);
        intent.putExtra("passData", passData);
        intent.putExtras(data);

        if (sharedNoteUrl == null) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, 102);
        }
    }

    // Open the downloaded attachment in the print preview
    private void showInPreview(String file, String extType) {
        // The first argument is only checked for null; the intent is built from currentFile, which
        // callers set beforehand. Images go as a one-element list under imageUri, other types as
        // data with a MIME type taken from the file extension. Both use request 101, so
        // onActivityResult updates the attachment's image afterwards.
        if (file == null) {
            return;
        }
        if (extType == null) {
            return;
        }
        if ("image/jpeg".equals(extType) || "image/bmp".equals(extType) || "image/gif".equals(extType) ||
                "image/png".equals(extType) || "image/tiff".equals(extType)) {
            Uri uri = Uri.fromFile(currentFile);
            ArrayList<String> list = new ArrayList<String>();
            list.add(uri.toString());

            Intent intent = new Intent(this, PrintPreviewActivity.class);
            intent.putExtra("passData", passData);
            intent.putExtra(PrintPreviewActivity.EXTRA_PRINT_ENABLED, printEnabled);
            intent.putStringArrayListExtra("imageUri", list);
            intent.putExtra(PrintPreviewActivity.EXTRA_SERVICE_ID, 3);

            startActivityForResult(intent, 101);
        } else {
            Intent previewIntent = new Intent(this, PrintPreviewActivity.class);
            String name = FileExtensions.getExtension(currentFile.getName());
            String mimeType = FileExtensions.getMimeType(name);
            previewIntent.setDataAndType(Uri.fromFile(currentFile), mimeType);
            previewIntent.putExtra("passData", passData);
            previewIntent.putExtra(PrintPreviewActivity.EXTRA_PRINT_ENABLED, printEnabled);
            previewIntent.putExtra(PrintPreviewActivity.EXTRA_SERVICE_ID, 3);
            startActivityForResult(previewIntent, 101);
        }
    }

    /**
     * Opens the URL in the in-app browser together with passData; a null URL is ignored.
     */
    private void openInBrowser(String url) {
        if (url == null) {
            return;
        }
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.putExtra("passData", passData);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(intent);
    }

    /**
     * True when under 500 ms have passed since the previous call; every call updates the
     * timestamp, so taps 300 ms apart keep being rejected after the first. A zero or negative
     * difference counts as not rapid.
     */
    private boolean isRapidTap() {
        boolean ret = false;
        long curTime = System.currentTimeMillis();
        long diff = curTime - lastTapTime;
        lastTapTime = curTime;
        if (diff > 0 && diff < 500) {
            ret = true;
        }
        return ret;
    }

    /**
     * Same check as isRapidTap with a caller-chosen window, but using lastDialogTime, which
     * handleUrlAction and onResourceDownloaded share.
     */
    private boolean isRapidCall(int millSec) {
        boolean ret = false;
        long curTime = System.currentTimeMillis();
        long diff = curTime - lastDialogTime;
        lastDialogTime = curTime;
        if (diff > 0 && diff < millSec) {
            ret = true;
        }
        return ret;
    }

    // check whether network is available or not
    private boolean isNetworkAvailable(Context context) {
        // False for a null context, a missing connectivity manager or no active network; otherwise
        // reports whether the active network is available.
        boolean isAvailable = false;

        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                if (activeNetworkInfo != null) {
                    isAvailable = activeNetworkInfo.isAvailable();
                }
            }
        }
        return isAvailable;
    }

    // Fetch the resource list of the note
    private void syncNote(String originalUrl, final String noteGuid) {
        // A note opened from a URL switches the client to the shared token first, and
        // linked-notebook notes are fetched with the share parcel. A non-zero start result goes to
        // onResourceListError, which still shows the HTML; offline, checkNetwork shows its dialog
        // and loading simply ends.
        if (checkNetwork(this)) {
            if (originalUrl != null) {
                evernoteClient.useSharedToken(originalUrl);
            }
            int result;
            if (evernoteClient.inLinkedNotebook) {
                result = evernoteClient.fetchResourcesFor(noteGuid, shareParcel);
            } else {
                result = evernoteClient.fetchResources(noteGuid);
            }
            if(result != 0) {
                onResourceListError(new Exception());
            }
        } else {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    hideProgress();
                }
            });
        }
    }

    private void loadHtml(String noteHtml) {
    	if (noteHtml == null) {
    		return;
    	}
        // A null base URL makes the page load as about:blank, so images are expected to use
        // absolute file URLs.
        Checks.requireNonNull(webView).loadDataWithBaseURL(null, noteHtml, "text/html", "utf-8", null);
    }

    /**
     * Reuses the .html cache when it is at least as long as the note file; for example an
     * 8000-byte note with a 9500-byte cache is reused, while a 3000-byte cache is converted again.
     * Otherwise the conversion thread is started.
     */
    private void loadNoteContent(String filePath) {
        String htmlFile = BrStorageServiceGeneric.stripExtension(filePath) + ".html";
        File noteFile = new File(filePath);
        File htmlCacheFile = new File(htmlFile);
        if (htmlCacheFile.exists() && htmlCacheFile.isFile()) {
            if (htmlCacheFile.length() >= noteFile.length()) {
                Message message = new Message();
                message.what = 1;
                // This runs on the UI thread, so the queued message is handled only after this
                // method returns, by which time noteHtml has been read below.
                uiHandler.sendMessage(message);
                try {
                    noteHtml = cloudHelper.readCacheFile(htmlCacheFile.getAbsolutePath(), false);
                } catch (IOException e) {
                    message.what = -1;
                    return;
                }
                return;
            }
        }
        conversionThread = new HtmlConversionThread(uiHandler, filePath);
        conversionThread.start();
    }

    /**
     * Dispatches a tapped link by its classifyUrl kind. A repeat within 500 ms of the last call
     * only dismisses a visible progress dialog.
     */
    private void handleUrlAction(String url, int urlKind) {

        if (isRapidCall(500)) {
            if (progressDialog != null && progressDialog.getShowsDialog()) {
                progressDialog.dismiss();
            }
            return;
        }

        // Only one note-URL error dialog at a time; while it is open, later 503 links are ignored.
        if (urlKind == 503 && !errorDialogShown) {
            String title = getResources().getString(2131624220);
            String body = getResources().getString(2131624219);

            errorDialogShown = true;
            showNoteUrlError(title, body);
            return;
        } else if (urlKind == 502) {
            // try to find a file for showing
            boolean isAvailable = checkNetwork(this);

            if (isAvailable) {
                // Linked notes are downloaded as a .txt file named by the GUID from the URL. A
                // start result of 97 returns silently, any other non-zero result shows an error,
                // and success shows a progress dialog tagged for onCancelled2.
                String guid = BrStorageServiceGeneric.getGuidFromUrl(url);
                textFilePath = String.format("%s%s%s%s", cacheDirPath, File.separator, guid, ".txt");
                fileDownloadCancelled = false;
                int result = evernoteClient.startDownload(guid, textFilePath);
                if (result != 0) {
                    if (result == 97) {
                        return;
                    } else {
                        showGenericError(getResources().getString(2131624384),
                                getResources().getString(2131624383));
                        return;
                    }
                }
                String progressString = String.format(getResources().getString(2131624035),
                        getResources().getString(2131624426));
                progressDialog = DialogFactory.createProgressDialog(this, progressString);
                progressDialog.setCancelable(false);
                progressDialog.show(fragmentManager, "EvernotePrePreviewActivity" + "file_download_tag");
            }
        } else if (urlKind == 504) {
            // Shared-note links are downloaded through downloadPage.
            downloadPage(url);
        }
    }

    // Show an error dialog when no network is available
    private boolean checkNetwork(Context context) {
        // Shows the no-network dialog as a side effect, so callers only need to branch on the
        // result.
        boolean isAvailable = isNetworkAvailable(context);
        if (!isAvailable) {
            showGenericError(getResources().getString(2131624386),
                    getResources().getString(2131624385));
        }

        return isAvailable;
    }

    /**
     * Ends the loading phase: hiding the progress bar also stops processNextResource, and the
     * capture button becomes usable.
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);

        Checks.requireNonNull(confirmButton).setEnabled(true);
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = DialogFactory.createCaptureProgressDialog(this);
        }

        // Shown through the activity's support fragment manager under dialogTag, which is what the
        // confirm button checks.
        loadingDialog.show(getSupportFragmentManager(), dialogTag);
    }

    public class JsBridge {
        @JavascriptInterface
        public void downloadResource(final String hashHex) {
            // the bridge calls in on its own thread; the dialogs and the state below belong to the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rapid taps and null hashes are ignored. Setting pageLoadCancelled makes link
                    // navigation reload the original page until a dialog button, a cancel or a
                    // return from a child activity clears it.
                    if (!isRapidTap() && hashHex != null) {
                        pageLoadCancelled = true;
                        // The page passes this fixed name instead of a hash for encrypted content,
                        // which cannot be opened, so an error is shown.
                        if ("evernote_ic_encryption".equals(hashHex)) { // attachment type is encryption
                            String title = getResources().getString(2131624220);
                            String body = getResources().getString(2131624219);

                            showGenericError(title, body);
                            return;
                        } else {    // resource type is image or file
                            // An attachment whose size reaches the free storage reported by
                            // availableDataBytes is refused with an error naming the service.
                            if ((resourceMap != null) && (resourceMap.get(hashHex) != null) &&
                                    (resourceMap.get(hashHex).getData().getSize() >= BrStorageServiceGeneric.availableDataBytes())) {
                                String title = String.format(getResources().getString(2131624242), serviceName);
                                String body = String.format(getResources().getString(2131624241), serviceName,
                                        serviceName);

                                showNoteError(title, body);
                            } else {
                                if (pendingResources.size() > 0) {
                                    // A running thumbnail download is stopped before the
                                    // attachment download starts.
                                    evernoteClient.stopImageThumbnail();
                                }
                                downloadAttachment(hashHex);
                            }
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public int getLoadFlag() {

            if (clearRequested) {
                loadFlagCounter = 0;
            }
            return loadFlagCounter++;
        }
    }

    private void setupWebView() {
        // Starts a capture: it locks the current orientation so a rotation cannot recreate the
        // activity while the capture thread uses the web view, then measures the page on the UI
        // thread and hands the work to captureTask.
        Checks.requireNonNull(confirmButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A capture dialog still present in the fragment manager means a capture is
                // running.
                if (loadingDialog != null && hasDialogTag(loadingDialog.getTag())) {
                    return;
                }

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                showLoadingDialog();
                final float scale = Checks.requireNonNull(webView).getScale();

                contentWidth = Checks.requireNonNull(webView).getContentWidth();
                // The content height is scaled by the current zoom and the width is not; for
                // example a height of 2000 at scale 1.5 gives 3000.
                contentHeight = (int) ((float)Checks.requireNonNull(webView).getContentHeight() * scale);
                new Thread(captureTask).start();
            }
        });
        WebViewClient webViewClient = new WebViewClient() {

            // Shared between navigations and the delayed timer task: lastUrl is read one second
            // later, and allowLoad is a one-shot pass for the next navigation.
            private String lastUrl = "";
            private boolean allowLoad = true;

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            // when any link is clicked, process the URL for further action
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                lastUrl = url;
                final int urlKind = classifyUrl(url);

                // Runs on the timer thread one second after a tap. After a mailto: or tel: link it
                // clears allowLoad so the next navigation goes to the web view unhandled; while an
                // attachment is active it stops loading, which is posted to the UI thread.
                TimerTask task = new TimerTask() {
                    public void run() {
                        if (lastUrl != null && (lastUrl.startsWith("mailto:") || lastUrl.startsWith("tel:"))) {
                            allowLoad = false;
                            return;
                        }
                        if (pageLoadCancelled) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Checks.requireNonNull(webView).stopLoading();
                                    }
                                });
                            return;
                        }
                    }
                };
                // Consumes the one-shot pass and lets the web view load this URL itself.
                if (!allowLoad) {
                    allowLoad = true;
                    return false;
                }
                timer.schedule(task, 1000);
                // While an attachment request is active, the page returns to the original URL
                // instead of following the link.
                if (pageLoadCancelled) {
                    Checks.requireNonNull(webView).stopLoading();
                    Checks.requireNonNull(webView).loadUrl(originalUrl);
                    return false;
                } else {
                    // Kind 501 links open in the in-app browser; every other kind is handled by
                    // handleUrlAction.
                    if (urlKind == 501) {
                        openInBrowser(url);
                        return true;
                    } else {
                        Checks.requireNonNull(webView).stopLoading();
                        handleUrlAction(url, urlKind);
                        return true;
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebSettings settings = view.getSettings();
                // Network images are blocked in onCreate during the load and unblocked once the
                // page has finished.
                settings.setBlockNetworkImage(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // A page load error still enables capture, since the loading phase may never reach
                // hideProgress.
                Checks.requireNonNull(confirmButton).setEnabled(true);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
        Checks.requireNonNull(webView).setWebViewClient(webViewClient);
    }

    private void showNoteError(String title, String message) {
        // The four error helpers differ only in the dialog tag, and onItemClick2 uses that tag to
        // decide what the button does.
        DialogFactory.createAlertDialog(this, title, message)
                .show(fragmentManager, String.format("%s%s", EvernotePrePreviewActivity.class.getSimpleName(), "note_download"));
    }

    private void showGenericError(String title, String message) {
        DialogFactory.createAlertDialog(this, title, message)
                .show(fragmentManager, String.format("%s%s", EvernotePrePreviewActivity.class.getSimpleName(), "generic_error"));
    }

    private void showIntentError(String title, String message) {
        DialogFactory.createAlertDialog(this, title, message)
        .show(fragmentManager, String.format("%s%s", EvernotePrePreviewActivity.class.getSimpleName(), "intent_error_dialog"));
    }

    private void showNoteUrlError(String title, String message) {
        DialogFactory.createAlertDialog(this, title, message)
            .show(fragmentManager, String.format("%s%s", EvernotePrePreviewActivity.class.getSimpleName(), "note_downloadurl"));
    }

    private void cancelDownload() {
        // Acts only while the conversion thread is alive: it interrupts the thread and deletes
        // both the note file and its HTML cache, logging any failed delete.
        if (conversionThread != null && conversionThread.isAlive()) {
            conversionThread.interrupt();

            String htmlFilePath = String.format("%s%s", BrStorageServiceGeneric.stripExtension(noteContentPath), ".html");
            File originFile = new File(noteContentPath);
            File htmlFile = new File(htmlFilePath);
            if (htmlFile.exists() || originFile.exists()) {
                if(!htmlFile.delete()) {
                    AppLog.log(EvernotePrePreviewActivity.class.getSimpleName(), String.format("File(%s) delete failed", htmlFile.getPath()));
                }
                if(!originFile.delete()) {
                    AppLog.log(EvernotePrePreviewActivity.class.getSimpleName(), String.format("File(%s) delete failed", originFile.getPath()));
                }
            }
        }
    }

    // callback from being completed when downloading a file from Evernote to local cache.
    @Override
    public void onResourceDownloaded(final File file) {
        // Runs on the UI thread. A result is dropped when the user cancelled or when it arrives
        // within 1000 ms of the previous isRapidCall. Otherwise the MIME type is derived from the
        // file name, the file opens in preview and the progress dialog is dismissed; a missing
        // file skips the preview but still dismisses the dialog.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled || isRapidCall(1000)) {
                    if (progressDialog == null || !progressDialog.getShowsDialog()) {
                        return;
                    }
                    // The dismiss is posted again, so it runs after the current message finishes.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                    return;
                }
                String mime = null;
                if (file != null && file.exists()) {
                    String ext = MimeTypes.getMimeTypeFromName(file.toString());
                    if (ext != null) {
                        mime = MimeMap.EXTENSION_TO_MIME.get(ext);
                    }
                    currentFile = file;
                    showInPreview(file.getName(), mime);
                }

                if (progressDialog == null || !progressDialog.getShowsDialog()) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onSharedNoteDownloadError(Exception e) {
        // When a shared note cannot be downloaded, the original URL opens in the browser instead.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (progressDialog != null && progressDialog.getShowsDialog()) {
                    progressDialog.dismiss();
                }
                openInBrowser(originalUrl);
            }
        });
    }

    @Override
    public void onNoteFileDownloaded() {
        // Opens the downloaded linked note in a new instance of this activity, unless the user
        // cancelled; the GUID is the file's base name without extension.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.getShowsDialog()) {
                    progressDialog.dismiss();
                }
                // A path consisting only of the separator is treated as a failed download.
                if (File.separator.equals(textFilePath)) {
                    onNoteFileDownloadError(new Exception());
                    return;
                }
                File file = new File(textFilePath);
                String name = evernoteClient.getCurrentNoteTitle();
                currentFile = file;
                String basePath = BrStorageServiceGeneric.stripExtension(textFilePath);
                if (basePath != null) {
                    String guid = BrStorageServiceGeneric.baseName(basePath);
                    if (!fileDownloadCancelled) {
                        openNoteActivity(currentFile, guid, name, null);
                    }
                }
            }
        });
    }

    @Override
    public void onNoteFileDownloadError(final Exception e) {
        // The error is mapped on the calling thread and the message is chosen on the UI thread; a
        // cancelled download shows no message, and unmatched cases fall back to a general note
        // error.
        final int errorCase = CloudStorageErrorGeneric.getEvernoteErrorMessage(e, CloudStorageErrorGeneric.API_TYPE.DOWNLOAD);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.getShowsDialog()) {
                    progressDialog.dismiss();
                }
                if (fileDownloadCancelled) {
                    return;
                }
                if (errorCase == 2131625254) {
                    String title = getResources().getString(2131625254);
                    String body = getResources().getString(2131624385);

                    showGenericError(title, body);
                } else if (errorCase == 2131625144) {
                    String title = getResources().getString(2131625144);
                    String body = getResources().getString(2131624217);

                    showGenericError(title, body);
                } else {
                    String title = getResources().getString(2131624220);
                    String body = getResources().getString(2131624219);

                    showGenericError(title, body);
                }
            }
        });
    }

    @Override
    public void onResourceDownloadError(final Exception e) {
        // A callback on an interrupted thread is ignored.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        final int errorCase = CloudStorageErrorGeneric.getEvernoteErrorMessage(e, CloudStorageErrorGeneric.API_TYPE.DOWNLOAD);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                if (progressDialog != null && progressDialog.getShowsDialog()) {
                    progressDialog.dismiss();
                }
                if (errorCase == 2131625254) {
                    String title = getResources().getString(2131625254);
                    String body = getResources().getString(2131624385);

                    showGenericError(title, body);
                } else if (errorCase == 2131625248) {
                    String title = String.format(getResources().getString(2131624380), serviceName);
                    String body = String.format(getResources().getString(2131624379), serviceName);

                    showGenericError(title, body);
                } else if (errorCase == 2131625256) {
                    // The cast holds only when the mapping returns this case for an
                    // EDAMSystemException; the rate-limit duration fills both format arguments.
                    String message1 = String.format(getResources().getString(2131625256), ((EDAMSystemException) e).getRateLimitDuration() + "", ((EDAMSystemException) e).getRateLimitDuration() + "");
                    String body = getResources().getString(2131624387);

                    showGenericError(message1, body);
                } else if (errorCase == 2131625146) {
                    String title = getResources().getString(2131625148);
                    String body = getResources().getString(2131624221);

                    showGenericError(title, body);
                } else if (errorCase == 2131625070) {
                    String title = getResources().getString(2131625150);
                    String body = getResources().getString(2131624223);

                    showGenericError(title, body);
                } else if (errorCase == 2131625144) {
                    String title = getResources().getString(2131625144);
                    String body = getResources().getString(2131624217);

                    showGenericError(title, body);
                } else {
                    String title = getResources().getString(2131624384);
                    String body = getResources().getString(2131624383);

                    showGenericError(title, body);
                }
            }
        });
    }

    // callback when a shared note has been downloaded
    @Override
    public void onSharedNoteDownloaded(final File file, final String attachmentString) {
        // The attachment string's first path segment is used as the note GUID and the rest as its
        // title, and the original URL is passed along so that the new instance is started for
        // result.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.getShowsDialog()) {
                    progressDialog.dismiss();
                }

                String guid = BrStorageServiceGeneric.firstPathSegment(attachmentString);
                String name = BrStorageServiceGeneric.removeFirstSegment(attachmentString);
                openNoteActivity(file, guid, name, originalUrl);
            }
        });
    }

    @Override
    public void onDownloadFailed(int errorCode) {
        final int errorCase = errorCode;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.getShowsDialog()) {
                    progressDialog.dismiss();
                }
                if (2005 == errorCase) {
                    String title = getResources().getString(2131624224);
                    String body = getResources().getString(2131624223);
                    showGenericError(title, body);
                } else if (2002 == errorCase) {
                    String title = getResources().getString(2131624386);
                    String body = getResources().getString(2131624385);
                    showGenericError(title, body);
                }
            }
        });
    }

    @Override
    public void onCancelled2(final ProgressDialogFragment dialog) {
        String progressTag = String.format(getResources().getString(2131624035), getResources().getString(2131624426));
        if (progressTag.equals(dialog.getTag())) {
            evernoteClient.stopResourceDownload();
            cancelled = true;
            pageLoadCancelled = false;

            if (!"".equals(currentFilePath)) {
                File target = new File(currentFilePath);
                if(!target.delete()) {
                    AppLog.log(EvernotePrePreviewActivity.class.getSimpleName(), String.format("File(%s) delete failed", target.getPath()));
                }
                currentFilePath = "";
            }
            dialog.dismiss();
        } else if ((EvernotePrePreviewActivity.class.getSimpleName() + "file_download_tag").equals(dialog.getTag())) {
            fileDownloadCancelled = true;
            dialog.dismiss();
            evernoteClient.stopDownload();
        } else if ((EvernotePrePreviewActivity.class.getSimpleName() + "url_download_tag").equals(dialog.getTag())) {
            evernoteClient.stopNoteDownload();
            dialog.dismiss();
        }
    }

    public boolean hasDialogTag(String tag) {
        // True when any fragment with this tag is attached to the support fragment manager.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            return true;
        }
        return false;
    }

    // 501: open in browser, 502: download linked note, 503: show error, 504: download shared note
    public int classifyUrl(String originalUrl) {

        if ((originalUrl.startsWith("https://sandbox.evernote.com/Home.action")) ||
                (originalUrl.startsWith("https://www.evernote.com/Home.action")) ||
                (originalUrl.startsWith("https://app.yinxiang.com/Home.action"))) {
            return 503;
        } else if (originalUrl.startsWith("https://sandbox.evernote.com/shard") ||
                (originalUrl.startsWith("https://www.evernote.com/shard")) ||
                (originalUrl.startsWith("https://app.yinxiang.com/shard"))) {
            String guid = BrStorageServiceGeneric.getGuidFromUrl(originalUrl);
            String suffix = BrStorageServiceGeneric.getUrlSuffix(originalUrl);

            if (suffix.length() - guid.length() < 2) {
                return 504;
            } else {
                return 503;
            }
        } else if (originalUrl.startsWith("evernote:///view/")) {
            String[] status = originalUrl.substring(17).split("/");

            if (status.length > 0) {
                return 502;
            } else {
                return 503;
            }
        }
        return 501;
    }

    @Override
    public void onDestroy() {
        // Clears the share key, note store URL and map of the shared parcel, cancels the timer and
        // tears down the web view.
        super.onDestroy();

        if (shareParcel != null) {
            shareParcel.mLinkedNoteShareKey = "";
            shareParcel.mLinkedNotestoreUrl = "";
            shareParcel.mMap.clear();
        }
        timer.cancel();
        timer = null;

        Checks.requireNonNull(webView).setVisibility(View.GONE);
        Checks.requireNonNull(webView).clearCache(true);
        Checks.requireNonNull(webView).removeAllViews();
        Checks.requireNonNull(webView).destroy();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        // Must run before any WebView is created so that the capture can draw the whole document
        // rather than only the visible part, which is why it comes before super.onCreate.
        WebView.enableSlowWholeDocumentDraw();

        super.onCreate(savedInstanceState);
        // The activity closes at once when the application is not ready.
        if (! TheApp.getInstance().isReady()) {
            finish();
            return;
        }

        if (!getResources().getBoolean(2130968584)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        fragmentManager = getSupportFragmentManager();
        setupActionBar(2131361900);
        serviceName = getString(2131624426);
        cloudHelper = new NoteHtmlConverter(this);

        // JavaScript is needed for JsBridge and for the changeImageSrcByName calls that swap
        // images in the page.
        WebSettings settings = Checks.requireNonNull(webView).getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        // Screens smaller than large start zoomed out.
        if((getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE &&
                (getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE){
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setRenderPriority(WebSettings.RenderPriority.LOW);
        settings.setBlockNetworkImage(true);
        // Pages load only from the cache, never from the network.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        Checks.requireNonNull(webView).setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        Checks.requireNonNull(webView).addJavascriptInterface(new JsBridge(), "Android");

        // Disabled until loading ends, so a capture cannot start on a half-loaded page.
        Checks.requireNonNull(confirmButton).setEnabled(false);
        setupWebView();

        Intent intent = getIntent();
        passData = intent.getExtras().getBundle("passData");
        UUID uuid = (UUID)passData.getSerializable("extra.uuid");
        app = super.getApplicationContext();
        // The print function is looked up by the UUID in passData, and its directory becomes the
        // cache path for every file this activity writes.
        printFunc = Checks.requireNonNull(app).getFuncList().get(uuid);
        printEnabled = intent.getBooleanExtra(PrintPreviewActivity.EXTRA_PRINT_ENABLED, false);
        cacheDirPath = ((PrintFunc)printFunc).getTheDir().getDir().getPath();
        noteGuid = intent.getExtras().getString("evernote_note_guid_key");
        noteContentPath = intent.getExtras().getString("evernote_note_content_key");
        noteName = intent.getExtras().getString("evernote_note_name");
        shareParcel = intent.getParcelableExtra("parcelable_key");         // Parcel passed from shared note flag
        originalUrl = intent.getStringExtra(Intent.EXTRA_TEXT);           // pass the original URL for further download

        if (noteName != null) {
            titleView.setText(noteName);
        }

        String progressString = String.format(getResources().getString(2131624035), getResources().getString(2131624426));
        progressDialog = DialogFactory.createProgressDialog(this, progressString);
        evernoteClient = new EvernoteService(this);
        evernoteClient.setCallback(this);
        evernoteClient.setResourceListener(this);
        // A shared parcel with a non-empty share key marks the note as part of a linked notebook,
        // which changes how syncNote fetches resources.
        if (shareParcel != null && !"".equals(shareParcel.mLinkedNoteShareKey)) {
            evernoteClient.inLinkedNotebook = true;
        }
        boolean isSuccessful = evernoteClient.authenticate2("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET", this);
        // On successful authentication the note content is loaded; otherwise the original URL
        // opens in the browser and this activity closes.
        if (isSuccessful) {
            loadNoteContent(noteContentPath);
        } else {
            openInBrowser(originalUrl);
            if (!isFinishing()) {
                finish();
            }
        }
    }

    // Update the note view after returning from the preview
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return re-enables link handling. Request 101, an attachment preview, updates that
        // attachment's image for image types and shows a damaged icon if currentFile is null;
        // request 102 clears the shared-note token; any other request shows the damaged icon.
        // Afterwards the thumbnail loop resumes or the HTML is reloaded.
        pageLoadCancelled = false;

        if (requestCode == 101) {
            try {
                String ext = MimeMap.getExtension(currentFile.toString());
                String mime = null;

                if (ext != null) {
                    mime = MimeMap.EXTENSION_TO_MIME.get(ext);
                }
                if ("image/jpeg".equals(mime) || "image/bmp".equals(mime) || "image/gif".equals(mime)
                        || "image/png".equals(mime) || "image/tiff".equals(mime)) {
                    // JSONObject.quote turns both arguments into quoted JavaScript string
                    // literals, escaping any quote or backslash in the path.
                    String jsFunc = String.format("javascript:changeImageSrcByName(%s,%s)", JSONObject.quote(currentResourceId), JSONObject.quote("file://" + currentFile.toString() + "?" + currentResourceHash));
                    Checks.requireNonNull(webView).loadUrl(jsFunc);
                }
            } catch (NullPointerException e) {
                String jsFunc = String.format("javascript:changeImageSrcByName('%s','%s')", currentResourceId + "img", "file:///android_res/drawable/evernote_ic_damage.png");
                Checks.requireNonNull(webView).loadUrl(jsFunc);
            }
        } else if (requestCode == 102) {
            evernoteClient.clearSharedToken();
        } else {
            String jsFunc = String.format("javascript:changeImageSrcByName('%s','%s')", currentResourceId + "img", "file:///android_res/drawable/evernote_ic_damage.png");
            Checks.requireNonNull(webView).loadUrl(jsFunc);
        }

        if (pendingResources.size() > 0) {
            processNextResource();
        } else {
            loadHtml(noteHtml);
        }
    }

    // handle the button of the error dialogs
    @Override
    public void onItemClick2(final AlertDialogFragment dialog, final int value) {
        // Generic and note-download errors re-enable link handling, the note-URL error allows the
        // next such dialog, and the intent error closes the activity.
        if ((EvernotePrePreviewActivity.class.getSimpleName() + "generic_error").equals(dialog.getTag())) {
            pageLoadCancelled = false;
            dialog.dismiss();
        } else if ((EvernotePrePreviewActivity.class.getSimpleName() + "note_download").equals(dialog.getTag())) {
            pageLoadCancelled = false;
            dialog.dismiss();
        } else if ((EvernotePrePreviewActivity.class.getSimpleName() + "note_downloadurl").equals(dialog.getTag())) {
            errorDialogShown = false;
            dialog.dismiss();
        } else if ((EvernotePrePreviewActivity.class.getSimpleName() + "intent_error_dialog").equals(dialog.getTag())) {
            dialog.dismiss();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default handling, onBackInvoked cancels a running conversion.
        super.onBackPressed();
        onBackInvoked();
    }

    @Override
    protected void onBackInvoked() {
        super.onBackInvoked();
        cancelDownload();
    }

    @Override
    public void finish() {
        // All views are removed from the decor view before the activity finishes.
        ViewGroup vg = (ViewGroup) (getWindow().getDecorView());
        vg.removeAllViews();
        super.finish();
    }

    @Override
    public void onCompleted() {}

    @Override
    public void onOperationError(Exception e) {}

    @Override
    public void onLoadError(Exception e) {}

    @Override
    public void onRequestError(Exception e) {}

    @Override
    public void onMessage(String deniedFilePath) {}

    @Override
    public void onListReceived(List<CloudItem> items) {}

    @Override
    public void onListUpdated(List<CloudItem> items) {}


    @Override
    public void onThumbnailDownloaded(final File file) {
        // Once the activity is finishing the loop stops here, so processNextResource is not called
        // again.
        if (isFinishing()) {
            return;
        }
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                // A null file means the cached thumbnail was used and no image is replaced; the
                // hash names the page image and is also appended as a query string to the file
                // URL.
                if (file != null) { // for Evernote image
                    String jsFunc = String.format("javascript:changeImageSrcByName('%s','%s')",
                            currentResourceHash,
                            "file://" + file.getAbsolutePath() + "?" + currentResourceHash);
                    Checks.requireNonNull(webView).loadUrl(jsFunc);
                }
                processNextResource();
            }
        });
    }

    @Override
    public void onResourceListError(Exception e) {
        // Without a resource list the note is still shown, just without thumbnails.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                loadHtml(noteHtml);
                hideProgress();
            }
        });
    }

    @Override
    public void onResourcesListed(List<Resource> resources) {
        // A null or empty list ends loading at once; otherwise the queue and map are filled and
        // the thumbnail loop starts.
        if (resources == null) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    hideProgress();
                }
            });
            return;
        }

        resourceCount = resources.size();
        if (resources.size() != 0) {
            pendingResources.clear();
            pendingResources.addAll(resources);
            cacheResources(resources);

            processNextResource();
        } else {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void onThumbnailError(Exception e) {
        if (isFinishing()) {
            return;
        }
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (!"".equals(currentResourceHash)) {
                    String jsFunc = String.format("javascript:changeImageSrcByName('%s','%s')", currentResourceHash, "file:///android_res/drawable/evernote_ic_damage.png");
                    Checks.requireNonNull(webView).loadUrl(jsFunc);
                }
                processNextResource();
            }
        });
    }

    private void cacheResources(List<Resource> resources) {
        // Keys are stored in lowercase to match the names processNextResource gives images;
        // resources with the same body hash keep only the last one listed.
        resourceMap.clear();
        for (Resource resource : resources) {
            String hashHex = EvernoteUtil.bytesToHex(resource.getData().getBodyHash());
            resourceMap.put(hashHex.toLowerCase(), resource);
        }
    }
}
