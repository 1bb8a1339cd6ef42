/*
 * Holds a device's model, type, serial and spec strings and a table that maps firmware IDs to
 * version strings, filled by parsing key="value" lines read from the device. loadFromMIB runs each
 * line through parseLine and pairs FIRMID and FIRMVER entries into the table. validate then checks
 * the result is usable, and getFirmVersions hands out a copy of the table. equalsVersion compares
 * only the firmware tables of two instances.
 */
package com.obvovan.mfc.firmupdate;

import android.util.Pair;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Lombok strips the m prefix, so the annotated fields get getModel, setModel and so on;
 * mFirmVersions has no Lombok accessor and is read only through the hand-written getFirmVersions.
 */
@Accessors(prefix = "m")
public class FirmVersionInfo implements Serializable {
    /**
     * The parser treats EMPTY as "no half-pair pending"; a parsed value can never equal it,
     * because parseLine rejects quotes with nothing between them.
     */
    public static final String EMPTY = "";
    public static final String KEY_MODEL = "MODEL";
    public static final String KEY_CTYPE = "CTYPE";
    public static final String KEY_SERIAL = "SERIAL";
    public static final String KEY_SPEC = "SPEC";
    public static final String KEY_FIRMID = "FIRMID";
    public static final String KEY_FIRMVER = "FIRMVER";

    @Getter @Setter String mModel = EMPTY;
    @Getter @Setter String mCtype = EMPTY;
    @Getter @Setter String mSerial = EMPTY;
    @Getter @Setter String mSpec = EMPTY;
    Hashtable<String, String> mFirmVersions = new Hashtable<String, String>();


    // utility method
    private static Pair parseLine(@NonNull String res) throws Exception {
        int eqidx = res.indexOf("=");
        // Rejects a missing equals sign (index -1), one at the start (empty key) or one as the
        // last character.
        if ((eqidx < 1) || (eqidx >= res.length()-1)) {
            throw new Exception("ParseError");
        }
        String key = res.substring(0, eqidx).trim();
        String value = res.substring(eqidx + 1, res.length()).trim();
        // Two characters would be just the quotes, so at least one character must sit between
        // them.
        if (value.length() < 3) {
            throw new Exception("ParseError");
        }
        if (!value.startsWith("\"") || !value.endsWith("\"")) {
            throw new Exception("ParseError");
        }
        value = value.substring(1, value.length() - 1);
        return new Pair(key, value);
    }

    // analysis MIB
    public void loadFromMIB(@NonNull List<String> resList) throws Exception {
        // Holds one half of an ID/version pair until its partner arrives, in either order; a half
        // still unpaired when the list ends is dropped.
        String firmid = EMPTY;
        String firmver = EMPTY;

        for (String res : resList) {
            Pair pair;
            try {
                pair = parseLine(res);
            } catch (Exception e) {
                continue;
            }
            if (((String) pair.first).equals(KEY_MODEL)) {
                this.mModel = (String) pair.second;
            } else if (((String) pair.first).equals(KEY_CTYPE)) {
                this.mCtype = (String) pair.second;
            } else if (((String) pair.first).equals(KEY_SERIAL)) {
                this.mSerial = (String) pair.second;
            } else if (((String) pair.first).equals(KEY_SPEC)) {
                this.mSpec = (String) pair.second;
            } else if (((String) pair.first).equals(KEY_FIRMID)) {
                // A second FIRMID before a FIRMVER escapes the loop, which catches only parseLine
                // failures; FIRMID A, FIRMVER 1, FIRMID B stores A=1 and leaves B pending, while
                // FIRMID A, FIRMID B throws.
                if (!firmid.equals(EMPTY)) {
                    throw new Exception("ParseError");
                }
                firmid = (String) pair.second;
                if (!firmver.equals(EMPTY)) {
                    this.mFirmVersions.put(firmid, firmver);
                    firmid = EMPTY;
                    firmver = EMPTY;
                }
            } else if (((String) pair.first).equals(KEY_FIRMVER)) {
                if (!firmver.equals(EMPTY)) {
                    throw new Exception("ParseError");
                }
                firmver = (String) pair.second;
                if (!firmid.equals(EMPTY)) {
                    this.mFirmVersions.put(firmid, firmver);
                    firmid = EMPTY;
                    firmver = EMPTY;
                }
            }
        }
    }

    /**
     * CTYPE and SERIAL may stay empty; model, spec and at least one firmware entry are required.
     */
    public void validate() throws Exception {
        if (this.mModel.equals(EMPTY)) {
            throw new Exception();
        }
        if (this.mSpec.equals(EMPTY)) {
            throw new Exception();
        }
        if (this.mFirmVersions.isEmpty()) {
            throw new Exception();
        }
    }

    public Hashtable<String, String> getFirmVersions() {
        // The clone is shallow, but its keys and values are immutable strings, so callers can
        // change the copy without touching this table.
        return (Hashtable<String, String>) this.mFirmVersions.clone();
    }

    public void clear() {
        this.mModel = EMPTY;
        this.mCtype = EMPTY;
        this.mSerial = EMPTY;
        this.mSpec = EMPTY;
        this.mFirmVersions.clear();
    }

    /**
     * With equal sizes, every key of info mapping to an equal version here means both tables hold
     * the same entries.
     */
    public boolean equalsVersion(@NonNull FirmVersionInfo info) {
        if (this.mFirmVersions.size() != info.mFirmVersions.size()) {
            return false;
        }
        Hashtable<String, String> info_firmVersions = info.mFirmVersions;
        Enumeration<String> enums = info_firmVersions.keys();
        while (enums.hasMoreElements()) {
            String key = enums.nextElement();
            String my_version = this.mFirmVersions.get(key);
            String info_version = info_firmVersions.get(key);
            if ((my_version == null) || (info_version == null)) {
                return false;
            }
            if (!my_version.equals(info_version)) {
                return false;
            }
        }
        return true;
    }

    @SuppressFBWarnings(value = "SBSC_USE_STRINGBUFFER_CONCATENATION", justification="because this method is called for debug")
    public String outputString() {
        String res;
        res = "";
        res += KEY_MODEL + "=" + this.mModel + "\n";
        res += KEY_CTYPE + "=" + this.mCtype + "\n";
        res += KEY_SERIAL + "=" + this.mSerial + "\n";
        res += KEY_SPEC + "=" + this.mSpec + "\n";
        // Hashtable enumeration order does not follow insertion order.
        Enumeration<String> enums = this.mFirmVersions.keys();
        while (enums.hasMoreElements()) {
            String firmid = enums.nextElement();
            String firmver = this.mFirmVersions.get(firmid);
            res += KEY_FIRMID + "=" + firmid + ", " + KEY_FIRMVER + "=" + firmver + "\n";
        }
        return res;
    }



    /**
     * Replaces the firmware table with a new one, so a copy taken earlier through getFirmVersions
     * keeps the old entries.
     */
    public void setOldVerDummy(){
        mModel = "MFC-9970CDW";
        mCtype = "MFC";
        mSerial = "234567890";
        mSpec = "0104";
        mFirmVersions = new Hashtable<String,String>();
        mFirmVersions.put("MAIN","Z0703221743:EEFB");
        mFirmVersions.put("PCLPS","1.04");
        mFirmVersions.put("IFAX","i0801170900:0000");
    }

    public void setNewVerDummy(){
        mModel = "HL-L5200DW series";
        mCtype = "";
        mSerial = "000G01234567890";
        mSpec = "0201";
        mFirmVersions = new Hashtable<String,String>();
        mFirmVersions.put("MAIN","1.12");
        mFirmVersions.put("SUB1","1.07");
    }
}
