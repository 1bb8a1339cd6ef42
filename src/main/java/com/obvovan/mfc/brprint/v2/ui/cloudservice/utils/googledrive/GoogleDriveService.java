/*
 * Connects the app's cloud-service interface to Google Drive. It reads the stored OAuth tokens,
 * lists, searches and downloads Drive files on background HandlerThreads, and reports results
 * through the callback given to setCallback. startSearch, startListing, startDownload and
 * startThumbnailDownload each create their own named thread on first use, post one task to it and
 * return at once; the stop methods quit that thread so the next start builds a new one. Listing,
 * searching and file lookup all go through searchFiles, which pages through the Drive list API and
 * rebuilds a shared self-link-to-title cache. activity must be set by authenticate2 or login
 * before any Drive call, since the client and tokens are built from it.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.obvovan.mfc.brprint.generic.ThreadPools;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudItem;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudService;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudServiceCallback;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.GenericData;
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

public class GoogleDriveService implements CloudService {
    /**
     * Maps each listed Drive file's self link to its title, root parents included, and is rebuilt
     * by every searchFiles run. It is static and synchronized, so every instance and every worker
     * thread shares it, and getCachedTitle reads it from outside.
     */
    private static Map<String, String> selfLinkTitles = Collections.synchronizedMap(new HashMap<String, String>());
    private Activity activity;
    private CloudServiceCallback callback;
    /**
     * Set only by authenticate2, from whether an access token is stored; isAuthenticated returns
     * it unchanged.
     */
    private boolean signedIn = false;
    /**
     * The download, listing, search and thumbnail threads are created on first use by their start
     * methods. The stop methods and clearSession set a field back to null, so null means no thread
     * is running.
     */
    private HandlerThread downloadThread = null;
    private HandlerThread listDirectoryThread = null;
    private HandlerThread searchThread = null;
    private HandlerThread idleThread = null;
    private HandlerThread thumbnailThread = null;

    /**
     * Builds a new Drive client on every call from the stored tokens. It returns null when
     * buildCredential does, which happens when the context is null or the access or refresh token
     * is missing. Callers treat null as nothing to fetch.
     */
    private Drive createDriveService(Context context) {
        Credential credential = GoogleOAuthHelper.buildCredential(context);
        if (credential != null) {
            return new Drive.Builder(
                AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setApplicationName(context
                    .getPackageName()).build();
        }
        return null;
    }

    /**
     * Returns the non-trashed files matching the optional query whose title contains filename,
     * ignoring case in the default locale. For example, "rep" matches "Q3 Report.pdf". A null or
     * empty filename, or a file with no title, always matches. The title cache is cleared first
     * and then refilled from every listed file, trashed ones included, so it reflects only the
     * latest search.
     */
    private List<File> searchFiles(String filename, String queryParent) throws IOException {
        selfLinkTitles.clear();
        List<File> matchingFiles = new ArrayList<>();
        List<File> allFiles = listAllFiles(queryParent);
        // When nothing is listed, the cache stays empty after the clear above.
        if (allFiles == null || allFiles.size() == 0) {
            return matchingFiles;
        }

        for (File file : allFiles) {
            if (file == null) {
                continue;
            }
            // Only the first parent is checked. A root parent is added only when absent, so a
            // title already cached for that link is kept.
            if (file.getParents().size() > 0
                && file.getParents().get(0).getIsRoot()
                && selfLinkTitles.get(file.getParents().get(0).getSelfLink()) == null) {
                //There is no <fileID, Title> pair for file parent
                //which is root, it will be "";
                selfLinkTitles.put(file.getParents().get(0).getSelfLink(), "");
            }
            selfLinkTitles.put(file.getSelfLink(), file.getTitle());

            // A file is kept only when its labels exist and its trashed value reads "false";
            // missing labels or a missing trashed value drop it.
            GenericData labels = file.getLabels();
            if (labels == null || labels.get("trashed") == null
                || !"false".equals(labels.get("trashed").toString().toLowerCase())) {
                continue;
            }

            if (filename == null || filename.length() == 0 || file.getTitle() == null) {
                matchingFiles.add(file);
            } else if (file.getTitle().toLowerCase(Locale.getDefault()).indexOf(filename.toLowerCase(Locale.getDefault()))
                != -1) {
                matchingFiles.add(file);
            }
        }
        Collections.sort(matchingFiles, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.valueOf(lhs.getTitle().hashCode()).compareTo(
                    Long.valueOf(rhs.getTitle().hashCode()));
            }
        });
        return matchingFiles;
    }

    /**
     * Collects every page of the Drive file list for the given query; a null or empty query means
     * no filter. It returns an empty list when no client can be built or the request can't be
     * prepared.
     */
    private List<File> listAllFiles(String parent) {
        List<File> result = new ArrayList<>();

        Drive service = createDriveService(activity);
        if (service != null) {
            Drive.Files.List request;
            try {
                request = service.files().list();
                request.setOauthToken(GoogleOAuthHelper.getAccessToken(activity));
            } catch (Exception e) {
                return result;
            }
            if (parent != null && parent.length() > 0) {
                request.setQ(parent);
            }

            // The loop runs while the response gives a non-empty next-page token. An IOException
            // on any page clears the token and ends the loop, so the caller gets the pages read so
            // far and never sees the error.
            do {
                try {
                    FileList files = request.execute();
                    result.addAll(files.getItems());
                    // Update the next page token for next request
                    request.setPageToken(files.getNextPageToken());
                } catch (IOException e) {
                    request.setPageToken(null);
                }
            } while (request.getPageToken() != null && request.getPageToken().length() > 0);
        }

        return result;
    }

    private boolean isSignedIn() {
        return this.signedIn;
    }

    /**
     * Returns the title cached for a self link by the last searchFiles run: null for an unknown
     * link, "" for a root parent.
     */
    public static String getCachedTitle(String fileId) {
        return selfLinkTitles.get(fileId);
    }

    /**
     * Turns a path into a Drive query on its last segment: "/docs/abc123" becomes "'abc123' in
     * parents", and null or the bare separator becomes "'root' in parents". An empty path leaves
     * an empty segment, so null is returned and the listing is unfiltered.
     */
    private String buildParentQuery(String path) {
        String parentId = null;
        if (path != null && !java.io.File.separator.equals(path)) {
            // On Windows the backslash has to be escaped, because split takes a regular
            // expression.
            String delimiter = (java.io.File.separatorChar == '\\') ? "\\\\" : java.io.File.separator;
            String[] split = path.split(delimiter);
            parentId = split[split.length - 1];
        } else {
            parentId = "root";
        }

        if (parentId != null && parentId.length() > 0) {
            parentId = "'" + parentId + "' in parents";
            return parentId;
        }
        return null;
    }

    /**
     * Google Docs, Sheets and Slides are fetched through their PDF export link; any other file of
     * kind drive#file uses its download URL. A null file or another kind yields "", which
     * downloadToFile treats as nothing to download, so startDownload then reports a failure.
     */
    private String getDownloadUrl(File file) {
        String downloadUrl = "";
        if (file != null && file.getKind() != null && "drive#file".equals(file.getKind())) {
            String convertFormat = "";
            String mimeType = file.getMimeType();
            if ("application/vnd.google-apps.document".equals(mimeType)) { //Google Docs
                convertFormat = "application/pdf";
                downloadUrl = file.getExportLinks().get(convertFormat);
            } else if ("application/vnd.google-apps.spreadsheet".equals(mimeType)) { //Google Sheets
                convertFormat = "application/pdf";
                downloadUrl = file.getExportLinks().get(convertFormat);
            } else if ("application/vnd.google-apps.presentation".equals(mimeType)) { // Google Slides
                convertFormat = "application/pdf";
                downloadUrl = file.getExportLinks().get(convertFormat);
            } else {
                downloadUrl = file.getDownloadUrl();
            }
        }
        return downloadUrl;
    }

    /**
     * Runs a full, unfiltered search and returns the first file whose self link equals the given
     * id, or null. Each call therefore lists the whole drive and also rebuilds the title cache.
     */
    private File findFileBySelfLink(String fileId) throws IOException {
        File returnFile = null;
        List<File> allFiles = searchFiles(null, null);
        for (File file : allFiles) {
            if (file.getSelfLink().equals(fileId)) {
                returnFile = file;
                break;
            }
        }
        return returnFile;
    }

    /**
     * Fetches exportLink with the authorized request factory and writes the whole body to
     * filePath, replacing any existing file. It returns null for an empty link or when no client
     * can be built. An existing file that can't be deleted raises an IOException.
     */
    protected final java.io.File downloadToFile(String exportLink, String filePath) throws
        IOException {

        if (exportLink == null || exportLink.equals("")) {
            return null;
        }

        Drive service = createDriveService(activity);
        if (service == null) {
            return null;
        }
        HttpResponse resp = service.getRequestFactory().buildGetRequest(
            new GenericUrl(exportLink)).execute();
        java.io.File outputFile = new java.io.File(filePath);
        if (outputFile.exists() && !outputFile.delete()) {
            throw new IOException();
        }

        if (outputFile.createNewFile()) {
            final FileOutputStream out = new FileOutputStream(outputFile);
            try {
                final BufferedInputStream inputStream = new BufferedInputStream(resp.getContent());
                // The body is read one byte at a time into a buffer that grows from 255 bytes,
                // then written in one go, so the whole file is held in memory.
                final ByteArrayBuffer byteBuffer = new ByteArrayBuffer(255);
                int c = 0;
                while ((c = inputStream.read()) != -1) {
                    byteBuffer.append(c);
                }
                inputStream.close();
                out.write(byteBuffer.toByteArray());
            } finally {
                out.close();
            }
            return outputFile;
        }
        return outputFile;
    }


    @Override
    public final int getItemCount(String fileID) {
        return 96;
    }


    @Override
    public final int startThumbnailDownload(String fileID, String filePath) {
        // This returns 0 when the job is queued and 1 when an argument is empty.
        if (fileID != null && fileID.length() > 0 && filePath != null && filePath.length() > 0) {
            // A single thumbnail thread serves every request, so thumbnails download one at a time
            // in the order they were asked for.
            if (thumbnailThread == null) {
                thumbnailThread = new HandlerThread("GoogleDrive_thumbnail");
                thumbnailThread.start();
            }
            new Handler(thumbnailThread.getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    java.io.File target = null;
                    try {
                        // fileID is compared with each Drive file's self link, the value
                        // toCloudItems stores in item.title.
                        File file = findFileBySelfLink(fileID);
                        if (file == null) {
                            throw new IOException("drvie file is null");
                        }
                        target = downloadToFile(file.getThumbnailLink(), filePath);
                    } catch (IOException e) {
                        callback.onThumbnailFailed(e);
                        return;
                    }

                    // A null target means the thumbnail link was empty or no Drive client could be
                    // built.
                    if (target == null) {
                        callback.onThumbnailFailed(new NullPointerException());
                        return;
                    }
                    callback.onThumbnailReady(target);
                }
            });
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public final void stopSearch() {
        // Quitting the looper drops tasks that haven't started yet. The field is cleared before
        // the interrupt, so a following startSearch builds a fresh thread instead of posting to
        // the quitting one.
        HandlerThread thread = this.searchThread;
        if (thread!= null) {
            thread.getLooper().quit();
            this.searchThread = null;
            thread.interrupt();
        }
    }

    @Override
    public final void setCallback(CloudServiceCallback iOCallback) {
        this.callback = iOCallback;
    }

    @Override
    public final void stopDownload() {
        // This tears down the download thread.
        HandlerThread thread = this.downloadThread;
        if (thread != null) {
            thread.getLooper().quit();
            this.downloadThread = null;
            thread.interrupt();
        }
    }

    @Override
    public final void stopListing() {
        HandlerThread thread = this.listDirectoryThread;
        if (thread != null) {
            thread.getLooper().quit();
            this.listDirectoryThread = null;
            thread.interrupt();
        }
    }

    @Override
    public final int startDownload(String fileID, String destPath) {
        // The thread is reused, so downloads queued back to back run one after another.
        if (this.downloadThread == null) {
            this.downloadThread = new HandlerThread("GoogleDrive_download");
            this.downloadThread.start();
        }
        // The selected file is downloaded to destPath on the download thread.
        // onFileDownloadFinished is sent only when downloadToFile returns a file.
        new Handler(this.downloadThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    File selectedFile = findFileBySelfLink(fileID);
                    String downloadUrl = getDownloadUrl(selectedFile);
                    if (downloadToFile(downloadUrl, destPath) == null) {
                        throw new IOException("drive file not downloaded");
                    }
                    callback.onFileDownloadFinished();
                } catch (IOException e) {
                    callback.onFileDownloadFailed(e);
                }
            }
        });
        return 0;
    }

    @Override
    public final int startListingFrom(String folderId, int offset) {
        return 96;
    }

    @Override
    public final void clearSession() {
        // Only the idle thread is stopped; stored tokens and the title cache are left as they are.
        HandlerThread thread = this.idleThread;
        if (thread != null) {
            thread.getLooper().quit();
            this.idleThread = null;
            thread.interrupt();
        }
    }

    @Override
    public final boolean authenticate2(String appKey, String appSecret, Activity currentActivity) {
        activity = currentActivity;
        if (activity == null) {
            callback.onStatusCode(98);
            return false;
        }

        String accessToken = GoogleOAuthHelper.getAccessToken(activity);
        // isAuthenticated reports what this check found: signed in while a token is stored.
        signedIn = !TextUtils.isEmpty(accessToken);
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }
        return true;
    }

    @Override
    public final int startSearch(String path, String fileName) {
        if (this.searchThread == null) {
            this.searchThread = new HandlerThread("GoogleDrive_search");
            this.searchThread.start();
        }
        new Handler(this.searchThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                // After an error the callback gets onSearchError, and then onSearchResults with an
                // empty list.
                List<File> files = new ArrayList<>();
                try {
                    if ("/".equals(path)) {
                        files = searchFiles(fileName, null);
                    } else {
                        String parent = buildParentQuery(path);
                        files = searchFiles(fileName, parent);
                    }
                } catch (IOException e) {
                    callback.onSearchError(e);
                }

                List<CloudItem> items = toCloudItems(files);
                callback.onSearchResults(items);
                return;
            }
        });
        return 0;
    }

    @Override
    public final boolean isAuthenticated() {
        return isSignedIn();
    }

    @Override
    public final void signOut(Activity activity) {
        // Revocation runs on the shared executor. onSignedOut is sent whether or not revoke
        // throws, and any error is only printed.
        Runnable revokeTask = new Runnable() {
            @Override
            public void run() {
                try {
                    GoogleOAuthHelper.revoke(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    callback.onSignedOut();
                }
            }
        };

        ThreadPools.getExecutor().execute(revokeTask);
    }

    @Override
    public void refreshToken() {

    }

    @Override
    public final int startListing(String rootPath) {
        if (this.listDirectoryThread == null) {
            this.listDirectoryThread = new HandlerThread("GoogleDrive_listDirectory");
            this.listDirectoryThread.start();
        }
        new Handler(this.listDirectoryThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                String parentQuery = buildParentQuery(rootPath);
                try {
                    List<File> files = searchFiles(null, parentQuery);
                    List<CloudItem> items = toCloudItems(files);
                    callback.onFolderListed(items);
                    return;
                } catch (IOException e) {
                    callback.onListingFailed(e);
                    return;
                }
            }
        });
        // 2001 is returned as soon as the listing is queued; the results arrive through
        // onFolderListed or onListingFailed.
        return 2001;
    }


    @Override
    public final void login(String appKey, String appSecret, Activity activity) {
        this.activity = activity;
        if (activity == null) {
            callback.onStatusCode(98);
        } else {
            Intent goOAuthAuthorizeUrl = new Intent(this.activity.getApplicationContext(),
                GoogleOAuthActivity.class);
            if(GoogleOAuthHelper.shouldStartDirectly()) {
                this.activity.startActivity(goOAuthAuthorizeUrl);
            }else {
                this.activity
                    .startActivityForResult(goOAuthAuthorizeUrl, 30000);
            }
        }
    }

    @Override
    public final void requestAccountName() {
        // onAccountNameReceived carries the stored account email, and an empty value is reported
        // through onAccountNameError.
        String email = GoogleOAuthHelper.getAccountEmail(activity);
        if (email == null || email.length() <= 0) {
            callback.onAccountNameError(new IOException("account == null"));
        } else {
            callback.onAccountNameReceived(email);
        }
    }

    /**
     * Builds one CloudItem per Drive file. A missing size becomes 0, directory is true only for
     * the Drive folder MIME type, and the first parent's link is copied only when the file has
     * parents.
     */
    protected final List<CloudItem> toCloudItems(List<File> allFiles) {
        List<CloudItem> result = new ArrayList<>();
        for (File file : allFiles) {
            CloudItem item = new CloudItem();
            item.id = file.getTitle();
            if (file.getFileSize() == null) {
                item.size = 0L;
            } else {
                item.size = file.getFileSize();
            }

            String mimeType = file.getMimeType();
            item.parentId = mimeType;
            if (mimeType != null && mimeType.equals("application/vnd.google-apps.folder")) {
                item.directory = true;
            } else {
                item.directory = false;
            }

            item.path = file.getModifiedDate().toStringRfc3339();

            if (file.getParents() != null && file.getParents().size() > 0) {
                item.mimeType = file.getParents().get(0).getParentLink();
            }

            item.title = file.getSelfLink();
            result.add(item);
        }
        return result;
    }
}
