/*
 * Builds a PJL-wrapped fax job file from MH-encoded page files and a list of fax numbers, writing
 * it through FaxModJNI.DumpData in blocks. write assembles a header in a byte buffer and dumps it
 * with flag 0. The header holds the PJL entry, the FCL language switch, a date, the resolution,
 * and one DIALNUM/SENDFAX pair per non-empty number. It then dumps one PUTDATA block per MH file
 * and a closing block, each with flag 1. The helpers return the byte count they wrote so the
 * caller can advance its offset.
 */
package com.obvovan.mfc.brprint.v2.dev.fax.tx;

import com.obvovan.mfc.g3tiff.FaxModJNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

public class PjlFaxWriter {

    private static FaxModJNI faxMod = new FaxModJNI();

    /**
     * Returns 1 so it can be added to the offset like the other writers.
     */
    private static int _WriteByte(byte[] dat, int offset, byte val) {
        dat[offset] = val;
        return 1;
    }

    /**
     * Copies the UTF-8 bytes of val at offset with no bounds check, so the caller must size dat.
     * Returns the byte count, which exceeds the string length for multibyte characters, or 0 if
     * the encoding lookup fails.
     */
    private static int _WriteString(byte[] dat, int offset, String val) {
        byte[] valDat = new byte[0];

        try {
            valDat = val.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < valDat.length; i++) {
            dat[offset + i] = valDat[i];
        }
        return valDat.length;
    }

    /**
     * Gives DATE[ followed by local time as year/month/day(hour:minute:second), with every field
     * but the year zero-padded to two digits. Calendar.MONTH is zero-based, hence the +1. The
     * caller writes a tab and the closing bracket.
     */
    private static String _MakeDateTag() {
        Calendar c_cal = Calendar.getInstance();
        String dateTag = "";

        dateTag += "DATE[";
        dateTag += c_cal.get(Calendar.YEAR) + "/";
        dateTag += String.format("%02d", (c_cal.get(Calendar.MONTH) + 1)) + "/";
        dateTag += String.format("%02d", c_cal.get(Calendar.DAY_OF_MONTH)) + "(";
        dateTag += String.format("%02d", c_cal.get(Calendar.HOUR_OF_DAY)) + ":";
        dateTag += String.format("%02d", c_cal.get(Calendar.MINUTE)) + ":";
        dateTag += String.format("%02d", c_cal.get(Calendar.SECOND)) + ")";

        return dateTag;
    }

    /**
     * Returns total bytes written on success. Otherwise returns -1 with no phone numbers, -2 with
     * no MH paths, -3 when a DumpData call fails, -4 when an MH file is missing and -5 when
     * reading one fails. A failure after the header leaves what was already dumped in the file.
     */
    public static int write(String pjlPath, ArrayList<String> listMhPath, ArrayList<String> listPhoneNumber, String resolution) {
        int ret = 0;
        final int BUFF_SIZE = 2 * 1024 * 1024;
        // One buffer, 2 MiB to start, is reused for each block and is enlarged when a single MH
        // file plus its PUTDATA framing does not fit in it.
        byte[] dat = new byte[BUFF_SIZE];
        int offset = 0;

        if (listPhoneNumber.size() == 0) {
            return -1;
        }

        if (listMhPath.size() == 0) {
            return -2;
        }

        // ヘッダー
        offset += _WriteByte(dat, offset, (byte) 0x1B);
        offset += _WriteString(dat, offset, "%-12345X@PJL");
        offset += _WriteByte(dat, offset, (byte) 0x0A);

        offset += _WriteString(dat, offset, "@PJL ENTER LANGUAGE=FCL");
        offset += _WriteByte(dat, offset, (byte) 0x0A);

        offset += _WriteByte(dat, offset, (byte) 0x1B);
        offset += _WriteString(dat, offset, _MakeDateTag());
        offset += _WriteByte(dat, offset, (byte) 0x09);
        offset += _WriteString(dat, offset, "2]");
        offset += _WriteByte(dat, offset, (byte) 0x0A);

        offset += _WriteByte(dat, offset, (byte) 0x1B);
        offset += _WriteString(dat, offset, "RESOLUTION[" + resolution + "]");
        offset += _WriteByte(dat, offset, (byte) 0x0A);


        // 送信先ごとの電話番号を書き込む
        for (int i = 0; i < listPhoneNumber.size(); i++) {
            String phoneNumber = listPhoneNumber.get(i);
            // Empty numbers are skipped, so a list of only empty strings passes the size check yet
            // yields no DIALNUM entry.
            if (phoneNumber.length() == 0) {
                continue;
            }

            offset += _WriteByte(dat, offset, (byte) 0x1B);
            offset += _WriteString(dat, offset, "DIALNUM[" + phoneNumber + "]");
            offset += _WriteByte(dat, offset, (byte) 0x0A);

            offset += _WriteByte(dat, offset, (byte) 0x1B);
            offset += _WriteString(dat, offset, "SENDFAX[]");
            offset += _WriteByte(dat, offset, (byte) 0x0A);
        }

        // total number of bytes written to the file
        int totalSize = offset;

        // ヘッダーをファイルに追記
        ret = faxMod.DumpData(pjlPath, dat, offset, 0);
        if (0 > ret) {
            return -3;
        }

        // すべてのMH形式データをファイルに追記
        for (int i = 0; i < listMhPath.size(); i++) {

            String mhPath = listMhPath.get(i);
            File file;
            byte[] mhPathData;
            try {
                file = new File(mhPath);
                mhPathData = new byte[(int) file.length()];
                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    fileInputStream.read(mhPathData);
                    fileInputStream.close();
                } finally {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                }
            } catch (FileNotFoundException e) {
                return -4;

            } catch (IOException e) {
                return -5;

            }
            // This is the exact block size: ESC (1) + PUTDATA[ (8) + length digits + comma (1) +
            // data + ] (1) + LF (1), which is data + digits + 12. For a 1000-byte file that is
            // 1000 + 4 + 12 = 1016.
            int needSize = mhPathData.length + String.valueOf(file.length()).length() + 12;
            if (dat.length < needSize) {
                dat = new byte[needSize];
            }
            // The buffer is refilled from the start for each block, since the previous block has
            // already been dumped.
            offset = 0;
            offset += _WriteByte(dat, offset, (byte) 0x1B);
            offset += _WriteString(dat, offset, "PUTDATA[");
            offset += _WriteString(dat, offset, String.valueOf(file.length()));
            offset += _WriteString(dat, offset, ",");
            System.arraycopy(mhPathData, 0, dat, offset, mhPathData.length);
            offset += mhPathData.length;
            offset += _WriteString(dat, offset, "]");
            offset += _WriteByte(dat, offset, (byte) 0x0A);
            totalSize += offset;

            ret = faxMod.DumpData(pjlPath, dat, offset, 1);
            if (0 > ret) {
                return -3;
            }
        }

        // フッター
        offset = 0;
        offset += _WriteByte(dat, offset, (byte) 0x1B);
        offset += _WriteString(dat, offset, "%-12345X");
        offset += _WriteByte(dat, offset, (byte) 0x0A);
        ret = faxMod.DumpData(pjlPath, dat, offset, 1);
        if (0 > ret) {
            return -3;
        }

        // This total counts the header, every PUTDATA block and this footer.
        return totalSize + offset;
    }
}
