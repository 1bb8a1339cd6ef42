package com.obvovan.mfc.brprint.v2.ui.cloudservice.common;

import java.io.File;
import java.util.List;

/**
 * Events a CloudService reports back; implementers may leave the ones they don't need empty.
 */
public interface CloudServiceCallback {
    void onEntriesLoaded(List<CloudItem> list);

    void onStart2();

    void onError(Exception exc);

    void onFinished();

    void onProgress(int progress);

    void onPathChanged(String path);

    void onRequestFailed(Exception exc);

    void onFolderListed(List<CloudItem> list);

    void onFileDownloaded(File file);

    void onDownloadError(Exception exc);

    void onUploadError(Exception exc);

    void onAuthError(Exception exc);
}
