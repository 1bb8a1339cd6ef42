/*
 * Connects an Android app to Evernote through the Evernote Android SDK session and its Thrift user
 * and note store clients, so the app can list notebooks and notes, search them, and download note
 * content, resource files and thumbnails. Each public start method checks its arguments, starts a
 * worker thread, and keeps a reference so that the matching stop method can interrupt it. Each
 * thread reports to the CloudServiceCallback set by setCallback, or to the DownloadCallback set by
 * setResourceListener. The threads share the session, the auth tokens, the store clients, the
 * linked-notebook map, the current shared session and the paging counters as fields. A session
 * must exist (isAuthenticated, authenticate2 or login) before any listing or download starts, and
 * a root listing fills the linked-notebook map that later browsing of linked paths relies on.
 */
package evernote;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Formatter;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.RsaKeyStoreHelper;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrParcelable;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudItem;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudService;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudServiceCallback;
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

public class EvernoteService implements CloudService {

    /**
     * Used as the target of logOut and authenticate. Its application context, stored below, serves
     * preference access and file size formatting.
     */
    private Activity activity = null;

    private Context context = null;

    /**
     * Receives listing, search, note download, thumbnail, sign-out and account-name results. It
     * stays null until setCallback runs, and the threads call it without a null check.
     */
    private CloudServiceCallback listener = null;

    /**
     * Receives resource list, resource download and shared-note download events from
     * NoteResourcesThread, ResourceDownloadThread, NoteDownloadThread and downloadResource.
     */
    private DownloadCallback resourceListener = null;

    /**
     * Created lazily by isAuthenticated and replaced by authenticate2 or login. Most other methods
     * dereference it, so it must be set before any listing or download starts.
     */
    private EvernoteSession session = null;

    /**
     * Personal auth token, re-read from the session by loadSession, refreshToken, ensureClients
     * and the ConnectThread constructor. It is used for personal note store calls and as the user
     * credential when authenticating to shared notebooks and shared notes.
     */
    private String authToken = null;

    private UserStore.Client userStoreClient = null;

    private NoteStore.Client noteStoreClient = null;

    /**
     * Web API URL prefix from the user's public info. fetchUrlPrefix fills it on first need, and
     * it is then reused for every resource and thumbnail URL this instance builds.
     */
    private String urlPrefix = null;
    // Download Thread
    private DownloadNoteThread downloadThread = null;
    // List Download Thread
    private ListNotebooksThread listThread = null;

    private ConnectThread connectThread = null;

    private ResourceDownloadThread resourceThread = null;

    /**
     * Holds the resource metadata map that cacheResourceSizes rebuilds, plus the linked share key
     * and note store URL recorded by selectNotebook. getParcelable hands out this same instance.
     */
    private BrParcelable parcelable = new BrParcelable();

    /**
     * Linked notebooks keyed by their guid. Each listLinkedNotebooks call clears and refills it,
     * and listPath, browseNotebook and selectNotebook look guids up here to decide whether to go
     * through a shared note store.
     */
    private Map<String, LinkedNotebook> linkedNotebooks = new HashMap<String, LinkedNotebook>();

    /**
     * When true, getAuthTokenFor takes the token from the current shared session and
     * getActiveNoteStore uses that session's client instead of the personal one.
     */
    public boolean inLinkedNotebook = false;

    /**
     * Note store client and token of the most recently used shared notebook.
     * connectSharedNotebook, queryLinkedSession and SharedNotebookSession.refreshToken overwrite
     * them, and queryNotes reads them.
     */
    private NoteStore.Client linkedNoteStoreClient = null;

    private String linkedAuthToken = "";

    /**
     * Shared sessions cached by linked notebook guid in queryLinkedNotebook. Later pages and
     * selectNotebook reuse the stored client and re-authenticate only after expiration.
     */
    private Map<String, SharedNotebookSession> sharedSessions = new HashMap<String, SharedNotebookSession>();

    /**
     * Set by useSharedToken and startNoteDownload and cleared by clearSharedToken. Outside linked
     * notebooks, it makes requests use the shared-note token derived from noteGuid instead of
     * authToken.
     */
    private boolean useStoredToken = false;

    /**
     * The three fields below form getSharedAuthToken's one-entry cache: a token, the link it was
     * issued for, and its expiration in milliseconds.
     */
    private String cachedToken = null;

    private NoteDownloadThread noteThread = null;

    private long tokenExpiration = 0;

    private String cachedTokenPath = null;

    /**
     * The shared-note link string from which getSharedAuthToken parses a note guid and a share key
     * when useStoredToken is set.
     */
    private String noteGuid = "";

    /**
     * Shared notebook session whose token downloads use while inLinkedNotebook is true. It is set
     * to null when listPath browses a personal notebook.
     */
    private SharedNotebookSession currentSession = null;

    /**
     * Offset of the first note that listPath requests. startListingFrom sets it.
     */
    private int startIndex;

    /**
     * Path last given to startListingFrom. It serves as the notebookCounts key in
     * listRootNotebooks, queryNotes and listNotesInFilter, whatever path those methods are
     * browsing.
     */
    private String path;

    /**
     * The four counters below hold the server-reported totals and the running count of notes
     * received, for linked and personal queries. Paging loops continue while the fetched count
     * stays below the total.
     */
    private int linkedTotalNotes = 0;

    private int totalNotes = 0;

    private int fetchedNotes = 0;

    private int linkedFetchedNotes = 0;

    /**
     * Set when a search paging loop reaches its total. isFinished reports it, and
     * ListNotebooksThread resets it at the start of each search.
     */
    private boolean finished = false;

    /**
     * Item totals keyed by path, read back by getItemCount.
     */
    private Map<String, Integer> notebookCounts = new HashMap<String, Integer>();

    /**
     * Allows one recursive retry of listRootNotebooks after an "out of sequence response"
     * transport error.
     */
    private boolean retried = false;

    private static final EvernoteSession.EvernoteService SERVICE = EvernoteSession.EvernoteService.PRODUCTION;

    /**
     * Last note fetched by DownloadNoteThread, read by getCurrentNoteTitle.
     */
    private Note currentNote = null;

    public ThumbnailDownloadThread thumbnailThread = null;

    private ImageDownloadThread imageThread = null;

    /**
     * Only stores the activity and its application context; the session is created later.
     */
    public EvernoteService(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.startIndex = 0;
    }

    /**
     * Base for worker threads that carries a cancel flag. The stop methods set it together with
     * interrupt, but the run methods in this class test the interrupt status rather than this
     * flag.
     */
    public static class WorkerThread extends Thread {
        boolean mCancelled = false;
    }

    /**
     * Downloads a shared note, found by its link, into destDir as <guid>.note and reports the file
     * to resourceListener. The constructor also copies the link into the outer noteGuid, so the
     * stored-token branch of getAuthTokenFor uses the same link.
     */
    class NoteDownloadThread extends WorkerThread {

        String noteGuid;

        String destDir = null;

        public NoteDownloadThread(String guid, String tempPath) {
            this.noteGuid = guid;
            EvernoteService.this.noteGuid = noteGuid;
            this.destDir = tempPath;
        }

        @Override
        public void run() {
            authToken = session.getAuthToken();
            try {
                // Rebuilds both store clients from the session, and throws TException when the
                // session has no token, which ends in onSharedNoteDownloadError.
                loadSession();
                Note note = getSharedNote(noteGuid);
                if (note == null) {
                    resourceListener.onSharedNoteDownloadError(new Exception());
                    return;
                }
                List<Resource> resources = note.getResources();
                String inputStr = "";
                String fileUrl = destDir + File.separator
                        + note.getGuid() + ".note";
                inputStr = note.getContent();
                // Rebuilds the resource metadata map before the file is written, so the map
                // describes this note when the success callback fires.
                cacheResourceSizes(resources);
                File file = BrStorageServiceGeneric.writeBytesToFile(
                        inputStr.getBytes(Charset.defaultCharset()),
                        fileUrl);

                // For a note with guid g and title T, filePath becomes "g/T" (using the platform
                // separator), while the file itself is named g.note.
                String thumbUrl = File.separator + note.getTitle();
                String filePath = note.getGuid() + thumbUrl;
                // A cancelled download returns without a callback, even though the file has
                // already been written.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                resourceListener.onSharedNoteDownloaded(file, filePath);
            } catch (MalformedURLException e) {
                resourceListener.onSharedNoteDownloadError(e);
            } catch (com.evernote.edam.error.EDAMUserException e) {
                resourceListener.onSharedNoteDownloadError(e);
            } catch (com.evernote.edam.error.EDAMNotFoundException e) {
                // Not-found and transport errors are reported only when the thread was not
                // interrupted, so a cancelled download stays silent.
                if (!Thread.currentThread().isInterrupted()) {
                    resourceListener.onSharedNoteDownloadError(e);
                }
            } catch (com.evernote.edam.error.EDAMSystemException e) {
                resourceListener.onSharedNoteDownloadError(e);
            } catch (com.evernote.thrift.TException e) {
                if (!Thread.currentThread().isInterrupted()) {
                    resourceListener.onSharedNoteDownloadError(e);
                }
            } catch (IOException ie) {
                resourceListener.onSharedNoteDownloadError(ie);
            } catch (IllegalStateException ie) {
                resourceListener.onSharedNoteDownloadError(ie);
            } catch (OutOfMemoryError oe) {
                // Running out of memory is reported as a plain Exception.
                resourceListener.onSharedNoteDownloadError(new Exception());
            }
        }
    }

    /**
     * Downloads one resource's binary data by resource guid from the web API into filePath.
     * downloadResource performs the HTTP request and sends the outcome to resourceListener.
     */
    class ResourceDownloadThread extends WorkerThread {
        public String resourceGuid;
        public String filePath;

        public ResourceDownloadThread(String resourceGuid, String filePath) {
            this.resourceGuid = resourceGuid;
            this.filePath = filePath;
        }

        @Override
        public void run() {

            // An empty stored username is reported to resourceListener as an error.
            final String userName = getStoredString("account_username_key");
            if ("".equals(userName)) {
                resourceListener.onResourceDownloadError(new Exception());
            }
            try {
                // fetchUrlPrefix uses userStoreClient, so the clients must have been built earlier
                // by a listing or by loadSession.
                if (urlPrefix == null) {
                    fetchUrlPrefix(userName);
                }
                String fileUrl = urlPrefix + "res/" + resourceGuid;
                File file = new File(filePath);
                // Deleting and recreating yields an empty target. Failures are only logged,
                // because FileOutputStream below creates or truncates the file anyway and throws
                // IOException if it cannot.
                if (!file.delete()) {
                    AppLog.debug("EvernoteUtility", String.format("File(%s) delete failed!", file.getPath()));
                }
                if (!file.createNewFile()) {
                    AppLog.debug("EvernoteUtility", String.format("File(%s) create failed!", file.getPath()));
                }
                // downloadResource takes ownership of this stream and flushes and closes it in its
                // finally block.
                BufferedOutputStream streamToDisk = new BufferedOutputStream(
                        new FileOutputStream(file));
                downloadResource(fileUrl, streamToDisk, file);
            } catch (EDAMNotFoundException e) {
                resourceListener.onResourceDownloadError(e);
            } catch (EDAMSystemException e) {
                resourceListener.onResourceDownloadError(e);
            } catch (EDAMUserException e) {
                resourceListener.onResourceDownloadError(e);
            } catch (TException e) {
                resourceListener.onResourceDownloadError(e);
            } catch (IOException e) {
                resourceListener.onResourceDownloadError(e);
            } catch (OutOfMemoryError e) {
                resourceListener.onResourceDownloadError(new Exception());
            }
        }
    }

    /**
     * Same flow as ResourceDownloadThread, but results go to the thumbnail callbacks of listener.
     * The stream is kept in a field so that stopImageThumbnail can flush and close it from another
     * thread.
     */
    private class ImageDownloadThread extends Thread {
        private String resourceGuid;
        private String filePath;
        private BufferedOutputStream outStream;

        public ImageDownloadThread(String resourceGuid, String filePath) {
            this.resourceGuid = resourceGuid;
            this.filePath = filePath;
        }

        @Override
        public void run() {

            final String userName = getStoredString("account_username_key");
            if ("".equals(userName)) {
                // An empty stored username is reported through onThumbnailFailed.
                listener.onThumbnailFailed(new Exception());
            }
            try {
                if (urlPrefix == null) {
                    fetchUrlPrefix(userName);
                }
                String fileUrl = urlPrefix + "res/" + resourceGuid;
                File file = new File(filePath);
                if (!file.delete()) {
                    AppLog.debug("can't delete file", "file is:" + file.getAbsolutePath());
                }
                if (!file.createNewFile()) {
                    AppLog.debug("can't create file", "file is:" + file.getAbsolutePath());
                }
                // downloadThumbnail flushes and closes this stream when it finishes.
                outStream = new BufferedOutputStream(new FileOutputStream(file));
                downloadThumbnail(fileUrl, outStream, file);
            } catch (EDAMNotFoundException e) {
                listener.onThumbnailFailed(e);
            } catch (EDAMSystemException e) {
                listener.onThumbnailFailed(e);
            } catch (EDAMUserException e) {
                listener.onThumbnailFailed(e);
            } catch (TException e) {
                listener.onThumbnailFailed(e);
            } catch (IOException e) {
                listener.onThumbnailFailed(e);
            } catch (OutOfMemoryError e) {
                listener.onThumbnailFailed(new Exception());
            }
        }
    }

    /**
     * Switches later downloads to the shared-note token for the given link until clearSharedToken
     * is called.
     */
    public void useSharedToken(String guid) {
        useStoredToken = true;
        noteGuid = guid;
    }

    /**
     *@see CloudService#isAuthenticated()
     */
    @Override
    public boolean isAuthenticated() {
        // Creates the session singleton with the fixed consumer key and secret if none exists yet.
        // If getInstance throws IllegalArgumentException, the method returns false rather than
        // propagating.
        try {
            if (session == null) {
                session = EvernoteSession.getInstance(context,
                        "YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET", SERVICE, false);
            }
        } catch (IllegalArgumentException exp) {
            return false;
        }
        return session.isLoggedIn();
    }

    /**
     *@see CloudService#stopDownload()
     */
    @Override
    public void stopDownload() {
        // Only a live download thread is stopped. This method interrupts it, closes both of its
        // streams from the caller's thread, and clears the reference whether or not closing
        // throws. A finished thread's reference is left in place.
        if (downloadThread != null) {
            if (downloadThread.isAlive()) {
                downloadThread.interrupt();
                downloadThread.mCancelled = true;
                try {
                    downloadThread.bufferedStream.flush();
                    downloadThread.outputStream.flush();
                    downloadThread.bufferedStream.close();
                    downloadThread.outputStream.close();
                } catch (IOException e) {
                    downloadThread = null;
                }
                downloadThread = null;
            }
        }
    }

    public void loadSession() throws TException {
        // Throws TException when the session holds no token, or when either client cannot be
        // built, so callers get a single failure path.
        authToken = session.getAuthToken();
        if (authToken == null) {
            throw new com.evernote.thrift.TException();
        }
        userStoreClient = buildUserStoreClient(session);
        noteStoreClient = createNoteStore(session);
        if ((noteStoreClient == null) || (userStoreClient == null)) {
            throw new com.evernote.thrift.TException();
        }
    }

    /**
     * Formats milliseconds in the default time zone with a numeric zone offset. A zero or negative
     * timestamp, such as an unset updated time, is replaced by the current time.
     */
    private String formatTimestamp(long timestamp) {
        SimpleDateFormat format =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date date = null;
        if (timestamp <= 0) {
            date = new Date(System.currentTimeMillis());
        } else {
            date = new Date(timestamp);
        }
        return format.format(date);
    }

    /**
     * @see CloudService#signOut(Activity view)
     * Log out process will be handled here.
     * Clear access token and username and send finish event.
     */
    @Override
    public void signOut(Activity view) {
        // logOut runs first. If it throws InvalidAuthenticationException, the stored token and
        // username are left as they were and status code 1156 is reported instead of onSignedOut.
        try {
            session.logOut(this.activity);
            saveAccessToken("");
            saveUsername("");
            listener.onSignedOut();
        } catch (InvalidAuthenticationException e) {
            listener.onStatusCode(1156);
        }
    }

    /**
     *@see CloudService#refreshToken()
     */
    @Override
    public void refreshToken() {
        // Re-reads the session token, fetches the user to store its id and username, and finally
        // stores the token. Missing clients or a null user report 2003 and return before anything
        // is saved.
        String username = null;
        authToken = session.getAuthToken();
        if (authToken != null) {
            try {
                userStoreClient = buildUserStoreClient(session);
                noteStoreClient = createNoteStore(session);
                if ((userStoreClient == null) || (noteStoreClient == null)) {
                    listener.onStatusCode(2003);
                    return;
                }
                User user = userStoreClient.getUser(authToken);
                if (user == null) {
                    listener.onStatusCode(2003);
                    return;
                }
                username = user.getUsername();
                saveUserId(user.getId());
            } catch (IllegalStateException e) {
                // After any of these failures, execution continues to saveUsername with a null
                // username, which stores an empty string, and then to saveAccessToken.
                listener.onStatusCode(2007);
            } catch (EDAMUserException e) {
                listener.onStatusCode(2003);
            } catch (EDAMSystemException e) {
                listener.onStatusCode(2003);
            } catch (com.evernote.thrift.TException e) {
                listener.onStatusCode(2003);
            } catch (OutOfMemoryError e) {
                listener.onStatusCode(2003);
            }
            saveUsername(username);
        }
        // A null session token reaches this call too and is stored as an empty string by
        // saveAccessToken.
        saveAccessToken(authToken);
    }

    /**
     * @see CloudService#setCallback(
     *                  com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudServiceCallback)
     */
    @Override
    public void setCallback(CloudServiceCallback callback) {
        this.listener = callback;
    }

    /**
     * @see CloudService#clearSession()
     */
    @Override
    public void clearSession() {
    }

    /**
     * Reads the stored token and passes it through RsaKeyStoreHelper.decrypt under the fixed key
     * alias; saveAccessToken uses the same alias.
     */
    private String getAccessToken() {
        String accessToken = "";
        SharedPreferences sharedPref = null;
        sharedPref = context.getSharedPreferences(
            "evernote_utility_shared_pref", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            accessToken = sharedPref.getString("evernote_access_token",
                                               accessToken);
            accessToken = RsaKeyStoreHelper.decrypt(accessToken, "com.obvovan.mfc.brprint.cloudservice.token");
        }
        return accessToken;
    }

    /**
     * A non-null token is encrypted before storing, and null is stored as an empty string. apply
     * writes to disk asynchronously, unlike the commit calls in saveUsername and saveUserId.
     */
    private void saveAccessToken(String token) {
        SharedPreferences sharedPref = null;
        sharedPref = context.getSharedPreferences(
            "evernote_utility_shared_pref", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (token != null) {
                token = RsaKeyStoreHelper.encrypt(token, "com.obvovan.mfc.brprint.cloudservice.token");
                editor.putString("evernote_access_token", token);
                editor.apply();
            } else {
                editor.putString("evernote_access_token", "");
                editor.apply();
            }
        }
    }

    /**
     * Returns an empty string when the key is absent, which callers test with "".equals.
     */
    private String getStoredString(String key) {
        String strValue = "";
        SharedPreferences sharedPref = null;
        sharedPref = context.getSharedPreferences(
            "evernote_utility_shared_pref", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            strValue = sharedPref.getString(key, strValue);
        }
        return strValue;
    }

    /**
     * A null username is stored as an empty string. commit writes synchronously.
     */
    private void saveUsername(String username) {
        SharedPreferences sharedPref = null;
        sharedPref = context.getSharedPreferences(
            "evernote_utility_shared_pref", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (username != null) {
                editor.putString("account_username_key", username);
                editor.commit();
            } else {
                editor.putString("account_username_key", "");
                editor.commit();
            }
        }
    }

    private void saveUserId(int userId) {
        SharedPreferences sharedPref = null;
        sharedPref = context.getSharedPreferences(
            "evernote_utility_shared_pref", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("account_userId_key", userId);
            editor.commit();
        }
    }

    /**
     * Replaces the metadata map on every call, so entries from a previous note never remain. Keys
     * are the lowercase hex of the resource body hash plus a suffix. For example, hash hex "ab12"
     * on a 640x480 image gives "ab12widthkey" mapped to "640" and "ab12heightkey" mapped to "480".
     * A null or empty list leaves the map empty.
     */
    private void cacheResourceSizes(List<Resource> resources) {
        parcelable.mMap = new HashMap<>();
        if ((resources != null) && (resources.size() != 0)) {
            for (Resource resource : resources) {
                byte[] bodyHash = resource.getData().getBodyHash();
                // Resources of this MIME kind keep width and height, all others name and size
                if (BrStorageServiceGeneric.isImageMimeType(resource.getMime())) {
                    // An image with a zero width or height gets no entries at all.
                    if ((resource.getWidth() != 0) && (resource.getHeight() != 0)) {
                        String widthKey = EvernoteUtil.bytesToHex(bodyHash).toLowerCase() + "widthkey";
                        String heightKey = EvernoteUtil.bytesToHex(bodyHash).toLowerCase() + "heightkey";
                        parcelable.mMap.put(widthKey, Short.toString(resource.getWidth()));
                        parcelable.mMap.put(heightKey, Short.toString(resource.getHeight()));
                    }
                    continue;
                }
                // A missing file name is stored as an empty string, and the size is formatted for
                // display by Formatter using the device locale.
                String fileName = resource.getAttributes().getFileName();
                String nameKey = EvernoteUtil.bytesToHex(bodyHash).toLowerCase() + "namekey";
                String sizeKey = EvernoteUtil.bytesToHex(bodyHash).toLowerCase() + "sizekey";
                int size = resource.getData().getSize();
                String sizeText = Formatter.formatFileSize(context, size);
                if (fileName == null) {
                    fileName = "";
                }
                parcelable.mMap.put(nameKey, fileName);
                parcelable.mMap.put(sizeKey, sizeText);
            }
        }
    }

    /**
     * Returns an empty string until a DownloadNoteThread has fetched a note.
     */
    public String getCurrentNoteTitle() {
        if (currentNote == null) {
            return "";
        }
        return currentNote.getTitle();
    }

    /**
     * Returns null when the session, its client factory or the factory's user store client is
     * missing. Callers treat null as a connection failure.
     */
    private static UserStore.Client buildUserStoreClient(EvernoteSession session)
            throws TTransportException {
        if (session == null) {
            return null;
        }
        if (session.getClientFactory() == null) {
            return null;
        }
        if (session.getClientFactory().createUserStoreClient() == null) {
            return null;
        }
        return session.getClientFactory().createUserStoreClient().getClient();
    }

    /**
     * Same null handling as buildUserStoreClient, applied to the note store client.
     */
    private static NoteStore.Client createNoteStore(EvernoteSession session)
            throws TTransportException {
        if (session == null) {
            return null;
        }
        if (session.getClientFactory() == null) {
            return null;
        }
        if (session.getClientFactory().createNoteStoreClient() == null) {
            return null;
        }
        return session.getClientFactory().createNoteStoreClient().getClient();
    }

    /**
     * Resolves the web API prefix through the user's public info. A null username or a null info
     * result both raise IOException, which the download threads report as a failure.
     */
    private void fetchUrlPrefix(final String username) throws IOException, EDAMUserException,
            EDAMSystemException, EDAMNotFoundException, TException {
        if (username == null) {
            throw new java.io.IOException();
        } else {
            PublicUserInfo info = userStoreClient.getPublicUserInfo(username);
            if (info == null) {
                throw new java.io.IOException();
            }
            urlPrefix = info.getWebApiUrlPrefix();
        }
    }

    /**
     * Downloads a note thumbnail as a JPEG into destPath. The note guid comes from the first
     * segment of sourcePath, and a segment equal to "/" is rejected before any network call.
     */
    public class ThumbnailDownloadThread extends Thread {
        String sourcePath;
        String destPath;

        public ThumbnailDownloadThread(String sourcePath, String destPath) {
            this.sourcePath = sourcePath;
            this.destPath = destPath;
        }

        @Override
        public void run() {
            String noteGuid = BrStorageServiceGeneric.firstPathSegment(sourcePath);
            if ("/".equals(noteGuid)) {
                listener.onThumbnailFailed(new Exception());
                return;
            }
            String userName = getStoredString("account_username_key");
            if ("".equals(userName)) {
                listener.onThumbnailFailed(new Exception());
                return;
            }
            try {
                if (urlPrefix == null) {
                    fetchUrlPrefix(userName);
                }
                // The thumbnail URL is the prefix followed by thm/note/, the note guid and .jpg.
                String fileUrl = urlPrefix + "thm/note/" + noteGuid + ".jpg";
                File file = new File(destPath);
                if (!file.delete()) {
                    AppLog.debug("EvernoteUtility", String.format("File(%s) delete failed!", file.getPath()));
                }
                if (!file.createNewFile()) {
                    AppLog.debug("EvernoteUtility", String.format("File(%s) create failed!", file.getPath()));
                }
                BufferedOutputStream streamToDisk =
                        new BufferedOutputStream(new FileOutputStream(file));
                // downloadThumbnail reports success or failure and closes streamToDisk.
                downloadThumbnail(fileUrl, streamToDisk, file);
            } catch (EDAMNotFoundException e) {
                listener.onThumbnailFailed(e);
            } catch (EDAMSystemException e) {
                listener.onThumbnailFailed(e);
            } catch (EDAMUserException e) {
                listener.onThumbnailFailed(e);
            } catch (TException e) {
                listener.onThumbnailFailed(e);
            } catch (IOException e) {
                listener.onThumbnailFailed(e);
            } catch (OutOfMemoryError e) {
                listener.onThumbnailFailed(new Exception());
            }
        }
    }

    /**
     * Sends a POST with the "auth" header from getAuthTokenFor and an empty form body. A 200
     * response is copied to bs in 1 KB chunks, and other codes report failure. Exceptions from
     * getAuthTokenFor propagate to the calling thread's handlers.
     */
    private void downloadThumbnail(final String url,
                                 final BufferedOutputStream bs,
                                 final File file) throws EDAMUserException, EDAMSystemException,
            EDAMNotFoundException, TException {
        byte[] byteBuf = new byte[1024];
        InputStream buf = null;
        HttpPost httpPost = new HttpPost(url);
        try {
            httpPost.setHeader("auth",
                    getAuthTokenFor(currentSession));
            ArrayList<NameValuePair> nameValuePairs =
                    new ArrayList<NameValuePair>();
            httpPost.setEntity(new UrlEncodedFormEntity(
                    nameValuePairs,
                    "UTF-8"));
            String host = httpPost.getURI().getHost();
            // A URL without a host is turned into UnsupportedEncodingException so that it reaches
            // the same failure callback as the other request errors.
            if (host == null) {
                throw new java.io.UnsupportedEncodingException();
            }
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpPost);
            int code = response.getStatusLine().getStatusCode();
            if (code == 200) {
                buf = response.getEntity().getContent();
                int size = 0;
                size = buf.read(byteBuf);
                while (size != -1) {
                    bs.write(byteBuf, 0, size);
                    size = buf.read(byteBuf);
                }
                // Interruption is checked only after the whole body has been copied. A cancelled
                // thumbnail therefore finishes writing but skips onThumbnailReady.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                } else {
                    listener.onThumbnailReady(file);
                }
            } else {
                // Non-200 failures are suppressed for interrupted threads.
                if (!Thread.currentThread().isInterrupted()) {
                    listener.onThumbnailFailed(new Exception());
                }
            }
        } catch (UnsupportedEncodingException e) {
            listener.onThumbnailFailed(e);
        } catch (ClientProtocolException e) {
            listener.onThumbnailFailed(e);
        } catch (IOException e) {
            listener.onThumbnailFailed(e);
        } catch (IllegalArgumentException e) {
            listener.onThumbnailFailed(e);
        } catch (OutOfMemoryError e) {
            listener.onThumbnailFailed(new Exception());
        } finally {
            // Runs on every path, so the caller's stream is always flushed and closed, along with
            // the response stream if it was opened.
            try {
                bs.flush();
                bs.close();
                if (buf != null) {
                    buf.close();
                }
            } catch (IOException e) {
                AppLog.error("EvernoteUtility","IOException e");
            }
        }
    }

    /**
     * Same request as downloadThumbnail, but results go to resourceListener and interruption is
     * checked before each 1 KB write. A cancelled download stops early and leaves a partial file
     * without a callback.
     */
    private void downloadResource(final String url,
                                 final BufferedOutputStream bs,
                                 final File file) throws EDAMUserException, EDAMSystemException,
            EDAMNotFoundException, TException {
        byte[] byteBuf = new byte[1024];
        InputStream buf = null;
        HttpPost httpPost = new HttpPost(url);
        try {
            httpPost.setHeader("auth",
                    getAuthTokenFor(currentSession));
            ArrayList<NameValuePair> nameValuePairs =
                    new ArrayList<NameValuePair>();
            httpPost.setEntity(new UrlEncodedFormEntity(
                    nameValuePairs,
                    "UTF-8"));
            String host = httpPost.getURI().getHost();
            if (host == null) {
                throw new java.io.UnsupportedEncodingException();
            }
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpPost);
            int code = response.getStatusLine().getStatusCode();
            if (code == 200) {
                buf = response.getEntity().getContent();
                int size = 0;
                size = buf.read(byteBuf);
                while (size != -1) {
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    bs.write(byteBuf, 0, size);
                    size = buf.read(byteBuf);
                }
                if (Thread.currentThread().isInterrupted()) {
                    return;
                } else {
                    resourceListener.onResourceDownloaded(file);
                }
            } else {
                // Unlike the thumbnail path, a non-200 status is reported even when the thread was
                // interrupted.
                resourceListener.onResourceDownloadError(new Exception());
            }
        } catch (UnsupportedEncodingException e) {
            resourceListener.onResourceDownloadError(e);
        } catch (ClientProtocolException e) {
            resourceListener.onResourceDownloadError(e);
        } catch (IOException e) {
            resourceListener.onResourceDownloadError(e);
        } catch (IllegalArgumentException e) {
            resourceListener.onResourceDownloadError(e);
        } catch (OutOfMemoryError e) {
            resourceListener.onResourceDownloadError(new Exception());
        } finally {
            try {
                bs.flush();
                bs.close();
                if (buf != null) {
                    buf.close();
                }
            } catch (IOException e) {
                AppLog.error("getResData","IO Exception");
            }
        }
    }

    /**
     * Fetches a note without content and reports its resource list. The guid parameter is the note
     * guid, while the token choice depends on useStoredToken and on linked state.
     */
    class NoteResourcesThread extends WorkerThread {
        public String noteGuid;
        public BrParcelable parcelable;

        public NoteResourcesThread(String guid) {
            parcelable = null;
            noteGuid = guid;
        }

        public NoteResourcesThread(String guid, BrParcelable parcel) {
            noteGuid = guid;
            parcelable = parcel;
        }

        @Override
        public void run() {
            try {
                // Rebuilds the clients and the personal token if any of them is missing.
                ensureClients();
                Note note = null;
                if (useStoredToken) {
                    // The stored-token branch authenticates with the shared-note link held in the
                    // outer noteGuid, not with this thread's guid.
                    note = noteStoreClient.getNote(getSharedAuthToken(EvernoteService.this.noteGuid),
                            noteGuid, false, false, false, false);
                } else {
                    // In a linked notebook with a parcel, this reconnects on every call using the
                    // parcel's note store URL and share key. connectSharedNotebook sets
                    // linkedNoteStoreClient and linkedAuthToken before getNote reads them.
                    if (inLinkedNotebook && (parcelable != null)) {
                        connectSharedNotebook(parcelable.mLinkedNotestoreUrl,
                                                  parcelable.mLinkedNoteShareKey);
                        note = linkedNoteStoreClient.getNote(linkedAuthToken,
                                noteGuid, false, false, false, false);
                    } else {
                        note = noteStoreClient.getNote(authToken,
                                noteGuid, false, false, false, false);
                    }
                }
                if (note == null) {
                    resourceListener.onResourceListError(new Exception());
                    return;
                }
                List<Resource> resources = note.getResources();
                resourceListener.onResourcesListed(resources);
            } catch (TTransportException e) {
                resourceListener.onResourceListError(e);
            } catch (EDAMUserException e) {
                resourceListener.onResourceListError(e);
            } catch (EDAMSystemException e) {
                resourceListener.onResourceListError(e);
            } catch (EDAMNotFoundException e) {
                resourceListener.onResourceListError(e);
            } catch (TException e) {
                resourceListener.onResourceListError(e);
            } catch (IllegalStateException e) {
                resourceListener.onResourceListError(e);
            } catch (OutOfMemoryError e) {
                resourceListener.onResourceListError(new Exception());
            }
        }
    }

    /**
     * Returns 101 without starting a thread when the guid or the session is missing. Otherwise it
     * returns 0, and the results arrive later on resourceListener.
     */
    public int fetchResources(String noteguid) {
        if ((noteguid == null) || (session == null)) {
            return 101;
        }
        (new NoteResourcesThread(noteguid)).start();
        return 0;
    }

    /**
     * Same as fetchResources, but the parcel enables the linked-notebook branch of
     * NoteResourcesThread.
     */
    public int fetchResourcesFor(String noteguid, BrParcelable parcel) {
        if ((noteguid == null) || (session == null)) {
            return 101;
        }
        (new NoteResourcesThread(noteguid, parcel)).start();
        return 0;
    }

    /**
     * Requests only the title, updated time, notebook guid and content length, which are the
     * fields that queryNotes and listNotesInFilter read.
     */
    private NotesMetadataResultSpec createMetadataSpec() {
        NotesMetadataResultSpec spec = new NotesMetadataResultSpec();
        spec.setIncludeTitle(true);
        spec.setIncludeUpdated(true);
        spec.setIncludeNotebookGuid(true);
        spec.setIncludeContentLength(true);
        return spec;
    }

    /**
     * A guid found in linkedNotebooks is paged through its shared note store with isLast true, so
     * that completion is flagged. Any other guid is searched in the personal note store.
     */
    private void browseNotebook(String guid, String path,
                                   String key, Map<String, String> names)
                                   throws EDAMUserException, EDAMSystemException,
                                   com.evernote.edam.error.EDAMNotFoundException, TException {
        LinkedNotebook notebook = linkedNotebooks.get(guid);
        if (notebook != null) {
            inLinkedNotebook = true;
            pageLinkedNotes(notebook, key, getSharedSession(notebook), true);
            return;
        }

        NoteFilter filter = buildNoteFilter(guid, key);
        browseFilteredNotes(filter, path, key, names);
    }

    /**
     * Lists one folder on a background thread. The constructor reads the session token on the
     * caller's thread. run builds missing clients and then lists either the root notebooks or the
     * notes under the path.
     */
    class ConnectThread extends WorkerThread {
        String path;

        public ConnectThread(String dir) {
            path = dir;
            authToken = session.getAuthToken();
        }

        public void setCancelled(boolean flg) {
            mCancelled = flg;
            AppLog.debug("EvernoteUtility", "for findbugs" + mCancelled);
        }

        @Override
        public void run() {
            if (authToken == null) {
                listener.onListingFailed(new Exception());
                return;
            }
            if ((userStoreClient == null) || (noteStoreClient == null)) {
                try {
                    userStoreClient = buildUserStoreClient(session);
                    noteStoreClient = createNoteStore(session);
                } catch (IllegalStateException e) {
                    listener.onListingFailed(e);
                } catch (TTransportException e) {
                    listener.onListingFailed(e);
                }
            }
            // populate file list
            if ((userStoreClient != null) && (noteStoreClient != null)) {
                if (!Thread.currentThread().isInterrupted()) {
                    // Only a path equal to the platform separator counts as the root. Any other
                    // path goes to listPath.
                    if (File.separator.equals(path)) {
                        listRootNotebooks();
                    } else {
                        listPath(path);
                    }
                }
            } else {
                // error in the connection
                listener.onListingFailed(new Exception());
            }
        }
    }   // end class ConnectThread

    /**
     * Lists linked notebooks first, followed by the user's own notebooks, and delivers them as one
     * folder listing. The combined count is stored under the path field set by startListingFrom.
     */
    private void listRootNotebooks() {
        List<CloudItem> items = new ArrayList<CloudItem>();
        List<CloudItem> linked = null;
        try {
            linked = listLinkedNotebooks(null, null, null);
            List<CloudItem> books = null;
            books = listNotebooks(null, null);
            items.addAll(linked);
            items.addAll(books);
            int count = items.size();
            // Stores the root item count under the path set by startListingFrom.
            notebookCounts.put(path, count);
            if (!Thread.currentThread().isInterrupted()) {
                listener.onFolderListed(items);
            }
        } catch (com.evernote.edam.error.EDAMUserException e) {
            listener.onListingFailed(e);
        } catch (com.evernote.edam.error.EDAMNotFoundException e) {
            listener.onListingFailed(e);
        } catch (com.evernote.edam.error.EDAMSystemException e) {
            listener.onListingFailed(e);
        } catch (com.evernote.thrift.TException e) {
            if (!Thread.currentThread().isInterrupted()) {
                // retried is set before the recursive call, so that call cannot retry again. A
                // failure that reaches the lines below resets the flag and is reported.
                if ((e.getMessage() != null) && (e.getMessage().indexOf("out of sequence response") != -1) && (!retried)) {
                    retried = true;
                    listRootNotebooks();
                    return;
                }
                retried = false;
                listener.onListingFailed(e);
            }
        } catch (OutOfMemoryError e) {
            listener.onListingFailed(new Exception());
        } catch (NetworkErrorException e) {
            listener.onListingFailed(e);
        }
    }

    /**
     * Per linked notebook state: the note store client, the share key and name, the notebook guid,
     * and the latest token with its expiration.
     */
    public final class SharedNotebookSession {
        private NoteStore.Client noteStoreClient = null;
        private long expiration = 0;
        private String shareName = null;
        private String shareKey = null;
        private String notebookGuid = null;
        private String token = "";

        public String refreshToken(String authToken) throws EDAMUserException, EDAMSystemException,
                EDAMNotFoundException, TException {
            // Reauthenticates to the shared notebook, on the session's own note store, only after
            // the stored expiration, and also publishes the new token as linkedAuthToken for later
            // linked calls.
            if (System.currentTimeMillis() >= expiration) {
                AuthenticationResult result =
                        noteStoreClient.authenticateToSharedNotebook(
                                shareKey, authToken);
                expiration = result.getExpiration();
                String token = result.getAuthenticationToken();
                linkedAuthToken = token;
                this.token = token;
            }
            return token;
        }
    }

    /**
     * Runs a keyword search. For the root path it first filters the notebook names and then pages
     * through the notes of every linked notebook. In every case it finally pages through the notes
     * under the first path segment via browseNotebook.
     */
    class ListNotebooksThread extends WorkerThread {
        String path = "";
        String keyword = null;
        Map<String, String> namesByGuid;

        public ListNotebooksThread(String path, String key) {
            namesByGuid = new HashMap<String, String>();
            this.path = path;
            keyword = key;
        }

        @Override
        public void run() {
            try {
                // Resetting here makes each search start with totals of 1 and fetched counts of 0,
                // so the first page is always requested.
                finished = false;
                resetCounters();
                String guid = BrStorageServiceGeneric.firstPathSegment(path);

                List<CloudItem> results = new ArrayList<CloudItem>();
                // See if we're looking for root notebooks.
                if ("/".equals(path)) {
                    List<LinkedNotebook> linkedNotebooks = new ArrayList<LinkedNotebook>();
                    // The list argument receives every linked notebook, including ones whose names
                    // do not match the keyword, so the note search covers all of them.
                    List<CloudItem> linked = listLinkedNotebooks(namesByGuid, keyword, linkedNotebooks);
                    List<CloudItem> notebooks = null;
                    notebooks = listNotebooks(namesByGuid, keyword);
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    results.addAll(linked);
                    results.addAll(notebooks);

                    // Matching notebooks are sent as one batch before any notes, and an empty
                    // batch is not sent.
                    if (results.size() != 0) {
                        listener.onSearchResults(results);
                    }
                    syncLinkedNotebooks(keyword, linkedNotebooks);
                }

                // List out the notes of the path
                if (!Thread.currentThread().isInterrupted()) {
                    browseNotebook(guid, path, keyword, namesByGuid);
                    namesByGuid.clear();
                }
            } catch (com.evernote.edam.error.EDAMUserException e) {
                listener.onSearchError(e);
            } catch (com.evernote.edam.error.EDAMSystemException e) {
                listener.onSearchError(e);
            } catch (com.evernote.edam.error.EDAMNotFoundException e) {
                listener.onSearchError(e);
            } catch (com.evernote.thrift.TException e) {
                if (!Thread.currentThread().isInterrupted()) {
                    listener.onSearchError(e);
                }
            } catch (OutOfMemoryError e) {
                listener.onSearchError(new Exception());
            } catch (NetworkErrorException e) {
                listener.onSearchError(e);
            }
        }
    }

    /**
     * Totals start at 1 and fetched counts at 0. listNotesInFilter and queryNotes add each page
     * size to the fetched counts.
     */
    private void resetCounters() {
        totalNotes = 1;
        fetchedNotes = 0;
        linkedTotalNotes = 1;
        linkedFetchedNotes = 0;
    }

    /**
     * Rebuilds the clients and re-reads the token whenever any of the three is missing.
     */
    private void ensureClients() throws TTransportException {
        if ((noteStoreClient == null) || (authToken == null) || (userStoreClient == null)) {
            authToken = session.getAuthToken();
            noteStoreClient = createNoteStore(session);
            userStoreClient = buildUserStoreClient(session);
        }
    }

    /**
     * Pages the notes of each linked notebook in turn with isLast false, stopping between
     * notebooks if the thread is interrupted.
     */
    private void syncLinkedNotebooks(String keyword,
                                    List<LinkedNotebook> linkedNotebooks)
            throws EDAMUserException, EDAMSystemException,
            com.evernote.edam.error.EDAMNotFoundException, TException {
        if ((linkedNotebooks == null) || (linkedNotebooks.size() == 0)) {
            return;
        }

        for (LinkedNotebook notebook : linkedNotebooks) {
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            pageLinkedNotes(notebook, keyword, getSharedSession(notebook), false);
        }
    }

    /**
     * Requests pages from the offset fetchedCount until the shared counters show that the server
     * total has been reached. It uses the cached session when one exists and a fresh connection
     * otherwise. For example, with a total of 600 the offsets are 0, 250 and 500, and the loop
     * ends once 600 notes are counted. Each page is delivered, even when the keyword filter leaves
     * it empty.
     */
    private void pageLinkedNotes(LinkedNotebook notebook, String keyword,
                                   SharedNotebookSession session, boolean isLast)
            throws EDAMUserException, EDAMSystemException,
            com.evernote.edam.error.EDAMNotFoundException, TException {
        int expectedCount = 1;
        int fetchedCount = 0;
        while (expectedCount > fetchedCount) {
            List<CloudItem> items = new ArrayList<CloudItem>();
            if (session == null) {
                List<CloudItem> notes = queryLinkedNotebook(notebook, keyword, fetchedCount);
                items.addAll(notes);
            } else {
                List<CloudItem> notes = queryLinkedSession(keyword,
                                                             session,
                                                             fetchedCount);
                items.addAll(notes);
            }
            expectedCount = linkedTotalNotes;
            fetchedCount = linkedFetchedNotes;
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            if (expectedCount <= fetchedCount) {
                // Only the last call (isLast true) marks the listing finished; syncLinkedNotebooks
                // passes false so that background paging of other linked notebooks never flags
                // completion.
                finished = isLast;
            }
            listener.onSearchResults(items);
        }
    }

    /**
     * Connects to the linked notebook's note store, caches a SharedNotebookSession under the
     * notebook guid, and queries one page of notes. Notes are filtered by the shared notebook's
     * guid on the owner's store, not by the linked notebook's guid.
     */
    public List<CloudItem> queryLinkedNotebook(LinkedNotebook notebook,
                                               String keyword, int index)
            throws EDAMUserException, EDAMSystemException,
            com.evernote.edam.error.EDAMNotFoundException, TException {
        List<CloudItem> items = new ArrayList<CloudItem>();
        AuthenticationResult result = null;
        try {
            result = connectSharedNotebook(notebook.getNoteStoreUrl(),
                                                     notebook.getShareKey());
        } catch (com.evernote.edam.error.EDAMNotFoundException exp) {
            // Only a missing shared notebook during a keyword search is skipped.
            if (keyword == null) {
                throw new com.evernote.edam.error.EDAMNotFoundException(exp);
            }
            if (!"SharedNotebook.id".equals(exp.getIdentifier())) {
                throw new com.evernote.edam.error.EDAMNotFoundException(exp);
            }
            return items;
        }

        SharedNotebook sharedNotebook =
            linkedNoteStoreClient.getSharedNotebookByAuth(linkedAuthToken);
        SharedNotebookSession session = new SharedNotebookSession();
        session.noteStoreClient = linkedNoteStoreClient;
        session.expiration = result.getExpiration();
        session.shareKey = notebook.getShareKey();
        session.shareName = notebook.getShareName();
        session.notebookGuid = notebook.getGuid();
        session.token = result.getAuthenticationToken();
        currentSession = session;
        sharedSessions.put(notebook.getGuid(), session);

        List<CloudItem> notes = queryNotes(keyword, notebook.getGuid(),
                                           notebook.getShareName(),
                                           sharedNotebook.getNotebookGuid(),
                                           index);
        items.addAll(notes);
        inLinkedNotebook = true;

        return items;
    }

    /**
     * Builds a Thrift binary client over HTTP to the given note store URL, using the session's
     * user agent and temp directory, and authenticates with the share key and the personal token.
     * It then makes this store and token the linked ones and creates a new current session without
     * a share name or notebook guid. That session is not cached in sharedSessions.
     */
    public AuthenticationResult connectSharedNotebook(final String url,
                                                      final String key)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        String userAgent = session.getClientFactory().getUserAgent();
        File tempDir = session.getClientFactory().getTempDir();
        TEvernoteHttpClient client = new TEvernoteHttpClient(url,
                                                             userAgent, tempDir);
        TBinaryProtocol protocol = new TBinaryProtocol(client);
        NoteStore.Client linkedNotesStore = new NoteStore.Client(protocol,
                                                                protocol);
        linkedNoteStoreClient = linkedNotesStore;
        AuthenticationResult result =
            linkedNotesStore.authenticateToSharedNotebook(key, authToken);
        String token = result.getAuthenticationToken();
        linkedAuthToken = token;
        currentSession = new SharedNotebookSession();
        currentSession.expiration = result.getExpiration();
        currentSession.noteStoreClient = linkedNotesStore;
        currentSession.shareKey = key;
        currentSession.token = token;
        return result;
    }

    /**
     * Reuses a cached session. Its token is refreshed only if expired, and the session becomes
     * current, so later downloads authenticate against the same notebook.
     */
    public List<CloudItem> queryLinkedSession(String keyword,
                                              SharedNotebookSession session,
                                              int index)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        NoteStore.Client client = session.noteStoreClient;
        String auth = session.refreshToken(authToken);
        linkedNoteStoreClient = client;
        linkedAuthToken = auth;
        currentSession = session;

        SharedNotebook sharedNotebook =
            client.getSharedNotebookByAuth(auth);
        List<CloudItem> items = new ArrayList<CloudItem>();

        List<CloudItem> notes = queryNotes(keyword, session.notebookGuid,
                                           session.shareName,
                                           sharedNotebook.getNotebookGuid(),
                                           index);
        items.addAll(notes);
        inLinkedNotebook = true;

        return items;
    }

    /**
     * Returns null when no session has been cached for the notebook's guid, which sends callers to
     * queryLinkedNotebook instead.
     */
    private SharedNotebookSession getSharedSession(LinkedNotebook notebook) {
        if (sharedSessions == null) {
            return null;
        }
        return sharedSessions.get(notebook.getGuid());
    }

    /**
     * Fetches up to 250 notes from the linked store starting at index. Callers pass the linked
     * notebook guid as url, and it is combined with shareName into mimeType. The page size is
     * added to linkedFetchedNotes before keyword filtering, so paging counts notes returned by the
     * server rather than items kept.
     */
    private List<CloudItem> queryNotes(String filter, String url,
                                      String shareName, String notebookGuid, int index)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        NoteFilter nfilter = buildNoteFilter(notebookGuid, filter);
        NotesMetadataResultSpec spec = createMetadataSpec();
        List<CloudItem> cloudItems = new ArrayList<CloudItem>();
        NotesMetadataList list =
                linkedNoteStoreClient.findNotesMetadata(linkedAuthToken,
                                                        nfilter, index, 250, spec);
        linkedTotalNotes = list.getTotalNotes();
        linkedFetchedNotes += list.getNotesSize();
        int count = list.getTotalNotes();
        if (filter == null) {
            // Only non-search listings record a count, keyed by the path field rather than by this
            // notebook.
            notebookCounts.put(path, count);
        }
        for (NoteMetadata note : list.getNotes()) {
            CloudItem item = new CloudItem();
            item.title = note.getGuid() + File.separator
                             + note.getTitle() + ".note";
            item.directory = false;
            String timestamp = formatTimestamp(note.getUpdated());
            item.path = timestamp;
            // On top of the server's word search, titles must contain the keyword as a
            // case-insensitive substring. Notes that fail this check are dropped.
            if (filter != null) {
                String a = filter.toLowerCase();
                String b = note.getTitle().toLowerCase();
                if (-1 == b.indexOf(a)) {
                    continue;
                }
            }
            item.mimeType = url + File.separator + shareName;
            item.size = note.getContentLength();
            cloudItems.add(item);
        }
        return cloudItems;
    }

    /**
     * Delivers one page, starting at startIndex, of the notes in the folder named by the first
     * path segment. Linked notebooks go through a cached or newly created shared session. Any
     * other id is searched in the personal note store after linked state and currentSession are
     * cleared.
     */
    private void listPath(String path) {
        String id = BrStorageServiceGeneric.firstPathSegment(path);
        List<CloudItem> res = new ArrayList<CloudItem>();
        LinkedNotebook linkedNotebook = linkedNotebooks.get(id);
        try {
            List<CloudItem> p;
            if ((linkedNotebook != null) && (!File.separator.equals(id))) {
                inLinkedNotebook = true;
                SharedNotebookSession session = getSharedSession(linkedNotebook);
                if (session == null) {
                    p = queryLinkedNotebook(linkedNotebook, null, startIndex);
                } else {
                    p = queryLinkedSession(null, session, startIndex);
                }
            } else {
                inLinkedNotebook = false;
                currentSession = null;
                NoteFilter filter = buildNoteFilter(id, null);
                p = listNotesInFilter(filter, path, null, null, startIndex);
            }
            res.addAll(p);
            if (!Thread.currentThread().isInterrupted()) {
                listener.onFolderListed(res);
            }
        } catch (com.evernote.edam.error.EDAMUserException e) {
            listener.onListingFailed(e);
        } catch (com.evernote.edam.error.EDAMSystemException e) {
            listener.onListingFailed(e);
        } catch (com.evernote.edam.error.EDAMNotFoundException e) {
            if (!Thread.currentThread().isInterrupted()) {
                listener.onListingFailed(e);
            }
        } catch (com.evernote.thrift.TException e) {
            if (!Thread.currentThread().isInterrupted()) {
                listener.onListingFailed(e);
            }
        } catch (OutOfMemoryError e) {
            listener.onListingFailed(new Exception());
        }
    }

    /**
     * Pages through personal notes. Each page starts at the running total of notes received, which
     * listNotesInFilter updates. For example, with 300 notes the first page at offset 0 returns
     * 250, the second at offset 250 returns 50, the fetched count reaches 300, finished becomes
     * true and the loop ends.
     */
    private void browseFilteredNotes(NoteFilter filter, String path,
                                   String key, Map<String, String> names)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        int expectedCount = 1;
        int fetchCount = 0;
        while (expectedCount > fetchCount) {
            List<CloudItem> items =
                   listNotesInFilter(filter, path, key, names, fetchCount);
            expectedCount = totalNotes;
            fetchCount = fetchedNotes;
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            if (expectedCount <= fetchCount) {
                finished = true;
            }
            listener.onSearchResults(items);
        }
    }

    /**
     * Requires the note store client and the token, and throws NetworkErrorException otherwise. It
     * rebuilds the linked-notebook map from the full server list before filtering, so every linked
     * notebook can still be browsed when it does not match the filter. The names map gets only
     * matching notebooks.
     */
    private List<CloudItem> listLinkedNotebooks(Map<String, String> names,
                                       String filter,
                                       List<LinkedNotebook> linkedNotebooks)
                                      throws NetworkErrorException, EDAMUserException,
                                      EDAMSystemException, EDAMNotFoundException,
                                     com.evernote.thrift.TException {
        if ((noteStoreClient == null) || (authToken == null)) {
            throw new NetworkErrorException();
        }
        List<CloudItem> cloudItems = new ArrayList<CloudItem>();
        this.linkedNotebooks.clear();
        List<LinkedNotebook> nbs =
                noteStoreClient.listLinkedNotebooks(authToken);
        if (linkedNotebooks != null) {
            linkedNotebooks.addAll(nbs);
        }
        if (nbs == null) {
            throw new com.evernote.thrift.TException();
        }
        for (LinkedNotebook notebook : nbs) {
            CloudItem item = new CloudItem();
            item.id = notebook.getShareName();
            String path = notebook.getGuid() + File.separator
                             + notebook.getShareName();
            item.title = path;
            item.directory = true;
            // Every linked notebook item carries this fixed mimeType string.
            item.mimeType = "124ba75593ce4caeabf7fa225860f0e6";
            this.linkedNotebooks.put(notebook.getGuid(), notebook);
            if (!matchesFilter(notebook.getShareName(), filter)) {
                continue;
            }
            cloudItems.add(item);
            if (names != null) {
                names.put(notebook.getGuid(), notebook.getShareName());
            }
        }
        return cloudItems;
    }

    /**
     * A null name never matches, and a null filter matches every non-null name. Otherwise the test
     * is a case-insensitive substring check, so "Work" matches the filter "or".
     */
    private boolean matchesFilter(String name, String filter) {
        if (name == null) {
            return false;
        }
        if (filter != null) {
            String a = filter.toLowerCase();
            String b = name.toLowerCase();
            if (-1 == b.indexOf(a)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike listLinkedNotebooks, the names map receives every notebook, including those filtered
     * out, so notes found later in any notebook can be labelled with its name.
     */
    private List<CloudItem> listNotebooks(Map<String, String> names,
                                        String filter)
                                        throws EDAMUserException, EDAMSystemException,
                                        EDAMNotFoundException,
                                        com.evernote.thrift.TException {
        List<CloudItem> cloudItems = new ArrayList<CloudItem>();
        List<Notebook> nbs = noteStoreClient.listNotebooks(authToken);
        if (nbs == null) {
            throw new com.evernote.thrift.TException();
        }
        for (Notebook notebook : nbs) {
            CloudItem item = new CloudItem();
            String path = notebook.getGuid() + File.separator
                             + notebook.getName();
            item.title = path;
            item.directory = true;

            if (names != null) {
                names.put(notebook.getGuid(), notebook.getName());
            }

            if (!matchesFilter(notebook.getName(), filter)) {
                continue;
            }
            cloudItems.add(item);
        }
        return cloudItems;
    }

    /**
     * Fetches up to 250 personal notes from the given index, updates totalNotes and adds the page
     * size to fetchedNotes, then builds one item per note that passes the keyword check. Each
     * item's title is "guid/title.note", its path holds the formatted updated time, and its
     * mimeType holds the notebook guid and name.
     */
    private List<CloudItem> listNotesInFilter(NoteFilter filter,
                                              String path, String key,
                                              Map<String,
                                              String> names, int index)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        NotesMetadataResultSpec spec = createMetadataSpec();
        List<CloudItem> cloudItems = new ArrayList<CloudItem>();
        NotesMetadataList notes = noteStoreClient.findNotesMetadata(authToken,
                                                      filter, index, 250, spec);
        int count = notes.getTotalNotes();
        // Stores the total under the path last set by startListingFrom, not the path argument, so
        // getFolderStatus reads it by that key.
        if (key == null) {
            notebookCounts.put(this.path, count);
        }
        totalNotes = notes.getTotalNotes();
        fetchedNotes += notes.getNotesSize();
        for (NoteMetadata note : notes.getNotes()) {
            CloudItem item = new CloudItem();
            if (key != null) {
                String a = key.toLowerCase();
                String b = note.getTitle().toLowerCase();
                if (-1 == b.indexOf(a)) {
                    continue;
                }
            }
            item.id = note.getTitle();
            item.title = note.getGuid() + File.separator
                            + note.getTitle() + ".note";
            item.directory = false;
            String timestamp = formatTimestamp(note.getUpdated());
            item.path = timestamp;
            String name = "";
            // At the root, the notebook name comes from the names map. Elsewhere it is the last
            // segment of the browsed path.
            if ("/".equals(path) && (names != null)) {
                name = names.get(note.getNotebookGuid());
            } else {
                name = BrStorageServiceGeneric.lastSegment(path);
            }
            item.mimeType = note.getNotebookGuid() + File.separator + name;
            item.size = note.getContentLength();
            cloudItems.add(item);
        }
        return cloudItems;
    }

    /**
     * Sorts by updated time, newest first. A title becomes a wildcard word search, so "plan"
     * becomes "*plan*". A guid equal to the platform separator leaves the filter without a
     * notebook, which searches every notebook.
     */
    private NoteFilter buildNoteFilter(String guid, String title) {
        NoteFilter filter = new NoteFilter();
        filter.setOrder(NoteSortOrder.UPDATED.getValue());
        if (title != null) {
            String words = "*" + title + "*";
            filter.setWords(words);
        }
        filter.setAscending(false);
        if (!File.separator.equals(guid)) {
            filter.setNotebookGuid(guid);
        }
        return filter;
    }

    /**
     * Linked state wins over the stored shared-note token, which wins over the personal token. In
     * a linked notebook without a session it throws TException.
     */
    private String getAuthTokenFor(SharedNotebookSession session)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        String ret = null;
        if (inLinkedNotebook) {
            if (session == null) {
                throw new com.evernote.thrift.TException();
            }
            ret = session.refreshToken(authToken);
        } else if (useStoredToken) {
            ret = getSharedAuthToken(noteGuid);
        } else {
            ret = authToken;
        }
        return ret;
    }

    /**
     * Parses the note guid from the link and fetches the note with content only, using the
     * shared-note token.
     */
    public Note getSharedNote(String key)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        String guid = BrStorageServiceGeneric.getGuidFromUrl(key);
        // Refreshes cachedToken if expired or issued for another note; the return value is ignored
        // because the field is read directly below.
        getSharedAuthToken(key);
        return noteStoreClient.getNote(cachedToken, guid,
                true, false, false, false);
    }

    /**
     * In linked state this dereferences currentSession, so a current session must have been set by
     * a linked query or by selectNotebook.
     */
    private NoteStore.Client getActiveNoteStore() {
        NoteStore.Client client = null;
        if (inLinkedNotebook) {
            client = currentSession.noteStoreClient;
        } else {
            client = noteStoreClient;
        }
        return client;
    }

    /**
     * Authenticates to a single shared note with the guid and share key parsed from the link, plus
     * the personal token.
     */
    private String getSharedAuthToken(String path)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        // The shared note token is reused for the same note link until its expiration time in
        // milliseconds passes; tokenExpiration starts at 0 so the first call always authenticates.
        if (System.currentTimeMillis() >= tokenExpiration || !path.equals(cachedTokenPath)) {
            String guid = BrStorageServiceGeneric.getGuidFromUrl(path);
            String shareKey = BrStorageServiceGeneric.getNoteSharedKey(path);
            AuthenticationResult result =
                    noteStoreClient.authenticateToSharedNote(guid,
                            shareKey, authToken);
            String tempToken = result.getAuthenticationToken();
            tokenExpiration = result.getExpiration();
            cachedToken = tempToken;
            cachedTokenPath = path;
        }
        return cachedToken;
    }

    /**
     * Writes a note's content to the stream opened by startDownload and reports to listener. The
     * streams are fields so that stopDownload can flush and close them from the caller's thread.
     */
    class DownloadNoteThread extends WorkerThread {

        String path;

        OutputStream outputStream;

        BufferedOutputStream bufferedStream = null;

        public DownloadNoteThread(String path, OutputStream os) {
            this.path = path;
            this.outputStream = os;
        }

        @Override
        public void run() {
            String inputStr;

            String guid = BrStorageServiceGeneric.firstPathSegment(path);
            bufferedStream = new BufferedOutputStream(outputStream);
            byte[] byteBuf = new byte[1024];
            InputStream buf = null;
            try {

                // The token and the note store are chosen together, so a note in a linked notebook
                // is fetched from that notebook's shared store.
                String token = getAuthTokenFor(currentSession);
                Note note = getActiveNoteStore().getNote(token, guid,
                                        true, false, false, false);

                // A note that is not active is reported as not found rather than written.
                if (!note.isActive()) {
                    throw new com.evernote.edam.error.EDAMNotFoundException();
                }

                currentNote = note;
                inputStr = note.getContent();
                List<Resource> resources = note.getResources();
                cacheResourceSizes(resources);
                // The content is encoded with the platform default charset and copied in 1 KB
                // chunks.
                buf = new ByteArrayInputStream(inputStr.getBytes(Charset.defaultCharset()));
                int size = 0;
                size = buf.read(byteBuf);
                while (size != -1) {
                    // An interrupt stops writing without calling onFileDownloadFinished; the
                    // finally block still closes both streams.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    bufferedStream.write(byteBuf, 0, size);
                    size = buf.read(byteBuf);
                }
                listener.onFileDownloadFinished();
            } catch (com.evernote.edam.error.EDAMUserException e) {
                listener.onFileDownloadFailed(e);
            } catch (com.evernote.edam.error.EDAMSystemException e) {
                listener.onFileDownloadFailed(e);
            } catch (com.evernote.edam.error.EDAMNotFoundException e) {
                listener.onFileDownloadFailed(e);
            } catch (com.evernote.thrift.TException e) {
                if (!Thread.currentThread().isInterrupted()) {
                    listener.onFileDownloadFailed(e);
                }
            } catch (java.io.IOException ie) {
                listener.onFileDownloadFailed(ie);
            } catch (OutOfMemoryError e) {
                listener.onFileDownloadFailed(new Exception());
            } finally {
                closeStreams(buf);
            }
        }

        /**
         * Flushes and closes the buffered stream and the underlying one, then the source. An
         * IOException is only logged.
         */
        private void closeStreams(InputStream buf) {
            try {
                bufferedStream.flush();
                outputStream.flush();
                bufferedStream.close();
                outputStream.close();
                if (buf != null) {
                    buf.close();
                }
            } catch (IOException e) {
                AppLog.error("DownloadNoteThread","IOException");
            }
        }
    }

    /**
     * @see CloudService#startDownload(String remotePath, String localPath)
     *
     * @return 0=success
     *         1=could not create local file
     *         2=file not found error
     *
     */
    @Override
    public int startDownload(String path, String dest) {
        // A null path or destination returns 2. The createNewFile result is ignored, so an
        // existing file is reused, and FileOutputStream truncates it.
        if ((path == null) || (dest == null)) {
            return 2;
        }
        File dnFile = new File(dest);
        OutputStream fos = null;
        try {
            dnFile.createNewFile();
        } catch (IOException e) {
            return 1;
        }
        try {

            fos = new FileOutputStream(dnFile);
        } catch (FileNotFoundException e) {
            return 2;
        }
        DownloadNoteThread downloadNoteTh = new DownloadNoteThread(path, fos);
        downloadNoteTh.start();
        downloadThread = downloadNoteTh;
        return 0;
    }

    /**
     * @see CloudService#startThumbnailDownload(String remotePath, String localPath)
     */
    @Override
    public int startThumbnailDownload(String path, String dest) {
        // Returns 1 for a null argument, otherwise starts the thread and returns 0. The outcome
        // arrives through the thumbnail callbacks.
        if ((path == null) || (dest == null)) {
            return 1;
        }
        ThumbnailDownloadThread target = new ThumbnailDownloadThread(path, dest);
        target.start();
        thumbnailThread = target;
        return 0;
    }

    /**
     * @see CloudService#startListing(String path)
     */
    @Override
    public int startListing(String path) {
        // Does not set the path field or startIndex. Callers that rely on counts or paging use
        // startListingFrom, which sets both and then calls this.
        if (path == null) {
            return 1;
        }
        ConnectThread connTh = new ConnectThread(path);
        connTh.start();
        connectThread = connTh;
        return 0;
    }

    /**
     * @see CloudService#startSearch(String path, String query)
     */
    @Override
    public int startSearch(String cmd, String name) {
        // cmd is the path to search under and name is the keyword. A null for either returns 1.
        if ((cmd == null) || (name == null)) {
            return 1;
        }
        ListNotebooksThread lstTh = new ListNotebooksThread(cmd, name);
        lstTh.start();
        listThread = lstTh;
        return 0;
    }

    /**
     * @see CloudService#stopSearch()
     */
    @Override
    public void stopSearch() {
        // An existing reference is cleared whether or not the thread was still running.
        if (listThread != null) {
            if (listThread.isAlive()) {
                listThread.interrupt();
                listThread.mCancelled = true;
            }
        } else {
            return;
        }
        listThread = null;
    }

    /**
     * @see CloudService#stopListing()
     */
    @Override
    public void stopListing() {
        if (connectThread != null) {
            if (connectThread.isAlive()) {
                connectThread.interrupt();
                connectThread.setCancelled(true);
            }
        } else {
            return;
        }
        connectThread = null;
    }

    /**
     * @see CloudService#requestAccountName()
     */
    @Override
    public void requestAccountName() {
        // A missing token signs out and reports an EDAMUserException. A missing username signs out
        // and reports a plain Exception. signOut's own callback fires before the error in both
        // cases.
        String userName = getStoredString("account_username_key");
        String token = getAccessToken();
        if ((token == null) || "".equals(token)) {
            signOut(activity);
            listener.onAccountNameError(new EDAMUserException());
        } else {
            if ((userName == null) || "".equals(userName)) {
                signOut(activity);
                listener.onAccountNameError(new Exception());
            } else {
                listener.onAccountNameReceived(userName);
            }
        }
    }

    /**
     * @see CloudService#getItemCount(String path)
     */
    @Override
    public int getItemCount(String folder) {
        // Unknown paths return 0, so a count is available only after a listing has stored one
        // under that path.
        Object res = notebookCounts.get(folder);
        if (res == null) {
            return 0;
        }
        return Integer.parseInt(res.toString());
    }

    /**
     * The item bytes are only checked for null and are not passed to the thread. Any null argument
     * returns 2006.
     */
    public int startResourceDownload(String resId, byte[] item, String filePath) {
        if ((resId == null) || (item == null) || (filePath == null)) {
            return 2006;
        }
        ResourceDownloadThread resourceTh = new ResourceDownloadThread(resId, filePath);
        resourceTh.start();
        this.resourceThread = resourceTh;
        return 0;
    }

    /**
     * Appends ".png" to the target, so "/cache/abc" is saved as "/cache/abc.png". A null argument
     * returns 102.
     */
    public int startImageThumbnail(final String resourceId, final String filePath) {
        if (resourceId == null || filePath == null) {
            return 102;
        }
        String savePath = filePath + ".png";
        ImageDownloadThread imgTh = new ImageDownloadThread(resourceId, savePath);
        imgTh.start();
        imageThread = imgTh;
        return 0;
    }

    /**
     * Interrupts the thread and flushes and closes its stream from the caller's thread. The thread
     * reference is kept.
     */
    public void stopImageThumbnail() {
        if (imageThread != null && imageThread.isAlive()) {
            imageThread.interrupt();
            try {
                if (imageThread.outStream != null) {
                    imageThread.outStream.flush();
                    imageThread.outStream.close();
                }
            } catch (IOException e) {
                AppLog.error("stopImageThumbnail","mImgThumbThread.mBufStr.flush()");
            }
        }
    }

    /**
     * Leaves useStoredToken set after the download, so later getAuthTokenFor calls outside linked
     * notebooks keep using the shared-note token until clearSharedToken runs.
     */
    public void startNoteDownload(String noteId, String filePath) {
        useStoredToken = true;
        NoteDownloadThread noteTh = new NoteDownloadThread(noteId, filePath);
        noteTh.start();
        noteThread = noteTh;
    }

    /**
     * For a linked guid this records the share key and note store URL in the parcelable. The final
     * linked state depends only on whether a session is cached for the guid, so a linked notebook
     * not yet queried ends with inLinkedNotebook false.
     */
    public void selectNotebook(final String guid) {

        LinkedNotebook linkedNotebook = linkedNotebooks.get(guid);
        if (linkedNotebook != null) {
            parcelable.mLinkedNoteShareKey = linkedNotebook.getShareKey();
            parcelable.mLinkedNotestoreUrl = linkedNotebook.getNoteStoreUrl();
            inLinkedNotebook = true;
        }
        currentSession = sharedSessions.get(guid);
        if (currentSession == null) {
            inLinkedNotebook = false;
        } else {
            inLinkedNotebook = true;
        }
    }

    public void setResourceListener(DownloadCallback listener) {
        resourceListener = listener;
    }

    public void clearSharedToken() {
        useStoredToken = false;
        noteGuid = "";
    }

    public void stopResourceDownload() {
        if (resourceThread == null) {
            return;
        }
        if (resourceThread.isAlive()) {
            resourceThread.interrupt();
            resourceThread.mCancelled = true;
        }
        resourceThread = null;
    }

    public void stopNoteDownload() {
        if (noteThread == null) {
            return;
        }
        if (noteThread.isAlive()) {
            noteThread.interrupt();
            noteThread.mCancelled = true;
        }
        noteThread = null;
    }

    /**
     * Empties only the share key and URL. The linked flag and the current session are left as they
     * are.
     */
    public void clearLinkedInfo() {
        parcelable.mLinkedNoteShareKey = "";
        parcelable.mLinkedNotestoreUrl = "";
    }

    /**
     * Encrypts a non-empty stored token in place with the same alias as saveAccessToken. An empty
     * value is left unchanged.
     */
    public static void migrateAccessToken(Context context) {
        SharedPreferences sharedPref;
        sharedPref = context.getSharedPreferences("evernote_utility_shared_pref", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            String accessToken = sharedPref.getString("evernote_access_token", "");
            boolean isEncrypted = accessToken.equals("") ? true : false;
            if (!isEncrypted) {
                accessToken = RsaKeyStoreHelper.encrypt(accessToken, "com.obvovan.mfc.brprint.cloudservice.token");
                sharedPref.edit().putString("evernote_access_token", accessToken).apply();
            }
        }
    }
    /**
     * @see CloudService#authenticate2(String consumerKey, String consumerSecret, Activity view)
     */
    @Override
    public boolean authenticate2(String consumerKey, String consumerSecret, Activity view) {
        // Replaces the session using the given keys. It returns true only when a username and a
        // token are both stored and the session reports being logged in.
        session = EvernoteSession.getInstance(context,
                consumerKey,
                consumerSecret,
                SERVICE, false);
        String userName = "";
        userName = getStoredString("account_username_key");
        String accessToken = "";
        accessToken = getAccessToken();
        if (!"".equals(userName) && !"".equals(accessToken)) {
            return session.isLoggedIn();
        }
        return false;
    }

    /**
     * @see CloudService#login(String id, String name, Activity view)
     */
    @Override
    public void login(String id, String name, Activity view) {
        // Starts the SDK's authentication flow from the stored activity, not the view argument.
        // IllegalArgumentException from getInstance is reported as status code 2007.
        try {
            session = EvernoteSession.getInstance(context,
                    "YOUR_CONSUMER_KEY",
                    "YOUR_CONSUMER_SECRET",
                    SERVICE, false);
            session.authenticate(activity);
        } catch (IllegalArgumentException e) {
            listener.onStatusCode(2007);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * @see CloudService#startListingFrom(String path, int offset)
     */
    @Override
    public int startListingFrom(String path, int index) {
        // Sets the offset for listPath, the counts key, and the personal fetched counter before
        // starting a listing. It returns 0 even when startListing rejects a null path.
        startIndex = index;
        this.path = path;
        fetchedNotes = index;
        startListing(path);
        return 0;
    }

    public BrParcelable getParcelable() {
        return parcelable;
    }
}
