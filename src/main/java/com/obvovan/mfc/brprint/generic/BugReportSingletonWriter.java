/*
 * Writes a crash report as indented JSON to a timestamped file in the cache directory. init must
 * run with a context before save does anything; it captures the package info and the
 * ActivityManager into the single instance, and later init calls are ignored. save is called from
 * the uncaught exception handler. It fills a JSONObject with build data, the version name, memory
 * figures, the thread and the stack trace, writes the file, then asks SaveLoadUtility to move
 * settings under the same base name. Failures while saving are caught and only print the original
 * throwable.
 */
package com.obvovan.mfc.brprint.generic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Process;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.saveload.SaveLoadUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BugReportSingletonWriter {

    /**
     * Holds the only instance. It is null until init, and save does nothing while it is null.
     */
    private static BugReportSingletonWriter self = null;

    public static void init(Context context) {
        if (self != null) {
            return;
        }
        self = new BugReportSingletonWriter(context);
    }

    public static void save(Thread t, Throwable e) {
        // Reads the field once into a local, so the null check and the call use the same
        // reference.
        BugReportSingletonWriter self = BugReportSingletonWriter.self;
        if (self != null) {
            self.doSaveBugReport(t, e);
        }
    }

    final private PackageInfo packageInfo;
    final private ActivityManager activityManager;

    private BugReportSingletonWriter(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        activityManager = am;
        packageInfo = getMyPackageInfo(context);
    }

    /**
     * Each setTo step catches its own JSONException, so a failing step keeps the keys already
     * written and the later steps still run.
     */
    private void doSaveBugReport(Thread t, Throwable e) {
        try {
            JSONObject jsonObj = new JSONObject();

            setToBuild(jsonObj);
            setToPackageInfo(jsonObj);
            setToMemoryInfo(jsonObj);
            setToThread(jsonObj, t);
            setToStackTrace(jsonObj, e);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.hh.mm.ss", Locale.US);
            String timestamp = sdf.format(new Date());

            // The same timestamp names the report file and, without the .txt suffix, is the base
            // name passed to moveSettingsForBugReport, which ties the two outputs together.
            File bugRepoFile = new File(TheDir.Cache.getDir(), "bugrepo." + timestamp + ".txt");
            final PrintWriter writer;
            writer = new PrintWriter(
                    new OutputStreamWriter(
                            new FileOutputStream(bugRepoFile),
                            Charset.defaultCharset()
                    )
            );
            // The finally closes the writer even when the write or the move throws. Closing an
            // already closed PrintWriter has no effect, so the second close after a normal write
            // does nothing.
            try {
                writer.append(jsonObj.toString(2));
                writer.flush();
                writer.close();

                SaveLoadUtility.moveSettingsForBugReport(TheDir.Cache.getDir(), "bugrepo." + timestamp);
            } finally {
                Object ignore = Collections.singletonList(writer).get(0);
                if (ignore != null) {
                    writer.close();
                }
            }
        } catch (Throwable anyE) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the package manager or the package name is missing or the package is not
     * found, and setToPackageInfo then skips its key. Flags 0 requests no extra sections.
     */
    static private PackageInfo getMyPackageInfo(Context context) {
        PackageInfo info;
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();

        if (pm == null) {
            info = null;
        } else if (pkgName == null){
            info = null;
        } else {
            try {
                info = pm.getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException nnfE) {
                info = null;
            }
        }
        return info;
    }

    private void setToStackTrace(JSONObject jsonObj, Throwable e) {
        if (e == null) {
            return;
        }

        try {
            String msg = e.getMessage();
            jsonObj.put("Throwable.getMessage", msg);
            final StackTraceElement[] staces = e.getStackTrace();
            if (staces != null) {
                final int length = staces.length;
                jsonObj.put("Throwable.length", staces.length);
                for (int i = 0; i < length; ++ i) {
                    final StackTraceElement sta = staces[i];
                    final String val = String.format(
                            Locale.US,
                            "%s#%s(%d)",
                            sta.getClassName(),
                            sta.getMethodName(),
                            sta.getLineNumber()
                    );
                    jsonObj.put("Throwable.getStackTrace." + i, val);
                }
            }
        } catch (JSONException e1) {
        }
    }

    private void setToThread(JSONObject jsonObj, Thread t) {
        if (t == null) {
            return;
        }
        try {
            jsonObj.put("THREAD.toString", t.toString());
            jsonObj.put("THREAD.getClass", t.getClass());
        } catch (JSONException e) {
        }
    }

    private void setToBuild(JSONObject jsonObj) {
        try {
            jsonObj.put("Build.DEVICE", Build.DEVICE);
            jsonObj.put("Build.BRAND",  Build.BRAND);
            jsonObj.put("Build.MODEL",  Build.MODEL);
            jsonObj.put("Build.VERSION.SDK_INT", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
        }
    }

    private void setToPackageInfo(JSONObject jsonObj) {
        final PackageInfo pkgInfo = this.packageInfo;
        if (pkgInfo == null) {
            return;
        }
        try {
            jsonObj.put("PackageInfo.versionName", pkgInfo.versionName);
        } catch (JSONException e) {
        }
    }

    /**
     * Records system-wide memory from getMemoryInfo first, then the figures of this process.
     */
    private void setToMemoryInfo(JSONObject jsonObj) {
        final ActivityManager activityManager = this.activityManager;
        if (activityManager == null) {
            return;
        }

        try {
            final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            jsonObj.put("MemoryInfo.availMem",  memoryInfo.availMem);
            jsonObj.put("MemoryInfo.threshold", memoryInfo.threshold);
            jsonObj.put("MemoryInfo.lowMemory", memoryInfo.lowMemory);

            // Queries only this process's pid, so only the first array entry is used. A null or
            // empty result skips the per-process keys.
            final Debug.MemoryInfo[] ps = activityManager.getProcessMemoryInfo(new int[]{
                    Process.myPid()
            });
            final Debug.MemoryInfo p =
                    (ps == null || ps.length <= 0)
                            ? null
                            : ps[0]
            ;
            if (p != null) {
                jsonObj.put("MemoryInfo.getTotalPrivateDirty", p.getTotalPrivateDirty());
                jsonObj.put("MemoryInfo.getTotalPss", p.getTotalPss());
                jsonObj.put("MemoryInfo.getTotalSharedDirty", p.getTotalSharedDirty());
            }
        } catch (JSONException e) {
        }
    }
}
