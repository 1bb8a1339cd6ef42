package com.obvovan.mfc.brprint.v2.ui.print;

/**
 * Reports whether the paper trays requested by the job can be used on the device.
 */
public interface ResultCallback {
    /**
     * トレイの確認結果
     *
     * @param trayUnavailable トレイが使用できない場合true
     */
    void onResult(boolean trayUnavailable);
}
