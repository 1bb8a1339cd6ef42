/*
 * Wraps the Dropbox Android SDK behind StorageServiceIfc so callers can upload, download, list,
 * search, fetch thumbnails, read account info and log out. Every network operation runs on its own
 * new Thread subclass, and each reports its outcome through the registered
 * StorageServiceCallbackIfc from that worker thread; the int results of the public methods only
 * cover setup errors before the thread starts. All threads share the single mApi session, so
 * startAuthentication or isHasAuthed must run first to build it. Access tokens persist in private
 * SharedPreferences and are written on finishAuthentication and cleared on failed authentication
 * or logout.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.dropbox;

import android.app.Activity;
import android.content.SharedPreferences;

import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.Entity;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.StorageServiceCallbackIfc;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.StorageServiceIfc;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * DropBox Utility.
 */
public class DropBoxUtility implements StorageServiceIfc {

    /**
     * Preference file and keys that hold the saved access token pair; an empty string under either
     * key means no saved session.
     */
    public static final String DROPBOX_SHARED_PREFS_NAME = "drop_box_auth";
    public static final String DROPBOX_ACCESS_TOKEN_KEY = "access_token";
    public static final String DROPBOX_ACCESS_TOKEN_SECRET = "access_token_secret";

    /**
     * Receives every success and failure result; it must be set before any operation starts, since
     * the worker threads call it unconditionally.
     */
    StorageServiceCallbackIfc mCallback;
    /**
     * Session shared by all worker threads; it is null until startAuthentication or isHasAuthed
     * builds it.
     */
    DropboxAPI<AndroidAuthSession> mApi;
    /**
     * Latest thread of each kind, kept only so the matching stop method can interrupt it; starting
     * a new one replaces the reference without stopping the old one.
     */
    Uploader mUploader = null;
    Downloader mDownloader = null;
    ListingThread mListingThread = null;
    SearchThread mSearchThread = null;
    /**
     * Context for SharedPreferences access, captured by the authentication methods and reused by
     * later token writes and logout.
     */
    Activity mActivity;
    /**
     * Name of the most recently started download or search thread. Download and search failures
     * are reported only when the failing thread still matches this name, so starting either one
     * silences failure callbacks from a still-running thread of the other kind.
     */
    String mThreadName = "";

    @Override
    public void setCallback(StorageServiceCallbackIfc callback) {
        mCallback = callback;
    }

    @Override
    public int upload(String serverDirPath, String localFilePath) {

        // Reads the whole local file into memory, then hands it to an Uploader thread; returns 1
        // if the read fails and 0 once the thread has started, with the actual result arriving via
        // onUpload or onUploadFailed.
        byte[] fileData;
        ByteArrayInputStream bis = null;

        // Read all local file data to memory
        File file = new File(localFilePath);
        // The array is sized from the current file length, so a file changed between this line and
        // the read is not re-measured.
        fileData = new byte[(int) file.length()];
        InputStream is;
        try {
            is = new FileInputStream(file);
            try {
                is.read(fileData);
                is.close();

                bis = new ByteArrayInputStream(fileData);

                mUploader = new Uploader(serverDirPath, localFilePath, bis);
                mUploader.start();

            } finally {
                if (Collections.singletonList(is).get(0) != null) {
                    is.close();
                }
            }
        } catch (IOException e) {
            return 1;
        }

        return 0;
    }

    @Override
    public int download(String serverFilePath, String localFilePath) {
        File newFile = new File(localFilePath);
        OutputStream os;

        // Returns 1 if the local file cannot be created, 2 if it cannot be opened for writing;
        // otherwise the result arrives by callback.
        try {
            // createNewFile returns false for an existing file without throwing, so an existing
            // file is reused and then truncated by the FileOutputStream below.
            newFile.createNewFile();
        } catch (IOException e) {
            return 1;
        }

        try {
            os = new FileOutputStream(newFile);
        } catch (FileNotFoundException e) {
            return 2;
        }

        // The open stream is owned by the Downloader, which closes it when finished; stopDownload
        // may close it earlier.
        mDownloader = new Downloader(serverFilePath, os);
        mThreadName = mDownloader.getName();
        mDownloader.start();

        return 0;
    }

    @Override
    public int listDirectory(String serverDirPath) {
       	// Returns 0 immediately; entries arrive via onListing and errors via onListingFailed.
       	mListingThread = new ListingThread(serverDirPath);
        mListingThread.start();
        
        return 0;
    }

    @Override
    public int listDirectoryByOffset(String serverDirPath, int offset) {
        return 0;
    }

    @Override
    public void stopUpload() {
        // Interrupting only sets the flag the thread checks after its blocking call, which
        // suppresses the success callback; clearing the reference lets a later stop call do
        // nothing.
        if (mUploader != null) {
            if (mUploader.isAlive()) {
                mUploader.interrupt();
            }
            mUploader = null;
        }
    }

    @Override
    public void stopDownload() {
        if (mDownloader != null) {
            if (mDownloader.isAlive()) {
                mDownloader.interrupt();

                // Flushes and closes the destination file here because the interrupted thread may
                // never reach its own close.
                try {
                    mDownloader.mOs.flush();
                    mDownloader.mOs.close();
                } catch (IOException e) {
                    mDownloader = null;
                }
            }
            mDownloader = null;
        }
    }

    @Override
    public void stopListDirectory() {
        if (mListingThread != null) {
            if (mListingThread.isAlive()) {
                mListingThread.interrupt();
            }
            mListingThread = null;
        }
    }

    @Override
    public void stopSearch() {
        if (mSearchThread != null) {
            if (mSearchThread.isAlive()) {
                mSearchThread.interrupt();
            }
            mSearchThread = null;
        }
    }

    /**
     * Returns the last non-empty segment between slashes, e.g. "/docs/a.pdf" gives "a.pdf" and
     * "/docs/" gives "docs"; a path with no segment, such as "/", gives null.
     */
    public String getFileName(String path) {
        String fileName = null;
        StringTokenizer st;

        st = new StringTokenizer(path, "/");
        while (st.hasMoreTokens()) {
            fileName = st.nextToken();
        }

        return fileName;
    }

    @Override
    public void startAuthentication(String key, String secret, Activity activity) {
        // Saved tokens let the session be restored without user interaction; otherwise the SDK's
        // browser-based login is launched from the activity, and the caller must later call
        // isSuccessAuthentication and finishAuthentication once the activity resumes.
        mActivity = activity;
        // First get saved tokens.
        String accessTokenKey = activity.getSharedPreferences(
                DROPBOX_SHARED_PREFS_NAME, 0).getString(
                        DROPBOX_ACCESS_TOKEN_KEY, "");
        String accessTokenSecret = activity.getSharedPreferences(
                DROPBOX_SHARED_PREFS_NAME, 0).getString(
                        DROPBOX_ACCESS_TOKEN_SECRET, "");

        // Both values must be present; a single saved value is treated as no saved session.
        if (!accessTokenKey.equals("") && !accessTokenSecret.equals("")) {

            // we have access token from SharedPreferences
            // try to get access without requesting access token and secret
            AppKeyPair appKeyPair = new AppKeyPair(key, secret);
            AndroidAuthSession session = new AndroidAuthSession(appKeyPair,
                    Session.AccessType.DROPBOX);
            mApi = new DropboxAPI<AndroidAuthSession>(session);

            AccessTokenPair access = new AccessTokenPair(
                    accessTokenKey, accessTokenSecret);
            mApi.getSession().setAccessTokenPair(access);
        } else {

            // Create a new AppKeyPair and session
            AppKeyPair appKeyPair = new AppKeyPair(key, secret);

            AndroidAuthSession session = new AndroidAuthSession(appKeyPair,
                    Session.AccessType.DROPBOX);

            mApi = new DropboxAPI<AndroidAuthSession>(session);

            mApi.getSession().startAuthentication(activity);
        }
    };

    @Override
    public boolean isSuccessAuthentication() {
        // Requires mApi to exist. On failure both stored token values are blanked, so the next
        // startAuthentication falls back to the full login flow.
        boolean result = mApi.getSession().authenticationSuccessful();
        if (!result) {
            SharedPreferences prefs = mActivity.getSharedPreferences(
                    DROPBOX_SHARED_PREFS_NAME, 0);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(DROPBOX_ACCESS_TOKEN_KEY, "");
            edit.putString(DROPBOX_ACCESS_TOKEN_SECRET, "");
            edit.commit();
        }

        return result;
    }

    @Override
    public void finishAuthentication() {
        // Completes the login started by startAuthentication, then persists the resulting key and
        // secret so future sessions can skip the login.
        mApi.getSession().finishAuthentication();

        AccessTokenPair tokens = mApi.getSession().getAccessTokenPair();

        SharedPreferences prefs = mActivity.getSharedPreferences(
                DROPBOX_SHARED_PREFS_NAME, 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(DROPBOX_ACCESS_TOKEN_KEY, tokens.key);
        edit.putString(DROPBOX_ACCESS_TOKEN_SECRET, tokens.secret);
        edit.commit();
    }

    @Override
    public boolean isHasAuthed(String key, String secret, Activity activity) {

        // Returns false without building a session when either saved value is empty; otherwise
        // restores the saved tokens into a new session and reports whether the SDK considers it
        // linked.
        boolean result = false;
        mActivity = activity;

        // First get saved tokens.
        SharedPreferences prefs = mActivity.getSharedPreferences(
                DROPBOX_SHARED_PREFS_NAME, 0);
        String accessTokenKey = prefs.getString(
                DROPBOX_ACCESS_TOKEN_KEY, "");
        String accessTokenSecret = prefs.getString(
                DROPBOX_ACCESS_TOKEN_SECRET, "");

        if (!accessTokenKey.equals("") && !accessTokenSecret.equals("")) {

            // we have access token from SharedPreferences
            // try to get access without requesting access token and secret
            AppKeyPair appKeyPair = new AppKeyPair(key, secret);
            AndroidAuthSession session = new AndroidAuthSession(appKeyPair,
                    Session.AccessType.DROPBOX);
            mApi = new DropboxAPI<AndroidAuthSession>(session);

            AccessTokenPair access = new AccessTokenPair(
                    accessTokenKey, accessTokenSecret);
            mApi.getSession().setAccessTokenPair(access);

            result = mApi.getSession().isLinked();
        }

        return result;
    }

    @Override
    public int search(String serverDirPath, String keyword) {

        // Recording the name before start ensures a failure from this thread is recognised as
        // current.
        mSearchThread = new SearchThread(serverDirPath, keyword);
        mThreadName = mSearchThread.getName();
        mSearchThread.start();

        return 0;
    }

    @Override
    public int getThumbnail(String serverObjectPath, String localThumbPath) {
        // Not stored in a field, so no stop method can reach it.
        ThumbDownloader downloader = new ThumbDownloader(serverObjectPath, localThumbPath);
        downloader.start();

        return 0;
    }

    @Override
    public void logout(Activity activity) {
        // Runs the unlink and token clearing off the calling thread; it relies on mActivity and
        // mApi set by an earlier authentication call.
        new LogoutThread().start();
    }

    @Override
    public void getAccountInfo() {
    	new AccountThread().start();
    }
    
    @Override
    public int getTotalCount(String path) {
        return 0;
    }

    /**
     * UploadThread.
     */
    class Uploader extends Thread {

        String mServerDirPath;
        String mLocalFilePath;
        ByteArrayInputStream mBis;

        public Uploader(String serverDirPath, String localFilePath,
                ByteArrayInputStream bis) {
            mServerDirPath = serverDirPath;
            mLocalFilePath = localFilePath;
            mBis = bis;

        }

        @Override
        public void run() {
            String path;

            try {
                File file = new File(mLocalFilePath);
                // Builds the remote path from the target directory and the local file name,
                // avoiding a double slash at the root: "/" with "a.pdf" gives "/a.pdf", "/docs"
                // gives "/docs/a.pdf".
                String fileName = getFileName(mLocalFilePath);
                if (mServerDirPath.equals("/")) {
                    path = mServerDirPath + fileName;
                } else {
                    path = mServerDirPath + "/" + fileName;
                }
                // The length comes from the file on disk, so it must still match the bytes read
                // into the buffer earlier.
                mApi.putFile(path, mBis, file.length(),
                        null, null);
                // A stopped upload gets neither onUpload nor onUploadFailed unless the SDK call
                // itself throws.
                if (!Thread.currentThread().isInterrupted()) {
                	mCallback.onUpload();
                }
            } catch (DropboxException e1) {
            	mCallback.onUploadFailed(e1);
            }
        }
    }

    /**
     * DownloadThread.
     */
    class Downloader extends Thread {

        String mServerFilePath;
        OutputStream mOs;

        public Downloader(String serverFilePath, OutputStream os) {
            mServerFilePath = serverFilePath;
            mOs = os;
        }

        @Override
        public void run() {
            try {
                // Download the file into the local stream
                mApi.getFile(mServerFilePath, null, mOs, null);

                // A flush or close failure is reported immediately and returns before the
                // interrupt check, so it is reported even for a stopped download.
                try {
                    mOs.flush();
                    mOs.close();
                } catch (IOException e) {
                	mCallback.onDownloadFailed(e);
                    return;
                }

                if (!Thread.currentThread().isInterrupted()) {
                	mCallback.onDownload();                	
                }

            } catch (DropboxException e) {
                // Only the most recent download or search thread may report a Dropbox failure;
                // older threads fail silently.
                if (mThreadName.equals(this.getName())) {
                	mCallback.onDownloadFailed(e);
                }
            }
        }
    }

    /**
     * ListingThread.
     */
    class ListingThread extends Thread {

        String mServerDirPath;

        public ListingThread(String serverDirPath) {
            mServerDirPath = serverDirPath;
        }

        @Override
        public void run() {
            DropboxAPI.Entry existingEntry;

            // Loads the directory metadata including its children, converts each child into an
            // Entity, and reports the list unless the thread was interrupted.
            try {

                // Get the metadata for a directory
                existingEntry = mApi.metadata(mServerDirPath, 0, null, true, null);

                if (!Thread.currentThread().isInterrupted()) {
	                List<Entity> entityList = new ArrayList<Entity>();
	                Entity entity;
	                for (DropboxAPI.Entry ent : existingEntry.contents) {
	                    entity = new Entity();
	                    entity.mFileName = ent.fileName();
	                    entity.mMimeType = ent.mimeType;
	                    entity.mPath = ent.path;
	                    entity.mIsDir = ent.isDir;
	                    entity.mFileSize = ent.bytes;
	                    entity.mModifiedTime = ent.modified;
	                    entity.mParentFolder = ent.parentPath();
	
	                    entityList.add(entity);
	                }
	
	                // A directory marked deleted is reported as a failure with a null exception,
	                // so onListingFailed must accept null.
	                if (existingEntry.isDeleted) {
	                	mCallback.onListingFailed(null);
	                } else {
	                	mCallback.onListing(entityList);
	                }
                }

            } catch (DropboxException e) {
            	mCallback.onListingFailed(e);
            }
        }
    }
    
    /**
     * AccountThread.
     */
    class AccountThread extends Thread {

        @Override
        public void run() {
            try {
                // Any exception, not only Dropbox ones, is routed to onGetAccountInfoFailed.
                String displayName = mApi.accountInfo().displayName;
            	mCallback.onGetAccountInfo(displayName);

            } catch (Exception e) {
            	mCallback.onGetAccountInfoFailed(e);
            }
        }
    }
    
    /**
     * SearchThread.
     */
    class SearchThread extends Thread {

        String mKeyword;
        String mServerDirPath;

        public SearchThread(String serverDirPath, String keyword) {
            mServerDirPath = serverDirPath;
            mKeyword = keyword;
        }

        @Override
        public void run() {
            List<DropboxAPI.Entry> existingEntries;
            try {

                // Search entries
                existingEntries = mApi.search(mServerDirPath, mKeyword, 0, false);

                // Like listing, an interrupted search gives no callback at all; unlike listing,
                // the parent folder is not filled in.
                if (!Thread.currentThread().isInterrupted()) {
	                List<Entity> entityList = new ArrayList<Entity>();
	                Entity entity;
	                for (DropboxAPI.Entry ent : existingEntries) {
	                    entity = new Entity();
	                    entity.mFileName = ent.fileName();
	                    entity.mMimeType = ent.mimeType;
	                    entity.mPath = ent.path;
	                    entity.mIsDir = ent.isDir;
	                    // The byte count is narrowed to int here, so sizes above Integer.MAX_VALUE
	                    // wrap.
	                    entity.mFileSize = (int) ent.bytes;
	                    entity.mModifiedTime = ent.modified;
	
	                    entityList.add(entity);
	                }
	                mCallback.onSearch(entityList);
                }

        } catch (DropboxException e) {
	        if (mThreadName.equals(this.getName())) {
	        	mCallback.onSearchFailed(e);
		        }
	        }
        }
    }
    
    /**
     * ThumbDownloader.
     */
    class ThumbDownloader extends Thread {

        String mServerObjectPath;
        String mLocalThumbPath;

        public ThumbDownloader(String serverObjectPath, String localThumbPath) {
        	mServerObjectPath = serverObjectPath;
        	mLocalThumbPath = localThumbPath;
        }

        @Override
        public void run() {
            final int bufSize = 1024;
            byte[] buf = new byte[bufSize];
            int size;

            try {
            	File file = new File(mLocalThumbPath);
            	// Replaces any previous thumbnail at this path; the delete and create outcomes are
            	// only logged and never stop the download.
            	boolean result = file.delete();
            	
            	Log.w("result", "delete file " + (result ? "successfully" : "failed"));
            	result = file.createNewFile();
            	Log.w("result", "create file " + (result ? "successfully" : "failed"));
            	
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(file));

                // Requests a 128x128 JPEG rendering of the remote object.
                DropboxAPI.DropboxInputStream dis =
                        mApi.getThumbnailStream(mServerObjectPath, DropboxAPI.ThumbSize.ICON_128x128,
                                DropboxAPI.ThumbFormat.JPEG);

                // Copies in 1 KB chunks until read returns 0 or -1.
                while ((size = dis.read(buf)) > 0) {
                    bos.write(buf, 0, size);
                }

                bos.flush();
                bos.close();
                dis.close();

                // Reached only after both streams are closed, so the file is complete when the
                // callback sees it; any exception in between goes to onGetThumbnailFailed and may
                // leave the streams open.
                mCallback.onGetThumbnail(file);                	

            } catch (Exception e) {
            	mCallback.onGetThumbnailFailed(e);
            }
        }
    }
    
    /**
     * LogoutThread.
     */
    class LogoutThread extends Thread {
        @Override
        public void run() {
            // Unlinks the session first, then blanks both stored values so the next isHasAuthed
            // returns false and startAuthentication starts a fresh login.
            mApi.getSession().unlink();

            SharedPreferences prefs =
                    mActivity.getSharedPreferences(DROPBOX_SHARED_PREFS_NAME, 0);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(DROPBOX_ACCESS_TOKEN_KEY, "");
            edit.putString(DROPBOX_ACCESS_TOKEN_SECRET, "");
            edit.commit();

            mCallback.onLogout();
        }
    }		
}
