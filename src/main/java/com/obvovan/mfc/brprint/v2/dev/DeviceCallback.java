/*
 * Callback contract through which a device operation reports start, stop, progress values,
 * completion and error codes to its caller.
 */
package com.obvovan.mfc.brprint.v2.dev;

/**
 * コールバックの呼び出し順を制御すること．{@link #onComplete()},{@link #onError(int)}は常に最後に呼び出されること．
 * {@link #onProgress(int)}の呼び出し中に次の{@link #onProgress(int)}は呼び出さないこと．
 */
public interface DeviceCallback {

    void onStart();

    void onStop();

    void onProgress(int progress);

    void onComplete();

    void onError(int code);

}
