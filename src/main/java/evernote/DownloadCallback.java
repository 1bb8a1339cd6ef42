/*
 * Declares the events a note preview gets about resource, shared-note, note-file and thumbnail
 * downloads and about lists and errors, and routes each CloudServiceCallback event to one of them
 * through a default method. An implementer writes only the methods declared here; overriding a
 * default replaces its routing. Several routes change the event's meaning: onSignedOut reaches
 * onCompleted, onStatusCode reaches onDownloadFailed, and onAccountNameReceived reaches onMessage.
 */
package evernote;

import com.evernote.edam.type.Resource;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudItem;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudServiceCallback;

import java.io.File;
import java.util.List;

/**
 * What the note preview hears from EvernoteService's background downloads: resources, shared
 * notes, note files and thumbnails as they arrive or fail, and the service's list and status
 * events. The service's CloudServiceCallback events reach the preview under its own names below.
 */
public interface DownloadCallback extends CloudServiceCallback {
    void onResourceDownloaded(File file);

    void onResourceDownloadError(Exception e);

    void onResourcesListed(List<Resource> resources);

    void onResourceListError(Exception e);

    void onSharedNoteDownloaded(File file, String attachmentString);

    void onSharedNoteDownloadError(Exception e);

    void onNoteFileDownloaded();

    void onNoteFileDownloadError(Exception e);

    void onThumbnailDownloaded(File file);

    void onThumbnailError(Exception e);

    void onDownloadFailed(int errorCode);

    void onCompleted();

    void onOperationError(Exception e);

    void onLoadError(Exception e);

    void onRequestError(Exception e);

    /**
     * Also gets the account name, passed through from onAccountNameReceived.
     */
    void onMessage(String deniedFilePath);

    void onListReceived(List<CloudItem> items);

    void onListUpdated(List<CloudItem> items);

    @Override
    default void onFileDownloadFinished() {
        onNoteFileDownloaded();
    }

    @Override
    default void onFileDownloadFailed(Exception e) {
        onNoteFileDownloadError(e);
    }

    @Override
    default void onThumbnailReady(File file) {
        onThumbnailDownloaded(file);
    }

    @Override
    default void onThumbnailFailed(Exception e) {
        onThumbnailError(e);
    }

    @Override
    default void onStatusCode(int code) {
        // Every status code is passed on as a failure, whatever its value.
        onDownloadFailed(code);
    }

    @Override
    default void onSignedOut() {
        // A sign-out arrives as onCompleted, so that method can't tell the two apart.
        onCompleted();
    }

    @Override
    default void onListingFailed(Exception e) {
        // Listing failures go to onLoadError, not to onResourceListError.
        onLoadError(e);
    }

    @Override
    default void onAccountNameError(Exception e) {
        onOperationError(e);
    }

    @Override
    default void onSearchError(Exception e) {
        onRequestError(e);
    }

    @Override
    default void onAccountNameReceived(String name) {
        onMessage(name);
    }

    @Override
    default void onSearchResults(List<CloudItem> items) {
        onListReceived(items);
    }

    @Override
    default void onFolderListed(List<CloudItem> items) {
        onListUpdated(items);
    }
}
