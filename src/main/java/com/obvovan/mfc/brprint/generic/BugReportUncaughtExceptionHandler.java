package com.obvovan.mfc.brprint.generic;

import android.util.Log;

/**
 * throwable で死ぬ前に bugrepo.*** を保存しておく
 */
public class BugReportUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "" + BugReportUncaughtExceptionHandler.class.getSimpleName();

    // 親ハンドラ
    private final Thread.UncaughtExceptionHandler parent;

    /**
     * 親ハンドラをセットする, 無ければ null を代入
     * @param parent 親ハンドラ
     */
    public BugReportUncaughtExceptionHandler(Thread.UncaughtExceptionHandler parent) {
        this.parent = parent;
    }

    /**
     * 例外処理を発生させる
     * @param t 例外 Thread
     * @param e 例外
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // A null thread is logged with an empty name.
        String msg = "uncaughtException Thread=" + ((t == null) ? "" : t.getName());
        // ログに流しておく
        Log.e(TAG, msg, e);
        // バグレポートを保存する
        BugReportSingletonWriter.save(t, e);
        // 親ハンドラがあれば, 呼び出しておく
        // これで WTF になって死ぬ
        if (parent != null) {
            parent.uncaughtException(t, e);
        }
    }
}
