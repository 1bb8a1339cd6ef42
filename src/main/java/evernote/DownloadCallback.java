package evernote;

import com.evernote.edam.type.Resource;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudItem;

import java.io.File;
import java.util.List;

/**
 * What the note preview hears from EvernoteService's background downloads: resources, shared
 * notes, note files and thumbnails as they arrive or fail, and the service's list and status
 * events.
 */
public interface DownloadCallback {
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

    void onMessage(String deniedFilePath);

    void onListReceived(List<CloudItem> items);

    void onListUpdated(List<CloudItem> items);
}
