/*
 * Connects the app's StorageServiceIfc to Google Drive. startAuthentication opens
 * GoogleOAuthActivity for sign-in. Listing, search, download and thumbnail requests then run as
 * Runnables on per-operation HandlerThreads, and each outcome is reported through the
 * StorageServiceCallbackIfc given to setCallback, so setCallback must run before any request.
 * Every request builds a Drive client from the stored credential, pages through files.list, and
 * turns Drive File objects into Entity records whose path is the file's self link. Download and
 * thumbnail requests find their file by listing the whole drive again and matching that self link,
 * and each listing rebuilds a static self-link-to-title map read by getParentFolderName.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.obvovan.mfc.brprint.generic.ThreadPoolManager;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.Entity;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.StorageServiceCallbackIfc;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.StorageServiceIfc;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.TextUtils;

/**
 * Holds the Activity from the last startAuthentication or isHasAuthed call, and one optional
 * HandlerThread per operation kind; callbacks are invoked on those worker threads, not on the
 * caller's thread.
 */
public class GoogleDriveUtility implements StorageServiceIfc {

    /**
     * Passed to onExceptionFailed when startAuthentication or isHasAuthed is given no Activity.
     */
    private static final int ERR_SERVICE_INTERNAL = 98;

    private StorageServiceCallbackIfc mCallback;
    /**
     * Written only by isHasAuthed, so isSuccessAuthentication stays false until that check has run
     * and found a token.
     */
    private boolean isSuccessfulLogin = Boolean.FALSE;

    /**
     * Token lookups and Drive client construction all use this context, so startAuthentication or
     * isHasAuthed must have run before any listing, download or account request.
     */
    private Activity mActivity;

    private static final String THREAD_DOWNLOAD = "GoogleDrive_download";
    private static final String THREAD_SEARCH = "GoogleDrive_search";
    private static final String THREAD_UPLOAD = "GoogleDrive_upload";
    private static final String THREAD_FILELIST = "GoogleDrive_listDirectory";
    private static final String THREAD_THUMBNAIL = "GoogleDrive_thumbnail";

    /**
     * Most of these are created on first use and reused; a stop method quits the looper and clears
     * the field, so the next request of that kind starts a fresh thread.
     */
    private HandlerThread mHandlerThreadDownload = null;
    private HandlerThread mHandlerThreadFileList = null;
    private HandlerThread mHandlerThreadSearch = null;
    private HandlerThread mHandlerThreadUpload = null;
    private HandlerThread mHandlerThreadThumbnail = null;

    /**
     * Only a Drive File reporting this kind gets a download link from extractFile2DownloadLink.
     */
    private static final String DRVICE_FILE_KIND = "drive#file";

    @Override
    public final void startAuthentication(final String userId, final String password, final Activity activity) {
        mActivity = activity;
        // With no Activity there is no context to start the sign-in screen, so the failure goes to
        // the callback instead.
        if (mActivity == null) {
            mCallback.onExceptionFailed(ERR_SERVICE_INTERNAL);
            return;
        }
        final Intent intent = new Intent(mActivity.getApplicationContext(), GoogleOAuthActivity.class);
        // GoogleOAuth2Util decides whether the sign-in screen is started for a result or as a
        // plain activity.
        if (GoogleOAuth2Util.isOnActivityResultCalledBeforeFinish()) {
            mActivity.startActivity(intent);
        } else {
            mActivity.startActivityForResult(intent, 30000);
        }
    }

    @Override
    public final boolean isSuccessAuthentication() {
        return getIsSuccessfulLogin();
    }

    @Override
    public void finishAuthentication() {
    }

    @Override
    public final boolean isHasAuthed(final String userId, final String password, final Activity activity) {
        mActivity = activity;
        if (mActivity == null) {
            mCallback.onExceptionFailed(ERR_SERVICE_INTERNAL);
            return false;
        } else {
            // Only the presence of a stored access token is checked, not whether it is still
            // valid; isSuccessAuthentication reports what this check found.
            final String token = GoogleOAuth2Util.getAccessToken(mActivity);
            isSuccessfulLogin = !TextUtils.isEmpty(token);
            if (TextUtils.isEmpty(token)) {
                return false;
            } else {
                return true;
            }
        }
    }

    private boolean getIsSuccessfulLogin() {
        return isSuccessfulLogin;
    }

    @Override
    public final void setCallback(final StorageServiceCallbackIfc mCallback) {
        this.mCallback = mCallback;
    }

    @Override
    public final int listDirectory(final String serverDirPath) {
        // Unlike the other requests, a new thread is started on every call and the field keeps
        // only the newest one, which is the one stopListDirectory quits.
        mHandlerThreadFileList = new HandlerThread(THREAD_FILELIST);
        mHandlerThreadFileList.start();

        final Handler threadHandler = new Handler(mHandlerThreadFileList.getLooper());
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The Drive query is built from the last path segment only; see createPath2Query.
                final String query = createPath2Query(serverDirPath);
                try {
                    final List<File> files = getFileList(null, query);
                    final List<Entity> entities = convertGoogleFile2Entity(files);
                    // Runs on the listing thread, so the receiver must hand work to the UI thread
                    // itself.
                    mCallback.onListing(entities);
                } catch (final IOException e) {
                    mCallback.onListingFailed(e);
                }
            }
        });
        return 2001;
    }

    @Override
    public final int getTotalCount(final String serverDirPath) {
        return 96;
    }

    @Override
    public final int listDirectoryByOffset(final String serverDirPath, final int offset) {
        return 96;
    }

    /**
     * Maps each Drive File to an Entity in list order: title, size (0 when Drive gives none), MIME
     * type, a folder flag, the RFC 3339 modified time, the first parent's link, and the self link
     * as the path. Example: a Drive folder with no size yields mFileSize 0 and mIsDir true.
     */
    protected final List<Entity> convertGoogleFile2Entity(final List<File> files) {
        final List<Entity> entities = new ArrayList<Entity>();
        for (final File file : files) {
            Entity entity = new Entity();
            entity.mFileName = file.getTitle();
            if (file.getFileSize() == null) {
                entity.mFileSize = 0L;
            } else {
                entity.mFileSize = file.getFileSize();
            }
            entity.mMimeType = file.getMimeType();

            // Drive marks folders only by this MIME type, which is how the directory flag is
            // decided.
            if (entity.mMimeType != null && entity.mMimeType.equals("application/vnd.google-apps.folder")) {
                entity.mIsDir = Boolean.TRUE;
            } else {
                entity.mIsDir = Boolean.FALSE;
            }
            // The modified date must be present on every file passed in, since it is read without
            // a null check.
            entity.mModifiedTime = file.getModifiedDate().toStringRfc3339();
            if (file.getParents() != null && file.getParents().size() > 0) {
                // Only the first parent is recorded, even when a file has several.
                entity.mParentFolder = file.getParents().get(0).getParentLink();
            }
            entity.mPath = file.getSelfLink();
            entities.add(entity);
        }
        return entities;
    }

    /**
     * Collects every page of a files.list request. Example: a first execute returning items plus
     * next-page token "t" is followed by a second one with "t"; when a page comes back with no
     * token the loop ends. A missing credential or token yields an empty list, not an exception.
     */
    private List<File> getGoogleDriveFileList(final String query) throws IOException {
        final List<File> result = new ArrayList<File>();
        final Drive service = getDriveService(mActivity);
        if (service == null) {
            return result;
        }
        final Drive.Files.List files = service.files().list();
        try {
            // The access token is set on the request itself as well as being carried by the
            // credential in the Drive client.
            files.setOauthToken(GoogleOAuth2Util.getAccessToken(mActivity));
        } catch (final Exception e) {
            return result;
        }
        if (query != null && query.length() > 0) {
            files.setQ(query);
        }
        do {
            try {
                final FileList fileList = files.execute();
                result.addAll(fileList.getItems());
                files.setPageToken(fileList.getNextPageToken());
            } catch (final IOException e) {
                System.out.println("An error occurred: " + e);
                // Clearing the page token ends the loop, so an I/O error keeps the pages already
                // read instead of propagating.
                files.setPageToken(null);
            }
        } while (files.getPageToken() != null && files.getPageToken().length() > 0);

        return result;
    }

    /**
     * Static, so every instance shares it. It maps a self link to a title, and a root parent's
     * self link to "". It is replaced at the end of each getFileList, so getParentFolderName only
     * reflects the most recent listing.
     */
    private static volatile Map<String, String> mapParent = new HashMap<>();

    /**
     * Builds a fresh parent map from every file returned, then keeps files whose "trashed" label
     * reads false and, when a keyword is given, whose title contains it ignoring case. Example:
     * keyword "rep" keeps "Report.pdf" but not "Notes.txt"; a file with a null title is kept
     * whatever the keyword.
     */
    private List<File> getFileList(final String keyword, final String query) throws IOException {
        final Map<String, String> parentMap = new HashMap<>();
        final List<File> fileList = new ArrayList<File>();
        final List<File> result = getGoogleDriveFileList(query);
        if (result == null || result.size() == 0) {
            // The map is replaced even on an empty result, so names from an earlier listing do not
            // linger.
            mapParent = parentMap;
            return fileList;
        }

        for (final File file : result) {
            if (file == null) {
                continue;
            }

            if ((file.getParents().size() > 0)
                    && file.getParents().get(0).getIsRoot()) {
                // A root parent is added with an empty title only when absent, so an existing
                // entry for that link is not overwritten.
                if (parentMap.get(file.getParents().get(0).getSelfLink()) == null) {
                    parentMap.put(file.getParents().get(0).getSelfLink(), "");
                }
            }
            // Every non-null file is put in the map before the trashed filter, so trashed files
            // still resolve in getParentFolderName.
            parentMap.put(file.getSelfLink(), file.getTitle());

            final File.Labels labels = file.getLabels();
            // A file whose labels or "trashed" label is missing is left out of the result
            // entirely.
            if (labels == null || labels.get("trashed") == null) {
                continue;
            }
            // The label value is compared as lower-case text, so both a Boolean false and the
            // string "FALSE" count as not trashed.
            final String trashedStr = labels.get("trashed").toString().toLowerCase();
            if ("false".equals(trashedStr)) {
                if (keyword == null || keyword.length() == 0 || file.getTitle() == null) {
                    fileList.add(file);
                } else {
                    if (file.getTitle().toLowerCase(Locale.getDefault())
                            .indexOf(keyword.toLowerCase(Locale.getDefault())) != -1) {
                        fileList.add(file);
                    }
                }
            }
        }
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(final File file1, final File file2) {
                return Long.valueOf(file1.getTitle().hashCode()).compareTo(Long.valueOf(file2.getTitle().hashCode()));
            }
        });
        // The map is swapped in as a whole only after the loop, so getParentFolderName never sees
        // a half-built map.
        mapParent = parentMap;
        return fileList;
    }

    /**
     * Turns a path into an "in parents" clause naming its last segment. Examples with "/" as
     * separator: null or "/" gives "'root' in parents"; "/Docs/Reports" splits into "", "Docs",
     * "Reports" and gives "'Reports' in parents"; "/Docs/" gives "Docs" because split drops
     * trailing empty strings; "" leaves an empty name and returns null, so no filter is applied.
     */
    private String createPath2Query(final String serverDirPath) {
        String targetFolderName = null;
        // root
        if (serverDirPath == null || java.io.File.separator.equals(serverDirPath)) {
            targetFolderName = "root";
        } else {
            final String[] pathes;
            // A backslash separator is a regex escape character, so it has to be escaped before
            // being passed to split.
            if (java.io.File.separatorChar == '\\') {
                pathes = serverDirPath.split("\\\\");
            } else {
                pathes = serverDirPath.split(java.io.File.separator);
            }
            targetFolderName = pathes[pathes.length - 1];
        }

        String query = null;
        if (targetFolderName != null && targetFolderName.length() > 0) {
            query = "'"
                    + targetFolderName
                    + "'"
                    + " "
                    + "in parents";
        }
        return query;
    }

    @Override
    public final int upload(final String serverFilePath, final String localFilePath) {
        if (mHandlerThreadUpload == null) {
            mHandlerThreadUpload = new HandlerThread(THREAD_UPLOAD);
            mHandlerThreadUpload.start();
        }

        final Handler threadHandler = new Handler(mHandlerThreadUpload.getLooper());
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    throw (new IOException());
                } catch (final IOException e) {
                    mCallback.onUploadFailed(e);
                }
            }
        });
        return 0;
    }

    @Override
    public final int download(final String serverFilePath, final String localFilePath) {
        // The download thread is created once and reused until stopDownload clears it.
        if (mHandlerThreadDownload == null) {
            mHandlerThreadDownload = new HandlerThread(THREAD_DOWNLOAD);
            mHandlerThreadDownload.start();
        }

        final Handler threadHandler = new Handler(mHandlerThreadDownload.getLooper());
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The server path is the self link that convertGoogleFile2Entity stored as the
                    // entity path.
                    final File file = getDirveFile(serverFilePath);
                    final String downloadUrl = extractFile2DownloadLink(file);
                    getDownloadFile(downloadUrl, localFilePath);
                    mCallback.onDownload();
                } catch (final IOException e) {
                    mCallback.onDownloadFailed(e);
                }
            }
        });

        return 0;
    }

    /**
     * Returns an empty string unless the object is a Drive file. Docs, Sheets and Slides have no
     * direct download URL, so their PDF export link is used; every other type uses its download
     * URL.
     */
    private String extractFile2DownloadLink(final File file) {
        String downloadUrl = "";
        if (file == null || file.getKind() == null
                || !DRVICE_FILE_KIND.equals(file.getKind())) {
            return downloadUrl;
        }
        final String mimeType = file.getMimeType();
        if (!"application/vnd.google-apps.document".equals(mimeType)
                && !"application/vnd.google-apps.spreadsheet".equals(mimeType)
                && !"application/vnd.google-apps.presentation".equals(mimeType)) {

            downloadUrl = file.getDownloadUrl();
        } else {
            // If the file is a Google Apps file, get the PDF download link
            downloadUrl = file.getExportLinks().get("application/pdf");
        }
        return downloadUrl;
    }

    /**
     * Fetches the URL with the Drive client's authorized request factory and writes the whole body
     * to localFilePath, replacing any existing file. A null or empty URL returns null without
     * touching disk, as does a missing credential.
     */
    protected final java.io.File getDownloadFile(final String downloadUrl, final String localFilePath) throws IOException {
        java.io.File localFile = null;
        if (downloadUrl != null && !downloadUrl.equals("")) {
            final Drive service = getDriveService(mActivity);
            if (service == null) {
                return null;
            }

            final HttpResponse resp = service.getRequestFactory()
                    .buildGetRequest(new GenericUrl(downloadUrl)).execute();

            localFile = new java.io.File(localFilePath);
            // An existing file that cannot be deleted fails the whole download with an
            // IOException.
            if (localFile.exists() && !localFile.delete()) {
                throw new IOException();
            }
            // When createNewFile reports the file was not created, the File object is returned
            // without anything being written.
            if (localFile.createNewFile()) {
                final List<FileOutputStream> lFileOuts = Collections.singletonList(new FileOutputStream(localFile));
                try {
                    final BufferedInputStream bis = new BufferedInputStream(resp.getContent());
                    // The entire response is read byte by byte into memory, growing from 255
                    // bytes, and written to disk in a single call after the stream ends.
                    final ByteArrayBuffer baf = new ByteArrayBuffer(255);
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                    bis.close();

                    lFileOuts.get(0).write(baf.toByteArray());
                    lFileOuts.get(0).close();
                } finally {
                    if (lFileOuts.get(0) != null) {
                        lFileOuts.get(0).close();
                    }
                }
            }
        }

        return localFile;
    }

    /**
     * Lists all non-trashed files in the drive (no query) and returns the first whose self link
     * equals the given path, or null when none matches. As a side effect it also replaces the
     * shared parent map.
     */
    private File getDirveFile(final String serverFilePath) throws IOException {
        File file = null;
        final List<File> files = getFileList(null, null);
        for (final File tempFile : files) {
            if (tempFile.getSelfLink().equals(serverFilePath)) {
                file = tempFile;
                break;
            }
        }
        return file;
    }

    /**
     * Returns null for a self link that was not part of the most recent listing made by any
     * instance.
     */
    public static String getParentFolderName(final String selfLink) {
        return mapParent.get(selfLink);
    }

    @Override
    public final int getThumbnail(final String serverObjectPath, final String localThumbnailPath) {
        // Empty or null arguments are rejected with 1 before any thread is started; otherwise 0 is
        // returned and the result arrives later through the callback.
        if (serverObjectPath == null || serverObjectPath.length() <= 0
                || localThumbnailPath == null || localThumbnailPath.length() <= 0) {
            return 1;
        }

        if (mHandlerThreadThumbnail == null) {
            mHandlerThreadThumbnail = new HandlerThread(THREAD_THUMBNAIL);
            mHandlerThreadThumbnail.start();
        }

        final Handler threadHandler = new Handler(mHandlerThreadThumbnail.getLooper());
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                java.io.File file = null;
                try {
                    final com.google.api.services.drive.model.File vFile =
                            getDirveFile(serverObjectPath);
                    if (vFile == null) {
                        throw (new IOException("drvie file is null"));
                    }
                    // A file without a thumbnail gives a null link, so getDownloadFile returns
                    // null and the null branch below reports the failure.
                    final String downloadUrl = vFile.getThumbnailLink();
                    file = getDownloadFile(downloadUrl, localThumbnailPath);
                } catch (final IOException e) {
                    mCallback.onGetThumbnailFailed(e);
                    return;
                }

                if (file == null) {
                    final NullPointerException e = new NullPointerException();
                    mCallback.onGetThumbnailFailed(e);
                } else {
                    mCallback.onGetThumbnail(file);
                }
            }
        });

        return 0;
    }

    @Override
    public final int search(final String serverDirPath, final String keyword) {
        if (mHandlerThreadSearch == null) {
            mHandlerThreadSearch = new HandlerThread(THREAD_SEARCH);
            mHandlerThreadSearch.start();
        }

        final Handler threadHandler = new Handler(mHandlerThreadSearch.getLooper());
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                List<File> files = new ArrayList<File>();
                try {
                    // A literal "/" searches the whole drive with no parent filter; any other
                    // path, including a Windows root separator, is narrowed to the folder named by
                    // its last segment.
                    if ("/".equals(serverDirPath)) {
                        files = getFileList(keyword, null);
                    } else {
                        final String query = createPath2Query(serverDirPath);
                        files = getFileList(keyword, query);
                    }
                } catch (final IOException e) {
                    mCallback.onSearchFailed(e);
                }
                final List<Entity> entities = convertGoogleFile2Entity(files);
                mCallback.onSearch(entities);
            }
        });

        return 0;
    }

    @Override
    public final void logout(final Activity activity) {
        // Token revocation runs on the shared pool rather than a HandlerThread; onLogout sits in
        // finally so it is delivered even when revocation throws.
        final Runnable forceLogout = new Runnable() {

            @Override
            public void run() {
                try {
                    GoogleOAuth2Util.revokeOAuth2TokenInfo(activity);
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    mCallback.onLogout();
                }
            }
        };
        ThreadPoolManager.getExecutor().execute(forceLogout);
    }

    @Override
    public final void stopUpload() {
        // Reads the field once into a local so the quit, clear and interrupt all act on the same
        // thread. Quitting the looper drops queued tasks, but a task already running continues
        // until its blocking call returns or reacts to the interrupt.
        final HandlerThread handlerThread = mHandlerThreadUpload;
        if (handlerThread != null) {
            handlerThread.getLooper().quit();
            mHandlerThreadUpload = null;
            handlerThread.interrupt();
        }
    }

    @Override
    public final void stopDownload() {
        final HandlerThread handlerThread = mHandlerThreadDownload;
        if (handlerThread != null) {
            handlerThread.getLooper().quit();
            mHandlerThreadDownload = null;
            handlerThread.interrupt();
        }
    }

    @Override
    public final void stopListDirectory() {
        final HandlerThread handlerThread = mHandlerThreadFileList;
        if (handlerThread != null) {
            handlerThread.getLooper().quit();
            mHandlerThreadFileList = null;
            handlerThread.interrupt();
        }
    }

    @Override
    public final void stopSearch() {
        final HandlerThread handlerThread = mHandlerThreadSearch;
        if (handlerThread != null) {
            handlerThread.getLooper().quit();
            mHandlerThreadSearch = null;
            handlerThread.interrupt();
        }
    }

    @Override
    public final void getAccountInfo() {
        // Runs synchronously on the caller's thread, using the Activity stored by an earlier
        // authentication call.
        final String account = GoogleOAuth2Util.getUserEmail(mActivity);
        if (account != null && account.length() > 0) {
            mCallback.onGetAccountInfo(account);
        } else {
            mCallback.onGetAccountInfoFailed(new IOException("account == null"));
        }
    }

    /**
     * A new Drive client is built on every call from the stored credential, with the app's package
     * name as application name; null when no credential is stored, which callers treat as an empty
     * or absent result.
     */
    private Drive getDriveService(final Context context) {
        final Credential credential = GoogleOAuth2Util.getCendential(context);
        if (credential == null) {
            return null;
        }
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .setApplicationName(context.getPackageName())
                .build();
    }
}
