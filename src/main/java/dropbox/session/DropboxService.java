/*
 * Runs Dropbox operations for the app's cloud-service interface as background tasks and reports
 * each result through a CloudServiceCallback. Each start method builds a BaseTask subclass bound
 * to the current listener and passes it to runTask. runTask submits the task to a shared pool and
 * records its future, so the stop methods and clearSession can cancel it. Every task first
 * initialises DropboxClientHolder from the token stored encrypted in the activity's preferences,
 * so authenticate2 or login must set the activity before any task runs. isAuthenticated or
 * refreshToken saves that token after the OAuth flow that login starts.
 */
package dropbox.session;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.filer.FileExtensions;

import com.obvovan.mfc.brprint.generic.RsaKeyStoreHelper;
import com.obvovan.mfc.brprint.generic.ThreadPools;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudItem;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudService;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudServiceCallback;
import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.SearchMatch;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import com.dropbox.core.v2.DbxClientV2Base;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressFBWarnings(justification = "Thread is a Runnable class.", value = "DMI_THREAD_PASSED_WHERE_RUNNABLE_EXPECTED")
public class DropboxService implements CloudService {

    // ------------------------------------- Inner classes -------------------------------------
    private class BaseTask implements Callable<Boolean> {

        public BaseTask() {
        }

        public void onCancel() {

        }

        /**
         * Reports a failure thrown outside the task's own catch through the task's failure callback.
         */
        public void onFailed(Exception exception) {

        }

        /**
         * init only builds a client when none exists, so the token is read on every run but used
         * only for the first client after a clear.
         */
        public Boolean runTask() throws DbxException {
            DropboxClientHolder.init(loadToken());
            return true;
        }

        @Override
        public Boolean call() throws DbxException {
            return runTask();
        }
    }

    /**
     * Downloads remotePath into a newly created file at localPath and reports the outcome through
     * the thumbnail callbacks.
     */
    private class FileUploadTask extends BaseTask {
        /**
         * Set once the file is opened, so onCancel can tell whether a partial file may exist.
         */
        OutputStream output = null;
        private CloudServiceCallback callback;
        private String localPath;
        private String remotePath;

        public FileUploadTask(String remotePath2, String localPath2, CloudServiceCallback callback2) {
            remotePath = remotePath2;
            localPath = localPath2;
            callback = callback2;
        }

        @Override
        public void onCancel() {
            super.onCancel();

            // A cancel that comes before the stream opened has no file to remove; after that
            // point, the stream is closed and the partial file deleted.
            if (output != null) {
                closeQuietly(output);

                File chk = new File(localPath);
                if (chk.exists()) {
                    chk.delete();
                }
            }
        }

        @Override
        public void onFailed(Exception exception) {
            callback.onThumbnailFailed(exception);
        }

        @Override
        public Boolean runTask() throws DbxException {
            super.runTask();

            // get throws IllegalStateException when no client was built; that exception escapes
            // runTask and reaches onFailed through the future callback.
            DbxClientV2Base client = DropboxClientHolder.get();

            Exception excepCallback = new Exception("DbxClientV2 is null");

            if (client != null) {
                try {
                    File chk = new File(localPath);

                    // createNewFile returns false when localPath already exists. The IOException
                    // then falls through to the cleanup below, which deletes that existing file
                    // and reports failure.
                    if (!chk.createNewFile())
                        throw new IOException("Cannot create new file.");

                    output = new FileOutputStream(chk);

                    client.files().download(remotePath).download(output);

                    // An interrupt set by cancel(true) ends the task without a callback; the
                    // cancellation path then runs onCancel, which removes the file.
                    if (Thread.currentThread().isInterrupted()) {
                        return false;
                    }

                    output.flush();

                    callback.onThumbnailReady(chk);

                    return true;
                } catch (DbxException | IOException e) {
                    excepCallback = e;
                } finally {
                    // Closing here covers the success return, the interrupt return and the catch,
                    // so the stream is closed before the file is deleted below.
                    closeQuietly(output);
                }
            }

            // Reached after a caught exception; the other paths through the try return before this
            // point.
            File chk = new File(localPath);
            if (chk.exists()) {
                chk.delete();
            }

            callback.onThumbnailFailed(excepCallback);

            return false;
        }

        @Override
        public Boolean call() throws DbxException {
            return runTask();
        }
    }

    /**
     * Performs the same download as the thumbnail task but reports through onFileDownloadFinished
     * and onFileDownloadFailed, and does its failure cleanup inside the catch.
     */
    private class FileDownloadTask extends BaseTask {
        OutputStream output = null;
        private CloudServiceCallback callback;
        private String localPath;
        private String remotePath;

        public FileDownloadTask(String remotePath2, String localPath2, CloudServiceCallback callback2) {
            remotePath = remotePath2;
            localPath = localPath2;
            callback = callback2;
        }

        @Override
        public void onCancel() {
            super.onCancel();

            if (output != null) {
                closeQuietly(output);

                File chk = new File(localPath);
                if (chk.exists()) {
                    chk.delete();
                }
            }
        }

        @Override
        public void onFailed(Exception exception) {
            callback.onFileDownloadFailed(exception);
        }

        @Override
        public Boolean runTask() throws DbxException {
            super.runTask();

            DbxClientV2Base client = DropboxClientHolder.get();

            try {
                File chk = new File(localPath);

                // A localPath that already exists fails here, and the catch then deletes that
                // file.
                if (!chk.createNewFile())
                    throw new IOException("Cannot create new file.");

                output = new FileOutputStream(chk);

                client.files().download(remotePath).download(output);

                // An interrupt ends the task without a callback; the finally block closes the
                // stream and the cancellation path's onCancel removes the partial file.
                if (Thread.currentThread().isInterrupted()) {
                    return false;
                }

                output.flush();
                callback.onFileDownloadFinished();

                return true;
            } catch (DbxException | IOException e) {
                // The stream is closed before the delete so the file handle is released; the
                // finally block closes it again, which matters for the success and interrupt
                // paths.
                closeQuietly(output);

                File chk = new File(localPath);
                if (chk.exists()) {
                    chk.delete();
                }

                callback.onFileDownloadFailed(e);

                return false;
            } finally {
                closeQuietly(output);
            }
        }

        @Override
        public Boolean call() throws DbxException {
            return runTask();
        }
    }

    /**
     * Lists one folder and passes its entries, each converted by toCloudItem, to onFolderListed.
     */
    private class ListFolderTask extends BaseTask {
        private CloudServiceCallback callback;
        private String path;

        public ListFolderTask(String path2, CloudServiceCallback callback2) {
            path = path2;
            callback = callback2;
        }

        @Override
        public void onFailed(Exception exception) {
            callback.onListingFailed(exception);
        }

        @Override
        public Boolean runTask() throws DbxException {
            super.runTask();

            DbxClientV2Base client = DropboxClientHolder.get();

            Exception excepCallback = new Exception("DbxClientV2 is null");

            if (client != null) {
                try {
                    // Only this one listFolder response is read; no listFolderContinue call
                    // follows it.
                    ListFolderResult result = client.files().listFolder(path);

                    List<CloudItem> allEntries = new ArrayList<>();
                    for (Metadata meta : result.getEntries()) {
                        // Checking for an interrupt on every entry lets a cancel stop the
                        // conversion early without calling the listener.
                        if (Thread.currentThread().isInterrupted()) {
                            return false;
                        }

                        allEntries.add(toCloudItem(meta));
                    }

                    callback.onFolderListed(allEntries);

                    return true;
                } catch (DbxException e) {
                    excepCallback = e;
                }
            }

            callback.onListingFailed(excepCallback);
            return false;
        }

        @Override
        public Boolean call() throws DbxException {
            return runTask();
        }
    }

    /**
     * Searches under path for query and passes each match's metadata, converted by toCloudItem, to
     * onSearchResults.
     */
    private class SearchTask extends BaseTask {
        private CloudServiceCallback callback;
        private String path;
        private String query;

        public SearchTask(String query2, String path2, CloudServiceCallback callback2) {
            query = query2;
            path = path2;
            callback = callback2;
        }

        @Override
        public void onFailed(Exception exception) {
            callback.onSearchError(exception);
        }

        @Override
        public Boolean runTask() throws DbxException {
            super.runTask();

            DbxClientV2Base client = DropboxClientHolder.get();

            Exception excepCallback = new Exception("DbxClientV2 is null");

            if (client != null) {
                try {
                    List<SearchMatch> results = client.files().search(path, query).getMatches();

                    List<CloudItem> allEntries = new ArrayList<>();
                    for (SearchMatch res : results) {
                        Metadata meta = res.getMetadata();

                        CloudItem entry = toCloudItem(meta);

                        // Each item is converted before the interrupt check, so a cancel is
                        // noticed only after the current match has been converted.
                        if (Thread.currentThread().isInterrupted()) {
                            return false;
                        }

                        allEntries.add(entry);
                    }

                    callback.onSearchResults(allEntries);

                    return true;
                } catch (DbxException e) {
                    excepCallback = e;
                }
            }

            callback.onSearchError(excepCallback);

            return false;
        }

        @Override
        public Boolean call() throws DbxException {
            return runTask();
        }
    }

    /**
     * Fetches the signed-in account's display name and reports it, or the error, through the
     * account-name callbacks.
     */
    private class AccountInfoTask extends BaseTask {
        private CloudServiceCallback callback;

        public AccountInfoTask(CloudServiceCallback callback2) {
            callback = callback2;
        }

        @Override
        public void onFailed(Exception exception) {
            callback.onAccountNameError(exception);
        }

        @Override
        public Boolean runTask() throws DbxException {
            super.runTask();

            DbxClientV2Base client = DropboxClientHolder.get();

            Exception excepCallback = new Exception("DbxClientV2 is null");

            if (client != null) {
                try {
                    // The chained calls produce the string handed to onAccountNameReceived.
                    String path = client.users().getCurrentAccount().getName().getDisplayName();

                    if (Thread.currentThread().isInterrupted()) {
                        return false;
                    }

                    callback.onAccountNameReceived(path);

                    return true;
                } catch (DbxException e) {
                    excepCallback = e;
                }
            }

            callback.onAccountNameError(excepCallback);

            return false;
        }

        @Override
        public Boolean call() throws DbxException {
            return runTask();
        }
    }


    /**
     * Revokes the current token on the server, then stores an encrypted empty token, leaving the
     * client in DropboxClientHolder in place. It has no onFailed override, so a revoke failure is
     * not reported and the stored token stays unchanged.
     */
    private class SignOutTask extends BaseTask {
        private SignOutTask() {
        }

        @Override
        public Boolean runTask() throws DbxException {
            super.runTask();

            DropboxClientHolder.get().auth().tokenRevoke();

            saveToken("");

            return true;
        }

        @Override
        public Boolean call() throws DbxException {
            return runTask();
        }
    }

    // ------------------------------------- Fields -------------------------------------
    private Activity activity;

    private String appKey;

    @java.lang.SuppressWarnings("unused")
    private String appSecret;

    /**
     * Future of the most recently started task. Starting another task overwrites it without
     * cancelling the earlier one, so the stop methods reach only the latest task.
     */
    private ListenableFuture<Boolean> currentFuture = null;

    private BaseTask currentTask = null;

    /**
     * Tasks run on the app's shared thread pool, which is wrapped so that submit returns a
     * ListenableFuture for the callback in runTask.
     */
    private ListeningExecutorService executor = MoreExecutors.listeningDecorator((ExecutorService) ThreadPools.getExecutor());

    /**
     * Each task captures this listener when it is created, so setCallback affects only tasks
     * started afterwards.
     */
    private CloudServiceCallback listener;

    // ------------------------------------- Methods -------------------------------------
    private void runTask(final BaseTask aTask) {
        // Tasks report their own results, so onSuccess does nothing. onFailure handles both
        // cancellation and any exception thrown out of runTask, and in both cases calls onCancel
        // first to close the stream and remove a partial file.
        currentFuture = executor.submit(aTask);

        Futures.addCallback(currentFuture, new FutureCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {

            }

            @Override
            public void onFailure(Throwable exception) {
                aTask.onCancel();
                // A cancel from cancelCurrent stays silent, as an interrupted task does.
                if (!(exception instanceof CancellationException)) {
                    aTask.onFailed(exception instanceof Exception ? (Exception) exception : new Exception(exception));
                }
            }
        });
    }

    /**
     * Reads the encrypted token from the auth preferences and decrypts it with the keystore alias;
     * a missing entry is read as an empty string before decryption. Requires activity to be set.
     */
    private String loadToken() {
        SharedPreferences sp = activity.getSharedPreferences("drop_box_auth", 0);
        if (sp != null) {
            String x = sp.getString("access_token", "");
            return RsaKeyStoreHelper.decrypt(x, "com.obvovan.mfc.brprint.cloudservice.token");
        } else {
            return "";
        }
    }

    /**
     * Revokes accessToken on a throwaway single-thread executor and blocks until that thread
     * finishes, because shutdownAndAwait waits for termination. Every exception is swallowed; the
     * stored token and the shared client are cleared only when the revoke succeeds. init keeps any
     * existing client, so the revoke goes through that client when there is one.
     */
    private static void revokeToken(SharedPreferences sp, String accessToken) {
        if (sp == null)
            return;

        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DropboxClientHolder.init(accessToken);
                            DropboxClientHolder.get().auth().tokenRevoke();

                            sp.edit().putString("access_token", "").apply();

                            DropboxClientHolder.clear();
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                });
            } finally {
                ExecutorShutdown.shutdownAndAwait(executor);
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Needs no service instance. It revokes the stored token only when one is present, then blanks
     * the account entry in the separate Dropbox preferences file; that blanking runs even when
     * there was no token to revoke.
     */
    public static void clearStoredAuth(Context context) {
        if (context == null)
            return;

        SharedPreferences sp = context.getSharedPreferences("drop_box_auth", 0);
        if (sp != null) {
            String accessToken = sp.getString("access_token", "");
            if (!accessToken.isEmpty()) {
                revokeToken(sp, accessToken);
            }

            sp = context.getSharedPreferences("dropbox_shared_pref", 0);
            if (sp != null) {
                sp.edit().putString(BrStorageServiceGeneric.accountPrefKey, "").apply();
            }
        }
    }

    /**
     * Even an empty token is stored in encrypted form, and loadToken decrypts whatever it finds.
     */
    private void saveToken(String token) {
        SharedPreferences sp = activity.getSharedPreferences("drop_box_auth", 0);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("access_token", RsaKeyStoreHelper.encrypt(token, "com.obvovan.mfc.brprint.cloudservice.token"));
            editor.apply();
        }
    }

    /**
     * cancel(true) interrupts the running task, which the tasks check between steps, and makes the
     * future's onFailure receive a CancellationException.
     */
    private void cancelCurrent() {
        if (currentFuture != null) {
            currentFuture.cancel(true);
        }

        currentFuture = null;
    }

    /**
     * Accepts null, so callers can pass a stream that was never opened.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;

        try {
            closeable.close();
        } catch (IOException e) {
            // Ignore
        }
    }

    /**
     * Maps Dropbox metadata onto CloudItem. id is the entry name, title is its display path, and
     * mimeType is the title with the name removed; for example, name a.pdf with path /Docs/a.pdf
     * gives mimeType /Docs/. For files, size is the byte size, path is the server-modified time as
     * text, and parentId is the MIME type looked up from the name's extension; any other metadata
     * gets size 0 and a null parentId, with path left unset.
     */
    private CloudItem toCloudItem(Metadata meta) {
        CloudItem entry = new CloudItem();
        entry.id = meta.getName();
        entry.directory = meta instanceof FolderMetadata;
        entry.title = meta.getPathDisplay();
        // replace removes every occurrence of the name, so a path /a/a with name a yields //.
        entry.mimeType = entry.title.replace(entry.id, "");

        if (!entry.directory && meta instanceof FileMetadata) {
            entry.size = ((FileMetadata) meta).getSize();
            entry.path = ((FileMetadata) meta).getServerModified().toString();
            entry.parentId = FileExtensions.getMimeType(FileExtensions.getExtension(entry.id));
        } else {
            entry.size = 0;
            entry.parentId = null;
        }

        return entry;
    }

    /**
     * Records the activity and decides from the stored token alone; no network call is made.
     */
    @Override
    public boolean authenticate2(String key, String secret, Activity activity2) {
        activity = activity2;
        return !loadToken().equals("");
    }

    @Override
    public void requestAccountName() {
        // Starts the account-info task, whose result goes to listener.onAccountNameReceived.
        runTask(currentTask = new AccountInfoTask(listener));
    }

    /**
     * Only cancels the running task; the stored token and the shared client both stay.
     */
    @Override
    public void clearSession() {
        cancelCurrent();
    }

    /**
     * The next task's init then builds a client from whatever token is stored at that moment.
     */
    public void clearClient() {
        DropboxClientHolder.clear();
    }

    @Override
    public int startListing(String path) {
        // The root is requested as the empty path, which the Dropbox API uses for the root folder;
        // any other path passes unchanged.
        if ("/".equals(path)) {
            path = "";
        }

        runTask(currentTask = new ListFolderTask(path, listener));

        // Returns 0 in every case; results and errors arrive through the listener.
        return 0;
    }

    @Override
    public int startSearch(String path, String filename) {
        if ("/".equals(path)) {
            path = "";
        }

        // Starts a search for filename under path, with results delivered to onSearchResults.
        runTask(currentTask = new SearchTask(filename, path, listener));

        return 0;
    }

    /**
     * Returns 0 without contacting the server, as does startListingFrom.
     */
    @Override
    public int getItemCount(String path) {
        return 0;
    }

    @Override
    public int startListingFrom(String path, int cookie) {
        return 0;
    }

    /**
     * Reads the token left by the OAuth flow and persists it. When there is none, the stored token
     * is overwritten with an empty one, so calling this before the flow completes discards an
     * earlier token.
     */
    @Override
    public boolean isAuthenticated() {
        String accessToken = Auth.getOAuth2Token();

        if (accessToken != null && !accessToken.equals("")) {
            saveToken(accessToken);
            return true;
        }

        saveToken("");

        return false;
    }

    /**
     * Starts the OAuth flow only when no token is stored; after the user returns, isAuthenticated
     * or refreshToken must collect the resulting token.
     */
    @Override
    public void login(String key, String secret, Activity activity2) {
        activity = activity2;
        appKey = key;
        appSecret = secret;
        String token = loadToken();
        if (token.equals("")) {
            Auth.startOAuth2Authentication(activity, appKey);
        }
    }

    @Override
    public int startDownload(String remotePath, String localPath) {
        // Starts a download of remotePath into the local file localPath.
        runTask(currentTask = new FileDownloadTask(remotePath, localPath, listener));

        return 0;
    }

    @Override
    public void setCallback(CloudServiceCallback l) {
        listener = l;
    }

    /**
     * Each stop method cancels whatever task was started last, whatever its kind.
     */
    @Override
    public void stopSearch() {
        cancelCurrent();
    }

    @Override
    public void stopDownload() {
        cancelCurrent();
    }

    @Override
    public void stopListing() {
        cancelCurrent();
    }

    @Override
    public int startThumbnailDownload(String remotePath, String localPath) {
        // Starts a download of remotePath into localPath. Success is reported through
        // onThumbnailReady.
        runTask(currentTask = new FileUploadTask(remotePath, localPath, listener));

        return 0;
    }

    /**
     * Handles the token the same way as isAuthenticated but returns no result.
     */
    @Override
    public void refreshToken() {
        String accessToken = Auth.getOAuth2Token();

        if (accessToken != null && !accessToken.equals("")) {
            saveToken(accessToken);
        } else {
            saveToken("");
        }

        "".equals(appSecret);
    }

    @Override
    public void signOut(Activity activity2) {
        // The sign-out task is only submitted, not awaited, so onSignedOut may be called before the
        // revoke completes.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // runTask replaces currentFuture here, so a later stop call cancels the sign-out;
                // onSignedOut is called whether or not the revoke succeeds.
                runTask(new SignOutTask());
                listener.onSignedOut();
            }
        });
    }

}
