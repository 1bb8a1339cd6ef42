/*
 * Parses a device information record payload into a version number and the vendor and model names,
 * and prints them as JSON. The payload is read in big-endian order: a version byte, a sub-element
 * count byte, then that many id-and-value pairs. Only ids 0x01 and 0x02 are kept.
 */
package com.obvovan.mfc.mbeam.nfc;

import android.nfc.FormatException;
import android.nfc.NdefRecord;
import android.util.Log;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Di
 * <pre>
 * [Device Information Record]([WSC Specification] Pg.56-64や12節)
 * 本体種類情報を定義したNDEFメッセージ {@link NdefMessage <NDEF Meeage>} タイプのレコード
 *
 * </pre>
 *
 */
public class NdefDiRecord extends NdefADR {

    /***********************************************************************************************
     *
     * 定数定義
     *
     */

    private static final String TAG = NdefDiRecord.class.getSimpleName();

    public int getVersion() { return version; }
    private NdefDiRecord setVersion(int value) { this.version = value; return this; }
    private int version;

    public String getVendorName() { return vendorName; }
    private NdefDiRecord setVendorName(String value) { this.vendorName = value; return this; }
    private String vendorName;

    public String getModelName() { return modelName; }
    private NdefDiRecord setModelName(String value) { this.modelName = value; return this; }
    private String modelName;

    /**
     * These defaults leave the names as empty strings rather than null when the payload lacks
     * those sub-elements.
     */
    public NdefDiRecord() {
        super();
        version = 0x00;
        vendorName = "";
        modelName = "";
    }

    /**
     * Unlike the sibling classes, this does not start from the base JSON, so the record id is not
     * printed.
     */
    @NonNull
    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("version", getVersion());
            json.put("vendorName", getVendorName());
            json.put("modelName", getModelName());
            return json.toString(2);
        } catch (JSONException e) {
            return "{ \"" + getClass().getSimpleName() + "\" : \"" + super.toString() + "\" }";
        }
    }

    /***********************************************************************************************
     *
     * Public Methods
     *
     */

    /**
     * {@link NdefRecord} をパースする
     *
     * @param ndefRecord {@link NdefRecord}
     * @return NdefDiRecord {@link NdefDiRecord}
     * @throws FormatException パースエラーが起きたときにスローされます
     */
    public static NdefDiRecord parse(@NonNull NdefRecord ndefRecord)
            throws FormatException {
        Log.d(TAG, "parse id=" + NdefPayloadUtils.toAscii(ndefRecord.getId()));

        NdefDiRecord result = new NdefDiRecord();
        result.setId(ndefRecord.getId());
        ByteBuffer byteBuffer = ByteBuffer.wrap(ndefRecord.getPayload()).order(ByteOrder.BIG_ENDIAN);
        // Masking with 0xFF reads the byte as unsigned, so 0x80 gives 128 rather than -128.
        result.setVersion(byteBuffer.get() & 0xFF/*BYTE*/);
        // The count byte is also unsigned, which allows up to 255 sub-elements. A payload with
        // fewer bytes than the count requires makes ByteBuffer.get throw BufferUnderflowException,
        // which is not a FormatException.
        for (int i = 0, length = byteBuffer.get() & 0xFF/*BYTE*/; i < length; i++) {
            byte id = byteBuffer.get();
            byte[] value = NdefPayloadUtils.readBytes(byteBuffer);
            // An unknown id is skipped after its value has been read, and a repeated id overwrites
            // the earlier value.
            switch (id) {
            case 0x01: // [WSC][12節][DI sub-Element IDs] Vendor Name
                result.setVendorName(NdefPayloadUtils.toAscii(value));
                break;
            case 0x02: // [WSC][12節][DI sub-Element IDs] Modelname
                result.setModelName(NdefPayloadUtils.toAscii(value));
                break;
            default:
                break;
            }
        }
        return result;
    }

}
