/*
 * Connects the app's cloud-storage screens to an Evernote account. It signs in through an
 * EvernoteSession and keeps the token, user name and user id in SharedPreferences. It treats "/"
 * as the account root, whose children are the user's notebooks and linked (shared) notebooks, and
 * treats each notebook as a directory of notes fetched 250 at a time. Listing, searching, note
 * download, thumbnail download, resource listing and resource download each run on their own
 * worker thread and report back through StorageServiceCallbackIfc or EvernoteServiceCallbackIfc.
 * The workers share this instance's token, store clients, linked-mode flag, current linked cache
 * and page counters. For that reason the session must exist (through isHasAuthed,
 * isSuccessAuthentication or startAuthentication) before any listing, and a linked notebook must
 * be listed before its notes are downloaded.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.evernote;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Formatter;

import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrParcelable;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.Entity;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.StorageServiceCallbackIfc;
import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.EvernoteUtil;
import com.evernote.client.android.InvalidAuthenticationException;
import com.evernote.client.mobile.TEvernoteHttpClient;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteMetadata;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.NotesMetadataResultSpec;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteSortOrder;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.SharedNotebook;
import com.evernote.edam.type.User;
import com.evernote.edam.userstore.AuthenticationResult;
import com.evernote.edam.userstore.PublicUserInfo;
import com.evernote.edam.userstore.UserStore;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.TTransportException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Each public start method launches a worker thread and returns a status code at once: 0 when the
 * thread was started, or a nonzero code for null arguments. Results arrive later, on the worker
 * thread, through mCallback or mEvernoteCallback. Workers read and write the instance fields
 * directly, so operations that run at the same time see each other's token, clients and
 * linked-notebook mode.
 */
@SuppressWarnings("PMD.TooManyFields")
public class EvernoteUtility implements EvernoteServiceIfc {
    /**
     * Preference key for the session token. finishAuthentication writes the token here and logout
     * writes an empty string; isHasAuthed and getAccountInfo treat an empty value as not signed
     * in.
     */
    private static final String ACCESS_TOKEN_KEY = "evernote_access_token";

    /**
     * Name of the private (mode 0) SharedPreferences file that holds the token, user name and user
     * id.
     */
    private static final String EVERNOTE_UTILITY_SHARED_PREF = "evernote_utility_shared_pref";

    public static final int REQUEST_CODE_OAUTH = 14390;

    /**
     * Placed on both sides of a search keyword by getNoteFilter, so the keyword "cat" becomes the
     * note-store search words "*cat*".
     */
    private static final String REPLACE_CHARACTER = "*";

    /**
     * Key for store user name data in shared preference.
     */
    private static final String ACCOUNT_USERNAME_KEY = "account_username_key";

    /**
     * The identifier returned when id of SharedNotebook is not recognized.
     */
    private static final String ERROR_NOTE_NOTE_FOUND_MSG = "SharedNotebook.id";

    /**
     * The Evernote service to connect to.
     */
    private static final EvernoteSession.EvernoteService EVERNOTE_SERVICE = EvernoteSession.EvernoteService.PRODUCTION;

    /**
     * The max note numbers to get a time.
     */
    private static final int MAX_NOTE = 250;

    /**
     * The only HTTP status that the thumbnail and resource POST downloads accept. Any other status
     * is reported as a failure and the body is never read.
     */
    private static final int POST_REQUEST_SUCCESS_CODE = 200;

    /**
     * Created by isHasAuthed, isSuccessAuthentication or startAuthentication. Most other methods
     * and threads dereference it without a null check, so one of those three must run first.
     */
    private EvernoteSession mEvernoteSession = null;

    /**
     * User session token, refreshed from the session by finishAuthentication, the ListingThread
     * constructor, initEvernoteSession, isFirstUseNoteStore and DownloadNoteHasUrlThread. It is
     * the token for every call on the user's own note store, and the user token sent when
     * authenticating to shared notebooks and shared notes.
     */
    private String mAouthToken = null;

    /**
     * User store client. getWebApiUrl needs it to look up the public user info, and ListingThread
     * rebuilds it when it is null.
     */
    private UserStore.Client mEvernoteUserStore = null;

    /**
     * Note store of the user's own account. Besides notebook and note listing, it also serves
     * shared-note urls through getSharedNoteHasUrl and getUrlAuthToken.
     */
    private NoteStore.Client mEvernoteNoteStore = null;

    /**
     * Web API url prefix, fetched once by getWebApiUrl and then reused. Thumbnail and resource
     * urls are this prefix plus "thm/note/" or "res/" plus a guid.
     */
    private String mWebApiUrlPreFix = null;

    private Activity mActivity = null;

    private Context mContext = null;

    /**
     * The callback to receive result, see {@link StorageServiceCallbackIfc}.
     */
    private StorageServiceCallbackIfc mCallback = null;

    private EvernoteServiceCallbackIfc mEvernoteCallback = null;

    private DownloadNoteThread mDownloaderThread = null;

    private SearchThread mSearchThread = null;

    private ListingThread mListingThread = null;

    private DownloadResourceThread mResourceDownloadThread = null;

    /**
     * Shared holder for the current linked notebook's share key and note store url, and for the
     * per-resource map that storeResourcesInfo rebuilds on each note download. Callers read it
     * through getParcelable.
     */
    private BrParcelable mParcelable = new BrParcelable();

    /**
     * Linked notebooks keyed by guid. getLinkedNotebook clears and refills it on each root listing
     * or root search. A notebook path whose guid is found here is listed and searched as a linked
     * notebook, so the root must be listed first.
     */
    private Map<String, LinkedNotebook> mSharedNotebookMap = new HashMap<String, LinkedNotebook>();

    /**
     * Linked-mode switch. When true, getCurrentAuthToken and getCurrentClient use
     * mCurrentLinkedCache instead of the user's own token and note store. Listing, searching,
     * setLinkedNotebookCache and setIsLinkedNoteStore change it.
     */
    public boolean mIsGetLinkedNotes = false;

    /**
     * Note store of the linked notebook that was most recently authenticated or reused. It pairs
     * with mLinkedAuthToken, and LinkedNotebookCache.getLinkedAuthToken re-authenticates through
     * it.
     */
    private NoteStore.Client mSharedNoteStore = null;

    /**
     * Token for mSharedNoteStore. getLinkedClient, getLinkedNotesAgain and
     * LinkedNotebookCache.getLinkedAuthToken set it; getLinkedNoteList and the linked branch of
     * ListResourcesThread read it.
     */
    private String mLinkedAuthToken = "";

    /**
     * The {@link LinkedNotebookCache} map.
     */
    private Map<String, LinkedNotebookCache> mLinkedNotebookCacheMap = new HashMap<String, LinkedNotebookCache>();

    /**
     * Indicate if download note with url:
     */
    private boolean isFromEvernoteUrl = false;

    /**
     * Used to save Auth Token passed by {@link EvernoteUtility#getUrlAuthToken(String)}.
     */
    private String mUrlAuthToken = null;

    /**
     * Auth Token expire time passed by {@link EvernoteUtility#getUrlAuthToken(String)}.
     */
    private long mUrlExpiration = 0;

    /**
     * The url of VIP Note.
     */
    private String mLinkedUrl = "";

    /**
     * Buffer size for stream copies.
     */
    private static final int BYTE_SIZE = 1024;

    /**
     * The thread to download note which has url(VIP Note).
     */
    private DownloadNoteHasUrlThread mDownloaderHasUrlThread = null;

    /**
     * The directory error message.
     */
    private static final String ERROR_RESPONSE = "out of sequence response";

    /**
     * The cache use to store special {@link LinkedNotebook}.
     */
    private LinkedNotebookCache mCurrentLinkedCache = null;

    /**
     * total note number of the shared note book.
     */
    private int mLinkedNoteTotle = 0;

    /**
     * total note number of the note book.
     */
    private int mNotetotle = 0;

    /**
     * total number of notes in the note book which already listed.
     */
    private int mNoteList = 0;

    /**
     * total number of notes in the shared note book which already listed.
     */
    private int mLinkedNoteSize = 0;

    /**
     * Set by the search paging loops once their last page has been reported, and read through
     * getIsSearchFinished. Only the plain-notebook loop and a direct search of a linked notebook
     * set it true; the per-notebook loops of a root search set it false.
     */
    private boolean mHasSearchFinished = false;

    /**
     * Root directory.
     */
    private static final String ROOT_DIRECTORY = "/";

    /**
     * Use to auth special note or resource by url.
     */
    private static final String FONT_AUTH = "auth";

    /**
     * Lets a caller force linked mode on or off. While it is on, downloads and thumbnails take
     * their token and client from mCurrentLinkedCache, which must then be set.
     */
    public void setIsLinkedNoteStore(boolean isLinkedNote) {
        mIsGetLinkedNotes = isLinkedNote;
    }

    /**
     * Crate a new EvernoteUtility.
     *
     * @param act The caller Activity.
     */
    public EvernoteUtility(Activity act) {
        mActivity = act;
        // The application context outlives the activity; preferences, session lookups and
        // file-size formatting all use it.
        mContext = act.getApplicationContext();
        // The first listing starts at the first note unless listDirectoryByOffset moves the
        // offset.
        mOffSet = 0;
    }

    public void setCallback(StorageServiceCallbackIfc cb) {
        mCallback = cb;
    }

    public boolean isHasAuthed(String key, String secret, Activity activity) {
        // Creating or fetching the session here also makes it available to the later listing and
        // download threads.
        mEvernoteSession = EvernoteSession.getInstance(mContext, key, secret, EVERNOTE_SERVICE, false);

        String userInfo = getStorageInfo(ACCOUNT_USERNAME_KEY);
        String evernoteToken = getStorageInfo(ACCESS_TOKEN_KEY);

        // Both stored values must be non-empty, and the session must also report logged in; any
        // one missing means not authenticated.
        if ("".equals(userInfo) || "".equals(evernoteToken)) {
            return false;
        }

        return mEvernoteSession.isLoggedIn();
    }

    /**
     * Reuses an existing session, or creates one with this method's own key and secret. If
     * creating it throws IllegalArgumentException, the method returns false instead of propagating
     * the exception.
     */
    public boolean isSuccessAuthentication() {
        boolean res = false;

        String key = "YOUR_CONSUMER_KEY";
        String secret = "YOUR_CONSUMER_SECRET";

        try {
            if (mEvernoteSession == null) {
                mEvernoteSession = EvernoteSession.getInstance(mContext, key, secret,
                        EvernoteUtility.EVERNOTE_SERVICE, false);
            }
        } catch (IllegalArgumentException e) {
            return res;
        }

        res = mEvernoteSession.isLoggedIn();

        return res;
    }

    public void startAuthentication(String key, String secret, Activity aAct) {

        String enKey = "YOUR_CONSUMER_KEY";
        String enSecret = "YOUR_CONSUMER_SECRET";

        try {
            // Replaces any existing session, then starts the OAuth flow from mActivity.
            // finishAuthentication must run after the flow returns so that the token is read and
            // stored. A creation failure is reported as code 2007.
            mEvernoteSession = EvernoteSession.getInstance(mContext, enKey, enSecret, EVERNOTE_SERVICE, false);

            mEvernoteSession.authenticate(mActivity);
        } catch (IllegalArgumentException e) {
            mCallback.onExceptionFailed(2007);
        }
    }

    public void finishAuthentication() {

        NoteStore.Client client = null;

        // Reads the token that the OAuth flow left in the session; a null token skips the user
        // lookup below.
        mAouthToken = mEvernoteSession.getAuthToken();

        if (mAouthToken != null) {

            String userInfo = null;

            try {
                // Here,you get client include user information
                mEvernoteUserStore = getUserStoreClient(mEvernoteSession);
                // The local variable and the field are assigned together, so the null check below
                // also guards the field that later listings use.
                client = mEvernoteNoteStore = getNoteStoreClient(mEvernoteSession);

                // A missing client or user returns early with code 2003, before anything is
                // written to preferences.
                if (mEvernoteUserStore == null || client == null) {
                    mCallback.onExceptionFailed(2003);
                    return;
                }

                User user = mEvernoteUserStore.getUser(mAouthToken);

                if (user == null) {
                    mCallback.onExceptionFailed(2003);
                    return;
                }

                // In this way , you can store this info with shared preference
                userInfo = user.getUsername();
                // The user id is written as soon as the user is known; the user name is written
                // after the try block.
                storageUserId(user.getId());
            } catch (IllegalStateException e) {
                // Caught exceptions report a code but do not return. Execution continues, so a
                // null user name is stored as empty and the token is still stored.
                mCallback.onExceptionFailed(2007);
            } catch (EDAMUserException e) {
                mCallback.onExceptionFailed(2003);
            } catch (EDAMSystemException e) {
                mCallback.onExceptionFailed(2003);
            } catch (TException e) {
                mCallback.onExceptionFailed(2003);
            } catch (OutOfMemoryError e) {
                mCallback.onExceptionFailed(2003);
            }

            // A null user name is stored as an empty string, which isHasAuthed and the thumbnail
            // threads treat as signed out.
            storageUserInfo(userInfo);
        }

        // Here ,you can also storage this token, but you should consider more safety
        storageAccountToken(mAouthToken);
    }

    /**
     * Returns null, instead of throwing, when the session, its client factory or the factory's
     * wrapper is null, so callers check for null.
     */
    private static UserStore.Client getUserStoreClient(EvernoteSession evernoteSession) throws IllegalStateException,
            TTransportException {
        if (evernoteSession == null || evernoteSession.getClientFactory() == null
                || evernoteSession.getClientFactory().createUserStoreClient() == null) {
            return null;
        }
        return evernoteSession.getClientFactory().createUserStoreClient().getClient();
    }

    /**
     * Same null-instead-of-throw rule as getUserStoreClient, applied to the note store client.
     */
    private static NoteStore.Client getNoteStoreClient(EvernoteSession evernoteSession) throws TTransportException {
        if (evernoteSession == null || evernoteSession.getClientFactory() == null
                || evernoteSession.getClientFactory().createNoteStoreClient() == null) {
            return null;
        }
        return evernoteSession.getClientFactory().createNoteStoreClient().getClient();
    }

    // Set Linked Note Cache.
    public void setLinkedNotebookCache(String lastestDir) {
        // Looks up the directory's guid among linked notebooks and copies its share key and store
        // url into mParcelable. The final linked-mode value depends only on whether a cache exists
        // for the guid, so a linked notebook that has not been opened yet leaves linked mode off.
        LinkedNotebook sharedNotebook = mSharedNotebookMap.get(lastestDir);
        if (sharedNotebook != null) {
            mParcelable.mLinkedNoteShareKey = sharedNotebook.getShareKey();
            mParcelable.mLinkedNotestoreUrl = sharedNotebook.getNoteStoreUrl();
            mIsGetLinkedNotes = true;
        }

        mCurrentLinkedCache = mLinkedNotebookCacheMap.get(lastestDir);

        if (mCurrentLinkedCache == null) {
            mIsGetLinkedNotes = false;
        } else {
            mIsGetLinkedNotes = true;
        }
    }

    // When the directory is / , init the linked note parcelable.
    public void initLinkedNoteParcelable() {
        // Clears the linked share key and store url kept in mParcelable; meant for the root
        // directory, where no linked notebook is current.
        mParcelable.mLinkedNoteShareKey = "";
        mParcelable.mLinkedNotestoreUrl = "";
    }

    public int listDirectory(String path) {

        // A null path returns 1 without starting a thread; otherwise a ListingThread is started
        // and 0 is returned, with the result delivered through mCallback.
        if (path == null) {
            return 1;
        }

        mListingThread = new ListingThread(path);

        mListingThread.start();

        return 0;
    }

    /**
     * Use for list directory when current directory is root(EverNote Account), the evernote have linkedNote.
     */
    private void getNotebookList() {

        // Lists the root: linked notebooks come first, then the user's own notebooks, all as
        // directory entities. The combined count is stored under mCurPath for getTotalCount.
        // getLinkedNotebook also rebuilds mSharedNotebookMap, which later notebook listings depend
        // on.
        List<Entity> allNotebook = new ArrayList<Entity>();

        try {
            List<Entity> notebookLinked = getLinkedNotebook(null, null, null);

            List<Entity> notebooks = getNotebook(null, null);

            allNotebook.addAll(notebookLinked);
            allNotebook.addAll(notebooks);

            int size = allNotebook.size();

            mNoteMap.put(mCurPath, size);

            // Checking for interruption before the callback means a listing stopped by
            // stopListDirectory reports nothing.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            mCallback.onListing(allNotebook);
        } catch (EDAMUserException e) {
            mCallback.onListingFailed(e);
        } catch (EDAMNotFoundException e) {
            mCallback.onListingFailed(e);
        } catch (EDAMSystemException e) {
            mCallback.onListingFailed(e);
        } catch (TException e) {
            // Retry once on an "out of sequence response" exception.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            // Trace: the first TException whose message contains "out of sequence response" finds
            // the flag false, sets it and calls this method again. If that retry fails the same
            // way, the flag is already true, so it is reset and the failure is reported. Any other
            // message, or a null message, is reported at once.
            if (e.getMessage() == null || e.getMessage().indexOf(ERROR_RESPONSE) == -1
                    || mIsFirstResponseError == true) {
                mIsFirstResponseError = false;
                mCallback.onListingFailed(e);
                return;
            }

            mIsFirstResponseError = true;

            getNotebookList();
        } catch (OutOfMemoryError e) {
            // Memory exhaustion is turned into a plain Exception, so the callback always receives
            // an exception object.
            mCallback.onListingFailed(new Exception());
        } catch (NetworkErrorException e) {
            mCallback.onListingFailed(e);
        }
    }

    /**
     * Use for list directory except note root.
     *
     * @param tempPath The directory path.
     */
    private void getAllNoteList(String tempPath) {

        // Lists one page of a notebook. If the path's guid names a linked notebook, the notes come
        // from that notebook's store: on the first visit it is authenticated and cached, and later
        // visits reuse the cache. Otherwise the user's own store is filtered by the notebook guid.
        // Both cases start at mOffSet.
        String guid = BrStorageServiceGeneric.getEvernoteGuid(tempPath);

        List<Entity> entityList = new ArrayList<Entity>();

        List<Entity> allNotes = new ArrayList<Entity>();

        LinkedNotebook sharedNotebook = mSharedNotebookMap.get(guid);

        try {
            // The separator check keeps the root from ever being treated as a linked notebook.
            if (sharedNotebook != null && !File.separator.equals(guid)) {

                mIsGetLinkedNotes = true;

                LinkedNotebookCache cache = getLinkedNotebookCache(sharedNotebook);

                if (cache == null) {
                    entityList = getLinkedNotes(sharedNotebook, null, mOffSet);
                } else {
                    entityList = getLinkedNotesAgain(null, cache, mOffSet);
                }
            } else {

                mIsGetLinkedNotes = false;
                // Leaving linked mode also drops the current linked cache, so a personal notebook
                // never carries a linked token into downloads.
                mCurrentLinkedCache = null;

                // In this condition guid is notebook's guid
                NoteFilter filter = getNoteFilter(guid, null);
                entityList = getNoteList(filter, tempPath, null, null, mOffSet);
            }

            allNotes.addAll(entityList);

            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            mCallback.onListing(allNotes);
        } catch (EDAMUserException e) {
            mCallback.onListingFailed(e);
        } catch (EDAMSystemException e) {
            mCallback.onListingFailed(e);
        } catch (EDAMNotFoundException e) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            mCallback.onListingFailed(e);
        } catch (TException e) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            mCallback.onListingFailed(e);
        } catch (OutOfMemoryError e) {
            mCallback.onListingFailed(new Exception());
        }
    }

    public void stopListDirectory() {
        // A null thread means nothing is running. Otherwise the thread is interrupted, its flag is
        // set, and the reference is dropped even if the thread had already ended.
        if (mListingThread == null) {
            return;
        }

        if (mListingThread.isAlive()) {
            mListingThread.interrupt();
            mListingThread.setIsInterrupted(true);
        }

        mListingThread = null;
    }

    public int getThumbnail(String serverPath, String localPath) {
        // Null paths return 1; otherwise a ThumbDownloader fetches the note thumbnail in the
        // background and 0 is returned.
        if (serverPath == null || localPath == null) {
            return 1;
        }

        mNoteThumbDownloaderThread = new ThumbDownloader(serverPath, localPath);
        mNoteThumbDownloaderThread.start();

        return 0;
    }

    private void getWebApiUrl(String userInfo) throws IOException, EDAMNotFoundException, EDAMSystemException,
            EDAMUserException, TException {

        // A null user name or a null public-info response is turned into an IOException, which the
        // calling threads report as a thumbnail or resource failure.
        if (userInfo == null) {
            throw new IOException();
        }

        PublicUserInfo publicUser = mEvernoteUserStore.getPublicUserInfo(userInfo);

        if (publicUser == null) {
            throw new IOException();
        }

        mWebApiUrlPreFix = publicUser.getWebApiUrlPrefix();
    }

    /**
     * Use to get image thumbnail and note thumbnail use stream.
     *
     * @param path The path to get thumbnail.
     * @param os The stream.
     * @param file The file.
     * @throws EDAMUserException e.
     * @throws EDAMNotFoundException e.
     * @throws EDAMSystemException e.
     * @throws TException e.
     */
    private void getNoteAndImageThumbnail(String path, BufferedOutputStream os, File file) throws EDAMUserException,
            EDAMNotFoundException, EDAMSystemException, TException {

        // Downloads by HTTP POST with an empty url-encoded form body and the current token in the
        // "auth" header, then copies the response into os in 1024-byte chunks and reports the
        // file. The finally block always flushes and closes os, including on early returns, so the
        // caller's stream is used up by this call.
        byte[] buf = new byte[BYTE_SIZE];
        HttpPost postReq = new HttpPost(path);
        HttpResponse response = null;
        InputStream is = null;

        try {
            // The token follows getCurrentAuthToken's order: linked cache first, then the
            // shared-note url token, then the user token.
            postReq.setHeader(FONT_AUTH, getCurrentAuthToken(mCurrentLinkedCache));

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
            postReq.setEntity(postEntity);

            HttpClient httpClient = new DefaultHttpClient();

            // A url without a host is turned into UnsupportedEncodingException, so it is reported
            // through the same catch as an encoding failure.
            if (postReq.getURI().getHost() == null) {
                throw new UnsupportedEncodingException();
            }

            response = httpClient.execute(postReq);

            // A status other than 200 reports failure with a plain Exception and leaves the file
            // the caller created empty; an interrupted thread stays silent instead.
            if (response.getStatusLine().getStatusCode() != POST_REQUEST_SUCCESS_CODE) {

                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                mCallback.onGetThumbnailFailed(new Exception());
                return;
            }

            is = response.getEntity().getContent();
            int readByte = is.read(buf);
            while (readByte != -1) {
                os.write(buf, 0, readByte);
                readByte = is.read(buf);
            }

            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            mCallback.onGetThumbnail(file);
        } catch (UnsupportedEncodingException e) {
            mCallback.onGetThumbnailFailed(e);
        } catch (ClientProtocolException e) {
            mCallback.onGetThumbnailFailed(e);
        } catch (IOException e) {
            mCallback.onGetThumbnailFailed(e);
        } catch (IllegalArgumentException e) {
            mCallback.onGetThumbnailFailed(e);
        } catch (OutOfMemoryError e) {
            mCallback.onGetThumbnailFailed(new Exception());
        } finally {
            try {
                // Closing here covers every path, including the non-200 return and the interrupted
                // return.
                os.flush();
                os.close();
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException e");
            }
        }
    }

    /**
     * Get note download url and set callback.
     *
     * @see StorageServiceCallbackIfc#onDownload().
     */
    public int download(String serverFilePath, String localFilePath) {

        // Null paths return 2. A file that cannot be created returns 1, and a file that cannot be
        // opened returns 2. On success the thread owns the stream and the result arrives as
        // onDownload or onDownloadFailed.
        if (serverFilePath == null || localFilePath == null) {
            return 2;
        }

        OutputStream os = null;

        File file = new File(localFilePath);

        try {
            // createNewFile does nothing if the file already exists; FileOutputStream then
            // truncates it.
            file.createNewFile();
        } catch (IOException e) {
            return 1;
        }

        try {
            os = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            return 2;
        }

        mDownloaderThread = new DownloadNoteThread(serverFilePath, os);
        mDownloaderThread.start();

        return 0;
    }

    /**
     * The Note which is currently downloading.
     */
    private Note mCurrentNote = null;

    /**
     * Returns the empty string before any download, or the title of the last note a download
     * fetched.
     */
    public String getCurrentDownloadNote() {
        if (mCurrentNote == null) {
            return VAIN_CHAR;
        } else {
            return mCurrentNote.getTitle();
        }
    }

    public void stopDownload() {
        if (mDownloaderThread == null) {
            return;
        }

        // Interrupts the thread, then flushes and closes its streams from this thread to release
        // the file. The reference is cleared only when the thread was still alive.
        if (mDownloaderThread.isAlive()) {
            mDownloaderThread.interrupt();
            mDownloaderThread.mIsInterrupted = true;

            try {
                mDownloaderThread.mBufStr.flush();
                mDownloaderThread.mOs.flush();

                mDownloaderThread.mBufStr.close();
                mDownloaderThread.mOs.close();
            } catch (IOException e) {
                mDownloaderThread = null;
            }

            mDownloaderThread = null;
        }
    }

    public int upload(String serverPath, String localPath) {
        return 0;
    }

    private static final String TAG = "EvernoteUtility";

    private static final String THUMBNAILS_PATH = "thm/note/";

    /**
     * Thumbnail image.
     */
    public ThumbDownloader mNoteThumbDownloaderThread = null;

    /**
     * Download total note list accumulative start postion.
     */
    private int mOffSet;

    /**
     * Empty string placeholder.
     */
    private static final String VAIN_CHAR = "";

    /**
     * The directory which set by listDirectoryByOffset.
     */
    private String mCurPath;

    /**
     * Note name to note count mapping.
     */
    private Map<String, Integer> mNoteMap = new HashMap<String, Integer>();

    /**
     * Same POST download as getNoteAndImageThumbnail, but it reports through mEvernoteCallback. It
     * also tests for interruption inside the copy loop, so a stopped resource download stops
     * writing partway through the file.
     */
    private void getResData(String path, BufferedOutputStream os, File file) throws EDAMUserException,
            EDAMNotFoundException, EDAMSystemException, TException {

        byte[] buf = new byte[BYTE_SIZE];
        HttpPost postReq = new HttpPost(path);
        HttpResponse response = null;
        InputStream is = null;

        try {
            postReq.setHeader("auth", getCurrentAuthToken(mCurrentLinkedCache));

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
            postReq.setEntity(postEntity);

            HttpClient httpClient = new DefaultHttpClient();

            if (postReq.getURI().getHost() == null) {
                throw new UnsupportedEncodingException();
            }

            response = httpClient.execute(postReq);

            if (response.getStatusLine().getStatusCode() != POST_REQUEST_SUCCESS_CODE) {
                // This failure is reported even when the thread has been interrupted, unlike the
                // thumbnail variant.
                mEvernoteCallback.onDownloadResourceFailed(new Exception());
                return;
            }

            is = response.getEntity().getContent();
            int readByte = is.read(buf);
            while (readByte != -1 && !Thread.currentThread().isInterrupted()) {
                os.write(buf, 0, readByte);
                readByte = is.read(buf);
            }

            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            mEvernoteCallback.onDownloadResource(file);
        } catch (UnsupportedEncodingException e) {
            mEvernoteCallback.onDownloadResourceFailed(e);
        } catch (ClientProtocolException e) {
            mEvernoteCallback.onDownloadResourceFailed(e);
        } catch (IOException e) {
            mEvernoteCallback.onDownloadResourceFailed(e);
        } catch (IllegalArgumentException e) {
            mEvernoteCallback.onDownloadResourceFailed(e);
        } catch (OutOfMemoryError e) {
            mEvernoteCallback.onDownloadResourceFailed(new Exception());
        } finally {
            try {
                os.flush();
                os.close();
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Log.e("getResData", "IO Exception");
            }
        }
    }

    /**
     * Extension of image thumbnail files.
     */
    private static final String EXE_PNG = ".png";

    /**
     * Get the current linkNote Token, avoid note goes dead.
     *
     * @param map The current linked notebook cache.
     * @return The auth token to use.
     */
    private String getCurrentAuthToken(LinkedNotebookCache map) throws EDAMUserException, EDAMNotFoundException,
            EDAMSystemException, TException {

        // Linked mode wins over url mode. A linked cache re-authenticates when its expiration has
        // passed. Url mode returns the shared-note token for mLinkedUrl. Otherwise the user token
        // is used. Linked mode without a cache throws TException, which callers report as a
        // failure.
        if (mIsGetLinkedNotes) {
            if (map == null) {
                throw new TException();
            }
            return map.getLinkedAuthToken(mAouthToken);
        } else if (isFromEvernoteUrl) {
            return getUrlAuthToken(mLinkedUrl);
        } else {
            return mAouthToken;
        }
    }

    /**
     * Get current Linked NoteStore client.
     *
     * @return Linked/Normal NoteStore
     */
    private NoteStore.Client getCurrentClient() {
        // No separate shared-url client exists; url mode and personal mode both use the user's own
        // note store.
        NoteStore.Client currentClient = null;

        if (mIsGetLinkedNotes) {
            // Dereferences mCurrentLinkedCache, so linked mode requires a cache to have been set
            // by listing, setLinkedNotebookCache or getLinkedClient.
            currentClient = mCurrentLinkedCache.mCacheSharedNoteStore;
        } else {
            currentClient = mEvernoteNoteStore;
        }

        return currentClient;
    }

    /**
     * Stop the resource download thread.
     */
    public void stopDownloadResource() {
        // Interrupts the resource download, whose copy loop in getResData checks for interruption,
        // and always drops the reference.
        if (mResourceDownloadThread == null) {
            return;
        }

        if (mResourceDownloadThread.isAlive()) {
            mResourceDownloadThread.interrupt();
            mResourceDownloadThread.mIsInterrupted = true;
        }

        mResourceDownloadThread = null;
    }

    /**
     * A threadBase use to check isInterrupted;.
     */
    public static class ThreadBase extends Thread {
        /**
         * Flag that the stop methods set together with interrupt(). The work itself tests
         * Thread.isInterrupted.
         */
        boolean mIsInterrupted = false;
    }

    class DownloadNoteHasUrlThread extends ThreadBase {
        String mUrl = null;

        String mFileParentPath = null;

        public DownloadNoteHasUrlThread(String url, String filePath) {
            mUrl = url;
            // Recording the url in mLinkedUrl as well means later url-mode token lookups, such as
            // ListResourcesThread and thumbnails, authenticate against this shared note.
            mLinkedUrl = mUrl;
            mFileParentPath = filePath;
        }

        /**
         * Rebuilds the session clients, fetches the shared note with its content, records its
         * resource info in mParcelable, writes the content in the default charset to
         * "<parent>/<guid>.note", and then reports the file with the name "guid/title".
         */
        public void run() {
            mAouthToken = mEvernoteSession.getAuthToken();
            try {

                initEvernoteSession();

                Note mNote = getSharedNoteHasUrl(mUrl);

                // A null note is reported as a failure with a plain Exception.
                if (mNote == null) {
                    mEvernoteCallback.onDownloadNoteHasUrlFailed(new Exception());
                    return;
                }

                List<Resource> mResources = mNote.getResources();
                String noteGuid = mNote.getGuid();
                String noteName = noteGuid + ".note";
                String path = mFileParentPath + File.separator + noteName;
                String mContent = mNote.getContent();

                storeResourcesInfo(mResources);

                File file = BrStorageServiceGeneric.writeFileToSD(mContent.getBytes(Charset.defaultCharset()), path);

                // The reported name reuses the variable in the "guid/title" form, while the file
                // on disk keeps the "<guid>.note" name.
                noteName = mNote.getGuid() + File.separator + mNote.getTitle();

                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                mEvernoteCallback.onDownloadNoteHasUrl(file, noteName);
            } catch (MalformedURLException e) {
                mEvernoteCallback.onDownloadNoteHasUrlFailed(e);
            } catch (EDAMUserException e) {
                mEvernoteCallback.onDownloadNoteHasUrlFailed(e);
            } catch (EDAMNotFoundException e) {
                // Interrupted threads stay silent on not-found and transport errors, because those
                // are the errors an interrupted network call most often ends with.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                mEvernoteCallback.onDownloadNoteHasUrlFailed(e);
            } catch (EDAMSystemException e) {
                mEvernoteCallback.onDownloadNoteHasUrlFailed(e);
            } catch (TException e) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                mEvernoteCallback.onDownloadNoteHasUrlFailed(e);
            } catch (IOException e) {
                mEvernoteCallback.onDownloadNoteHasUrlFailed(e);
            } catch (IllegalStateException e) {
                mEvernoteCallback.onDownloadNoteHasUrlFailed(e);
            } catch (OutOfMemoryError e) {
                mEvernoteCallback.onDownloadNoteHasUrlFailed(new Exception());
            }
        }
    };

    /**
     * The thread to download image thumbnail.
     */
    private ImageThumbDownloader mImgThumbThread = null;

    /**
     * Get image thumbnail.
     */
    @Override
    public int getImageThumbnail(String resGuid, String thumbPath) {
        // Null arguments return 102. The local path gets ".png" appended, so "/cache/abc" is
        // written as "/cache/abc.png".
        if (resGuid == null || thumbPath == null) {
            return 102;
        }

        String thumbNail = thumbPath + EXE_PNG;
        mImgThumbThread = new ImageThumbDownloader(resGuid, thumbNail);
        mImgThumbThread.start();

        return 0;
    }

    public void stopImageThumbnail() {
        if (mImgThumbThread == null) {
            return;
        }

        // Interrupts the thread, then flushes and closes its output stream from this thread so
        // that the partial file is released. If the stream has not been opened yet, there is
        // nothing to close. Unlike the other stop methods, this one keeps the thread reference.
        if (mImgThumbThread.isAlive()) {
            mImgThumbThread.interrupt();

            if (mImgThumbThread.mBufStr == null) {
                return;
            }
            try {
                mImgThumbThread.mBufStr.flush();
                mImgThumbThread.mBufStr.close();
            } catch (IOException e) {
                Log.e("stopImageThumbnail", "mImgThumbThread.mBufStr.flush()");
            }
        }
    }

    private class ImageThumbDownloader extends Thread {

        private String mResGuid;

        private String mLocalThumbPath;

        private BufferedOutputStream mBufStr;

        /**
         * @param resGuid The resource guid.
         * @param localThumbPath The local path of the thumbnail.
         */
        public ImageThumbDownloader(String resGuid, String localThumbPath) {
            mResGuid = resGuid;
            mLocalThumbPath = localThumbPath;
        }

        /**
         * Requires a stored user name, fetches the web API prefix if it is missing, and builds the
         * url as prefix + "res/" + resource guid. It then deletes and recreates the local file,
         * logging only warnings when either step fails, and passes a buffered stream to
         * getNoteAndImageThumbnail, which closes it.
         */
        public void run() {

            BufferedOutputStream os = null;
            String userInfo = getStorageInfo(ACCOUNT_USERNAME_KEY);
            if ("".equals(userInfo)) {
                mCallback.onGetThumbnailFailed(new Exception());
                return;
            }

            try {
                if (mWebApiUrlPreFix == null) {
                    getWebApiUrl(userInfo);
                }

                String thumbUrl = mWebApiUrlPreFix + RESOURCE_IMAGE_PATH + mResGuid;

                File file = new File(mLocalThumbPath);
                boolean isDelete = file.delete();
                if (!isDelete) {
                    Log.w("can't delete file", "file is:" + file.getAbsolutePath());
                }

                // make sure the file can be create.
                boolean isCreate = file.createNewFile();
                if (!isCreate) {
                    Log.w("can't create file", "file is:" + file.getAbsolutePath());
                }
                // create note and image thumbnail file output stream.
                os = new BufferedOutputStream(new FileOutputStream(file));
                // Published so that stopImageThumbnail can close the stream while the copy is
                // running.
                mBufStr = os;

                getNoteAndImageThumbnail(thumbUrl, os, file);
            } catch (EDAMNotFoundException e) {
                mCallback.onGetThumbnailFailed(e);
            } catch (EDAMSystemException e) {
                mCallback.onGetThumbnailFailed(e);
            } catch (EDAMUserException e) {
                mCallback.onGetThumbnailFailed(e);
            } catch (TException e) {
                mCallback.onGetThumbnailFailed(e);
            } catch (IOException e) {
                mCallback.onGetThumbnailFailed(e);
            } catch (OutOfMemoryError e) {
                mCallback.onGetThumbnailFailed(new Exception());
            }
        }
    };

    class ListResourcesThread extends ThreadBase {
        public String mNoteGuid = null;

        public BrParcelable mResParcelable = null;

        public ListResourcesThread(String noteGuid) {
            super();
            mNoteGuid = noteGuid;
        }

        public ListResourcesThread(String noteGuid, BrParcelable parcelable) {
            super();
            mNoteGuid = noteGuid;
            mResParcelable = parcelable;
        }

        /**
         * Lists a note's resources without their data. The token and store depend on the mode: url
         * mode uses the shared-note token on the user store; personal mode, or no parcelable, uses
         * the user token; linked mode authenticates anew from the parcelable's store url and share
         * key.
         */
        public void run() {
            try {
                // Builds the clients on demand in case no listing has run yet on this instance.
                isFirstUseNoteStore();

                Note note = null;
                String aothToken = null;

                if (isFromEvernoteUrl) {
                    aothToken = getUrlAuthToken(mLinkedUrl);
                    note = mEvernoteNoteStore.getNote(aothToken, mNoteGuid, false, false, false, false);
                } else if (!mIsGetLinkedNotes || mResParcelable == null) {

                    aothToken = mAouthToken;
                    note = mEvernoteNoteStore.getNote(aothToken, mNoteGuid, false, false, false, false);
                } else {

                    // Authenticating here replaces mSharedNoteStore, mLinkedAuthToken and
                    // mCurrentLinkedCache for every later linked operation.
                    getLinkedClient(mResParcelable.mLinkedNotestoreUrl, mResParcelable.mLinkedNoteShareKey);

                    aothToken = mLinkedAuthToken;
                    note = mSharedNoteStore.getNote(aothToken, mNoteGuid, false, false, false, false);
                }

                // A null note is reported as a failure; otherwise the note's resource list is
                // passed on as returned.
                if (note == null) {
                    mEvernoteCallback.onListingResourcesFailed(new Exception());
                } else {
                    List<Resource> list = note.getResources();
                    mEvernoteCallback.onListingResources(list);
                }
            } catch (TTransportException e) {
                mEvernoteCallback.onListingResourcesFailed(e);
            } catch (EDAMUserException e) {
                mEvernoteCallback.onListingResourcesFailed(e);
            } catch (EDAMSystemException e) {
                mEvernoteCallback.onListingResourcesFailed(e);
            } catch (EDAMNotFoundException e) {
                mEvernoteCallback.onListingResourcesFailed(e);
            } catch (TException e) {
                mEvernoteCallback.onListingResourcesFailed(e);
            } catch (IllegalStateException e) {
                mEvernoteCallback.onListingResourcesFailed(e);
            } catch (OutOfMemoryError e) {
                mEvernoteCallback.onListingResourcesFailed(new Exception());
            }
        }
    };

    class DownloadResourceThread extends ThreadBase {
        public String mNoteGuid = null;

        public String mFilePath = null;

        public DownloadResourceThread(String noteGuid, String filePath) {
            mNoteGuid = noteGuid;
            mFilePath = filePath;
        }

        /**
         * Downloads one resource body: the url is prefix + "res/" + the guid given to
         * downloadResourceByHash, and the bytes go to mFilePath through getResData. The stored
         * user name is required to look up the prefix.
         */
        public void run() {
            BufferedOutputStream os = null;

            String userInfo = getStorageInfo(ACCOUNT_USERNAME_KEY);

            if ("".equals(userInfo)) {
                mEvernoteCallback.onDownloadResourceFailed(new Exception());
                return;
            }

            try {
                if (mWebApiUrlPreFix == null) {
                    getWebApiUrl(userInfo);
                }

                String resPath = mWebApiUrlPreFix + RESOURCE_IMAGE_PATH + mNoteGuid;

                // Deleting first and then creating the file means an old file at this path never
                // keeps stale bytes past the new download; failures of either step are only
                // logged.
                File file = new File(mFilePath);
                boolean isDelete = file.delete();
                if (!isDelete) {
                    Log.w(TAG, String.format("File(%s) delete failed!", file.getPath()));
                }

                // make sure the file can be create.
                boolean isCreate = file.createNewFile();
                if (!isCreate) {
                    Log.w(TAG, String.format("File(%s) create failed!", file.getPath()));
                }

                // getResData method use BufferOutputStream instance to write data to sdcard.
                os = new BufferedOutputStream(new FileOutputStream(file));

                getResData(resPath, os, file);
            } catch (EDAMNotFoundException e) {
                mEvernoteCallback.onDownloadResourceFailed(e);
            } catch (EDAMSystemException e) {
                mEvernoteCallback.onDownloadResourceFailed(e);
            } catch (EDAMUserException e) {
                mEvernoteCallback.onDownloadResourceFailed(e);
            } catch (TException e) {
                mEvernoteCallback.onDownloadResourceFailed(e);
            } catch (IOException e) {
                mEvernoteCallback.onDownloadResourceFailed(e);
            } catch (OutOfMemoryError e) {
                mEvernoteCallback.onDownloadResourceFailed(new Exception());
            }
        }
    };

    public void setEvernoteCallBack(EvernoteServiceCallbackIfc cb) {
        mEvernoteCallback = cb;
    }

    /**
     * Resource parameter in MAP.
     *
     * @param resourcesList The resources of the note.
     */
    private void storeResourcesInfo(List<Resource> resourcesList) {

        // A fresh map replaces the old one on each call, so it describes only the most recently
        // downloaded note, and it stays empty when that note has no resources.
        mParcelable.mMap = new HashMap<String, String>();

        if (resourcesList == null || resourcesList.size() == 0) {
            return;
        }

        for (Resource resource : resourcesList) {
            // Keys are the lowercase hex of the resource's body hash plus a suffix. An image of
            // 640 by 480 adds "<hash>widthkey"→"640" and "<hash>heightkey"→"480", while an image
            // with a zero dimension adds nothing. Any other file adds its name (empty if absent)
            // and a display size such as "2.00 MB" from Formatter.formatFileSize.
            byte[] bodyHash = resource.getData().getBodyHash();

            String imageFlag = resource.getMime();

            if (BrStorageServiceGeneric.getIsImage(imageFlag)) {
                if (0 != resource.getWidth() && 0 != resource.getHeight()) {
                    String wStr = EvernoteUtil.bytesToHex(bodyHash).toLowerCase() + WIDTH_KEY;
                    String hStr = EvernoteUtil.bytesToHex(bodyHash).toLowerCase() + HEIGHT_KEY;

                    mParcelable.mMap.put(wStr, Short.toString(resource.getWidth()));
                    mParcelable.mMap.put(hStr, Short.toString(resource.getHeight()));
                }
            } else {
                String name = resource.getAttributes().getFileName();
                String fileName = (name == null) ? VAIN_CHAR : name;
                String nameKey = EvernoteUtil.bytesToHex(bodyHash).toLowerCase() + NAME_KEY;
                String sizeKey = EvernoteUtil.bytesToHex(bodyHash).toLowerCase() + SIZE_KEY;
                String size = null;

                int fileSize = resource.getData().getSize();
                size = Formatter.formatFileSize(mContext, fileSize);

                mParcelable.mMap.put(nameKey, fileName);
                mParcelable.mMap.put(sizeKey, size);
            }
        }
    }

    /**
     * The message of name key in resource {@link BrParcelable}. Key from evernote base on fileName's bodyHash(standard md5).
     */
    private static final String NAME_KEY = "namekey";

    /**
     * The message of width key in resource {@link BrParcelable}. Key from evernote base on fileName's bodyHash(standard md5).
     */
    private static final String WIDTH_KEY = "widthkey";

    /**
     * The message of height key in resource {@link BrParcelable}. Key from evernote base on fileName's bodyHash(standard md5).
     */
    private static final String HEIGHT_KEY = "heightkey";

    /**
     * The message of size key in resource {@link BrParcelable}. Key from evernote base on fileName's bodyHash(standard md5).
     */
    private static final String SIZE_KEY = "sizekey";

    /**
     * Path of resources under the web API url.
     */
    private static final String RESOURCE_IMAGE_PATH = "res/";

    /**
     * Get the parcelable holding resource info.
     */
    public BrParcelable getParcelable() {
        // Returns the shared instance, not a copy, so later downloads change what the caller
        // holds.
        return mParcelable;
    }

    class ListingThread extends ThreadBase {

        String mServerDirPath = null;

        public ListingThread(String path) {
            mServerDirPath = path;

            // Refresh the mAuthToken from the session.
            mAouthToken = mEvernoteSession.getAuthToken();
        }

        public void run() {
            // Without a token nothing is fetched and the listing fails at once.
            if (mAouthToken == null) {
                mCallback.onListingFailed(new Exception());
                return;
            }

            // Clients are built only when one of them is missing; a failure to build them is
            // reported here and again by the null check below.
            if (mEvernoteUserStore == null || mEvernoteNoteStore == null) {
                try {
                    mEvernoteUserStore = getUserStoreClient(mEvernoteSession);
                    mEvernoteNoteStore = getNoteStoreClient(mEvernoteSession);
                } catch (IllegalStateException e) {
                    mCallback.onListingFailed(e);
                } catch (TTransportException e) {
                    mCallback.onListingFailed(e);
                }
            }

            if (mEvernoteUserStore == null || mEvernoteNoteStore == null) {
                mCallback.onListingFailed(new Exception());
                return;
            }

            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            // "/" lists notebooks; any other path lists the notes of the notebook that the path
            // names.
            if (File.separator.equals(mServerDirPath)) {
                getNotebookList();
            } else {
                getAllNoteList(mServerDirPath);
            }
        }

        /**
         * Records the stop request on the thread; the log call reads the field so that the flag
         * has a reader.
         */
        public void setIsInterrupted(boolean isInterrupted) {
            mIsInterrupted = isInterrupted;
            Log.w(TAG, "for findbugs" + mIsInterrupted);
        }
    }

    /**
     * Whether an out of sequence response was already retried.
     */
    private boolean mIsFirstResponseError = false;

    public void logout(Activity activity) {
        try {
            // Signs the session out, then clears the stored token and user name so that
            // isHasAuthed and getAccountInfo see a signed-out account. An
            // InvalidAuthenticationException reports 1156 and leaves the stored values unchanged.
            mEvernoteSession.logOut(mActivity);
            storageAccountToken(VAIN_CHAR);
            storageUserInfo(VAIN_CHAR);

            mCallback.onLogout();
        } catch (InvalidAuthenticationException e) {
            mCallback.onExceptionFailed(1156);
        }
    }

    public void getAccountInfo() {
        // The token is checked before the user name. An empty token logs out and fails with
        // EDAMUserException; an empty name logs out and fails with a plain Exception. Because
        // logout calls onLogout, the caller sees onLogout before the failure.
        String userInfo = getStorageInfo(ACCOUNT_USERNAME_KEY);
        String evernoteToken = getStorageInfo(ACCESS_TOKEN_KEY);

        // check evernoteToken because of account current login statement.
        if (evernoteToken == null || "".equals(evernoteToken)) {
            logout(mActivity);
            mCallback.onGetAccountInfoFailed(new EDAMUserException());
            return;
        }

        if (userInfo == null || "".equals(userInfo)) {
            logout(mActivity);
            mCallback.onGetAccountInfoFailed(new Exception());
            return;
        }

        mCallback.onGetAccountInfo(userInfo);
    };

    class SearchThread extends ThreadBase {
        String mServerDirPath = "";

        // mKeyword can't be null
        String mKeyWord = null;

        /**
         * Guid-to-name map filled during a root search. getNoteList uses it to give each found
         * note its notebook's name as the parent folder.
         */
        Map<String, String> mNotebookName = new HashMap<String, String>();

        public SearchThread(String serverDirPath, String keyword) {
            mServerDirPath = serverDirPath;
            mKeyWord = keyword;
        }

        public void run() {

            try {
                // Resetting the finished flag and the page counters lets each search start from
                // zero pages.
                mHasSearchFinished = false;
                // Init the offset of mListing, except search root directory.
                initSearchOffest();

                String guid = BrStorageServiceGeneric.getEvernoteGuid(mServerDirPath);
                List<Entity> entityList = new ArrayList<Entity>();
                // Root search order: matching linked notebooks and notebooks are reported
                // together, only when at least one matches. Then each linked notebook's notes are
                // searched page by page, and finally searchedNoteList handles the path's own guid.
                if (ROOT_DIRECTORY.equals(mServerDirPath)) {
                    // Only search the rootDir will callOnSearch, and onSearch can't be callback with null.
                    List<LinkedNotebook> linkedList = new ArrayList<LinkedNotebook>();
                    List<Entity> linkedNotes = getLinkedNotebook(mNotebookName, mKeyWord, linkedList);
                    // getNotebook records every notebook's name in the map, matching or not,
                    // whereas getLinkedNotebook records only the linked notebooks whose share name
                    // matches.
                    List<Entity> notesList = getNotebook(mNotebookName, mKeyWord);

                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }

                    entityList.addAll(linkedNotes);
                    entityList.addAll(notesList);
                    if (entityList.size() != 0) {
                        mCallback.onSearch(entityList);
                    }

                    // Start search linkedNotebook list.
                    searchLinkedNotes(mKeyWord, linkedList);
                }

                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                searchedNoteList(guid, mServerDirPath, mKeyWord, mNotebookName);
                // The map is emptied after the search so that the next search starts with no stale
                // names.
                mNotebookName.clear();
            } catch (EDAMUserException e) {
                mCallback.onSearchFailed(e);
            } catch (EDAMSystemException e) {
                mCallback.onSearchFailed(e);
            } catch (EDAMNotFoundException e) {
                mCallback.onSearchFailed(e);
            } catch (TException e) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                mCallback.onSearchFailed(e);
            } catch (OutOfMemoryError e) {
                mCallback.onSearchFailed(new Exception());
            } catch (NetworkErrorException e) {
                mCallback.onSearchFailed(e);
            }
        }
    }

    public int search(String serverDirPath, String keyWord) {
        // Null arguments return 1; otherwise a SearchThread is started, and its pages arrive one
        // by one through onSearch.
        if (serverDirPath == null || keyWord == null) {
            return 1;
        }

        mSearchThread = new SearchThread(serverDirPath, keyWord);
        mSearchThread.start();

        return 0;
    };

    public void stopSearch() {
        if (mSearchThread == null) {
            return;
        }

        // Interrupts the search, which checks for interruption between pages, and drops the
        // reference.
        if (mSearchThread.isAlive()) {
            mSearchThread.interrupt();
            mSearchThread.mIsInterrupted = true;
        }

        mSearchThread = null;
    };

    /**
     * Init the total note list size and total number.
     */
    private void initSearchOffest() {
        // Setting total to 1 and listed size to 0 makes each paging loop's "total > size" test
        // pass at least once.
        mNotetotle = 1;
        mNoteList = 0;
        mLinkedNoteTotle = 1;
        mLinkedNoteSize = 0;
    }

    private List<Entity> getNoteList(NoteFilter filter, String path, String keyword, Map<String, String> nameMap,
            int offSet) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {

        // Fetches one page of up to 250 notes from the user's store, starting at offSet and
        // ordered by the filter. Titles are matched against the keyword case-insensitively, on top
        // of the server-side word filter. Each note becomes an entity with path "guid/title.note"
        // and parent "notebookGuid/notebookName".
        NotesMetadataResultSpec resultSpec = getResultSpec();

        List<Entity> entityList = new ArrayList<Entity>();
        NotesMetadataList list = mEvernoteNoteStore.findNotesMetadata(mAouthToken, filter, offSet, MAX_NOTE, resultSpec);
        int size = list.getTotalNotes();
        // Only a plain listing, with no keyword, records the total for getTotalCount; searches
        // leave the count alone.
        if (keyword == null) {
            mNoteMap.put(mCurPath, size);
        }

        mNotetotle = list.getTotalNotes();
        // The listed size grows by each page's note count. listDirectoryByOffset seeds it with the
        // requested position, and searchedNotesCallBack uses it as the next offset.
        mNoteList += list.getNotesSize();
        for (NoteMetadata noteMetadata : list.getNotes()) {

            Entity entity = new Entity();

            // Skip notes whose title doesn't contain the keyword.
            if (keyword != null) {
                String lowCaseTitle = noteMetadata.getTitle().toLowerCase();
                String lowCaseWord = keyword.toLowerCase();

                if (-1 == lowCaseTitle.indexOf(lowCaseWord)) {
                    continue;
                }
            }

            entity.mFileName = noteMetadata.getTitle();

            entity.mPath = noteMetadata.getGuid() + File.separator + noteMetadata.getTitle() + ".note";
            entity.mIsDir = false;
            entity.mModifiedTime = getTimeString(noteMetadata.getUpdated());

            String notebookName;

            // At the root the notebook name comes from the map built during search; elsewhere it
            // is taken from the path itself.
            if (ROOT_DIRECTORY.equals(path) && nameMap != null) {
                notebookName = nameMap.get(noteMetadata.getNotebookGuid());
            } else {
                // In this case path is notebook's guid.
                notebookName = BrStorageServiceGeneric.getEvernoteNotename(path);
            }

            entity.mParentFolder = noteMetadata.getNotebookGuid() + File.separator + notebookName;
            entity.mFileSize = noteMetadata.getContentLength();
            entityList.add(entity);
        }

        return entityList;
    };

    @Override
    public int listNoteResources(String noteGuid) {
        // Returns 101 when the guid or the session is missing; results come through
        // mEvernoteCallback.
        if (noteGuid == null || mEvernoteSession == null) {
            return 101;
        }

        ListResourcesThread listResourcesThread = new ListResourcesThread(noteGuid);

        listResourcesThread.start();

        return 0;
    }

    @Override
    public void stopUpload() {
    };

    public int listLinkedNoteResources(String guid, BrParcelable parcelable) {
        // Same as listNoteResources, but the parcelable allows the linked branch of
        // ListResourcesThread to authenticate to the linked notebook.
        if (guid == null || mEvernoteSession == null) {
            return 101;
        }

        ListResourcesThread listResourcesThread = new ListResourcesThread(guid, parcelable);

        listResourcesThread.start();

        return 0;
    }

    @Override
    public int downloadResourceByHash(String noteGuid, byte[] bodyHash, String filePath) {
        // Any null argument returns 2006; otherwise a DownloadResourceThread fetches the resource
        // by the note guid given here.
        if (noteGuid == null || bodyHash == null || filePath == null) {
            return 2006;
        }

        mResourceDownloadThread = new DownloadResourceThread(noteGuid, filePath);
        mResourceDownloadThread.start();

        return 0;
    }

    private void searchLinkedNotes(String keyword, List<LinkedNotebook> linkedNotebooksList) throws EDAMUserException,
            EDAMNotFoundException, EDAMSystemException, TException {

        // Searches each linked notebook in list order, stopping between notebooks if interrupted;
        // a notebook with a cache reuses it instead of authenticating again.
        if (linkedNotebooksList == null || linkedNotebooksList.size() == 0) {
            return;
        }

        for (LinkedNotebook linkedNotebook : linkedNotebooksList) {

            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            LinkedNotebookCache cache = getLinkedNotebookCache(linkedNotebook);

            searchedLinkedNotesCallBack(linkedNotebook, keyword, cache, false);
        }
    }

    private void searchedLinkedNotesCallBack(LinkedNotebook linkedNotebook, String keyword, LinkedNotebookCache cache,
            boolean isDirectory) throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException {

        List<Entity> entityList = new ArrayList<Entity>();

        // Pages through a linked notebook until the listed count reaches the total. Trace for 300
        // notes: the first call at offset 0 returns 250, so 300 > 250 and the loop repeats; the
        // second call at offset 250 brings the count to 300, the loop ends and the finished flag
        // is set.
        int total = 1;
        int linkSize = 0;

        // Compare linkedNote size and linkNote total note.
        while (total > linkSize) {
            entityList = new ArrayList<Entity>();

            if (cache == null) {
                entityList.addAll(getLinkedNotes(linkedNotebook, keyword, linkSize));
            } else {
                entityList.addAll(getLinkedNotesAgain(keyword, cache, linkSize));
            }

            total = mLinkedNoteTotle;
            linkSize = mLinkedNoteSize;

            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            // callBack with empty list has no influence, because we use totalNoteNumber !IMPORTANT.
            if (total <= linkSize) {
                // The flag becomes true only when the linked notebook itself is the searched
                // directory; during a root search it stays false, so the later notebook search
                // decides.
                mHasSearchFinished = isDirectory ? true : false;
            }

            mCallback.onSearch(entityList);
        }
    };

    private NoteFilter getNoteFilter(String notebookGuid, String keyword) {
        // Notes are sorted newest-updated first. The keyword, when present, is wrapped in "*" on
        // both sides, and the separator "/" means no notebook restriction.
        NoteFilter filter = new NoteFilter();
        filter.setOrder(NoteSortOrder.UPDATED.getValue());
        if (keyword != null) {
            filter.setWords(REPLACE_CHARACTER + keyword + REPLACE_CHARACTER);
        }
        filter.setAscending(false);
        if (!File.separator.equals(notebookGuid)) {
            filter.setNotebookGuid(notebookGuid);
        }

        return filter;
    }

    private void searchedNoteList(String guid, String dirPath, String keyWord, Map<String, String> notebookName)
            throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException {

        boolean isDirectory = true;

        // A guid found among linked notebooks is searched on that notebook's store, with the
        // finished flag owned by that loop; any other guid is searched on the user's own store.
        LinkedNotebook linkedNotebook = mSharedNotebookMap.get(guid);

        if (linkedNotebook != null) {
            mIsGetLinkedNotes = true;

            LinkedNotebookCache cache = getLinkedNotebookCache(linkedNotebook);

            searchedLinkedNotesCallBack(linkedNotebook, keyWord, cache, isDirectory);
        } else {
            NoteFilter filter = getNoteFilter(guid, keyWord);

            searchedNotesCallBack(filter, dirPath, keyWord, notebookName);
        }
    }

    /**
     * Search the notes page by page and call back each page.
     *
     * @param filter The note filter.
     * @param dirPath The directory path.
     * @param keyWord The search keyword.
     * @param notebookName Notebook guid to notebook name mapping.
     */
    private void searchedNotesCallBack(NoteFilter filter, String dirPath, String keyWord,
            Map<String, String> notebookName) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException,
            TException {
        // Pages through the user's own notes the same way. Trace for 600 matching notes: offsets
        // 0, 250 and 500 bring the listed count to 250, 500 and 600; the third page ends the loop
        // and sets the finished flag to true. A page with no matching titles is still reported.
        List<Entity> entityList = new ArrayList<Entity>();
        boolean isDirectory = false;
        int total = 1;
        int linkSize = 0;

        while (total > linkSize) {
            entityList = getNoteList(filter, dirPath, keyWord, notebookName, linkSize);
            total = mNotetotle;
            linkSize = mNoteList;

            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            if (total <= linkSize) {
                mHasSearchFinished = isDirectory ? false : true;
            }

            mCallback.onSearch(entityList);
        }
    };

    private boolean getIsSubString(String src, String target) {
        // A null source never matches, and a null target always matches, so listing without a
        // keyword keeps every notebook. Otherwise the test is a case-insensitive contains: "Work
        // Notes" with "note" matches.
        if (src == null) {
            return false;
        }

        if (target != null) {
            String lowCaseTitle = src.toLowerCase();
            String lowCaseWord = target.toLowerCase();

            if (-1 == lowCaseTitle.indexOf(lowCaseWord)) {
                return false;
            }
        }

        return true;
    }

    private List<Entity> getLinkedNotebook(Map<String, String> notebookName, String keyWord,
            List<LinkedNotebook> linkedList) throws EDAMUserException, EDAMNotFoundException, EDAMSystemException,
            TException, NetworkErrorException {

        // A missing store or token throws NetworkErrorException, which listing and search report
        // as failures.
        if (mEvernoteNoteStore == null || mAouthToken == null) {
            throw new NetworkErrorException();
        }

        List<Entity> entityList = new ArrayList<Entity>();
        // The map is rebuilt from scratch, and every linked notebook is registered whether or not
        // it matches the keyword, so later navigation into any of them works.
        mSharedNotebookMap.clear();

        List<LinkedNotebook> linkedNotebooksList = mEvernoteNoteStore.listLinkedNotebooks(mAouthToken);

        // The caller's list receives all linked notebooks, not only the matching ones, so a search
        // looks inside every linked notebook.
        if (linkedList != null) {
            linkedList.addAll(linkedNotebooksList);
        }

        if (linkedNotebooksList == null) {
            throw new TException();
        }

        for (LinkedNotebook linkedNotebook : linkedNotebooksList) {
            Entity entity = new Entity();
            entity.mFileName = linkedNotebook.getShareName();
            entity.mPath = linkedNotebook.getGuid() + File.separator + linkedNotebook.getShareName();
            entity.mIsDir = true;
            // Top-level notebook entries all share this fixed parent guid, which stands for the
            // account root.
            entity.mParentFolder = DUMMY_GUID;

            mSharedNotebookMap.put(linkedNotebook.getGuid(), linkedNotebook);

            if (getIsSubString(linkedNotebook.getShareName(), keyWord)) {
                entityList.add(entity);
                if (notebookName != null) {
                    notebookName.put(linkedNotebook.getGuid(), linkedNotebook.getShareName());
                }
            }
        }

        return entityList;
    };

    private List<Entity> getNotebook(Map<String, String> notebookName, String keyWord) throws EDAMUserException,
            EDAMNotFoundException, EDAMSystemException, TException {

        List<Entity> entityList = new ArrayList<Entity>();
        // Lists the user's own notebooks. A null list is treated as a transport failure, and each
        // notebook becomes a directory entity with path "guid/name".
        List<Notebook> notebooksList = mEvernoteNoteStore.listNotebooks(mAouthToken);

        if (notebooksList == null) {
            throw new TException();
        }

        for (Notebook notebook : notebooksList) {
            Entity entity = new Entity();

            entity.mFileName = notebook.getName();
            entity.mPath = notebook.getGuid() + File.separator + notebook.getName();
            entity.mIsDir = true;
            entity.mParentFolder = DUMMY_GUID;

            if (notebookName != null) {
                notebookName.put(notebook.getGuid(), notebook.getName());
            }

            if (getIsSubString(notebook.getName(), keyWord)) {
                entityList.add(entity);
            }
        }

        return entityList;
    };

    /**
     * Dummy guid for notebook root directory.
     */
    private static final String DUMMY_GUID = "124ba75593ce4caeabf7fa225860f0e6";

    private String getTimeString(long date) {
        // The input is milliseconds since the epoch. Zero or a negative value is replaced by the
        // current time, so an unknown update time shows as now. The pattern's "Z" adds the zone
        // offset, such as "+0000".
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAL);
        Date dateObject = null;
        if (date <= 0) {
            long currentTime = System.currentTimeMillis();
            dateObject = new Date(currentTime);
        } else {
            dateObject = new Date(date);
        }

        return sdf.format(dateObject);
    };

    private void storageUserInfo(String userInfo) {
        // A null user name is stored as an empty string, so the account always reads back as
        // either named or signed out. commit() writes synchronously.
        SharedPreferences pref = mContext.getSharedPreferences(EVERNOTE_UTILITY_SHARED_PREF, 0);
        if (pref == null) {
            return;
        }

        SharedPreferences.Editor editor = pref.edit();

        if (userInfo != null) {
            editor.putString(ACCOUNT_USERNAME_KEY, userInfo);
            editor.commit();
        } else {
            editor.putString(ACCOUNT_USERNAME_KEY, VAIN_CHAR);
            editor.commit();
        }
    }

    private void storageUserId(int userId) {
        // Stores the numeric user id under its own key in the same preferences file.
        SharedPreferences pref = mContext.getSharedPreferences(EVERNOTE_UTILITY_SHARED_PREF, 0);
        if (pref == null) {
            return;
        }

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(ACCOUNT_USERID_KEY, userId);
        editor.commit();
    }

    private void storageAccountToken(String token) {
        // A null token is stored as an empty string, which the sign-in checks read as signed out.
        SharedPreferences pref = mContext.getSharedPreferences(EVERNOTE_UTILITY_SHARED_PREF, 0);
        if (pref == null) {
            return;
        }

        SharedPreferences.Editor editor = pref.edit();

        if (token != null) {
            editor.putString(ACCESS_TOKEN_KEY, token);
            editor.commit();
        } else {
            editor.putString(ACCESS_TOKEN_KEY, VAIN_CHAR);
            editor.commit();
        }
    }

    /**
     * Formal of the time.
     */
    private static final String TIME_FORMAL = "yyyy-MM-dd'T'HH:mm:ssZ";

    private static final String ACCOUNT_USERID_KEY = "account_userId_key";

    private String getStorageInfo(String key) {
        // Returns the empty string when the preferences file cannot be opened or the key is
        // absent, which callers compare against "".
        String userInfo = VAIN_CHAR;

        SharedPreferences pref = mContext.getSharedPreferences(EVERNOTE_UTILITY_SHARED_PREF, 0);
        if (pref == null) {
            return userInfo;
        }

        userInfo = pref.getString(key, VAIN_CHAR);

        return userInfo;
    }

    public class ThumbDownloader extends Thread {

        String mServerObjectPath = null;

        String mLocalThumbPath = null;

        public ThumbDownloader(String serverObjectPath, String localThumbPath) {
            mServerObjectPath = serverObjectPath;
            mLocalThumbPath = localThumbPath;
        }

        /**
         * Downloads a note thumbnail: the guid comes from the note path, and the root path is
         * rejected. The url is prefix + "thm/note/" + guid + ".jpg", and the image is written to
         * the local path exactly as given, after deleting and recreating the file.
         */
        public void run() {
            BufferedOutputStream os = null;

            String guid = BrStorageServiceGeneric.getEvernoteGuid(mServerObjectPath);

            // The root has no note thumbnail, so it fails at once without any network call.
            if (ROOT_DIRECTORY.equals(guid)) {
                mCallback.onGetThumbnailFailed(new Exception());
                return;
            }

            String userInfo = getStorageInfo(ACCOUNT_USERNAME_KEY);

            if ("".equals(userInfo)) {
                mCallback.onGetThumbnailFailed(new Exception());
                return;
            }

            try {

                if (mWebApiUrlPreFix == null) {
                    getWebApiUrl(userInfo);
                }

                // /thm/note/
                String thumbPath = mWebApiUrlPreFix + THUMBNAILS_PATH + guid + ".jpg";

                File thumbNail = new File(mLocalThumbPath);
                boolean isDelete = thumbNail.delete();
                if (!isDelete) {
                    Log.w(TAG, String.format("File(%s) delete failed!", thumbNail.getPath()));
                }

                // make sure the file can be create.
                boolean isCreate = thumbNail.createNewFile();
                if (!isCreate) {
                    Log.w(TAG, String.format("File(%s) create failed!", thumbNail.getPath()));
                }
                // create note and image thumbnail file output stream.
                os = new BufferedOutputStream(new FileOutputStream(thumbNail));

                getNoteAndImageThumbnail(thumbPath, os, thumbNail);
            } catch (EDAMNotFoundException e) {
                mCallback.onGetThumbnailFailed(e);
            } catch (EDAMSystemException e) {
                mCallback.onGetThumbnailFailed(e);
            } catch (EDAMUserException e) {
                mCallback.onGetThumbnailFailed(e);
            } catch (TException e) {
                mCallback.onGetThumbnailFailed(e);
            } catch (IOException e) {
                mCallback.onGetThumbnailFailed(e);
            } catch (OutOfMemoryError e) {
                mCallback.onGetThumbnailFailed(new Exception());
            }
        }
    };

    /**
     * Mark that notes are accessed through a shared note url.
     *
     * @param url The shared note url.
     */
    public void initServiceClientHasUrl(String url) {
        // Turns on url mode and records the shared-note url used for token lookups; it stays on
        // until resultUrl.
        final boolean isNoteHasUrl = true;

        isFromEvernoteUrl = isNoteHasUrl;
        mLinkedUrl = url;
    }

    /**
     * Clear the info of VIP.
     */
    public void resultUrl() {
        // Turns url mode off and clears the url, so tokens come from the linked cache or the user
        // session again.
        final boolean isNoteHasUrl = false;
        isFromEvernoteUrl = isNoteHasUrl;
        mLinkedUrl = VAIN_CHAR;
    }

    /**
     * Init the evernoteSession and evernote clients.
     */
    public void initEvernoteSession() throws TException, IllegalStateException {
        // A null token, or a store client that cannot be built, throws TException, so
        // DownloadNoteHasUrlThread reports the failure instead of calling a null client.
        mAouthToken = mEvernoteSession.getAuthToken();

        if (mAouthToken == null) {
            throw new TException();
        }

        mEvernoteUserStore = getUserStoreClient(mEvernoteSession);
        mEvernoteNoteStore = getNoteStoreClient(mEvernoteSession);

        if (mEvernoteNoteStore == null || mEvernoteUserStore == null) {
            throw new TException();
        }
    }

    /**
     * Init the storeClient in download total list directory as the first action first.
     */
    private void isFirstUseNoteStore() throws TTransportException, IllegalStateException {
        // Rebuilds the token and both clients only when any one of them is missing; otherwise it
        // leaves them as they are.
        if (mEvernoteNoteStore == null || mAouthToken == null || mEvernoteUserStore == null) {
            mAouthToken = mEvernoteSession.getAuthToken();
            mEvernoteNoteStore = getNoteStoreClient(mEvernoteSession);
            mEvernoteUserStore = getUserStoreClient(mEvernoteSession);
        }
    }

    /**
     * Method use to get linkedNoteAuthToken and sharedNoteStore{@link NoteStore} client, the {@link AuthenticationResult} contains token;
     *
     * @param noteStoreUrl The note store url of the linked notebook.
     * @param shareKey The share key of the linked notebook.
     * @return The authentication result.
     * @see LinkedNotebook#getNoteStoreUrl()
     * @see LinkedNotebook#getShareKey()
     */
    public AuthenticationResult getLinkedClient(String noteStoreUrl, String shareKey) throws EDAMUserException,
            EDAMNotFoundException, EDAMSystemException, TException {

        // Builds a Thrift binary client over an HTTP transport to the linked notebook's own store
        // url, using the session factory's user agent and temp directory. It then authenticates
        // with the share key and the user token, and keeps the client, the token and a new current
        // cache. That cache has no name or guid and is not put in the cache map.
        String tempAUA = mEvernoteSession.getClientFactory().getUserAgent();

        File tempD = mEvernoteSession.getClientFactory().getTempDir();

        TEvernoteHttpClient tempEH = new TEvernoteHttpClient(noteStoreUrl, tempAUA, tempD);

        TBinaryProtocol temp = new TBinaryProtocol(tempEH);

        NoteStore.Client noteStoreClient = new NoteStore.Client(temp, temp);

        mSharedNoteStore = noteStoreClient;

        AuthenticationResult authenticationResult = noteStoreClient.authenticateToSharedNotebook(shareKey, mAouthToken);

        String linkedNotebookToken = authenticationResult.getAuthenticationToken();

        this.mLinkedAuthToken = linkedNotebookToken;

        mCurrentLinkedCache = new LinkedNotebookCache();
        mCurrentLinkedCache.mCacheExpiration = authenticationResult.getExpiration();
        mCurrentLinkedCache.mCacheSharedNoteStore = noteStoreClient;
        mCurrentLinkedCache.mCacheShareKey = shareKey;
        mCurrentLinkedCache.mCacheLinkedAuthToken = linkedNotebookToken;

        return authenticationResult;
    };

    /**
     * List the notes of a linked notebook whose {@link LinkedNotebookCache} already exists.
     *
     * @param keyword The search keyword, or null when listing.
     * @param cache The cache of the linked notebook.
     * @param offSet The start position.
     * @return The note entities.
     */
    public List<Entity> getLinkedNotesAgain(String keyword, LinkedNotebookCache cache, int offSet)
            throws EDAMUserException, EDAMSystemException, TException, EDAMNotFoundException {

        // Reuses a cached linked notebook: its token is refreshed only if expired, and the shared
        // store, token and current cache fields are pointed at it. The SharedNotebook lookup
        // supplies the notebook's guid in the owner's account, which the note filter needs, while
        // entities keep the linked guid and name from the cache.
        NoteStore.Client client = cache.mCacheSharedNoteStore;
        String linkedToken = cache.getLinkedAuthToken(mAouthToken);
        mSharedNoteStore = client;
        mLinkedAuthToken = linkedToken;
        mCurrentLinkedCache = cache;

        SharedNotebook sharedNotebook = client.getSharedNotebookByAuth(linkedToken);

        List<Entity> entityList = new ArrayList<Entity>();
        entityList.addAll(getLinkedNoteList(keyword, cache.mCacheNotebookGuid, cache.mCacheNotebookName,
                sharedNotebook.getNotebookGuid(), offSet));
        mIsGetLinkedNotes = true;

        return entityList;
    }

    /**
     * List the notes of a linked notebook and create its {@link LinkedNotebookCache}.
     *
     * @param linkedNotebook The linked notebook.
     * @param keyword The search keyword, or null when listing.
     * @param offSet The start position.
     * @return The note entities.
     */
    public List<Entity> getLinkedNotes(LinkedNotebook linkedNotebook, String keyword, int offSet)
            throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException {

        // Opens a linked notebook for the first time: it authenticates, learns the owner-side
        // notebook guid, and stores a full cache in the map so later pages skip authentication.
        List<Entity> entityList = new ArrayList<Entity>();
        AuthenticationResult authResult;

        try {
            authResult = getLinkedClient(linkedNotebook.getNoteStoreUrl(), linkedNotebook.getShareKey());
        } catch (EDAMNotFoundException e) {
            // While searching, a shared notebook that is not found is skipped.
            if (keyword == null || !ERROR_NOTE_NOTE_FOUND_MSG.equals(e.getIdentifier())) {
                throw new EDAMNotFoundException(e);
            }
            return entityList;
        }

        SharedNotebook sharedNotebook = mSharedNoteStore.getSharedNotebookByAuth(mLinkedAuthToken);

        LinkedNotebookCache cache = new LinkedNotebookCache();
        cache.mCacheSharedNoteStore = mSharedNoteStore;
        cache.mCacheExpiration = authResult.getExpiration();
        cache.mCacheShareKey = linkedNotebook.getShareKey();
        cache.mCacheNotebookName = linkedNotebook.getShareName();
        cache.mCacheNotebookGuid = linkedNotebook.getGuid();
        cache.mCacheLinkedAuthToken = authResult.getAuthenticationToken();
        mCurrentLinkedCache = cache;
        // Registering the cache under the linked guid lets getLinkedNotebookCache find it on the
        // next page or the next visit.
        mLinkedNotebookCacheMap.put(linkedNotebook.getGuid(), cache);

        entityList.addAll(getLinkedNoteList(keyword, linkedNotebook.getGuid(), linkedNotebook.getShareName(),
                sharedNotebook.getNotebookGuid(), offSet));
        mIsGetLinkedNotes = true;

        return entityList;
    }

    private List<Entity> getLinkedNoteList(String keyword, String notebookGuid, String notebookName,
            String sharedNotebookGuid, int offSet) throws EDAMUserException, EDAMSystemException, TException,
            EDAMNotFoundException {

        // Same paging as getNoteList, but on the shared store with the linked token; the filter
        // uses the owner-side guid. Each page updates the total and adds its count to the linked
        // size that searchedLinkedNotesCallBack uses as the next offset.
        NoteFilter filter = getNoteFilter(sharedNotebookGuid, keyword);
        NotesMetadataResultSpec resultSpec = getResultSpec();

        List<Entity> entityList = new ArrayList<Entity>();
        NotesMetadataList list = mSharedNoteStore.findNotesMetadata(mLinkedAuthToken, filter, offSet, MAX_NOTE,
                resultSpec);
        mLinkedNoteTotle = list.getTotalNotes();
        mLinkedNoteSize += list.getNotesSize();
        int size = list.getTotalNotes();
        // A plain listing records the total for getTotalCount; searches do not.
        if (keyword == null) {
            mNoteMap.put(mCurPath, size);
        }

        for (NoteMetadata noteMetadata : list.getNotes()) {
            Entity entity = new Entity();

            entity.mPath = noteMetadata.getGuid() + File.separator + noteMetadata.getTitle() + ".note";
            entity.mIsDir = false;
            entity.mModifiedTime = getTimeString(noteMetadata.getUpdated());

            if (keyword != null) {
                String lowCaseTitle = noteMetadata.getTitle().toLowerCase();
                String lowCaseWord = keyword.toLowerCase();

                if (-1 == lowCaseTitle.indexOf(lowCaseWord)) {
                    continue;
                }
            }

            // The parent folder is the linked notebook's guid and share name, matching the
            // directory entity created by getLinkedNotebook.
            entity.mParentFolder = notebookGuid + File.separator + notebookName;
            entity.mFileSize = noteMetadata.getContentLength();
            entityList.add(entity);
        }

        return entityList;
    }

    /**
     * Get shared Note by url.
     *
     * @param path The note url.
     * @return the note which have resource and content.
     */
    public Note getSharedNoteHasUrl(String path) throws EDAMUserException, EDAMNotFoundException,
            EDAMSystemException, TException, MalformedURLException {

        // The note guid and the shared key are both taken from the url by BrStorageServiceGeneric.
        // The note is fetched with its content but without resource data, recognition data or
        // alternate data.
        String noteGuid = BrStorageServiceGeneric.getNoteGuid(path);

        String authToken = getUrlAuthToken(path);

        // With content.
        final boolean isWithContent = true;
        final boolean isWithResourcesData = false;
        final boolean isWithResourcesRecognition = false;
        final boolean isWithResourcesAltenateDate = false;

        return mEvernoteNoteStore.getNote(authToken, noteGuid, isWithContent, isWithResourcesData,
                isWithResourcesRecognition, isWithResourcesAltenateDate);
    };

    /**
     * Get auth token and expire time for VIP note.
     *
     * @param path The note url.
     * @return The auth token.
     */
    private String getUrlAuthToken(String path) throws EDAMUserException, EDAMNotFoundException, EDAMSystemException,
            TException {

        String authToken = null;

        // The expiration starts at 0, so the first call always authenticates. After that, the
        // stored token is returned until the clock reaches the expiration time the server gave.
        if (System.currentTimeMillis() >= mUrlExpiration) {

            String noteGuid = BrStorageServiceGeneric.getNoteGuid(path);
            String noteSharedKey = BrStorageServiceGeneric.getNoteSharedKey(path);

            AuthenticationResult result = mEvernoteNoteStore.authenticateToSharedNote(noteGuid, noteSharedKey,
                    mAouthToken);

            authToken = result.getAuthenticationToken();
            mUrlExpiration = result.getExpiration();
            mUrlAuthToken = authToken;
        }

        return mUrlAuthToken;
    }

    /**
     * Get linked notebook cache.
     *
     * @param linkedNotebook The {@link LinkedNotebook}.
     * @return {@link LinkedNotebookCache} get by notebookGuid.
     */
    private LinkedNotebookCache getLinkedNotebookCache(LinkedNotebook linkedNotebook) {
        // Returns the cache created by getLinkedNotes, or null when the linked notebook has not
        // been opened yet, in which case callers authenticate from scratch.
        if (mLinkedNotebookCacheMap == null) {
            return null;
        }

        return mLinkedNotebookCacheMap.get(linkedNotebook.getGuid());
    }

    /**
     * Get result spec, to get item which specialized.
     *
     * @return result spec.
     */
    private NotesMetadataResultSpec getResultSpec() {
        // Requests only title, update time, notebook guid and content length, the four fields the
        // entity builders read.
        NotesMetadataResultSpec resultSpec = new NotesMetadataResultSpec();
        resultSpec.setIncludeTitle(true);
        resultSpec.setIncludeUpdated(true);
        resultSpec.setIncludeNotebookGuid(true);
        resultSpec.setIncludeContentLength(true);

        return resultSpec;
    }

    @Override
    public void downloadNoteHasUrl(String url, String filePath) {
        // Url mode is turned on before the thread starts and stays on until resultUrl, so later
        // downloads and resource listings also use the shared-note token.
        final boolean isDownloadFromUrl = true;

        isFromEvernoteUrl = isDownloadFromUrl;
        mDownloaderHasUrlThread = new DownloadNoteHasUrlThread(url, filePath);

        mDownloaderHasUrlThread.start();
    }

    public void stopDownloadNoteHasUrl() {
        // Interrupts the shared-note download, which stays silent on the interruption errors it
        // checks for, and drops the reference.
        if (mDownloaderHasUrlThread == null) {
            return;
        }

        if (mDownloaderHasUrlThread.isAlive()) {
            mDownloaderHasUrlThread.interrupt();
            mDownloaderHasUrlThread.mIsInterrupted = true;
        }

        mDownloaderHasUrlThread = null;
    }

    public boolean getIsSearchFinished() {
        // True once the search loop responsible for the searched directory has reported its last
        // page.
        return mHasSearchFinished;
    }

    /**
     * Similar to listDirectory, but begin with list directory item by position.
     *
     * @param position mOffset
     */
    @Override
    public int listDirectoryByOffset(String path, int position) {

        // Sets the path, offset and listed count before listing. For example, position 250 fetches
        // the second page of 250 notes. It returns 0 even when listDirectory rejects a null path.
        mCurPath = path;
        mOffSet = position;
        mNoteList = position;

        listDirectory(path);

        return 0;
    }

    /*
     * (non-Javadoc)
     * @see com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.evernote.EvernoteServiceIfc# getTotalCount(java.lang.String)
     */
    @Override
    public int getTotalCount(String mCurPath) {
        // Returns the total that the last plain listing of this path stored, or 0 when the path
        // has not been listed. The parameter hides the field of the same name.
        Object numObject = mNoteMap.get(mCurPath);
        int count = 0;

        if (numObject == null) {
            return count;
        }

        String numStr = numObject.toString();
        count = Integer.parseInt(numStr);
        return count;
    }

    /**
     * The message of linkedAuthToken share by linkedAuthToken key. Use to avoid authToken expire.
     */
    public final class LinkedNotebookCache {

        /**
         * A protective field indicate the lineNote's cache.
         */
        private NoteStore.Client mCacheSharedNoteStore = null;

        /**
         * A protective field indicate the lineNote's expire.
         */
        private long mCacheExpiration = 0;

        /**
         * A protective field indicate the lineNote's name.
         */
        private String mCacheNotebookName = null;

        /**
         * A protective field indicate the lineNote's shareKey.
         */
        private String mCacheShareKey = null;

        /**
         * A protective field indicate the lineNote's guid.
         */
        private String mCacheNotebookGuid = null;

        /**
         * A protective field indicate the lineNote's authToken.
         */
        private String mCacheLinkedAuthToken = "";

        /**
         * Get local AuthToken or refresh it.
         *
         * @param userToken The auth token to get new authToken.
         * @return LinkedAuthToken, new or cache.
         */
        public String getLinkedAuthToken(String userToken) throws EDAMUserException, EDAMNotFoundException,
                EDAMSystemException, TException {

            // Re-authenticates only when the expiration has passed, and does so through the outer
            // class's mSharedNoteStore. The refreshed token updates this cache and the outer
            // mLinkedAuthToken.
            if (System.currentTimeMillis() >= mCacheExpiration) {

                AuthenticationResult authResult = mSharedNoteStore.authenticateToSharedNotebook(mCacheShareKey,
                        userToken);

                mCacheExpiration = authResult.getExpiration();
                String token = authResult.getAuthenticationToken();

                mCacheLinkedAuthToken = token;
                mLinkedAuthToken = token;
            }

            return mCacheLinkedAuthToken;
        }
    };

    /**
     * The Thread to download note.
     */
    class DownloadNoteThread extends ThreadBase {

        /**
         * Server path of the note; run() extracts the note guid from it.
         */
        String mServerFilePath = null;

        /**
         * File stream opened by download(); run() wraps it and closes both streams when it
         * finishes.
         */
        OutputStream mOs = null;

        BufferedOutputStream mBufStr = null;

        public DownloadNoteThread(String serverFilePath, OutputStream os) {

            mServerFilePath = serverFilePath;

            mOs = os;
        }

        @SuppressWarnings("null")
        public void run() {
            // Fetches the note with content using the current token and client, records its title
            // and resource info, and copies the content bytes in the default charset into the file
            // in 1024-byte chunks before calling onDownload.
            InputStream is = null;

            String guid = BrStorageServiceGeneric.getEvernoteGuid(mServerFilePath);
            mBufStr = new BufferedOutputStream(mOs);
            byte[] buf = new byte[BYTE_SIZE];

            try {
                String token = getCurrentAuthToken(mCurrentLinkedCache);
                NoteStore.Client client = getCurrentClient();

                final boolean isWithContent = true;
                final boolean isWithResourcesData = false;
                final boolean isWithResourcesRecognition = false;
                final boolean isWithResourcesAlternateData = false;

                Note note = client.getNote(token, guid, isWithContent, isWithResourcesData, isWithResourcesRecognition,
                        isWithResourcesAlternateData);

                // An inactive note is treated as not found.
                if (!note.isActive()) {
                    throw new EDAMNotFoundException();
                }

                // Set before the copy starts, so getCurrentDownloadNote returns this title while
                // the file is being written.
                mCurrentNote = note;

                String contentString = note.getContent();

                List<Resource> resource = note.getResources();

                storeResourcesInfo(resource);

                is = new ByteArrayInputStream(contentString.getBytes(Charset.defaultCharset()));

                int rcvLen = is.read(buf);
                while (rcvLen != -1) {

                    // Stopping the download ends the copy without a callback; the finally block
                    // still flushes and closes the file.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }

                    mBufStr.write(buf, 0, rcvLen);

                    rcvLen = is.read(buf);
                }

                mCallback.onDownload();
            } catch (EDAMUserException e) {
                mCallback.onDownloadFailed(e);
            } catch (EDAMSystemException e) {
                mCallback.onDownloadFailed(e);
            } catch (EDAMNotFoundException e) {
                mCallback.onDownloadFailed(e);
            } catch (TException e) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                mCallback.onDownloadFailed(e);
            } catch (IOException e) {
                mCallback.onDownloadFailed(e);
            } catch (OutOfMemoryError e) {
                mCallback.onDownloadFailed(new Exception());
            } finally {
                try {

                    // Closing both the buffered wrapper and the raw stream here means the file is
                    // released on success, failure and interruption alike.
                    mBufStr.flush();
                    mOs.flush();

                    mBufStr.close();
                    mOs.close();

                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    Log.e("DownloadNoteThread", "IOException");
                }
            }
        }
    };

}
