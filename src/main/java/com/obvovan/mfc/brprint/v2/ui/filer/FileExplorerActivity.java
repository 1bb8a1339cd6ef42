/*
 * Lets the user pick a file from device storage and passes it on, either back to a fax-send caller
 * or to a start activity. The user can browse storage roots and folders as a list or grid, view a
 * flat list of all documents, or search. Storage work goes through StorageBrowser and runs off the
 * UI thread in three AsyncTaskWithTPE subclasses. Each task puts its result into currentItems,
 * allFiles or searchResults on the UI thread, and refreshList then loads that list into the single
 * FileListAdapter. The mode flags decide which of three views holds the adapter, and searchMode
 * and allFilesMode decide which list a tapped position indexes. onCreate must run initViews and
 * setupActionBar before it reads extras and starts the first load, because the tasks and listeners
 * use the views, adapter and browser those two methods create.
 */
package com.obvovan.mfc.brprint.v2.ui.filer;

import app.filer.FileEntry;
import app.filer.FileExtensions;
import app.filer.FileListAdapter;
import app.filer.StorageBrowser;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.generic.FileOperations;
import com.obvovan.mfc.brprint.generic.MimeTypes;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.FaxTxExcelSheetSelectActivity;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.print.ExcelSheetSelectActivity;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;

import validation.Checks;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/** A class which implements an activity to show an explorer menu and files in the phone.*/
public class FileExplorerActivity extends ActivityBase {

    private EditText searchEditText;
    private ImageButton searchToggleButton;
    private InputMethodManager inputMethodManager;
    private TextView titleView;
    private LinearLayout searchBox;
    private LinearLayout emptyStateLayout;
    private TextView emptyMessageView;
    private ProgressBar progressBar;
    private View emptyView;
    private ImageView emptyIcon;
    private TextView emptyText;
    private ListView fileListView;
    private GridView fileGridView;
    private ListView allFilesListView;

    /**
     * Entries of the folder being browsed, or the storage roots when currentPath is the root key;
     * replaced wholesale by LoadDirectoryTask.onPostExecute.
     */
    private ArrayList<FileEntry> currentItems = new ArrayList<>();
    /**
     * Results of the latest SearchTask; while search mode is on and this list is non-empty, tapped
     * positions index into it.
     */
    private ArrayList<FileEntry> searchResults = new ArrayList<>();
    /**
     * Flat document list for all-files mode, filled once by ListAllFilesTask and reused afterwards
     * when allFilesLoaded is true.
     */
    private ArrayList<FileEntry> allFiles = new ArrayList<>();
    private FileListAdapter fileAdapter;
    private ImageButton listModeButton;
    private ImageButton gridModeButton;
    private ImageButton allFilesButton;
    /**
     * The click handlers and openDirectory set exactly one of gridMode, listMode and allFilesMode
     * to true; onDestroy saves all three and initViews restores them.
     */
    private boolean gridMode = false;
    private boolean listMode = true;
    private boolean allFilesMode = false;
    private View searchContainer;

    /**
     * Sentinel path that stands for the list of storage roots rather than a real directory; back
     * navigation and the media receiver compare against it.
     */
    private String currentPath = StorageBrowser.ROOT_PATH_KEY;
    private String lastQuery = null;
    private Drawable searchIconNormal;
    private int searchIconNormalId;
    private Drawable searchIconActive;
    private int searchIconActiveId;
    private boolean searchMode = false;

    /**
     * Does all storage listing and searching; its cancel flag is set by cancelRunningTask and
     * cleared again in each task's onPreExecute.
     */
    private StorageBrowser fileRepository;
    /**
     * Storage roots listed synchronously in initViews and listed again on each mount or eject
     * broadcast; LoadDirectoryTask copies it when asked for the root key.
     */
    private ArrayList<FileEntry> rootItems = new ArrayList<>();
    private ArrayList<FileEntry> pendingItems = new ArrayList<FileEntry>();
    /**
     * True when runSearch is triggered by typing and false when it is triggered by the keyboard
     * search action, so only typing skips a repeat of the same query.
     */
    private boolean searchTextChanged = true;
    private ArrayList<String> pathHistory = new ArrayList<>();
    /**
     * Activity to open with the chosen non-Excel file when the caller is not fax send; read from
     * the launch intent.
     */
    private Class<?> startClass;
    private Intent launchIntent;
    private Bundle passBundle;

    private BroadcastReceiver mediaReceiver = null;
    /**
     * When true, a chosen file is returned to the caller as a result instead of being opened in
     * another activity.
     */
    private boolean fromFaxSend = false;
    private final Handler handler = new Handler();

    private boolean mediaEjected = false;
    /**
     * Last path segment of the latest media broadcast's data URI; on eject it is matched against
     * currentPath.
     */
    private String mountedVolumeName = "";
    /**
     * Set once ListAllFilesTask delivers; afterwards all-files mode skips reloading, and
     * SearchTask searches the loaded list in memory instead of walking storage.
     */
    private boolean allFilesLoaded = false;
    /**
     * Trimmed, lower-cased text of the last search started; runSearch compares against it to skip
     * duplicate searches. It is reset to the keyword key when search mode ends.
     */
    private String lastSearchText = StorageBrowser.KEYWORD_KEY;

    /**
     * The class simple name is appended so that these preference names and fragment tags are
     * specific to this activity.
     */
    private static final String sharedPrefsName = "shared.prefs.name" + FileExplorerActivity.class.getSimpleName();
    private static final String listViewPrefKey = "shared.prefs.name.if.listview" + FileExplorerActivity.class.getSimpleName();
    private static final String gridViewPrefKey = "shared.prefs.name.if.gridview" + FileExplorerActivity.class.getSimpleName();
    private static final String fileOnlyPrefKey = "shared.prefs.name.if.fileonly" + FileExplorerActivity.class.getSimpleName();
    private static final String progressTag = "fmtag.progress.tag" + FileExplorerActivity.class.getSimpleName();
    private ProgressDialogFragment progressDialog;
    private final static String allFilesProgressTag = "fmtag.list.all.files.progress" + FileExplorerActivity.class.getSimpleName();

    /**
     * The single task that cancelRunningTask can stop; it is set to null once it has been
     * cancelled.
     */
    private AsyncTaskWithTPE<?, ?, ?> currentTask;
    private FragmentManager fragmentManager;

    public Uri toUri(String path) {
        // Builds a file scheme URI from an absolute path, for use as the data of result and start
        // intents.
        return Uri.fromFile(new File(path));
    }

    /** An inner class to implement asynchronous list all files in the phone task. */
    private class ListAllFilesTask extends AsyncTaskWithTPE<Void, Void, ArrayList<FileEntry>> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Dismisses the progress dialog when the load is cancelled, so the dialog does not
            // outlive an aborted load.
            if (progressDialog != null && progressDialog.getShowsDialog()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing allFiles before the load leaves no stale entries from an earlier load
            // behind.
            allFiles.clear();
            // Clears the flag that a previous cancelRunningTask set; otherwise the new load could
            // stop at once.
            fileRepository.setCancelled(false);

            progressDialog = DialogFactory.createProgressDialog(FileExplorerActivity.this);

            // Needs fragmentManager, which onCreate sets before any task is started.
            progressDialog.show(Checks.requireNonNull(fragmentManager), progressTag);
        }

        @Override
        protected ArrayList<FileEntry> doInBackground(Void... voids) {
            // The loaded list is handed to onPostExecute, which sets allFiles on the UI thread so
            // refreshList can show it.
            return fileRepository.loadDocuments();
        }

        @Override
        protected void onPostExecute(ArrayList<FileEntry> itms) {
            super.onPostExecute(itms);
            // A cancelled load returns here and does not replace allFiles with a partial list.
            if (isCancelled()) return;
            else {
                if (progressDialog != null && progressDialog.getShowsDialog()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                allFiles = itms;
                // allFilesLoaded is set after the list is shown, so a search started from now on
                // uses the loaded list.
                refreshList(true);
                allFilesLoaded = true;
            }
        }
    }

    /** An inner class to implement asynchronous load files in directory at path task. */
    private class LoadDirectoryTask extends AsyncTaskWithTPE<String, Void, ArrayList<FileEntry>> {
        private String directory;
        private boolean showHidden;

        public LoadDirectoryTask(String path, boolean showHidden) {
            directory = path;
            this.showHidden = showHidden;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            currentItems.clear();
            fileRepository.setCancelled(false);
        }

        @Override
        protected ArrayList<FileEntry> doInBackground(String... strings) {
            ArrayList<FileEntry> items;
            // Example: opening the root key returns the roots from initViews, while
            // "/storage/sdcard1" is read from storage with hidden files left out, since every
            // caller passes false.
            if (directory.equals(StorageBrowser.ROOT_PATH_KEY)) {
                items = new ArrayList<>(rootItems);
            } else {
                items = fileRepository.listDirectory(directory, showHidden);
            }
            // The new list is built apart from currentItems, which onPostExecute replaces on the
            // UI thread.
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<FileEntry> itms) {
            super.onPostExecute(itms);
            if (isCancelled()) return;
            else {
                // The list is replaced rather than copied into, so the adapter then sees the new
                // list when refreshList runs.
                currentItems = itms;
                refreshList(true);
            }
        }
    }

    /** An inner class to implement asynchronous search in loaded files task. */
    private class SearchTask extends AsyncTaskWithTPE<String, Void, ArrayList<FileEntry>> {
        private String searchDirectory;
        private String query;
        public SearchTask(String directory, String query) {
            searchDirectory = directory;
            this.query = query;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Search mode is forced on here because onItemSelected and refreshList read
            // searchResults only while it is true.
            searchMode = true;
            searchResults.clear();
            fileRepository.setCancelled(false);
        }

        @Override
        protected ArrayList<FileEntry> doInBackground(String... strings) {
            // When the full document list is already loaded, it is searched in memory; otherwise
            // the search walks storage from searchDirectory.
            // The results are handed to onPostExecute, which sets searchResults on the UI thread.
            if (allFilesLoaded) {
                return fileRepository.searchLoaded(searchDirectory, query);
            } else {
                return fileRepository.search(searchDirectory, query);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<FileEntry> itms) {
            super.onPostExecute(itms);
            // The search key is passed to the adapter even when the task was cancelled, before the
            // cancel check returns.
            fileAdapter.setSearchKey(query);
            if (isCancelled()) return;
            else {
                searchResults = itms;
                // showSearchResults moves the adapter to the detailed list view, and
                // refreshList(false) then fills it with searchResults and hides the progress bar.
                showSearchResults();
                refreshList(false);
            }
        }

        @Override
        protected void onProgressUpdate(Void... voids) {
            super.onProgressUpdate(voids);
        }
    }

    /**
     * Compares the path exactly with each storage root path; back navigation uses it to jump to
     * the root list instead of the root's parent folder.
     */
    private boolean isRootPath(String path) {
        for (FileEntry item : rootItems) {
            if (path.equals(item.getPath())) return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 400 is the Excel sheet selection started for fax send in onItemSelected;
        // its data is passed back to this activity's caller with the spreadsheet result code.
        if (data != null && requestCode == 400) {
            setResult(FilerMainActivity.ResultCodeFrom.DOCUMENT_XLS_RESULT.getCode(), data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same path as onBackInvoked.
        onBackInvoked();
    }

    /** Sets up the views, reads the caller's extras and starts loading the files of the current view mode. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        // Phones are locked to portrait; tablets keep the orientation they had.
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.filer_main_activity);
        // Sets the Activity's layout so that we can display the file list

        initViews();
        setupActionBar();

        // The tasks and the progress dialog need this manager, so it is taken before the first
        // task runs.
        fragmentManager = super.getSupportFragmentManager();

        // Without a fax-send flag or a start class there is nowhere to deliver a file, so the
        // activity returns a cancel result. It does this before the media receiver is registered,
        // and onDestroy therefore checks mediaReceiver for null.
        if (!readIntentExtras()) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }

        // Register to receive media mount and removal notices
        registerMediaReceiver();

        // The saved view mode chooses the first load: the all-files list, or the current path,
        // which initViews set to the root key.
        if (allFilesMode) {
            currentTask = new ListAllFilesTask().execute();
        } else {
            currentTask = new LoadDirectoryTask(currentPath, false).execute();
        }

        // Listeners are attached last, after the first task is started.
        setClickListeners();
    }

    @Override
    protected void onBackInvoked() {
        // The running task is stopped first, so its result cannot overwrite the list that back
        // navigation shows.
        cancelRunningTask();

        // back key can toggle off search mode.
        if (searchMode) {
            // The toggle's click handler flips searchMode off and restores the normal list; the
            // flag is then set to false again here.
            searchToggleButton.performClick();
            searchMode = false;
            return;
        }

        // In file only mode there are no folders to go back through, so the explorer is closed
        if (allFilesMode) {
            // Set cancel result and finish activity
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }

        // If we are at the root, then return cancel and finish
        if (currentPath.equals(StorageBrowser.ROOT_PATH_KEY)) {
            // Set cancel result and finish activity
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }

        // Example: from "/storage/sdcard1/Docs" back goes to "/storage/sdcard1"; if
        // "/storage/sdcard1" is a storage root path, back from it shows the root list instead.
        String backPath = StorageBrowser.ROOT_PATH_KEY;
        if (!isRootPath(currentPath)) backPath = new File(currentPath).getParent();

        // After an empty folder all mode views are hidden, so the current mode's view is shown
        // again before the parent folder loads.
        refreshIfEmpty();

        currentTask = new LoadDirectoryTask(backPath, false).execute();

        // currentPath is updated after the task starts; the task keeps its own copy of the path.
        currentPath = backPath;
    }

    @Override
    protected void onDestroy() {
        // The guard covers the early finish in onCreate, where no receiver was registered.
        if (mediaReceiver != null) {
            unregisterMediaReceiver(mediaReceiver);
        }

        // The view-mode flags are saved here so that initViews restores the same mode on the next
        // launch.
        SharedPreferences sp = getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putBoolean(listViewPrefKey, listMode);
                editor.putBoolean(gridViewPrefKey, gridMode);
                editor.putBoolean(fileOnlyPrefKey, allFilesMode);
                editor.commit();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Call super class onResume
        super.onResume();
        super.startTopActivity(this, false);
    }

    /**
     * The list, grid and all-files views share one adapter, so all three send the tapped position
     * to onItemSelected. Each mode button does nothing when its mode is already active.
     */
    public void setClickListeners() {
        Checks.requireNonNull(fileListView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onItemSelected(position);
            }
        });
        Checks.requireNonNull(fileGridView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onItemSelected(position);
            }
        });
        Checks.requireNonNull(allFilesListView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onItemSelected(position);
            }
        });

        Checks.requireNonNull(listModeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!listMode) {
                    listMode = true;
                    gridMode = false;
                    allFilesMode = false;
                    refreshViewMode();
                    refreshList(true);
                }
            }
        });

        Checks.requireNonNull(gridModeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!gridMode) {
                    listMode = false;
                    gridMode = true;
                    allFilesMode = false;
                    refreshViewMode();
                    refreshList(true);
                }
            }
        });

        Checks.requireNonNull(allFilesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!allFilesMode) {
                    listMode = false;
                    gridMode = false;
                    allFilesMode = true;
                    refreshViewMode();
                    // The adapter is emptied first so that the previous folder's entries do not
                    // show in the compact view while the documents load.
                    fileAdapter.setItems(null);
                    fileAdapter.notifyDataSetChanged();
                    // A list that has already loaded is shown again; the full storage walk runs
                    // only the first time.
                    if (allFilesLoaded) {
                        refreshList(true);
                    } else {
                        currentTask = new ListAllFilesTask().execute();
                    }
                }
            }
        });
    }

    /** Call this method when we are finishing this activity. Unregister our receivers here */
    public void unregisterMediaReceiver(final BroadcastReceiver receiver) {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // and that case is ignored here.
        try {
            unregisterReceiver(receiver);
        }
        catch (IllegalArgumentException ex) {
            // The receiver has not been registered
            // We can ignore this
        }
    }

    /** Finds the content views, restores the saved view mode and lists the storage roots. */
    private void initViews() {
        emptyView = findViewById(R.id.empty_view);
        searchContainer = findViewById(R.id.search_container);
        emptyIcon = findViewById(R.id.empty_icon);
        emptyText = findViewById(R.id.empty_text);
        fileListView = findViewById(R.id.file_list_view);
        fileGridView = findViewById(R.id.file_grid_view);
        allFilesListView = findViewById(R.id.all_files_list_view);
        listModeButton = findViewById(R.id.list_mode_button);
        gridModeButton = findViewById(R.id.grid_mode_button);
        allFilesButton = findViewById(R.id.all_files_button);

        fileAdapter = new FileListAdapter(this);
        fileRepository = new StorageBrowser(this, fileAdapter);
        // Roots are listed on the UI thread, and the initial list and path show them before any
        // task runs.
        rootItems = fileRepository.listRoots();
        currentItems.addAll(rootItems);
        currentPath = StorageBrowser.ROOT_PATH_KEY;
        pathHistory.add(currentPath);

        SharedPreferences sp = getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
        if (sp != null) {
            // The defaults give list mode on a first launch with no saved preferences.
            listMode = sp.getBoolean(listViewPrefKey, true);
            gridMode = sp.getBoolean(gridViewPrefKey, false);
            allFilesMode = sp.getBoolean(fileOnlyPrefKey, false);
        } else {
            listMode = true;
            gridMode = false;
            allFilesMode = false;
        }
        searchMode = false;
        // Attaches the adapter to the view of the restored mode and sets the mode icons.
        refreshViewMode();
    }

    /** Reloads the storage roots when a storage is mounted or ejected. */
    private void registerMediaReceiver() {
        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that arrive while the activity is finishing are ignored, so no views
                // or tasks are touched.
                if (isFinishing()) {
                    return;
                }
                String action = intent.getAction();
                String[] segments = intent.getDataString().split(File.separatorChar == '\\' ? "\\\\" : File.separator);
                mountedVolumeName = segments[segments.length - 1];

                // Unmount only records the volume name; the lists are refreshed on the mount and
                // eject broadcasts instead.
                if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                    return;
                }
                if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    cancelRunningTask();
                    mediaEjected = false;
                    // The storage list is read again; at the root a new or removed volume shows
                    // at once.
                    rootItems = fileRepository.listRoots();
                    if (currentPath.equals(StorageBrowser.ROOT_PATH_KEY)) {
                        currentItems.clear();
                        currentItems.addAll(rootItems);
                        refreshList(true);
                    }
                } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                    cancelRunningTask();
                    mediaEjected = true;
                    rootItems = fileRepository.listRoots();
                    if (currentPath.equals(StorageBrowser.ROOT_PATH_KEY)) {
                        currentItems.clear();
                        currentItems.addAll(rootItems);
                        refreshList(true);
                        return;
                    }
                    // The shown folder was on the ejected storage: go back to the roots
                    if (currentPath.contains(mountedVolumeName)) {
                        currentTask = new LoadDirectoryTask(StorageBrowser.ROOT_PATH_KEY, false).execute();
                        currentPath = StorageBrowser.ROOT_PATH_KEY;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // The media broadcasts carry file scheme data, and a filter with no data scheme would not
        // match them.
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);
    }

    /**
     * Opens a folder picked from search results. It leaves search mode, switches all-files mode to
     * list mode, hides the keyboard and loads the folder.
     */
    private void openDirectory(String path) {
        // searchMode is cleared before setSearchMode empties the search text, so the text-change
        // callback returns early in runSearch without starting a new search.
        searchMode = false;
        if (allFilesMode) {
            listMode = true;
            gridMode = false;
            allFilesMode = false;
        }
        refreshViewMode();
        setSearchMode(searchMode);

        inputMethodManager = (InputMethodManager) searchEditText.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
        cancelRunningTask();
        searchResults.clear();
        updateSearchVisibility();
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

        currentTask = new LoadDirectoryTask(path, false).execute();
    }

    /**
     * The position indexes the list the adapter is showing: search results while in search mode
     * with hits, allFiles in all-files mode, otherwise currentItems.
     */
    private void onItemSelected(int position) {
        cancelRunningTask();
        boolean isDir;
        String path;
        String fileName;

        FileEntry selectedItem;
        if (searchMode && searchResults.size() > 0) {
            selectedItem = searchResults.get(position);
        } else if (allFilesMode) {
            selectedItem = allFiles.get(position);
        } else {
            selectedItem = currentItems.get(position);
        }
        isDir = selectedItem.isDirectory();
        path = selectedItem.getPath();
        fileName = selectedItem.getName();

        // The views stay disabled until refreshList runs after a folder load, or until a file
        // branch enables them again; this blocks double taps while work is running.
        disableViewButtons();
        if (isDir) {
            // Outside search mode the folder loads directly; from search results, openDirectory
            // also leaves search mode first.
            if (!searchMode) currentTask = new LoadDirectoryTask(path, false).execute();
            else {
                openDirectory(path);
            }
            currentPath = path;
            pathHistory.add(path);
        } else if (fromFaxSend) {
            Intent result = new Intent();
            String mimeType = FileExtensions.getMimeType(FileExtensions.getExtension(fileName));
            result.setDataAndType(toUri(path), mimeType);
            // Non-Excel files go back to the fax caller with a result code chosen by MIME type.
            // Excel files first go to sheet selection, and that result comes back through
            // onActivityResult with request code 400.
            if (!MimeTypes.EXCEL_MIME_TYPES.contains(mimeType)) {
                setResult(FileOperations.resultCodeForMimeType(mimeType), result);
                finish();
            } else {
                result.setClass(this, FaxTxExcelSheetSelectActivity.class);
                // The caller's uuid extra is forwarded unchanged to the sheet selection activity.
                result.putExtra("extra.uuid", getIntent().getSerializableExtra("extra.uuid"));
                startActivityForResult(result, 400);
            }
            enableViewButtons();
        } else if (startClass != null) {
            Intent result = new Intent();
            String mimeType = FileExtensions.getMimeType(FileExtensions.getExtension(fileName));
            result.putExtra("passData", passBundle);
            result.setDataAndType(toUri(path), mimeType);
            // Excel files always go to sheet selection, whatever startClass names; other files
            // open in startClass with the caller's passData bundle.
            if (MimeTypes.EXCEL_MIME_TYPES.contains(mimeType)) {
                result.setClass(this, ExcelSheetSelectActivity.class);
            } else {
                result.setClass(this, startClass);
            }

            try {
                startActivity(result);
                enableViewButtons();
            } catch (ActivityNotFoundException e) {
                result = new Intent();
                setResult(RESULT_CANCELED, result);
                finish();
            }
        } else {
            // Set cancel result and finish activity
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    /**
     * Reattaches the adapter to the current mode's view, which showSearchResults may have moved to
     * the list view, and then refills it.
     */
    private void reloadList(boolean mode) {
        refreshViewMode();
        refreshList(mode);
    }

    /**
     * Called for each text change and for the keyboard search action; does nothing outside search
     * mode.
     */
    private void runSearch() {
        if (!searchMode) return;

        String query;
        String text = Checks.requireNonNull(searchEditText).getText().toString();

        // Example: "  Invoice " becomes "invoice"; leading and trailing whitespace is removed and
        // the text is lower-cased with the default locale.
        query = text.toLowerCase(Locale.getDefault()).replaceAll("^[\\s]*", "").replaceAll("[\\s]*$", "");

        // Check empty case, we shall reload the actual list in this case
        if (query.length() == 0) {
            cancelRunningTask();
            emptyStateLayout.setVisibility(View.VISIBLE);
            emptyMessageView.setText(getEmptyMessage());
            progressBar.setVisibility(ProgressBar.GONE);
            searchResults.clear();
            // restore search bar
            reloadList(true);
            lastSearchText = "";
            disableViewButtons();
            return;
        }
        // do not show empty text if search key still have some text
        else emptyStateLayout.setVisibility(View.GONE);

        // while typing, an unchanged search text does not start the search again
        if (searchTextChanged && query.equals(lastSearchText) && !query.equals("")) {
            return;
        }

        lastSearchText = query;

        if (query.length() > 0) {
            if (progressBar.getVisibility() != View.VISIBLE) progressBar.setVisibility(ProgressBar.VISIBLE);

            cancelRunningTask();

            searchResults.clear();
            // All-files mode searches from the root key; otherwise the search covers only the
            // folder being browsed.
            String searchDirectory = (allFilesMode) ? StorageBrowser.ROOT_PATH_KEY : currentPath;
            currentTask = new SearchTask(searchDirectory, query).execute();
        } else {
            cancelRunningTask();
            reloadList(true);
        }
    }

    /**
     * Toggles search mode. Turning it on focuses the box and shows the keyboard; turning it off
     * hides the keyboard and shows the normal list again.
     */
    private void setupSearchToggle() {
        searchToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchMode = !searchMode;
                setSearchMode(searchMode);
                inputMethodManager = (InputMethodManager) searchEditText.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                cancelRunningTask();
                searchResults.clear();
                updateSearchVisibility();
                if (searchMode) {
                    searchEditText.requestFocus();
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    return;
                }
                inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                // searchMode is already false here, so refreshList(false) takes the normal branch
                // and shows currentItems or allFiles, not searchResults.
                reloadList(false);
            }
        });
    }

    /**
     * Sets the browser's cancel flag first so that a storage walk in progress can stop early, then
     * cancels the tracked task only if it is still running.
     */
    private void cancelRunningTask() {
        fileRepository.setCancelled(true);
        if (currentTask != null && currentTask.getStatus() == AsyncTaskWithTPE.Status.RUNNING) {
            currentTask.cancel(true);
            currentTask = null;
        }
    }

    /**
     * When mode is false and search is on, searchResults is shown with highlighting; otherwise the
     * mode's normal list is shown with the search key cleared.
     */
    private void refreshList(boolean mode) {
        ArrayList<FileEntry> items;
        if (searchMode && !mode) {
            items = searchResults;
            fileAdapter.setHighlight(true);
            progressBar.setVisibility(ProgressBar.INVISIBLE);
        } else {
            fileAdapter.setHighlight(false);
            fileAdapter.setSearchKey("");
            if (allFilesMode) {
                // In all-files mode a hidden all-files view, for example after updateEmptyState
                // hid it, makes this show currentItems instead of allFiles.
                if (Checks.requireNonNull(allFilesListView).getVisibility() == View.GONE) {
                    items = currentItems;
                } else {
                    items = allFiles;
                }
            } else {
                items = currentItems;
            }
        }

        enableViewButtons();

        fileAdapter.setItems(items);
        fileAdapter.notifyDataSetChanged();
        // An empty list hides all three views and shows the empty view in their place.
        updateEmptyState(items);
    }

    /**
     * Returns true and hides the list, grid and all-files views when items is empty; otherwise it
     * hides only the empty view.
     */
    private boolean updateEmptyState(ArrayList<FileEntry> items) {
        if (items.size() == 0) {
            Checks.requireNonNull(fileListView).setVisibility(View.GONE);
            Checks.requireNonNull(fileGridView).setVisibility(View.GONE);
            Checks.requireNonNull(allFilesListView).setVisibility(View.GONE);
            Checks.requireNonNull(emptyView).setVisibility(View.VISIBLE);
            return true;
        } else {
            Checks.requireNonNull(emptyView).setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * updateEmptyState hides every mode view, so refreshViewMode is run to make the current mode's
     * view visible again.
     */
    private void refreshIfEmpty() {
        if (Checks.requireNonNull(emptyView).getVisibility() == View.VISIBLE) {
            refreshViewMode();
        }
    }

    /**
     * Only the view of each active mode flag is changed; this method and disableViewButtons work
     * as a pair around loads and selections.
     */
    private void enableViewButtons() {
        if (listMode) Checks.requireNonNull(fileListView).setEnabled(true);
        if (gridMode) Checks.requireNonNull(fileGridView).setEnabled(true);
        if (allFilesMode) Checks.requireNonNull(allFilesListView).setEnabled(true);
    }

    private void disableViewButtons() {
        if (listMode) Checks.requireNonNull(fileListView).setEnabled(false);
        if (gridMode) Checks.requireNonNull(fileGridView).setEnabled(false);
        if (allFilesMode) Checks.requireNonNull(allFilesListView).setEnabled(false);
    }
    /**
     * Switches the action bar between the search box and the title. Leaving search mode also
     * clears the text, hides the progress bar and resets lastSearchText, so the next search always
     * runs.
     */
    private void setSearchMode(boolean mode) {
        if (mode) {

            updateSearchVisibility();

            // The empty-state message shows until runSearch hides it once a non-empty query is
            // typed.
            emptyStateLayout.setVisibility(View.VISIBLE);
            emptyMessageView.setText(getEmptyMessage());

            titleView.setVisibility(View.GONE);
            searchEditText.setVisibility(View.VISIBLE);
            searchBox.setVisibility(View.VISIBLE);
            searchToggleButton.setPressed(false);
            searchToggleButton.setBackgroundResource(searchIconActiveId);

            disableViewButtons();
        } else {
            emptyStateLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            searchEditText.setVisibility(View.INVISIBLE);

            searchBox.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(ProgressBar.GONE);
            searchToggleButton.setPressed(false);
            searchToggleButton.setBackgroundResource(searchIconNormalId);
            searchEditText.setText("");
            lastSearchText = StorageBrowser.KEYWORD_KEY;

            enableViewButtons();
        }
    }

    /**
     * The search container is hidden while searching and shown otherwise.
     */
    private void updateSearchVisibility() {
        // Hide search when in search mode
        if (searchMode) {
            Checks.requireNonNull(searchContainer).setVisibility(View.GONE);
            return;
        }

        Checks.requireNonNull(searchContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Search results always appear in the detailed list view, whatever the browsing mode. The
     * adapter's items are cleared before it is moved so that old entries do not flash in the list.
     */
    private void showSearchResults() {
        ListView listView = Checks.requireNonNull(fileListView);
        GridView gridView = Checks.requireNonNull(fileGridView);
        ListView fileListView = Checks.requireNonNull(allFilesListView);

        fileAdapter.setItems(null);
        if (searchMode) {
            fileAdapter.setDetailed(true);
            fileAdapter.setNameOnly(false);
            fileAdapter.setCompact(false);
            fileAdapter.setHighlight(true);

            gridView.setAdapter(null);
            fileListView.setAdapter(null);
            listView.setAdapter(fileAdapter);

            gridView.setVisibility(View.GONE);
            fileListView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /** Show the list, grid or all files view that matches the current view mode and hide the others */
    public void refreshViewMode() {
        ListView listView =  Checks.requireNonNull(fileListView);
        GridView gridView =  Checks.requireNonNull(fileGridView);
        ListView fileListView =  Checks.requireNonNull(allFilesListView);

        ImageButton listButton = Checks.requireNonNull(listModeButton);
        ImageButton gridButton = Checks.requireNonNull(gridModeButton);
        ImageButton allButton = Checks.requireNonNull(allFilesButton);

        if (listMode) {
            // The list view uses detailed rows, the grid shows names only, and the all-files view
            // uses compact rows; highlighting stays off outside search.
            fileAdapter.setDetailed(true);
            fileAdapter.setNameOnly(false);
            fileAdapter.setCompact(false);
            fileAdapter.setHighlight(false);

            gridView.setAdapter(null);
            fileListView.setAdapter(null);
            listView.setAdapter(fileAdapter);

            gridView.setVisibility(View.GONE);
            fileListView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            listButton.setImageResource(R.drawable.list_active);
            gridButton.setImageResource(R.drawable.grid_inactive);
            allButton.setImageResource(R.drawable.docs_inactive);
        }

        if (gridMode) {
            fileAdapter.setDetailed(false);
            fileAdapter.setNameOnly(true);
            fileAdapter.setCompact(false);
            fileAdapter.setHighlight(false);

            listView.setAdapter(null);
            fileListView.setAdapter(null);
            gridView.setAdapter(fileAdapter);

            listView.setVisibility(View.GONE);
            fileListView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);

            listButton.setImageResource(R.drawable.list_inactive);
            gridButton.setImageResource(R.drawable.grid_active);
            allButton.setImageResource(R.drawable.docs_inactive);
        }

        if (allFilesMode) {
            fileAdapter.setDetailed(false);
            fileAdapter.setNameOnly(false);
            fileAdapter.setCompact(true);
            fileAdapter.setHighlight(false);

            listView.setAdapter(null);
            gridView.setAdapter(null);
            fileListView.setAdapter(fileAdapter);

            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            fileListView.setVisibility(View.VISIBLE);

            listButton.setImageResource(R.drawable.list_inactive);
            gridButton.setImageResource(R.drawable.grid_inactive);
            allButton.setImageResource(R.drawable.docs_active);
        }
    }

    /** Get the empty message with respective list view mode and all file mode */
    private String getEmptyMessage() {
        // The all-files mode gets its own empty message; the list and grid modes share the other
        // one.
        if (allFilesMode) return getResources().getString(R.string.str_no_all_files_found_folders);
        else return getResources().getString(R.string.str_no_files_found_folders);
    }

    /** Set up the action bar with the search toggle, search box, title and progress views */
    private void setupActionBar() {
        // The keyboard is drawn over the window instead of resizing it, so the file views keep
        // their size while search is typed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Set up support action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View view = getLayoutInflater().inflate(R.layout.action_bar_view, null);
        actionBar.setCustomView(view);
        Toolbar parent = (Toolbar) view.getParent();
        // Zero insets let the custom view span the full toolbar width.
        if (parent != null) parent.setContentInsetsAbsolute(0, 0);
        searchToggleButton = view.findViewById(R.id.search_toggle_button);
        searchEditText = view.findViewById(R.id.search_text);
        searchBox = view.findViewById(R.id.search_box);
        searchEditText.setVisibility(View.INVISIBLE);
        searchEditText.addTextChangedListener(new SearchTextWatcher());
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        emptyStateLayout = view.findViewById(R.id.empty_state_layout);
        emptyMessageView = view.findViewById(R.id.file_empty_message);
        titleView = view.findViewById(R.id.titleString);

        searchToggleButton.setVisibility(View.VISIBLE);
        searchBox.setVisibility(View.INVISIBLE);

        searchIconNormal = getResources().getDrawable(R.drawable.icon_search);
        searchIconNormalId = R.drawable.icon_search;
        searchIconActive = getResources().getDrawable(R.drawable.icon_search_active);
        searchIconActiveId = R.drawable.icon_search_active;
        searchToggleButton.setBackgroundResource(searchIconNormalId);
        searchMode = false;

        progressBar = view.findViewById(R.id.progressBar);

        setupSearchToggle();

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Clears searchTextChanged so that the search runs even when the text is
                // unchanged, then hides the keyboard. The action is never reported as consumed.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    searchTextChanged = false;
                    runSearch();
                    inputMethodManager = (InputMethodManager) searchEditText.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Each finished edit marks the search as typed and runs runSearch, which returns at once
     * outside search mode.
     */
    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            searchTextChanged = true;
            runSearch();
        }
    }

    /** Read intent extras check and decide the previous calling activity is normal file browse
     * or fax send selects document */
    private boolean readIntentExtras() {
        launchIntent = getIntent();
        if (launchIntent != null) {
            fromFaxSend = launchIntent.getBooleanExtra("isFromFaxSendActivity", false);
            passBundle = launchIntent.getBundleExtra("passData");
            startClass = (Class<?>) launchIntent.getSerializableExtra("startClass");
        }
        else return false;
        return fromFaxSend || startClass != null;
    }

}
