package com.obvovan.mfc.brprint.v2.ui.filer;

import android.content.ContentUris;
import android.net.Uri;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One image of the media store, as listed by PhotoSelectActivity.
 */
public class ImageInfo {

    private final Uri baseUri;
    private final long id;
    private final long date;
    private final int size;
    private final String path;
    private final String thumb;

    public ImageInfo(Uri baseUri, long id, long date, int size, String path, String thumb) {
        this.baseUri = baseUri;
        this.id = id;
        this.date = date;
        this.size = size;
        this.path = path;
        this.thumb = thumb;
    }

    public long getId() {
        return id;
    }

    /**
     * The content URI of this image: the volume's URI with the image id appended.
     */
    public Uri getUri() {
        return ContentUris.withAppendedId(baseUri, id);
    }

    /**
     * Newest first, by the date the picture was taken.
     */
    public static class DateComparator implements Comparator<ImageInfo>, Serializable {
        /**
         * Serializable so that collections sorted with this comparator can themselves be
         * serialized.
         */
        private static final long serialVersionUID = 1L;

        @Override
        public int compare(ImageInfo lhs, ImageInfo rhs) {
            // Passing rhs first reverses the order, so larger dates come first. Long.compare
            // cannot overflow the way a subtraction cast to int could.
            return Long.compare(rhs.date, lhs.date);
        }
    }
}
