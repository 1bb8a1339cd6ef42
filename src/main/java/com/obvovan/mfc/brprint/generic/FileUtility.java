/*
 * Static helpers for files on Android storage: copying between URIs, files and streams, closing
 * resources while swallowing errors, reading and writing whole text files, guessing a file's
 * charset, deleting files or whole trees, creating directories, mapping MIME types to filer result
 * codes and saving a bitmap into the shared pictures collection. Most helpers report failure
 * through a boolean, a count, a log line, a call to TheApp.failThrowable or nothing at all; only
 * the Uri and two-File copy overloads and saveBitmap declare IOException. The safeClose overloads
 * are the cleanup step that several copy methods and both charset detectors call in their finally
 * blocks. deleteDirectories and its shared static filter call each other to remove a tree depth
 * first.
 */
package com.obvovan.mfc.brprint.generic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.annotations.Uty;
import com.obvovan.mfc.brprint.v2.ui.filer.FilerMainActivity;
import com.obvovan.mfc.brprint.v2.ui.filer.MimeType;
import com.obvovan.sdk.common.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.mozilla.universalchardet.UniversalDetector;

public class FileUtility {
    /**
     * Log tag shared by every log call in this class; it is built from the SDK FileUtil class
     * name, not from this class.
     */
    private static final String TAG = "Tag." + FileUtil.class.getSimpleName();

    /**
     * Check if you can access the SD card.
     *
     * @return If can access returns true. If can not return false.
     */
    public static final boolean isSDCardMounted() {
        // Only MEDIA_MOUNTED counts as accessible, so a read-only mount and every other state
        // return false.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the free space of the external storage in kilobytes, or -1 if it is not mounted.
     */
    public static long getBaseFolderSpace() {
        // -1 lets callers tell an unmounted storage apart from a real zero.
        if (!isSDCardMounted()) {
            return -1;
        }

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        int blockSize = stat.getBlockSize();
        int availableBlockSize = stat.getAvailableBlocks();
        // Example: 4096-byte blocks give 4096 / 1024 = 4 KB per block, so 1000 available blocks
        // yield 4000 KB.
        final int baseUnitBlockCount = 1024;
        // Convert from block size and block count to kilobytes.
        long availableCapacity = availableBlockSize * (blockSize / baseUnitBlockCount);
        return availableCapacity;
    }

    /**
     * Copy from Uri source to Uri destination
     *
     * @param context
     * @param src  source file Uri
     * @param dest destination file Uri
     * @throws IOException
     */
    public static void copyFile(final Context context, Uri src, Uri dest) throws IOException {
        // Both streams come from the ContentResolver, so src and dest may be any URI it can open;
        // the output is opened even when the input came back null, and the nested finally blocks
        // close the output before the input.
        InputStream in = context.getContentResolver().openInputStream(src);
        try {
            OutputStream out = context.getContentResolver().openOutputStream(dest);
            try {
                // A null stream from the resolver is logged and the method returns without copying
                // or throwing.
                if (in == null || out == null) {
                    Log.w(TAG, String.format("Copy file from Uri:%s to Uri:%s failed", src.getPath(), dest.getPath()));
                    return;
                }
                // Commons IO copies until the end of input with its own buffer and closes neither
                // stream; the finally blocks do that.
                IOUtils.copy(in, out);
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * The destination comes first in this overload: the bytes of from replace the contents of to,
     * which FileOutputStream creates or truncates.
     */
    public static void copyFile(final File to, final File from) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(from).getChannel();
            outChannel = new FileOutputStream(to).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            // The IOException is rethrown unchanged; the finally still closes both channels
            // through the Closeable overload, which swallows close errors.
            throw e;
        } finally {
            safeClose(inChannel);
            safeClose(outChannel);
        }
    }

    /**
     * Copy file for of safe close
     * @param from file to write to; deleted if the copy fails
     * @param to stream to read from
     * @return If the copy succeeded true, otherwise false
     */
    public static boolean copyFile(final File from, final BufferedInputStream to) {
        BufferedOutputStream os = null;
        // Stays false unless the read loop reaches the end of the stream without an exception.
        boolean isReturnValue = false;
        try {
            os = new BufferedOutputStream(new FileOutputStream(from));
            byte[] buf = new byte[1024 * 8];
            int len;
            // Copies in 8 KB chunks until read returns -1; a read of 0 bytes writes nothing and
            // loops again.
            while ((len = to.read(buf)) >= 0) {
                os.write(buf, 0, len);
            }
            isReturnValue = true;
        } catch (FileNotFoundException e) {
            // The output is closed and nulled before the delete so the partial file is released
            // and the finally block does not close it a second time; both exception types run the
            // same cleanup.
            safeClose(os);
            os = null;
            Uty.ignoreResult(from.delete(), "exception G.C");
        } catch (IOException e) {
            safeClose(os);
            os = null;
            Uty.ignoreResult(from.delete(), "exception G.C");
        } finally {
            safeClose(os);
            // The source stream is closed here in every case, so the caller hands over ownership
            // of it.
            safeClose(to);
        }

        return isReturnValue;
    }

    /**
     * Flushes before closing so buffered bytes reach the file; Java picks this overload over the
     * OutputStream one whenever the argument's static type is BufferedOutputStream, and any
     * IOException or NullPointerException is swallowed.
     */
    public static void safeClose(BufferedOutputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.flush();
            stream.close();
        } catch (IOException | NullPointerException e) {
        }
    }

    /**
     * A null stream is a no-op and close errors are swallowed, as in the overloads below.
     */
    public static void safeClose(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException | NullPointerException e) {
        }
    }

    public static void safeClose(OutputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException | NullPointerException e) {
        }
    }

    public static void safeClose(AssetFileDescriptor descriptor) {
        if (descriptor == null) {
            return;
        }
        try {
            descriptor.close();
        } catch (IOException | NullPointerException e) {
        }
    }

    /**
     * Catch-all overload for other Closeable types, such as the FileChannels in the two-File copy;
     * unlike the others it swallows only IOException.
     */
    public static void safeClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }

    /**
     * Returns the whole contents of the file as one string, with line breaks removed.
     *
     * @param file
     * @return
     */
    public static String loadTextString(final File file) {
        // A limit of 0 means no line limit, so every line is joined.
        return loadTextString(file, 0);
    }

    /**
     * Get a portion of the string contents of the file
     *
     * @param file
     * @param baseUnitBlockCount maximum number of lines to read; 0 or less reads all lines
     *
     * @return
     */
    public static String loadTextString(final File file, final int baseUnitBlockCount) {
        StringBuffer ret = new StringBuffer();
        BufferedReader reader = null;
        try {
            // Decodes with the platform default charset, not with a charset from detectCharset.
            InputStreamReader inputReader = new InputStreamReader(new FileInputStream(file), Charset.defaultCharset());
            reader = new BufferedReader(inputReader);
            for (int count = 0; ; ) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Lines are appended with no separator, so a file holding "a", "b" and "c" on
                // three lines gives "abc".
                ret.append(line);

                ++count;
                // The positive check makes a zero or negative limit read to the end of the file;
                // with a limit of 2 the loop stops right after the second line, giving "ab".
                if ((baseUnitBlockCount <= count) && (0 < baseUnitBlockCount)) {
                    break;
                }
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // If opening failed, reader is still null and the NullPointerException from close is
            // caught here; on every error the text read so far is returned, which is empty when
            // the file could not be opened.
            try {
                reader.close();
            } catch (IOException | NullPointerException e) {
            }
        }
        return ret.toString();
    }

    /**
     * Save string to file
     *
     * @param tofile
     *            File to be saved
     * @param data
     *            Save data
     */
    public static boolean saveTextString(final File tofile, String data) {
        try {
            // Always writes UTF-8 and replaces any existing content; the writer is closed only on
            // success, and any IOException, including one from opening the file, returns false.
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tofile), "UTF-8"));
            bw.write(data);
            bw.close();

        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * It detects the character code.
     */
    public static Charset detectCharset(Uri file) {
        // UTF-8 is the result when nothing is detected or the file cannot be read.
        Charset charset = Charset.forName("UTF-8");
        byte[] sample = new byte[1024 * 4]; // buffer of 4Kb
        int len;
        // The URI's path is opened as a plain file path, so this reads only URIs whose path names
        // a local file.
        FileInputStream in = null;
        try {
            in = new FileInputStream(file.getPath());
            UniversalDetector charDetector = new UniversalDetector(null);
            // Feeds at most 4 KB per call and stops early once the detector reports it is done, so
            // a large file need not be read to the end.
            while ((len = in.read(sample)) > 0 && !charDetector.isDone()) {
                charDetector.handleData(sample, 0, len);
            }
            // dataEnd makes the detector settle its guess from the bytes given so far; a null name
            // keeps UTF-8.
            charDetector.dataEnd();
            String charName = charDetector.getDetectedCharset();
            if (charName != null) {
                charset = Charset.forName(charName);
            }
            charDetector.reset();
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } finally {
            safeClose(in);
        }
        return charset;
    }

    /**
     * It detects the character code.
     */
    public static Charset detectCharset(File file) {
        Charset charset = Charset.forName("UTF-8");
        byte[] sample = new byte[1024 * 4]; // buffer of 4Kb
        int len;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            UniversalDetector charDetector = new UniversalDetector(null);
            while ((len = in.read(sample)) > 0 && !charDetector.isDone()) {
                charDetector.handleData(sample, 0, len);
            }
            charDetector.dataEnd();
            String charName = charDetector.getDetectedCharset();
            if (charName != null) {
                charset = Charset.forName(charName);
            }
            charDetector.reset();
        } catch (UnsupportedEncodingException e) {

        } catch (IOException e) {
        } finally {
            safeClose(in);
        }
        return charset;
    }

    /**
     * Delete all files in the specified directory.
     * 指定のディレクトリ配下のファイルをすべて削除します.
     *
     * @param targetDirectory Directory to delete the file
     *                        削除対象ディレクトリ
     * @return If you have successfully deleted a file returns 0, otherwise the total of the specified directory or a directory containing a folder that failed to delete the file.
     * ファイルの削除に成功したら0、それ以外は失敗したファイルの合計か指定のディレクトリ或いはフォルダが含まれるディレクトリ
     */
    public static int deleteAllFilesInDirectory(File targetDirectory) {
        // listFiles gives null when the target is not a directory or cannot be read, which is
        // reported as 0 failures.
        File[] rootFiles = targetDirectory.listFiles();
        if (rootFiles == null) {
            return 0;
        }
        int failedCount = 0;
        // Subdirectories are skipped and not counted; each file that is read-only or whose delete
        // fails adds one, so three files with one read-only give 1.
        for (File file : rootFiles) {
            if (file.isDirectory()) {
                continue;
            }
            if (file.canWrite()) {
                if (file.delete()) {
                    continue;
                }
            }
            failedCount++;
        }
        return failedCount;
    }

    /**
     * Deletes all files directly inside the directory.
     *
     * @param directory
     */
    public static void deleteFileInDirectory(final File directory) {
        deleteFileInDirectory(directory, null, null);
    }

    /**
     * With no prefix and no suffix this delegates to deleteAllFilesInDirectory and drops its
     * failure count; otherwise a null prefix or suffix matches any name, so prefix "tmp" with no
     * suffix deletes "tmp1.jpg" but not "a_tmp".
     */
    public static void deleteFileInDirectory(final File directory, final String prefix, final String suffix) {
        if (directory == null) {
            return;
        }
        if (prefix == null && suffix == null) {
            deleteAllFilesInDirectory(directory);
            return;
        }
        // The filter deletes as a side effect and always returns false, so listFiles returns an
        // empty array that is ignored; directories and read-only files are skipped without a log
        // line.
        directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File path) {
                if (path == null) {
                    return false;
                }
                if (path.isDirectory()) {
                    return false;
                }
                if (!path.canWrite()) {
                    return false;
                }
                final String fileName = path.getName();
                if (prefix == null || fileName.startsWith(prefix)) {
                    if (suffix == null || fileName.endsWith(suffix)) {
                        if (!path.delete()) {
                            Log.w(TAG, "can't delete path=" + path);
                        }
                    }
                }
                return false;
            }
        });
    }

    public static void deleteFileErrorIgnored(final Uri uri) {
        if (uri == null) {
            return;
        }
        // Only file-scheme URIs are deleted, through their path; content and other schemes are
        // ignored, and a failed delete is not reported.
        if (!"file".equalsIgnoreCase(uri.getScheme())) {
            return;
        }
        Uty.ignoreResult(new File(uri.getPath()).delete(), "ignore error method");
    }

    /**
     * A null or missing target is not an error; only a failed delete of an existing file is passed
     * to TheApp.failThrowable as an IOException.
     */
    public static void deleteFileOrFailThrowable(final File target) {
        if (target != null) {
            if (target.exists()) {
                if (!target.delete()) {
                    TheApp.failThrowable(TAG, new IOException("deleteFileOrThrow can't delete file=" + target.getAbsolutePath()));
                }
            }
        }
    }

    /**
     * Unlike deleteFileOrFailThrowable, a null or missing target is logged at info level.
     */
    public static void deleteFileOrLog(final File target) {
        if (target != null && target.exists()) {
            if (!target.delete()) {
                Log.w(TAG, "deleteFileOrLog can't delete file:" + target.getAbsolutePath());
            }
        } else {
            Log.i(TAG, "the file you want to delete is null or not exist");
        }
    }

    /**
     * Per-entry worker for deleteDirectories: subdirectories recurse, files are made writable and
     * then deleted, and returning false keeps the listing empty; it holds no state, so one static
     * instance serves every call.
     */
    private static FileFilter mFileFilterForDeleteDirectories = new FileFilter() {

        @Override
        public boolean accept(File target) {
            if (target.isDirectory()) {
                deleteDirectories(target);
            } else {
                target.setWritable(true);
                if (!target.delete()) {
                    Log.w(TAG, "mFileFilterForDeleteDirectories can't delete path=" + target.getAbsolutePath());
                }
            }
            return false;
        }
    };

    /**
     * Deletes a tree depth first, contents through the filter before the directory itself, because
     * File.delete removes only empty directories; a target that is not a directory, including a
     * plain file, is left untouched.
     */
    public static void deleteDirectories(final File target) {
        if (!target.isDirectory()) {
            return;
        }
        target.listFiles(mFileFilterForDeleteDirectories);
        target.setWritable(true);
        if (!target.delete()) {
            Log.w(TAG, "deleteDirectories() can't delete path=" + target);
        }
    }

    /**
     * mkdir creates only the last path element and returns false if it already exists or its
     * parent is missing; these three variants differ only in how that false is handled.
     */
    public static void mkdirErrorIgnored(final File dir) {
        if (dir != null) {
            dir.mkdir();
        }
    }

    /**
     * An already existing directory also counts as a failure here and is passed to
     * TheApp.failThrowable.
     */
    public static void mkdirOrFailThrowable(final File target) {
        if (target == null) {
            return;
        }
        if (!target.mkdir()) {
            TheApp.failThrowable(TAG, new IOException("mkdirOrThrowable can't mkdir file=" + target.getAbsolutePath()));
        }
    }

    public static void mkdirOrLog(final File target) {
        if (target != null) {
            if (!target.mkdir()) {
                Log.w(TAG, "mkdirOrLog can't mkdir file:" + target.getAbsolutePath());
            }
        } else {
            Log.i(TAG, "mkdirOrLog can't mkdir, because file is null");
        }
    }

    /**
     * mkdirs also creates missing parents but still returns false when the directory already
     * exists, so mkdirsOrFailThrowable and mkdirsOrLog report an existing directory as a failure.
     */
    public static void mkdirsErrorIgnored(final File target) {
        if (target == null) {
            return;
        }
        target.mkdirs();
    }

    public static void mkdirsOrFailThrowable(File target) {
        if (target == null) {
            return;
        }
        if (!target.mkdirs()) {
            TheApp.failThrowable(TAG, new IOException("mkdirsOrFailThrowable can't mkdirs file=" + target.getAbsolutePath()));
        }
    }

    public static void mkdirsOrLog(final File target) {
        if (target != null) {
            if (!target.mkdirs()) {
                Log.w(TAG, "mkdirsOrLog can't mkdirs file:" + target.getAbsolutePath());
            }
        } else {
            Log.i(TAG, "mkdirsOrLog can't mkdirs because source file is null");
        }
    }

    /**
     * Maps the MIME type of a selected file to the filer result code.
     * PDF and text files get their own codes, Word/Excel/PowerPoint files share the office code,
     * and any other type returns -1.
     */
    public static int getResultCodeByType(String mimeType) {
        // Matching is exact String.equals, so a type that differs in case or carries parameters
        // falls through to -1.
        if (mimeType == null) {
            return -1;
        }

        if (mimeType.equals(MimeType.MIME_PDF)) {
            return FilerMainActivity.ResultCodeFrom.DOCUMENT_PDF_RESULT.getCode();
        } else if (mimeType.equals(MimeType.MIME_TXT)) {
            return FilerMainActivity.ResultCodeFrom.DOCUMENT_TXT_RESULT.getCode();
        } else if (mimeType.equals(MimeType.MIME_DOC)
                || mimeType.equals(MimeType.MIME_DOCX)) {
            return FilerMainActivity.ResultCodeFrom.DOCUMENT_OFF_RESULT.getCode();
        } else if (mimeType.equals(MimeType.MIME_PPT)
                || mimeType.equals(MimeType.MIME_PPTX)) {
            return FilerMainActivity.ResultCodeFrom.DOCUMENT_OFF_RESULT.getCode();
        } else if (mimeType.equals(MimeType.MIME_XLS)
                || mimeType.equals(MimeType.MIME_XLSX)) {
            return FilerMainActivity.ResultCodeFrom.DOCUMENT_OFF_RESULT.getCode();
        } else {
            return -1;
        }
    }

    /**
     * Needs the MediaStore RELATIVE_PATH column, which exists from Android 10 (API 29).
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String fileName, String folderName) throws IOException {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // folderName is appended with no separator, so it must start with "/": "/Scans" gives
        // "Pictures/Scans".
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + folderName);
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = null;
        OutputStream outputStream = null;
        try {
            // The record is inserted first so the resolver can give a URI to write the JPEG into.
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri == null) {
                throw new IOException("Failed to create new MediaStore record.");
            }
            outputStream = contentResolver.openOutputStream(uri);
            if (outputStream == null) {
                throw new IOException("Failed to get output stream.");
            }
            // Quality 100 is the JPEG maximum; a false return becomes an IOException so the catch
            // removes the new record.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                throw new IOException("Failed to save bitmap.");
            }
        } catch (IOException e) {
            // Any failure after the insert deletes the new record before rethrowing, so no empty
            // image entry is left behind.
            if (uri != null) {
                contentResolver.delete(uri, null, null);
            }
            throw e;
        } finally {
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
            // The bitmap is recycled on success and on failure alike, so callers must not use it
            // after this call.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
