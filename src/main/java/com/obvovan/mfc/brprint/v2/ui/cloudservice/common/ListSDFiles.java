package com.obvovan.mfc.brprint.v2.ui.cloudservice.common;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists one directory level of office documents and subfolders and reports the result through the
 * callback.
 */
public class ListSDFiles {
    CloudServiceCallback listener;

    public ListSDFiles(CloudServiceCallback listener) {
        this.listener = listener;
    }

    /**
     * Files come before folders in the result. An unreadable or missing directory makes listFiles
     * return null, giving an empty list. An interrupt during filtering calls onListingFailed
     * instead of onFolderListed.
     */
    public void scanDirectory(String rootFolder) {
        File dir = new File(rootFolder);
        List<CloudItem> results = new ArrayList<CloudItem>();
        try {
            File[] allFiles = dir.listFiles(new ExtensionFilter(new String[]{".doc", ".docx", ".pdf", ".ppt",
                    ".pptx", ".txt", ".xls", ".xlsx",}));
            if (allFiles != null) {
                for (int i = 0; i < allFiles.length; i++) {
                    CloudItem item = new CloudItem();
                    item.directory = false;
                    item.title = allFiles[i].getPath();
                    results.add(item);
                }
            }
            File[] allDirectory = dir.listFiles(new DirectoryFilter());
            if (allDirectory != null) {
                for (int i = 0; i < allDirectory.length; i++) {
                    CloudItem item = new CloudItem();
                    item.directory = true;
                    item.title = allDirectory[i].getPath();
                    results.add(item);
                }
            }
            listener.onFolderListed(results);
        } catch (ListSDFiles.FilerInterruptedException e) {
            listener.onListingFailed(e);
        }
    }


    /**
     * Builds the child path with "/" to test whether it is a directory.
     */
    protected static class DirectoryFilter implements FilenameFilter {

        @Override
        public boolean accept(File file, String name) {
            String path = file + "/" + name;
            return new File(path).isDirectory();
        }
    }


    protected static class ExtensionFilter implements FilenameFilter {
        private final String[] extensions;

        /**
         * Extensions are lowercased once here, so each accept call only lowercases the name.
         */
        ExtensionFilter(final String[] extensions) {
            this.extensions = new String[extensions.length];
            for (int i = 0; i < extensions.length; i++) {
                this.extensions[i] = extensions[i]
                        .toLowerCase(Locale.US);
            }
        }

        /**
         * Only checks the endsWith.
         */
        private boolean endsWithAny(final String filename,
                                    final String[] extensions) {
            try {
                for (String extension : extensions) {
                    if (filename.endsWith(extension)) {
                        return true;
                    }
                }
            } catch (NullPointerException e) {
            }
            return false;
        }

        @Override
        public boolean accept(final File dir, final String name) {
            // Thread.interrupted() clears the flag. The unchecked exception escapes listFiles and
            // is caught in scanDirectory.
            if (Thread.interrupted()) {
                throw new FilerInterruptedException();
            }
            return endsWithAny(name.toLowerCase(Locale.US),
                    extensions);
        }
    }


    /**
     * Unchecked so it can leave FilenameFilter.accept, which cannot declare checked exceptions.
     */
    public static class FilerInterruptedException extends RuntimeException {
    }
}
