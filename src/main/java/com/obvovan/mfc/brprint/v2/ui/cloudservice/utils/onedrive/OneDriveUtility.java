/*
 * Connects a Microsoft Graph drive account to the StorageServiceIfc contract: sign-in, account
 * name, folder listing, file download and thumbnail fetch. startAuthentication registers this
 * instance on TheApp and opens OneDriveProgressActivity. login builds the Graph client and saves
 * the account name in the SKYDRIVE_ACCOUNT_INFO preferences, which isHasAuthed and getAccountInfo
 * later read. Listing, download and thumbnail calls return at once and report through the callback
 * given to setCallback, so that callback and a built client must exist first. Item paths take the
 * form fileId@driveId/name, which createEntity builds and parseId splits again.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.onedrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.Entity;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.StorageServiceCallbackIfc;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.StorageServiceIfc;
import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.DefaultClientConfig;
import com.microsoft.graph.core.IClientConfig;
import com.microsoft.graph.extensions.DriveItem;
import com.microsoft.graph.extensions.GraphServiceClient;
import com.microsoft.graph.extensions.IDriveItemCollectionPage;
import com.microsoft.graph.extensions.IDriveItemCollectionRequestBuilder;
import com.microsoft.graph.extensions.IDriveSharedWithMeCollectionPage;
import com.microsoft.graph.extensions.IDriveSharedWithMeCollectionRequestBuilder;
import com.microsoft.graph.extensions.IGraphServiceClient;
import com.microsoft.graph.extensions.RemoteItem;
import com.microsoft.graph.extensions.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * OneDriveUtility.
 * OneDriveを利用するためのUtilityクラス
 */
public class OneDriveUtility implements StorageServiceIfc {
    /**
     * Application context taken in the constructor; used for preferences and string resources.
     */
    private Context mContext;
    private OneDriveAuthenticationAdapter authenticationAdapter;
    /**
     * Null until createClient runs from login or isHasAuthed, and set back to null when login
     * fails; every listing, download and thumbnail request dereferences it.
     */
    private IGraphServiceClient client;
    /**
     * isSuccessAuthentication needs both flags: completed means login finished either way, success
     * means it succeeded.
     */
    private boolean authenticationSuccess = false;
    private boolean authenticationCompleted = false;
    private StorageServiceCallbackIfc callback;
    /**
     * Entities gathered across all pages of the current listing; cleared by each
     * listDirectory(String) and copied when handed to the callback.
     */
    private ArrayList<Entity> listing = new ArrayList<>();
    /**
     * Set by stopListDirectory and checked before each page request, so a stop takes effect at the
     * next page boundary, not mid-request.
     */
    private boolean flagStopListing = false;
    /**
     * Bumped by every new listing; page callbacks capture the value when they send their request
     * and drop their result if it has changed, so a late page from an older listing cannot mix
     * into a newer one.
     */
    private int listingGeneration = 0;
    /**
     * Only download copies are kept here, so stopDownload cannot cancel thumbnail copies.
     */
    private StreamCopyTask taskDownloading = null;
    /**
     * Fixed US locale so the formatted zone text does not follow the device language.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss z", Locale.US);

    public OneDriveUtility(Activity activity, final String clientId) {
        this.mContext = activity.getApplicationContext();
        // The adapter gets the Application, not the activity passed in; clientId goes to it
        // unchanged.
        this.authenticationAdapter = new OneDriveAuthenticationAdapter(activity.getApplication(), clientId);
    }

    /**
     * Tokens are ignored; both auth flags are reset and this instance is registered on TheApp
     * before the progress activity is started with request code 100.
     */
    @Override
    public void startAuthentication(String accessToken, String refreshToken, Activity act) {
        authenticationSuccess = false;
        authenticationCompleted = false;

        TheApp app = TheApp.getInstance();
        app.setOneDriveUtil(this);

        Intent intent = new Intent(act, OneDriveProgressActivity.class);
        act.startActivityForResult(intent, 100);
    }

    /**
     * On adapter success the flags are set and loginCallback fires before the client is built;
     * then the user profile is fetched, its name saved and accountCallback told. If the profile
     * fetch fails, callback.onExceptionFailed(98) runs before accountCallback.failure, so
     * setCallback must precede login. On adapter failure the client is dropped and only
     * loginCallback hears of it.
     */
    public void login(Activity act, final ICallback<Void> loginCallback, final ICallback<Void> accountCallback) {

        authenticationAdapter.login(act, new ICallback<Void>() {
            @Override
            public void success(Void result) {
                authenticationSuccess = true;
                authenticationCompleted = true;

                loginCallback.success(null);
                // Must run before the getMe call below, which would otherwise find client null on
                // a first login.
                createClient();

                client.getMe().buildRequest().get(new ICallback<com.microsoft.graph.extensions.User>() {
                    @Override
                    public void success(final User result) {
                        String accountName = getAccountName(result);
                        // This saved name is what isHasAuthed and getAccountInfo use to decide
                        // whether an account is present.
                        SharedPreferences.Editor editor = mContext.getSharedPreferences("SKYDRIVE_ACCOUNT_INFO", Context.MODE_PRIVATE).edit();
                        editor.putString(BrStorageServiceGeneric.SHARED_PREF_ACCOUNT_NAME, accountName);
                        editor.apply();
                        accountCallback.success(null);
                    }

                    @Override
                    public void failure(ClientException e) {
                        callback.onExceptionFailed(98);
                        accountCallback.failure(e);
                    }
                });
            }

            @Override
            public void failure(ClientException ex) {
                authenticationSuccess = false;
                authenticationCompleted = true;
                client = null;
                loginCallback.failure(ex);
            }
        });
    }

    /**
     * Prefers displayName, then userPrincipalName, else returns an empty string; an empty name
     * makes isHasAuthed and getAccountInfo treat the account as missing.
     */
    private String getAccountName(User result) {
        String accountName = "";
        if (!TextUtils.isEmpty(result.displayName)) {
            accountName = result.displayName;
        } else if (!TextUtils.isEmpty(result.userPrincipalName)) {
            accountName = result.userPrincipalName;
        }
        return accountName;
    }

    @Override
    public boolean isHasAuthed(String accessToken, String refreshToken, final Activity context) {
        if (context == null) {
            return false;
        }

        try {
            if (!authenticationAdapter.hasAuth()) {
                clearAccountInfo();
                return false;
            }
        } catch (ClientException e) {
            clearAccountInfo();
            return false;
        }

        createClient();
        SharedPreferences pref = context.getSharedPreferences("SKYDRIVE_ACCOUNT_INFO", Context.MODE_PRIVATE);
        String temp = pref.getString(BrStorageServiceGeneric.SHARED_PREF_ACCOUNT_NAME, "");
        return !temp.isEmpty();
    }

    @Override
    public void finishAuthentication() {
        // ----- Empty in OneDrive -----
    }

    @Override
    public boolean isSuccessAuthentication() {
        // False from startAuthentication until a login succeeds.
        return (authenticationSuccess && authenticationCompleted);
    }

    @Override
    public void logout(Activity act) {
        authenticationAdapter.logout(new ICallback<Void>() {
            @Override
            public void success(final Void result) {
                clearAccountInfo();
                callback.onLogout();
            }

            @Override
            public void failure(final ClientException ex) {
                clearAccountInfo();
                callback.onLogout();
            }
        });
    }

    /**
     * Writes an empty string instead of removing the key; every reader treats empty as no account.
     */
    private void clearAccountInfo() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("SKYDRIVE_ACCOUNT_INFO", Context.MODE_PRIVATE).edit();
        editor.putString(BrStorageServiceGeneric.SHARED_PREF_ACCOUNT_NAME, "");
        editor.apply();
    }

    /**
     * Builds a new client on each call, using the adapter as its authentication provider.
     */
    private void createClient() {
        IClientConfig clientConfig = DefaultClientConfig.createWithAuthenticationProvider(authenticationAdapter);
        client = new GraphServiceClient.Builder().fromConfig(clientConfig).buildClient();
    }

    @Override
    public void setCallback(StorageServiceCallbackIfc callback) {
        this.callback = callback;
    }

    @Override
    public void getAccountInfo() {
        SharedPreferences pref = mContext.getSharedPreferences("SKYDRIVE_ACCOUNT_INFO", Context.MODE_PRIVATE);
        String accountName = pref.getString(BrStorageServiceGeneric.SHARED_PREF_ACCOUNT_NAME, "");
        if (accountName.isEmpty()) {
            callback.onGetAccountInfoFailed(new Exception("get account info failed"));
        } else {
            callback.onGetAccountInfo(accountName);
        }
    }

    @Override
    public int getTotalCount(String folderPath) {
        // ---- empty in SkyDrive ----
        return 0;
    }

    @Override
    public int listDirectory(String folderPath) {

        listing.clear();
        flagStopListing = false;
        listingGeneration++;
        // Parsed even for the root path, where the result goes unused.
        FileId pos = parseId(folderPath);

        if ("/".equals(folderPath)) {
            // Shared Directory
            // ルートでは「共有フォルダ」を表すEntityを先頭に追加します。
            Entity dirSharedWithMe = createSharedDirectory();
            // Added first so the shared entry heads the root listing.
            listing.add(dirSharedWithMe);
            IDriveItemCollectionRequestBuilder itemsPage = client.getMe().getDrive().getRoot().getChildren();
            listDirectory(itemsPage);
        } else {
            // in "Shared" directory
            if (pos.isSharedWithMe) {
                IDriveSharedWithMeCollectionRequestBuilder itemsPage = client.getMe().getDrive().getSharedWithMe();
                listDirectory(itemsPage);
            } else if (pos.driveId != null) {
                IDriveItemCollectionRequestBuilder itemsPage = client.getMe().getDrives(pos.driveId).getItems(pos.fileId).getChildren();
                listDirectory(itemsPage);
            } else {
                IDriveItemCollectionRequestBuilder itemsPage = client.getMe().getDrive().getItems(pos.fileId).getChildren();
                listDirectory(itemsPage);
            }
        }
        return 0;
    }

    @Override
    public void stopListDirectory() {
        flagStopListing = true;
    }

    @Override
    public int listDirectoryByOffset(String folderPath, int totalCount) {
        // ---- empty in SkyDrive ----
        return 0;
    }


    /**
     * Walks result pages by recursion: each successful page appends its items and requests the
     * next one, and a null next page ends the walk by handing over everything gathered. A stop
     * request reports onExceptionFailed(1000) instead of the partial list.
     */
    private void listDirectory(final IDriveItemCollectionRequestBuilder itemsPage) {
        if (flagStopListing) {
            callback.onExceptionFailed(1000);
            return;
        }
        if (itemsPage == null) {
            // A copy, since listing is cleared and refilled by the next listing while the caller
            // may still hold this list.
            callback.onListing(new ArrayList<>(listing));
            return;
        }
        // Captured per request; compared in both callbacks below.
        final int generation = listingGeneration;
        itemsPage.buildRequest().get(new ICallback<IDriveItemCollectionPage>() {
            @Override
            public void success(IDriveItemCollectionPage iDriveItemCollectionPage) {
                if (generation != listingGeneration) {
                    return;
                }
                List<DriveItem> driveItems = iDriveItemCollectionPage.getCurrentPage();
                for (DriveItem driveItem : driveItems) {
                    listing.add(createEntity(driveItem));
                }

                IDriveItemCollectionRequestBuilder next = iDriveItemCollectionPage.getNextPage();

                listDirectory(next);
            }

            @Override
            public void failure(ClientException e) {
                if (generation != listingGeneration) {
                    return;
                }
                callback.onListingFailed(e);
            }
        });
    }

    /**
     * Shared items carry their real data in remoteItem, so name, type, size, time and path come
     * from it, and mParentFolder gets its drive id. The path is id@driveId/name: item X in drive D
     * named a.pdf gives X@D/a.pdf, which parseId splits into X and D. Own items without
     * parentReference get id/name with no drive part, so later requests go to the user's default
     * drive.
     */
    private Entity createEntity(DriveItem driveItem) {
        Entity e = new Entity();
        if (driveItem.remoteItem != null) {
            // ----- Items within Shared folder will come here -----
            RemoteItem remoteItem = driveItem.remoteItem;

            e.mFileName = remoteItem.name;
            e.mMimeType = remoteItem.oDataType;
            e.mPath = remoteItem.id + "@" + remoteItem.parentReference.driveId + "/" + remoteItem.name;
            e.mFileSize = remoteItem.size;
            e.mIsDir = (remoteItem.folder != null);
            e.mModifiedTime = dateToString(remoteItem.lastModifiedDateTime);
            e.mParentFolder = remoteItem.parentReference.driveId;
        } else {
            // ----- all items except items within Shared folder will come here -----
            e.mFileName = driveItem.name;
            e.mMimeType = driveItem.oDataType;
            e.mFileSize = driveItem.size;
            e.mIsDir = (driveItem.folder != null);
            e.mModifiedTime = dateToString(driveItem.lastModifiedDateTime);
            if (driveItem.parentReference != null) {
                e.mPath = driveItem.id + "@" + driveItem.parentReference.driveId + "/" + driveItem.name;
            } else {
                e.mPath = driveItem.id + "/" + driveItem.name;
            }
        }
        return e;
    }

    /**
     * Same paging walk as the item-collection overload, for the shared-with-me collection, whose
     * builder and page types differ.
     */
    private void listDirectory(IDriveSharedWithMeCollectionRequestBuilder sharedWithMe) {
        if (flagStopListing) {
            callback.onExceptionFailed(1000);
            return;
        }
        if (sharedWithMe == null) {
            callback.onListing(new ArrayList<>(listing));
            return;
        }

        final int generation = listingGeneration;
        sharedWithMe.buildRequest().get(new ICallback<IDriveSharedWithMeCollectionPage>() {
            @Override
            public void success(IDriveSharedWithMeCollectionPage iDriveSharedWithMeCollectionPage) {
                if (generation != listingGeneration) {
                    return;
                }
                List<DriveItem> driveItems = iDriveSharedWithMeCollectionPage.getCurrentPage();
                for (DriveItem driveItem : driveItems) {
                    listing.add(createEntity(driveItem));
                }
                listDirectory(iDriveSharedWithMeCollectionPage.getNextPage());
            }

            @Override
            public void failure(ClientException ex) {
                if (generation != listingGeneration) {
                    return;
                }
                callback.onListingFailed(ex);
            }
        });
    }

    /**
     * Uses the shared dateFormat field.
     */
    private String dateToString(Calendar cal) {
        return dateFormat.format(cal.getTime());
    }

    /**
     * Synthetic folder whose path starts with the marker id that parseId checks for, so opening it
     * lists shared items; size 0 and an empty time since it has no remote item.
     */
    private Entity createSharedDirectory() {
        Entity e = new Entity();
        e.mFileName = mContext.getApplicationContext().getString(R.string.v1_cloud_item_label_share_folder);
        e.mPath = "124ba75593ce4caeabf7fa225860f0e6" + "/" + e.mFileName;
        e.mFileSize = 0;
        e.mIsDir = true;
        e.mModifiedTime = "";

        return e;
    }

    @Override
    public int upload(String sourcePath, String destPath) {
        // ---- empty in SkyDrive ----
        return 0;
    }

    @Override
    public void stopUpload() {
        // ---- empty in SkyDrive ----
    }

    @Override
    public int download(String destPath, String sourcePath) {
        if (destPath == null || sourcePath == null
                || destPath.equals("") || sourcePath.equals("")) {
            return -1;
        }

        // SkyDriveのpathから「FileId」を抽出します。
        FileId pos = parseId(destPath);

        final File file = new File(sourcePath);

        if (pos.driveId != null) {
            client.getMe().getDrives(pos.driveId).getItems(pos.fileId).getContent().buildRequest()
                    .get(new ICallback<InputStream>() {
                        @Override
                        public void success(InputStream inputStream) {
                            // Stored so stopDownload can cancel it.
                            taskDownloading = new StreamCopyTask(inputStream, file, new IStreamCopyCallback() {
                                @Override
                                public void success() {
                                    callback.onDownload();
                                }

                                @Override
                                public void failed(final Exception e) {
                                    callback.onDownloadFailed(e);
                                }

                                @Override
                                public void canceled() {
                                }
                            });
                            taskDownloading.execute();
                        }

                        @Override
                        public void failure(ClientException e) {
                            callback.onDownloadFailed(e);
                        }
                    });
        } else {
            client.getMe().getDrive().getItems(pos.fileId).getContent().buildRequest()
                    .get(new ICallback<InputStream>() {
                        @Override
                        public void success(InputStream inputStream) {
                            taskDownloading = new StreamCopyTask(inputStream, file, new IStreamCopyCallback() {
                                @Override
                                public void success() {
                                    callback.onDownload();
                                }

                                @Override
                                public void failed(Exception e) {
                                    callback.onDownloadFailed(e);
                                }

                                @Override
                                public void canceled() {
                                }
                            });
                            taskDownloading.execute();
                        }

                        @Override
                        public void failure(ClientException e) {
                            callback.onDownloadFailed(e);
                        }
                    });
        }
        return 0;
    }

    @Override
    public void stopDownload() {
        if (taskDownloading != null) {
            taskDownloading.cancel(false);
            taskDownloading = null;
        }
    }

    @Override
    public int getThumbnail(String destPath, String sourcePath) {
        // ---- dest is null or empty ----
        if (destPath == null || sourcePath == null || destPath.equals("") || sourcePath.equals("")
                || destPath.equals("/")) {
            return -1;
        }

        FileId pos = parseId(destPath);

        final File fileThumbnail = new File(sourcePath);
        // An existing local file is reported at once without a request, so it serves as a cache; a
        // thumbnail left by an earlier fetch is never refreshed here.
        if (fileThumbnail.exists()) {
            callback.onGetThumbnail(fileThumbnail);
            return 0;
        }

        if (pos.driveId != null) {
            // Requests the small size of the thumbnail set with id "0".
            client.getMe().getDrives(pos.driveId).getItems(pos.fileId).getThumbnails().byId("0").getThumbnailSize("small").getContent().buildRequest()
                    .get(new ICallback<InputStream>() {
                        @Override
                        public void success(InputStream gs) {
                            // Not kept in taskDownloading, so it runs to the end even after
                            // stopDownload.
                            new StreamCopyTask(gs, fileThumbnail, new IStreamCopyCallback() {
                                @Override
                                public void success() {
                                    callback.onGetThumbnail(fileThumbnail);
                                }

                                @Override
                                public void failed(Exception e) {
                                    callback.onGetThumbnailFailed(e);
                                }

                                @Override
                                public void canceled() {

                                }
                            }).execute();
                        }

                        @Override
                        public void failure(final ClientException ex) {
                            callback.onGetThumbnailFailed(ex);
                        }
                    });
        } else {
            client.getMe().getDrive().getItems(pos.fileId).getThumbnails().byId("0").getThumbnailSize("small").getContent().buildRequest()
                    .get(new ICallback<InputStream>() {
                        @Override
                        public void success(InputStream gs) {
                            new StreamCopyTask(gs, fileThumbnail, new IStreamCopyCallback() {
                                @Override
                                public void success() {
                                    callback.onGetThumbnail(fileThumbnail);
                                }

                                @Override
                                public void failed(Exception e) {
                                    callback.onGetThumbnailFailed(e);
                                }

                                @Override
                                public void canceled() {

                                }
                            }).execute();
                        }

                        @Override
                        public void failure(final ClientException ex) {
                            callback.onGetThumbnailFailed(ex);
                        }
                    });
        }
        return 0;
    }

    @Override
    public int search(String folderPath, String condition) {
        // ---- empty in SkyDrive ---
        return 0;
    }

    @Override
    public void stopSearch() {
        // ---- empty in SkyDrive ----
    }

    /**
     * Splits the parent part of a path at '@': X@D gives fileId X and driveId D, while plain X
     * leaves driveId null. isSharedWithMe is true only when the file id equals the marker set by
     * createSharedDirectory.
     */
    private FileId parseId(String itemPath) {
        // 親パスは「fileId@driveId」または「fileId」の形式
        String v = BrStorageServiceGeneric.getParentPath(itemPath);

        String driveId = null;
        if (v.contains("@")) {
            String[] splitted = v.split("@");
            v = splitted[0];
            driveId = splitted[1];
        }

        FileId pos = new FileId();
        pos.fileId = v;
        pos.driveId = driveId;
        pos.isSharedWithMe = (v.equals("124ba75593ce4caeabf7fa225860f0e6"));
        return pos;
    }

    /**
     * Result of parseId; a null driveId means the user's default drive.
     */
    private static class FileId {
        public String fileId;
        public String driveId;
        public boolean isSharedWithMe;
    }

    /**
     * At most one method runs per copy, called from doInBackground and so on the worker thread,
     * not the main thread.
     */
    private interface IStreamCopyCallback {
        void success();

        void failed(Exception e);

        void canceled();
    }

    /**
     * Copies an input stream into a file in 4096-byte chunks off the main thread and reports
     * straight from doInBackground instead of onPostExecute.
     */
    private static class StreamCopyTask extends AsyncTask<Void, Void, Void> {
        private InputStream inputStream;
        private OutputStream outputStream;
        private File file;
        private IStreamCopyCallback callback;

        StreamCopyTask(InputStream inputStream, File file, IStreamCopyCallback callback) {
            this.inputStream = inputStream;
            this.file = file;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                outputStream = new FileOutputStream(file);
                byte[] buf = new byte[4096];
                int read;
                // read returns -1 at end of stream, which ends the loop; a zero-byte read just
                // loops again.
                while ((read = inputStream.read(buf, 0, 4096)) >= 0) {
                    // Checked after each read, so the chunk just read is not written once a cancel
                    // is seen.
                    if (isCancelled()) {
                        inputStream.close();
                        break;
                    }
                    outputStream.write(buf, 0, read);
                }
            } catch (IOException e) {
                // ファイルの作成や読み書きに失敗した時
                callback.failed(e);
                // Returning here skips both canceled and success, so failed is the only report.
                return null;
            } finally {
                try {
                    // The output stream is closed on every path, and close errors are ignored.
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException ignored) {
                    // empty
                }
                inputStream = null;
                outputStream = null;
            }

            // A cancel that lands after the last chunk still reports canceled, not success.
            if (isCancelled()) {
                callback.canceled();
            } else {
                callback.success();
            }
            return null;
        }
    }
}
