/*
 * Represents a handover select record: a one-byte version and an ordered list of carrier entries.
 * Building one takes two steps, because an Ac record only refers to other records. Builder.parse
 * reads the version and collects the Ac records embedded in the payload. build then resolves each
 * of them against the full list of records parsed from the same message. Until build runs, the
 * carrier list of a parsed builder is empty.
 */
package com.obvovan.mfc.mbeam.nfc;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.util.Log;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hs
 * <pre>
 * [Handover Select Record]([WSC Specification] Pg.51-54と6.3.1節)
 * ワイヤレス接続情報を含んだNDEFレコード {@link NdefMessage <NDEF Meeage>} タイプのレコード
 *
 * </pre>
 *
 */
public class NdefHsRecord extends NdefBase {
    /***********************************************************************************************
     *
     * 定数定義
     *
     */
    public static int TNF = NdefRecord.TNF_WELL_KNOWN;

    /**
     * Version byte with the major number in the high nibble and the minor number in the low
     * nibble.
     */
    private int version;
    public int getVersion() { return version; }
    protected NdefHsRecord setVersion(int version) { this.version = version; return this; }

    private NdefList<NdefCDR> ndefCDRList;
    public NdefList<NdefCDR> getNdefCDRList() { return ndefCDRList; }
    protected NdefHsRecord setNdefCDRList(@NonNull NdefList<NdefCDR> value) { this.ndefCDRList = value; return this; }

    /**
     * Appends the entries returned by subList for NdefWscRecord to those returned for
     * NdefCcRecord, so Cc entries come before Wsc entries in the new list.
     */
    @NonNull
    public NdefList<NdefCDR> getNdefCDRListPriorCC() {
        NdefList<NdefCDR> ndefCDRList = getNdefCDRList();
        List<NdefCDR> list = ndefCDRList.subList(NdefCcRecord.class);
        list.addAll(ndefCDRList.subList(NdefWscRecord.class));
        return new NdefList<>(list);
    }

    public NdefHsRecord() {
        super();
        ndefCDRList = new NdefList<>();
    }

    /**
     * version を "major.minor" 形式の文字列で返す
     *
     * @return version(例 : 0x30 は "3.0" を返す )
     */
    public String getVersionString() {
        // For 0x12 (18), 18 / 16 gives major 1 and 18 % 16 gives minor 2, so the result is "1.2".
        int major = this.getVersion() / 16;
        int minor = this.getVersion() % 16;
        return major + "." + minor;
    }

    @NonNull
    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject(super.toString());
            JSONArray ndefCDRList = new JSONArray();
            for (NdefCDR ndefCDR : getNdefCDRList()) {
                JSONObject jsonCDR = new JSONObject(ndefCDR.toString());
                // Tags each carrier entry with its concrete class name, because several subclasses
                // share the NdefCDR fields.
                jsonCDR.put("#TYPE", ndefCDR.getClass().getSimpleName());
                ndefCDRList.put(jsonCDR);
            }
            json.put("version", getVersionString());
            json.put(NdefCDR.class.getSimpleName(), ndefCDRList);
            return json.toString(2);
        } catch (JSONException e) {
            return "{ \"" + getClass().getSimpleName() + "\" : \"" + super.toString() + "\" }";
        }
    }

    /***********************************************************************************************
     *
     * 内部で利用されるクラス
     *
     */
    /**
     * {@link NdefHsRecord} の内部ビルダー
     */
    static class Builder extends NdefHsRecord {
        private static final String TAG = NdefHsRecord.class.getSimpleName();

        /**
         * {@link #build(NdefList)} で利用する配列
         * (このクラス内で自由に使う)
         */
        private NdefList<NdefAcRecord.AcDataRecord> acRecordList;

        Builder() {
            super();
            acRecordList = new NdefList<>();
        }

        /***********************************************************************************************
         *
         * Public Methods
         *
         */

        public NdefHsRecord build(@NonNull NdefList<NdefBase> ndefList)
                throws FormatException {
            // Each Ac record's link call produces one carrier entry, so the result keeps the order
            // of the Ac records. A FormatException from link aborts the whole build.
            NdefList<NdefCDR> result = new NdefList<>();
            for (NdefAcRecord.AcDataRecord ndefAcBuilder : acRecordList) {
                result.add(ndefAcBuilder.link(ndefList));
            }
            setNdefCDRList(result);
            // Returns the builder itself, which is already an NdefHsRecord, now with its carrier
            // list filled.
            return this;
        }

        /**
         * {@link NdefRecord} をパースする
         *
         * @param ndefRecord {@link NdefRecord}
         * @return NdefHsRecord {@link NdefHsRecord}.{@link NdefHsRecord.Builder}
         * @throws FormatException パースエラーが起きたときにスローされます
         */
        public static NdefHsRecord.Builder parse(@NonNull NdefRecord ndefRecord)
                throws FormatException {
            Log.d(TAG, "parse id=" + NdefPayloadUtils.toAscii(ndefRecord.getId()));

            NdefHsRecord.Builder result = new NdefHsRecord.Builder();
            ByteBuffer buffer = ByteBuffer.wrap(ndefRecord.getPayload()).order(ByteOrder.BIG_ENDIAN);
            // Reads the version byte as unsigned. An empty payload makes this get throw
            // BufferUnderflowException.
            result.setVersion(buffer.get() & 0xFF/*BYTE*/);
            // A payload that holds only the version yields a builder with no Ac records, so build
            // later produces an empty carrier list.
            if (!buffer.hasRemaining()) {
                return result;
            }
            // The bytes after the version form a nested NDEF message, and its constructor throws
            // FormatException when they are malformed. Copying from position to limit passes it
            // exactly those bytes.
            for (NdefRecord record : new NdefMessage(Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit())).getRecords()) {
                String acType = "Ac";
                // Only well-known records whose type bytes equal "Ac" are kept; any other nested
                // record is ignored.
                if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(acType.getBytes(Charset.defaultCharset()), record.getType())) {
                    NdefAcRecord.AcDataRecord ndefAcRecordBuilder = NdefAcRecord.AcDataRecord.parse(record);
                    result.acRecordList.add(ndefAcRecordBuilder);
                }
            }
            return result; // ← result.acRecordList にセットしているだけで、まだ使えない
        }

    }

}
