/*
 * Keeps two persisted int flags in a private preferences file and separately decides whether a
 * printer model qualifies. setCheckState and setShowState store an int, and needsCheck and
 * needsShow report true until that stored int is exactly 1, so callers write 1 once the step is
 * done. isSupportedModel does not read the stored flags.
 */
package com.obvovan.mfc.brprint.generic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BarracudaPrefs {

    private static final String NAME_ELL = "barracuda_name_ell";
    private static final String KEY_CHECK = "barracuda_key_check";
    private static final String KEY_SHOW = "barracuda_key_show";

    /**
     * Matched in isSupportedModel by exact, case-sensitive string equality, so the " series"
     * suffix must be present or absent exactly as listed here.
     */
    public static final List<String> supportedModels = Arrays.asList("DCP-L2550DW series",
            "HL-L2350DW series",
            "HL-L2370DW series",
            "HL-L2390DW",
            "HL-L2395DW series",
            "MFC-L2690DW",
            "MFC-L2710DW series",
            "MFC-L2717DW",
            "MFC-L2730DW series",
            "MFC-L2750DW series",
            "HL-L2325DW"
    );

    public static boolean isSupportedModel(String model) {
        // Both conditions must hold, so a listed model still returns false when the default
        // locale's country is anything other than "US".
        return supportedModels.contains(model) &&
                Locale.US.getCountry().equals(Locale.getDefault().getCountry());
    }

    public static void setCheckState(Context context, int state) {
        SharedPreferences prefs = context.getSharedPreferences(NAME_ELL, Context.MODE_PRIVATE);
        prefs.edit()
                .putInt(KEY_CHECK, state)
                .apply();
    }

    public static void setShowState(Context context, int state) {
        SharedPreferences prefs = context.getSharedPreferences(NAME_ELL, Context.MODE_PRIVATE);
        prefs.edit()
                .putInt(KEY_SHOW, state)
                .apply();
    }

    public static boolean needsCheck(Context context) {
        int state = context.getSharedPreferences(NAME_ELL, Context.MODE_PRIVATE)
                .getInt(KEY_CHECK, 0);
        // A missing key reads as 0, so a fresh install needs the check; any stored value other
        // than 1, such as 2, also keeps it pending.
        return state != 1;
    }

    public static boolean needsShow(Context context) {
        int state = context.getSharedPreferences(NAME_ELL, Context.MODE_PRIVATE)
                .getInt(KEY_SHOW, 0);
        return state != 1;
    }
}
