/*
 * Interface for receiving a single printable image URI.
 */
package app.print.paper;

import android.net.Uri;

public interface PrintableUriReceiver {

    void setPrintableBitmapUri(Uri uri);
}
