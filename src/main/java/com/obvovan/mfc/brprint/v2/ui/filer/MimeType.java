package com.obvovan.mfc.brprint.v2.ui.filer;

import app.filer.FileExtensions;

/**
 * MIME types of the printable documents (FileExtensions under the name the filer code uses).
 */
public class MimeType extends FileExtensions {

    /**
     * The lower-cased extension of a file name, dot included ("" if none).
     */
    public static String getExtByFilename(String fileName) {
        // Only gives the inherited getExtension a second name, so its behaviour is that method's.
        return getExtension(fileName);
    }
}
