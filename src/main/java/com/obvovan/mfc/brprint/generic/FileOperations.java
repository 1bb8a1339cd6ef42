package com.obvovan.mfc.brprint.generic;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * The file operations that the screens and tasks call by short names; the work is done by
 * FileUtility and commons-io.
 */
public final class FileOperations {

    private FileOperations() {
    }

    /** Deletes a file or a whole directory tree; a null or missing file is ignored. */
    public static void delete(File file) {
        if (file != null) {
            FileUtils.deleteQuietly(file);
        }
    }

    public static void deleteDirectory(File dir) {
        delete(dir);
    }

    public static void deleteRecursive(File dir) {
        delete(dir);
    }

    public static void deleteRecursively(File dir) {
        delete(dir);
    }

    public static void deleteFile(File file) {
        // Unlike delete, this goes through FileUtility rather than commons-io.
        FileUtility.deleteFileOrLog(file);
    }

    /** Deletes the file behind a file: Uri; other schemes are left alone. */
    public static void deleteFile(Uri uri) {
        FileUtility.deleteFileErrorIgnored(uri);
    }

    /** Deletes the files directly inside dir and keeps the directory. */
    public static void clearDir(File dir) {
        if (dir != null) {
            FileUtility.deleteFileInDirectory(dir);
        }
    }

    public static void clearDirectory(File dir) {
        clearDir(dir);
    }

    /** Copies a directory tree; a missing source is ignored, a failed copy is logged. */
    public static void copyDirectory(File src, File dst) {
        // A plain file passed as src returns quietly too, since only directories are copied.
        if (src == null || !src.isDirectory()) {
            return;
        }
        try {
            // dst is created when absent, and an existing dst has the copied tree merged into it.
            FileUtils.copyDirectory(src, dst);
        } catch (IOException e) {
            AppLog.warn("FileOperations", "copyDirectory failed: " + src, e);
        }
    }

    public static void copyToFile(File file, InputStream in) throws IOException {
        // Parent directories of file are made, and an existing file is overwritten.
        FileUtils.copyInputStreamToFile(in, file);
    }

    public static void saveStream(File file, InputStream in) throws IOException {
        copyToFile(file, in);
    }

    /** Moves from to to, replacing an existing to. */
    public static void move(File to, File from) throws IOException {
        // The arguments run destination first, the reverse of FileUtils.moveFile. The old file
        // must go first, because moveFile fails when the destination already exists.
        if (to.exists() && !to.delete()) {
            throw new IOException("can't replace " + to);
        }
        FileUtils.moveFile(from, to);
    }

    /** Makes the parent directory of a file: Uri and removes an old file there. */
    public static void prepareOutput(Uri uri) {
        // Any Uri that isn't file:, such as a content: Uri, is left untouched.
        if (uri == null || !"file".equalsIgnoreCase(uri.getScheme())) {
            return;
        }
        // getPath() is decoded, so escaped characters in the Uri become plain file-name
        // characters.
        File file = new File(uri.getPath());
        File parent = file.getParentFile();
        // A bare file name has no parent, so no directory is made.
        if (parent != null) {
            FileUtility.mkdirsErrorIgnored(parent);
        }
        FileUtility.deleteFileErrorIgnored(uri);
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is accepted, and an exception from close is swallowed.
        IOUtils.closeQuietly(closeable);
    }

    public static String readText(File file) {
        return FileUtility.loadTextString(file);
    }

    public static boolean writeText(File file, String text) {
        return FileUtility.saveTextString(file, text);
    }

    public static boolean writeString(File file, String text) {
        return writeText(file, text);
    }

    public static int getResultCode(String mimeType) {
        return FileUtility.getResultCodeByType(mimeType);
    }

    public static int resultCodeForMimeType(String mimeType) {
        return getResultCode(mimeType);
    }

    /** Free kilobytes on the external storage, or -1 when it is not mounted. */
    public static long getAvailableStorageSize() {
        return FileUtility.getBaseFolderSpace();
    }

    public static long getFreeSpace() {
        return getAvailableStorageSize();
    }

    public static void saveBitmap(Context context, Bitmap bitmap, String name, String folder) throws IOException {
        FileUtility.saveBitmap(context, bitmap, name, folder);
    }
}
