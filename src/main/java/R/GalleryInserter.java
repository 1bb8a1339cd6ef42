/*
 * Asks the platform media scanner to index one file path so it appears in media queries. scanPath
 * stores the path and connects; the connection callback scans the stored path, and the completion
 * callback disconnects. pendingPath is shared between scanPath and the callback, so a second
 * scanPath before the callback fires replaces the path that gets scanned.
 */
package R;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.obvovan.mfc.brprint.generic.AppLog;

public class GalleryInserter implements MediaScannerConnection.MediaScannerConnectionClient {

  private String pendingPath;
  private MediaScannerConnection scannerConnection;

  public GalleryInserter(Context context) {
    this.scannerConnection = new MediaScannerConnection(context, this);
  }

  public void scanPath(String path) {
    this.pendingPath = path;
    this.scannerConnection.connect();
  }

  @Override
  public void onMediaScannerConnected() {
    MediaScannerConnection mediaScannerConnection = this.scannerConnection;
    // Scanning is only possible once the service is bound, so it is skipped and logged otherwise.
    if (mediaScannerConnection.isConnected()) {
      mediaScannerConnection.scanFile(this.pendingPath, null);
    } else {
      AppLog.log("create media scanner", "msc is not connected");
    }
  }

  @Override
  public void onScanCompleted(String path, Uri uri) {
    this.scannerConnection.disconnect();
    AppLog.log("on scan completed", "scan is completed");
  }

}
