/*
 * Detects and decodes an NDEF external-type record with a fixed type name whose payload is
 * AES-encrypted JSON. has and parse both find the first matching record through getRecord. parse
 * decrypts that record's payload with the class's fixed key and IV, decodes the bytes with the
 * default charset and wraps the resulting JSONObject, which is exposed through the
 * Lombok-generated getter, constructor and toString. Decryption errors and JSON errors are both
 * reported as FormatException.
 */
package com.obvovan.mfc.mbeam.nfc;

import android.nfc.FormatException;
import android.nfc.NdefRecord;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvovan.mfc.bbeam.nfc.utility.LogLevels;

import crypto.AesCipher;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.logging.Logger;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * AES で暗号化された JSON を payload に持つ外部タイプのレコード
 * </pre>
 *
 */
@Getter
@ToString
@RequiredArgsConstructor(access = AccessLevel.PUBLIC)
public class NdefPullPrint {
    private final static Logger log = Logger.getLogger(NdefPullPrint.class.getName());

    /***********************************************************************************************
     *
     * Private Methods
     *
     */

    private static boolean isAboveTarget(int targetSdkVersion) {
        // "Above" includes equality: at API level 16 with a target of JELLY_BEAN (16), this
        // returns true.
        return Build.VERSION.SDK_INT >= targetSdkVersion;
    }

    /***********************************************************************************************
     *
     * 定数定義
     *
     */
    private static final byte[] NDEF_RECORD_TYPE = "mfc.obvovan.com:pullprint".getBytes(Charset.defaultCharset());
    private static final byte[] AES_KEY = "PLACEHOLDER_KEY_".getBytes(Charset.defaultCharset());
    private static final byte[] IV = new byte[]{
            0x00, 0x05, 0x02, 0x02, 0x00, 0x07, 0x02, 0x05
            , 0x00, 0x03, 0x01, 0x01, 0x00, 0x03, 0x03, 0x00};
    /**
     * Set only by the Lombok-generated public constructor, which takes this final field as its
     * single argument.
     */
    private final JSONObject jsonObject;

    /***********************************************************************************************
     *
     * Public Methods
     *
     */

    /**
     * @param ndefRecord {@link NdefRecord} の配列
     * @return pull print のレコードを含むとき true
     */
    public static boolean has(@NonNull NdefRecord[] ndefRecord) {
        return getRecord(ndefRecord, NdefRecord.TNF_EXTERNAL_TYPE, NDEF_RECORD_TYPE) != null;
    }

    /**
     * Returns the first non-null record whose TNF and type bytes match exactly. A null array or no
     * match gives null, which has treats as absence.
     */
    @Nullable
    private static NdefRecord getRecord(@Nullable NdefRecord[] records
            , short tnf, @NonNull byte[] type) {
        if (records == null) {
            return null;
        }
        for (NdefRecord record : records) {
            if (record != null && record.getTnf() == tnf
                    && Arrays.equals(record.getType(), type)) {
                return record;
            }
        }
        return null;
    }

    /**
     * {@link NdefPullPrint} をパースする
     *
     * @param ndefRecord {@link NdefRecord}
     * @return {@link NdefPullPrint}
     * @throws FormatException パースエラーが起きたときにスローされます
     */
    @NonNull
    public static NdefPullPrint parse(@NonNull NdefRecord[] ndefRecord)
            throws FormatException {
        NdefRecord record = getRecord(ndefRecord, NdefRecord.TNF_EXTERNAL_TYPE, NDEF_RECORD_TYPE);
        if (record == null) {
            throw new FormatException("pull print record not found");
        }
        try {
            // A GeneralSecurityException from AesCipher is converted to a FormatException below.
            byte[] decrypted = AesCipher.decrypt(AES_KEY, IV, record.getPayload());

            // The decrypted bytes are decoded with the platform default charset, which is the same
            // charset used to build the type name bytes.
            String jsonString = new String(decrypted, Charset.defaultCharset());
            log.log(LogLevels.infoLevel, "receive jsonString=" + jsonString);

            // Text that is not a JSON object makes this constructor throw JSONException, which is
            // also converted to a FormatException.
            JSONObject json = new JSONObject(jsonString);
            return new NdefPullPrint(json);
        } catch (GeneralSecurityException generalSecurityException) {
            // The FormatException constructor that takes a cause is used only from JELLY_BEAN on.
            // On older levels, the cause's text is appended to the message instead.
            if (NdefPullPrint.isAboveTarget(Build.VERSION_CODES.JELLY_BEAN)) {
                throw new FormatException("pull print record parse error"
                        , generalSecurityException);
            } else {
                throw new FormatException("pull print record parse error"
                        + generalSecurityException.toString());
            }
        } catch (JSONException jsonException) {
            if (NdefPullPrint.isAboveTarget(Build.VERSION_CODES.JELLY_BEAN)) {
                throw new FormatException("pull print record parse error"
                        , jsonException);
            } else {
                throw new FormatException("pull print record parse error"
                        + jsonException.toString());
            }
        }
    }

}
