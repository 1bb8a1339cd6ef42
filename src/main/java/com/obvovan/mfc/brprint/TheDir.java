/*
 * Maps each enum constant to one working directory and creates those directories on disk. init
 * must run first with a Context. It places most constants under the app's files directory, puts
 * Cache and WebCache under its cache directory, and creates every one except FaxSave and ScanSave.
 * initDirsOnExternalStorage sets and creates those two separately under shared storage. After
 * that, getDir and createTempFile read the stored path.
 */
package com.obvovan.mfc.brprint;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import static android.os.Environment.getDownloadCacheDirectory;
import static android.os.Environment.getExternalStorageDirectory;
import static validation.Checks.checkNotNull;
import static validation.Checks.requireNonNull;
import static validation.ObjectUtils.firstNonNull;

public enum TheDir {
    PrintFunc, ScanFunc, CopyFunc, FaxTxFunc, FaxRxFunc, Settings, FaxSave, ScanSave,
    Cache, IconCache, ImageCache, TextCache, PluginScanCache, PluginCache, WebCache,
    DropBoxSave, DropBoxThumb, EvernoteSave, EvernoteThumb, GoogleDriveSave,
    GoogleDriveThumb, OneDriveSave, OneDriveThumb,;

    /**
     * Null until init assigns it, or until initDirsOnExternalStorage does so for FaxSave and
     * ScanSave. The value then stays on the shared constant for the rest of the process.
     */
    private File dir;

    static void init(Context context) throws IOException {
        final File filesDir = context.getFilesDir();
        if (filesDir == null) {
            throw new IOException("TheDir#init() getXXXFilesDir()=null");
        }

        PrintFunc.dir = new File(filesDir, "func/print");
        ScanFunc.dir = new File(filesDir, "func/scan");
        CopyFunc.dir = new File(filesDir, "func/copy");
        FaxTxFunc.dir = new File(filesDir, "func/fax.tx");
        FaxRxFunc.dir = new File(filesDir, "func/fax.rx");
        Settings.dir = new File(filesDir, "settings");

        IconCache.dir = new File(filesDir, "cache/iconCache");
        ImageCache.dir = new File(filesDir, "cache/imageCache");
        TextCache.dir = new File(filesDir, "cache/textCache");
        PluginScanCache.dir = new File(filesDir, "cache/pluginScanCache");
        PluginCache.dir = new File(filesDir, "cache/pluginCache");
        DropBoxSave.dir = new File(filesDir, "cache/cloudservice/dropbox/download");
        EvernoteSave.dir = new File(filesDir, "cache/cloudservice/evernote/download");
        GoogleDriveSave.dir = new File(filesDir, "cache/cloudservice/googledrive/download");
        OneDriveSave.dir = new File(filesDir, "cache/cloudservice/onedrive/download");
        DropBoxThumb.dir = new File(filesDir, "cache/cloudservice/dropbox/thumbnail");
        EvernoteThumb.dir = new File(filesDir, "cache/cloudservice/evernote/thumbnail");
        GoogleDriveThumb.dir = new File(filesDir, "cache/cloudservice/googledrive/thumbnail");
        OneDriveThumb.dir = new File(filesDir, "cache/cloudservice/onedrive/thumbnail");

        Cache.dir = context.getCacheDir();
        WebCache.dir = new File(context.getCacheDir(), "webCache");

        // mkdirs also builds missing parents, so nested paths such as
        // cache/cloudservice/dropbox/download need no separate steps. The first failure aborts
        // init with an IOException naming the constant.
        for (TheDir type : TheDir.values()) {
            // These two are placed by initDirsOnExternalStorage instead, so their null dir must
            // not fail here.
            if (type == FaxSave || type == ScanSave) continue;
            if (type.dir == null) throw new IOException("can't decrared folder type=" + type);
            if (!type.dir.exists() && !type.dir.mkdirs()) {
                throw new IOException("can't create folder type=" + type);
            }
        }
    }

    public static void initDirsOnExternalStorage() throws IOException {
        // external storage, falling back to the download cache directory
        final File storage = firstNonNull(getExternalStorageDirectory(), getDownloadCacheDirectory());
        FaxSave.dir = new File(storage, "BROTHER/Fax");
        ScanSave.dir = new File(storage, "BROTHER/Scan");
        for (TheDir type : Arrays.asList(FaxSave, ScanSave)) {
            if (type.dir == null) throw new IOException("can't decrared folder type=" + type);
            if (!type.dir.exists() && !type.dir.mkdirs()) {
                throw new IOException("can't create folder type=" + type);
            }
        }
    }

    /**
     * Uses dir directly, without the getDir check or re-creation. If dir is still null,
     * File.createTempFile falls back to the system default temp directory, and a prefix shorter
     * than three characters is rejected.
     */
    public File createTempFile(String prefix, String suffix) throws IOException {
        return requireNonNull(File.createTempFile(prefix, suffix, dir));
    }

    public File getDir() {
        File res = checkNotNull(dir, "initialize not yet. please call TheDir#init()");
        // mkdir makes only the last level, which is enough to restore a directory removed after
        // init. A failure is only logged, and the path is still returned.
        if (!res.exists() && !res.mkdir()) {
            TheApp.logThrowable(TheDir.class.getSimpleName(), new IOException("TheDir#getDir error(impossible because pre-created) dirs=" + res));
        }
        return res;
    }
}
