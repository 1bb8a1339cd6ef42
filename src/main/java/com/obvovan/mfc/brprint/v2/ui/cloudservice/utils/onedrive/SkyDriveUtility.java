/*
 * Adapts the Live Connect SDK to the app's storage-service interface for OneDrive, reporting every
 * result asynchronously through the callback given to setCallback, which must be set before any
 * other call. isHasAuthed stores the app key that listDirectory and logout require. listDirectory
 * builds a LiveAuthClient, initializes a session on first use, publishes the session and connect
 * client on the application object, then fetches a folder's JSON listing and turns its items into
 * Entity records. Only startListFiles assigns mConnectClient, so download and getThumbnail rely on
 * a listing having run first. The stop methods set flags and cancel whichever operation handle is
 * pending.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.onedrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.Entity;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.StorageServiceCallbackIfc;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.StorageServiceIfc;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveClientUtil;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveDownloadOperation;
import com.microsoft.live.LiveDownloadOperationListener;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.LiveStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Storage service for OneDrive (SkyDrive): authentication, listing, thumbnails and downloads
 */
public class SkyDriveUtility implements StorageServiceIfc {
    /**
     * Used as the name of the SharedPreferences file from which getAccountInfo reads the refresh
     * token.
     */
    private static final String LIVE_URL = "com.microsoft.live";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String RESOURCE_NOT_FOUND = "resource_not_found";
    /**
     * Live Connect path of the user's root folder; a listing of exactly this path also gets the
     * synthetic shared-folder entry.
     */
    private static final String ROOT_FOLDER = "me/skydrive";
    private static final String SHARED_FOLDER = "me/skydrive/shared";
    private static final String POINT = ".";
    private static final String SLASH_CHAR = "/";
    private static final String VAIN_CHAR = "";
    private static final int ONE_HUNDRED = 100;
    /**
     * Error code sent to onExceptionFailed when the activity, context, app key or application
     * object needed for a request is missing.
     */
    private static final int ERR_SERVICE_INTERNAL = 98;

    /**
     * Reported when a listing is cancelled after authentication but before the files request is
     * sent.
     */
    private static final int ERR_CANCEL_LIST = 1000;
    private LiveAuthClient mAuthClient;
    /**
     * Taken from the application object in startListFiles and then reused by download and
     * getThumbnail.
     */
    private LiveConnectClient mConnectClient;
    /**
     * Set once a session has been initialized in listDirectory; while false, listDirectory
     * authenticates and lists the root instead of the requested path.
     */
    private boolean hasLogined = false;
    private Activity mActivity;
    private StorageServiceCallbackIfc mCallback = null;
    private Context mContext = null;
    LiveDownloadOperation mDownloadOperation = null;
    private boolean isSuccessfulLogin = false;

    /**
     * Assigned only in isHasAuthed; listDirectory and logout refuse to run while it is null.
     */
    private String mAppkey = null;

    /**
     * Handle of the pending folder-listing request, kept so stopListDirectory can cancel it.
     */
    private LiveOperation mGetList = null;
    private boolean flagStopList = false;
    private boolean flagStopDown = false;
    private TheApp mApp;

    /**
     * SkyDriveUtility constructor
     * @param activity activity
     */
    public SkyDriveUtility(Activity activity) {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
        mApp = (TheApp) mActivity.getApplication();
    }

    @Override
    public void setCallback(StorageServiceCallbackIfc callback) {
        mCallback = callback;
    }

    public void setIsSuccessfulLogin(boolean flag) {
        isSuccessfulLogin = flag;
    }

    public boolean getIsSuccessfulLogin() {
        return isSuccessfulLogin;
    }

    /**
     * Authenticate user
     * @param appKey app key
     * @param appSecret app secret
     * @param activity activity
     */
    @Override
    public void startAuthentication(String appKey, String appSecret, Activity activity) {

        mActivity = activity;

        if (mActivity == null || appKey == null) {
            // internal error
            mCallback.onExceptionFailed(ERR_SERVICE_INTERNAL);
            return;
        } else {
            final Context context = mActivity.getApplicationContext();
            if (context == null) {
                mCallback.onExceptionFailed(ERR_SERVICE_INTERNAL);
                return;
            }
            Intent intent = new Intent(context, SkyBaseOauthActivity.class);
            intent.putExtra("APPKEY", appKey);
            mActivity.startActivityForResult(intent, 100);
        }
    }

    /**
     * Verify if user is authenticated
     */
    @Override
    public boolean isSuccessAuthentication() {
        return getIsSuccessfulLogin();
    }

    /**
     * Finish Authentication
     */
    @Override
    public void finishAuthentication() {
        // dummy
    }

    /**
     * Upload is not supported; does nothing
     * @param serverDirPath server directory path
     * @param localFilePath local file path
     */
    @Override
    public int upload(String serverDirPath, String localFilePath) {
        //dummy

        return 0;
    }

    @Override
    public void stopUpload() {
        // dummy
    }

    /**
     * Download a file
     * @param serverFilePath : file path of download file
     * @param localDirPath : local path to save to
     */
    @Override
    public int download(String serverFilePath, String localDirPath) {
        flagStopDown = false;
        if (serverFilePath == null || localDirPath == null) {
            return -1;
        } else if (serverFilePath.equals(VAIN_CHAR) || localDirPath.equals(VAIN_CHAR)) {
            return -1;
        }
        String fileId = BrStorageServiceGeneric.getParentPath(serverFilePath);
        final File file = new File(localDirPath);
        mDownloadOperation = null;
        if (flagStopDown) {
            return 97;
        } else {
            mDownloadOperation = mConnectClient.downloadAsync(fileId + "/content", file,
                    new LiveDownloadOperationListener() {

                        public void onDownloadFailed(final LiveOperationException exception,
                                LiveDownloadOperation operation) {
                            mCallback.onDownloadFailed(exception);
                        }

                        public void onDownloadCompleted(LiveDownloadOperation operation) {
                            mCallback.onDownload();
                        }

                        public void onDownloadProgress(int totalBytes, int bytesRemaining,
                                LiveDownloadOperation operation) {
                        }
                    });
        }
        return 0;
    }
    /**
     * Cancels the queued download, clears its handle so a later call starts fresh, and also asks
     * the connect client to stop any asynchronous download request it still holds.
     */
    @Override
    public void stopDownload() {
        flagStopDown = true;
        if (mDownloadOperation != null) {
            mDownloadOperation.cancel();
            mDownloadOperation = null;
        }

        if (mConnectClient != null) {
            mConnectClient.stopDownAsyncRequest();
        }
    }

    /**
     * Get Thumbnail
     * @param serverObjectPath : file path or directory id of download file or directory
     * @param localThumbPath : path of thumbnail
     * @return error code
     */
    @Override
    public int getThumbnail(String serverObjectPath, String localThumbPath) {
        if (serverObjectPath == null || localThumbPath == null) {
            return -1;
        } else if (serverObjectPath.equals(VAIN_CHAR) || localThumbPath.equals(VAIN_CHAR)) {
            return -1;
        }
        String fileId = BrStorageServiceGeneric.getParentPath(serverObjectPath);
        final File file = new File(localThumbPath);
        if (file.exists()) {
            mCallback.onGetThumbnail(file);
        } else {
            final LiveDownloadOperationListener liveDownloadOperationListener =
                    new LiveDownloadOperationListener() {

                        public void onDownloadFailed(final LiveOperationException exception,
                                LiveDownloadOperation operation) {
                            mCallback.onGetThumbnailFailed(exception);
                        }

                        public void onDownloadCompleted(LiveDownloadOperation operation) {
                            mCallback.onGetThumbnail(file);
                        }

                        public void onDownloadProgress(int totalBytes,
                                int bytesRemaining,
                                LiveDownloadOperation operation) {
                        }
                    };
            mConnectClient
                    .downloadAsync(fileId + "/picture?type=thumbnail", file,
                            liveDownloadOperationListener);
        }
        return 0;
    }

    /**
     * Get List of files and folders
     * @param serverDirPath path of files
     * @return error code
     */
    @Override
    public int listDirectory(String serverDirPath) {
        flagStopList = false;
        mGetList = null;
        if (mApp == null || mAppkey == null) {
            return 96;
        }

        mAuthClient = new LiveAuthClient(mApp, mAppkey);
        mApp.setAuthClient(mAuthClient);

        if (serverDirPath == null) {
            return 3;
        } else if (!hasLogined && !flagStopList) {
            mAuthClient.initialize(Arrays.asList(Config.SCOPES), new LiveAuthListener() {

                public void onAuthError(final LiveAuthException exception, final Object userState) {
                    mCallback.onListingFailed(exception);
                }

                public void onAuthComplete(final LiveStatus status,
                        final LiveConnectSession session,
                        final Object userState) {
                    // A null session means initialization finished without a usable login, which
                    // is reported as a listing failure.
                    if (session != null) {
                        try {
                            mApp.setConnectSession(session);
                            mApp.setConnectClient(new LiveConnectClient(session));
                            hasLogined = true;
                            final String dir = "/";
                            startListFiles(dir);
                        } catch (final NullPointerException exception) {
                            mCallback.onListingFailed(exception);
                        } catch (final IllegalArgumentException exception) {
                            mCallback.onListingFailed(exception);
                        }
                    } else {
                        mCallback.onListingFailed(new Exception("list files failed"));
                    }
                }
            });
        } else if (!flagStopList) {
            startListFiles(serverDirPath);
        } else {
            return 2001;
        }

        return 0;
    }

    /**
     * Maps "/" to ROOT_FOLDER and any other path through getParentPath, e.g. an entry path
     * "folder.abc/Docs" becomes the id that getFileList appends "/files" to. The connect client is
     * refreshed from the application object here, so a session saved by listDirectory's auth
     * listener is used from this point on.
     */
    private void startListFiles(String serverDirPath) {
        String folderPath;
        if (SLASH_CHAR.equals(serverDirPath)) {
            folderPath = ROOT_FOLDER;
        } else {
            folderPath = BrStorageServiceGeneric.getParentPath(serverDirPath);
        }

        if (mApp == null) {
            mCallback.onExceptionFailed(ERR_SERVICE_INTERNAL);
        } else {
            mConnectClient = mApp.getConnectClient();
            LiveClientUtil.setCustomHttpClient(mConnectClient, LiveClientUtil.createHttpClient());

            // Checked after authentication so that a stop request made while the session was
            // initializing ends the listing with ERR_CANCEL_LIST instead of sending the files
            // request.
            if (flagStopList) {
                mCallback.onExceptionFailed(ERR_CANCEL_LIST);
            } else {
                getFileList(folderPath);
            }
        }
    }

    void getFileList(final String folderpath) {
        final String folderPath = folderpath;
        // Sends GET "<folderPath>/files" and keeps the operation handle for stopListDirectory to
        // cancel.
        mGetList = mConnectClient.getAsync(folderPath + "/files", new LiveOperationListener() {

            public void onComplete(final LiveOperation operation) {
                String code = null;

                final JSONObject result = operation.getResult();
                final List<Entity> filesInfoList = new ArrayList<Entity>();

                // result.get throws JSONException when the response has no "error" key, so for a
                // normal listing code stays null and only the stack trace is printed.
                try {
                    code = ((JSONObject)result.get("error")).get("code").toString();
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                // A resource_not_found error is reported with code 95; processing then continues
                // with the data array check below.
                if (code != null && code.equals(RESOURCE_NOT_FOUND)) {
                    mCallback.onExceptionFailed(95);
                }

                final JSONArray data = result.optJSONArray("data");
                // A response without a "data" array, such as an error body, is reported as an
                // empty listing.
                if (data == null) {
                    mCallback.onListing(filesInfoList);
                } else {
                    getFileInfo(folderPath, data);
                }
            }

            public void onError(final LiveOperationException exception,
                    final LiveOperation operation) {
                mCallback.onListingFailed(exception);
            }
        });
    }

    /**
     * Converts each JSON item through SkyDriveObject.create; items that fail with AssertionError,
     * are of another kind, or lack an id or name are skipped rather than failing the whole
     * listing. Folders and albums become directory entries of size 0, while files and photos go
     * through setFileInfoList and its extension filter. The list is delivered in one onListing
     * call after the loop.
     */
    void getFileInfo(String folderPath, final JSONArray data) {
        final List<Entity> filesInfoList = new ArrayList<Entity>();


        for (int i = 0; i < data.length(); i++) {
            final Entity itemInfo = new Entity();
            SkyDriveObject skyDriveObj = null;

            try {
                skyDriveObj = SkyDriveObject.create(data.optJSONObject(i));
            } catch (final AssertionError e) {
                e.printStackTrace();
            }
            if (skyDriveObj != null) {
                if (skyDriveObj instanceof SkyDriveFolder
                        || skyDriveObj instanceof SkyDriveAlbum) {
                    String objectName = skyDriveObj.getName();
                    String objectId = skyDriveObj.getId();
                    if (objectId == null || objectName == null) {
                        continue;
                    }
                    itemInfo.mFileName = objectName;
                    itemInfo.mMimeType = skyDriveObj.getType();
                    // Entry paths use the form id/name so later calls can recover the object id
                    // with getParentPath.
                    itemInfo.mPath = objectId + SLASH_CHAR + objectName;
                    itemInfo.mFileSize = 0;
                    itemInfo.mIsDir = true;
                    itemInfo.mModifiedTime = skyDriveObj.getUpdatedTime();
                    filesInfoList.add(itemInfo);
                } else if (skyDriveObj instanceof SkyDriveFile
                        || skyDriveObj instanceof SkyDrivePhoto) {
                    setFileInfoList(filesInfoList, skyDriveObj);
                }
            }
        }
        // Only a root listing gets the extra shared-folder entry, labelled from string resources,
        // with path "me/skydrive/shared/<label>" and an empty modified time.
        if (folderPath.equals(ROOT_FOLDER)) {
            final Entity shareFolderInfo = new Entity();
            String objectName = mActivity.getApplicationContext().getString(R.string.v1_cloud_item_label_share_folder);
            shareFolderInfo.mFileName = objectName;
            shareFolderInfo.mPath = SHARED_FOLDER + SLASH_CHAR + objectName;
            shareFolderInfo.mFileSize = 0;
            shareFolderInfo.mIsDir = true;
            shareFolderInfo.mModifiedTime = VAIN_CHAR;
            filesInfoList.add(shareFolderInfo);
        }

        mCallback.onListing(filesInfoList);
    }

    /**
     * Adds a file or photo entry only when its name has a supported extension and it has an id;
     * the long size from the SDK object is narrowed to int to fit mFileSize.
     */
    private void setFileInfoList(List<Entity> filesInfoList, SkyDriveObject skyDriveObj) {

        final Entity itemInfo = new Entity();
        String objectName = skyDriveObj.getName();
        if (objectName == null || !isSupportFileType(objectName)){
            return;
        }
        String objectId = skyDriveObj.getId();
        if (objectId == null) {
            return;
        }

        itemInfo.mFileName = objectName;
        itemInfo.mMimeType = skyDriveObj.getType();
        itemInfo.mPath = objectId + SLASH_CHAR + objectName;

        if (skyDriveObj instanceof SkyDriveFile) {
            itemInfo.mFileSize = (int)((SkyDriveFile)skyDriveObj).getSize();
            
        } else if (skyDriveObj instanceof SkyDrivePhoto) {
            itemInfo.mFileSize = (int)((SkyDrivePhoto)skyDriveObj).getSize();
        }
        itemInfo.mIsDir = false;
        itemInfo.mModifiedTime = skyDriveObj.getUpdatedTime();
        filesInfoList.add(itemInfo);
    }


    /**
     * Takes the text after the last dot and checks it against the document list, then the image
     * list, ignoring case. For "Report.v2.PDF" the extension is "PDF", which matches. A name
     * without a dot gives lastIndexOf -1, so the whole name is treated as the extension: "notes"
     * is rejected, while a file named just "pdf" would be accepted. A name ending in a dot yields
     * "" and is rejected.
     */
    private boolean isSupportFileType(String fileName) {
        boolean isSupport = false;
        String extention = null;
        try {
            extention = fileName.substring(fileName.lastIndexOf(POINT, fileName.length()) + 1,
                    fileName.length());
        } catch (IndexOutOfBoundsException e) {
            return isSupport;
        } catch (NullPointerException e) {
            return isSupport;
        }
        isSupport = isSuportDocType(extention);
        if (isSupport) {
            isSupport = true;
        } else {
            isSupport = isSuportImgType(extention);
        }

        return isSupport;
    }

    /**
     * Accepts doc, docx, pdf, ppt, pptx, txt, xls and xlsx, case-insensitively.
     */
    private boolean isSuportDocType(String extention) {
        boolean isSupport = false;

        if ("doc".equalsIgnoreCase(extention)
                || "docx".equalsIgnoreCase(extention)
                || "pdf".equalsIgnoreCase(extention)) {
            isSupport = true;
        }

        if ("pptx".equalsIgnoreCase(extention)
                || "ppt".equalsIgnoreCase(extention)
                || "txt".equalsIgnoreCase(extention)) {
            isSupport = true;
        }

        if ("xls".equalsIgnoreCase(extention)
                || "xlsx".equalsIgnoreCase(extention)) {
            isSupport = true;
        }

        return isSupport;
    }

    /**
     * Accepts png, bmp, jpeg, jpg and gif, case-insensitively.
     */
    private boolean isSuportImgType(String extention) {
        boolean isSupport = false;

        if ("png".equalsIgnoreCase(extention)
                || "bmp".equalsIgnoreCase(extention)
                || "jpeg".equalsIgnoreCase(extention)) {
            isSupport = true;
        }

        if ("gif".equalsIgnoreCase(extention)
                || "jpg".equalsIgnoreCase(extention)) {
            isSupport = true;
        }

        return isSupport;
    }

    @Override
    public int getTotalCount(String path) {
        // DUMMY
        return 0;
    }

    @Override
    public int listDirectoryByOffset(String serverDirPath, int offset) {
        // DUMMY
        return 0;
    }

    /**
     * The flag is only consulted in startListFiles, and listDirectory clears it at its start, so
     * it affects the listing already in progress and not later calls.
     */
    @Override
    public void stopListDirectory() {
        flagStopList = true;
        if (mGetList != null) {
            mGetList.cancel();
        }
    }

    @Override
    public void getAccountInfo() {
        // Reads the SDK's stored refresh token and the account name kept in SKYDRIVE_ACCOUNT_INFO;
        // both must be non-empty for the account name to be reported. Otherwise the user is logged
        // out first and then the failure is reported, so a half-stored login does not linger.
        String refreshToken =
                mContext.getSharedPreferences(LIVE_URL, Context.MODE_PRIVATE)
                .getString(REFRESH_TOKEN, null);
        SharedPreferences settings = mContext.getSharedPreferences("SKYDRIVE_ACCOUNT_INFO", 0);
        String accountInfo = settings.getString(BrStorageServiceGeneric.SHARED_PREF_ACCOUNT_NAME, VAIN_CHAR);
        if (refreshToken != null && !refreshToken.equals(VAIN_CHAR)
                && accountInfo != null && !accountInfo.equals(VAIN_CHAR)) {
            mCallback.onGetAccountInfo(accountInfo);
        } else {
            logout(mActivity);
            mCallback.onGetAccountInfoFailed(new Exception("get account info failed"));
        }
    }

    @Override
    public void logout(Activity activity) {
        // Reports 96 if the activity, application object or app key is missing. Otherwise the
        // saved account name is blanked before the SDK logout starts, so isHasAuthed returns false
        // from then on whatever the logout outcome. onLogout is called on both success and error,
        // but only success clears the session and connect client on the application object.
        mActivity = activity;
        if (mActivity == null) {
            mCallback.onExceptionFailed(96);
        } else if (mApp == null || mAppkey == null) {
            mCallback.onExceptionFailed(96);
        } else {
            mAuthClient = new LiveAuthClient(mApp, mAppkey);
            mApp.setAuthClient(mAuthClient);
            SharedPreferences settings = mActivity.getSharedPreferences("SKYDRIVE_ACCOUNT_INFO", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(BrStorageServiceGeneric.SHARED_PREF_ACCOUNT_NAME, VAIN_CHAR);
            editor.commit();
            mAuthClient.logout(new LiveAuthListener() {
                @Override
                public void onAuthError(final LiveAuthException exception, final Object userState) {
                    mCallback.onLogout();
                }

                @Override
                public void onAuthComplete(final LiveStatus status,
                        final LiveConnectSession session,
                        final Object userState) {
                    TheApp theApp = mApp;
                    theApp.setConnectSession(null);
                    theApp.setConnectClient(null);
                    mCallback.onLogout();
                }
            });
        }

    }

    @Override
    public boolean isHasAuthed(String appKey, String appSecret, Activity activity){
        boolean isHasAuthed = false;

        mAppkey = appKey;
        if (activity == null || mApp == null || mAppkey == null) {
            return isHasAuthed;
        }

        mAuthClient = new LiveAuthClient(mContext, appKey);
        mApp.setAuthClient(mAuthClient);
        String refreshToken = mAuthClient.getRefreshTokenFromPreferences();
        if (refreshToken != null && !refreshToken.equals(VAIN_CHAR)
               ) {
            SharedPreferences settings = mContext.getSharedPreferences("SKYDRIVE_ACCOUNT_INFO", 0);
            String accountInfo = settings.getString(BrStorageServiceGeneric.SHARED_PREF_ACCOUNT_NAME, VAIN_CHAR);
            if (accountInfo != null && !accountInfo.equals(VAIN_CHAR)) {
                isHasAuthed = true;
            }
        }

        return isHasAuthed;
    }

    @Override
    public int search(String serverDirPath, String keyword) {
        return 0;
    }

    @Override
    public void stopSearch() {

    }
}
