/*
 * Classifies the connected device in two ways: by the printer capabilities and model types its
 * IConnector reports, or by matching its model name against fixed name lists. It also stores two
 * boolean flags in SharedPreferences. The connector-based checks return false when the connector,
 * device or a needed field is null instead of throwing; some do this with explicit checks and some
 * by catching NullPointerException. The name checks match in two ways. The HT checks uppercase the
 * name and look for a list entry inside it, while the others need the whole name to equal an
 * entry, ignoring case. Getters and setters use the same public constants for file names and keys,
 * so a read always looks where the matching write stored its value.
 */
package com.obvovan.mfc.brprint.v2.ui.generic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.WidiInfo;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.DeviceModelType;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.device.scanner.ScannerModelType;
import com.obvovan.sdk.common.presets.SkipTrayConstraint;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ModelUtility {
    /**
     * This is only a prefix. The IP address passed to the getter and setter is appended to it, so
     * each address keeps its own flag in the same preference file.
     */
    public static final String SHARED_PREFS_BH17_ONCE_CHANGED_QUALITY_KEY = "shared_prefs_bh17_once_changed_quality_key_";
    public static final String SHARED_PREFS_BH17_ONCE_CHANGED_QUALITY_NAME = "shared_prefs_bh17_once_changed_quality_name";
    /**
     * This is the key inside the preference file named by the next constant, which holds this one
     * flag.
     */
    public static final String SHARED_PREFS_BH17HT_LANDSCAPE_PAPER_ALREADY_ADDED_KEY = "shared_prefs_bh17xht_already_add_landscape_paper_name";
    public static final String SHARED_PREFS_BH17HT_LANDSCAPE_PAPER_ALREADY_ADDED_NAME = "shared_prefs_bh17xht_already_add_landscape_paper_name";

    /**
     * isBH17HTModel looks for these as substrings of the uppercased model name, so a reported name
     * with extra text after one of them still matches.
     */
    public static final String[] BHM17HT_MODEL_LIST = {
            "MFC-T4500DW", "HL-T4000DW"
    };

    /**
     * Arrays.asList gives a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<MediaSize> BH17HT_LANDSCAPE_PAPERS = Arrays.asList(
            MediaSize.A4,
            MediaSize.Letter,
            MediaSize.Executive,
            MediaSize.JISB5
    );

    /**
     * isBHMini19HtslDevice compares these against the whole model name, ignoring case.
     */
    public static final String[] BH_MINI19_HTSL_MODEL_LIST = {
            "DCP-T220",
            "DCP-T225",
            "DCP-T420W",
            "DCP-T425W",
            "DCP-T428W",
            "DCP-T426W"
    };

    /**
     * isBHMini19LowOrStepDevice matches these only against the full model name, ignoring case.
     */
    public static final String[] BH_MINI19_LOW_STEP_MODEL_LIST = {
            "DCP-T520W",
            "DCP-T525W",
            "DCP-T720DW",
            "DCP-T725DW",
            "DCP-T820DW",
            "DCP-T825DW",
            "MFC-T920DW",
            "MFC-T925DW",
    };

    public static final String MB19_X_MFC_J5855DW = "MFC-J5855DW";
    public static final String MB19_X_MFC_J5955DW = "MFC-J5955DW";
    public static final String MB19_X_MFC_J6555DW = "MFC-J6555DW";
    public static final String MB19_X_MFC_J6955DW = "MFC-J6955DW";
    public static final String MB19_X_MFC_J6957DW = "MFC-J6957DW";
    public static final String MB19_X_HL_J6010DW = "HL-J6010DW";
    public static final String MINI19_BIZ_MFC_J4440DW = "MFC-J4440DW";
    public static final String MINI19_BIZ_MFC_J4335DW = "MFC-J4335DW";
    public static final String MINI19_BIZ_MFC_J4535DW = "MFC-J4535DW";
    public static final String MINI19_BIZ_DCP_J4140N = "DCP-J4140N";
    public static final String MINI19_BIZ_MFC_J4440N = "MFC-J4440N";
    public static final String MINI19_BIZ_MFC_J4540N = "MFC-J4540N";
    public static final String MINI19_BIZ_MFC_J4940DN = "MFC-J4940DN";
    public static final String MINI19_BIZ_MFC_J1205W = "MFC-J1205W";
    public static final String MINI19_BIZ_DCP_J1200N = "DCP-J1200N";
    public static final String MINI19_BIZ_MFC_J4345DW = "MFC-J4345DW";

    public static final String MINI19_REG_DCP_J526N = "DCP-J526N";
    public static final String MINI19_REG_MFC_J739DN = "MFC-J739DN";
    public static final String MINI19_REG_MFC_J739DWN = "MFC-J739DWN";
    public static final String MINI19_REG_DCP_J926N_B = "DCP-J926N-B";
    public static final String MINI19_REG_DCP_J926N_W = "DCP-J926N-W";
    public static final String MINI19_REG_MFC_J904N = "MFC-J904N";
    public static final String MINI19_REG_MFC_J939DN = "MFC-J939DN";
    public static final String MINI19_REG_MFC_J939DWN = "MFC-J939DWN";
    public static final String MINI19_REG_MFC_J1012DW = "MFC-J1012DW";
    public static final String MINI19_REG_DCP_J1050DW = "DCP-J1050DW";
    public static final String MINI19_REG_DCP_J1140DW = "DCP-J1140DW";
    public static final String MINI19_REG_MFC_J1010DW = "MFC-J1010DW";
    public static final String MINI19_REG_MFC_J1170DW = "MFC-J1170DW";
    public static final String MINI19_REG_DCP_J914N = "DCP-J914N";

    /**
     * Most entries end in " series", and isMySuppliesSupportedELLDevice needs an exact match
     * ignoring case. For example, "MFC-L2750DW" alone does not match, while "mfc-l2750dw series"
     * does.
     */
    public static final List<String> MY_SUPPLIES_SUPPORTED_ELL_MODEL = Arrays.asList(
            "MFC-L2750DW series",
            "MFC-L2730DW series",
            "MFC-L2710DW series",
            "MFC-L2710DN series",
            "MFC-B7715DW series",
            "MFC-B7710DN",
            "DCP-L2550DN series",
            "DCP-L2551DN series",
            "DCP-L2537DW",
            "DCP-L2530DW series",
            "DCP-L2510D series",
            "DCP-B7520DW series",
            "DCP-B7500D series",
            "HL-L2375DW series",
            "HL-L2370DN series",
            "HL-L2371DN",
            "HL-L2357DW",
            "HL-L2350DW series",
            "HL-L2310D series",
            "HL-B2080DW series"
    );

    /**
     * The list is built from the constants above, so each model name is also available as its own
     * public constant.
     */
    public static final String[] MB19_X_MODEL_LIST = {
            MB19_X_MFC_J5855DW,
            MB19_X_MFC_J5955DW,
            MB19_X_MFC_J6555DW,
            MB19_X_MFC_J6955DW,
            MB19_X_MFC_J6957DW,
            MB19_X_HL_J6010DW
    };

    public static final String[] MINI19_BIZ_MODEL_LIST = {
            MINI19_BIZ_MFC_J4440DW,
            MINI19_BIZ_MFC_J4335DW,
            MINI19_BIZ_MFC_J4535DW,
            MINI19_BIZ_DCP_J4140N,
            MINI19_BIZ_MFC_J4440N,
            MINI19_BIZ_MFC_J4540N,
            MINI19_BIZ_MFC_J4940DN,
            MINI19_BIZ_MFC_J1205W,
            MINI19_BIZ_DCP_J1200N,
            MINI19_BIZ_MFC_J4345DW
    };

    public static final String[] MINI19_REG_MODEL_LIST = {
            MINI19_REG_DCP_J526N,
            MINI19_REG_MFC_J739DN,
            MINI19_REG_MFC_J739DWN,
            MINI19_REG_DCP_J926N_B,
            MINI19_REG_DCP_J926N_W,
            MINI19_REG_MFC_J904N,
            MINI19_REG_MFC_J939DN,
            MINI19_REG_MFC_J939DWN,
            MINI19_REG_MFC_J1012DW,
            MINI19_REG_DCP_J1050DW,
            MINI19_REG_DCP_J1140DW,
            MINI19_REG_MFC_J1010DW,
            MINI19_REG_MFC_J1170DW,
            MINI19_REG_DCP_J914N
    };

    /**
     * Each entry starts with a word before the model code, so the device's modelName must carry
     * that same full text for isADS2Scanner to match.
     */
    private static final String[] ADS2_MODEL_LIST = {
            "Brother ADS-2400N",
            "Brother ADS-2800W",
            "Brother ADS-3000N",
            "Brother ADS-3600W"
    };

    private static final String[] ADS3_MODEL_LIST = {
            "Brother ADS-2700W"
    };

    private static final String[] CDS2_MODEL_LIST = {
            "Brother ADS-1250W",
            "Brother ADS-1700W",
            "Brother ADS-1200"
    };

    private static final String[] MDS3_MODEL_LIST = {
            "Brother DS-640",
            "Brother DS-740D",
            "Brother DS-940DW",
            "Brother MDS-940DW"
    };

    /**
     * The entries are already uppercase because isHTModel uppercases the device name with
     * Locale.US before the substring test. Locale.US keeps that case change independent of the
     * user's locale.
     */
    private static final String[] HT_MODELS = new String[]{
            "HL-T4000DW", "MFC-T4500DW",
            "DCP-T710W", "MFC-T810W", "MFC-T910DW",
            "DCP-T310", "DCP-T510W"};

    /**
     * Returns true only when the printer part reports at least one output resolution. A
     * scanner-only device, or a null or empty resolution list, gives false.
     */
    public static boolean isBH17OrNewerAll(IConnector connector) {
        if (connector == null) {
            return false;
        }
        Device device = connector.getDevice();
        if (device == null || device.printer == null) {
            return false;
        }
        PrintCapabilities capabilities = device.printer.capabilities;
        if (capabilities != null && capabilities.outputResolutions != null && capabilities.outputResolutions.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Guards against a null connector, a null device or an empty model name, then leaves the name
     * test to SkipTrayConstraint.
     */
    public static boolean isSkipTray3BinModel(IConnector connector) {
        if (connector == null) {
            return false;
        }
        Device device = connector.getDevice();
        if (device == null || TextUtils.isEmpty(device.modelName)) {
            return false;
        }
        return SkipTrayConstraint.isSkipTray3BinModel(device.modelName);
    }

    /**
     * Returns true only for a PRINT_LASER printer that reports exactly one output resolution. Two
     * or more resolutions, or any other model type, give false even where isBH17OrNewerAll is
     * true.
     */
    public static boolean isBC4OrNewerLaserOneMode(IConnector connector) {
        if (connector == null) {
            return false;
        }
        Device device = connector.getDevice();
        if (device == null || device.printer == null) {
            return false;
        }
        PrintCapabilities capabilities = device.printer.capabilities;
        PrinterModelType modelType = device.printer.modelType;
        if (capabilities != null && capabilities.outputResolutions != null && capabilities.outputResolutions.size() == 1
                && modelType == PrinterModelType.PRINT_LASER) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A device counts here only when it has no printer part and its scanner model type is
     * DocumentScanner. If the connector, device, scanner or scanner model type is null, a
     * NullPointerException is thrown in the chain; it is caught and the result is false.
     */
    public static boolean isADSScanner(IConnector connector) {
        try {
            if (connector.getDevice().printer == null &&
                    connector.getDevice().scanner.modelType.equals(ScannerModelType.DocumentScanner)) {
                return true;
            }

        } catch (NullPointerException e) {
        }
        return false;
    }

    public static boolean isHTModel(IConnector connector) {
        if (connector == null) {
            return false;
        }

        try {
            Device device = connector.getDevice();
            if (device == null) {
                return false;
            }
            String modelName = device.modelName;
            if (TextUtils.isEmpty(modelName)) {
                return false;
            }
            // The test uppercases the name and looks for an entry inside it. For example,
            // "dcp-t510w series" becomes "DCP-T510W SERIES", which contains "DCP-T510W", so the
            // result is true.
            for (String htModel : HT_MODELS) {
                if (htModel != null && modelName.toUpperCase(Locale.US).contains(htModel)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    public static boolean isBHS13Device(IConnector connector) {
        try {
            // A null connector, device or printer throws NullPointerException on this line, which
            // the catch turns into false.
            DeviceModelType type = connector.getDevice().printer.deviceModel;
            // Calling equals on the constant means a null deviceModel gives false instead of
            // throwing.
            if (DeviceModelType.BHS13.equals(type)) {
                return true;
            }
        }catch (NullPointerException e) {
        }

        return false;
    }

    /**
     * Checks for an exact match against ADS2_MODEL_LIST, ignoring case. Because equalsIgnoreCase
     * is called on the list entry, a null modelName simply does not match; only a null connector
     * or device reaches the catch.
     */
    public static boolean isADS2Scanner(IConnector connector) {
        try {
            String name = connector.getDevice().modelName;
            for (String checkName : ADS2_MODEL_LIST) {
                if (checkName.equalsIgnoreCase(name)) {
                    return true;
                }
            }

        } catch (NullPointerException e) {
        }
        return false;
    }

    /**
     * Uses the same matching as isADS2Scanner, against the single entry in ADS3_MODEL_LIST.
     */
    public static boolean isADS3Scanner(IConnector connector) {
        try {
            String name = connector.getDevice().modelName;
            for (String checkName : ADS3_MODEL_LIST) {
                if (checkName.equalsIgnoreCase(name)) {
                    return true;
                }
            }

        } catch (NullPointerException e) {
        }
        return false;
    }

    /**
     * Uses the same null-tolerant exact match as isADS2Scanner, against CDS2_MODEL_LIST.
     */
    public static boolean isCDS2Scanner(IConnector connector) {
        try {
            String name = connector.getDevice().modelName;
            for (String checkName : CDS2_MODEL_LIST) {
                if (checkName.equalsIgnoreCase(name)) {
                    return true;
                }
            }

        } catch (NullPointerException e) {
        }
        return false;
    }

    /**
     * Uses the same null-tolerant exact match as isADS2Scanner, against MDS3_MODEL_LIST.
     */
    public static boolean isMDS3Scanner(IConnector connector) {
        try {
            String name = connector.getDevice().modelName;
            for (String checkName : MDS3_MODEL_LIST) {
                if (checkName.equalsIgnoreCase(name)) {
                    return true;
                }
            }

        } catch (NullPointerException e) {
        }
        return false;
    }

    /**
     * Reloads the shared WidiInfo from the context on every call. The device counts as current
     * unless either stored address is the literal text "NONE".
     */
    public static boolean isCurrentWidiDevice(Context context) {
        WidiInfo widiInfo = TheApp.getInstance().getWidiInfo();
        widiInfo.load(context);
        if ("NONE".equals(widiInfo.getIpAddress()) || "NONE".equals(widiInfo.getMacAddress())) {
            return false;
        }
        return true;
    }

    public static boolean isBh17OnceChangedNormalByMime(Context context , String ipAddress) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS_BH17_ONCE_CHANGED_QUALITY_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            // When the flag was never written, the default is false. The key is the prefix plus
            // ipAddress, so a null ipAddress becomes the text "null" and all such calls share one
            // flag.
            return preferences.getBoolean(SHARED_PREFS_BH17_ONCE_CHANGED_QUALITY_KEY + ipAddress, false);
        }
        return false;
    }

    public static void setBh17OnceChangedNormal(Context context ,String ipAddress, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS_BH17_ONCE_CHANGED_QUALITY_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean(SHARED_PREFS_BH17_ONCE_CHANGED_QUALITY_KEY + ipAddress, value);
                // apply changes the in-memory preferences at once and writes to disk in the
                // background, so a later read in this process already sees the new value.
                editor.apply();
            }
        }
    }

    /**
     * Uses the same substring test as isHTModel but against BHM17HT_MODEL_LIST. Both of its names
     * also appear in HT_MODELS, so any device this accepts is also accepted by isHTModel.
     */
    public static boolean isBH17HTModel(IConnector connector) {
        if (connector == null) {
            return false;
        }

        try {
            Device device = connector.getDevice();
            if (device == null) {
                return false;
            }
            String modelName = device.modelName;
            if (TextUtils.isEmpty(modelName)) {
                return false;
            }
            for (String model : BHM17HT_MODEL_LIST) {
                if (model != null && modelName.toUpperCase(Locale.US).contains(model)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * There is one flag for the whole app rather than one per device address, unlike the quality
     * flag above. It stays false until the setter first stores true.
     */
    public static boolean isBH17HTLandscapePaperAlreadyAdded(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ModelUtility.SHARED_PREFS_BH17HT_LANDSCAPE_PAPER_ALREADY_ADDED_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getBoolean(ModelUtility.SHARED_PREFS_BH17HT_LANDSCAPE_PAPER_ALREADY_ADDED_KEY, false);
        }
        return false;
    }

    /**
     * Writes the single app-wide flag read by isBH17HTLandscapePaperAlreadyAdded, using apply so
     * the disk write happens asynchronously.
     */
    public static void setBH17HTLandscapePaperAlreadyAdded(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(ModelUtility.SHARED_PREFS_BH17HT_LANDSCAPE_PAPER_ALREADY_ADDED_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean(ModelUtility.SHARED_PREFS_BH17HT_LANDSCAPE_PAPER_ALREADY_ADDED_KEY, value);
                editor.apply();
            }
        }
    }

    /**
     * Matches the whole name, ignoring case: "dcp-t220" matches, but "DCP-T220 series" does not,
     * unlike the substring test in isHTModel.
     */
    public static boolean isBHMini19HtslDevice(final String devModelName) {
        if (TextUtils.isEmpty(devModelName)) {
            return false;
        }
        for (String htslModelName : BH_MINI19_HTSL_MODEL_LIST) {
            if (devModelName.equalsIgnoreCase(htslModelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty name returns false before the loop, because TextUtils.isEmpty covers both
     * cases.
     */
    public static boolean isBHMini19LowOrStepDevice(final String devModelName) {
        if (TextUtils.isEmpty(devModelName)) {
            return false;
        }
        for (final String lowOrStepModelName : BH_MINI19_LOW_STEP_MODEL_LIST) {
            if (devModelName.equalsIgnoreCase(lowOrStepModelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the full name against MB19_X_MODEL_LIST, ignoring case. Text added to the name, such
     * as a suffix, prevents a match.
     */
    public static boolean isMB19XDevice(final String devModelName) {
        if (TextUtils.isEmpty(devModelName)) {
            return false;
        }
        for (final String mb19xModelName : MB19_X_MODEL_LIST) {
            if (devModelName.equalsIgnoreCase(mb19xModelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks for an exact match ignoring case against MINI19_BIZ_MODEL_LIST; a null or empty name
     * gives false.
     */
    public static boolean isMini19BizDevice(final String devModelName) {
        if (TextUtils.isEmpty(devModelName)) {
            return false;
        }
        for (final String mini19BizModelName : MINI19_BIZ_MODEL_LIST) {
            if (devModelName.equalsIgnoreCase(mini19BizModelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same whole-name, case-insensitive match, here against MINI19_REG_MODEL_LIST.
     */
    public static boolean isMini19RegDevice(final String devModelName) {
        if (TextUtils.isEmpty(devModelName)) {
            return false;
        }
        for (final String mini19BizModelName : MINI19_REG_MODEL_LIST) {
            if (devModelName.equalsIgnoreCase(mini19BizModelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The reported name must include the suffix an entry carries. For instance "HL-L2357DW" has no
     * suffix in the list, so that exact text matches.
     */
    public static boolean isMySuppliesSupportedELLDevice(final String devModelName) {
        if (TextUtils.isEmpty(devModelName)) {
            return false;
        }
        for (final String supportedELLDevice : MY_SUPPLIES_SUPPORTED_ELL_MODEL) {
            if (devModelName.equalsIgnoreCase(supportedELLDevice)) {
                return true;
            }
        }
        return false;
    }
}
