/*
 * Searches a folder tree for items whose file names contain the search text, listing one folder at
 * a time on a single background thread and visiting folders in first-in, first-out order.
 * startFetch queues the starting paths and runs the first listing, through a local-storage scanner
 * or a cloud presenter. onFolderListed receives each listing: it queues the subfolders, adds
 * matching items to the shared entries list and submits the next queued path. When the queue is
 * empty, onComplete is posted to the UI thread; a failed listing records the error and posts
 * errorCallback instead. cancel clears the results and shuts the executor down, which ends the
 * chain at its next step.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.common;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class CloudFileBrowser implements CloudServiceCallback {
    private final Runnable onComplete;
    /**
     * The list is supplied by the caller and filled in place, so the caller sees matches as they
     * are added; cancel and failures clear it.
     */
    private List<CloudItem> entries = new ArrayList<>();
    private Activity activity;
    private CloudServicePresenter loader;
    private CloudService service;
    /**
     * Volatile because cancel nulls it while a listing may be running on the executor thread, and
     * onFolderListed checks for that null.
     */
    private volatile ExecutorService executor;
    private ListSDFiles sdFiles;
    /**
     * Queue of paths still to list. Subfolders are queued as pipe-joined chains, and only the
     * segment after the last '|' is handed to FileFetchTask.
     */
    private List<String> pendingPaths;
    /**
     * The queued string of the folder being listed; it is written onto each matching item so the
     * item records where it was found.
     */
    private String currentPath;
    private Exception error;
    private String searchText;
    private Runnable errorCallback;

    /**
     * A null cloudService selects local-storage mode: sdFiles is created and service and loader
     * stay null, so FileFetchTask scans directories instead of calling a presenter.
     */
    public CloudFileBrowser(Activity activity, Runnable onComplete, List<CloudItem> entries, CloudService cloudService, Runnable errorCallback) {
        this.pendingPaths = new ArrayList();
        this.sdFiles = null;
        this.loader = null;
        this.service = null;
        this.executor = null;
        this.currentPath = null;
        this.activity = activity;
        this.onComplete = onComplete;
        this.entries = entries;
        this.errorCallback = errorCallback;
        if (cloudService == null) {
            this.sdFiles = new ListSDFiles(this);
            return;
        }
        this.service = cloudService;
    }

    /**
     * Takes the text after the last '/': "docs/a/report.pdf" gives "report.pdf". A null title
     * gives null, which addIfMatches treats as no match.
     */
    private String getFileName(CloudItem entry) {
        String title = entry.title;
        if (title != null) {
            String[] parts = title.split("/");
            return parts[parts.length - 1];
        }
        return null;
    }

    /**
     * Compares full titles against every collected result, so an item seen in two listings is
     * added once; the cost grows with the number of results.
     */
    private boolean isDuplicate(CloudItem entry) {
        if (this.entries.size() > 0) {
            for (CloudItem existing : this.entries) {
                if (entry.title.equals(existing.title)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Case-insensitive substring test that tries the search text at each offset of the file name:
     * "Report.pdf" with "PORT" matches at offset 2. A null name or null search text adds nothing,
     * and an empty search text matches any non-empty name.
     */
    private void addIfMatches(CloudItem entry) {
        String fileName = getFileName(entry);
        if (!(fileName == null || this.searchText == null)) {
            int length = fileName.length();
            String searchText = this.searchText;
            int searchLength = searchText.length();
            for (int i = 0; i < length; i++) {
                if (fileName.regionMatches(true, i, searchText, 0, searchLength)) {
                    if (!isDuplicate(entry)) {
                        // The mimeType field is overwritten with the folder path;
                        // CloudFileItem.getDisplayId reads it back as the item's folder.
                        entry.mimeType = this.currentPath;
                        this.entries.add(entry);
                    }
                    return;
                }
            }
        }
    }

    /**
     * The results are cleared first and the presenter is closed before the executor goes. The
     * executor is nulled last, and onFolderListed then drops the rest of the queue instead of
     * submitting.
     */
    public void cancel() {
        this.entries.clear();
        CloudServicePresenter cloudServicePresenter = this.loader;
        if (cloudServicePresenter != null) {
            cloudServicePresenter.close();
        }
        shutdownExecutor();
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudServiceCallback
    public void onFileDownloadFinished() {
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudServiceCallback
    public void onAccountNameReceived(String name) {
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudServiceCallback
    public void onSearchResults(List<CloudItem> list) {
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudServiceCallback
    public void onFileDownloadFailed(Exception exc) {
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudServiceCallback
    public void onStatusCode(int code) {
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudServiceCallback
    public void onThumbnailReady(File file) {
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudServiceCallback
    public void onSignedOut() {
    }

    /**
     * A failure whose text names FilerInterruptedException counts as an interruption: only the
     * results are cleared, and the queue, error and callbacks are left alone. Any other failure is
     * stored for getError, empties the results and the queue, and posts errorCallback on the UI
     * thread.
     */
    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudServiceCallback
    public void onListingFailed(Exception exc) {
        if (exc.toString().contains("FilerInterruptedException")) {
            this.entries.clear();
            return;
        }
        this.error = exc;
        this.entries.clear();
        this.pendingPaths.clear();
        if (this.errorCallback != null) {
            this.activity.runOnUiThread(this.errorCallback);
        }
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudServiceCallback
    public void onThumbnailFailed(Exception exc) {
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudServiceCallback
    public void onAccountNameError(Exception exc) {
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudServiceCallback
    public void onSearchError(Exception exc) {
    }

    @Override // com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudServiceCallback
    public void onFolderListed(List<CloudItem> list) {
        // Directories are queued before the match test, so a folder whose name matches is
        // collected as well as searched. Example: with currentPath "root", a folder titled "A"
        // queues "root|A", and that listing later runs with the path "A".
        if (list != null && list.size() > 0) {
            for (CloudItem entry : list) {
                if (entry.directory) {
                    this.pendingPaths.add(this.currentPath + "|" + entry.title);
                }
                addIfMatches(entry);
            }
        }
        if (this.pendingPaths.size() > 0) {
            String path = this.pendingPaths.get(0);
            this.pendingPaths.remove(0);
            this.currentPath = path;
            String[] split = path.split("\\|");
            FileFetchTask task = new FileFetchTask(split[split.length - 1]);
            // cancel sets the executor to null; the search stops and queued paths are dropped.
            if (this.executor == null) {
                this.pendingPaths.clear();
                return;
            }
            try {
                this.executor.submit(task);
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            // A null or empty listing also lands here when nothing is queued, so the search still
            // completes.
            this.activity.runOnUiThread(this.onComplete);
        }
    }

    /**
     * Runs one listing on the executor thread, preferring the local scanner over the presenter. A
     * null path reports a plain Exception to onListingFailed; that is not an interruption, so
     * errorCallback fires. Clearing the path after a presenter call means running the same task
     * object again takes that failure branch.
     */
    class FileFetchTask implements Runnable {
        private String path;

        public FileFetchTask(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            String path = this.path;
            if (path != null) {
                if (CloudFileBrowser.this.sdFiles != null) {
                    CloudFileBrowser.this.sdFiles.scanDirectory(path);
                } else if (CloudFileBrowser.this.loader != null) {
                    CloudFileBrowser.this.loader.loadFile(this.path);
                }
                if (CloudFileBrowser.this.loader != null) {
                    this.path = null;
                }
                return;
            }
            CloudFileBrowser.this.onListingFailed(new Exception());
        }
    }

    /**
     * Replaces the queue with the given paths, takes the first as currentPath and lists it; the
     * rest wait for onFolderListed. In cloud mode each call builds a new presenter. The executor
     * is created when null, so a fetch after cancel gets a fresh thread. An empty list starts
     * nothing and never posts onComplete.
     */
    public void startFetch(List<String> paths) {
        List<String> queued = this.pendingPaths;
        if (queued != null) {
            queued.clear();
            this.pendingPaths.addAll(paths);
        } else {
            this.pendingPaths = new ArrayList();
        }
        if (this.pendingPaths.size() > 0) {
            String path = this.pendingPaths.get(0);
            this.pendingPaths.remove(0);
            this.currentPath = path;
            CloudService cloudService = this.service;
            if (cloudService != null) {
                this.loader = new CloudServicePresenter(cloudService, this);
            }
            try {
                FileFetchTask task = new FileFetchTask(path);
                if (this.executor == null) {
                    this.executor = Executors.newSingleThreadExecutor();
                }
                this.executor.execute(task);
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * shutdownNow interrupts a running listing. Nulling the field is the signal that stops
     * onFolderListed from submitting more work.
     */
    private void shutdownExecutor() {
        ExecutorService executorService = this.executor;
        if (executorService != null) {
            executorService.shutdownNow();
            this.executor = null;
        }
    }

    /**
     * Holds the last failure that was not an interruption; startFetch does not reset it.
     */
    public Exception getError() {
        return this.error;
    }
}
