/*
 * Maps printer model names to fixed launch timestamps in three separate groups. It answers, per
 * group, whether the current time is still before a model's listed timestamp. Each
 * isGroupNReleased lookup goes through parseTimestamp, which turns the stored "yyyy-MM-dd
 * HH:mm:ss" text into epoch milliseconds in GMT+9.
 */
package com.obvovan.mfc.brprint.generic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ModelReleaseDates {
    /**
     * Key is the exact model name string and value is a local time in GMT+9. Lookups are
     * case-sensitive, and a model absent from a group's map counts as not in that group.
     */
    private final static Map<String, String> releaseDatesGroup1 = new HashMap<>();
    private final static Map<String, String> releaseDatesGroup2 = new HashMap<>();
    private final static Map<String, String> releaseDatesGroup3 = new HashMap<>();

    static {
        releaseDatesGroup1.put("MFC-J5855DW", "2021-12-01 00:00:00");
        releaseDatesGroup1.put("MFC-J5955DW", "2021-11-01 00:00:00");
        releaseDatesGroup1.put("MFC-J6555DW", "2021-12-01 00:00:00");
        releaseDatesGroup1.put("MFC-J6955DW", "2021-11-01 00:00:00");
        releaseDatesGroup1.put("MFC-J6957DW", "2021-11-01 00:00:00");
        releaseDatesGroup1.put("HL-J6010DW", "2021-11-01 00:00:00");

        releaseDatesGroup2.put("MFC-J4440DW", "2021-06-01 00:00:00");
        releaseDatesGroup2.put("MFC-J4335DW", "2021-07-01 00:00:00");
        releaseDatesGroup2.put("MFC-J4535DW", "2021-07-01 00:00:00");
        releaseDatesGroup2.put("DCP-J4140N", "2021-07-27 00:00:00");
        releaseDatesGroup2.put("MFC-J4440N", "2021-07-27 00:00:00");
        releaseDatesGroup2.put("MFC-J4540N", "2021-07-27 00:00:00");
        releaseDatesGroup2.put("MFC-J4940DN", "2021-07-27 00:00:00");
        releaseDatesGroup2.put("MFC-J1205W", "2021-07-01 00:00:00");
        releaseDatesGroup2.put("DCP-J1200N", "2021-07-27 00:00:00");
        releaseDatesGroup2.put("MFC-J4345DW", "2021-09-01 00:00:00");

        releaseDatesGroup3.put("DCP-J526N", "2021-07-27 00:00:00");
        releaseDatesGroup3.put("MFC-J739DN", "2021-07-27 00:00:00");
        releaseDatesGroup3.put("MFC-J739DWN", "2021-07-27 00:00:00");
        releaseDatesGroup3.put("DCP-J926N-B", "2021-07-27 00:00:00");
        releaseDatesGroup3.put("DCP-J926N-W", "2021-07-27 00:00:00");
        releaseDatesGroup3.put("MFC-J904N", "2021-07-27 00:00:00");
        releaseDatesGroup3.put("MFC-J939DN", "2021-07-27 00:00:00");
        releaseDatesGroup3.put("MFC-J939DWN", "2021-07-27 00:00:00");
        releaseDatesGroup3.put("MFC-J1012DW", "2021-09-01 00:00:00");
        releaseDatesGroup3.put("DCP-J1050DW", "2021-09-21 00:00:00");
        releaseDatesGroup3.put("DCP-J1140DW", "2021-09-21 00:00:00");
        releaseDatesGroup3.put("MFC-J1010DW", "2021-10-01 00:00:00");
        releaseDatesGroup3.put("MFC-J1170DW", "2021-10-01 00:00:00");

        releaseDatesGroup3.put("DCP-J914N", "2021-07-27 00:00:00");
    }

    /**
     * {@code dateStr} must be {@code "yyyy-MM-dd HH:mm:ss"} with time zone {@code “GMT+9:00”}.
     */
    public static long parseTimestamp(String dateStr) {
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between threads. The time zone pins the text to UTC+9, so "00:00:00" on a listed day is
        // 15:00 UTC on the previous day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+9:00"));
        try {
            Date date = dateFormat.parse(dateStr);
            if (date != null) {
                return date.getTime();
            }
        } catch (ParseException e) {
        }
        // Zero doubles as the failure marker, whether from a ParseException or a null parse
        // result. Callers treat it as unparseable rather than as the epoch.
        return 0;
    }

    /**
     * Returns false when the model is not in group 1, and true when its date cannot be parsed.
     * Otherwise it returns true only while now is earlier than the listed timestamp. For example,
     * a model listed one month ahead returns true today and false once that instant passes.
     */
    public static boolean isGroup1Released(String modelName) {
        String dateStr = releaseDatesGroup1.get(modelName);
        if (dateStr == null) {
            // not group1, false
            return false;
        }

        long timestamp = parseTimestamp(dateStr);
        if (timestamp == 0) {
            return true;
        }

        long time = System.currentTimeMillis();
        return time < timestamp;
    }

    /**
     * Same three outcomes as the group 1 check, applied to the group 2 map.
     */
    public static boolean isGroup2Released(String modelName) {
        String dateStr = releaseDatesGroup2.get(modelName);
        if (dateStr == null) {
            return false;
        }

        long timestamp = parseTimestamp(dateStr);
        if (timestamp == 0) {
            return true;
        }

        long time = System.currentTimeMillis();
        return time < timestamp;
    }

    /**
     * Same three outcomes as the group 1 check, applied to the group 3 map.
     */
    public static boolean isGroup3Released(String modelName) {
        String dateStr = releaseDatesGroup3.get(modelName);
        if (dateStr == null) {
            return false;
        }

        long timestamp = parseTimestamp(dateStr);
        if (timestamp == 0) {
            return true;
        }

        long time = System.currentTimeMillis();
        return time < timestamp;
    }
}
