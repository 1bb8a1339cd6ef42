/*
 * Lets the user browse one cloud storage account chosen by serviceType, search it, and open a
 * picked file, in either a list or a grid that share one adapter. Folder listings, searches,
 * downloads and thumbnails are requested from a CloudService, and the results come back through
 * the callback methods of this class, which post their UI work to uiHandler. currentItems backs
 * the adapter; unfilteredItems keeps the last folder listing so it can be shown again after a
 * search; per-path scroll states let a folder reopen where it was left. Start-up runs in a fixed
 * order: permissions, initializeSession (intent extras, toolbar, service), then startBrowsing or
 * sign-in first. A downloaded file is handed to a preview activity, and thumbnails for visible
 * images are fetched one after another, each callback asking for the next.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice;

import static validation.Checks.requireNonNull;

import adapter.FileListAdapter;
import dropbox.session.DropboxService;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvovan.mfc.brprint.PermissionHelper;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.MimeTypes;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.PrintFunc;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudFileBrowser;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudFileItem;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudItem;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudService;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudServiceCallback;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudStorageErrorGeneric;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.FolderItem;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.MimeMap;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.evernote.EvernotePrePreviewActivity;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive.GoogleDriveService;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive.GoogleOAuthActivity;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.print.ExcelSheetSelectActivity;
import com.obvovan.mfc.brprint.v2.ui.print.PrintPreviewActivity;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.evernote.edam.error.EDAMSystemException;
import evernote.EvernoteService;
import app.onedrive.OneDriveStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

/**
 * Serves as the CloudService callback, the scroll listener of both the list and the grid, and the
 * click and cancel listener of its own dialogs, so every result from the service or a dialog
 * arrives in a method of this class.
 */
@AndroidLayout(2131361949)
public class CloudFileExplorerActivity extends ActivityBase implements CloudServiceCallback, AbsListView.OnScrollListener, AlertDialogFragment.ItemClickListener, ProgressDialogFragment.CancelCallback {

    public final static String LOG_TAG =
            "tag" + CloudFileExplorerActivity.class.getSimpleName();

    /**
     * Each dialog tag has the simple class name appended; onItemClick2 and onCancelled2 tell
     * dialogs apart only by comparing tags, so every tag must stay distinct.
     */
    public static final String DOWNLOAD_PROGRESS_TAG =
            "download.progress.tag" + CloudFileExplorerActivity.class.getSimpleName();

    public static final String LIST_PROGRESS_TAG =
            "listfile.progress.tag" + CloudFileExplorerActivity.class.getSimpleName();

    public static final String ERROR_DIALOG_TAG =
            "error.dialog" + CloudFileExplorerActivity.class.getSimpleName();

    public static final String ERROR_INTERNAL_DIALOG_TAG =
            "error.internal.dialog.tag" + CloudFileExplorerActivity.class.getSimpleName();

    public static final String ERROR_AUTH_DIALOG_TAG =
            "error.auth.dialog" + CloudFileExplorerActivity.class.getSimpleName();

    public static final String ERROR_FOLDER_DELETE_DIALOG_TAG =
            "error.folder.delete.dialog.tag" + CloudFileExplorerActivity.class.getSimpleName();

    /**
     * Starting value of several path and directory fields until real values are set: startBrowsing
     * sets the paths to "/", and readIntentExtras or initCloudService set the directories.
     */
    public final static String DEFAULT_PATH_TAG =
            "default.path" + CloudFileExplorerActivity.class.getSimpleName();

    /**
     * Preferences file that saveListModePreference and loadListModePreference use to keep the
     * grid-or-list choice across launches.
     */
    private static final String PREFS_NAME =
            "shared.prefs.cloudfileexplorer" + CloudFileExplorerActivity.class.getSimpleName();

    /**
     * Stores a boolean that is true for grid mode; a missing key reads as list mode.
     */
    private static final String PREFS_LAYOUT_MODE_KEY =
            "shared.prefs.layout.mode" + CloudFileExplorerActivity.class.getSimpleName();

    private static final String PREFS_NEED_CHECK_DEVICE_KEY =
            "isNeedToCheckDevice" + CloudFileExplorerActivity.class.getSimpleName();

    public static final String SEARCH_DEFAULT_KEYWORD =
            "search.defalut.keyword" + CloudFileExplorerActivity.class.getSimpleName();

    /**
     * Static, so every instance of this activity shares the time of the last tap that isDoubleTap
     * saw.
     */
    private static long lastClickTime = 0;

    private Drawable normalBackground;

    private ImageButton searchButton;

    private EditText searchField;

    private LinearLayout searchBoxLayout;

    private LinearLayout searchHintLayout;

    private TextView searchHintText;

    private TextView titleText;

    private Drawable activeBackground;

    /**
     * Overwritten in setupToolbar before the search button is drawn.
     */
    private int normalBackgroundRes = 2131165396;

    private int activeBackgroundRes = 2131165367;

    /**
     * currentPath is compared with this to decide whether the top level is being shown;
     * resetToBrowseMode also copies it into pendingFolderName.
     */
    private String rootPath = "";

    /**
     * The same list instance is handed to FileListAdapter in startBrowsing, so any change to it
     * must be followed by notifyDataSetChanged or updateListView before the views show it.
     */
    private List<CloudFileItem> currentItems = new ArrayList<CloudFileItem>();

    /**
     * Holds the entries of the most recent folder listing exactly as the service delivered them,
     * before they are turned into CloudFileItems.
     */
    private List<CloudItem> rawEntries = new ArrayList<CloudItem>();

    /**
     * Final because CloudFileBrowser gets this instance in startBrowsing and fills it during a
     * type 2 search; it is cleared before each new fetch, and the success callback reads it.
     */
    private final List<CloudItem> taskResults = new ArrayList<CloudItem>();

    private CloudFileBrowser listTask;

    private InputMethodManager inputMethodManager;

    /**
     * Copy of the last folder listing, which restoreCachedList and the search text watcher put
     * back into currentItems when a search ends or its text is cleared.
     */
    private List<CloudFileItem> unfilteredItems = new ArrayList<CloudFileItem>();

    /**
     * False while the search box is open; set back to true only by resetToBrowseMode.
     */
    private boolean notSearching = true;

    /**
     * Visible files whose cached thumbnail is missing or empty, in screen order; downloads go
     * through it one at a time, with thumbnailIndex pointing at the current one.
     */
    private List<CloudFileItem> pendingThumbnails = new ArrayList<CloudFileItem>();

    /**
     * Saved grid scroll states, keyed the way saveScrollState chooses for the service type; each
     * entry is removed once it has been restored.
     */
    private Map<String, Parcelable> gridScrollStates = new HashMap<String, Parcelable>();

    private Map<String, Parcelable> listScrollStates = new HashMap<String, Parcelable>();

    /**
     * Decides which view shows the items; search results always switch it to false, and
     * loadListModePreference reloads the saved value afterwards.
     */
    private boolean gridMode = false;

    private boolean listMode = true;

    /**
     * True when the next search result should replace the list instead of being appended; for type
     * 3 it follows the service's paging state.
     */
    private boolean firstPage = true;

    /**
     * True while a further page of a type 3 listing is being fetched; that page is appended to
     * currentItems, not put in its place.
     */
    private boolean loadingMore = false;

    /**
     * True when the search button shows its normal background and a search action may start a new
     * request.
     */
    private boolean searchIdle = true;

    /**
     * Set by loadPathFromServer and cleared by every listing result, failure or cancel; while
     * true, new listing requests are dropped.
     */
    private boolean listing = false;

    /**
     * Cleared while the user scrolls and set again once a list is shown; onScroll collects
     * thumbnails only while it is true.
     */
    private boolean listLoaded = false;

    /**
     * Set when the download progress dialog is cancelled so that a late finish or failure callback
     * neither opens the file nor shows an error.
     */
    private boolean downloadCancelled = false;

    /**
     * Created with the activity, so its Runnables run on the thread that built the activity;
     * callbacks from the cloud service use it to touch views.
     */
    private Handler uiHandler = new Handler();

    /**
     * Inflated once in initializeSession and added to or removed from the ListView to show that
     * more entries remain on the server.
     */
    private View footerView;

    // related UI components
    @AndroidView(R.id.sign_in_text) private TextView signInText;

    @AndroidView(R.id.grid_mode_button) private ImageButton gridModeButton;

    @AndroidView(R.id.grid_list_view) private GridView gridView;

    @AndroidView(R.id.list_mode_button) private ImageButton listModeButton;

    @AndroidView(R.id.path_list_view) private ListView listView;

    @AndroidView(R.id.emptyView) private View emptyView;

    @AndroidView(R.id.empty_message) private TextView emptyMessage;

    @AndroidView(R.id.nav_up_button) private ImageButton navUpButton;

    @AndroidView(R.id.file_browser_search_container) private View searchContainer;

    /**
     * Non-null means the list progress dialog is shown; showProgressDialog creates one only while
     * this is null, so it has to be nulled after each dismiss.
     */
    private ProgressDialogFragment progressDialog;

    private ProgressDialogFragment downloadDialog;

    /**
     * Position to scroll back to when no saved state exists: the first visible row at the last
     * idle scroll, or the index restoreSelectionIndex found.
     */
    private int savedPosition = 0;

    private FileListAdapter listAdapter;

    /**
     * Item whose download is in progress; onFileDownloadFinished rebuilds the local file name from
     * it, and the thumbnail chain pauses while it is non-null.
     */
    private CloudFileItem pendingItem;

    private File downloadedFile;

    private CloudService cloudService;

    /**
     * Type 2 copy of currentPath taken before going back, restored if that listing is cancelled.
     */
    private String lastPath = "";

    /**
     * Type 3 copy of currentPath taken before going back, restored if that listing is cancelled.
     */
    private String lastEvernotePath = "";

    /**
     * Path of the listing being requested; after it arrives, updatePathAfterLoad moves it into
     * currentPath and scroll states are looked up by it.
     */
    private String loadPath = DEFAULT_PATH_TAG;

    /**
     * Last path passed to loadPathFromServer; onCancelled2 compares it with "/" to decide whether
     * cancelling should close the activity.
     */
    private String requestedPath = DEFAULT_PATH_TAG;

    /**
     * Local target of the current download; a cancelled type 3 download deletes this file and its
     * ".html" companion.
     */
    private String downloadTargetPath = DEFAULT_PATH_TAG;

    private ProgressBar progressBar;

    /**
     * Bundle from the launching intent, forwarded unchanged to every preview activity.
     */
    private Bundle passData;

    /**
     * Activity that opens a downloaded file; readIntentExtras ends the activity when the intent
     * does not carry it.
     */
    private Class<?> targetClass;

    /**
     * Selects the service: 1 to 4 are handled, and initCloudService ends the activity for any
     * other value.
     */
    private int serviceType = 0;

    private String serviceName = "UNKNOWN_SERVICE";

    private UUID serviceUuid;

    private FuncBase funcBase;

    private String saveDir = DEFAULT_PATH_TAG;

    private String accountName = "UNKNOWN_ACCOUNT";

    /**
     * True when a listing reloads a previously shown or parent folder; it makes restoreListState
     * reuse, then discard, the scroll state stored for that path.
     */
    private boolean restoringPath = false;

    /**
     * Index into pendingThumbnails of the thumbnail being fetched; -1 means a type 3 thumbnail
     * thread is still busy.
     */
    private int thumbnailIndex = 0;

    private String thumbCacheDir = DEFAULT_PATH_TAG;

    /**
     * Window token used to hide the soft keyboard; taken from the focused view when the search box
     * opens.
     */
    private IBinder windowToken = null;

    /**
     * For type 2 a "|"-joined chain of folder ids from the top, such as "A|B|C"; for the other
     * types a single path string.
     */
    private String currentPath = DEFAULT_PATH_TAG;

    /**
     * Display id of the last clicked item, recorded while the search container is hidden;
     * updatePathAfterLoad uses it to rebuild a type 2 path from a search result.
     */
    private String pendingFolderName = "";

    /**
     * Path to select again after going back; restoreSelectionIndex looks for it among the leading
     * folders of the new listing.
     */
    private String targetPath = "";

    /**
     * Last trimmed keyword, passed to the adapter with each result set.
     */
    private String searchKeyword = "";

    /**
     * Stops onScroll from asking for the same next page again while the end of the list stays
     * visible; reset once the end scrolls away.
     */
    private boolean scrollLoadRequested = false;

    /**
     * While true, updateListView leaves the footer as it is; setupToolbar sets it to false.
     */
    private boolean footerSuppressed = false;

    private Paint paint = null;

    /**
     * Cleared by startBrowsing; onDestroy saves the layout mode only after browsing has started.
     */
    private boolean initialLaunch = true;

    /**
     * Records whether the last initCloudService call reported a usable session.
     */
    private boolean sessionReady = false;

    /**
     * Flags the request as a return to a known folder, so the stored scroll state for that path is
     * applied when the listing arrives.
     */
    private void reloadPath(String path) {
        restoringPath = true;
        loadPathFromServer(path);
    }

    /**
     * Handles taps on both the list and the grid: folders start a new listing, and files go to
     * downloadItem.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer row of the ListView has a position past the end of currentItems; such
            // taps, and any other out-of-range position, are ignored.
            if (currentItems.size() <= position) {
                return;
            }
            // Before opening an entry, type 3 stops an unfinished search page or next-page listing
            // and removes the footer, so no late page is added to the list being left.
            switch (serviceType) {
            case 3:
                if (!firstPage) {
                    requireNonNull(cloudService).stopSearch();
                    firstPage = true;
                }
                if (loadingMore) {
                    requireNonNull(cloudService).stopListing();
                    loadingMore = false;
                    requireNonNull(listAdapter).setPaddingEnabled(false);
                    if(requireNonNull(listView).getFooterViewsCount() != 0) {
                        requireNonNull(listView).removeFooterView(footerView);
                    }
                    requireNonNull(listAdapter).notifyDataSetChanged();
                }
                break;
            }
            final CloudFileItem item = currentItems.get(position);
            // The item's path becomes loadPath, which updatePathAfterLoad, the scroll-state
            // lookups and downloadItem all read afterwards.
            loadPath  = currentItems.get(position).getPath();
            boolean isFolder = currentItems.get(position).isFolder();

            // A hidden search container marks search mode; the display id is kept so a type 2 path
            // can be rebuilt when the folder opens.
            if (requireNonNull(searchContainer).getVisibility() == View.GONE) {
                pendingFolderName = item.getDisplayId();
            }

            if (isFolder) {
                restoringPath = false;
                // Scroll position is saved only in browse mode, so going back restores the folder
                // listing and not a search result list.
                if (requireNonNull(searchContainer).getVisibility() != View.GONE) {
                    saveScrollState();
                }
                loadPathFromServer(loadPath);
            } else {
                downloadItem(loadPath,item);
            }
        }
    };

    /**
     * Opens the sign-in screen from the account text; a tap that comes too quickly after the
     * previous one is dropped, and the result arrives in onActivityResult under request code 101.
     */
    private View.OnClickListener signInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isDoubleTap()) {
                return;
            }

            Intent startSignIn = new Intent(CloudFileExplorerActivity.this, CloudServiceSignInActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("service.type.id", serviceType);
            extras.putString("service.type.name", serviceName);
            extras.putBoolean(CloudServiceSignInActivity.EXTRA_FROM_ACCOUNT_BUTTON, true);
            extras.putString(CloudServiceSignInActivity.EXTRA_ACTIVITY_FROM, CloudFileExplorerActivity.class.getSimpleName());
            startSignIn.putExtras(extras);
            startActivityForResult(startSignIn, 101);
        }
    };

    /**
     * Switches to the grid and saves the choice; the view is redrawn only when there is something
     * to show, and updateListView(true) reapplies any grid scroll state stored for loadPath.
     */
    private View.OnClickListener gridModeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            listMode = false;
            gridMode = true;
            saveListModePreference(true);
            if (currentItems.size() > 0) {
                updateListView(true);
            }
        }
    };

    /**
     * Mirror of the grid listener: switches to the list, saves false, and redraws when items
     * exist.
     */
    private View.OnClickListener listModeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            listMode = true;
            gridMode = false;
            saveListModePreference(false);
            if (currentItems.size() > 0) {
                updateListView(true);
            }
        }
    };

    /**
     * Requests a fresh listing of the folder now shown, addressed by its last segment for type 2,
     * or "/" when currentPath equals rootPath; it does nothing while a next page is loading.
     */
    private View.OnClickListener navUpClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (loadingMore) {
                return;
            }
            // Disabled until onFolderListed, onListingFailed or a cancelled listing enables it
            // again, so repeated taps cannot queue listings.
            requireNonNull(navUpButton).setEnabled(false);
            if (!rootPath.equals(currentPath)) {

                switch (serviceType) {
                case 1:
                    loadPath = currentPath;
                    break;
                case 2:
                    loadPath = getLastPathSegment(currentPath);
                    break;
                case 3:
                case 4:
                    loadPath = currentPath;
                    break;
                }
            } else {
                loadPath = "/";
            }
            restoringPath = false;
            loadPathFromServer(loadPath);
        }
    };

    /**
     * Maps a failure to a string resource id with the mapper of the current service; the failure
     * handlers branch on the id returned, and an unknown type gets one fixed id.
     */
    private int getErrorStringId(Exception exception,CloudStorageErrorGeneric.API_TYPE api_type) {
        switch (serviceType)
        {
            case 1:
                return CloudStorageErrorGeneric.getDropboxErrorMessage(exception, api_type);
            case 2:
                return CloudStorageErrorGeneric.getOneDriveErrorMessage(exception, api_type);
            case 3:
                return CloudStorageErrorGeneric.getEvernoteErrorMessage(exception, api_type);
            case 4:
                return CloudStorageErrorGeneric.getDefaultErrorMessage(exception, api_type);
            default:
                return 2131625252;
        }
    }

    /**
     *
     * @param loadPath
     * @return "/" if the path has at most one segment, otherwise the path without its last segment.
     */
    public static String getParentPath(String loadPath) {
        // Example: "A|B|C" has three tokens, so the result is "A|B"; "A" and "" have at most one
        // token and give "/"; "A|B|" has two tokens and gives "A|B".
        final String separator = "|";
        StringTokenizer st = new StringTokenizer(loadPath, separator);
        if( st.countTokens() <= 1 ) {
            return "/";
        } else {
            return loadPath.substring(0, loadPath.lastIndexOf(separator));
        }
    }

    /**
     * Builds the hint shown under an empty search box: at the top level a service-specific name is
     * put into one template; inside a folder a generic text is used, with its own text for type 3.
     */
    private String getEmptyStateText() {
        String path = null;
        // The path is worked out only to test it against "/"; for type 2, getLastPathSegment
        // returns File.separator, which is "/" on Android, when currentPath has no segments.
        if (!rootPath.equals(currentPath)) {
            switch (serviceType) {
            case 1:
                path = currentPath;
                break;
            case 2:
                path = getLastPathSegment(currentPath);
                break;
            case 3:
            case 4:
                path = currentPath;
                break;
            }
        } else {
            path = "/";
        }

        // One-element argument array for the single placeholder of the format string.
        Object[] i = new Object[1];
        if ("/".equals(path)) {
            if (1 == serviceType) {
                i[0] = getResources().getString(2131624042);
                return String.format(getResources().getString(2131625312), i);
            } else if (2 == serviceType) {
                i[0] = getResources().getString(2131624045);
                return String.format(getResources().getString(2131625312), i);
            } else if (3 == serviceType) {
                i[0] = getResources().getString(2131624043);
                return String.format(getResources().getString(2131625312), i);
            } else if (4 == serviceType) {
                i[0] = getResources().getString(2131624044);
                return String.format(getResources().getString(2131625312), i);
            } else {
                return getResources().getString(2131624491);
            }
        } else {
            if (serviceType == 3) {
                return getResources().getString(2131625072);
            } else {
                return getResources().getString(2131624491);
            }
        }
    }

    /**
     * Scans the leading folders for targetPath and stores the index of a match; the first
     * non-folder stops the scan with 0. Example: [folder X, folder Y = target, file] gives 1, and
     * [folder X, file, folder Y] gives 0; a list of folders with no match leaves savedPosition as
     * it was.
     */
    private void restoreSelectionIndex(List<CloudFileItem> list) {
        for (int i = 0; i < list.size(); i++) {
            CloudFileItem item = list.get(i);
            if (item.getPath().equals(targetPath)) {
                savedPosition = i;
                return;
            }
            if (!(item instanceof FolderItem)) {
                savedPosition = 0;
                return;
            }
        }
    }

    /**
     * Name of the current service for the download dialog text; for an unknown type it ends the
     * activity and returns null.
     */
    private String getServiceFolderName() {
        if (1 == serviceType) {
            return getResources().getString(2131624042);
        } else if (2 == serviceType) {
            return getResources().getString(2131624045);
        } else if (3 == serviceType) {
            return getResources().getString(2131624043);
        } else if(4 == serviceType) {
            return getResources().getString(2131624044);
        } else {
            finish();
            return null;
        }
    }

    /**
     * Makes the next search start on a fresh page; only when a search was under way (searchIdle
     * false) does it leave search mode and show the cached listing again.
     */
    private void exitSearch() {
        firstPage = true;
        if (!searchIdle) {
            resetToBrowseMode();
            restoreCachedList();
        }
    }

    /**
     * Puts the custom title and search bar into the action bar and wires the search field; it must
     * run before startBrowsing, because bindSearchButton needs these views.
     */
    private void setupToolbar() {
        // Keeps the layout from resizing when the keyboard opens for the search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View customNav = getLayoutInflater().inflate(2131361910, null);
        actionBar.setCustomView(customNav);
        ViewParent viewParent = customNav.getParent();
        // The custom view's parent is taken to be the Toolbar; zero insets let the custom view use
        // the full width.
        if (viewParent != null) {
            Toolbar toolbar = (Toolbar) viewParent;
            toolbar.setContentInsetsAbsolute(0, 0);
        }
        searchButton = (ImageButton) customNav.findViewById(R.id.file_browser_search_button);
        searchButton.setVisibility(View.VISIBLE);
        searchField = (EditText) customNav.findViewById(R.id.file_browser_search_bar);
        searchField.setVisibility(View.INVISIBLE);
        searchField.setImeOptions(6);
        searchField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        TextWatcher searchFieldTextWatcher = new SearchTextWatcher();
        searchField.addTextChangedListener(searchFieldTextWatcher);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the search key the text is trimmed at both ends; a search starts only when
                // the button is idle and the keyword is not empty, and the field stays disabled
                // until the results arrive.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    String searchKeyword = searchField.getText().toString().replaceAll("^[\\s]*", "").replaceAll("[\\s]*$", "");

                    if (searchIdle && !searchKeyword.equals("")) {
                        searchButton.setPressed(false);
                        searchButton.setBackgroundDrawable(activeBackground);
                        searchIdle = false;
                        searchField.setEnabled(false);
                        startSearchRequest(serviceType, searchKeyword);
                    }
                }
                return false;
            }
        }
        );

        // Touching a field that already holds text sets the button back to idle, so the next
        // search action starts a new request; returning false lets the touch reach the field as
        // usual.
        searchField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (searchField.getText().toString().replaceAll("^[\\s]*", "").replaceAll("[\\s]*$", "").length() > 0) {
                    searchButton.setPressed(false);
                    searchButton.setBackgroundDrawable(normalBackground);
                    searchIdle = true;
                }
                return false;
            }
        }
        );

        searchBoxLayout = (LinearLayout) customNav.findViewById(R.id.search_box);
        searchBoxLayout.setVisibility(View.INVISIBLE);
        searchHintLayout = (LinearLayout) customNav.findViewById(R.id.search_hint_layout);
        searchHintText = (TextView) customNav.findViewById(R.id.search_hint_text);

        titleText  = (TextView) customNav.findViewById(R.id.file_browser_title_text);
        switch (serviceType) {
        case 1:
            titleText.setText(2131624042);
            break;
        case 2:
            titleText.setText(2131624045);
            break;
        case 3:
            titleText.setText(2131624043);
            break;
        case 4:
            titleText.setText(2131624044);
            break;
        default:
            titleText.setText(2131624046);
        }

        // The drawables and resource ids set here replace the field start values, and the button
        // starts with the normal background.
        normalBackground = getResources().getDrawable(2131165524);
        normalBackgroundRes = 2131165524;
        activeBackground = getResources().getDrawable(2131165523);
        activeBackgroundRes = 2131165523;
        searchButton.setBackgroundResource(normalBackgroundRes);

        footerSuppressed = false;
        progressBar = (ProgressBar) customNav.findViewById(R.id.file_browser_progress_bar);
    }

    /**
     * Hands a downloaded note to the note preview screen together with its guid, its name and the
     * service's parcelable; the cast needs cloudService to be an EvernoteService, so this is used
     * only for type 3.
     */
    private void openEvernotePreview(File downloadedFile, String noteGuid, String noteName) {
        if (!downloadedFile.exists()) {
            AppLog.log(LOG_TAG, "intentToEvernotePrePreViewActivity selectfile = null");
            return;
        }
        CloudService cloudService = requireNonNull(this.cloudService);
        String filePath = downloadedFile.getAbsolutePath();

        Intent intent = new Intent(this,EvernotePrePreviewActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("evernote_note_content_key", filePath);
        bundle.putString("evernote_note_guid_key", noteGuid);
        bundle.putString("evernote_note_name", noteName);
        intent.putExtra("parcelable_key", ((EvernoteService) cloudService).getParcelable());
        intent.putExtra("passData", passData);
        intent.putExtras(bundle);
        // A negative request code makes startActivityForResult deliver no result, so this acts
        // like startActivity.
        startActivityForResult(intent, -1);
    }

    /**
     * Opens the downloaded file in targetClass, or in the sheet-select screen for Excel MIME
     * types; the URI is built from the downloadedFile field, while filePath is only checked for
     * null.
     */
    private void openDownloadedFile(String filePath, String mimeType, String downloadId) {
        if (filePath == null || mimeType == null) {
            AppLog.log(LOG_TAG, "intentToPreViewActivity selectfile=null");
            return;
        }
        if(targetClass != null){
            Intent intent = new Intent();
            intent.putExtra("passData", passData);
            intent.setDataAndType(Uri.fromFile(downloadedFile), mimeType);
            intent.putExtra(PrintPreviewActivity.EXTRA_SERVICE_ID, serviceType);

            if (MimeTypes.EXCEL_MIME_TYPES.contains(mimeType)) {
                intent.setClass(this, ExcelSheetSelectActivity.class);
            } else {
                intent.setClass(this, this.targetClass);
            }
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        }
    }

    /**
     * Treats a tap as a double tap when it follows the previous one by more than 0 and less than
     * 500 ms. Example: taps at 1000 ms and 1300 ms give 300, so true; the first tap after a long
     * pause gives false. Each call updates the shared time.
     */
    private boolean isDoubleTap() {
        long clickTime = System.currentTimeMillis();
        long intervalTime = clickTime - lastClickTime;
        lastClickTime = clickTime;
        if(intervalTime > 0 && intervalTime < 500) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null context, a missing connectivity service or no active network all count as offline;
     * otherwise the active network's availability decides.
     */
    private boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo ();
            if (activeNetInfo != null) {
                return activeNetInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Starts browsing at the top: resets the paths to "/", creates the type 2 search fetcher over
     * taskResults, attaches one adapter to both views, loads the saved layout, and lists "/".
     * Needs setupToolbar and a non-null cloudService first.
     */
    private void startBrowsing() {
        GridView gridView = requireNonNull(this.gridView);
        ListView listView = requireNonNull(this.listView);

        currentPath = "/";
        lastPath = "/";
        lastEvernotePath = "/";
        requireNonNull(cloudService).setCallback(this);

        ListFetchCallbackSucceed succeedCb = new ListFetchCallbackSucceed();
        ListFetchCallbackFail failCb = new ListFetchCallbackFail();

        listTask = new CloudFileBrowser(this, succeedCb, taskResults, cloudService, failCb);

        bindListeners();

        listAdapter = new FileListAdapter(this, currentItems, serviceType);
        listAdapter.setShowFolderPath(false);
        // Type 3 shows folder paths in rows and gives the adapter the grid view.
        if (serviceType == 3) {
            listAdapter.setShowFolderPath(true);
            listAdapter.setGridView(gridView);
        }

        listView.setAdapter(listAdapter);
        gridView.setAdapter(listAdapter);
        requireNonNull(emptyView).setVisibility(View.GONE);
        gridView.setOnScrollListener(this);
        listView.setOnScrollListener(this);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        loadPath = "/";
        bindSearchButton();

        loadListModePreference();

        restoringPath = false;
        initialLaunch = false;
        loadPathFromServer(loadPath);
    }

    /**
     * Reattaches the adapter to the ListView; for type 3 with no footer, one is added before
     * setAdapter and then removed so that the ListView wraps the adapter in a way that accepts a
     * footer added later during paging.
     */
    private void refreshAdapter() {
        final ListView listView = requireNonNull(this.listView);
        if (serviceType == 3) {
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
                listView.setAdapter(listAdapter);
                listView.removeFooterView(footerView);
            } else {
                listView.setAdapter(listAdapter);
            }
        } else {
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * Type 2 search through CloudFileBrowser: any previous fetch is cancelled and its results
     * cleared, then one fetch runs for the current folder id, or "/" at the top; the outcome
     * arrives in ListFetchCallbackSucceed or ListFetchCallbackFail.
     */
    private void startSearch(String query) {
        String path;
        List<String> pathList = new ArrayList<String>();
        if (!rootPath.equals(currentPath)) {
            path = getLastPathSegment(currentPath);
        } else {
            path = "/";
        }

        if (requireNonNull(progressBar).getVisibility() != View.VISIBLE) {
            requireNonNull(progressBar).setVisibility(View.VISIBLE);
        }
        requireNonNull(listTask).cancel();
        taskResults.clear();
        requireNonNull(listTask).setSearchText(query);
        pathList.add(path);
        requireNonNull(listTask).startFetch(pathList);
    }

    /**
     * Undoes the search UI: hides the search box, brings back the saved layout mode and the title,
     * cancels a running search, clears the keyword and the filtering, hides the keyboard, and
     * enables the views again.
     */
    private void resetToBrowseMode() {
        ImageButton searchButton = requireNonNull(this.searchButton);
        EditText searchField = requireNonNull(this.searchField);
        LinearLayout searchHintLayout = requireNonNull(this.searchHintLayout);
        LinearLayout searchBoxLayout = requireNonNull(this.searchBoxLayout);
        FileListAdapter listAdapter = requireNonNull(this.listAdapter);
        TextView titleText = requireNonNull(this.titleText);
        ProgressBar progressBar = requireNonNull(this.progressBar);

        searchBoxLayout.setVisibility(View.INVISIBLE);
        searchField.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
        loadListModePreference();
        searchHintLayout.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        pendingFolderName = rootPath;
        notSearching = true;
        searchIdle = true;
        restoringPath = false;
        cancelPendingRequests(serviceType);
        searchKeyword = "";
        searchButton.setPressed(false);
        searchButton.setBackgroundDrawable(normalBackground);
        if (searchField.getText().length() != 0) {
            searchField.setText("");
        }
        listAdapter.setFiltering(false);
        hideKeyboard();
        setSearchChromeVisible(true);
        setListEnabled(true);
    }

    /**
     * Shows the cached folder listing again with restoringPath set, so restoreListState can reuse
     * that folder's scroll position; with no cache the empty view is shown.
     */
    private void restoreCachedList() {
        if (unfilteredItems.size() != 0) {
            currentItems.clear();
            currentItems.addAll(unfilteredItems);
            restoringPath = true;
            updateListView(false);
        } else {
            showEmptyView(false);
        }
    }

    /**
     * Start-up: stops if the app is not ready, locks portrait unless a resource flag allows
     * rotation, reads the intent, builds the toolbar, then browses or asks for sign-in depending
     * on whether the service authenticated.
     */
    private void initializeSession() {
        if (!TheApp.getInstance().isReady()) {
            finish();
            return;
        }
        if (!getResources().getBoolean(2130968584)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
        footerView = getLayoutInflater().inflate(2131361950, null);
        if (!readIntentExtras()) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }
        setupToolbar();
        boolean canStart = initCloudService();
        if (canStart) {
            sessionReady = true;
            startBrowsing();
        } else {
            sessionReady = false;
            startSignInActivity();
        }
    }

    /**
     * Starts a search scoped to the current folder; types 1 and 4 use currentPath unless it equals
     * rootPath, type 3 unless it is "/", and unknown types do nothing, which leaves the views
     * disabled.
     */
    private void startSearchRequest(int serviceType, String query) {
        setListEnabled(false);
        restoringPath = false;
        String path = "/";
        switch (serviceType) {
        case 1:
            if (!rootPath.equals(currentPath)) {
                path = currentPath;
            }
            if (requireNonNull(progressBar).getVisibility() != View.VISIBLE) {
                requireNonNull(progressBar).setVisibility(View.VISIBLE);
            }
            // Searches for types 1, 3 and 4 go through startSearch with the path and keyword; type
            // 2 uses the list task instead.
            requireNonNull(cloudService).startSearch(path, query);
            break;
        case 2:
            startSearch(query);
            break;
        case 3:
            if (!"/".equals(currentPath)){
                path = currentPath;
            }
            if (requireNonNull(progressBar).getVisibility() != View.VISIBLE) {
                requireNonNull(progressBar).setVisibility(View.VISIBLE);
            }
            requireNonNull(cloudService).startSearch(path, query);
            break;
        case 4:
            if (!rootPath.equals(currentPath)) {
                path = currentPath;
            }
            if (requireNonNull(progressBar).getVisibility() != View.VISIBLE) {
                requireNonNull(progressBar).setVisibility(View.VISIBLE);
            }
            requireNonNull(cloudService).startSearch(path, query);
            break;
        default:
            break;
        }
    }

    /**
     * The two mode buttons are enabled as given; the button of the mode already shown is normally
     * disabled.
     */
    private void setNavigationEnabled(boolean gridEnabled, boolean listEnabled) {
        requireNonNull(gridModeButton).setEnabled(gridEnabled);
        requireNonNull(listModeButton).setEnabled(listEnabled);
    }

    /**
     * Showing restores the whole navigation row; hiding removes only the search container, and
     * that GONE state is what other methods test to detect search mode.
     */
    private void setSearchChromeVisible(boolean visible) {
        if (visible) {
            requireNonNull(searchContainer).setVisibility(View.VISIBLE);
            requireNonNull(signInText).setVisibility(View.VISIBLE);
            requireNonNull(gridModeButton).setVisibility(View.VISIBLE);
            requireNonNull(listModeButton).setVisibility(View.VISIBLE);
            requireNonNull(navUpButton).setVisibility(View.VISIBLE);
        } else {
            requireNonNull(searchContainer).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the no-network dialog, which ends the activity when dismissed, and returns false when
     * offline.
     */
    private boolean ensureNetwork(Context context) {
        if (!isNetworkConnected(context)) {
            showInternalErrorDialog(
                    getResources().getString(2131625254),
                    getResources().getString(2131625253));
            return false;
        }
        return true;
    }

    /**
     * The search button opens the search box the first time; later, if a search has run,
     * exitSearch sets notSearching back to true and the click only closes the search. If the
     * button is idle and text is present, the click runs that search at once.
     */
    private void bindSearchButton() {
        final ImageButton searchButton = requireNonNull(this.searchButton);
        final EditText searchField = requireNonNull(this.searchField);
        final LinearLayout searchHintLayout = requireNonNull(this.searchHintLayout);
        final TextView searchHintText = requireNonNull(this.searchHintText);
        final LinearLayout searchBoxLayout = requireNonNull(this.searchBoxLayout);
        final CloudService cloudService = requireNonNull(this.cloudService);
        final FileListAdapter listAdapter = requireNonNull(this.listAdapter);
        final View searchContainer = requireNonNull(this.searchContainer);
        final TextView titleText = requireNonNull(this.titleText);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hidden search box marks the first click, so this opens search mode;
                // exitSearch below does not reset an idle button.
                if (searchBoxLayout.getVisibility() == View.INVISIBLE) {
                    notSearching = false;
                }

                exitSearch();

                if (!notSearching) {
                    // A next-page listing in progress is stopped and the footer removed before the
                    // list is disabled for searching.
                    if (loadingMore) {
                        cloudService.stopListing();
                        loadingMore = false;
                    }
                    listAdapter.setPaddingEnabled(false);
                    if (requireNonNull(listView).getFooterViewsCount() != 0) {
                        requireNonNull(listView).removeFooterView(footerView);
                    }
                    listAdapter.notifyDataSetChanged();
                    if (searchContainer.getVisibility() != View.GONE) {
                        saveScrollState();
                    }

                    // disable the lists while searching
                    setListEnabled(false);

                    setSearchChromeVisible(false);
                    setNavigationEnabled(false, false);
                    searchBoxLayout.setVisibility(View.VISIBLE);
                    searchField.setVisibility(View.VISIBLE);
                    searchField.setEnabled(true);
                    searchHintLayout.setVisibility(View.VISIBLE);
                    String path = getEmptyStateText();
                    searchHintText.setText(path);
                    titleText.setVisibility(View.GONE);
                    searchField.requestFocus();
                    // The input method manager is kept in a field because hideKeyboard and the
                    // result callbacks use it later.
                    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    requireNonNull(inputMethodManager).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    // The focused view must exist here; its window token is kept so that the
                    // keyboard can be hidden from callbacks.
                    windowToken = requireNonNull(getCurrentFocus()).getWindowToken();

                    String searchKeyword = searchField.getText().toString().replaceAll("^[\\s]*", "").replaceAll("[\\s]*$", "");

                    if (searchIdle) {
                        searchButton.setPressed(false);
                        searchButton.setBackgroundDrawable(activeBackground);
                        searchIdle = false;
                        if (!searchKeyword.equals("")) {
                            searchHintLayout.setVisibility(View.GONE);
                            searchField.setEnabled(false);
                            startSearchRequest(serviceType, searchKeyword);
                        }
                    }
                } else {
                    scrollLoadRequested = false;
                }
            }

        });
    }

    /**
     * Posted to uiHandler so background callbacks such as onFileDownloadFinished can call it; the
     * change takes effect only when the post runs.
     */
    private void setListEnabled(boolean enabled) {
        final ListView listView = requireNonNull(this.listView);
        final GridView gridView = requireNonNull(this.gridView);
        uiHandler.post(new Runnable() {
            @Override public void run() {
                if (enabled) {
                    gridView.setEnabled(true);
                    listView.setEnabled(true);
                } else {
                    gridView.setEnabled(false);
                    listView.setEnabled(false);
                }
            }
        });
    }

    private void bindListeners() {
        requireNonNull(signInText).setOnClickListener(signInClickListener);
        requireNonNull(gridModeButton).setOnClickListener(gridModeClickListener);
        requireNonNull(listModeButton).setOnClickListener(listModeClickListener);
        requireNonNull(navUpButton).setOnClickListener(navUpClickListener);
        requireNonNull(listView).setOnItemClickListener(itemClickListener);
        requireNonNull(gridView).setOnItemClickListener(itemClickListener);
    }

    /**
     * Stores the scroll state of the current view under a path key and drops older ones: types 1
     * and 4 use currentPath, type 2 its last segment, which is the form loadPath takes there; type
     * 3 removes by last segment but stores by full path.
     */
    private void saveScrollState() {
        switch (serviceType) {
        case 1:
        case 4:
            listScrollStates.remove(currentPath);
            gridScrollStates.remove(currentPath);
            if (gridMode) {
                Parcelable state = requireNonNull(gridView).onSaveInstanceState();
                if (state != null) {
                    gridScrollStates.put(currentPath, state);
                }
            } else {
                Parcelable state = requireNonNull(listView).onSaveInstanceState();
                if (state != null) {
                    listScrollStates.put(currentPath, state);
                }
            }
            break;
        case 2:
            listScrollStates.remove(getLastPathSegment(currentPath));
            gridScrollStates.remove(getLastPathSegment(currentPath));
            if (gridMode) {
                Parcelable state = requireNonNull(gridView).onSaveInstanceState();
                if (state != null) {
                    gridScrollStates.put(getLastPathSegment(currentPath), state);
                }
            } else {

                Parcelable state = requireNonNull(listView).onSaveInstanceState();
                if (state != null) {
                    listScrollStates.put(getLastPathSegment(currentPath), state);
                }
            }
            break;
        case 3:
            listScrollStates.remove(getLastPathSegment(currentPath));
            gridScrollStates.remove(getLastPathSegment(currentPath));
            if (gridMode) {
                Parcelable state = requireNonNull(gridView).onSaveInstanceState();
                if (state != null) {
                    gridScrollStates.put(currentPath, state);
                }
            } else {
                Parcelable state = requireNonNull(listView).onSaveInstanceState();
                if (state != null) {
                    listScrollStates.put(currentPath, state);
                }
            }
            break;
        }
    }

    /**
     * Reattaches the adapter to the current view and jumps to pos; used when no saved state exists
     * for the folder being restored.
     */
    private void restoreScrollPosition(int pos) {
        final ListView listView = requireNonNull(this.listView);
        final GridView gridView = requireNonNull(this.gridView);
        if (gridMode) {
            gridView.setAdapter(listAdapter);
            gridView.setSelection(pos);
            gridView.invalidate();
        } else {
            refreshAdapter();
            listView.setSelection(pos);
            listView.invalidate();
        }
    }

    /**
     * Shown with the auth tag, so confirming it ends the activity with a cancelled result.
     */
    private void showAuthErrorDialog(String errorTitle, String errorContent) {
        AlertDialogFragment fragment = DialogFactory.createAlertDialog(this, errorTitle, errorContent);
        fragment.show(requireNonNull(getSupportFragmentManager()), ERROR_AUTH_DIALOG_TAG);
    }

    /**
     * Shown with the plain error tag; confirming it only dismisses it.
     */
    private void showErrorDialog(String errorTitle, String errorContent) {
        AlertDialogFragment fragment = DialogFactory.createAlertDialog(this, errorTitle, errorContent);
        fragment.show(requireNonNull(getSupportFragmentManager()), ERROR_DIALOG_TAG);
    }

    /**
     * Handles the message ids the service-specific branches do not cover: a known id picks its
     * dialog, and any other id gets the internal error dialog, which closes the activity.
     */
    private void showErrorForCode(int error, Exception e, boolean forSearch) {
        if (error == 2131625248) {
            String errorTitle = String.format(getResources().getString(2131625248), serviceName);
            String errorMsg = String.format(getResources().getString(2131625247), serviceName);
            showInternalErrorDialog(errorTitle, errorMsg);
        } else if (error == 2131625256) {
            // This branch reads the rate-limit duration in seconds from the exception as an
            // EDAMSystemException and puts it into both placeholders of the title.
            int errorseconds = ((EDAMSystemException) e).getRateLimitDuration();
            showErrorDialog(String.format(getResources().getString(2131625256), errorseconds+"",errorseconds+""),
                    getResources().getString(2131625255));
        } else if (error == 2131625070) {
            String title = getResources().getString(2131625071);
            String content = getResources().getString(2131625071);
            // During search or download only an error dialog is shown; for a listing, the
            // non-cancelable dialog moves up a level when confirmed.
            if (forSearch) {
                showErrorDialog(title, content);
            } else {
                showCancelableErrorDialog(title, content);
            }
        } else if (error == 2131625146) {
            showErrorDialog(getResources().getString(2131625144),
                    getResources().getString(2131625143));

        } else if (error == 2131625144) {
            showErrorDialog(getResources().getString(2131625144),
                    getResources().getString(2131625143));
        } else {
            showInternalErrorDialog(getResources().getString(2131625252),
                    getResources().getString(2131625251));
        }
    }

    /**
     * Not cancelable, so the user must confirm, and onItemClick2 then calls navigateUp.
     */
    private void showCancelableErrorDialog(String titleText, String messageText) {
        AlertDialogFragment dialog = DialogFactory.createAlertDialog(this, titleText, messageText);
        dialog.setCancelable(false);
        dialog.show(requireNonNull(getSupportFragmentManager()), ERROR_FOLDER_DELETE_DIALOG_TAG);
    }

    /**
     * Confirming this dialog ends the activity with a cancelled result.
     */
    private void showInternalErrorDialog(String errorTitle, String errorContent) {
        AlertDialogFragment fragment = DialogFactory.createAlertDialog(this, errorTitle, errorContent);
        fragment.show(requireNonNull(getSupportFragmentManager()), ERROR_INTERNAL_DIALOG_TAG);
    }

    /**
     * Sign-in started automatically because no session exists; unlike the account-text path it
     * passes false for the account-button flag.
     */
    private void startSignInActivity() {
        Intent startSignIn = new Intent(CloudFileExplorerActivity.this, CloudServiceSignInActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("service.type.id", serviceType);
        extras.putString("service.type.name", serviceName);
        extras.putBoolean(CloudServiceSignInActivity.EXTRA_FROM_ACCOUNT_BUTTON, false);
        extras.putString(CloudServiceSignInActivity.EXTRA_ACTIVITY_FROM, CloudFileExplorerActivity.class.getSimpleName());
        startSignIn.putExtras(extras);
        ActivityBase.setChatterGuardSkip(true);
        startActivityForResult(startSignIn, 101);
    }

    /**
     * Stops whatever search the current service runs: type 2 cancels the list task, clears its
     * results and points the service callback back to this activity; the other types call
     * stopSearch.
     */
    private void cancelPendingRequests(int serviceType) {
        switch(serviceType)
        {
        case 2:
            requireNonNull(listTask).cancel();
            taskResults.clear();
            requireNonNull(cloudService).setCallback(this);
            break;
        case 1:
        case 3:
        case 4:
            requireNonNull(cloudService).stopSearch();
            break;
        }
    }

    /**
     * Writes the account name to the service's own preferences file, or removes it when name is
     * null; an unknown type writes nothing. commit writes synchronously.
     */
    private void saveAccountName(String accountName) {
        SharedPreferences preferences = null;
        switch (serviceType) {
        case 1:
            preferences = getSharedPreferences("dropbox_shared_pref", Context.MODE_PRIVATE);
            break;
        case 2:
            preferences = getSharedPreferences("SKYDRIVE_ACCOUNT_INFO", Context.MODE_PRIVATE);
            break;
        case 3:
            preferences = getSharedPreferences("evernote_shared_pref", Context.MODE_PRIVATE);
            break;
        case 4:
            preferences = getSharedPreferences(GoogleOAuthActivity.PREF_NAME, Context.MODE_PRIVATE);
            break;
        }
        if (preferences == null) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        if (accountName != null) {
            editor.putString(BrStorageServiceGeneric.KEY_ACCOUNT_NAME, accountName);
            editor.commit();
        } else {
            editor.remove(BrStorageServiceGeneric.KEY_ACCOUNT_NAME);
            editor.commit();
        }
    }

    /**
     * Saves true for grid mode; onDestroy and both mode buttons call it.
     */
    private void saveListModePreference(boolean gridMode) {
        SharedPreferences savedLayoutMode = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != savedLayoutMode) {
            SharedPreferences.Editor editor = savedLayoutMode.edit();
            editor.putBoolean(PREFS_LAYOUT_MODE_KEY, gridMode);
            editor.commit();
        }
    }

    /**
     * Moves the path just listed into currentPath. For types 1, 3 and 4 it is copied; a restore
     * first drops that folder's states. For type 2 the chain grows or shrinks: with currentPath
     * "A" and loadPath "B" it becomes "A|B"; a restore turns "A|B" into "A".
     */
    private void updatePathAfterLoad() {
        switch (serviceType) {
        case 1:
        case 4:
            if (restoringPath) {
                listScrollStates.remove(currentPath);
                gridScrollStates.remove(currentPath);
            }
            if (!currentPath.equals(loadPath)) {
                currentPath = loadPath;
            }
            break;
        case 2:
            if (restoringPath) {
                String lastPathSegment = getLastPathSegment(lastPath);
                listScrollStates.remove(lastPathSegment);
                gridScrollStates.remove(lastPathSegment);
                currentPath = getParentPath(currentPath);
            } else {
                // After a search result was opened, type 2 starts the chain again from the clicked
                // display id, because currentPath does not describe where that result lies.
                if (requireNonNull(searchContainer).getVisibility() == View.GONE) {
                    if ("/".equals(currentPath)) {
                        currentPath = pendingFolderName;
                    } else {
                        currentPath = getParentPath(currentPath) + "|" + pendingFolderName;
                    }
                    pendingFolderName = rootPath;
                }

                // The folder id is appended only when it is not already the last segment, so
                // reloading the same folder keeps the chain unchanged.
                if (!loadPath.equals(getLastPathSegment(currentPath))) {
                    currentPath = currentPath + "|" + loadPath;
                }
            }
            break;
        case 3:
            if (restoringPath) {
                listScrollStates.remove(currentPath);
                gridScrollStates.remove(currentPath);
            }
            if (!currentPath.equals(loadPath)) {
                currentPath = loadPath;
            }
            break;
        }
    }

    /**
     * Applies scroll position after a listing: a restore uses, then discards, the state stored
     * under loadPath, or savedPosition if none exists; a next page only refreshes so the scroll
     * stays where it was; a plain listing reattaches the adapter, which starts at the top.
     */
    private void restoreListState() {
        final Parcelable gridState = gridScrollStates.get(loadPath);
        final Parcelable listState = listScrollStates.get(loadPath);
        final GridView gridView = requireNonNull(this.gridView);
        final FileListAdapter listAdapter = requireNonNull(this.listAdapter);
        final ListView listView = requireNonNull(this.listView);

        if (gridMode) {
            if (restoringPath) {
                if (gridState != null) {
                    listAdapter.notifyDataSetChanged();
                    gridView.onRestoreInstanceState(gridState);
                    gridScrollStates.remove(loadPath);
                } else {
                    restoreScrollPosition(savedPosition);
                }
            } else {
                if (loadingMore) {
                    listAdapter.notifyDataSetChanged();
                    loadingMore = false;
                } else {
                    gridView.setAdapter(listAdapter);
                    refreshAdapter();
                }
            }
        } else {
            if (restoringPath) {
                if (listState != null) {
                    refreshAdapter();
                    listView.onRestoreInstanceState(listState);
                    listScrollStates.remove(loadPath);
                } else {
                    restoreScrollPosition(savedPosition);
                }
            } else {
                if (loadingMore) {
                    listAdapter.notifyDataSetChanged();
                    loadingMore = false;
                } else {
                    refreshAdapter();
                    gridView.setAdapter(listAdapter);
                }
            }
        }
    }

    /**
     * Creates the service once for the type and asks it to authenticate; false means no session,
     * so the caller asks for sign-in. The service save and thumbnail directories replace those set
     * by readIntentExtras.
     */
    private boolean initCloudService(){
        boolean result;
        switch(serviceType) {
        case 1:
            if (cloudService == null) {
                cloudService = new DropboxService();
            }
            result = cloudService.authenticate2("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET", this);
            saveDir = TheDir.DropBoxSave.getDir().getPath();
            thumbCacheDir = TheDir.DropBoxThumb.getDir().getPath();
            break;
        case 2:
            if (cloudService == null) {
                cloudService = new OneDriveStorage(this, "YOUR_ONEDRIVE_CLIENT_ID");
            }
            result = cloudService.authenticate2("YOUR_ONEDRIVE_CLIENT_ID", "unused param", this);
            saveDir = TheDir.OneDriveSave.getDir().getPath();
            thumbCacheDir = TheDir.OneDriveThumb.getDir().getPath();
            break;
        case 3:
            if (cloudService == null) {
                cloudService = new EvernoteService(this);
            }
            result = cloudService.authenticate2("YOUR_EVERNOTE_CONSUMER_KEY", "YOUR_EVERNOTE_CONSUMER_SECRET", this);
            saveDir = TheDir.EvernoteSave.getDir().getPath();
            thumbCacheDir = TheDir.EvernoteThumb.getDir().getPath();
            break;
        case 4:
            if (cloudService == null) {
                cloudService = new GoogleDriveService();
            }
            result = cloudService.authenticate2("unused param", "unused param", this);
            saveDir = TheDir.GoogleDriveSave.getDir().getPath();
            thumbCacheDir = TheDir.GoogleDriveThumb.getDir().getPath();
            break;
        default:
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return false;
        }
        // The callback is set again on each call, since a type 2 search may have pointed the
        // service elsewhere.
        cloudService.setCallback(this);
        return result;
    }

    /**
     * Shows currentItems in the chosen view; moved is true after a mode switch and applies that
     * mode's stored state for loadPath, while false goes through restoreListState. Outside search,
     * the footer appears when more than 250 entries exist and not all are loaded.
     */
    private void updateListView(boolean moved) {
        // getItemCount is read as the server-side entry count for the current path; the footer
        // logic below depends on that reading.
        int totalCount = requireNonNull(cloudService).getItemCount(currentPath);
        final FileListAdapter listAdapter = requireNonNull(this.listAdapter);
        final ListView listView = requireNonNull(this.listView);
        final GridView gridView = requireNonNull(this.gridView);
        final ImageButton gridModeButton = requireNonNull(this.gridModeButton);
        final ImageButton listModeButton = requireNonNull(this.listModeButton);
        final View emptyView = requireNonNull(this.emptyView);

        if (requireNonNull(searchBoxLayout).getVisibility() == View.INVISIBLE) {
            if (!footerSuppressed) {
                // Example: 600 entries on the server with 250 loaded adds the footer; 200 entries,
                // or 600 with all 600 loaded, removes it.
                if (totalCount > 250 && totalCount > currentItems.size()) {
                    if (gridMode) {
                        listAdapter.setPaddingEnabled(true);
                    } else {
                        listAdapter.setPaddingEnabled(false);
                    }
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView);
                    }
                } else {
                    listAdapter.setPaddingEnabled(false);
                    if (listView.getFooterViewsCount() != 0) {
                        listView.removeFooterView(footerView);
                    }
                }
            }
        }
        listAdapter.setListMode(gridMode);
        listLoaded = true;

        if (gridMode) {
            gridModeButton.setImageResource(2131165400);
            listModeButton.setImageResource(2131165383);
            setNavigationEnabled(false, true);
            gridView.setVisibility(View.VISIBLE);
            if (moved) {
                Parcelable state = gridScrollStates.get(loadPath);
                if (state != null) {
                    gridView.setAdapter(listAdapter);
                    gridView.onRestoreInstanceState(state);
                    gridScrollStates.remove(loadPath);
                } else {
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                restoreListState();
            }
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            gridView.invalidate();
        } else {
            gridModeButton.setImageResource(2131165399);
            listModeButton.setImageResource(2131165384);
            setNavigationEnabled(true, false);
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (moved) {
                Parcelable state = listScrollStates.get(loadPath);
                if (state != null) {
                    refreshAdapter();
                    listView.onRestoreInstanceState(state);
                    listScrollStates.remove(loadPath);
                } else {
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                restoreListState();
            }
            emptyView.setVisibility(View.GONE);
            listView.invalidate();
        }
    }

    /**
     * Reads the launch extras; a missing intent, missing extras or missing startClass ends the
     * activity and returns false. The uuid defaults to UUID_SELF, and its function supplies the
     * save directory.
     */
    private boolean readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            passData = extras.getBundle("passData");
            targetClass = (Class<?>) extras.getSerializable("startClass");
            serviceType = extras.getInt("service.type.id");
            serviceName = extras.getString("service.type.name");
            accountName = extras.getString("account_name");
            setTitle(serviceName);
            if (targetClass == null) {
                setResult(RESULT_CANCELED, new Intent());
                finish();
                return false;
            }
            if (passData != null) {
                serviceUuid = (UUID) passData.getSerializable("extra.uuid");
                serviceUuid = (serviceUuid == null) ? PrintFunc.UUID_SELF : serviceUuid;
            } else {
                serviceUuid = PrintFunc.UUID_SELF;
            }
            // A function that is not a print function is reported as an intent failure, which also
            // finishes the activity; the directories then keep their values.
            funcBase = super.getApplicationContext().getFuncList().get(serviceUuid);
            if (!(funcBase instanceof PrintFunc)) {
                reportError("not print func", null);
            } else {
                saveDir = ((PrintFunc) funcBase).getTheDir().getDir().getPath();
                thumbCacheDir = TheDir.ImageCache.getDir().getPath();
            }
            return true;
        } else {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return false;
        }
    }

    /**
     * Shows at most one list progress dialog; callers that dismiss it must null the field so the
     * next listing can show one.
     */
    private void showProgressDialog() {

        if (progressDialog == null) {
            progressDialog = DialogFactory.createListProgressDialog(this);
            progressDialog.show(requireNonNull(getSupportFragmentManager()), LIST_PROGRESS_TAG);
        }
    }

    /**
     * May be called off the main thread, so the work is posted. On the first page the list is
     * replaced; type 3 then reads whether more pages remain and appends those pages. Results force
     * list mode and filtering.
     */
    @Override
    public void onSearchResults(final List<CloudItem> entries) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                FileListAdapter listAdapter = requireNonNull(CloudFileExplorerActivity.this.listAdapter);
                listAdapter.setSearchKey(searchKeyword);

                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(windowToken,InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (firstPage) {
                    currentItems.clear();
                }
                if (serviceType == 3) {
                    firstPage = requireNonNull((EvernoteService) cloudService).isFinished();
                }

                List<CloudFileItem> resultItems = BrStorageServiceGeneric.toCloudItems(entries);

                if (resultItems.size() > 0) {
                    gridMode = false;
                    listAdapter.setFiltering(true);
                    if (serviceType == 3) {
                        currentItems.addAll(BrStorageServiceGeneric.prepareUploadList(resultItems, thumbCacheDir, saveDir, true));
                        updateListView(true);
                    } else {
                        currentItems.addAll(BrStorageServiceGeneric.prepareDownloadList(resultItems, thumbCacheDir, saveDir));
                        updateListView(false);
                    }
                    setListEnabled(true);
                } else {
                    // An empty result shows the no-match view only when nothing has been collected
                    // yet on a first page, so an empty later page keeps earlier results.
                    if (currentItems.size() == 0 && firstPage) {
                        currentItems.clear();
                        showEmptyView(true);
                    }
                }

                // For type 3 firstPage is true only after the last page, so the progress bar and
                // the field stay locked while pages are still coming.
                if (firstPage) {
                    requireNonNull(progressBar).setVisibility(View.INVISIBLE);
                    requireNonNull(searchField).setEnabled(true);
                }
            }
        });
    }

    /**
     * Starts one thumbnail download; its outcome arrives in onThumbnailReady or onThumbnailFailed,
     * which request the next one.
     */
    public void loadThumbnail(String imageId, String rootPath) {
        requireNonNull(cloudService).startThumbnailDownload(imageId, rootPath);
    }

    @Override
    public void onFileDownloadFailed(final Exception exception) {
        if (isFinishing()) {
            return;
        }
        // The id is computed before posting so the Runnable only handles dialogs; the lists are
        // enabled again here, since setListEnabled posts for itself.
        final int messageId = getErrorStringId(exception, CloudStorageErrorGeneric.API_TYPE.DOWNLOAD);
        setListEnabled(true);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A download the user cancelled fails without any dialog.
                if (downloadCancelled) {
                    return;
                }

                if (downloadDialog != null && downloadDialog.getShowsDialog()) {
                    downloadDialog.dismiss();
                    downloadDialog = null;
                }

                // Each known id picks a title and message; the auth pair goes through the auth
                // dialog so confirming ends the activity, and any other id is passed on to
                // showErrorForCode.
                if (messageId == 2131625254) {
                    String no_network_title = getResources().getString(2131625254);
                    String no_network_msg = getResources().getString(2131625253);
                    showInternalErrorDialog(no_network_title, no_network_msg);
                } else if (messageId == 2131625248) {
                    String errorTitle = String.format(getResources().getString(2131625248),
                            serviceName);
                    String errorMsg = String.format(getResources().getString(2131625247),
                            serviceName);
                    showAuthErrorDialog(errorTitle, errorMsg);

                } else if(messageId == 2131625264) {
                    String errorTitle = getResources().getString(2131625264);
                    String errorMsg = getResources().getString(2131625263);
                    showErrorDialog(errorTitle, errorMsg);

                }else if(messageId == 2131625250){
                    String errorTitle = String.format(getResources().getString(2131625250),
                            serviceName);
                    String errorMsg = String.format(getResources().getString(2131625249),
                            serviceName);
                    showErrorDialog(errorTitle, errorMsg);
                } else if(messageId == 2131625262){
                    String errorTitle = String.format(getResources().getString(2131625262),
                            serviceName);
                    String errorMsg = getResources().getString(2131625261);
                    showErrorDialog(errorTitle, errorMsg);

                }else {
                    showErrorForCode(messageId, exception, true);
                }
            }
        });
    }

    /**
     * Rebuilds the same relative file name that downloadItem used from pendingItem, opens the file
     * unless the download was cancelled, and dismisses the download dialog on the UI thread. It is
     * also called directly when a complete copy already exists.
     */
    @Override
    public void onFileDownloadFinished() {
        setListEnabled(true);
        String downloadFilePath = null;
        String mimeType = null;
        String docDownloadId = null;
        if (pendingItem != null) {
            // Type 3 notes are saved as "<sanitized description><first path segment>.txt", the
            // same name downloadItem wrote.
            if (serviceType == 3) {
                downloadFilePath = BrStorageServiceGeneric.sanitizeFileName(pendingItem.getDescription()) + BrStorageServiceGeneric.firstPathSegment(pendingItem.getPath()) + ".txt";
            } else {
                // When the cloud path's last segment has no extension, the file name is used, with
                // an extension from the MIME type added if the name lacks one; this has to match
                // downloadItem exactly or the file will not be found.
                if (MimeMap.getExtension(BrStorageServiceGeneric.lastSegment(pendingItem.getPath())) == null) {
                    String doc = pendingItem.getName();
                    if (MimeMap.getExtension(doc) == null) {
                        mimeType = pendingItem.getType();
                        doc = doc + MimeMap.MIME_TO_EXTENSION.get(pendingItem.getType());
                    }
                    downloadFilePath = BrStorageServiceGeneric.sanitizeFileName(pendingItem.getDescription() + File.pathSeparator + doc);
                } else {
                    downloadFilePath = BrStorageServiceGeneric.sanitizeFileName(pendingItem.getDescription() + pendingItem.getPath());
                }
            }
        }
        // Cleared before opening so the thumbnail chain, which pauses while an item is pending,
        // can go on.
        pendingItem = null;
        File file = new File(saveDir + File.separator + downloadFilePath);
        String filePath = null;
        if (file.exists()) {
            filePath = file.toString();
        }
        downloadedFile = file;
        String typeString = null;
        // The MIME type for the viewer comes from the local file's extension.
        String extension = MimeMap.getExtension(file.toString());
        if (null != extension) {
            typeString = MimeMap.EXTENSION_TO_MIME.get(extension);
        }
        if (serviceType == 3) {
            // The note guid is the first segment of loadPath, and the note name is the rest of it
            // without its extension.
            docDownloadId = BrStorageServiceGeneric.firstPathSegment(loadPath);
            if (!downloadCancelled) {
                String docName = BrStorageServiceGeneric.removeFirstSegment(BrStorageServiceGeneric.stripExtension(loadPath));
                openEvernotePreview(downloadedFile, docDownloadId, docName);
            }
        } else {
            if (!downloadCancelled) {
                openDownloadedFile(filePath, typeString, mimeType);
            }
        }
        if (downloadDialog != null && downloadDialog.getShowsDialog()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloadDialog.dismiss();
                    downloadDialog = null;
                }
            });
        }
    }

    @Override
    public void onStatusCode(int code) {
        boolean showingProgress = progressDialog != null && progressDialog.getShowsDialog();
        // 98 is an internal error, 95 closes with a dialog that cannot be cancelled, 1000 only
        // dismisses; any other value shows the internal error.
        if (98 == code) {
            if (showingProgress) {
                progressDialog.dismiss();
            }
            String dismissTitle = getResources().getString(2131625252);
            String dismissMsg = getResources().getString(2131625251);
            showInternalErrorDialog(dismissTitle, dismissMsg);

        } else if (1000 == code) {
            if (showingProgress) {
                progressDialog.dismiss();
            }
        } else if (95 == code) {
            if (showingProgress) {
                progressDialog.dismiss();
            }
            showCancelableErrorDialog(
                    String.format(getResources().getString(2131625250), serviceName),
                    String.format(getResources().getString(2131625249), serviceName));
        } else {
            String errorMsgTitle = getResources().getString(2131625252);
            String errorMsg = getResources().getString(2131625251);

            showInternalErrorDialog(errorMsgTitle, errorMsg);
        }
    }

    @Override
    public void onCancelled2(ProgressDialogFragment progressDialogFragment) {
        // Cancelling the list progress stops the listing and enables navigation again; a cancelled
        // return restores the previous type 2 or type 3 path, and cancelling the first listing at
        // "/" with nothing loaded leaves the activity.
        if (LIST_PROGRESS_TAG.equals(progressDialogFragment.getTag())) {
            listing = false;
            requireNonNull(cloudService).stopListing();
            requireNonNull(navUpButton).setEnabled(true);
            if (progressDialog != null)
                progressDialogFragment.dismiss();
            if (restoringPath) {
                if (serviceType == 2) {
                    currentPath = lastPath;
                } else if (serviceType == 3) {
                    currentPath = lastEvernotePath;
                }
                restoringPath = false;
            } else if (requestedPath.equals("/") && unfilteredItems.size() == 0) {
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        } else if (DOWNLOAD_PROGRESS_TAG.equals(progressDialogFragment.getTag())) {
            // Cancelling a download sets the flag that silences later download callbacks, and
            // forgets the pending item so thumbnails can continue.
            setListEnabled(true);
            downloadCancelled = true;
            pendingItem = null;
            if (null != downloadDialog && downloadDialog.getShowsDialog()) {
                downloadDialog.dismiss();
            }

            // The index is stepped back on cancel because onThumbnailFailed below steps it forward
            // again; it is never left below zero.
            if (thumbnailIndex > 0) {
                thumbnailIndex--;
            } else {
                thumbnailIndex = 0;
            }

            if (serviceType == 3) {
                // A type 3 download leaves the note file and a ".html" file with the same base
                // name, and both are deleted.
                String evernoteThumbFilepath = BrStorageServiceGeneric.stripExtension(downloadTargetPath) + ".html";
                File temp = new File(downloadTargetPath);
                File tempThumb = new File(evernoteThumbFilepath);
                if (temp.delete()) {
                    AppLog.log(LOG_TAG, "delete file successfully");
                } else {
                    AppLog.log(LOG_TAG, "delete file failed");
                }
                if (tempThumb.delete()) {
                    AppLog.log(LOG_TAG, "delete file successfully");
                } else {
                    AppLog.log(LOG_TAG, "delete file failed");
                }
            }
            // Asks for the account name again and then goes on with the next thumbnail through
            // onThumbnailFailed.
            requireNonNull(cloudService).requestAccountName();
            onThumbnailFailed(new Exception("get thumbnail failed"));
        }
    }

    /**
     * Forgets the stored account name, then stops any listing or search and clears the service
     * session.
     */
    @Override
    public void onSignedOut() {
        saveAccountName(null);
        CloudService cloudService = requireNonNull(this.cloudService);
        cloudService.requestAccountName();
        cloudService.stopListing();
        cloudService.stopSearch();
        cloudService.clearSession();
    }

    /**
     * A failure of a folder listing. It runs again from onFolderListed when copying the listing
     * runs out of memory; the listing flag is cleared before posting so a new request can start.
     */
    @Override
    public void onListingFailed(final Exception exception) {
        if (isFinishing()) {
            return;
        }
        listing = false;
        final int messageId = getErrorStringId(exception, CloudStorageErrorGeneric.API_TYPE.LIST_FOLDER);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                requireNonNull(CloudFileExplorerActivity.this.navUpButton).setEnabled(true);

                if (progressDialog != null && progressDialog.getShowsDialog()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // A failed next page removes the footer and padding so the list stops showing more
                // items as coming.
                if (loadingMore) {
                    requireNonNull(listAdapter).setPaddingEnabled(false);
                    if (listView != null && listView.getFooterViewsCount() != 0) {
                        listView.removeFooterView(footerView);
                    }
                    requireNonNull(listAdapter).notifyDataSetChanged();
                    loadingMore = false;

                }

                // For this id a failed restore shows the non-cancelable dialog, which moves up a
                // level when confirmed; an ordinary listing gets a plain error.
                if (messageId == 2131625250) {
                    String errorTitle = String.format(getResources().getString(2131625250),
                            serviceName);
                    String errorContent = String.format(getResources().getString(2131625249),
                            serviceName);
                    if (restoringPath) {
                        showCancelableErrorDialog(errorTitle, errorContent);
                        return;
                    } else {
                        showErrorDialog(errorTitle, errorContent);
                        return;
                    }
                } else if (messageId == 2131625248) {
                    String errorTitle = String.format(getResources().getString(2131625248),
                            serviceName);

                    String errorContent = String.format(getResources().getString(2131625247),
                            serviceName);

                    showAuthErrorDialog(errorTitle, errorContent);

                } else if (messageId == 2131625264) {
                    String errorTitle = getResources().getString(2131625264);
                    String errorContent = getResources().getString(2131625263);
                    showErrorDialog(errorTitle, errorContent);
                } else if (messageId == 2131625254) {
                    String no_network_title = getResources().getString(2131625254);
                    String no_network_msg = getResources().getString(2131625253);
                    showInternalErrorDialog(no_network_title, no_network_msg);
                } else {
                    showErrorForCode(messageId, exception, false);
                }
            }
        });
    }

    /**
     * Arrives after sign-in, possibly off the main thread; saves the name, authenticates again,
     * and starts browsing on the UI thread, or ends the activity if there is still no session.
     */
    @Override
    public void onAccountNameReceived(String name) {
        saveAccountName(name);
        boolean canStart = initCloudService();
        if (canStart) {
            sessionReady = true;
        } else {
            sessionReady = false;
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startBrowsing();
            }
        });
    }

    /**
     * Applies a listing result on the UI thread: updates the path first so lookups by loadPath
     * match, closes any search, and either shows the empty view or fills currentItems and the
     * cache before drawing.
     */
    @Override
    public void onFolderListed(final List<CloudItem> items) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listing = false;
                listLoaded = true;
                requireNonNull(navUpButton).setEnabled(true);
                setListEnabled(true);
                updatePathAfterLoad();
                if (requireNonNull(searchContainer).getVisibility() == View.GONE) {
                    resetToBrowseMode();
                }
                rawEntries.clear();
                rawEntries.addAll(items);
                // An empty top level during a restore starts another listing of the same path
                // through reloadPath; otherwise it shows the empty view.
                if (rawEntries.size() <= 0 && loadPath.equals("/")) {
                    if (restoringPath) {
                        restoringPath = false;
                        reloadPath(loadPath);
                    } else {
                        showEmptyView(false);
                    }
                } else {
                    requireNonNull(listAdapter).setFiltering(false);
                    List<CloudFileItem> cloudItems = BrStorageServiceGeneric.toCloudItems(rawEntries);
                    // A next page is appended to the items already shown; any other listing
                    // replaces them.
                    if (!loadingMore) {
                        currentItems.clear();
                    }
                    if (serviceType == 3) {
                        currentItems.addAll(BrStorageServiceGeneric.prepareUploadList(cloudItems, thumbCacheDir, saveDir, true));
                    } else {
                        currentItems.addAll(BrStorageServiceGeneric.prepareDownloadList(cloudItems, thumbCacheDir, saveDir));
                    }
                    restoreSelectionIndex(currentItems);
                    unfilteredItems.clear();
                    // Copying the list can run out of memory on large folders; that case is sent
                    // to onListingFailed and not thrown.
                    try {
                        unfilteredItems.addAll(currentItems);
                    } catch (OutOfMemoryError e) {
                        onListingFailed(new Exception());
                    }
                    if (currentItems.size() == 0 && !loadPath.equals("/")) {
                        showEmptyView(false);
                    } else {
                        updateListView(false);
                    }
                }
                // The progress dialog is dismissed and nulled after the list is drawn, and the
                // listing is stopped.
                if (progressDialog != null && progressDialog.getShowsDialog()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    requireNonNull(cloudService).stopListing();
                }
            }

        });
    }

    /**
     * Back: type 3 first stops a next-page load. An open search is closed and the cached listing
     * shown; otherwise the parent folder is listed with restoringPath set, and at "/" the activity
     * closes.
     */
    @Override
    public void onBackInvoked() {
        CloudService cloudService = requireNonNull(this.cloudService);

        if (loadingMore && serviceType == 3) {
            cloudService.stopListing();
            loadingMore = false;
            requireNonNull(listAdapter).setPaddingEnabled(false);
            if (listView != null && listView.getFooterViewsCount() != 0) {
                listView.removeFooterView(footerView);
            }
            requireNonNull(listAdapter).notifyDataSetChanged();
        }

        if (notSearching == false) { // restore default
            resetToBrowseMode();
            restoreCachedList();

            scrollLoadRequested = false;
        } else {
            requireNonNull(progressBar).setVisibility(View.GONE);
            if (!"/".equals(currentPath)) {
                switch (serviceType) {
                case 1:
                    loadPath = BrStorageServiceGeneric.parentPath(currentPath);
                    targetPath = currentPath;
                    break;
                // Type 2 example: currentPath "A|B|C" saves lastPath, marks "C" to select again,
                // and loads "B"; updatePathAfterLoad then trims currentPath to "A|B".
                case 2:
                    lastPath = currentPath;
                    String lastLoadPath = getParentPath(currentPath);
                    targetPath = getLastPathSegment(currentPath);
                    loadPath = getLastPathSegment(lastLoadPath);
                    break;
                case 3:
                    lastEvernotePath = currentPath;
                    targetPath = currentPath;
                    loadPath = "/";
                    break;
                // Type 4 clears the session and asks for the account name before reloading "/".
                case 4:
                    cloudService.requestAccountName();
                    cloudService.stopListing();
                    cloudService.stopSearch();
                    cloudService.clearSession();
                    targetPath = currentPath;
                    loadPath = "/";
                    break;
                }
                reloadPath(loadPath);
            } else {
                pendingThumbnails.clear();
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        }
    }

    /**
     * Result of the sign-in screen (request 101). Code 2 shows the progress dialog and refreshes
     * the token on a worker thread, and onAccountNameReceived takes over; any other code
     * authenticates again, and only RESULT_OK starts browsing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
			if (resultCode == 2) {
                showProgressDialog();
				new Thread(new Runnable() {
					@Override
					public void run() {
                        CloudService service = cloudService;
                        if (service != null) {
                            service.refreshToken();
                            service.requestAccountName();
                        }
					}
				}).start();
			} else {
				boolean canStart = initCloudService();
				if (canStart) {
					sessionReady = true;
				} else {
					sessionReady = false;
					setResult(RESULT_CANCELED, new Intent());
					finish();
					return;
				}
				if (resultCode == RESULT_OK) {
					startBrowsing();
				}
			}
		}
    }

    @Override
    public void onBackPressed() {
        onBackInvoked();
    }

    /**
     * Selects the grid's first visible position again so the grid keeps its place after the
     * configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GridView gridView = requireNonNull(this.gridView);
        int position = gridView.getFirstVisiblePosition();
        gridView.setSelection(position);
    }

    /**
     * Before API 34, with permissions enabled and not yet granted, start-up stops here;
     * onPermissionGranted repeats the same two steps once access is given.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PermissionHelper.isApi34OrLater && PermissionHelper.permissionsEnabled
                && !PermissionHelper.checkAndRequestPermissions(this, PermissionHelper.storagePermissions(), 23, 2003)) {
            return;
        }
        TheApp.getInstance().initDirs();
        initializeSession();
    }

    /**
     * Saves the layout mode only if browsing started, drops every stored scroll state, and clears
     * the client of a Dropbox service.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!initialLaunch) {
            saveListModePreference(gridMode);
        }
        gridScrollStates.clear();
        listScrollStates.clear();

        if (cloudService instanceof DropboxService) {
            ((DropboxService) cloudService).clearClient();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        super.startTopActivity(this, false);
    }

    /**
     * While a list is loaded, gathers the visible files that lack a cached thumbnail and requests
     * the first; the callbacks request the rest. For type 3, reaching the end also requests the
     * next page.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        String thumbnailDirPath = thumbCacheDir + "/";
        if (visibleItemCount != 0 && listLoaded == true) {
            pendingThumbnails.clear();
            // The loop runs to visibleItemCount inclusive, so one item past the last visible row
            // is also checked; the bound test keeps it inside currentItems.
            for (int i = 0; i <= visibleItemCount; i++) {
                if(firstVisibleItem + i < currentItems.size()){
                    CloudFileItem vItem = currentItems.get(firstVisibleItem + i);
                    if (needsThumbnail(vItem, thumbnailDirPath)) {
                        pendingThumbnails.add(currentItems.get(firstVisibleItem + i));
                    }
                }
            }

            if (pendingThumbnails.size() > 0) {
                thumbnailIndex = 0;
                if (serviceType == 3) {
                    // A busy type 3 thumbnail thread marks the index -1 instead of starting
                    // another download.
                    if (requireNonNull((EvernoteService) cloudService).thumbnailThread != null && ((EvernoteService) cloudService).thumbnailThread.isAlive()) {
                        thumbnailIndex = -1;
                    } else {
                        CloudFileItem Item = pendingThumbnails.get(0);
                        String imgPath = BrStorageServiceGeneric.sanitizeFileName(Item.getDescription()) + BrStorageServiceGeneric.firstPathSegment(Item.getPath());
                        String thumbImgPath = thumbnailDirPath + imgPath;
                        String imageId = Item.getPath();
                        loadThumbnail(imageId, thumbImgPath);
                    }
                } else {
                    CloudFileItem Item = pendingThumbnails.get(0);
                    String thumbImgPath;
                    String imgPath;
                    String imageId;
                    String type;
                    if (MimeMap.getExtension(BrStorageServiceGeneric.lastSegment(Item.getPath())) == null) {
                        String doc = Item.getName();
                        type = Item.getType();
                        if ("application/vnd.google-apps.document".equals(type) || "application/vnd.google-apps.spreadsheet".equals(type) || "application/vnd.google-apps.presentation".equals(type)) {
                            doc = doc + MimeMap.MIME_TO_EXTENSION.get(Item.getType());
                        }
                        imgPath = BrStorageServiceGeneric.sanitizeFileName(Item.getDescription() + File.pathSeparator + doc);
                    } else {
                        imgPath = BrStorageServiceGeneric.sanitizeFileName(Item.getDescription() + Item.getPath());
                    }

                    thumbImgPath = thumbnailDirPath + imgPath;
                    imageId = Item.getPath();
                    loadThumbnail(imageId, thumbImgPath);
                }
            }
        }
        // Example: 250 of 600 notes shown and the end reached, outside search, so
        // startListingFrom(path, 250) asks for the rest; scrollLoadRequested keeps later scroll
        // events from asking again.
        if (firstVisibleItem + visibleItemCount == totalItemCount && serviceType == 3) {
            // load the next page of notes when the end of the list is reached
            if (requireNonNull(searchBoxLayout).getVisibility() != View.VISIBLE) {
                int totalCount = requireNonNull(cloudService).getItemCount(currentPath);
                if (totalCount > 250 && (totalCount != currentItems.size())) {
                    if (!scrollLoadRequested) {
                        scrollLoadRequested = true;
                        if (!loadingMore) {
                            loadingMore = true;
                            if (requireNonNull(listView).getFooterViewsCount() == 0) {
                                requireNonNull(listView).addFooterView(footerView);
                                if (gridMode) {
                                    requireNonNull(listAdapter).setPaddingEnabled(true);
                                } else {
                                    requireNonNull(listAdapter).setPaddingEnabled(false);
                                }
                                requireNonNull(listAdapter).notifyDataSetChanged();
                            }
                            if(!rootPath.equals(currentPath)){
                                loadPath = currentPath;
                            } else {
                                loadPath = "/";
                            }
                            restoringPath = false;
                            requireNonNull(cloudService).startListingFrom(loadPath, currentItems.size());

                        }
                    }
                }
            }

        } else {
            // The end is no longer visible, so a later arrival there may ask for the next page
            // again.
            scrollLoadRequested = false;
        }
    }

    /**
     * When scrolling stops, navigation is enabled again, the first visible row is kept outside
     * search, and thumbnails for the visible range are requested; while the list moves, listLoaded
     * is false so onScroll gathers nothing.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int fromIndex = view.getFirstVisiblePosition();
        int toIndex = view.getLastVisiblePosition();
        if (requireNonNull(searchField).getVisibility() != View.VISIBLE) {
            savedPosition = fromIndex;
        }

        TextView signInText = requireNonNull(this.signInText);
        ImageButton navUpButton  = requireNonNull(this.navUpButton);
        CloudService cloudService = requireNonNull(this.cloudService);

        String thumbnailDirPath = thumbCacheDir + "/";

        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

            // Enables the button of the mode not shown, so the current mode's button stays
            // disabled.
            setNavigationEnabled(!gridMode, gridMode);
            signInText.setClickable(true);
            navUpButton.setEnabled(true);
            pendingThumbnails.clear();
            for (int i = fromIndex; i <= toIndex; i++) {
                if(i < currentItems.size()){
                    CloudFileItem vItem = currentItems.get( i);
                    if (needsThumbnail(vItem, thumbnailDirPath)) {
                        pendingThumbnails.add(currentItems.get(i));
                    }

                }
            }
            if (pendingThumbnails.size() > 0) {
                thumbnailIndex = 0;
                if (serviceType == 3) {
                    Thread thread = ((EvernoteService) cloudService).thumbnailThread;
                    if (thread != null && thread.isAlive()) {
                        // -1 marks that a thumbnail thread is still running; onStart and
                        // onThumbnailReady skip their downloads while the index holds this value.
                        thumbnailIndex = -1;
                        return;
                    }
                }

                CloudFileItem Item = pendingThumbnails.get(0);
                String thumbImgPath;
                String imgPath;
                String imageId;
                if(serviceType == 3){
                    imgPath = BrStorageServiceGeneric.sanitizeFileName(Item.getDescription()) + BrStorageServiceGeneric.firstPathSegment(Item.getPath());
                } else {
                    if (MimeMap.getExtension(BrStorageServiceGeneric.lastSegment(Item.getPath())) == null) {
                        String doc = Item.getName();
                        String type = Item.getType();
                        if ("application/vnd.google-apps.document".equals(type) || "application/vnd.google-apps.spreadsheet".equals(type) || "application/vnd.google-apps.presentation".equals(type)) {
                            doc = doc + MimeMap.MIME_TO_EXTENSION.get(Item.getType());
                        }
                        imgPath = BrStorageServiceGeneric.sanitizeFileName(Item.getDescription() + File.pathSeparator + doc);
                    } else {
                        imgPath = BrStorageServiceGeneric.sanitizeFileName(Item.getDescription() + Item.getPath());
                    }
                }

                thumbImgPath = thumbnailDirPath + imgPath;
                imageId = Item.getPath();
                loadThumbnail(imageId, thumbImgPath);
            }
            break;
        // A fling also disables the navigation; it has no break, so it falls through to the touch
        // case.
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            setNavigationEnabled(false, false);
            signInText.setClickable(false);
            navUpButton.setEnabled(false);
            listLoaded = false;

        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            listLoaded = false;

            break;
        }
    }

    /**
     * Coming back to the screen, such as from a preview, requests the thumbnail at the current
     * index again, unless the index is -1 or past the end.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (pendingThumbnails.size() > 0) {
            String thumbnailDirPath = thumbCacheDir + "/";
            if (thumbnailIndex != -1) {
                if (thumbnailIndex < pendingThumbnails.size()) {
                    CloudFileItem Item = pendingThumbnails.get(thumbnailIndex);
                    String imgPath;
                    String thumbImgPath;
                    if (serviceType == 3) {
                        imgPath = BrStorageServiceGeneric.sanitizeFileName(Item.getDescription()) + BrStorageServiceGeneric.firstPathSegment(Item.getPath());
                    } else {
                        imgPath = BrStorageServiceGeneric.sanitizeFileName(Item.getDescription() + Item.getPath());
                    }
                    thumbImgPath = thumbnailDirPath + imgPath;
                    String imageI = Item.getPath();
                    requireNonNull(cloudService).startThumbnailDownload(imageI, thumbImgPath);
                }
            }
        }
    }

    /**
     * Shows a thumbnail that finished: the adapter's two image views are found by tags (file name
     * and file URI), and when both are on screen the decoded bitmap replaces the placeholder. The
     * next thumbnail is then requested unless a download is pending.
     */
    @Override
    public void onThumbnailReady(final File file) {
        if (file != null) {
            final ListView listView = requireNonNull(this.listView);
            final GridView gridView = requireNonNull(this.gridView);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ImageView thumbnailView;
                    ImageView thumnailFileView;
                    if (!gridMode) {
                        thumbnailView = (ImageView) listView.findViewWithTag(file.getName());
                        thumnailFileView = (ImageView) listView.findViewWithTag(file.toURI());
                    } else {
                        thumbnailView = (ImageView) gridView.findViewWithTag(file.getName());
                        thumnailFileView = (ImageView) gridView.findViewWithTag(file.toURI());
                    }
                    if (thumbnailView != null && thumnailFileView != null) {
                        Bitmap imageData = null;
                        try {
                            // Running out of memory while decoding leaves the placeholder shown.
                            imageData = BitmapFactory.decodeFile(file.toString());
                        } catch (OutOfMemoryError e) {
                        }
                        if (imageData != null) {
                            if (pendingThumbnails.size() > 0) {
                                thumnailFileView.setVisibility(View.INVISIBLE);
                                thumbnailView.setVisibility(View.VISIBLE);
                                thumbnailView.setImageBitmap(imageData);
                            }
                        }
                    }
                }
            });

            // Moves to the next entry; the bounds test below and the catch end the chain when the
            // index leaves the list.
            thumbnailIndex = thumbnailIndex + 1;
            String imgPath;
            String thumbImgPath;
            String thumbnailDirPath = thumbCacheDir + "/";
            if (pendingThumbnails.size() > thumbnailIndex) {
                if (thumbnailIndex != -1) {
                    if (pendingItem == null) {
                        try {
                            CloudFileItem Item = pendingThumbnails.get(thumbnailIndex);
                            String imageId;
                            if (serviceType == 3) {
                                imgPath = BrStorageServiceGeneric.sanitizeFileName(Item.getDescription()) + BrStorageServiceGeneric.firstPathSegment(Item.getPath());
                            } else {
                                if (MimeMap.getExtension(BrStorageServiceGeneric.lastSegment(Item.getPath())) == null) {
                                    String doc = Item.getName();
                                    String type = Item.getType();
                                    if ("application/vnd.google-apps.document".equals(type) || "application/vnd.google-apps.spreadsheet".equals(type) || "application/vnd.google-apps.presentation".equals(type)) {
                                        doc = doc + MimeMap.MIME_TO_EXTENSION.get(Item.getType());
                                    }
                                    imgPath = BrStorageServiceGeneric.sanitizeFileName(Item.getDescription() + File.pathSeparator + doc);
                                } else {
                                    imgPath = BrStorageServiceGeneric.sanitizeFileName(Item.getDescription() + Item.getPath());
                                }

                            }
                            thumbImgPath = thumbnailDirPath + imgPath;
                            imageId = Item.getPath();
                            loadThumbnail(imageId, thumbImgPath);
                        } catch (IndexOutOfBoundsException e) {
                            AppLog.log(LOG_TAG, "IndexOutOfBoundsException");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAccountNameError(Exception e) {

    }

    /**
     * A failed thumbnail is only logged; the chain moves on to the next entry and stops at the end
     * of the list or while a download is pending.
     */
    @Override
    public void onThumbnailFailed(Exception e) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                AppLog.log(LOG_TAG, "onGetThumbnailFailed");
            }

        });
        String imgPath;
        String thumbImgPath;
        thumbnailIndex = thumbnailIndex + 1;
        String thumbnailDirPath = thumbCacheDir + "/";

        if (thumbnailIndex >= pendingThumbnails.size()) {
            return;
        }
        if (pendingItem == null) {
            CloudFileItem Item = pendingThumbnails.get(thumbnailIndex);
            String imageId;
            if (serviceType == 3) {
                imgPath = BrStorageServiceGeneric.sanitizeFileName(Item.getDescription()) + BrStorageServiceGeneric.firstPathSegment(Item.getPath());
            } else {
                if (MimeMap.getExtension(BrStorageServiceGeneric.lastSegment(Item.getPath())) == null) {
                    String doc = Item.getName();
                    String type = Item.getType();
                    if ("application/vnd.google-apps.document".equals(type) || "application/vnd.google-apps.spreadsheet".equals(type) || "application/vnd.google-apps.presentation".equals(type)) {
                        doc = doc + MimeMap.MIME_TO_EXTENSION.get(Item.getType());
                    }
                    imgPath = BrStorageServiceGeneric.sanitizeFileName(Item.getDescription() + File.pathSeparator + doc);
                } else {
                    imgPath = BrStorageServiceGeneric.sanitizeFileName(Item.getDescription() + Item.getPath());
                }

            }
            thumbImgPath = thumbnailDirPath + imgPath;
            imageId = Item.getPath();
            loadThumbnail(imageId, thumbImgPath);
        }

    }

    /**
     * Acts by dialog tag: auth and internal errors end the activity, the non-cancelable error
     * moves up a level, and a plain error is only dismissed.
     */
    @Override
    public void onItemClick2(AlertDialogFragment dlg, int which) {
        if (ERROR_AUTH_DIALOG_TAG.equals(dlg.getTag())) {
            dlg.dismiss();
            pendingThumbnails.clear();
            setResult(RESULT_CANCELED, new Intent());
            finish();
        } else if (ERROR_DIALOG_TAG.equals(dlg.getTag())) {
            dlg.dismiss();
        } else if (ERROR_FOLDER_DELETE_DIALOG_TAG.equals(dlg.getTag())) {
            navigateUp();
            dlg.dismiss();
        } else if (ERROR_INTERNAL_DIALOG_TAG.equals(dlg.getTag())) {
            dlg.dismiss();
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    /**
     * A failed search; the next search starts on a fresh page. Nothing is shown if the search box
     * was closed meanwhile, and type 3 sends unhandled ids to showErrorForCode.
     */
    @Override
    public void onSearchError(final Exception e) {
        if (isFinishing()) {
            return;
        }

        firstPage = true;
        final int messageId = getErrorStringId(e, CloudStorageErrorGeneric.API_TYPE.SEARCH);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (notSearching) {
                    return;
                }
                requireNonNull(searchField).setEnabled(true);

                if (requireNonNull(progressBar).getVisibility() != View.GONE) {
                    requireNonNull(progressBar).setVisibility(View.GONE);
                }

                if (requireNonNull(listAdapter).filtering) {
                    setListEnabled(true);

                }

                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                if (messageId == 2131625254) {
                    String errorTitle = getResources().getString(2131625254);
                    String errorContent = getResources().getString(2131625253);
                    showErrorDialog(errorTitle, errorContent);

                } else if (messageId == 2131625248) {
                    String errorTitle = String.format(getResources().getString(2131625248),
                            serviceName);
                    String errorContent = String.format(getResources().getString(2131625247),
                            serviceName);
                    showAuthErrorDialog(errorTitle, errorContent);

                } else if (messageId == 2131625264) {
                    String errorTitle = getResources().getString(2131625264);
                    String errorContent = getResources().getString(2131625263);
                    showErrorDialog(errorTitle, errorContent);
                } else {
                    if (serviceType == 3) {
                        showErrorForCode(messageId, e, true);
                    } else {
                        String errorMsgTitle = getResources().getString(2131625252);
                        String errorMsg = getResources().getString(2131625251);
                        showErrorDialog(errorMsgTitle, errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Without storage permission only a dialog is shown and the session is never started.
     */
    @Override
    public void onPermissionDenied(int requestCode) {
        DialogFactory.createNoStorageDialog(getBaseContext()).show(getSupportFragmentManager(), "dialog_permission_no_storage");
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        TheApp.getInstance().initDirs();
        initializeSession();
    }

    /**
     * Called after the non-cancelable error dialog: at "/" (except type 3) it returns to the
     * service list and closes; otherwise it picks a path per type and reloads it as a restore.
     * Type 2 example: "A|B" becomes "A" and loads "A".
     */
    private void navigateUp() {
        if ("/".equals(currentPath) && 3 != serviceType) {
            Intent intent = new Intent(this, CloudServiceMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            pendingThumbnails.clear();
            finish();
        } else {
            switch (this.serviceType) {
                case 1:
                    currentPath = loadPath;
                    loadPath = BrStorageServiceGeneric.parentPath(currentPath);
                    break;
                case 2:
                    currentPath = getParentPath(currentPath);
                    loadPath = getLastPathSegment(currentPath);
                    break;
                case 3:
                    loadPath = "/";
                    break;
                case 4:
                    currentPath = loadPath;
                    break;
                default:
                    Intent intent2 = new Intent(this, CloudServiceMainActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);
                    pendingThumbnails.clear();
                    finish();
                    break;
            }
            reloadPath(loadPath);
        }
    }

    /**
     * Runs when a type 2 search fetch succeeds: points the service callback back here, hides the
     * keyboard, and shows the results from taskResults in list mode, or the no-match view when
     * there are none.
     */
    class ListFetchCallbackSucceed implements Runnable {
        @Override
        public void run() {
            requireNonNull(searchField).setEnabled(true);
            requireNonNull(cloudService).setCallback(CloudFileExplorerActivity.this);
            setListEnabled(true);

            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

            requireNonNull(listAdapter).setSearchKey(searchKeyword);

            List<CloudFileItem> resultItems = BrStorageServiceGeneric.toCloudItems(taskResults);

            if (resultItems.size() > 0) {
                requireNonNull(listAdapter).setFiltering(true);
                gridMode = false;
                currentItems.clear();

                currentItems.addAll(BrStorageServiceGeneric.prepareDownloadList(resultItems, thumbCacheDir, saveDir));
                updateListView(false);
            } else {
                currentItems.clear();
                showEmptyView(true);
            }
            requireNonNull(progressBar).setVisibility(View.GONE);
        }
    }

    /**
     * Runs when a type 2 search fetch fails; the OneDrive mapper is used because only type 2
     * searches go through the list task.
     */
    class ListFetchCallbackFail implements Runnable {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            requireNonNull(searchField).setEnabled(true);
            requireNonNull(cloudService).setCallback(CloudFileExplorerActivity.this);
            if (requireNonNull(progressBar).getVisibility() != View.GONE) {
                requireNonNull(progressBar).setVisibility(View.GONE);
            }

            if (requireNonNull(listAdapter).filtering) {
                setListEnabled(true);
            }

            int messageId = CloudStorageErrorGeneric.getOneDriveErrorMessage(requireNonNull(listTask).getError(),
                    CloudStorageErrorGeneric.API_TYPE.SEARCH);
            if (messageId == 2131625248) {
                String errorTitle = String.format(
                        getResources().getString(2131625248), serviceName);
                String errorContent = String.format(
                        getResources().getString(2131625247), serviceName);
                showAuthErrorDialog(errorTitle, errorContent);
            } else if (messageId == 2131625254) {
                String noNetworkTitle = getResources().getString(2131625254);
                String noNetworkMsg = getResources().getString(2131625253);
                showErrorDialog(noNetworkTitle, noNetworkMsg);
            } else {
                String errorTitle = getResources().getString(2131625252);
                String errorContent = getResources().getString(2131625251);
                showErrorDialog(errorTitle, errorContent);
            }
        }
    }

    /**
     * Returns the last segment of a "|"-separated path, or the file separator if the path has no segment.
     *
     * @param path
     *            the input path.
     */
    public static String getLastPathSegment(String path) {
        // Example: "A|B|C" gives "C"; "", "|" and "||" have no tokens and give File.separator.
        StringTokenizer st = new StringTokenizer(path, "|");
        String tmp = null;
        while (st.hasMoreTokens()) {
            tmp = st.nextToken();
        }
        if (tmp == null) {
            return File.separator;
        } else {
            return tmp;
        }
    }

    /**
     * A thumbnail is needed only for files (for types other than 3 only JPEG) whose cached file is
     * missing or empty. The expected cache path is also stored on the item through setCustomName.
     */
    private boolean needsThumbnail(CloudFileItem item, String thumbnailDirPath) {
        if (item.isFolder()) {
            return false;
        }
        if (!"image/jpeg".equals(item.getType()) && serviceType != 3) {
            return false;
        }

        String thumbnailFilePath = "";
        if (3 == serviceType) {
            thumbnailFilePath = BrStorageServiceGeneric.sanitizeFileName(item.getDescription()) + BrStorageServiceGeneric.firstPathSegment(item.getPath());
        } else if ("image/jpeg".equals(item.getType())) {
            if (MimeMap.getExtension(BrStorageServiceGeneric.lastSegment(item.getPath())) == null) {
                String doc = item.getName();
                String type = item.getType();
                if ("application/vnd.google-apps.document".equals(type) || "application/vnd.google-apps.spreadsheet".equals(type) || "application/vnd.google-apps.presentation".equals(type)) {
                    doc = doc + MimeMap.MIME_TO_EXTENSION.get(item.getType());
                }
                thumbnailFilePath = BrStorageServiceGeneric.sanitizeFileName(item.getDescription() + File.pathSeparator + doc);
            } else {
                thumbnailFilePath = BrStorageServiceGeneric.sanitizeFileName(item.getDescription() + item.getPath());
            }
        }
        String thumbnailFullPath = thumbnailDirPath + thumbnailFilePath;
        item.setCustomName(thumbnailFullPath);
        File thumbnailFile = new File(thumbnailFullPath);
        if (!thumbnailFile.exists() || thumbnailFile.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the saved layout; a missing key means list mode, and a value of the wrong type leaves
     * gridMode unchanged.
     */
    private void loadListModePreference() {
        SharedPreferences savedLayoutMode = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != savedLayoutMode) {
            try {
                gridMode = savedLayoutMode.getBoolean(PREFS_LAYOUT_MODE_KEY, false);
            } catch (ClassCastException e) {
                // ignore invalid data type in shared preference
                return;
            }
        } else {
            gridMode = false;
            return;
        }
    }

    /**
     * Reacts to edits only while the search box is open. Clearing the text cancels the search,
     * restores the cached listing and arms the button; changed non-empty text cancels the running
     * search and sets the button idle, so the next action searches.
     */
    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            if (!isFinishing()) {
                final ImageButton searchButton = requireNonNull(CloudFileExplorerActivity.this.searchButton);
                final EditText searchField = requireNonNull(CloudFileExplorerActivity.this.searchField);
                final LinearLayout searchHintLayout = requireNonNull(CloudFileExplorerActivity.this.searchHintLayout);
                final TextView searchHintText = requireNonNull(CloudFileExplorerActivity.this.searchHintText);
                FileListAdapter listAdapter = requireNonNull(CloudFileExplorerActivity.this.listAdapter);
                ProgressBar progressBar = requireNonNull(CloudFileExplorerActivity.this.progressBar);
                if (!notSearching) {
                    String searchKeyword = searchField.getText().toString();
                    if (searchKeyword.length() == 0) {
                        searchHintLayout.setVisibility(View.VISIBLE);
                        String path = getEmptyStateText();
                        searchHintText.setText(path);
                        progressBar.setVisibility(View.GONE);
                        searchButton.setPressed(false);
                        searchButton.setBackgroundDrawable(activeBackground);
                        listAdapter.setFiltering(false);
                        loadListModePreference();
                        CloudFileExplorerActivity.this.searchKeyword = "";
                        pendingThumbnails.clear();
                        cancelPendingRequests(serviceType);
                        setListEnabled(false);
                        searchIdle = false;

                        if (unfilteredItems.size() != 0) {
                            currentItems.clear();
                            currentItems.addAll(unfilteredItems);
                            updateListView(false);
                        } else {
                            showEmptyView(false);
                        }

                        setSearchChromeVisible(false);
                        setNavigationEnabled(false, false);
                    } else {
                        searchHintLayout.setVisibility(View.GONE);

                        searchKeyword = searchKeyword.replaceAll("^[\\s]*", "").replaceAll("[\\s]*$", "");
                        // Only a change of the trimmed keyword counts, so added spaces at either
                        // end do not cancel a search.
                        if (!searchKeyword.equals(CloudFileExplorerActivity.this.searchKeyword)) {
                            CloudFileExplorerActivity.this.searchKeyword = searchKeyword;
                            if (searchKeyword.length() > 0) {
                                cancelPendingRequests(serviceType);
                                searchButton.setPressed(false);
                                searchButton.setBackgroundDrawable(normalBackground);
                                searchIdle = true;
                            } else {
                                searchButton.setPressed(false);
                                searchButton.setBackgroundDrawable(activeBackground);
                                searchIdle = false;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    }

	/**
	 * Shows the empty view on the UI thread; true gives the no-match message for a search, false
	 * the empty-folder message, which has its own text for type 3.
	 */
	private void showEmptyView(final boolean showEmptyViewOnNoKeyWord) {
        setNavigationEnabled(false, false);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                requireNonNull(emptyView).setVisibility(View.VISIBLE);
                requireNonNull(listView).setVisibility(View.GONE);
                requireNonNull(gridView).setVisibility(View.GONE);
                requireNonNull(gridModeButton).setImageResource(2131165400);
                requireNonNull(listModeButton).setImageResource(2131165384);
                if (showEmptyViewOnNoKeyWord) {
                    requireNonNull(emptyMessage).setText(2131625305);
                    return;
                }
                if (serviceType == 3) {
                    requireNonNull(emptyMessage).setText(2131625071);
                } else {
                    requireNonNull(emptyMessage).setText(2131625070);
                }
            }
        });
    }

    /**
     * Needs inputMethodManager from opening the search box; a missing window token is taken from
     * the focused view, which must exist.
     */
    private void hideKeyboard() {
        if (windowToken == null) {
            windowToken = requireNonNull(getCurrentFocus()).getWindowToken();
        }
        requireNonNull(inputMethodManager).hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Starts one listing: offline shows the network dialog, and a listing in progress drops the
     * request. Type 3 lists from offset 0. Results 0 and 2001 are accepted; any other result
     * resets the flag and, if the progress dialog is shown, replaces it with an error and the
     * empty view.
     */
    private void loadPathFromServer(String Path) {
        if(!ensureNetwork(this)){
            return;
        }
        if (listing) {
            return;
        } else {
            listing = true;
        }

        requestedPath = Path;
        int result;
        if (serviceType == 3) {
            result = requireNonNull(cloudService).startListingFrom(Path, 0);
        } else {
            result = requireNonNull(cloudService).startListing(Path);
        }
        showProgressDialog();

        if (result != 0 && result != 2001) {
            listing = false;
            if (progressDialog != null) {
                if (progressDialog.getShowsDialog()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    showErrorDialog(
                            getResources().getString(2131625252),
                            getResources().getString(2131625251));
                    showEmptyView(false);
                }
            }
        }
    }

    /**
     * Works out the local file for the item, opens a complete copy at once, refuses files at least
     * as large as the free space, or starts the download with a progress dialog. Result 0 shows
     * the dialog, 97 shows nothing, and other results show the internal error.
     */
    private void downloadItem(String origPath, CloudFileItem item) {
        if (!ensureNetwork(this)) {
            return;
        }
        String saveFilePath = "";
        setListEnabled(false);
        downloadCancelled = false;
        // Type 3 resets the service's linked data and selects the notebook named by the first
        // segment of the item's display id before downloading.
        if (3 == serviceType) {
            saveFilePath = BrStorageServiceGeneric.sanitizeFileName(item.getDescription()) + BrStorageServiceGeneric.firstPathSegment(item.getPath()) + ".txt";
            ((EvernoteService) requireNonNull(cloudService)).clearLinkedInfo();
            String notebookName = BrStorageServiceGeneric.firstPathSegment(item.getDisplayId());
            ((EvernoteService) requireNonNull(cloudService)).selectNotebook(notebookName);
        } else {
            if (MimeMap.getExtension(BrStorageServiceGeneric.lastSegment(item.getPath())) == null) {
                String doc = item.getName();
                if (MimeMap.getExtension(doc) == null) {
                    doc = doc + MimeMap.MIME_TO_EXTENSION.get(item.getType());
                }
                saveFilePath = BrStorageServiceGeneric.sanitizeFileName(item.getDescription() + File.pathSeparator + doc);
            } else {
                saveFilePath = BrStorageServiceGeneric.sanitizeFileName(item.getDescription() + item.getPath());
            }
        }
        String fileLocation = saveDir + File.separator
                + saveFilePath;
        pendingItem = item;
        // A finished local copy opens at once with no new download; onFileDownloadFinished needs
        // pendingItem, so it is set just above.
        if (isDownloadComplete(fileLocation, item, serviceType)) {
            onFileDownloadFinished();
        } else if(item.getSize() >= BrStorageServiceGeneric.availableDataBytes()){
        	String titleText = String.format( getResources().getString(2131625164), serviceName );
        	String msgText = getResources().getString(2131625163);
        	setListEnabled(true);
        	showErrorDialog( titleText, msgText );
        } else {
            // The remote path and the local target go to the service; the outcome arrives in
            // onFileDownloadFinished or onFileDownloadFailed.
            int result = requireNonNull(cloudService).startDownload(origPath, fileLocation);
            if (result == 0) {
                downloadDialog = DialogFactory.createDownloadProgressDialog(this,
                        String.format(getResources().getString(2131625069),
                                getServiceFolderName()));
                downloadTargetPath = fileLocation;

                downloadDialog.show(requireNonNull(getSupportFragmentManager()), DOWNLOAD_PROGRESS_TAG);

            } else if (result != 97) {
                showInternalErrorDialog(getResources().getString(2131625252),
                        getResources().getString(2131625251));
            }
        }
    }

    /**
     * Counts as downloaded only when the local file exists with exactly the size reported by the
     * item.
     */
    private boolean isFileAlreadyDownloaded(String fileLocation, CloudFileItem item) {
        if (fileLocation != null) {
            File file = new File(fileLocation);
            // Skip downloading, if available
            if (file.exists() && file.length() == item.getSize()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Type 3 accepts a local file of at least the reported size; the other types require an exact
     * size match.
     */
    private boolean isDownloadComplete(String fileLocation, CloudFileItem item, int serviceType) {
        return (3 == serviceType) ? isFileSizeEnough(fileLocation, item) : isFileAlreadyDownloaded(fileLocation, item);
    }

    /**
     * Counts as complete when the local file exists and is at least as long as the item's reported
     * size.
     */
    private boolean isFileSizeEnough(String fileLocation, CloudFileItem item) {
        if (fileLocation != null) {
            File file = new File(fileLocation);
            // Skip downloading, if available
            if (file.exists() && file.length() >= item.getSize()) {
                return true;
            }
        }
        return false;
    }
}
