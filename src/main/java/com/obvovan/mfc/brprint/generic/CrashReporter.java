/*
 * Writes a JSON crash report to the cache directory when an uncaught throwable is reported. init
 * must run first, because reportCrash does nothing while no instance exists; the instance captures
 * the ActivityManager and PackageInfo when it is built. writeReport fills one JSONObject through
 * the add helpers for build, package, memory, thread and throwable data, writes it indented, then
 * asks ConfigStore to back up the configuration under the same timestamped name. Each helper
 * swallows its own JSONException and skips its section when its source is null.
 */
package com.obvovan.mfc.brprint.generic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.saveload.ConfigStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter {
    private final PackageInfo packageInfo;
    private final ActivityManager activityManager;
    /**
     * Set once by init and read by reportCrash; stays null until init runs.
     */
    private static CrashReporter instance;

    private CrashReporter(final Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        packageInfo = loadPackageInfo(context);
    }

    private void writeReport(Thread t, Throwable e) {
        try {
            JSONObject report = new JSONObject();
            addBuildInfo(report);
            addPackageInfo(report);
            addMemoryInfo(report);
            addThreadInfo(report, t);
            addThrowableInfo(report, e);

            // The same timestamp names the config backup, so a report and its backup share the
            // prefix "bugrepo." plus this string.
            String dateStr = new SimpleDateFormat("yyyy.MM.dd.hh.mm.ss", Locale.US).format(new Date());

            File file = new File(TheDir.Cache.getDir(), "bugrepo." + dateStr + ".txt");
            try (PrintWriter pw = new PrintWriter(new OutputStreamWriter(
                    new FileOutputStream(file), Charset.defaultCharset()))) {
                // Indents two spaces per nesting level so the file can be read directly.
                pw.append(report.toString(2));
                pw.flush();
                pw.close();
                // Reached only when the report was written without error, so a failed write also
                // skips the backup.
                ConfigStore.backupConfig(TheDir.Cache.getDir(), "bugrepo." + dateStr);
            }
        } catch (Throwable ex) {
            // Any failure in the helpers or file I/O is swallowed so that reporting never throws
            // from inside the crash handler; only the original throwable's stack is printed.
            if (e != null) {
                e.printStackTrace();
            }
        }
    }


    private static PackageInfo loadPackageInfo(final Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        // A null result here makes addPackageInfo leave the version out instead of failing.
        if (packageManager == null || packageName == null) {
            return null;
        }

        try {
            return packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void init(final Context context) {
        // Only the first call creates the instance; later calls, even with a different Context,
        // are ignored.
        if (instance != null) {
            return;
        }
        instance = new CrashReporter(context);
    }

    public static void reportCrash(Thread t, Throwable e) {
        // Reads the field once into a local so the null check and the call use the same reference.
        CrashReporter reporter = instance;
        if (reporter != null) {
            reporter.writeReport(t, e);
        }
    }

    private void addBuildInfo(final JSONObject report) {
        try {
            report.put("Build.DEVICE", Build.DEVICE);
            report.put("Build.BRAND", Build.BRAND);
            report.put("Build.MODEL", Build.MODEL);
            report.put("Build.VERSION.SDK_INT", Build.VERSION.SDK_INT);
        } catch (final JSONException ignored) {
        }
    }

    private void addMemoryInfo(final JSONObject report) {
        if (activityManager == null) {
            return;
        }

        try {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);

            report.put("MemoryInfo.availMem", memInfo.availMem);
            report.put("MemoryInfo.threshold", memInfo.threshold);
            report.put("MemoryInfo.lowMemory", memInfo.lowMemory);


            // Only this process's pid is queried, so the first element of the returned array is
            // the one used, when present.
            Debug.MemoryInfo[] mi = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});

            Debug.MemoryInfo procMemInfo = (mi != null && mi.length > 0) ? mi[0] : null;
            if (procMemInfo != null) {

                report.put("MemoryInfo.getTotalPrivateDirty", procMemInfo.getTotalPrivateDirty());
                report.put("MemoryInfo.getTotalPss", procMemInfo.getTotalPss());
                report.put("MemoryInfo.getTotalSharedDirty", procMemInfo.getTotalSharedDirty());
            }

        } catch (final JSONException ignored) {
        }
    }

    private void addPackageInfo(final JSONObject report) {
        if (packageInfo == null) {
            return;
        }

        try {
            report.put("PackageInfo.versionName", packageInfo.versionName);
        } catch (final JSONException ignored) {
        }
    }

    private void addThrowableInfo(final JSONObject report, Throwable e) {
        if (e == null) {
            return;
        }

        try {
            report.put("Throwable.getMessage", e.getMessage());

            StackTraceElement[] stackTrace = e.getStackTrace();
            if (stackTrace != null) {
                int length = stackTrace.length;
                report.put("Throwable.length", length);
                for (int i = 0; i < length; i++) {
                    StackTraceElement element = stackTrace[i];
                    String line = String.format(Locale.US, "%s#%s(%d)", element.getClassName(), element.getMethodName(), element.getLineNumber());
                    report.put("Throwable.getStackTrace." + i, line);
                }
            }
        } catch (JSONException ignored) {
        }
    }

    private void addThreadInfo(final JSONObject report, Thread t) {
        if (t == null) {
            return;
        }

        try {

            report.put("THREAD.toString", t.toString());
            report.put("THREAD.getClass", t.getClass());
        } catch (final JSONException ignored) {
        }
    }
}
