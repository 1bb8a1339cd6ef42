/*
 * Walks folders, on local storage or through a storage service, and collects entries whose file
 * name contains the query, ignoring case. search() queues the given folders and lists the first
 * one on a single-thread executor. Each listing comes back through onListing, which queues the
 * subfolders and adds matches to the caller's list. It then lists the next queued folder, so
 * folders are visited in first-in-first-out order, one at a time. An empty queue runs the
 * completion runnable on the UI thread, and a failure clears the results and runs the exception
 * runnable. abort() stops the walk.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.common;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class SearchFiles implements StorageServiceCallbackIfc
{
    private static final String SEPARATOR = "/";

    /**
     * The constructor replaces this with the caller's list, so matches are added straight into it
     * and the caller reads them there.
     */
    private List<Entity> mSearchResult = new ArrayList<Entity>();
    /**
     * Queue of folders still to list. Subfolder entries are pipe-joined chains: if mCurrentFolder
     * is "A" and a subfolder path is "B/C", the entry is "A|B/C".
     */
    private List<String> mFolderList = new ArrayList<String>();
    private String mQuery;

    private ListSDFiles mSearchSdFile = null;
    private ListCloudFiles mSearchCloudFile = null;
    private Activity mActivity;
    private final Runnable mListener;
    private StorageServiceIfc mStorageService = null;
    private Runnable mExceptionListener;
    /**
     * Non-null only while a search runs. onListing treats null as aborted, and volatile makes the
     * null written by stop() visible across threads.
     */
    private volatile ExecutorService mSingleThreadExecutor = null;
    private Exception mException;

    private String mCurrentFolder = null;

    /**
     * A null service selects local listing. Otherwise a cloud lister is created on each search()
     * call.
     */
    public SearchFiles(Activity activity, Runnable listener,
                       List<Entity> sfi, StorageServiceIfc service,
                       Runnable exceptionRunnable) {
        mActivity = activity;
        mListener = listener;
        mSearchResult = sfi;
        mExceptionListener = exceptionRunnable;

        if (service == null) {
            mSearchSdFile = new ListSDFiles(this);
        } else {
            mStorageService = service;
        }
    }

    public void abort() {
        // Results are cleared before stopping, so the caller sees an empty list straight away.
        mSearchResult.clear();
        if (mSearchCloudFile != null) {
            mSearchCloudFile.stopListing();
        }
        stop();
    }

    private void stop() {
        if (mSingleThreadExecutor != null) {
            // shutdownNow interrupts the running listing. The following null makes late listings
            // be dropped and lets the next search create a fresh executor.
            mSingleThreadExecutor.shutdownNow();
            mSingleThreadExecutor = null;
        }
    }

    public void setQuery(String query) {
        mQuery = query;
    }

    public void search(List<String> folders) {
        // Replaces any leftover queue with the new folders, so folders from an earlier search are
        // not listed again.
        if (mFolderList != null) {
            mFolderList.clear();
            mFolderList.addAll(folders);
        } else {
            mFolderList = new ArrayList<String>();
        }

        if (mFolderList.size() > 0) {
            // Only the first folder is listed here. The rest are taken one by one in onListing.
            final String folder = mFolderList.get(0);
            mFolderList.remove(0);
            mCurrentFolder = folder;

            if (mStorageService != null) {
                mSearchCloudFile = new ListCloudFiles(mStorageService, this);
            }

            try {
                ListFileThread listFolderThread = new ListFileThread(folder);
                if (mSingleThreadExecutor == null) {
                    mSingleThreadExecutor = Executors.newSingleThreadExecutor();
                }
                mSingleThreadExecutor.execute(listFolderThread);
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists one path with whichever lister was set up, and the local lister wins if both exist.
     * Results come back through onListing or onListingFailed.
     */
    class ListFileThread implements Runnable
    {
        private String mPath;

        public ListFileThread(String path) {
            mPath = path;
        }

        @Override
        public void run() {
            if (mPath != null) {
                if(mSearchSdFile != null) {
                    mSearchSdFile.getList(mPath);
                } else if (mSearchCloudFile != null) {
                    mSearchCloudFile.getList(mPath);
                }
                if ( mSearchCloudFile != null) {
                    mPath = null;
                }
            } else {
                // no path to list
                Exception e = new Exception();
                onListingFailed(e);
            }
        }
    }

    /**
     * Returns the last "/" segment, e.g. "docs/a/report.pdf" gives "report.pdf". It returns null
     * when the entity has no path.
     */
    private String getEntityFileName(Entity entity)
    {
        String fileName = null;

        if (entity.mPath != null) {
            String[] path = entity.mPath.split(SEPARATOR);
            fileName = path[path.length - 1];
        }
        return fileName;
    }

    /**
     * Compares by mPath with a linear scan, so the same entry listed twice is kept once.
     */
    private boolean isInResults(Entity entity)
    {
        boolean found = false;

        if (mSearchResult.size() > 0) {
            for (Entity sfi:mSearchResult) {
                if (entity.mPath.equals(sfi.mPath)) {
                    return true;
                }
            }
        }
        return found;
    }

    private void matchFile(Entity entity)
    {
        String fileName = getEntityFileName(entity);
        if (fileName == null) {
            return;
        }

        if (mQuery == null) {
            return;
        }

        // Tries every start offset, which gives a case-insensitive "contains". Query "REP" matches
        // "report.pdf" at offset 0, and an empty file name never matches.
        for (int i = 0; i < fileName.length(); i++) {
            if (fileName.regionMatches(true, i, mQuery, 0, mQuery.length())) {
                if (!isInResults(entity)) {
                    // Records the pipe-joined chain of the folder being listed, not just its last
                    // segment.
                    entity.mParentFolder = mCurrentFolder;
                    mSearchResult.add(entity);
                }
                return;
            }
        }
    }

    /* StorageServiceCallbackIfc callback */
    @Override
    public void onSearch(List<Entity> fileList) {
    }


    @Override
    public void onSearchFailed(Exception e) {
    }

    @Override
    public void onListing(List<Entity> files) {
        if (mSingleThreadExecutor == null) {
            // search was aborted; drop this listing
            return;
        }
        if (files != null && files.size() > 0) {
            for (Entity ent: files) {
                if (ent.mIsDir) {
                    // Keeps the parent chain so matches found later can carry the full chain as
                    // their parent folder.
                    mFolderList.add(mCurrentFolder + "|" + ent.mPath);
                }
                matchFile(ent);
            }
        }

        if (mFolderList.size() > 0) {
            String folder = mFolderList.get(0);
            mFolderList.remove(0);
            mCurrentFolder = folder;

            // Only the last segment is listed, e.g. "A|B/C" lists "B/C", while mCurrentFolder
            // keeps the whole chain.
            String[] paths = folder.split("\\|");
            String nextFolder = paths[paths.length - 1];

            ListFileThread listFolderThread = new ListFileThread(nextFolder);
            if (mSingleThreadExecutor == null) {
                mSingleThreadExecutor = Executors.newSingleThreadExecutor();
            }
            try {
                // submit() captures any exception the task throws in the returned Future, which is
                // discarded, so such exceptions are not printed.
                mSingleThreadExecutor.submit(listFolderThread);
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            // no more folders to list, done.
            mActivity.runOnUiThread(mListener);
        }
    }

    @Override
    public void onListingFailed(Exception e) {
        // An interrupt, such as one from shutdownNow, is recognised by the exception text. Its
        // branch only clears the results and runs no listener. Other failures store the exception
        // and empty the queue, which ends the walk.
        if (e.toString().contains("FilerInterruptedException")) {
            // interrupted
            mSearchResult.clear();
        } else {
            mException = e;
            mSearchResult.clear();
            mFolderList.clear();
            if (mExceptionListener != null) {
                mActivity.runOnUiThread(mExceptionListener);
            }
        }
    }

    /**
     * Holds the last failure other than an interrupt, for the exception runnable to read.
     */
    public Exception getException() {
        return mException;
    }

    @Override
    public void onDownload() {
    }

    @Override
    public void onDownloadFailed(Exception e) {
    }
    @Override
    public void onUpload() {
    }

    @Override
    public void onUploadFailed(Exception e) {
    }

    @Override
    public void onLogout() {
    }

    public void onLogoutFailed() {
    }

    @Override
    public void onExceptionFailed(int res) {
    }

    @Override
    public void onGetThumbnail(File file) {
    }

    @Override
    public void onGetThumbnailFailed(Exception e) {
    }

    @Override
    public void onGetAccountInfo(String res) {
    }

    @Override
    public void onGetAccountInfoFailed(Exception e) {
    }
}
