/*
 * Receives the outcomes of CloudService operations, mostly as success and failure pairs for
 * listing, search, download, thumbnails and account name, plus sign-out and status codes.
 * CloudFileBrowser implements it but acts only on onFolderListed and onListingFailed.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.common;

import java.io.File;
import java.util.List;

public interface CloudServiceCallback {
    void onSearchResults(List<CloudItem> list);

    void onFileDownloadFinished();

    void onListingFailed(Exception exc);

    void onSignedOut();

    void onStatusCode(int code);

    void onAccountNameReceived(String name);

    void onFileDownloadFailed(Exception exc);

    void onFolderListed(List<CloudItem> list);

    void onThumbnailReady(File file);

    void onAccountNameError(Exception exc);

    void onThumbnailFailed(Exception exc);

    void onSearchError(Exception exc);
}
