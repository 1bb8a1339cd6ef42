/*
 * Decides which entries a directory listing keeps. Folders pass or fail by mode alone. Files pass
 * only when their lowercased last extension, dot included, is in the given list.
 */
package com.obvovan.mfc.brprint.v2.ui.filer;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Custom filter class.
 * 
 */
public class ExtFileFilter implements FileFilter {
    public static final int FILE_ONLY_MODE = 1;

    public static final int DIR_ONLY_MODE = 2;

    public static final int FILE_DIR_MODE = 3;

    // extension array list
    private ArrayList<String> extList = new ArrayList<String>();

    // filter mode
    private int filterMode;


    /**
     * Constructor.
     */
    public ExtFileFilter(String[] extArray, int filterMode) {

        // Entries are copied as given, so each must already be lowercase with a leading dot, such
        // as ".pdf", to match; a null array throws NullPointerException.
        int len = extArray.length;
        for (int i = 0; i < len; i++) {
            extList.add(extArray[i]);
        }

        this.filterMode = filterMode;
    }


    @Override
    public boolean accept(File file) {

        // directory
        if (file.isDirectory()) {
            // check if directory allowed
            return (filterMode != FILE_ONLY_MODE);
        }

        // check if file allowed
        if (filterMode == DIR_ONLY_MODE) {
            return false;
        }

        // check extension
        String fileName = file.getName().toString();
        fileName = fileName.toLowerCase(Locale.getDefault());
        // target name is null
        if (fileName == null || fileName.length() <= 0) {
            return false;
        }

        // Only the last dot counts: "Notes.Tar.PDF" gives ".pdf". A name with no dot or ending in
        // a dot is rejected, while a name that is just ".pdf" passes.
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex >= 0 && dotIndex < fileName.length() - 1) {
            String ext = fileName.substring(dotIndex);
            return isMatchExt(ext);
        }

        return false;

    }


    // check extension
    public boolean isMatchExt(String ext) {

        if (extList.contains(ext)) {

            return true;

        } else {

            return false;

        }
    }

}
