package com.obvovan.mfc.mbeam.nfc;

import android.nfc.FormatException;
import android.nfc.NdefRecord;

import androidx.annotation.NonNull;

/**
 * モーパア規格関係のクラス群
 * <pre>
 * 内容は、 WPS や BBeam Search 等の AcRecord を含む <record 1> type == "Hs", {@link NdefHsRecord} accoding to  connection handover
 * </pre>
 *
 * <pre>
 * - HSのバージョンを取得 {@link NdefHsRecord#getVersion()}
 * - HSのリストを取得 {@link NdefHsRecord#getNdefCDRList()}
 * - AcリストCDRを取得 {@link NdefCDR}
 * - ADRリストを取得 {@link NdefAcRecord#getAuxiliaryDataReferenceList()}
 * - ADRのIDを取得 {@link NdefADR#getId()}
 * - ADRを取得 {@link NdefDiRecord} {@link NdefNiRecord} {@link NdefVRecord} {@link NdefWscRecord}
 * </pre>
 *
 */
public class NdefMopria {

    /***********************************************************************************************
     *
     * 定数定義
     *
     */
    private static final String TAG = "" + NdefMopria.class.getSimpleName();

    /***********************************************************************************************
     *
     * Public Methods
     *
     */

    /**
     * @param ndefRecord {@link NdefRecord} の配列
     * @return "Hs" と "mfc.obvovan.com:nfc" の両方のタイプを含むとき true
     */
    public static boolean has(@NonNull NdefRecord[] ndefRecord) {
        // Both types must be present. Order, count and TNF are not checked.
        return containRecord(ndefRecord, "Hs") && containRecord(ndefRecord, "mfc.obvovan.com:nfc");
    }

    /**
     * Type bytes are compared as ASCII text against any TNF.
     */
    private static boolean containRecord(@NonNull NdefRecord[] ndefRecord, @NonNull String type) {
        for (NdefRecord record : ndefRecord) {
            if (type.equals(NdefPayloadUtils.toAscii(record.getType()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * <pre>
     * {@link NdefHsRecord}
     *      , {@link NdefNiRecord}
     *      , {@link NdefWscRecord}
     *      , {@link NdefDiRecord}
     *      , {@link NdefVRecord} をパースする
     * </pre>
     *
     * @param ndefRecord {@link NdefRecord}
     * @return {@link NdefHsRecord}
     * @throws FormatException パースエラーが起きたときにスローされます
     */
    public static NdefHsRecord parse(@NonNull NdefRecord[] ndefRecord)
            throws FormatException {
        // Every record is parsed before building, so build sees all parsed records regardless of
        // their position in the array. A FormatException from any single record aborts the whole
        // parse.
        NdefList<NdefBase> ndefList = parseRecord(new NdefList<>(), ndefRecord);
        // Without an Hs record there is nothing to build, so parsing fails.
        if (ndefList.indexOf(NdefHsRecord.Builder.class) < 0) {
            throw new FormatException("HS record not found");
        }
        return ((NdefHsRecord.Builder) ndefList.get(ndefList.indexOf(NdefHsRecord.Builder.class))).build(ndefList);
    }

    /***********************************************************************************************
     *
     * Private Methods
     *
     */

    /**
     * <pre>
     * {@link NdefHsRecord.Builder}
     *           , {@link NdefNiRecord}
     *           , {@link NdefWscRecord}
     *           , {@link NdefDiRecord}
     *           , {@link NdefVRecord}
     *           , {@link NdefCcRecord}
     *           , {@link NdefBrother} をパースする
     * </pre>
     *
     * @param ndefList   結果を格納するリスト
     * @param ndefRecord {@link NdefRecord}
     * @return {@link NdefList}&lt;{@link NdefBase}&gt;
     * @throws FormatException パースエラーが起きたときにスローされます
     */
    @NonNull
    private static NdefList<NdefBase> parseRecord(@NonNull NdefList<NdefBase> ndefList
            , @NonNull NdefRecord[] ndefRecord) throws FormatException {
        for (NdefRecord record : ndefRecord) {
            short tnf = record.getTnf();
            String type = NdefPayloadUtils.toAscii(record.getType());
            // Dispatch is by TNF, then by type. Records with another TNF or an unlisted type are
            // skipped silently.
            switch (tnf) {
            case NdefRecord.TNF_WELL_KNOWN:
                if ("Hs".equals(type)) {
                    ndefList.add(NdefHsRecord.Builder.parse(record));
                } else if ("Ni".equals(type)) {
                    ndefList.add(NdefNiRecord.parse(record));
                } else if ("Di".equals(type)) {
                    ndefList.add(NdefDiRecord.parse(record));
                } else if ("V".equals(type)) {
                    ndefList.add(NdefVRecord.parse(record));
                } else if ("application/vnd.wfa.wsc".equals(type) || "application/vnd.brother.wifipairing".equals(type)) {
                    ndefList.add(NdefWscRecord.parse(record));
                } else if ("Cc".equals(type)) {
                    ndefList.add(NdefCcRecord.parse(record));
                }
                break;
            case NdefRecord.TNF_MIME_MEDIA:
                if ("application/vnd.wfa.wsc".equals(type) || "application/vnd.brother.wifipairing".equals(type)) {
                    ndefList.add(NdefWscRecord.parse(record));
                }
                break;
            // This is the last case, so control leaves the switch without a break.
            case NdefRecord.TNF_EXTERNAL_TYPE: {// external types
                if ("mfc.obvovan.com:nfc".equals(type)) {
                    ndefList.add(NdefBrother.parse(record));
                }
            }
            }
        }
        return ndefList;
    }


}
