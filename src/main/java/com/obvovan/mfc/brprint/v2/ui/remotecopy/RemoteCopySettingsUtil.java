/*
 * Turns a copier's reported capabilities and the user's current copy settings into menu rows and
 * option lists for a settings screen, and turns a tapped row back into a changed setting. Static
 * integer ids tie the layers together: a menu or category id says which setting a row belongs to,
 * and paired maps translate each SDK enum value to an option id, a string resource, an icon, and
 * the command-layer type that createIoCopy sends. Settings are kept as one Gson JSON string in
 * SharedPreferences; getSettings falls back to capability defaults, and updateSettings writes
 * every change straight back. Validation rules inside the capability decide which options are
 * shown disabled, and the exclusive-message methods build the text explaining why.
 */
package com.obvovan.mfc.brprint.v2.ui.remotecopy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.RangeLimitInputDialogFragment;
import com.obvovan.mfc.phoenix.serio.cmd.IoContinue;
import com.obvovan.mfc.phoenix.serio.cmd.IoCopy;
import com.obvovan.mfc.phoenix.serio.types.ColorMode;
import com.obvovan.mfc.phoenix.serio.types.Layout;
import com.obvovan.mfc.phoenix.serio.types.LayoutOrientation;
import com.obvovan.mfc.phoenix.serio.types.PaperSize;
import com.obvovan.mfc.phoenix.serio.types.PaperSizeScale;
import com.obvovan.mfc.phoenix.serio.types.PaperType;
import com.obvovan.mfc.phoenix.serio.types.RemoveBackgroundDetail;
import com.obvovan.mfc.phoenix.serio.types.RemoveBackgroundParams;
import com.obvovan.mfc.phoenix.serio.types.Selection3;
import com.obvovan.mfc.phoenix.serio.types.Selection5;
import com.obvovan.mfc.phoenix.serio.types.UserOption;
import com.obvovan.sdk.remotecopy.capability.CopyCapability;
import com.obvovan.sdk.remotecopy.capability.CopyColorModeCapability;
import com.obvovan.sdk.remotecopy.capability.CopyDensityCapability;
import com.obvovan.sdk.remotecopy.capability.CopyEnlargeReduce;
import com.obvovan.sdk.remotecopy.capability.CopyEnlargeReduceCapability;
import com.obvovan.sdk.remotecopy.capability.CopyFitToPageCapability;
import com.obvovan.sdk.remotecopy.capability.CopyLayoutCapability;
import com.obvovan.sdk.remotecopy.capability.CopyLayoutExCapability;
import com.obvovan.sdk.remotecopy.capability.CopyPaperSizeCapability;
import com.obvovan.sdk.remotecopy.capability.CopyPaperSizeScaleCapability;
import com.obvovan.sdk.remotecopy.capability.CopyPaperTypeCapability;
import com.obvovan.sdk.remotecopy.capability.CopyQualityCapability;
import com.obvovan.sdk.remotecopy.capability.CopyRemoveBackgroundColorCapability;
import com.obvovan.sdk.remotecopy.capability.CopyRemoveBackgroundMonoCapability;
import com.obvovan.sdk.remotecopy.capability.CopySettings;
import com.obvovan.sdk.remotecopy.enumerate.CopyColorMode;
import com.obvovan.sdk.remotecopy.enumerate.CopyDensity;
import com.obvovan.sdk.remotecopy.enumerate.CopyEnlargeReduceType;
import com.obvovan.sdk.remotecopy.enumerate.CopyLayout;
import com.obvovan.sdk.remotecopy.enumerate.CopyLayoutEx;
import com.obvovan.sdk.remotecopy.enumerate.CopyLayoutOrientation;
import com.obvovan.sdk.remotecopy.enumerate.CopyPaperSize;
import com.obvovan.sdk.remotecopy.enumerate.CopyPaperSizeScale;
import com.obvovan.sdk.remotecopy.enumerate.CopyPaperType;
import com.obvovan.sdk.remotecopy.enumerate.CopyQuality;
import com.obvovan.sdk.remotecopy.enumerate.CopyRemoveBackgroundColor;
import com.obvovan.sdk.remotecopy.enumerate.CopyRemoveBackgroundMono;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Every member is static. The maps are filled once by the static initializers below and only read
 * afterwards, so the one piece of shared mutable state is the SharedPreferences file used by
 * getSettings, saveSettings, clearSettings and updateSettings.
 */
public class RemoteCopySettingsUtil {
    /**
     * Ids nest by digits: a top-level menu has one digit, a sub-menu appends two digits to its
     * parent, and an option appends two more. ID_COLOR_MONO_COLOR_SUB is 10101, option 01 under
     * sub-menu 101, which sits under menu 1; ID_PAPER_SIZE_A4 is 50102, option 02 under 501, which
     * sits under ID_OTHER_SETTINGS 5. Option rows carry the menu or sub-menu id as their category,
     * and updateSettings switches on that category.
     */
    public static final int ID_COLOR_MONO = 1;
    public static final int ID_COLOR_MODE_SUB = 101;
    public static final int ID_COLOR_MONO_COLOR_SUB = 10101;
    public static final int ID_COLOR_MONO_MONO_SUB = 10102;

    public static final int ID_REMOVE_BACKGROUND_COLOR_SUB = 102;
    public static final int ID_REMOVE_BACKGROUND_COLOR_OFF_SUB = 10201;
    public static final int ID_REMOVE_BACKGROUND_COLOR_LOW_SUB = 10202;
    public static final int ID_REMOVE_BACKGROUND_COLOR_MEDIUM_SUB = 10203;
    public static final int ID_REMOVE_BACKGROUND_COLOR_HIGH_SUB = 10204;
    public static final int ID_REMOVE_BACKGROUND_MONO_SUB = 103;
    public static final int ID_REMOVE_BACKGROUND_MONO_OFF_SUB = 10301;
    public static final int ID_REMOVE_BACKGROUND_MONO_AUTO_SUB = 10302;
    public static final int ID_REMOVE_BACKGROUND_MONO_LOW_SUB = 10303;
    public static final int ID_REMOVE_BACKGROUND_MONO_MEDIUM_SUB = 10304;
    public static final int ID_REMOVE_BACKGROUND_MONO_HIGH_SUB = 10305;
    /**
     * Copies has no option ids of its own. Its value is entered through createCopiesDialog, and
     * updateSettings has no case for this id.
     */
    public static final int ID_COPIES = 2;
    public static final int ID_QUALITY = 3;
    public static final int ID_QUALITY_NORMAL = 301;
    public static final int ID_QUALITY_BEST = 302;
    public static final int ID_PAPER_TYPE = 4;
    public static final int ID_PAPER_TYPE_PLAIN = 401;
    public static final int ID_PAPER_TYPE_INKJET = 402;
    public static final int ID_PAPER_TYPE_BP71 = 403;
    public static final int ID_PAPER_TYPE_OTHER_GLOSSY = 404;
    public static final int ID_OTHER_SETTINGS = 5;
    public static final int ID_PAPER_SIZE = 501;
    public static final int ID_PAPER_SIZE_LETTER = 50101;
    public static final int ID_PAPER_SIZE_A4 = 50102;
    public static final int ID_PAPER_SIZE_A5 = 50103;
    public static final int ID_PAPER_SIZE_4x6 = 50104;
    public static final int ID_ENLARGE_REDUCE = 502;
    public static final int ID_ENLARGE_REDUCE_100_SUB = 50201;
    public static final int ID_ENLARGE_REDUCE_4x6_A4_SUB = 50202;
    public static final int ID_ENLARGE_REDUCE_4x6_LETTER_SUB = 50203;
    public static final int ID_ENLARGE_REDUCE_A5_A4_SUB = 50204;
    public static final int ID_ENLARGE_REDUCE_LETTER_A4_SUB = 50205;
    public static final int ID_ENLARGE_REDUCE_A4_LETTER_SUB = 50206;
    public static final int ID_ENLARGE_REDUCE_83_SUB = 50207;
    public static final int ID_ENLARGE_REDUCE_A4_A5_SUB = 50208;
    public static final int ID_ENLARGE_REDUCE_A4_4x6_SUB = 50209;
    public static final int ID_ENLARGE_REDUCE_LETTER_4x6_SUB = 50210;
    /**
     * Fit-to-page and custom are not keys of PAPER_SIZE_SCALE_ID_MAP. updateSettings matches these
     * two ids explicitly and treats any other id in category ID_ENLARGE_REDUCE as a paper size
     * scale.
     */
    public static final int ID_ENLARGE_REDUCE_FIT_TO_PAGE_SUB = 50211;
    public static final int ID_ENLARGE_REDUCE_CUSTOM_SUB = 50212;
    public static final int ID_DENSITY = 503;
    public static final int ID_DENSITY_HIGHEST = 50301;
    public static final int ID_DENSITY_HIGHER = 50302;
    public static final int ID_DENSITY_NORMAL = 50303;
    public static final int ID_DENSITY_LOWER = 50304;
    public static final int ID_DENSITY_LOWEST = 50305;
    public static final int ID_PAGE_LAYOUT = 504;
    public static final int ID_PAGE_LAYOUT_OFF = 50401;
    public static final int ID_PAGE_LAYOUT_2IN1_P = 50402;
    public static final int ID_PAGE_LAYOUT_2IN1_L = 50403;
    public static final int ID_PAGE_LAYOUT_2IN1_ID_P = 50404;
    public static final int ID_PAGE_LAYOUT_2IN1_ID_LR = 50405;
    public static final int ID_PAGE_LAYOUT_4IN1_P = 50406;
    public static final int ID_PAGE_LAYOUT_4IN1_L = 50407;
    public static final int ID_PAGE_LAYOUT_POSTER_3x3 = 50408;
    /**
     * Orientation ids have no entry in ID_TITLE_MAP and are in none of the id lists below.
     * Orientation changes only as a side effect of picking a page layout in updateSettings.
     */
    public static final int ID_PAGE_ORIENTATION = 505;
    public static final int ID_LAYOUT_ORIENTATION_PORTRAIT = 50501;
    public static final int ID_LAYOUT_ORIENTATION_LANDSCAPE = 50502;
    /**
     * String resource id placed between the source and target paper size names when a paper size
     * scale is shown as a from/to pair rather than as a percentage.
     */
    public static final int ENLARGE_REDUCE_SPERATOR = R.string.remote_copy_enlarge_reduce_option_to;


    /**
     * Ids for the top-level rows, passed to createMenus, which builds rows in list order, so this
     * order is the display order. Arrays.asList gives a fixed-size list, so add or remove on it
     * throws UnsupportedOperationException.
     */
    public static final List<Integer> MAIN_MENUS_IDS = Arrays.asList(
            ID_COLOR_MONO,
            ID_COPIES,
            ID_QUALITY,
            ID_PAPER_TYPE,
            ID_OTHER_SETTINGS);

    public static final List<Integer> COLOR_SUB_MENUS_IDS = Arrays.asList(
            ID_COLOR_MODE_SUB);

    /**
     * Sub-menu rows for background removal. createMenus enables the color row only when the mode
     * is not Mono and the mono row only when the mode is not Color.
     */
    public static final List<Integer> REMOVE_BACKGROUND_SUB_MENUS_IDS = Arrays.asList(
            ID_REMOVE_BACKGROUND_COLOR_SUB,
            ID_REMOVE_BACKGROUND_MONO_SUB);

    /**
     * The rows reached through ID_OTHER_SETTINGS. Orientation is not listed because it follows the
     * page layout choice.
     */
    public static final List<Integer> OTHER_SETTINGS_MENUS_IDS = Arrays.asList(
            ID_PAPER_SIZE,
            ID_ENLARGE_REDUCE,
            ID_DENSITY,
            ID_PAGE_LAYOUT
    );

    /**
     * Returned by the string getters in place of a localized label when an enum value has no
     * string mapping, as with an UnKnown value read from the device or from stored JSON.
     */
    private static final String UNKNOWN_OPTION = "unknown_option";

    /**
     * Row title resources used by createMenus through ID_TITLE_MAP. Several ids share one
     * resource, so the menu row and its sub-menu row show the same title.
     */
    private static final int TITLE_COLOR_MONO = R.string.v1_print_item_label_colortype;
    private static final int TITLE_COLOR_MONO_SUB = R.string.v1_print_item_label_colortype;
    private static final int TITLE_REMOVE_BACKGROUND_COLOR_SUB = R.string.remote_copy_settings_item_color_copy_settings;
    private static final int TITLE_REMOVE_BACKGROUND_MONO_SUB = R.string.remote_copy_settings_item_black_copy_settings;
    private static final int TITLE_COPIES = R.string.v1_print_item_label_copies;
    private static final int TITLE_QUALITY = R.string.v1_print_item_label_print_quality;
    private static final int TITLE_PAPER_TYPE = R.string.v1_print_item_label_media;
    private static final int TITLE_OTHER_SETTINGS = R.string.remote_copy_setting_item_other_settings;
    private static final int TITLE_PAPER_SIZE = R.string.v1_print_item_label_papersize;
    private static final int TITLE_ENLARGE_REDUCE = R.string.remote_copy_setting_item_enlarge_reduce;
    private static final int TITLE_DENSITY = R.string.remote_copy_setting_item_density;
    private static final int TITLE_PAGE_LAYOUT = R.string.remote_copy_setting_item_layout;
    private static final int TITLE_ENLARGE_REDUCE_FIT_TO_PAGE = R.string.remote_copy_enlarge_reduce_option_fit_to_page;
    private static final int TITLE_ENLARGE_REDUCE_CUSTOM = R.string.remote_copy_enlarge_reduce_option_custom;

    private static final int DIALOG_TITLE_COLOR_MONO = R.string.remote_copy_setting_item_color_mono;
    private static final int DIALOG_TITLE_COLOR_MONO_SUB = R.string.remote_copy_setting_item_color_mono;
    private static final int DIALOG_TITLE_REMOVE_BACKGROUND_COLOR_SUB = R.string.remote_copy_settings_item_color_copy_settings;
    private static final int DIALOG_TITLE_REMOVE_BACKGROUND_MONO_SUB = R.string.remote_copy_settings_item_black_copy_settings;
    private static final int DIALOG_TITLE_COPIES = R.string.v1_print_item_label_copies;
    private static final int DIALOG_TITLE_QUALITY = R.string.v1_print_item_label_print_quality;
    private static final int DIALOG_TITLE_PAPER_TYPE = R.string.v1_print_item_label_media;
    private static final int DIALOG_TITLE_OTHER_SETTINGS = R.string.remote_copy_setting_item_other_settings;
    private static final int DIALOG_TITLE_PAPER_SIZE = R.string.v1_print_item_label_papersize;
    private static final int DIALOG_TITLE_ENLARGE_REDUCE = R.string.remote_copy_setting_item_enlarge_reduce;
    private static final int DIALOG_TITLE_DENSITY = R.string.remote_copy_setting_item_density;
    private static final int DIALOG_TITLE_PAGE_LAYOUT = R.string.remote_copy_setting_item_layout;

    /**
     * The whole CopySettings object is stored as one JSON string under this one key in this one
     * preferences file, so a save replaces every field at once.
     */
    private static final String REMOTE_COPY_SETTINGS_PREF_NAME = "remote_copy_settings_name";
    private static final String REMOTE_COPY_SETTINGS_PREF_KEY = "remote_copy_settings_key";

    /**
     * Keys are every id that createMenus may be given. getString takes an int, so an id missing
     * here would unbox null and throw; getTitleId checks containsKey first and returns -1 instead.
     */
    private static final Map<Integer, Integer> ID_TITLE_MAP = new HashMap<>();
    static {
        ID_TITLE_MAP.put(ID_COLOR_MONO, TITLE_COLOR_MONO);
        ID_TITLE_MAP.put(ID_COLOR_MODE_SUB, TITLE_COLOR_MONO_SUB);
        ID_TITLE_MAP.put(ID_REMOVE_BACKGROUND_COLOR_SUB, TITLE_REMOVE_BACKGROUND_COLOR_SUB);
        ID_TITLE_MAP.put(ID_REMOVE_BACKGROUND_MONO_SUB, TITLE_REMOVE_BACKGROUND_MONO_SUB);
        ID_TITLE_MAP.put(ID_COPIES, TITLE_COPIES);
        ID_TITLE_MAP.put(ID_QUALITY, TITLE_QUALITY);
        ID_TITLE_MAP.put(ID_PAPER_TYPE, TITLE_PAPER_TYPE);
        ID_TITLE_MAP.put(ID_OTHER_SETTINGS, TITLE_OTHER_SETTINGS);
        ID_TITLE_MAP.put(ID_PAPER_SIZE, TITLE_PAPER_SIZE);
        ID_TITLE_MAP.put(ID_ENLARGE_REDUCE, TITLE_ENLARGE_REDUCE);
        ID_TITLE_MAP.put(ID_DENSITY, TITLE_DENSITY);
        ID_TITLE_MAP.put(ID_PAGE_LAYOUT, TITLE_PAGE_LAYOUT);
    }
    private static final Map<Integer, Integer> ID_DIALOG_TITLE_MAP = new HashMap<>();
    static {
        ID_DIALOG_TITLE_MAP.put(ID_COLOR_MONO, DIALOG_TITLE_COLOR_MONO);
        ID_DIALOG_TITLE_MAP.put(ID_COLOR_MODE_SUB, DIALOG_TITLE_COLOR_MONO_SUB);
        ID_DIALOG_TITLE_MAP.put(ID_REMOVE_BACKGROUND_COLOR_SUB, DIALOG_TITLE_REMOVE_BACKGROUND_COLOR_SUB);
        ID_DIALOG_TITLE_MAP.put(ID_REMOVE_BACKGROUND_MONO_SUB, DIALOG_TITLE_REMOVE_BACKGROUND_MONO_SUB);
        ID_DIALOG_TITLE_MAP.put(ID_COPIES, DIALOG_TITLE_COPIES);
        ID_DIALOG_TITLE_MAP.put(ID_QUALITY, DIALOG_TITLE_QUALITY);
        ID_DIALOG_TITLE_MAP.put(ID_PAPER_TYPE, DIALOG_TITLE_PAPER_TYPE);
        ID_DIALOG_TITLE_MAP.put(ID_OTHER_SETTINGS, DIALOG_TITLE_OTHER_SETTINGS);
        ID_DIALOG_TITLE_MAP.put(ID_PAPER_SIZE, DIALOG_TITLE_PAPER_SIZE);
        ID_DIALOG_TITLE_MAP.put(ID_ENLARGE_REDUCE, DIALOG_TITLE_ENLARGE_REDUCE);
        ID_DIALOG_TITLE_MAP.put(ID_DENSITY, DIALOG_TITLE_DENSITY);
        ID_DIALOG_TITLE_MAP.put(ID_PAGE_LAYOUT, DIALOG_TITLE_PAGE_LAYOUT);
    }

    /**
     * Label maps keyed by SDK enum values. None has an entry for an UnKnown value, which is why
     * the option builders skip UnKnown and the string getters fall back to UNKNOWN_OPTION.
     */
    private static final Map<CopyColorMode, Integer> COLOR_MONO_STRING_ID_MAP = new HashMap<>();
    static {
        COLOR_MONO_STRING_ID_MAP.put(CopyColorMode.Color, R.string.v1_print_color_id_0);
        COLOR_MONO_STRING_ID_MAP.put(CopyColorMode.Mono, R.string.v1_print_color_id_1);
    }
    private static final Map<CopyRemoveBackgroundColor, Integer> REMOVE_BACKGROUND_COLOR_STRING_ID_MAP = new HashMap<>();
    static {
        REMOVE_BACKGROUND_COLOR_STRING_ID_MAP.put(CopyRemoveBackgroundColor.Off, R.string.remote_copy_removebackgroundcolor_off);
        REMOVE_BACKGROUND_COLOR_STRING_ID_MAP.put(CopyRemoveBackgroundColor.Low, R.string.remote_copy_removebackgroundcolor_low);
        // The color side calls its middle level Normal while the mono side calls it Medium; both
        // share the medium label, and REMOVE_BACKGROUND_COLOR_ID_MAP gives Normal the MEDIUM id.
        REMOVE_BACKGROUND_COLOR_STRING_ID_MAP.put(CopyRemoveBackgroundColor.Normal, R.string.remote_copy_removebackgroundcolor_medium);
        REMOVE_BACKGROUND_COLOR_STRING_ID_MAP.put(CopyRemoveBackgroundColor.High, R.string.remote_copy_removebackgroundcolor_high);
    }
    private static final Map<CopyRemoveBackgroundMono, Integer> REMOVE_BACKGROUND_MONO_STRING_ID_MAP = new HashMap<>();
    static {
        REMOVE_BACKGROUND_MONO_STRING_ID_MAP.put(CopyRemoveBackgroundMono.Off, R.string.remote_copy_removebackgroundcolor_off);
        REMOVE_BACKGROUND_MONO_STRING_ID_MAP.put(CopyRemoveBackgroundMono.Auto, R.string.remote_copy_removebackgroundcolor_auto);
        REMOVE_BACKGROUND_MONO_STRING_ID_MAP.put(CopyRemoveBackgroundMono.Low, R.string.remote_copy_removebackgroundcolor_low);
        REMOVE_BACKGROUND_MONO_STRING_ID_MAP.put(CopyRemoveBackgroundMono.Medium, R.string.remote_copy_removebackgroundcolor_medium);
        REMOVE_BACKGROUND_MONO_STRING_ID_MAP.put(CopyRemoveBackgroundMono.High, R.string.remote_copy_removebackgroundcolor_high);
    }
    private static final Map<CopyQuality, Integer> QUALITY_STRING_ID_MAP = new HashMap<>();
    static {
        QUALITY_STRING_ID_MAP.put(CopyQuality.Best, R.string.remote_copy_quality_best);
        QUALITY_STRING_ID_MAP.put(CopyQuality.Normal, R.string.v1_print_quality_id_0);
    }
    private static final Map<CopyPaperType, Integer> PAPER_TYPE_STRING_ID_MAP = new HashMap<>();
    static {
        PAPER_TYPE_STRING_ID_MAP.put(CopyPaperType.Plain, R.string.v1_print_media_id_1);
        PAPER_TYPE_STRING_ID_MAP.put(CopyPaperType.Inkjet, R.string.v1_print_media_id_2);
        PAPER_TYPE_STRING_ID_MAP.put(CopyPaperType.BP71, R.string.remote_copy_paper_type_bp71);
        PAPER_TYPE_STRING_ID_MAP.put(CopyPaperType.Other, R.string.remote_copy_paper_type_other);
    }
    private static final Map<CopyPaperSize, Integer> PAPER_SIZE_STRING_ID_MAP = new HashMap<>();
    static {
        PAPER_SIZE_STRING_ID_MAP.put(CopyPaperSize._A4, R.string.v1_print_papersize_id_3);
        PAPER_SIZE_STRING_ID_MAP.put(CopyPaperSize._letter, R.string.v1_print_papersize_id_2);
        PAPER_SIZE_STRING_ID_MAP.put(CopyPaperSize._A5, R.string.setting_item_size_a5);
        PAPER_SIZE_STRING_ID_MAP.put(CopyPaperSize._4times6, R.string.v1_print_papersize_id_0);
    }
    private static final Map<CopyDensity, Integer> DENSITY_STRING_ID = new HashMap<>();
    static {
        DENSITY_STRING_ID.put(CopyDensity.Highest, R.string.remote_copy_density_highest);
        DENSITY_STRING_ID.put(CopyDensity.Higher, R.string.remote_copy_density_higher);
        DENSITY_STRING_ID.put(CopyDensity.Normal, R.string.remote_copy_density_normal);
        DENSITY_STRING_ID.put(CopyDensity.Lower, R.string.remote_copy_density_lower);
        DENSITY_STRING_ID.put(CopyDensity.Lowest, R.string.remote_copy_density_lowest);
    }
    /**
     * Keyed by the base CopyLayout, not CopyLayoutEx, so the portrait and landscape variants of a
     * layout share one label; the orientation text is appended separately for landscape.
     */
    private static final Map<CopyLayout, Integer> PAGE_LAYOUT_STRING_ID_MAP = new HashMap<>();
    static {
        PAGE_LAYOUT_STRING_ID_MAP.put(CopyLayout.Normal, R.string.remote_copy_layout_normal);
        PAGE_LAYOUT_STRING_ID_MAP.put(CopyLayout.Nup_2in1, R.string.remote_copy_layout_2in1);
        PAGE_LAYOUT_STRING_ID_MAP.put(CopyLayout.Nup_2in1ID, R.string.remote_copy_layout_2in1id);
        PAGE_LAYOUT_STRING_ID_MAP.put(CopyLayout.Nup_2in1ID_LR, R.string.remote_copy_layout_2in1id_lr);
        PAGE_LAYOUT_STRING_ID_MAP.put(CopyLayout.Nup_4in1, R.string.remote_copy_layout_4in1);
        PAGE_LAYOUT_STRING_ID_MAP.put(CopyLayout.Nup_9in1, R.string.remote_copy_layout_9in1);
        PAGE_LAYOUT_STRING_ID_MAP.put(CopyLayout.Nup_16in1, R.string.remote_copy_layout_16in1);
        PAGE_LAYOUT_STRING_ID_MAP.put(CopyLayout.Nup_25in1, R.string.remote_copy_layout_25in1);
        PAGE_LAYOUT_STRING_ID_MAP.put(CopyLayout.Poster1to2x1, R.string.remote_copy_layout_poster1to2x1);
        PAGE_LAYOUT_STRING_ID_MAP.put(CopyLayout.Poster1to2x2, R.string.remote_copy_layout_poster1to2x2);
        PAGE_LAYOUT_STRING_ID_MAP.put(CopyLayout.Poster1to3x3, R.string.remote_copy_layout_poster1to3x3);
    }
    private static final Map<CopyLayoutOrientation, Integer> PAGE_LAYOUT_ORIENTATION_STRING_ID_MAP = new HashMap<>();
    static {
        PAGE_LAYOUT_ORIENTATION_STRING_ID_MAP.put(CopyLayoutOrientation.Portrait, R.string.v1_print_orientation_id_0);
        PAGE_LAYOUT_ORIENTATION_STRING_ID_MAP.put(CopyLayoutOrientation.Landscape, R.string.v1_print_orientation_id_1);
    }

    /**
     * Forward maps from enum value to option id. The get*ById methods reverse them by scanning
     * entries; each id appears once per map, so the reverse lookup is unambiguous.
     */
    private static final Map<CopyColorMode, Integer> COPY_COLOR_MODE_ID_MAP = new HashMap<>();
    static {
        COPY_COLOR_MODE_ID_MAP.put(CopyColorMode.Color, ID_COLOR_MONO_COLOR_SUB);
        COPY_COLOR_MODE_ID_MAP.put(CopyColorMode.Mono, ID_COLOR_MONO_MONO_SUB);
    }
    private static final Map<CopyRemoveBackgroundColor, Integer> REMOVE_BACKGROUND_COLOR_ID_MAP = new HashMap<>();
    static {
        REMOVE_BACKGROUND_COLOR_ID_MAP.put(CopyRemoveBackgroundColor.Off, ID_REMOVE_BACKGROUND_COLOR_OFF_SUB);
        REMOVE_BACKGROUND_COLOR_ID_MAP.put(CopyRemoveBackgroundColor.Low, ID_REMOVE_BACKGROUND_COLOR_LOW_SUB);
        REMOVE_BACKGROUND_COLOR_ID_MAP.put(CopyRemoveBackgroundColor.Normal, ID_REMOVE_BACKGROUND_COLOR_MEDIUM_SUB);
        REMOVE_BACKGROUND_COLOR_ID_MAP.put(CopyRemoveBackgroundColor.High, ID_REMOVE_BACKGROUND_COLOR_HIGH_SUB);
    }
    private static final Map<CopyRemoveBackgroundMono, Integer> REMOVE_BACKGROUND_MONO_ID_MAP = new HashMap<>();
    static {
        REMOVE_BACKGROUND_MONO_ID_MAP.put(CopyRemoveBackgroundMono.Off, ID_REMOVE_BACKGROUND_MONO_OFF_SUB);
        REMOVE_BACKGROUND_MONO_ID_MAP.put(CopyRemoveBackgroundMono.Auto, ID_REMOVE_BACKGROUND_MONO_AUTO_SUB);
        REMOVE_BACKGROUND_MONO_ID_MAP.put(CopyRemoveBackgroundMono.Low, ID_REMOVE_BACKGROUND_MONO_LOW_SUB);
        REMOVE_BACKGROUND_MONO_ID_MAP.put(CopyRemoveBackgroundMono.Medium, ID_REMOVE_BACKGROUND_MONO_MEDIUM_SUB);
        REMOVE_BACKGROUND_MONO_ID_MAP.put(CopyRemoveBackgroundMono.High, ID_REMOVE_BACKGROUND_MONO_HIGH_SUB);
    }
    private static final Map<CopyQuality, Integer> COPY_QUALITY_ID_MAP = new HashMap<>();
    static {
        COPY_QUALITY_ID_MAP.put(CopyQuality.Best, ID_QUALITY_BEST);
        COPY_QUALITY_ID_MAP.put(CopyQuality.Normal, ID_QUALITY_NORMAL);
    }
    private static final Map<CopyPaperType, Integer> COPY_PAPER_TYPE_ID_MAP = new HashMap<>();
    static {
        COPY_PAPER_TYPE_ID_MAP.put(CopyPaperType.Plain, ID_PAPER_TYPE_PLAIN);
        COPY_PAPER_TYPE_ID_MAP.put(CopyPaperType.Inkjet, ID_PAPER_TYPE_INKJET);
        COPY_PAPER_TYPE_ID_MAP.put(CopyPaperType.BP71, ID_PAPER_TYPE_BP71);
        COPY_PAPER_TYPE_ID_MAP.put(CopyPaperType.Other, ID_PAPER_TYPE_OTHER_GLOSSY);
    }
    private static final Map<CopyPaperSize, Integer> COPY_PAPER_SIZE_ID_MAP = new HashMap<>();
    static {
        COPY_PAPER_SIZE_ID_MAP.put(CopyPaperSize._A4, ID_PAPER_SIZE_A4);
        COPY_PAPER_SIZE_ID_MAP.put(CopyPaperSize._letter, ID_PAPER_SIZE_LETTER);
        COPY_PAPER_SIZE_ID_MAP.put(CopyPaperSize._A5, ID_PAPER_SIZE_A5);
        COPY_PAPER_SIZE_ID_MAP.put(CopyPaperSize._4times6, ID_PAPER_SIZE_4x6);
    }
    /**
     * Each portrait and landscape variant of 2in1 and 4in1 is its own CopyLayoutEx with its own
     * id, so the option list shows them as separate rows.
     */
    private static final Map<CopyLayoutEx, Integer> COPY_PAGE_LAYOUTEX_ID_MAP = new HashMap<>();
    static {
        COPY_PAGE_LAYOUTEX_ID_MAP.put(CopyLayoutEx.Normal, ID_PAGE_LAYOUT_OFF);
        COPY_PAGE_LAYOUTEX_ID_MAP.put(CopyLayoutEx.Nup_2in1, ID_PAGE_LAYOUT_2IN1_P);
        COPY_PAGE_LAYOUTEX_ID_MAP.put(CopyLayoutEx.Nup_2in1_L, ID_PAGE_LAYOUT_2IN1_L);
        COPY_PAGE_LAYOUTEX_ID_MAP.put(CopyLayoutEx.Nup_2in1ID, ID_PAGE_LAYOUT_2IN1_ID_P);
        COPY_PAGE_LAYOUTEX_ID_MAP.put(CopyLayoutEx.Nup_2in1ID_LR, ID_PAGE_LAYOUT_2IN1_ID_LR);
        COPY_PAGE_LAYOUTEX_ID_MAP.put(CopyLayoutEx.Nup_4in1, ID_PAGE_LAYOUT_4IN1_P);
        COPY_PAGE_LAYOUTEX_ID_MAP.put(CopyLayoutEx.Nup_4in1_L, ID_PAGE_LAYOUT_4IN1_L);
        COPY_PAGE_LAYOUTEX_ID_MAP.put(CopyLayoutEx.Poster1to3x3, ID_PAGE_LAYOUT_POSTER_3x3);
    }
    private static final Map<CopyLayoutOrientation, Integer> COPY_LAYOUT_ORIENTATION_ID_MAP = new HashMap<>();
    static {
        COPY_LAYOUT_ORIENTATION_ID_MAP.put(CopyLayoutOrientation.Portrait, ID_LAYOUT_ORIENTATION_PORTRAIT);
        COPY_LAYOUT_ORIENTATION_ID_MAP.put(CopyLayoutOrientation.Landscape, ID_LAYOUT_ORIENTATION_LANDSCAPE);
    }
    private static final Map<CopyDensity, Integer> COPY_DENSITY_ID_MAP = new HashMap<>();
    static {
        COPY_DENSITY_ID_MAP.put(CopyDensity.Highest, ID_DENSITY_HIGHEST);
        COPY_DENSITY_ID_MAP.put(CopyDensity.Higher, ID_DENSITY_HIGHER);
        COPY_DENSITY_ID_MAP.put(CopyDensity.Normal, ID_DENSITY_NORMAL);
        COPY_DENSITY_ID_MAP.put(CopyDensity.Lower, ID_DENSITY_LOWER);
        COPY_DENSITY_ID_MAP.put(CopyDensity.Lowest, ID_DENSITY_LOWEST);
    }
    /**
     * Holds Nup_100 and Nup_83 even though createEnlargeReduceOptions never offers them, so
     * getPaperSizeScaleById can still map ids 50201 and 50207 back, and Nup_100 is also its
     * fallback.
     */
    private static final Map<CopyPaperSizeScale, Integer> PAPER_SIZE_SCALE_ID_MAP = new HashMap<>();
    static {
        PAPER_SIZE_SCALE_ID_MAP.put(CopyPaperSizeScale.Nup_198_4times6_to_A4, ID_ENLARGE_REDUCE_4x6_A4_SUB);
        PAPER_SIZE_SCALE_ID_MAP.put(CopyPaperSizeScale.Nup_186_4times6_to_letter, ID_ENLARGE_REDUCE_4x6_LETTER_SUB);
        PAPER_SIZE_SCALE_ID_MAP.put(CopyPaperSizeScale.Nup_141_A5_to_A4, ID_ENLARGE_REDUCE_A5_A4_SUB);
        PAPER_SIZE_SCALE_ID_MAP.put(CopyPaperSizeScale.Nup_100, ID_ENLARGE_REDUCE_100_SUB);
        PAPER_SIZE_SCALE_ID_MAP.put(CopyPaperSizeScale.Nup_97_letter_to_A4, ID_ENLARGE_REDUCE_LETTER_A4_SUB);
        PAPER_SIZE_SCALE_ID_MAP.put(CopyPaperSizeScale.Nup_93_A4_to_letter, ID_ENLARGE_REDUCE_A4_LETTER_SUB);
        PAPER_SIZE_SCALE_ID_MAP.put(CopyPaperSizeScale.Nup_83, ID_ENLARGE_REDUCE_83_SUB);
        PAPER_SIZE_SCALE_ID_MAP.put(CopyPaperSizeScale.Nup_69_A4_to_A5, ID_ENLARGE_REDUCE_A4_A5_SUB);
        PAPER_SIZE_SCALE_ID_MAP.put(CopyPaperSizeScale.Nup_47_A4_to_4times6, ID_ENLARGE_REDUCE_A4_4x6_SUB);
        PAPER_SIZE_SCALE_ID_MAP.put(CopyPaperSizeScale.Nup_46_letter_to_4times6, ID_ENLARGE_REDUCE_LETTER_4x6_SUB);
    }
    /**
     * Only density and page layout options get icons; the other option builders leave iconId
     * untouched.
     */
    private static final Map<CopyDensity, Integer> COPY_DENSITY_ICON_MAP = new HashMap<>();
    static {
        COPY_DENSITY_ICON_MAP.put(CopyDensity.Highest, R.drawable.setting_density_highest);
        COPY_DENSITY_ICON_MAP.put(CopyDensity.Higher, R.drawable.setting_density_higher);
        COPY_DENSITY_ICON_MAP.put(CopyDensity.Normal, R.drawable.setting_density_normal);
        COPY_DENSITY_ICON_MAP.put(CopyDensity.Lower, R.drawable.setting_density_lower);
        COPY_DENSITY_ICON_MAP.put(CopyDensity.Lowest, R.drawable.setting_density_lowest);
    }
    private static final Map<CopyLayoutEx, Integer> COPY_PAGE_LAYOUT_ICON_MAP = new HashMap<>();
    static {
        COPY_PAGE_LAYOUT_ICON_MAP.put(CopyLayoutEx.Normal, R.drawable.setting_layout_off);
        COPY_PAGE_LAYOUT_ICON_MAP.put(CopyLayoutEx.Nup_2in1, R.drawable.setting_layout_2in1_port);
        COPY_PAGE_LAYOUT_ICON_MAP.put(CopyLayoutEx.Nup_2in1_L, R.drawable.setting_layout_2in1_land);
        COPY_PAGE_LAYOUT_ICON_MAP.put(CopyLayoutEx.Nup_2in1ID, R.drawable.setting_layout_2in1_id_port);
        COPY_PAGE_LAYOUT_ICON_MAP.put(CopyLayoutEx.Nup_2in1ID_LR, R.drawable.setting_layout_2in1_id_land);
        COPY_PAGE_LAYOUT_ICON_MAP.put(CopyLayoutEx.Nup_4in1, R.drawable.setting_layout_4in1_port);
        COPY_PAGE_LAYOUT_ICON_MAP.put(CopyLayoutEx.Nup_4in1_L, R.drawable.setting_layout_4in1_land);
        COPY_PAGE_LAYOUT_ICON_MAP.put(CopyLayoutEx.Poster1to3x3, R.drawable.setting_layout_poster);
    }

    /**
     * Finds the mode whose option id equals id by scanning the map and unboxing each Integer for
     * the == test. An id that matches nothing, for example 50102 from the paper size category,
     * yields Color, so updateSettings never stores null for the color mode.
     */
    private static CopyColorMode getColorModeById(int id) {
        for (CopyColorMode mode : COPY_COLOR_MODE_ID_MAP.keySet()) {
            if (COPY_COLOR_MODE_ID_MAP.get(mode) == id) {
                return mode;
            }
        }
        return CopyColorMode.Color;
    }

    /**
     * Same reverse scan; no match falls back to Normal, for example 10301 from the mono category
     * returns Normal.
     */
    private static CopyRemoveBackgroundColor getRemoveBackgroundColorById(int id) {
        for (CopyRemoveBackgroundColor mode : REMOVE_BACKGROUND_COLOR_ID_MAP.keySet()) {
            if (REMOVE_BACKGROUND_COLOR_ID_MAP.get(mode) == id) {
                return mode;
            }
        }
        return CopyRemoveBackgroundColor.Normal;
    }

    /**
     * Same reverse scan; no match falls back to Auto, the same value
     * createDefaultSettingsFromCapability uses when the device gives none.
     */
    private static CopyRemoveBackgroundMono getRemoveBackgroundMonoById(int id) {
        for (CopyRemoveBackgroundMono mode : REMOVE_BACKGROUND_MONO_ID_MAP.keySet()) {
            if (REMOVE_BACKGROUND_MONO_ID_MAP.get(mode) == id) {
                return mode;
            }
        }
        return CopyRemoveBackgroundMono.Auto;
    }

    /**
     * Same reverse scan; no match falls back to Normal, so 302 gives Best and anything else other
     * than 301 gives Normal.
     */
    private static CopyQuality getQualityById(int id) {
        for (CopyQuality quality : COPY_QUALITY_ID_MAP.keySet()) {
            if (COPY_QUALITY_ID_MAP.get(quality) == id) {
                return quality;
            }
        }
        return CopyQuality.Normal;
    }

    /**
     * Same reverse scan; no match falls back to Plain.
     */
    private static CopyPaperType getPaperTypeById(int id) {
        for (CopyPaperType type : COPY_PAPER_TYPE_ID_MAP.keySet()) {
            if (COPY_PAPER_TYPE_ID_MAP.get(type) == id) {
                return type;
            }
        }
        return CopyPaperType.Plain;
    }

    /**
     * Same reverse scan; 50104 gives _4times6, and an unmatched id gives _A4.
     */
    private static CopyPaperSize getPaperSizeById(int id) {
        for (CopyPaperSize size : COPY_PAPER_SIZE_ID_MAP.keySet()) {
            if (COPY_PAPER_SIZE_ID_MAP.get(size) == id) {
                return size;
            }
        }
        return CopyPaperSize._A4;
    }

    /**
     * Same reverse scan over layout variants; no match gives Normal, so updateSettings then also
     * sets layout and orientation from Normal's fields.
     */
    private static CopyLayoutEx getLayoutById(int id) {
        for (CopyLayoutEx layoutEx : COPY_PAGE_LAYOUTEX_ID_MAP.keySet()) {
            if (COPY_PAGE_LAYOUTEX_ID_MAP.get(layoutEx) == id) {
                return layoutEx;
            }
        }
        return CopyLayoutEx.Normal;
    }

    /**
     * Same reverse scan; no match gives Portrait.
     */
    private static CopyLayoutOrientation getLayoutOrientationById(int id) {
        for (CopyLayoutOrientation orientation : COPY_LAYOUT_ORIENTATION_ID_MAP.keySet()) {
            if (COPY_LAYOUT_ORIENTATION_ID_MAP.get(orientation) == id) {
                return orientation;
            }
        }
        return CopyLayoutOrientation.Portrait;
    }

    /**
     * Same reverse scan; no match gives Normal.
     */
    private static CopyDensity getDensityById(int id) {
        for (CopyDensity density : COPY_DENSITY_ID_MAP.keySet()) {
            if (COPY_DENSITY_ID_MAP.get(density) == id) {
                return density;
            }
        }
        return CopyDensity.Normal;
    }

    /**
     * Same reverse scan over scales; updateSettings reaches it for every enlarge/reduce id except
     * custom and fit-to-page, and an unmatched id gives Nup_100.
     */
    private static CopyPaperSizeScale getPaperSizeScaleById(int id) {
        for (CopyPaperSizeScale size : PAPER_SIZE_SCALE_ID_MAP.keySet()) {
            if (PAPER_SIZE_SCALE_ID_MAP.get(size) == id) {
                return size;
            }
        }
        return CopyPaperSizeScale.Nup_100;
    }

    /**
     * Builds one row per color mode the device lists, in the device's order. An absent capability
     * or a null or empty list returns an empty list, never null. Each row's category is
     * ID_COLOR_MODE_SUB so updateSettings routes a tap back to settings.colorMode, and only the
     * row equal to the saved mode is checked; if the saved mode is not listed, no row is.
     */
    public static final List<RemoteCopyOption> createColorModeOptions(Context context, CopyCapability capability, CopySettings settings) {
        List<RemoteCopyOption> options = new ArrayList<>();
        CopyColorModeCapability colorModeCapability = capability.colorModeCapability;
        if (colorModeCapability == null || !isValidList(colorModeCapability.colorModes)) {
            return options;
        }
        for (CopyColorMode colorMode : colorModeCapability.colorModes) {
            // UnKnown has no id or label entry. Every other listed mode needs an entry in both
            // maps, because getString takes an int and a missing entry would unbox null and throw
            // NullPointerException.
            if (colorMode == CopyColorMode.Unknown) continue;
            RemoteCopyOption option = new RemoteCopyOption();
            option.id = COPY_COLOR_MODE_ID_MAP.get(colorMode);
            option.category = ID_COLOR_MODE_SUB;
            option.title = context.getString(COLOR_MONO_STRING_ID_MAP.get(colorMode));
            if (settings.colorMode == colorMode) {
                option.checked = true;
            }
            options.add(option);
        }
        return options;
    }
    /**
     * Same pattern as the color mode list, for the color background-removal levels, with category
     * ID_REMOVE_BACKGROUND_COLOR_SUB; empty list when the capability or its list is missing.
     */
    public static final List<RemoteCopyOption> createRemoveBackgroundColorOptions(Context context, CopyCapability capability, CopySettings settings) {
        List<RemoteCopyOption> options = new ArrayList<>();
        CopyRemoveBackgroundColorCapability removeBackgroundColorCapability = capability.removeBackgroundColorCapability;
        if (removeBackgroundColorCapability == null || !isValidList(removeBackgroundColorCapability.removeBackgroundColors)) {
            return options;
        }
        for (CopyRemoveBackgroundColor removeBackgroundColor : removeBackgroundColorCapability.removeBackgroundColors) {
            if (removeBackgroundColor == CopyRemoveBackgroundColor.UnKnown) continue;
            RemoteCopyOption option = new RemoteCopyOption();
            option.id = REMOVE_BACKGROUND_COLOR_ID_MAP.get(removeBackgroundColor);
            option.category = ID_REMOVE_BACKGROUND_COLOR_SUB;
            option.title = context.getString(REMOVE_BACKGROUND_COLOR_STRING_ID_MAP.get(removeBackgroundColor));
            if (settings.removeBackgroundColor == removeBackgroundColor) {
                option.checked = true;
            }
            options.add(option);
        }
        return options;
    }
    /**
     * Same pattern for the mono background-removal levels, which include Auto; category
     * ID_REMOVE_BACKGROUND_MONO_SUB.
     */
    public static final List<RemoteCopyOption> createRemoveBackgroundMonoOptions(Context context, CopyCapability capability, CopySettings settings) {
        List<RemoteCopyOption> options = new ArrayList<>();
        CopyRemoveBackgroundMonoCapability removeBackgroundMonoCapability = capability.removeBackgroundMonoCapability;
        if (removeBackgroundMonoCapability == null || !isValidList(removeBackgroundMonoCapability.removeBackgroundMonos)) {
            return options;
        }
        for (CopyRemoveBackgroundMono removeBackgroundMono : removeBackgroundMonoCapability.removeBackgroundMonos) {
            if (removeBackgroundMono == CopyRemoveBackgroundMono.UnKnown) continue;
            RemoteCopyOption option = new RemoteCopyOption();
            option.id = REMOVE_BACKGROUND_MONO_ID_MAP.get(removeBackgroundMono);
            option.category = ID_REMOVE_BACKGROUND_MONO_SUB;
            option.title = context.getString(REMOVE_BACKGROUND_MONO_STRING_ID_MAP.get(removeBackgroundMono));
            if (settings.removeBackgroundMono == removeBackgroundMono) {
                option.checked = true;
            }
            options.add(option);
        }
        return options;
    }

    /**
     * Same pattern for quality, with the top-level id ID_QUALITY as category, since quality has no
     * sub-menu between menu and options.
     */
    public static final List<RemoteCopyOption> createQualityOptions(Context context, CopyCapability capability, CopySettings settings) {
        List<RemoteCopyOption> options = new ArrayList<>();
        CopyQualityCapability qualityCapability = capability.qualityCapability;
        if (qualityCapability == null || !isValidList(qualityCapability.qualities)) {
            return options;
        }
        for (CopyQuality quality : qualityCapability.qualities) {
            if (quality == CopyQuality.UnKnown) continue;
            RemoteCopyOption option = new RemoteCopyOption();
            option.id = COPY_QUALITY_ID_MAP.get(quality);
            option.category = ID_QUALITY;
            option.title = context.getString(QUALITY_STRING_ID_MAP.get(quality));
            if (settings.quality == quality) {
                option.checked = true;
            }
            options.add(option);
        }
        return options;
    }
    /**
     * Same pattern for paper type, category ID_PAPER_TYPE. Other is labelled with the
     * other-paper-type string and given the OTHER_GLOSSY id.
     */
    public static final List<RemoteCopyOption> createPaperTypeOptions(Context context, CopyCapability capability, CopySettings settings) {
        List<RemoteCopyOption> options = new ArrayList<>();
        CopyPaperTypeCapability paperTypeCapability = capability.paperTypeCapability;
        if (paperTypeCapability == null || !isValidList(paperTypeCapability.paperTypes)) {
            return options;
        }
        for (CopyPaperType type : paperTypeCapability.paperTypes) {
            if (type == CopyPaperType.UnKnown) continue;
            RemoteCopyOption option = new RemoteCopyOption();
            option.id = COPY_PAPER_TYPE_ID_MAP.get(type);
            option.category = ID_PAPER_TYPE;
            option.title = context.getString(PAPER_TYPE_STRING_ID_MAP.get(type));
            if (settings.paperType == type) {
                option.checked = true;
            }
            options.add(option);
        }
        return options;
    }
    /**
     * Lists the device's paper sizes, but unlike the plain option lists each row can be shown
     * disabled. A disabled row is still added and may still be the checked one, so the saved paper
     * size stays visible even when the current layout rules it out.
     */
    public static final List<RemoteCopyOption> createPaperSizeOptions(Context context, CopyCapability capability, CopySettings settings) {
        List<RemoteCopyOption> options = new ArrayList<>();
        CopyPaperSizeCapability paperSizeCapability = capability.paperSizeCapability;
        if (paperSizeCapability == null || !isValidList(paperSizeCapability.paperSizes)) {
            return options;
        }
        for (CopyPaperSize paperSize : paperSizeCapability.paperSizes) {
            if (paperSize == CopyPaperSize.UnKnown) continue;
            RemoteCopyOption option = new RemoteCopyOption();
            option.id = COPY_PAPER_SIZE_ID_MAP.get(paperSize);
            option.category = ID_PAPER_SIZE;
            option.title = context.getString(PAPER_SIZE_STRING_ID_MAP.get(paperSize));
            // The conditional binds after the ||, so every row is enabled when the validation
            // group or its paper size rule is missing; otherwise the rule judges this size against
            // the saved base layout.
            option.enabled = capability.validationGroup == null
                    || capability.validationGroup.layoutPaperSizeValidation == null
                    ? true
                    : capability.validationGroup.layoutPaperSizeValidation.validation(paperSize, settings.layout);
            if (settings.paperSize == paperSize) {
                option.checked = true;
            }
            options.add(option);
        }
        return options;
    }
    /**
     * Builds the note explaining why paper sizes are restricted: a header followed by a tail
     * naming the page layouts outside the rule's layout list. capability.validationGroup is
     * dereferenced without a null check, so it must be present, and layoutExCapability must be
     * present once the condition below holds.
     */
    public static String getPaperSizeExclusiveMessage(Context context, CopyCapability capability, CopySettings settings) {
        String message = context.getString(R.string.remote_copy_exclusive_message_header);
        String messageTail = "";

        // The tail is built only when the rule exists, is marked valid, and names the saved base
        // layout; otherwise the tail stays empty.
        if (capability.validationGroup.layoutPaperSizeValidation != null
                && capability.validationGroup.layoutPaperSizeValidation.isValid
                && capability.validationGroup.layoutPaperSizeValidation.layouts.contains(
                        settings.layout)) {
            messageTail = context.getString(R.string.remote_copy_papersize_exclusive_layout);
            for (int i = 0; i < capability.layoutExCapability.layoutExs.size(); i++) {
                CopyLayoutEx layoutEx = capability.layoutExCapability.layoutExs.get(i);
                if (layoutEx == CopyLayoutEx.UnKnown) continue;
                // Layout variants whose base layout the rule does not name are listed, each
                // labelled through getPageLayoutString, so landscape variants carry their
                // orientation suffix.
                if (!capability.validationGroup.layoutPaperSizeValidation.layouts.contains(
                        layoutEx.layout)) {
                    messageTail += getPageLayoutString(context, layoutEx);
                    if (i < CopyLayoutEx.values().length -1) {
                        messageTail += " ";
                    }
                }
            }
        }

        // An empty tail returns the empty string rather than the header alone, which lets a caller
        // test isEmpty to decide whether to show a message.
        if (!TextUtils.isEmpty(messageTail)) {
            return String.format("%s%s", message, messageTail);
        } else {
            return "";
        }
    }
    /**
     * Same pattern for density, category ID_DENSITY, with each row also getting its icon from
     * COPY_DENSITY_ICON_MAP.
     */
    public static final List<RemoteCopyOption> createDensityOptions(Context context, CopyCapability capability, CopySettings settings) {
        List<RemoteCopyOption> options = new ArrayList<>();
        CopyDensityCapability densityCapability = capability.densityCapability;
        if (densityCapability == null || !isValidList(densityCapability.densities)) {
            return options;
        }
        for (CopyDensity density : densityCapability.densities) {
            if (density == CopyDensity.UnKnown) continue;
            RemoteCopyOption option = new RemoteCopyOption();
            option.id = COPY_DENSITY_ID_MAP.get(density);
            option.category = ID_DENSITY;
            option.iconId = COPY_DENSITY_ICON_MAP.get(density);
            option.title = context.getString(DENSITY_STRING_ID.get(density));
            if (settings.density == density) {
                option.checked = true;
            }
            options.add(option);
        }
        return options;
    }
    /**
     * Lists the device's layout variants, each enabled only if it passes three checks against the
     * other saved settings. Rows are compared and checked by CopyLayoutEx, so the portrait and
     * landscape variants of one layout are separate rows, while the rules themselves are asked
     * about the base layout.
     */
    public static final List<RemoteCopyOption> createPageLayoutOptions(Context context, CopyCapability capability, CopySettings settings) {
        List<RemoteCopyOption> options = new ArrayList<>();
        CopyLayoutExCapability layoutExCapability = capability.layoutExCapability;
        if (layoutExCapability == null || !isValidList(layoutExCapability.layoutExs)) {
            return options;
        }
        for (CopyLayoutEx layoutEx : layoutExCapability.layoutExs) {
            if (layoutEx == CopyLayoutEx.UnKnown) continue;
            RemoteCopyOption option = new RemoteCopyOption();
            option.id = COPY_PAGE_LAYOUTEX_ID_MAP.get(layoutEx);
            option.category = ID_PAGE_LAYOUT;
            // Passes if there is no validation group or no paper size rule; otherwise asks whether
            // the saved paper size works with this candidate layout.
            boolean validPaperSize = capability.validationGroup == null
                    || capability.validationGroup.layoutPaperSizeValidation == null
                    ? true
                    : capability.validationGroup.layoutPaperSizeValidation.validation(
                            settings.paperSize,
                            layoutEx.layout);
            // Passes if there is no enlarge/reduce rule; otherwise asks whether the saved
            // enlarge/reduce choice works with this candidate layout.
            boolean validEnlargeReduce = capability.validationGroup == null
                    || capability.validationGroup.layoutEnlargeReduceValidation == null
                    ? true
                    : capability.validationGroup.layoutEnlargeReduceValidation.validation(
                            settings.enlargeReduce,
                            layoutEx.layout);
            // The copies test fails only when all three hold: a copies rule exists, the rule
            // rejects this layout, and the saved copies count is inside the rule's range. For
            // instance, with a range for which isInRange(1) is false, a copies setting of 1 leaves
            // every layout enabled by this test.
            boolean validCopies = !(capability.validationGroup != null
                    && capability.validationGroup.layoutCopiesValidation != null
                    && !capability.validationGroup.layoutCopiesValidation.validation(
                            layoutEx.layout)
                    && capability.validationGroup.layoutCopiesValidation.range.isInRange(
                            settings.copies)
            );
            // All three checks must pass; any one failing disables the row while it stays in the
            // list.
            option.enabled = validPaperSize && validEnlargeReduce && validCopies;
            option.iconId = COPY_PAGE_LAYOUT_ICON_MAP.get(layoutEx);
            // The title is the base layout label; for landscape the orientation label is appended
            // in parentheses, and portrait gets the bare label. Both label maps must hold this
            // variant's layout and orientation or getString throws on a null id.
            String layoutString = context.getString(PAGE_LAYOUT_STRING_ID_MAP.get(layoutEx.layout));
            String orientationString = context.getString(
                    PAGE_LAYOUT_ORIENTATION_STRING_ID_MAP.get(layoutEx.orientation));
            if (layoutEx.orientation == CopyLayoutOrientation.Landscape) {
                option.title = String.format("%s(%s)", layoutString, orientationString);
            } else {
                option.title = layoutString;
            }
            if (settings.layoutEx == layoutEx) {
                option.checked = true;
            }
            options.add(option);
        }
        return options;
    }
    /**
     * Joins up to three reasons why layouts are restricted: copies, enlarge/reduce and paper size.
     * As in the paper size message, validationGroup must be non-null, and paperSizeCapability must
     * be non-null once the paper size branch is taken.
     */
    public static String getLayoutExclusiveMessage(Context context, CopyCapability capability, CopySettings settings) {
        String message = context.getString(R.string.remote_copy_exclusive_message_header);
        String messageCopies = "";
        String messageEnlargeReduce = "";
        String messagePaperSize = "";

        // The copies reason is added when the rule is valid and the saved copies count lies inside
        // the rule's range, the same range test used by createPageLayoutOptions.
        if (capability.validationGroup.layoutCopiesValidation != null
                && capability.validationGroup.layoutCopiesValidation.isValid) {
            int copies = settings.copies;
            if (capability.validationGroup.layoutCopiesValidation.range.isInRange(copies)) {
                messageCopies = context.getString(R.string.remote_copy_layout_exclusive_copies);
            }
        }
        // The enlarge/reduce reason is added when the saved type is one the rule names, or when
        // the saved ratio falls outside the rule's ratio range; the ratio is tested whatever the
        // saved type is.
        if (capability.validationGroup.layoutEnlargeReduceValidation != null
                && capability.validationGroup.layoutEnlargeReduceValidation.isValid) {
            CopyEnlargeReduce copyEnlargeReduce = settings.enlargeReduce;
            if (capability.validationGroup.layoutEnlargeReduceValidation.enlargeReduceTypes.contains(
                    copyEnlargeReduce.enlargeReduceType)
                    || !capability.validationGroup.layoutEnlargeReduceValidation.ratioRange.isInRange(
                            copyEnlargeReduce.ratio)) {
                messageEnlargeReduce = context.getString(R.string.remote_copy_layout_exclusive_enlarge_reduce);
            }
        }
        // The paper size reason is added when the saved size is one the rule names, followed by
        // the labels of the device's other sizes that the rule does not name.
        if (capability.validationGroup.layoutPaperSizeValidation != null
                && capability.validationGroup.layoutPaperSizeValidation.isValid
                && capability.validationGroup.layoutPaperSizeValidation.paperSizes.contains(
                        settings.paperSize)) {
            messagePaperSize = context.getString(R.string.remote_copy_layout_exclusive_paper_size);
            for (int i = 0; i < capability.paperSizeCapability.paperSizes.size(); i++) {
                CopyPaperSize paperSize = capability.paperSizeCapability.paperSizes.get(i);
                if (paperSize == CopyPaperSize.UnKnown) continue;
                if (!capability.validationGroup.layoutPaperSizeValidation.paperSizes.contains(
                        paperSize)) {
                    messagePaperSize += context.getString(PAPER_SIZE_STRING_ID_MAP.get(paperSize));
                    // A space follows a name unless its index is the last in the device's full
                    // list, counting skipped entries.
                    if (i < capability.paperSizeCapability.paperSizes.size() - 1) {
                        messagePaperSize += " ";
                    }
                }
            }
        }

        // Returns the empty string unless at least one reason was found, so callers can use
        // isEmpty to decide whether to show the message.
        if (!TextUtils.isEmpty(messageCopies)
                || !TextUtils.isEmpty(messageEnlargeReduce)
                || !TextUtils.isEmpty(messagePaperSize)) {
            return String.format("%s%s%s%s", message, messageCopies, messageEnlargeReduce, messagePaperSize);
        } else {
            return "";
        }
    }
    /**
     * Builds the enlarge/reduce rows in this order: device-listed paper size scales, then one
     * fit-to-page row, then one custom-ratio row. A missing enlargeReduceCapability returns an
     * empty list; each of the three groups is added only if its own sub-capability is present.
     */
    public static final List<RemoteCopyOption> createEnlargeReduceOptions(Context context, CopyCapability capability, CopySettings settings) {
        List<RemoteCopyOption> options = new ArrayList<>();
        CopyEnlargeReduceCapability enlargeReduceCapability = capability.enlargeReduceCapability;
        if (enlargeReduceCapability == null) {
            return options;
        }
        CopyPaperSizeScaleCapability paperSizeScaleCapability = enlargeReduceCapability.paperSizeScaleCapability;
        if (paperSizeScaleCapability != null && isValidList(paperSizeScaleCapability.paperSizeScales)) {
            for (CopyPaperSizeScale paperSizeScale : paperSizeScaleCapability.paperSizeScales) {
                // UnKnown has no id; Nup_100 and Nup_83 are left out of the list here even when
                // the device offers them.
                if (paperSizeScale == CopyPaperSizeScale.UnKnown
                        || paperSizeScale == CopyPaperSizeScale.Nup_100
                        || paperSizeScale == CopyPaperSizeScale.Nup_83) {
                    continue;
                }
                RemoteCopyOption option = new RemoteCopyOption();
                option.id = PAPER_SIZE_SCALE_ID_MAP.get(paperSizeScale);
                option.category = ID_ENLARGE_REDUCE;
                // A negative ratio means the scale is shown as a from/to paper size pair joined by
                // the separator string; any other ratio is shown as its number.
                if (paperSizeScale.getRatio() < 0) {
                    option.title = String.format("%s%s%s",
                            getPaperSizeString(context, paperSizeScale.getFrom()),
                            context.getString(ENLARGE_REDUCE_SPERATOR),
                            getPaperSizeString(context, paperSizeScale.getTo()));
                } else {
                    option.title = String.valueOf(paperSizeScale.getRatio());
                }
                // Checked only when the saved type is PaperSizeScale and the saved scale is this
                // one, so a saved ratio or fit-to-page leaves every scale row unchecked.
                option.checked = settings.enlargeReduce.enlargeReduceType == CopyEnlargeReduceType.PaperSizeScale
                        && paperSizeScale == settings.enlargeReduce.paperSizeScale;
                // The rule is asked about a probe CopyEnlargeReduce holding this candidate scale
                // together with the saved layout, so each row is judged as if it were picked;
                // without a rule the row stays enabled.
                boolean validation = true;
                if (capability.validationGroup != null
                        && capability.validationGroup.layoutEnlargeReduceValidation != null) {
                    CopyEnlargeReduce copyEnlargeReduce = new CopyEnlargeReduce();
                    copyEnlargeReduce.enlargeReduceType = CopyEnlargeReduceType.PaperSizeScale;
                    copyEnlargeReduce.paperSizeScale = paperSizeScale;
                    validation = capability.validationGroup.layoutEnlargeReduceValidation.validation(
                            copyEnlargeReduce,
                            settings.layoutEx.layout);
                }
                option.enabled = validation;
                options.add(option);
            }
        }
        // One fit-to-page row is added when the device's list is non-empty, whatever it contains,
        // and it is checked when the saved type is FitToPage.
        CopyFitToPageCapability fitToPageCapability = enlargeReduceCapability.fitToPageCapability;
        if (fitToPageCapability != null && isValidList(fitToPageCapability.fitToPages)) {
            RemoteCopyOption option = new RemoteCopyOption();
            option.id = ID_ENLARGE_REDUCE_FIT_TO_PAGE_SUB;
            option.category = ID_ENLARGE_REDUCE;
            option.title = context.getString(TITLE_ENLARGE_REDUCE_FIT_TO_PAGE);
            option.checked = settings.enlargeReduce.enlargeReduceType == CopyEnlargeReduceType.FitToPage;
            boolean validation = true;
            if (capability.validationGroup != null
                    && capability.validationGroup.layoutEnlargeReduceValidation != null) {
                CopyEnlargeReduce copyEnlargeReduce = new CopyEnlargeReduce();
                copyEnlargeReduce.enlargeReduceType = CopyEnlargeReduceType.FitToPage;
                copyEnlargeReduce.fitToPage = true;
                validation = capability.validationGroup.layoutEnlargeReduceValidation.validation(
                        copyEnlargeReduce,
                        settings.layoutEx.layout);
            }
            option.enabled = validation;
            options.add(option);
        }
        // The custom row appears when ratioCapability exists. Its value shows the saved ratio even
        // when the saved type is not Ratio, and it is checked only for Ratio.
        if (enlargeReduceCapability.ratioCapability != null) {
            RemoteCopyOption option = new RemoteCopyOption();
            option.id = ID_ENLARGE_REDUCE_CUSTOM_SUB;
            option.category = ID_ENLARGE_REDUCE;
            option.title = context.getString(TITLE_ENLARGE_REDUCE_CUSTOM);
            option.value = String.valueOf(settings.enlargeReduce.ratio);
            option.checked = settings.enlargeReduce.enlargeReduceType == CopyEnlargeReduceType.Ratio;
            boolean  validation = true;
            if (capability.validationGroup != null
                    && capability.validationGroup.layoutEnlargeReduceValidation != null) {
                CopyEnlargeReduce copyEnlargeReduce = new CopyEnlargeReduce();
                copyEnlargeReduce.enlargeReduceType = CopyEnlargeReduceType.Ratio;
                copyEnlargeReduce.ratio = settings.enlargeReduce.ratio;
                copyEnlargeReduce.fitToPage = false;
                // With a rule present, the row is disabled whenever the saved base layout is one
                // the rule names.
                if (capability.validationGroup.layoutEnlargeReduceValidation.layouts.contains(
                        settings.layout)) {
                    validation = false;
                }
            }

            option.enabled = validation;
            options.add(option);
        }
        return options;
    }
    /**
     * Same shape as getPaperSizeExclusiveMessage but driven by the enlarge/reduce rule: when that
     * rule is valid and names the saved layout, the tail lists layout variants the rule does not
     * name. validationGroup must be non-null, and layoutExCapability too once the condition holds.
     */
    public static String getEnlargeReduceExclusiveMessage(Context context, CopyCapability capability, CopySettings settings) {
        String message = context.getString(R.string.remote_copy_exclusive_message_header);
        String messageTail = "";

        if (capability.validationGroup.layoutEnlargeReduceValidation != null
                && capability.validationGroup.layoutEnlargeReduceValidation.isValid
                && capability.validationGroup.layoutEnlargeReduceValidation.layouts.contains(
                settings.layout)) {
            messageTail = context.getString(R.string.remote_copy_papersize_exclusive_layout);
            for (int i = 0; i < capability.layoutExCapability.layoutExs.size(); i++) {
                CopyLayoutEx layoutEx = capability.layoutExCapability.layoutExs.get(i);
                if (layoutEx == CopyLayoutEx.UnKnown) continue;
                if (!capability.validationGroup.layoutEnlargeReduceValidation.layouts.contains(
                        layoutEx.layout)) {
                    messageTail += getPageLayoutString(context, layoutEx);
                    if (i < CopyLayoutEx.values().length -1) {
                        messageTail += " ";
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(messageTail)) {
            return String.format("%s%s", message, messageTail);
        } else {
            return "";
        }
    }
    /**
     * Builds one row per id in ids, in order, each with a title, the saved setting's label as
     * value, and an enabled flag; rows do not get a category. Every id must be a key of
     * ID_TITLE_MAP, because getString takes an int and a missing key such as ID_PAGE_ORIENTATION
     * would unbox null and throw.
     */
    public static final List<RemoteCopyOption> createMenus(Context context, CopyCapability capability, CopySettings settings, List<Integer> ids) {
        List<RemoteCopyOption> options = new ArrayList<>();
        for (int id : ids) {
            String value = "";
            boolean enabled = true;
            // Inside this switch, continue skips to the next id and drops the row when the device
            // lacks that capability, while break only leaves the switch and goes on to build the
            // row. ID_OTHER_SETTINGS has no case, so it always gets a row with an empty value and
            // enabled true.
            switch (id) {
                case ID_COLOR_MONO:
                case ID_COLOR_MODE_SUB:
                    CopyColorModeCapability colorModeCapability = capability.colorModeCapability;
                    if (colorModeCapability == null || !isValidList(colorModeCapability.colorModes)) {
                        continue;
                    }
                    value = getColorMonoString(context, settings.colorMode);
                    break;
                case ID_COPIES:
                    if (capability.numCopiesCapability == null) {
                        continue;
                    }
                    value = String.valueOf(settings.copies);
                    break;
                case ID_QUALITY:
                    CopyQualityCapability qualityCapability = capability.qualityCapability;
                    if (qualityCapability == null || !isValidList(qualityCapability.qualities)) {
                        continue;
                    }
                    value = getQualityString(context, settings.quality);
                    break;
                case ID_PAPER_TYPE:
                    CopyPaperTypeCapability paperTypeCapability = capability.paperTypeCapability;
                    if (paperTypeCapability == null || !isValidList(paperTypeCapability.paperTypes)) {
                        continue;
                    }
                    value = getPaperTypeString(context, settings.paperType);
                    break;
                case ID_PAPER_SIZE:
                    CopyPaperSizeCapability paperSizeCapability = capability.paperSizeCapability;
                    if (paperSizeCapability == null || !isValidList(paperSizeCapability.paperSizes)) {
                        continue;
                    }
                    value = getPaperSizeString(context, settings.paperSize);
                    break;
                // Gated only on enlargeReduceCapability; getEnlargeReduceString throws for an
                // UnKnown saved type, so the saved enlarge/reduce must carry a known type.
                case ID_ENLARGE_REDUCE:
                    if (capability.enlargeReduceCapability == null) {
                        continue;
                    }
                    value = getEnlargeReduceString(context, settings.enlargeReduce);
                    break;
                case ID_DENSITY:
                    CopyDensityCapability densityCapability = capability.densityCapability;
                    if (densityCapability == null || !isValidList(densityCapability.densities)) {
                        continue;
                    }
                    value = getDensityString(context, settings.density);
                    break;
                // The row is gated on layoutCapability's list, while its value is the label of the
                // saved layout variant from layoutEx.
                case ID_PAGE_LAYOUT:
                    CopyLayoutCapability layoutCapability = capability.layoutCapability;
                    if (layoutCapability == null || !isValidList(layoutCapability.layouts)) {
                        continue;
                    }
                    value = getPageLayoutString(context, settings.layoutEx);
                    break;
                case ID_REMOVE_BACKGROUND_COLOR_SUB:
                    CopyRemoveBackgroundColorCapability removeBackgroundColorCapability = capability.removeBackgroundColorCapability;
                    if (removeBackgroundColorCapability == null || !isValidList(removeBackgroundColorCapability.removeBackgroundColors)) {
                        continue;
                    }
                    value = getRemoveBackgroundColorString(context, settings.removeBackgroundColor);
                    // With mode Mono the color background row is disabled and the mono row
                    // enabled; with Color the reverse; with any other mode both stay enabled.
                    enabled = settings.colorMode == CopyColorMode.Mono
                            ? false
                            : true;
                    break;
                case ID_REMOVE_BACKGROUND_MONO_SUB:
                    CopyRemoveBackgroundMonoCapability removeBackgroundMonoCapability = capability.removeBackgroundMonoCapability;
                    if (removeBackgroundMonoCapability == null || !isValidList(removeBackgroundMonoCapability.removeBackgroundMonos)) {
                        continue;
                    }
                    value = getRemoveBackgroundMonoString(context, settings.removeBackgroundMono);
                    enabled = settings.colorMode == CopyColorMode.Color
                            ? false
                            : true;
                    break;
            }
            RemoteCopyOption option = new RemoteCopyOption();
            option.id = id;
            option.title = context.getString(ID_TITLE_MAP.get(id));
            option.value = value;
            option.enabled = enabled;
            options.add(option);
        }
        return options;
    }

    /**
     * Returns the title resource for a menu id, or -1 when the id has no title, for example any
     * option id such as 10101.
     */
    public static int getTitleId(int id) {
        if (ID_TITLE_MAP.containsKey(id)) {
            return ID_TITLE_MAP.get(id);
        }
        return -1;
    }

    /**
     * Builds the copies input dialog, limited to the device's copies range or 1 to 99 when the
     * device reports none. When the copies rule rejects the saved layout, the dialog gets a
     * warning message and validation false; otherwise an empty message and true.
     */
    public static RangeLimitInputDialogFragment createCopiesDialog(
            Context context,
            RangeLimitInputDialogFragment.OnClickListener listener,
            CopyCapability capability,
            CopySettings settings) {
        boolean validation = true;
        if (capability.validationGroup != null && capability.validationGroup.layoutCopiesValidation != null) {
            validation = capability.validationGroup.layoutCopiesValidation.validation(settings.layout);
        }
        // When numCopiesCapability is present, its copiesRange must be non-null, as it is
        // dereferenced here without a check.
        int min = capability.numCopiesCapability == null ? 1 : capability.numCopiesCapability.copiesRange.minValue;
        int max = capability.numCopiesCapability == null ? 99 : capability.numCopiesCapability.copiesRange.maxValue;
        return DialogFactory.createRangeLimitInputDialog(context,
                R.string.v1_print_item_label_copies,
                String.valueOf(settings.copies),
                validation ? "" : context.getString(R.string.remote_copy_validation_copies_layout),
                min,
                max,
                validation,
                listener);
    }

    /**
     * Builds the custom ratio dialog starting from the saved ratio, with no warning and validation
     * always true. Defaults 25 to 400 apply only when the whole enlargeReduceCapability is absent;
     * when it is present, ratioCapability and its ratioRange must be non-null or this throws.
     */
    public static RangeLimitInputDialogFragment createCustomEnlargeReduceDialog(
            Context context,
            RangeLimitInputDialogFragment.OnClickListener listener,
            CopyCapability capability,
            CopySettings settings) {
        int min = capability.enlargeReduceCapability == null ? 25 : capability.enlargeReduceCapability.ratioCapability.ratioRange.minValue;
        int max = capability.enlargeReduceCapability == null ? 400 : capability.enlargeReduceCapability.ratioCapability.ratioRange.maxValue;
        return DialogFactory.createRangeLimitInputDialog(context,
                R.string.remote_copy_enlarge_reduce_option_custom,
                String.valueOf(settings.enlargeReduce.ratio),
                "",
                min,
                max,
                true,
                listener);
    }

    /**
     * From here on, maps translate SDK setting enums to the command-layer types used by
     * createIoCopy. No map has an UnKnown key, so an unknown saved value reaches the matching
     * setter as null.
     */
    private static final Map<CopyColorMode, ColorMode> COLOR_MODE_MAP = new HashMap<>();
    static {
        COLOR_MODE_MAP.put(CopyColorMode.Color, ColorMode.Color);
        COLOR_MODE_MAP.put(CopyColorMode.Mono, ColorMode.Mono);
    }
    private static final Map<CopyRemoveBackgroundColor, Selection3> REMOVE_BACKGROUND_COLOR_MAP = new HashMap<>();
    static {
        REMOVE_BACKGROUND_COLOR_MAP.put(CopyRemoveBackgroundColor.Off, Selection3.Off);
        REMOVE_BACKGROUND_COLOR_MAP.put(CopyRemoveBackgroundColor.Low, Selection3.Low);
        REMOVE_BACKGROUND_COLOR_MAP.put(CopyRemoveBackgroundColor.Normal, Selection3.Normal);
        REMOVE_BACKGROUND_COLOR_MAP.put(CopyRemoveBackgroundColor.High, Selection3.High);
    }
    private static final Map<CopyRemoveBackgroundMono, RemoveBackgroundParams> REMOVE_BACKGROUND_MONO_MAP = new HashMap<>();
    static {
        REMOVE_BACKGROUND_MONO_MAP.put(CopyRemoveBackgroundMono.Off, RemoveBackgroundParams.Off);
        REMOVE_BACKGROUND_MONO_MAP.put(CopyRemoveBackgroundMono.Auto, RemoveBackgroundParams.Auto);
        REMOVE_BACKGROUND_MONO_MAP.put(CopyRemoveBackgroundMono.Low, RemoveBackgroundParams.Low);
        REMOVE_BACKGROUND_MONO_MAP.put(CopyRemoveBackgroundMono.Medium, RemoveBackgroundParams.Medium);
        REMOVE_BACKGROUND_MONO_MAP.put(CopyRemoveBackgroundMono.High, RemoveBackgroundParams.High);
    }
    /**
     * Fully qualified because the SDK and the command layer both define a type named CopyQuality.
     */
    private static final Map<CopyQuality, com.obvovan.mfc.phoenix.serio.types.CopyQuality> QUALITY_MAP = new HashMap<>();
    static {
        QUALITY_MAP.put(CopyQuality.Normal, com.obvovan.mfc.phoenix.serio.types.CopyQuality.Normal);
        QUALITY_MAP.put(CopyQuality.Best, com.obvovan.mfc.phoenix.serio.types.CopyQuality.Best);
    }
    private static final Map<CopyPaperType, PaperType> PAPER_TYPE_MAP = new HashMap<>();
    static {
        PAPER_TYPE_MAP.put(CopyPaperType.Plain, PaperType.Plain);
        PAPER_TYPE_MAP.put(CopyPaperType.Inkjet, PaperType.Inkjet);
        PAPER_TYPE_MAP.put(CopyPaperType.BP71, PaperType.BP71);
        PAPER_TYPE_MAP.put(CopyPaperType.Other, PaperType.Other);
    }
    private static final Map<CopyPaperSize, PaperSize> PAPER_SIZE_MAP = new HashMap<>();
    static {
        PAPER_SIZE_MAP.put(CopyPaperSize._A4, PaperSize.A4);
        PAPER_SIZE_MAP.put(CopyPaperSize._A5, PaperSize.A5);
        PAPER_SIZE_MAP.put(CopyPaperSize._letter, PaperSize.Letter);
        PAPER_SIZE_MAP.put(CopyPaperSize._4times6, PaperSize.In4x6);
    }
    private static final Map<CopyDensity, Selection5> DENSITY_MAP = new HashMap<>();
    static {
        DENSITY_MAP.put(CopyDensity.Highest, Selection5.Highest);
        DENSITY_MAP.put(CopyDensity.Higher, Selection5.Higher);
        DENSITY_MAP.put(CopyDensity.Normal, Selection5.Normal);
        DENSITY_MAP.put(CopyDensity.Lower, Selection5.Lower);
        DENSITY_MAP.put(CopyDensity.Lowest, Selection5.Lowest);
    }
    private static final Map<CopyLayout, Layout> LAYOUT_MAP = new HashMap<>();
    static {
        LAYOUT_MAP.put(CopyLayout.Normal, Layout.Normal);
        LAYOUT_MAP.put(CopyLayout.Nup_2in1, Layout.Nup2in1);
        LAYOUT_MAP.put(CopyLayout.Nup_2in1ID, Layout.Nup2in1ID);
        LAYOUT_MAP.put(CopyLayout.Nup_2in1ID_LR, Layout.Nup2in1ID_LR);
        LAYOUT_MAP.put(CopyLayout.Nup_4in1, Layout.Nup4in1);
        LAYOUT_MAP.put(CopyLayout.Nup_9in1, Layout.Nup9in1);
        LAYOUT_MAP.put(CopyLayout.Nup_16in1, Layout.Nup16in1);
        LAYOUT_MAP.put(CopyLayout.Nup_25in1, Layout.Nup25in1);
        LAYOUT_MAP.put(CopyLayout.Poster1to2x1, Layout.Poster1to2x1);
        LAYOUT_MAP.put(CopyLayout.Poster1to2x2, Layout.Poster1to2x2);
        LAYOUT_MAP.put(CopyLayout.Poster1to3x3, Layout.Poster1to3x3);
    }
    private static final Map<CopyLayoutOrientation, LayoutOrientation> LAYOUT_ORIENTATION_MAP = new HashMap<>();
    static {
        LAYOUT_ORIENTATION_MAP.put(CopyLayoutOrientation.Portrait, LayoutOrientation.Portrait);
        LAYOUT_ORIENTATION_MAP.put(CopyLayoutOrientation.Landscape, LayoutOrientation.Landscape);
    }
    private static final Map<CopyPaperSizeScale, PaperSizeScale> PAPER_SIZE_SCALE_MAP = new HashMap<>();
    static {
        PAPER_SIZE_SCALE_MAP.put(CopyPaperSizeScale.Nup_198_4times6_to_A4, PaperSizeScale._198_4times6_to_A4);
        PAPER_SIZE_SCALE_MAP.put(CopyPaperSizeScale.Nup_186_4times6_to_letter, PaperSizeScale._186_4times6_to_Letter);
        PAPER_SIZE_SCALE_MAP.put(CopyPaperSizeScale.Nup_141_A5_to_A4, PaperSizeScale._141_A5_to_A4);
        PAPER_SIZE_SCALE_MAP.put(CopyPaperSizeScale.Nup_100, PaperSizeScale._100);
        PAPER_SIZE_SCALE_MAP.put(CopyPaperSizeScale.Nup_97_letter_to_A4, PaperSizeScale._97_Letter_to_A4);
        PAPER_SIZE_SCALE_MAP.put(CopyPaperSizeScale.Nup_93_A4_to_letter, PaperSizeScale._93_A4_to_Letter);
        PAPER_SIZE_SCALE_MAP.put(CopyPaperSizeScale.Nup_83, PaperSizeScale._83);
        PAPER_SIZE_SCALE_MAP.put(CopyPaperSizeScale.Nup_69_A4_to_A5, PaperSizeScale._69_A4_to_A5);
        PAPER_SIZE_SCALE_MAP.put(CopyPaperSizeScale.Nup_47_A4_to_4times6, PaperSizeScale._47_A4_to_4times6);
        PAPER_SIZE_SCALE_MAP.put(CopyPaperSizeScale.Nup_46_letter_to_4times6, PaperSizeScale._46_Letter_to_4times6);
    }
    /**
     * Converts saved settings into the copy command, one setter per setting through the maps
     * above. The enlarge/reduce switch then sets exactly one of paper size scale, ratio or
     * fit-to-page according to the saved type.
     */
    public static IoCopy createIoCopy(CopySettings settings) {
        IoCopy ioCopy = new IoCopy();
        ioCopy.setColorMode(COLOR_MODE_MAP.get(settings.colorMode));
        RemoveBackgroundDetail detail = new RemoveBackgroundDetail();
        detail.setRemoveBackgroundMono(REMOVE_BACKGROUND_MONO_MAP.get(settings.removeBackgroundMono));
        detail.setRemoveBackgroundColor(REMOVE_BACKGROUND_COLOR_MAP.get(settings.removeBackgroundColor));
        ioCopy.setRemoveBackgroundDetail(detail);
        ioCopy.setCopyQuality(QUALITY_MAP.get(settings.quality));
        ioCopy.setNumCopies(settings.copies);
        ioCopy.setPaperType(PAPER_TYPE_MAP.get(settings.paperType));
        ioCopy.setPaperSize(PAPER_SIZE_MAP.get(settings.paperSize));
        ioCopy.setDensity(DENSITY_MAP.get(settings.density));
        ioCopy.setLayout(LAYOUT_MAP.get(settings.layout));
        ioCopy.setLayoutOrientation(LAYOUT_ORIENTATION_MAP.get(settings.layoutOrientation));
        // Switching on a null enum throws NullPointerException before any case runs, so
        // settings.enlargeReduce and its type must both be non-null; UnKnown throws a
        // RuntimeException instead.
        switch (settings.enlargeReduce.enlargeReduceType) {
            case UnKnown:
                throw new RuntimeException("unexpected enlarge/reduce type");
            case PaperSizeScale:
                ioCopy.setPaperSizeScale(PAPER_SIZE_SCALE_MAP.get(settings.enlargeReduce.paperSizeScale));
                break;
            case Ratio:
                ioCopy.setRatio(settings.enlargeReduce.ratio);
                break;
            case FitToPage:
                ioCopy.setFitToPage(true);
                break;
        }

        // The acknowledgement field is given the literal string "true".
        ioCopy.setSubCommandAckUrl("true");
        return ioCopy;
    }

    /**
     * Wraps the user's answer to a pending operation in a continue command, keyed by the operation
     * id the device reported.
     */
    public static IoContinue createIoContinue(int operationId, UserOption userChoice) {
        IoContinue ioContinue = new IoContinue();
        ioContinue.setUserChoice(userChoice);
        ioContinue.setOperationId(operationId);
        return ioContinue;
    }

    /**
     * False for null or empty, so callers treat a capability with an empty list the same as a
     * missing one.
     */
    private static <T> boolean isValidList(List<T> list) {
        if (list == null || list.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Builds settings from the device's own current values, falling back field by field to fixed
     * values where the capability or its value is missing. getSettings calls this whenever there
     * is no stored JSON or it fails to parse.
     */
    public static CopySettings createDefaultSettingsFromCapability(CopyCapability capability) {
        CopySettings settings = new CopySettings();
        if (capability.colorModeCapability != null && capability.colorModeCapability.colorMode != null) {
            settings.colorMode = capability.colorModeCapability.colorMode;
        } else {
            settings.colorMode = CopyColorMode.Color;
        }

        if (capability.removeBackgroundColorCapability != null
                && capability.removeBackgroundColorCapability.removeBackgroundColor != null) {
            settings.removeBackgroundColor = capability.removeBackgroundColorCapability.removeBackgroundColor;
        } else {
            settings.removeBackgroundColor = CopyRemoveBackgroundColor.Normal;
        }

        if (capability.removeBackgroundMonoCapability != null
                && capability.removeBackgroundMonoCapability.removeBackgroundMono != null) {
            settings.removeBackgroundMono = capability.removeBackgroundMonoCapability.removeBackgroundMono;
        } else {
            settings.removeBackgroundMono = CopyRemoveBackgroundMono.Auto;
        }

        // Copies come from the capability without a range check; with no capability the count is
        // 1.
        if (capability.numCopiesCapability != null) {
            settings.copies = capability.numCopiesCapability.copies;
        } else {
            settings.copies = 1;
        }

        if (capability.qualityCapability != null && capability.qualityCapability.quality != null) {
            settings.quality = capability.qualityCapability.quality;
        } else {
            settings.quality = CopyQuality.Normal;
        }

        if (capability.paperTypeCapability != null && capability.paperTypeCapability.paperType != null) {
            settings.paperType = capability.paperTypeCapability.paperType;
        } else {
            settings.paperType = CopyPaperType.Plain;
        }

        // The fallback paper size here is _A5, while getPaperSizeById falls back to _A4.
        if (capability.paperSizeCapability != null && capability.paperSizeCapability.paperSize != null) {
            settings.paperSize = capability.paperSizeCapability.paperSize;
        } else {
            settings.paperSize = CopyPaperSize._A5;
        }

        // The enlarge/reduce value is taken as it stands from the capability; a fresh
        // CopyEnlargeReduce is used only when the capability is absent.
        if (capability.enlargeReduceCapability != null) {
            settings.enlargeReduce = capability.enlargeReduceCapability.enlargeReduce;
        } else {
            settings.enlargeReduce = new CopyEnlargeReduce();
        }

        if (capability.densityCapability != null && capability.densityCapability.density != null) {
            settings.density = capability.densityCapability.density;
        } else {
            settings.density = CopyDensity.Normal;
        }

        // layout and layoutEx are filled independently here, while updateSettings keeps layout and
        // layoutOrientation derived from layoutEx.
        if (capability.layoutCapability != null && capability.layoutCapability.layout != null) {
            settings.layout = capability.layoutCapability.layout;
        } else {
            settings.layout = CopyLayout.Normal;
        }

        if (capability.layoutExCapability != null && capability.layoutExCapability.layoutEx != null) {
            settings.layoutEx = capability.layoutExCapability.layoutEx;
        } else {
            settings.layoutEx = CopyLayoutEx.Normal;
        }

        if (capability.layoutOrientationCapability != null && capability.layoutOrientationCapability.layoutOrientation != null) {
            settings.layoutOrientation = capability.layoutOrientationCapability.layoutOrientation;
        } else {
            settings.layoutOrientation = CopyLayoutOrientation.Portrait;
        }

        return settings;
    }

    /**
     * Once settings have been saved, the stored JSON wins and the capability is used only when
     * nothing is stored or the JSON does not parse, so a different device's capability does not
     * reset saved values. Mode 0 is Context.MODE_PRIVATE.
     */
    public static CopySettings getSettings(Context context, CopyCapability capability) {
        SharedPreferences prefs = context.getSharedPreferences(REMOTE_COPY_SETTINGS_PREF_NAME, 0);
        String json = prefs.getString(REMOTE_COPY_SETTINGS_PREF_KEY, "");
        if (TextUtils.isEmpty(json)) {
            return createDefaultSettingsFromCapability(capability);
        } else {
            Gson gson = new Gson();
            try {
                return gson.fromJson(json, CopySettings.class);
            } catch (JsonSyntaxException e) {
                return createDefaultSettingsFromCapability(capability);
            }
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * following getSettings already sees the new JSON.
     */
    public static void saveSettings(Context context, CopySettings settings) {
        Gson gson = new Gson();
        String json = gson.toJson(settings);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        SharedPreferences.Editor prefsEditor = context
                .getSharedPreferences(REMOTE_COPY_SETTINGS_PREF_NAME, 0)
                .edit();
        prefsEditor.putString(REMOTE_COPY_SETTINGS_PREF_KEY, json);
        prefsEditor.apply();
    }

    /**
     * Clears every key in this preferences file, so the next getSettings rebuilds settings from
     * the capability.
     */
    public static void clearSettings(Context context) {
        SharedPreferences.Editor prefsEditor = context
                .getSharedPreferences(REMOTE_COPY_SETTINGS_PREF_NAME, 0)
                .edit();
        prefsEditor.clear();
        prefsEditor.apply();
    }

    /**
     * Applies a tapped option row to settings, which are changed in place so the caller's object
     * also sees the change, then persists them. The option's category picks the setting and its id
     * the value, using the reverse lookups, each of which has a fallback for unmatched ids.
     */
    public static void updateSettings(Context context, CopySettings settings, RemoteCopyOption option) {
        int category = option.category;
        int id = option.id;
        switch (category) {
            case ID_COLOR_MODE_SUB:
                settings.colorMode = getColorModeById(id);
                break;
            case ID_REMOVE_BACKGROUND_COLOR_SUB:
                settings.removeBackgroundColor = getRemoveBackgroundColorById(id);
                break;
            case ID_REMOVE_BACKGROUND_MONO_SUB:
                settings.removeBackgroundMono = getRemoveBackgroundMonoById(id);
                break;
            case ID_QUALITY:
                settings.quality = getQualityById(id);
                break;
            case ID_PAPER_TYPE:
                settings.paperType = getPaperTypeById(id);
                break;
            case ID_PAPER_SIZE:
                settings.paperSize = getPaperSizeById(id);
                break;
            // layout and orientation are derived from the chosen variant so the three fields stay
            // consistent; createIoCopy sends layout and orientation, not layoutEx.
            case ID_PAGE_LAYOUT:
                settings.layoutEx = getLayoutById(id);
                settings.layout = settings.layoutEx.layout;
                settings.layoutOrientation = settings.layoutEx.orientation;
                break;
            case ID_DENSITY:
                settings.density = getDensityById(id);
                break;
            case ID_ENLARGE_REDUCE:
                // A fresh object replaces the old one, so a previous scale or ratio is not carried
                // into the new choice.
                CopyEnlargeReduce copyEnlargeReduce = new CopyEnlargeReduce();
                switch (id) {
                    case ID_ENLARGE_REDUCE_CUSTOM_SUB:
                        copyEnlargeReduce.enlargeReduceType = CopyEnlargeReduceType.Ratio;
                        // The value must be non-empty and digits only, which rejects "-5" or
                        // "1.5"; otherwise ratio keeps the fresh object's initial value. A digit
                        // string beyond int range such as "3000000000" makes parseInt throw
                        // NumberFormatException.
                        if (!TextUtils.isEmpty(option.value)
                                && TextUtils.isDigitsOnly(option.value)) {
                            copyEnlargeReduce.ratio = Integer.parseInt(option.value);
                        }
                        copyEnlargeReduce.fitToPage = false;
                        break;
                    case ID_ENLARGE_REDUCE_FIT_TO_PAGE_SUB:
                        copyEnlargeReduce.fitToPage = true;
                        copyEnlargeReduce.enlargeReduceType = CopyEnlargeReduceType.FitToPage;
                        break;
                    // Any id other than custom and fit-to-page is treated as a scale id; an
                    // unmatched id becomes Nup_100.
                    default:
                        copyEnlargeReduce.enlargeReduceType = CopyEnlargeReduceType.PaperSizeScale;
                        copyEnlargeReduce.paperSizeScale = getPaperSizeScaleById(id);
                        copyEnlargeReduce.fitToPage = false;
                        break;
                }
                settings.enlargeReduce = copyEnlargeReduce;
                break;
        }

        // Settings are saved even when the category matched no case, as with ID_COPIES, in which
        // case nothing changed.
        saveSettings(context, settings);
    }

    /**
     * The string getters below share one rule: a value with no label mapping, such as an UnKnown,
     * gives UNKNOWN_OPTION instead of throwing.
     */
    private static final String getColorMonoString(@Nonnull Context context, CopyColorMode colorMode) {
        if (!COLOR_MONO_STRING_ID_MAP.containsKey(colorMode)) {
            return UNKNOWN_OPTION;
        }
        return context.getString(COLOR_MONO_STRING_ID_MAP.get(colorMode));
    }
    private static final String getRemoveBackgroundColorString(@Nonnull Context context, CopyRemoveBackgroundColor removeBackgroundColor) {
        if (!REMOVE_BACKGROUND_COLOR_STRING_ID_MAP.containsKey(removeBackgroundColor)) {
            return UNKNOWN_OPTION;
        }
        return context.getString(REMOVE_BACKGROUND_COLOR_STRING_ID_MAP.get(removeBackgroundColor));
    }
    private static final String getRemoveBackgroundMonoString(@Nonnull Context context, CopyRemoveBackgroundMono removeBackgroundMono) {
        if (!REMOVE_BACKGROUND_MONO_STRING_ID_MAP.containsKey(removeBackgroundMono)) {
            return UNKNOWN_OPTION;
        }
        return context.getString(REMOVE_BACKGROUND_MONO_STRING_ID_MAP.get(removeBackgroundMono));
    }
    private static final String getQualityString(@Nonnull Context context, CopyQuality quality) {
        if (!QUALITY_STRING_ID_MAP.containsKey(quality)) {
            return UNKNOWN_OPTION;
        }
        return context.getString(QUALITY_STRING_ID_MAP.get(quality));
    }
    private static final String getPaperTypeString(@Nonnull Context context, CopyPaperType paperType) {
        if (!PAPER_TYPE_STRING_ID_MAP.containsKey(paperType)) {
            return UNKNOWN_OPTION;
        }
        return context.getString(PAPER_TYPE_STRING_ID_MAP.get(paperType));
    }
    /**
     * Labels the saved enlarge/reduce choice for the menu row. A scale with a positive ratio shows
     * the number; a scale with zero or negative ratio shows from and to paper size names joined by
     * the separator; Ratio shows the custom number; FitToPage shows the fit-to-page title.
     */
    private static final String getEnlargeReduceString(Context context, CopyEnlargeReduce copyEnlargeReduce) {
        switch (copyEnlargeReduce.enlargeReduceType) {
            case UnKnown:
                throw new RuntimeException("unexpected enlarge/reduce type");
            case PaperSizeScale:
                if (copyEnlargeReduce.paperSizeScale.getRatio() > 0) {
                    return String.valueOf(copyEnlargeReduce.paperSizeScale.getRatio());
                }
                return String.format("%s%s%s",
                        getPaperSizeString(context, copyEnlargeReduce.paperSizeScale.getFrom()),
                        context.getString(ENLARGE_REDUCE_SPERATOR),
                        getPaperSizeString(context, copyEnlargeReduce.paperSizeScale.getTo()));
            case Ratio:
                return String.valueOf(copyEnlargeReduce.ratio);
            case FitToPage:
                return context.getString(TITLE_ENLARGE_REDUCE_FIT_TO_PAGE);
        }
        // Reached only for a type that none of the cases names; a null type throws
        // NullPointerException at the switch instead.
        throw new RuntimeException("unexpected pattern");
    }
    private static final String getPaperSizeString(@Nonnull Context context, CopyPaperSize paperSize) {
        if (!PAPER_SIZE_STRING_ID_MAP.containsKey(paperSize)) {
            return UNKNOWN_OPTION;
        }
        return context.getString(PAPER_SIZE_STRING_ID_MAP.get(paperSize));
    }
    private static final String getDensityString(@Nonnull Context context, CopyDensity density) {
        if (!DENSITY_STRING_ID.containsKey(density)) {
            return UNKNOWN_OPTION;
        }
        return context.getString(DENSITY_STRING_ID.get(density));
    }
    /**
     * Both the base layout and the orientation must have labels, or the result is UNKNOWN_OPTION.
     * Landscape gets the orientation label in parentheses after the layout label; portrait gets
     * the layout label alone, matching the titles built in createPageLayoutOptions.
     */
    private static final String getPageLayoutString(@Nonnull Context context, CopyLayoutEx layoutEx) {
        if (!(PAGE_LAYOUT_STRING_ID_MAP.containsKey(layoutEx.layout)
                && PAGE_LAYOUT_ORIENTATION_STRING_ID_MAP.containsKey(layoutEx.orientation))) {
            return UNKNOWN_OPTION;
        }
        int layoutTextID = PAGE_LAYOUT_STRING_ID_MAP.get(layoutEx.layout);
        int orientationTextID = PAGE_LAYOUT_ORIENTATION_STRING_ID_MAP.get(layoutEx.orientation);
        if (layoutEx.orientation == CopyLayoutOrientation.Landscape) {
            return String.format("%s%s%s%s", context.getString(layoutTextID), "(", context.getString(orientationTextID), ")");
        } else {
            return context.getString(layoutTextID);
        }
    }

    /**
     * Removes the stored capability XML in the settings directory if it exists. A missing file is
     * a no-op, and the boolean returned by delete is not checked.
     */
    public static void deleteLocalCopyCapabilityXML() {
        File capabilityXMLFile = new File(TheDir.Settings.getDir(), "RemoteCopyCapability.xml");
        if (capabilityXMLFile.exists()) {
            capabilityXMLFile.delete();
        }
    }

}
