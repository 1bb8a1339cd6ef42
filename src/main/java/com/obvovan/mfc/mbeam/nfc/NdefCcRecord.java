package com.obvovan.mfc.mbeam.nfc;

import android.nfc.NdefRecord;
import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Cc
 * <pre>
 * [Capabilities Container(CC)]([WSC Specification] Pg.56-64や12節)
 * 互換性情報を定義したNDEFメッセージ {@link NdefMessage <NDEF Meeage>} タイプのレコード
 *
 * </pre>
 *
 */
public class NdefCcRecord extends NdefCDR {

    /***********************************************************************************************
     *
     * 定数定義
     *
     */

    private static final String TAG = NdefCcRecord.class.getSimpleName();

    /***********************************************************************************************
     *
     * Public Methods
     *
     */

    /**
     * {@link NdefRecord} をパースする
     * (定形外の {@link NdefRecord#getPayload()} の構造を検出時に
     * パースしないので、このメソッドは FormatException をスローしない)
     *
     * @param ndefRecord {@link NdefRecord}
     * @return NdefCcRecord {@link NdefCcRecord}
     */
    @NonNull
    public static NdefCcRecord parse(@NonNull NdefRecord ndefRecord) {
        Log.d(TAG, "parse id=" + NdefPayloadUtils.toAscii(ndefRecord.getId()));

        // Only the id is kept and the payload is never read, so any Cc record parses. The
        // constructor defaults stay in place: Unknown power state and an empty ADR list.
        NdefCcRecord result = new NdefCcRecord();
        result.setId(ndefRecord.getId());
        // payload は今のところパースしない
        return result;
    }

}
