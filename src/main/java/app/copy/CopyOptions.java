/*
 * Turns a device's copy capabilities and the user's saved copy settings into option lists,
 * dialogs, warning text, persisted JSON and a copy command. The static initializer fills lookup
 * tables once at class load. They map each setting enum to a numeric option code, a string
 * resource label, an icon and the matching command enum. loadSettings reads JSON from
 * SharedPreferences, or falls back to defaultSettings built from the capability. The build methods
 * then produce CopyOptionItem lists whose selected and enabled flags come from those settings and
 * the capability's validation group. applyOption maps a picked item's group and id back through
 * the reverse lookups, updates the settings and saves them, and createCopyCommand converts the
 * finished settings into an IoCopy.
 */
package app.copy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.NumberInputDialog;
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
import com.obvovan.sdk.remotecopy.capability.CopyLayoutExCapability;
import com.obvovan.sdk.remotecopy.capability.CopyNumCopiesCapability;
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
import com.obvovan.sdk.remotecopy.validation.CopyLayoutAndEnlargeReduceValidation;
import com.obvovan.sdk.remotecopy.validation.CopyLayoutAndNumCopiesValidation;
import com.obvovan.sdk.remotecopy.validation.CopyLayoutAndPaperSizeValidation;
import com.obvovan.sdk.remotecopy.validation.CopyValidationGroup;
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
 * Every member is static, so callers use the class through its name and share the one set of
 * lookup tables filled below.
 */
public class CopyOptions {
    // Entry that groups the color mode and remove background options
    public final static int OPTION_COLOR_SETTINGS = 1;

    /**
     * Copies has no list of choices here; its value is edited through createCopiesDialog and
     * summarised by buildOptionItems as the plain number.
     */
    public final static int OPTION_COPIES = 2;

    public static final int OPTION_QUALITY = 3;

    public final static int OPTION_PAPER_TYPE = 4;

    // Entry that groups the paper size, enlarge/reduce, density and layout options
    public final static int OPTION_ADVANCED_SETTINGS = 5;

    /**
     * Sub-option codes follow the pattern parent code times 100 plus an index, so 101 to 103 sit
     * under OPTION_COLOR_SETTINGS (1) and 501 to 504 under OPTION_ADVANCED_SETTINGS (5).
     */
    public static final int OPTION_COLOR_MODE = 101;

    public final static int OPTION_REMOVE_BACKGROUND_COLOR = 102;

    public final static int OPTION_REMOVE_BACKGROUND_MONO = 103;

    public static final int OPTION_PAPER_SIZE = 501;

    public final static int OPTION_ENLARGE_REDUCE = 502;

    public static final int OPTION_DENSITY = 503;

    public static final int OPTION_PRINT_LAYOUT = 504;

    /**
     * Value codes extend the same pattern one level down: quality choices are 3xx under
     * OPTION_QUALITY (3), and paper type choices are 4xx under OPTION_PAPER_TYPE (4). These become
     * CopyOptionItem.id values that applyOption later maps back to enums.
     */
    public static final int VALUE_NORMAL = 301;

    public static final int VALUE_BEST = 302;

    public static final int VALUE_PLAIN = 401;

    public static final int VALUE_INKJET = 402;

    public static final int VALUE_BRPAPERBP71 = 403;

    public static final int VALUE_OTHER = 404;

    /**
     * Paper size choices use 501xx because they sit under OPTION_PAPER_SIZE (501); the A4 example
     * is 501 * 100 + 2 = 50102.
     */
    public static final int VALUE_LETTER = 50101;

    public static final int VALUE_A4 = 50102;

    public static final int VALUE_A5 = 50103;

    public static final int VALUE_4TIMES6 = 50104;

    /**
     * Enlarge/reduce choices use 502xx. Most map to a CopyPaperSizeScale through
     * paperSizeScaleCodes, but VALUE_FIT_TO_PAGE and VALUE_RATIO have no table entry and are
     * handled by their own branches in applyOption.
     */
    public static final int VALUE_100_PERCENT = 50201;

    public static final int VALUE_198_PERCENT_4TIMES6_A4 = 50202;

    public static final int VALUE_186_PERCENT_4TIMES6_LETTER = 50203;

    public static final int VALUE_141_PERCENT_A5_A4 = 50204;

    public static final int VALUE_97_PERCENT_LETTER_A4 = 50205;

    public static final int VALUE_93_PERCENT_A4_LETTER = 50206;

    public static final int VALUE_83_PERCENT = 50207;

    public static final int VALUE_69_PERCENT_A4_A5 = 50208;

    public static final int VALUE_47_PERCENT_A4_4TIMES6 = 50209;

    public static final int VALUE_46_PERCENT_LETTER_4TIMES6 = 50210;

    public static final int VALUE_FIT_TO_PAGE = 50211;

    public static final int VALUE_RATIO = 50212;

    /**
     * Density choices use 503xx under OPTION_DENSITY (503), ordered from highest to lowest.
     */
    public static final int VALUE_HIGHEST = 50301;

    public static final int VALUE_HIGHER = 50302;

    public static final int VALUE_NORMAL_LEVEL = 50303;

    public static final int VALUE_LOWER = 50304;

    public static final int VALUE_LOWEST = 50305;

    /**
     * Layout choices use 504xx under OPTION_PRINT_LAYOUT (504); each one stands for a
     * CopyLayoutEx, which bundles a layout with an orientation.
     */
    public static final int VALUE_1IN1 = 50401;

    public static final int VALUE_2IN1 = 50402;

    public static final int VALUE_2IN1_HORIZONTAL = 50403;

    public static final int VALUE_2IN1_ID = 50404;

    public static final int VALUE_2IN1_ID_LR = 50405;

    public static final int VALUE_4IN1 = 50406;

    public static final int VALUE_4IN1_HORIZONTAL = 50407;

    public static final int VALUE_POSTER1TO9 = 50408;

    /**
     * Orientation choices use 505xx; they are mapped in layoutOrientationCodes.
     */
    public static final int VALUE_PORTRAIT = 50501;

    public static final int VALUE_LANDSCAPE = 50502;

    /**
     * Full title resource for each option code. optionLabelId returns -1 for a missing code, but
     * buildOptionItems unboxes the lookup directly, so every id passed to it needs an entry here.
     */
    private final static Map<Integer, Integer> optionLabelIds = new HashMap<>();

    private final static Map<Integer, Integer> shortLabelIds = new HashMap<>();

    /**
     * The label tables map a setting enum to a string resource id. The private label helpers check
     * containsKey and return "unknown_option" on a miss, while the build methods call get and
     * unbox, so a listed enum without an entry fails there.
     */
    private final static Map<CopyColorMode, Integer> colorModeLabels = new HashMap<>();

    private final static Map<CopyRemoveBackgroundColor, Integer> removeBackgroundColorLabels = new HashMap<>();

    private final static Map<CopyRemoveBackgroundMono, Integer> removeBackgroundMonoLabels = new HashMap<>();

    private final static Map<CopyQuality, Integer> qualityLabels = new HashMap<>();

    private final static Map<CopyPaperType, Integer> paperTypeLabels = new HashMap<>();

    private final static Map<CopyPaperSize, Integer> paperSizeLabels = new HashMap<>();

    private final static Map<CopyDensity, Integer> densityLabels = new HashMap<>();

    private final static Map<CopyLayout, Integer> layoutLabels = new HashMap<>();

    private final static Map<CopyLayoutOrientation, Integer> layoutOrientationLabels = new HashMap<>();

    /**
     * The code tables give each enum the numeric id stored in CopyOptionItem.id. The to* helpers
     * search them in reverse, so within one table every code must be unique for the reverse lookup
     * to be unambiguous.
     */
    private final static Map<CopyColorMode, Integer> colorModeCodes = new HashMap<>();

    private final static Map<CopyRemoveBackgroundColor, Integer> removeBackgroundColorCodes = new HashMap<>();

    private final static Map<CopyRemoveBackgroundMono, Integer> removeBackgroundMonoCodes = new HashMap<>();

    private final static Map<CopyQuality, Integer> qualityCodes = new HashMap<>();

    private final static Map<CopyPaperType, Integer> paperTypeCodes = new HashMap<>();

    private final static Map<CopyPaperSize, Integer> paperSizeCodes = new HashMap<>();

    private final static Map<CopyLayoutEx, Integer> layoutExCodes = new HashMap<>();

    private final static Map<CopyLayoutOrientation, Integer> layoutOrientationCodes = new HashMap<>();

    private final static Map<CopyDensity, Integer> densityCodes = new HashMap<>();

    private final static Map<CopyPaperSizeScale, Integer> paperSizeScaleCodes = new HashMap<>();

    /**
     * Drawable ids shown next to density and layout choices; buildDensityOptions and
     * buildLayoutOptions unbox these, so each offered value needs an icon.
     */
    private final static Map<CopyDensity, Integer> densityIconIds = new HashMap<>();

    private final static Map<CopyLayoutEx, Integer> layoutExIconIds = new HashMap<>();

    /**
     * The value tables convert a setting enum into the enum that the command types take.
     * createCopyCommand passes the get result straight to the setters, so a setting with no entry
     * reaches IoCopy as null.
     */
    private final static Map<CopyColorMode, ColorMode> colorModeValues = new HashMap<>();

    private final static Map<CopyRemoveBackgroundColor, Selection3> removeBackgroundColorValues = new HashMap<>();

    private final static Map<CopyRemoveBackgroundMono, RemoveBackgroundParams> removeBackgroundMonoValues = new HashMap<>();

    private final static Map<CopyQuality, com.obvovan.mfc.phoenix.serio.types.CopyQuality> qualityValues = new HashMap<>();

    private final static Map<CopyPaperType, PaperType> paperTypeValues = new HashMap<>();

    private final static Map<CopyPaperSize, PaperSize> paperSizeValues = new HashMap<>();

    private final static Map<CopyDensity, Selection5> densityValues = new HashMap<>();

    private final static Map<CopyLayout, Layout> layoutValues = new HashMap<>();

    private final static Map<CopyLayoutOrientation, LayoutOrientation> layoutOrientationValues = new HashMap<>();

    private final static Map<CopyPaperSizeScale, PaperSizeScale> paperSizeScaleValues = new HashMap<>();

    /**
     * The lists below are fixed id sets for buildOptionItems; their order is the order of the
     * produced rows, and ids whose capability is missing are dropped from the result.
     */
    public final static List<Integer> primaryOptionCodes = Arrays.asList(OPTION_COLOR_SETTINGS, OPTION_COPIES, OPTION_QUALITY, OPTION_PAPER_TYPE, OPTION_ADVANCED_SETTINGS);

    public final static List<Integer> colorOptionCodes = Arrays.asList(OPTION_COLOR_MODE);

    public final static List<Integer> removeBackgroundOptionCodes = Arrays.asList(OPTION_REMOVE_BACKGROUND_COLOR, OPTION_REMOVE_BACKGROUND_MONO);

    public final static List<Integer> advancedOptionCodes = Arrays.asList(OPTION_PAPER_SIZE, OPTION_ENLARGE_REDUCE, OPTION_DENSITY, OPTION_PRINT_LAYOUT);

    static {
        // These puts run once when the class loads, before any static method can read the maps, so
        // no method needs its own initialization check.
        optionLabelIds.put(OPTION_COLOR_SETTINGS, R.string.title_color_remove_background);
        optionLabelIds.put(OPTION_COLOR_MODE, R.string.title_color_remove_background);
        optionLabelIds.put(OPTION_REMOVE_BACKGROUND_COLOR, R.string.title_remove_background_color);
        optionLabelIds.put(OPTION_REMOVE_BACKGROUND_MONO, R.string.title_removebackground);
        optionLabelIds.put(OPTION_COPIES, R.string.title_copies_option);
        optionLabelIds.put(OPTION_QUALITY, R.string.title_quality_option);
        optionLabelIds.put(OPTION_PAPER_TYPE, R.string.title_papertype_option);
        optionLabelIds.put(OPTION_ADVANCED_SETTINGS, 2131624794);
        optionLabelIds.put(OPTION_PAPER_SIZE, R.string.title_papersize_option);
        optionLabelIds.put(OPTION_ENLARGE_REDUCE, R.string.title_enlarge_reduce);
        optionLabelIds.put(OPTION_DENSITY, R.string.title_density_option);
        optionLabelIds.put(OPTION_PRINT_LAYOUT, R.string.title_print_layout);

        // Short titles mirror optionLabelIds key for key, so every option code has both a full and
        // a short title entry.
        shortLabelIds.put(OPTION_COLOR_SETTINGS, R.string.color_remove_background_short_title);
        shortLabelIds.put(OPTION_COLOR_MODE, R.string.color_remove_background_short_title);
        shortLabelIds.put(OPTION_REMOVE_BACKGROUND_COLOR, R.string.title_remove_background_color);
        shortLabelIds.put(OPTION_REMOVE_BACKGROUND_MONO, R.string.title_removebackground);
        shortLabelIds.put(OPTION_COPIES, R.string.title_copies_option);
        shortLabelIds.put(OPTION_QUALITY, R.string.title_quality_option);
        shortLabelIds.put(OPTION_PAPER_TYPE, R.string.title_papertype_option);
        shortLabelIds.put(OPTION_ADVANCED_SETTINGS, 2131624794);
        shortLabelIds.put(OPTION_PAPER_SIZE, R.string.title_papersize_option);
        shortLabelIds.put(OPTION_ENLARGE_REDUCE, R.string.title_enlarge_reduce);
        shortLabelIds.put(OPTION_DENSITY, R.string.title_density_option);
        shortLabelIds.put(OPTION_PRINT_LAYOUT, R.string.title_print_layout);

        colorModeLabels.put(CopyColorMode.Color, R.string.color_auto);
        colorModeLabels.put(CopyColorMode.Mono, R.string.mono);

        removeBackgroundColorLabels.put(CopyRemoveBackgroundColor.Off, R.string.off);
        removeBackgroundColorLabels.put(CopyRemoveBackgroundColor.Low, R.string.low);
        // Normal background removal for colour and Medium for mono share one resource, so both
        // show the same text.
        removeBackgroundColorLabels.put(CopyRemoveBackgroundColor.Normal, R.string.nor);
        removeBackgroundColorLabels.put(CopyRemoveBackgroundColor.High, R.string.high);

        removeBackgroundMonoLabels.put(CopyRemoveBackgroundMono.Off, R.string.off);
        removeBackgroundMonoLabels.put(CopyRemoveBackgroundMono.Auto, R.string.auto);
        removeBackgroundMonoLabels.put(CopyRemoveBackgroundMono.Low, R.string.low);
        removeBackgroundMonoLabels.put(CopyRemoveBackgroundMono.Medium, R.string.nor);
        removeBackgroundMonoLabels.put(CopyRemoveBackgroundMono.High, R.string.high);

        qualityLabels.put(CopyQuality.Best, R.string.title_quality_best);
        qualityLabels.put(CopyQuality.Normal, R.string.Normal);

        paperTypeLabels.put(CopyPaperType.Plain, R.string.plain_option);
        paperTypeLabels.put(CopyPaperType.Inkjet, R.string.inkjet_option);
        paperTypeLabels.put(CopyPaperType.BP71, R.string.brpaper_bp71_option);
        paperTypeLabels.put(CopyPaperType.Other, R.string.other);

        paperSizeLabels.put(CopyPaperSize._A4, R.string.a4_plain);
        paperSizeLabels.put(CopyPaperSize._letter, R.string.letter_plain);
        paperSizeLabels.put(CopyPaperSize._A5, R.string.paper_size_a5);
        paperSizeLabels.put(CopyPaperSize._4times6, R.string.a4_photo);

        densityLabels.put(CopyDensity.Highest, R.string.hightest_option);
        densityLabels.put(CopyDensity.Higher, R.string.higher_option);
        densityLabels.put(CopyDensity.Normal, R.string.normal_option);
        densityLabels.put(CopyDensity.Lower, R.string.lower_option);
        densityLabels.put(CopyDensity.Lowest, R.string.lowest_option);

        // Layout labels are keyed by CopyLayout rather than CopyLayoutEx; layoutExLabel and
        // buildLayoutOptions add the orientation text themselves for landscape entries.
        layoutLabels.put(CopyLayout.Normal, 2131624773);
        layoutLabels.put(CopyLayout.Nup_2in1, R.string.n_up_2in1);
        layoutLabels.put(CopyLayout.Nup_2in1ID, R.string.n_up_2in1id);
        layoutLabels.put(CopyLayout.Nup_2in1ID_LR, R.string.n_up_2in1id_lr);
        layoutLabels.put(CopyLayout.Nup_4in1, R.string.n_up_4in1);
        layoutLabels.put(CopyLayout.Nup_9in1, R.string.n_up_9in1);
        layoutLabels.put(CopyLayout.Nup_16in1, R.string.n_up_16in1);
        layoutLabels.put(CopyLayout.Nup_25in1, R.string.n_up_25in1);
        layoutLabels.put(CopyLayout.Poster1to2x1, R.string.poster_2x1);
        layoutLabels.put(CopyLayout.Poster1to2x2, R.string.poster_2x2);
        layoutLabels.put(CopyLayout.Poster1to3x3, R.string.poster_3x3);

        layoutOrientationLabels.put(CopyLayoutOrientation.Portrait, R.string.portrait_option);
        layoutOrientationLabels.put(CopyLayoutOrientation.Landscape, R.string.landscape_option);

        // Colour and background-removal codes follow the same parent-times-100 pattern as the
        // named constants, for example 102 * 100 + 3 = 10203 for Normal colour background removal.
        colorModeCodes.put(CopyColorMode.Color, 10101);
        colorModeCodes.put(CopyColorMode.Mono, 10102);

        removeBackgroundColorCodes.put(CopyRemoveBackgroundColor.Off, 10201);
        removeBackgroundColorCodes.put(CopyRemoveBackgroundColor.Low, 10202);
        removeBackgroundColorCodes.put(CopyRemoveBackgroundColor.Normal, 10203);
        removeBackgroundColorCodes.put(CopyRemoveBackgroundColor.High, 10204);

        removeBackgroundMonoCodes.put(CopyRemoveBackgroundMono.Off, 10301);
        removeBackgroundMonoCodes.put(CopyRemoveBackgroundMono.Auto, 10302);
        removeBackgroundMonoCodes.put(CopyRemoveBackgroundMono.Low, 10303);
        removeBackgroundMonoCodes.put(CopyRemoveBackgroundMono.Medium, 10304);
        removeBackgroundMonoCodes.put(CopyRemoveBackgroundMono.High, 10305);

        qualityCodes.put(CopyQuality.Best, VALUE_BEST);
        qualityCodes.put(CopyQuality.Normal, VALUE_NORMAL);

        paperTypeCodes.put(CopyPaperType.Plain, VALUE_PLAIN);
        paperTypeCodes.put(CopyPaperType.Inkjet, VALUE_INKJET);
        paperTypeCodes.put(CopyPaperType.BP71, VALUE_BRPAPERBP71);
        paperTypeCodes.put(CopyPaperType.Other, VALUE_OTHER);

        paperSizeCodes.put(CopyPaperSize._A4, VALUE_A4);
        paperSizeCodes.put(CopyPaperSize._letter, VALUE_LETTER);
        paperSizeCodes.put(CopyPaperSize._A5, VALUE_A5);
        paperSizeCodes.put(CopyPaperSize._4times6, VALUE_4TIMES6);

        // Only eight CopyLayoutEx values have codes, against eleven CopyLayout labels; toLayoutEx
        // returns Normal for any code not listed here.
        layoutExCodes.put(CopyLayoutEx.Normal, VALUE_1IN1);
        layoutExCodes.put(CopyLayoutEx.Nup_2in1, VALUE_2IN1);
        layoutExCodes.put(CopyLayoutEx.Nup_2in1_L, VALUE_2IN1_HORIZONTAL);
        layoutExCodes.put(CopyLayoutEx.Nup_2in1ID, VALUE_2IN1_ID);
        layoutExCodes.put(CopyLayoutEx.Nup_2in1ID_LR, VALUE_2IN1_ID_LR);
        layoutExCodes.put(CopyLayoutEx.Nup_4in1, VALUE_4IN1);
        layoutExCodes.put(CopyLayoutEx.Nup_4in1_L, VALUE_4IN1_HORIZONTAL);
        layoutExCodes.put(CopyLayoutEx.Poster1to3x3, VALUE_POSTER1TO9);

        layoutOrientationCodes.put(CopyLayoutOrientation.Portrait, VALUE_PORTRAIT);
        layoutOrientationCodes.put(CopyLayoutOrientation.Landscape, VALUE_LANDSCAPE);

        densityCodes.put(CopyDensity.Highest, VALUE_HIGHEST);
        densityCodes.put(CopyDensity.Higher, VALUE_HIGHER);
        densityCodes.put(CopyDensity.Normal, VALUE_NORMAL_LEVEL);
        densityCodes.put(CopyDensity.Lower, VALUE_LOWER);
        densityCodes.put(CopyDensity.Lowest, VALUE_LOWEST);

        // Nup_100 and Nup_83 have codes even though buildPaperSizeScaleOptions never offers them;
        // a setting already holding one of them can still be converted and labelled.
        paperSizeScaleCodes.put(CopyPaperSizeScale.Nup_198_4times6_to_A4, VALUE_198_PERCENT_4TIMES6_A4);
        paperSizeScaleCodes.put(CopyPaperSizeScale.Nup_186_4times6_to_letter, VALUE_186_PERCENT_4TIMES6_LETTER);
        paperSizeScaleCodes.put(CopyPaperSizeScale.Nup_141_A5_to_A4, VALUE_141_PERCENT_A5_A4);
        paperSizeScaleCodes.put(CopyPaperSizeScale.Nup_100, VALUE_100_PERCENT);
        paperSizeScaleCodes.put(CopyPaperSizeScale.Nup_97_letter_to_A4, VALUE_97_PERCENT_LETTER_A4);
        paperSizeScaleCodes.put(CopyPaperSizeScale.Nup_93_A4_to_letter, VALUE_93_PERCENT_A4_LETTER);
        paperSizeScaleCodes.put(CopyPaperSizeScale.Nup_83, VALUE_83_PERCENT);
        paperSizeScaleCodes.put(CopyPaperSizeScale.Nup_69_A4_to_A5, VALUE_69_PERCENT_A4_A5);
        paperSizeScaleCodes.put(CopyPaperSizeScale.Nup_47_A4_to_4times6, VALUE_47_PERCENT_A4_4TIMES6);
        paperSizeScaleCodes.put(CopyPaperSizeScale.Nup_46_letter_to_4times6, VALUE_46_PERCENT_LETTER_4TIMES6);

        densityIconIds.put(CopyDensity.Highest, R.drawable.ic_copy_density_highest);
        densityIconIds.put(CopyDensity.Higher, R.drawable.ic_copy_density_higer);
        densityIconIds.put(CopyDensity.Normal, R.drawable.ic_copy_density_normal);
        densityIconIds.put(CopyDensity.Lower, R.drawable.ic_copy_density_lower);
        densityIconIds.put(CopyDensity.Lowest, R.drawable.ic_copy_density_lowest);

        layoutExIconIds.put(CopyLayoutEx.Normal, R.drawable.ic_copy_layout_1in1);
        layoutExIconIds.put(CopyLayoutEx.Nup_2in1, R.drawable.ic_copy_layout_2in1);
        layoutExIconIds.put(CopyLayoutEx.Nup_2in1_L, R.drawable.ic_copy_layout_2in1_landscape);
        layoutExIconIds.put(CopyLayoutEx.Nup_2in1ID, R.drawable.ic_copy_layout_2in1_id);
        layoutExIconIds.put(CopyLayoutEx.Nup_2in1ID_LR, R.drawable.ic_copy_layout_2in1_id_lr);
        layoutExIconIds.put(CopyLayoutEx.Nup_4in1, R.drawable.ic_copy_layout_4in1);
        layoutExIconIds.put(CopyLayoutEx.Nup_4in1_L, R.drawable.ic_copy_layout_4in1_landscape);
        layoutExIconIds.put(CopyLayoutEx.Poster1to3x3, R.drawable.ic_copy_layout_poster);

        // The value tables from here down feed createCopyCommand only; their keys match the label
        // tables, so each setting that can be shown can also be sent.
        colorModeValues.put(CopyColorMode.Color, ColorMode.Color);
        colorModeValues.put(CopyColorMode.Mono, ColorMode.Mono);

        removeBackgroundColorValues.put(CopyRemoveBackgroundColor.Off, Selection3.Off);
        removeBackgroundColorValues.put(CopyRemoveBackgroundColor.Low, Selection3.Low);
        removeBackgroundColorValues.put(CopyRemoveBackgroundColor.Normal, Selection3.Normal);
        removeBackgroundColorValues.put(CopyRemoveBackgroundColor.High, Selection3.High);

        removeBackgroundMonoValues.put(CopyRemoveBackgroundMono.Off, RemoveBackgroundParams.Off);
        removeBackgroundMonoValues.put(CopyRemoveBackgroundMono.Auto, RemoveBackgroundParams.Auto);
        removeBackgroundMonoValues.put(CopyRemoveBackgroundMono.Low, RemoveBackgroundParams.Low);
        removeBackgroundMonoValues.put(CopyRemoveBackgroundMono.Medium, RemoveBackgroundParams.Medium);
        removeBackgroundMonoValues.put(CopyRemoveBackgroundMono.High, RemoveBackgroundParams.High);

        qualityValues.put(CopyQuality.Normal, com.obvovan.mfc.phoenix.serio.types.CopyQuality.Normal);
        qualityValues.put(CopyQuality.Best, com.obvovan.mfc.phoenix.serio.types.CopyQuality.Best);

        paperTypeValues.put(CopyPaperType.Plain, PaperType.Plain);
        paperTypeValues.put(CopyPaperType.Inkjet, PaperType.Inkjet);
        paperTypeValues.put(CopyPaperType.BP71, PaperType.BP71);
        paperTypeValues.put(CopyPaperType.Other, PaperType.Other);

        paperSizeValues.put(CopyPaperSize._A4, PaperSize.A4);
        paperSizeValues.put(CopyPaperSize._A5, PaperSize.A5);
        paperSizeValues.put(CopyPaperSize._letter, PaperSize.Letter);
        paperSizeValues.put(CopyPaperSize._4times6, PaperSize.In4x6);

        densityValues.put(CopyDensity.Highest, Selection5.Highest);
        densityValues.put(CopyDensity.Higher, Selection5.Higher);
        densityValues.put(CopyDensity.Normal, Selection5.Normal);
        densityValues.put(CopyDensity.Lower, Selection5.Lower);
        densityValues.put(CopyDensity.Lowest, Selection5.Lowest);

        layoutValues.put(CopyLayout.Normal, Layout.Normal);
        layoutValues.put(CopyLayout.Nup_2in1, Layout.Nup2in1);
        layoutValues.put(CopyLayout.Nup_2in1ID, Layout.Nup2in1ID);
        layoutValues.put(CopyLayout.Nup_2in1ID_LR, Layout.Nup2in1ID_LR);
        layoutValues.put(CopyLayout.Nup_4in1, Layout.Nup4in1);
        layoutValues.put(CopyLayout.Nup_9in1, Layout.Nup9in1);
        layoutValues.put(CopyLayout.Nup_16in1, Layout.Nup16in1);
        layoutValues.put(CopyLayout.Nup_25in1, Layout.Nup25in1);
        layoutValues.put(CopyLayout.Poster1to2x1, Layout.Poster1to2x1);
        layoutValues.put(CopyLayout.Poster1to2x2, Layout.Poster1to2x2);
        layoutValues.put(CopyLayout.Poster1to3x3, Layout.Poster1to3x3);

        layoutOrientationValues.put(CopyLayoutOrientation.Portrait, LayoutOrientation.Portrait);
        layoutOrientationValues.put(CopyLayoutOrientation.Landscape, LayoutOrientation.Landscape);

        paperSizeScaleValues.put(CopyPaperSizeScale.Nup_198_4times6_to_A4, PaperSizeScale._198_4times6_to_A4);
        paperSizeScaleValues.put(CopyPaperSizeScale.Nup_186_4times6_to_letter, PaperSizeScale._186_4times6_to_Letter);
        paperSizeScaleValues.put(CopyPaperSizeScale.Nup_141_A5_to_A4, PaperSizeScale._141_A5_to_A4);
        paperSizeScaleValues.put(CopyPaperSizeScale.Nup_100, PaperSizeScale._100);
        paperSizeScaleValues.put(CopyPaperSizeScale.Nup_97_letter_to_A4, PaperSizeScale._97_Letter_to_A4);
        paperSizeScaleValues.put(CopyPaperSizeScale.Nup_93_A4_to_letter, PaperSizeScale._93_A4_to_Letter);
        paperSizeScaleValues.put(CopyPaperSizeScale.Nup_83, PaperSizeScale._83);
        paperSizeScaleValues.put(CopyPaperSizeScale.Nup_69_A4_to_A5, PaperSizeScale._69_A4_to_A5);
        paperSizeScaleValues.put(CopyPaperSizeScale.Nup_47_A4_to_4times6, PaperSizeScale._47_A4_to_4times6);
        paperSizeScaleValues.put(CopyPaperSizeScale.Nup_46_letter_to_4times6, PaperSizeScale._46_Letter_to_4times6);
    }

    /**
     * Scans every entry and compares the unboxed code with the argument, returning the first
     * match. Codes are unique, so map iteration order does not matter. For example, 50103 gives
     * _A5, while an unknown code such as 99 falls through to _A4.
     */
    private static CopyPaperSize toPaperSize(int code) {
        for (CopyPaperSize option : paperSizeCodes.keySet()) {
            if (paperSizeCodes.get(option) == code) {
                return option;
            }
        }

        return CopyPaperSize._A4;
    }

    /**
     * Builds a warning only when paper-size validation is active and the current layout is one it
     * restricts. It then lists the device's layout choices whose layout is outside the restricted
     * set. It returns an empty string otherwise, so callers can test the result for emptiness.
     * capability.validationGroup is dereferenced without a check, and layoutExCapability is read
     * once the warning applies.
     */
    public static String layoutConflictMessage(Context context, CopyCapability capability, CopySettings settings) {
        String title = context.getString(R.string.print_layout_conflict_title);
        String content = "";

        CopyLayoutAndPaperSizeValidation validation = capability.validationGroup.layoutPaperSizeValidation;
        if (validation != null) {
            if (validation.isValid && validation.layouts.contains(settings.layout)) {
                content = context.getString(R.string.only_enable_following_layout);
                for (int index = 0; index < capability.layoutExCapability.layoutExs.size(); index++) {
                    CopyLayoutEx option = capability.layoutExCapability.layoutExs.get(index);
                    // UnKnown entries are skipped so that the text never contains the
                    // "unknown_option" fallback.
                    if (option != CopyLayoutEx.UnKnown && !capability.validationGroup.layoutPaperSizeValidation.layouts.contains(option.layout)) {
                        content += layoutExLabel(context, option);
                        // The space test compares the list index with the number of CopyLayoutEx
                        // constants minus one, not with the size of the capability list.
                        if (index < CopyLayoutEx.values().length - 1) {
                            content += " ";
                        }
                    }
                }
            }
        }

        // When no layout was restricted, content stays empty and the title alone is never
        // returned.
        if (!TextUtils.isEmpty(content)) {
            return String.format("%s%s", title, content);
        }

        return "";
    }

    /**
     * Reverse lookup over paperSizeScaleCodes. VALUE_FIT_TO_PAGE and VALUE_RATIO are absent there,
     * so they would fall through to Nup_100; applyOption intercepts them before this is reached.
     */
    private static CopyPaperSizeScale toPaperSizeScale(int code) {
        for (CopyPaperSizeScale option : paperSizeScaleCodes.keySet()) {
            if (paperSizeScaleCodes.get(option) == code) {
                return option;
            }
        }

        return CopyPaperSizeScale.Nup_100;
    }

    /**
     * containsKey is false for null and for UnKnown, so both give the literal "unknown_option"
     * instead of a resource lookup.
     */
    private static final String paperSizeLabel(@Nonnull Context context, CopyPaperSize option) {
        return paperSizeLabels.containsKey(option) ? context.getString(paperSizeLabels.get(option)) : "unknown_option";
    }

    /**
     * Reverse lookup that falls back to Plain for any code not in paperTypeCodes, for example 400
     * or 405.
     */
    private static CopyPaperType toPaperType(int code) {
        for (CopyPaperType option : paperTypeCodes.keySet()) {
            if (paperTypeCodes.get(option) == code) {
                return option;
            }
        }

        return CopyPaperType.Plain;
    }

    private static final String paperTypeLabel(@Nonnull Context context, CopyPaperType option) {
        return paperTypeLabels.containsKey(option) ? context.getString(paperTypeLabels.get(option)) : "unknown_option";
    }

    /**
     * Reverse lookup that falls back to Normal; 302 gives Best and anything other than 301 or 302
     * gives Normal.
     */
    private static CopyQuality toQuality(int code) {
        for (CopyQuality option : qualityCodes.keySet()) {
            if (qualityCodes.get(option) == code) {
                return option;
            }
        }

        return CopyQuality.Normal;
    }

    private static final String qualityLabel(@Nonnull Context context, CopyQuality option) {
        return qualityLabels.containsKey(option) ? context.getString(qualityLabels.get(option)) : "unknown_option";
    }

    /**
     * Reverse lookup for colour background removal; unmatched codes fall back to Normal, the same
     * fallback defaultSettings uses when the capability gives none.
     */
    private static CopyRemoveBackgroundColor toRemoveBackgroundColor(int code) {
        for (CopyRemoveBackgroundColor option : removeBackgroundColorCodes.keySet()) {
            if (removeBackgroundColorCodes.get(option) == code) {
                return option;
            }
        }

        return CopyRemoveBackgroundColor.Normal;
    }

    private static final String removeBackgroundColorLabel(@Nonnull Context context, CopyRemoveBackgroundColor option) {
        return removeBackgroundColorLabels.containsKey(option) ? context.getString(removeBackgroundColorLabels.get(option)) : "unknown_option";
    }

    /**
     * Reverse lookup for mono background removal; unmatched codes fall back to Auto, matching the
     * defaultSettings fallback.
     */
    private static CopyRemoveBackgroundMono toRemoveBackgroundMono(int code) {
        for (CopyRemoveBackgroundMono option : removeBackgroundMonoCodes.keySet()) {
            if (removeBackgroundMonoCodes.get(option) == code) {
                return option;
            }
        }

        return CopyRemoveBackgroundMono.Auto;
    }

    private static final String removeBackgroundMonoLabel(@Nonnull Context context, CopyRemoveBackgroundMono option) {
        return removeBackgroundMonoLabels.containsKey(option) ? context.getString(removeBackgroundMonoLabels.get(option)) : "unknown_option";
    }

    /**
     * The preference file and key names here must match saveSettings and clearSettings. An empty
     * string means nothing has been saved yet, and malformed JSON is treated the same way: both
     * return fresh defaults. Stored JSON is returned as parsed and is not re-checked against the
     * current capability.
     */
    public static CopySettings loadSettings(Context context, CopyCapability capability) {
        SharedPreferences shared = context.getSharedPreferences("remote_copy_settings_name", Context.MODE_PRIVATE);
        String json = shared.getString("remote_copy_settings_key", "");
        if (TextUtils.isEmpty(json)) {
            return defaultSettings(capability);
        }

        Gson gson = new Gson();
        try {
            return gson.fromJson(json, CopySettings.class);
        } catch (JsonSyntaxException exception) {
            return defaultSettings(capability);
        }
    }

    /**
     * Returns -1 as a sentinel for codes without a title, instead of throwing.
     */
    public static int optionLabelId(int option) {
        return optionLabelIds.containsKey(option) ? optionLabelIds.get(option) : -1;
    }

    /**
     * Treats a null list like an empty one, so capability lists can be tested in one call before
     * iterating.
     */
    private static <T> boolean isNonEmpty(List<T> values) {
        return values != null && values.size() > 0;
    }

    /**
     * Serialises the whole settings object to one JSON string. apply() updates the in-memory
     * preferences at once and writes to disk in the background, so an immediate loadSettings
     * already sees the new value.
     */
    public static void saveSettings(Context context, CopySettings settings) {
        Gson gson = new Gson();
        String json = gson.toJson(settings);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        SharedPreferences shared = context.getSharedPreferences("remote_copy_settings_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("remote_copy_settings_key", json);
        editor.apply();
    }

    /**
     * item.group selects which setting field changes, and item.id is the value code converted back
     * to an enum. Codes that match nothing fall back to each converter's default instead of
     * failing. Groups without a branch, such as OPTION_COPIES, leave settings untouched, but the
     * settings are still saved.
     */
    public static void applyOption(Context context, CopySettings settings, CopyOptionItem item) {
        int group = item.group;
        int code = item.id;
        switch (group) {
            case OPTION_COLOR_MODE:
                settings.colorMode = toColorMode(code);
                break;
            case OPTION_REMOVE_BACKGROUND_COLOR:
                settings.removeBackgroundColor = toRemoveBackgroundColor(code);
                break;
            case OPTION_REMOVE_BACKGROUND_MONO:
                settings.removeBackgroundMono = toRemoveBackgroundMono(code);
                break;
            case OPTION_QUALITY:
                settings.quality = toQuality(code);
                break;
            case OPTION_PAPER_TYPE:
                settings.paperType = toPaperType(code);
                break;
            case OPTION_PAPER_SIZE:
                settings.paperSize = toPaperSize(code);
                break;
            // A new CopyEnlargeReduce replaces the old one instead of being edited, so fields from
            // the previous mode, such as an old scale, do not carry over.
            case OPTION_ENLARGE_REDUCE: {
                CopyEnlargeReduce enlargeReduce = new CopyEnlargeReduce();
                switch (code) {
                    // Fit-to-page sets both the flag and the type, because createCopyCommand and
                    // the labels switch on the type while validation objects also carry the flag.
                    case VALUE_FIT_TO_PAGE: {
                        enlargeReduce.fitToPage = true;
                        enlargeReduce.enlargeReduceType = CopyEnlargeReduceType.FitToPage;
                        break;
                    }
                    case VALUE_RATIO: {
                        enlargeReduce.enlargeReduceType = CopyEnlargeReduceType.Ratio;
                        // The ratio is taken from the item's text value only when it is non-empty
                        // and all digits. "150" becomes 150, while "" or "-5" leaves ratio at the
                        // new object's default. A digit string beyond int range makes parseInt
                        // throw NumberFormatException.
                        if (!TextUtils.isEmpty(item.value) && TextUtils.isDigitsOnly(item.value)) {
                            enlargeReduce.ratio = Integer.parseInt(item.value);
                        }
                        enlargeReduce.fitToPage = false;
                        break;
                    }
                    // Every other code is treated as a preset scale; a code that matches no scale
                    // becomes Nup_100 through toPaperSizeScale.
                    default: {
                        enlargeReduce.enlargeReduceType = CopyEnlargeReduceType.PaperSizeScale;
                        enlargeReduce.paperSizeScale = toPaperSizeScale(code);
                        enlargeReduce.fitToPage = false;
                        break;
                    }
                }

                settings.enlargeReduce = enlargeReduce;
                break;
            }
            case OPTION_DENSITY:
                settings.density = toDensity(code);
                break;
            case OPTION_PRINT_LAYOUT: {
                // One choice sets three fields at once, layoutEx plus the layout and orientation
                // it contains, so validation that reads settings.layout stays consistent with the
                // displayed layoutEx.
                CopyLayoutEx layoutEx = toLayoutEx(code);
                settings.layoutEx = layoutEx;
                settings.layout = layoutEx.layout;
                settings.layoutOrientation = layoutEx.orientation;
                break;
            }
            default:
                break;
        }

        saveSettings(context, settings);
    }

    /**
     * Clears every key in the settings preference file, so the next loadSettings returns
     * defaultSettings for the capability it is given.
     */
    public static void clearSettings(Context context) {
        SharedPreferences shared = context.getSharedPreferences("remote_copy_settings_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Lists the device's colour modes as selectable items, skipping Unknown. It returns an empty
     * list when the capability or its list is missing. Exactly the entry equal to
     * settings.colorMode is marked selected, and every listed mode must have code and label
     * entries because both lookups are unboxed.
     */
    public static final List<CopyOptionItem> buildColorModeOptions(Context context, CopyCapability capability, CopySettings settings) {
        List<CopyOptionItem> collection = new ArrayList<>();
        CopyColorModeCapability temp = capability.colorModeCapability;
        if (temp != null && isNonEmpty(temp.colorModes)) {
            for (CopyColorMode option : temp.colorModes) {
                if (option != CopyColorMode.Unknown) {
                    CopyOptionItem optionItem = new CopyOptionItem();
                    optionItem.id = colorModeCodes.get(option);
                    optionItem.group = OPTION_COLOR_MODE;
                    optionItem.label = context.getString(colorModeLabels.get(option));
                    if (settings.colorMode == option) {
                        optionItem.selected = true;
                    }

                    collection.add(optionItem);
                }
            }
        }

        return collection;
    }

    /**
     * Input is disabled, with an explanatory hint, when the copies validation rejects the current
     * layout. Limits default to 1..99 and are replaced by the capability's range when it is
     * present, which then must have a non-null copiesRange. The dialog starts from the current
     * copies value.
     */
    public static NumberInputDialog createCopiesDialog(Context context, NumberInputDialog.NumberInputListener listener, CopyCapability capability, CopySettings settings) {
        boolean enableValue = true;
        CopyValidationGroup validation = capability.validationGroup;
        if (validation != null && validation.layoutCopiesValidation != null) {
            enableValue = validation.layoutCopiesValidation.validation(settings.layout);
        }

        int vLowerLimit = 1;
        CopyNumCopiesCapability temp = capability.numCopiesCapability;
        if (temp != null) {
            vLowerLimit = temp.copiesRange.minValue;
        }

        int vUpperLimit = 99;
        if (temp != null) {
            vUpperLimit = temp.copiesRange.maxValue;
        }

        return DialogFactory.createNumberInputDialog(context, R.string.title_copies_option, String.valueOf(settings.copies), enableValue ? "" : context.getString(R.string.print_layout_disable_copies_range), vLowerLimit, vUpperLimit, enableValue, listener);
    }

    /**
     * Limits default to 25..400 unless the capability supplies a ratio range, and the start text
     * is the current ratio. settings.enlargeReduce must be non-null here, and the warning text is
     * always empty.
     */
    public static NumberInputDialog createRatioDialog(Context context, NumberInputDialog.NumberInputListener listener, CopyCapability capability, CopySettings settings) {
        int vLowerLimit = 25;
        int vUpperLimit = 400;
        CopyEnlargeReduceCapability temp = capability.enlargeReduceCapability;
        if (temp != null) {
            vLowerLimit = temp.ratioCapability.ratioRange.minValue;
            vUpperLimit = temp.ratioCapability.ratioRange.maxValue;
        }

        return DialogFactory.createNumberInputDialog(context, R.string.title_ratio, String.valueOf(settings.enlargeReduce.ratio), "", vLowerLimit, vUpperLimit, true, listener);
    }

    /**
     * Each field takes the capability's default when both the sub-capability and its value are
     * present, and otherwise a fixed fallback. The layout, layoutEx and orientation defaults are
     * chosen independently of one another.
     */
    public static CopySettings defaultSettings(CopyCapability capability) {
        CopySettings settings = new CopySettings();
        if (capability.colorModeCapability != null && capability.colorModeCapability.colorMode != null) {
            settings.colorMode = capability.colorModeCapability.colorMode;
        } else {
            settings.colorMode = CopyColorMode.Color;
        }

        if (capability.removeBackgroundColorCapability != null && capability.removeBackgroundColorCapability.removeBackgroundColor != null) {
            settings.removeBackgroundColor = capability.removeBackgroundColorCapability.removeBackgroundColor;
        } else {
            settings.removeBackgroundColor = CopyRemoveBackgroundColor.Normal;
        }

        if (capability.removeBackgroundMonoCapability != null && capability.removeBackgroundMonoCapability.removeBackgroundMono != null) {
            settings.removeBackgroundMono = capability.removeBackgroundMonoCapability.removeBackgroundMono;
        } else {
            settings.removeBackgroundMono = CopyRemoveBackgroundMono.Auto;
        }

        // copies is read without a null check on the value itself, so a present
        // numCopiesCapability always supplies the count.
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

        if (capability.paperSizeCapability != null && capability.paperSizeCapability.paperSize != null) {
            settings.paperSize = capability.paperSizeCapability.paperSize;
        } else {
            // The fallback paper size here is _A5, while toPaperSize falls back to _A4 for an
            // unknown code.
            settings.paperSize = CopyPaperSize._A5;
        }

        // The capability's CopyEnlargeReduce object is assigned by reference, not copied;
        // applyOption replaces rather than edits it, so the capability's object is left as it is
        // there.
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
     * Same pattern as buildColorModeOptions, plus an icon per density; UnKnown is skipped and only
     * the entry equal to settings.density is selected.
     */
    public static final List<CopyOptionItem> buildDensityOptions(Context context, CopyCapability capability, CopySettings settings) {
        List<CopyOptionItem> collection = new ArrayList<>();
        CopyDensityCapability temp = capability.densityCapability;
        if (temp != null && isNonEmpty(temp.densities)) {
            for (CopyDensity option : temp.densities) {
                if (option == CopyDensity.UnKnown) {
                    continue;
                }

                CopyOptionItem item = new CopyOptionItem();
                item.id = densityCodes.get(option);
                item.group = OPTION_DENSITY;
                item.iconId = densityIconIds.get(option);
                item.label = context.getString(densityLabels.get(option));
                if (settings.density == option) {
                    item.selected = true;
                }
                collection.add(item);
            }
        }

        return collection;
    }

    /**
     * Builds the enlarge/reduce list in a fixed order: preset scales first, then fit-to-page if
     * the device lists any fit-to-page values, then the free ratio entry if a ratio capability
     * exists. Each item's enabled flag comes from the layout/enlarge-reduce validation when the
     * capability has one, and otherwise stays true.
     */
    public static final List<CopyOptionItem> buildPaperSizeScaleOptions(Context context, CopyCapability capability, CopySettings settings) {
        List<CopyOptionItem> collection = new ArrayList<>();
        CopyEnlargeReduceCapability temp = capability.enlargeReduceCapability;
        if (temp != null) {
            CopyPaperSizeScaleCapability scaleCapability = temp.paperSizeScaleCapability;
            if (scaleCapability != null && isNonEmpty(scaleCapability.paperSizeScales)) {
                for (CopyPaperSizeScale option : scaleCapability.paperSizeScales) {
                    // Nup_100 and Nup_83 are left out of the list along with UnKnown, even when
                    // the device reports them.
                    if (option == CopyPaperSizeScale.UnKnown || option == CopyPaperSizeScale.Nup_100 || option == CopyPaperSizeScale.Nup_83) {
                        continue;
                    }

                    CopyOptionItem item = new CopyOptionItem();
                    item.id = paperSizeScaleCodes.get(option);
                    item.group = OPTION_ENLARGE_REDUCE;
                    // A negative getRatio marks a scale shown as its source and target paper sizes
                    // joined by the arrow string; any other value is shown as the bare number.
                    if (option.getRatio() < 0) {
                        item.label = String.format("%s%s%s", paperSizeLabel(context, option.getFrom()), context.getString(R.string.arrow_symbol), paperSizeLabel(context, option.getTo()));
                    } else {
                        item.label = String.valueOf(option.getRatio());
                    }

                    // Selected only when the current mode is a preset scale and it is this scale,
                    // so choosing fit-to-page or a ratio leaves every scale unselected.
                    item.selected = settings.enlargeReduce.enlargeReduceType == CopyEnlargeReduceType.PaperSizeScale && option == settings.enlargeReduce.paperSizeScale;
                    boolean enableItem = true;
                    if (capability.validationGroup != null && capability.validationGroup.layoutEnlargeReduceValidation != null) {
                        // A throwaway CopyEnlargeReduce describes this candidate so that the
                        // validator can judge it against the current layoutEx's layout without
                        // touching the settings.
                        CopyEnlargeReduce enlargeReduce = new CopyEnlargeReduce();
                        enlargeReduce.enlargeReduceType = CopyEnlargeReduceType.PaperSizeScale;
                        enlargeReduce.paperSizeScale = option;
                        enableItem = capability.validationGroup.layoutEnlargeReduceValidation.validation(enlargeReduce, settings.layoutEx.layout);
                    }

                    item.enabled = enableItem;
                    collection.add(item);
                }
            }

            CopyFitToPageCapability fitToPageCapability = temp.fitToPageCapability;
            if (fitToPageCapability != null && isNonEmpty(fitToPageCapability.fitToPages)) {
                CopyOptionItem item = new CopyOptionItem();
                item.id = VALUE_FIT_TO_PAGE;
                item.group = OPTION_ENLARGE_REDUCE;
                item.label = context.getString(R.string.title_fit_to_page);
                // Fit-to-page is selected by type alone, because it has no further value to
                // compare.
                item.selected = settings.enlargeReduce.enlargeReduceType == CopyEnlargeReduceType.FitToPage;
                boolean enableItem = true;
                if (capability.validationGroup != null && capability.validationGroup.layoutEnlargeReduceValidation != null) {
                    CopyEnlargeReduce enlargeReduce = new CopyEnlargeReduce();
                    enlargeReduce.enlargeReduceType = CopyEnlargeReduceType.FitToPage;
                    enlargeReduce.fitToPage = true;
                    enableItem = capability.validationGroup.layoutEnlargeReduceValidation.validation(enlargeReduce, settings.layoutEx.layout);
                }

                item.enabled = enableItem;
                collection.add(item);
            }

            if (temp.ratioCapability != null) {
                CopyOptionItem item = new CopyOptionItem();
                item.id = VALUE_RATIO;
                item.group = OPTION_ENLARGE_REDUCE;
                item.label = context.getString(R.string.title_ratio);
                // The current ratio travels in item.value, which is the same field applyOption
                // parses back when the ratio item is applied.
                item.value = String.valueOf(settings.enlargeReduce.ratio);
                item.selected = settings.enlargeReduce.enlargeReduceType == CopyEnlargeReduceType.Ratio;
                boolean enableItem = true;
                if (capability.validationGroup != null && capability.validationGroup.layoutEnlargeReduceValidation != null) {
                    CopyEnlargeReduce enlargeReduce = new CopyEnlargeReduce();
                    enlargeReduce.enlargeReduceType = CopyEnlargeReduceType.Ratio;
                    enlargeReduce.ratio = settings.enlargeReduce.ratio;
                    enlargeReduce.fitToPage = false;
                    // The ratio entry is enabled only when the current layout is absent from the
                    // validation's layout list, rather than by calling the validator.
                    enableItem = !capability.validationGroup.layoutEnlargeReduceValidation.layouts.contains(settings.layout);
                }

                item.enabled = enableItem;
                collection.add(item);
            }
        }

        return collection;
    }

    /**
     * Packages an operation id and the user's answer into a continue command; nothing is validated
     * here.
     */
    public static IoContinue createContinueCommand(int operation, UserOption choice) {
        IoContinue command = new IoContinue();
        command.setUserChoice(choice);
        command.setOperationId(operation);
        return command;
    }

    /**
     * Each field is converted through its value table. Exactly one of ratio, fit-to-page or paper
     * size scale is set, chosen by the enlarge/reduce type. settings.enlargeReduce must be
     * non-null and its type must not be UnKnown, because that type throws RuntimeException.
     */
    public static IoCopy createCopyCommand(CopySettings settings) {
        IoCopy command = new IoCopy();
        command.setColorMode(colorModeValues.get(settings.colorMode));

        RemoveBackgroundDetail removeBackgroundDetail = new RemoveBackgroundDetail();
        removeBackgroundDetail.setRemoveBackgroundMono(removeBackgroundMonoValues.get(settings.removeBackgroundMono));
        removeBackgroundDetail.setRemoveBackgroundColor(removeBackgroundColorValues.get(settings.removeBackgroundColor));
        command.setRemoveBackgroundDetail(removeBackgroundDetail);

        command.setCopyQuality(qualityValues.get(settings.quality));
        command.setNumCopies(settings.copies);
        command.setPaperType(paperTypeValues.get(settings.paperType));
        command.setPaperSize(paperSizeValues.get(settings.paperSize));
        command.setDensity(densityValues.get(settings.density));
        command.setLayout(layoutValues.get(settings.layout));
        command.setLayoutOrientation(layoutOrientationValues.get(settings.layoutOrientation));

        switch (settings.enlargeReduce.enlargeReduceType) {
            case UnKnown: {
                throw new RuntimeException("unexpected enlarge/reduce type");
            }
            case Ratio: {
                command.setRatio(settings.enlargeReduce.ratio);
                break;
            }
            case FitToPage: {
                command.setFitToPage(true);
                break;
            }
            case PaperSizeScale: {
                command.setPaperSizeScale(paperSizeScaleValues.get(settings.enlargeReduce.paperSizeScale));
                break;
            }
            default: {
                break;
            }
        }

        // The ack flag is passed as the string "true", not as a boolean.
        command.setSubCommandAckUrl("true");
        return command;
    }

    /**
     * Produces one summary row per requested id, with the current value as text. A row is skipped
     * through continue when the device lacks the matching capability. For example,
     * primaryOptionCodes without a copies capability yields four rows. Ids without a case keep an
     * empty value and stay enabled; the items get no group.
     */
    public static final List<CopyOptionItem> buildOptionItems(Context context, CopyCapability capability, CopySettings settings, List<Integer> optionIds) {
        List<CopyOptionItem> collection = new ArrayList<>();
        for (int id : optionIds) {
            String value = "";
            boolean enable = true;
            switch (id) {
                case OPTION_COPIES: {
                    if (capability.numCopiesCapability != null) {
                        value = String.valueOf(settings.copies);
                    } else {
                        continue;
                    }
                    break;
                }
                // The grouped colour entry and the colour mode entry show the same summary, the
                // current colour mode label.
                case OPTION_COLOR_SETTINGS:
                case OPTION_COLOR_MODE: {
                    if (capability.colorModeCapability != null && isNonEmpty(capability.colorModeCapability.colorModes)) {
                        value = colorModeLabel(context, settings.colorMode);
                    } else {
                        continue;
                    }
                    break;
                }
                case OPTION_REMOVE_BACKGROUND_COLOR: {
                    if (capability.removeBackgroundColorCapability != null && isNonEmpty(capability.removeBackgroundColorCapability.removeBackgroundColors)) {
                        value = removeBackgroundColorLabel(context, settings.removeBackgroundColor);
                        // Colour background removal is disabled in Mono mode, and the mono variant
                        // below is disabled in Color mode, so each mode enables only its own
                        // removal row.
                        enable = settings.colorMode != CopyColorMode.Mono;
                    } else {
                        continue;
                    }
                    break;
                }
                case OPTION_REMOVE_BACKGROUND_MONO: {
                    if (capability.removeBackgroundMonoCapability != null && isNonEmpty(capability.removeBackgroundMonoCapability.removeBackgroundMonos)) {
                        value = removeBackgroundMonoLabel(context, settings.removeBackgroundMono);
                        enable = settings.colorMode != CopyColorMode.Color;
                    } else {
                        continue;
                    }
                    break;
                }
                case OPTION_QUALITY: {
                    if (capability.qualityCapability != null && isNonEmpty(capability.qualityCapability.qualities)) {
                        value = qualityLabel(context, settings.quality);
                    } else {
                        continue;
                    }
                    break;
                }
                case OPTION_PAPER_TYPE: {
                    if (capability.paperTypeCapability != null && isNonEmpty(capability.paperTypeCapability.paperTypes)) {
                        value = paperTypeLabel(context, settings.paperType);
                    } else {
                        continue;
                    }
                    break;
                }
                case OPTION_PAPER_SIZE: {
                    if (capability.paperSizeCapability != null && isNonEmpty(capability.paperSizeCapability.paperSizes)) {
                        value = paperSizeLabel(context, settings.paperSize);
                    } else {
                        continue;
                    }
                    break;
                }
                // The value here comes from enlargeReduceLabel, which throws for the UnKnown type,
                // so a settings object in that state makes this method throw.
                case OPTION_ENLARGE_REDUCE: {
                    if (capability.enlargeReduceCapability != null) {
                        value = enlargeReduceLabel(context, settings.enlargeReduce);
                    } else {
                        continue;
                    }
                    break;
                }
                case OPTION_DENSITY: {
                    if (capability.densityCapability != null && isNonEmpty(capability.densityCapability.densities)) {
                        value = densityLabel(context, settings.density);
                    } else {
                        continue;
                    }
                    break;
                }
                // Presence is checked against layoutCapability.layouts, but the text shown is the
                // label of settings.layoutEx.
                case OPTION_PRINT_LAYOUT: {
                    if (capability.layoutCapability != null && isNonEmpty(capability.layoutCapability.layouts)) {
                        value = layoutExLabel(context, settings.layoutEx);
                    } else {
                        continue;
                    }
                    break;
                }
                default: {
                    break;
                }
            }

            CopyOptionItem item = new CopyOptionItem();
            item.id = id;
            // Unboxing the lookup means an id without an entry in optionLabelIds throws here
            // instead of being skipped.
            item.label = context.getString(optionLabelIds.get(id));
            item.value = value;
            item.enabled = enable;
            collection.add(item);
        }

        return collection;
    }

    /**
     * An item is enabled only if all three checks pass: the current paper size suits the item's
     * layout, the current enlarge/reduce suits it, and the copies rule holds. Each check defaults
     * to true when its validator is absent. Only the entry equal to settings.layoutEx is selected.
     */
    public static final List<CopyOptionItem> buildLayoutOptions(Context context, CopyCapability capability, CopySettings settings) {
        List<CopyOptionItem> collection = new ArrayList<>();
        CopyLayoutExCapability temp = capability.layoutExCapability;
        if (temp != null && isNonEmpty(temp.layoutExs)) {
            for (CopyLayoutEx option : temp.layoutExs) {
                if (option == CopyLayoutEx.UnKnown) {
                    continue;
                }

                CopyOptionItem item = new CopyOptionItem();
                item.id = layoutExCodes.get(option);
                item.group = OPTION_PRINT_LAYOUT;
                boolean validPaperSize = true;
                if (capability.validationGroup != null && capability.validationGroup.layoutPaperSizeValidation != null) {
                    validPaperSize = capability.validationGroup.layoutPaperSizeValidation.validation(settings.paperSize, option.layout);
                }

                boolean validReduceEnlarge = true;
                if (capability.validationGroup != null && capability.validationGroup.layoutEnlargeReduceValidation != null) {
                    validReduceEnlarge = capability.validationGroup.layoutEnlargeReduceValidation.validation(settings.enlargeReduce, option.layout);
                }

                boolean validCopiesRangeAndLayout = true;
                if (capability.validationGroup != null && capability.validationGroup.layoutCopiesValidation != null) {
                    // An item fails the copies check only when the validator rejects its layout
                    // while settings.copies lies inside the validation's range; either condition
                    // alone keeps the item enabled.
                    if (!capability.validationGroup.layoutCopiesValidation.validation(option.layout) && capability.validationGroup.layoutCopiesValidation.range.isInRange(settings.copies)) {
                        validCopiesRangeAndLayout = false;
                    }
                }

                item.enabled = validPaperSize && validReduceEnlarge && validCopiesRangeAndLayout;
                item.iconId = layoutExIconIds.get(option);
                String stringLayout = context.getString(layoutLabels.get(option.layout));
                String stringDirection = context.getString(layoutOrientationLabels.get(option.orientation));
                // Landscape entries get the orientation in parentheses, giving text of the form
                // "layout(orientation)"; portrait entries show the layout text alone.
                if (option.orientation == CopyLayoutOrientation.Landscape) {
                    item.label = String.format("%s(%s)", stringLayout, stringDirection);
                } else {
                    item.label = stringLayout;
                }

                if (settings.layoutEx == option) {
                    item.selected = true;
                }

                collection.add(item);
            }
        }

        return collection;
    }

    /**
     * Each offered size is checked against the current settings.layout, not layoutEx, and the item
     * is disabled if the validator rejects the pair.
     */
    public static final List<CopyOptionItem> buildPaperSizeOptions(Context context, CopyCapability capability, CopySettings settings) {
        List<CopyOptionItem> collection = new ArrayList<>();
        CopyPaperSizeCapability temp = capability.paperSizeCapability;
        if (temp != null && isNonEmpty(temp.paperSizes)) {
            for (CopyPaperSize option : temp.paperSizes) {
                if (option == CopyPaperSize.UnKnown) {
                    continue;
                }

                CopyOptionItem item = new CopyOptionItem();
                item.id = paperSizeCodes.get(option);
                item.group = OPTION_PAPER_SIZE;
                item.label = context.getString(paperSizeLabels.get(option));
                boolean enableValue = true;
                if (capability.validationGroup != null && capability.validationGroup.layoutPaperSizeValidation != null) {
                    enableValue = capability.validationGroup.layoutPaperSizeValidation.validation(option, settings.layout);
                }

                item.enabled = enableValue;
                if (settings.paperSize == option) {
                    item.selected = true;
                }

                collection.add(item);
            }
        }

        return collection;
    }

    /**
     * The early return gives an empty list when the device reports no paper types; otherwise each
     * non-UnKnown type becomes an item and only settings.paperType is selected.
     */
    public static final List<CopyOptionItem> buildPaperTypeOptions(Context context, CopyCapability capability, CopySettings settings) {
        List<CopyOptionItem> collection = new ArrayList<>();
        CopyPaperTypeCapability temp = capability.paperTypeCapability;
        if (temp == null || !isNonEmpty(temp.paperTypes)) {
            return collection;
        }

        for (CopyPaperType option : temp.paperTypes) {
            if (option == CopyPaperType.UnKnown) {
                continue;
            }

            CopyOptionItem item = new CopyOptionItem();
            item.id = paperTypeCodes.get(option);
            item.group = OPTION_PAPER_TYPE;
            item.label = context.getString(paperTypeLabels.get(option));
            if (settings.paperType == option) {
                item.selected = true;
            }
            collection.add(item);
        }

        return collection;
    }

    /**
     * Same pattern for quality: no capability or an empty list returns an empty list, UnKnown is
     * skipped, and only settings.quality is marked selected.
     */
    public static final List<CopyOptionItem> buildQualityOptions(Context context, CopyCapability capability, CopySettings settings) {
        List<CopyOptionItem> collection = new ArrayList<>();
        CopyQualityCapability temp = capability.qualityCapability;
        if (temp == null || !isNonEmpty(temp.qualities)) {
            return collection;
        }

        for (CopyQuality option : temp.qualities) {
            if (option == CopyQuality.UnKnown) {
                continue;
            }

            CopyOptionItem item = new CopyOptionItem();
            item.id = qualityCodes.get(option);
            item.group = OPTION_QUALITY;
            item.label = context.getString(qualityLabels.get(option));
            if (settings.quality == option) {
                item.selected = true;
            }
            collection.add(item);
        }

        return collection;
    }

    /**
     * Items are built even in Mono mode; the disabled state for this group is applied only on the
     * summary row in buildOptionItems.
     */
    public static final List<CopyOptionItem> buildRemoveBackgroundColorOptions(Context context, CopyCapability capability, CopySettings settings) {
        List<CopyOptionItem> collection = new ArrayList<>();
        CopyRemoveBackgroundColorCapability temp = capability.removeBackgroundColorCapability;
        if (temp == null || !isNonEmpty(temp.removeBackgroundColors)) {
            return collection;
        }

        for (CopyRemoveBackgroundColor option : temp.removeBackgroundColors) {
            if (option == CopyRemoveBackgroundColor.UnKnown) {
                continue;
            }

            CopyOptionItem item = new CopyOptionItem();
            item.id = removeBackgroundColorCodes.get(option);
            item.group = OPTION_REMOVE_BACKGROUND_COLOR;
            item.label = context.getString(removeBackgroundColorLabels.get(option));
            if (settings.removeBackgroundColor == option) {
                item.selected = true;
            }

            collection.add(item);
        }

        return collection;
    }

    /**
     * Mirror of the colour variant for mono background removal, with the same empty-list and
     * UnKnown rules.
     */
    public static final List<CopyOptionItem> buildRemoveBackgroundMonoOptions(Context context, CopyCapability capability, CopySettings settings) {
        List<CopyOptionItem> collection = new ArrayList<>();
        CopyRemoveBackgroundMonoCapability temp = capability.removeBackgroundMonoCapability;
        if (temp == null || !isNonEmpty(temp.removeBackgroundMonos)) {
            return collection;
        }

        for (CopyRemoveBackgroundMono option : temp.removeBackgroundMonos) {
            if (option == CopyRemoveBackgroundMono.UnKnown) {
                continue;
            }

            CopyOptionItem item = new CopyOptionItem();
            item.id = removeBackgroundMonoCodes.get(option);
            item.group = OPTION_REMOVE_BACKGROUND_MONO;
            item.label = context.getString(removeBackgroundMonoLabels.get(option));
            if (settings.removeBackgroundMono == option) {
                item.selected = true;
            }

            collection.add(item);
        }

        return collection;
    }

    /**
     * Deletes the stored capability file from the settings directory if it exists; the boolean
     * result of delete is not checked, and an absent file is not an error.
     */
    public static void deleteCapabilityCache() {
        File capabilityFile = new File(TheDir.Settings.getDir(), "RemoteCopyCapability.xml");
        if (capabilityFile.exists()) {
            capabilityFile.delete();
        }
    }

    /**
     * Reverse lookup over colorModeCodes; codes other than 10101 and 10102 fall back to Color.
     */
    private static CopyColorMode toColorMode(int code) {
        for (CopyColorMode option : colorModeCodes.keySet()) {
            if (colorModeCodes.get(option) == code) {
                return option;
            }
        }

        return CopyColorMode.Color;
    }

    private static final String colorModeLabel(@Nonnull Context context, CopyColorMode option) {
        return colorModeLabels.containsKey(option) ? context.getString(colorModeLabels.get(option)) : "unknown_option";
    }

    /**
     * Reverse lookup over densityCodes; unmatched codes fall back to Normal, the same as the
     * defaultSettings fallback.
     */
    private static CopyDensity toDensity(int code) {
        for (CopyDensity option : densityCodes.keySet()) {
            if (densityCodes.get(option) == code) {
                return option;
            }
        }

        return CopyDensity.Normal;
    }

    private static final String densityLabel(@Nonnull Context context, CopyDensity option) {
        return densityLabels.containsKey(option) ? context.getString(densityLabels.get(option)) : "unknown_option";
    }

    /**
     * This method builds its list from the enlarge/reduce validation's layouts, in the same way as
     * layoutConflictMessage does from the paper size validation.
     */
    public static String enlargeReduceConflictMessage(Context context, CopyCapability capability, CopySettings settings) {
        String title = context.getString(R.string.print_layout_conflict_title);
        String content = "";
        // capability.validationGroup is dereferenced without a null check, unlike the build
        // methods, which test it first.
        CopyLayoutAndEnlargeReduceValidation validation = capability.validationGroup.layoutEnlargeReduceValidation;
        if (validation != null) {
            // The message applies only when validation is active and the current layout is one it
            // restricts; otherwise an empty string is returned.
            if (validation.isValid && validation.layouts.contains(settings.layout)) {
                content = context.getString(R.string.only_enable_following_layout);
                for (int index = 0; index < capability.layoutExCapability.layoutExs.size(); index++) {
                    CopyLayoutEx option = capability.layoutExCapability.layoutExs.get(index);
                    if (option != CopyLayoutEx.UnKnown && !validation.layouts.contains(option.layout)) {
                        content += layoutExLabel(context, option);
                        // As in layoutConflictMessage, the space test uses the CopyLayoutEx
                        // constant count rather than the capability list size.
                        if (index < CopyLayoutEx.values().length - 1) {
                            content += " ";
                        }
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(content)) {
            return String.format("%s%s", title, content);
        }

        return "";
    }

    /**
     * Returns the summary text for the current enlarge/reduce mode: the ratio as a number, the
     * fit-to-page title, or a scale's text. A scale with a positive ratio shows that number and
     * any other scale shows source and target sizes. UnKnown and unlisted types throw
     * RuntimeException.
     */
    private static final String enlargeReduceLabel(Context context, CopyEnlargeReduce option) {
        switch (option.enlargeReduceType) {
            case UnKnown: {
                throw new RuntimeException("unexpected enlarge/reduce type");
            }
            case Ratio: {
                return String.valueOf(option.ratio);
            }
            case FitToPage: {
                return context.getString(R.string.title_fit_to_page);
            }
            case PaperSizeScale: {
                if (option.paperSizeScale.getRatio() > 0) {
                    return String.valueOf(option.paperSizeScale.getRatio());
                }

                return String.format("%s%s%s", paperSizeLabel(context, option.paperSizeScale.getFrom()), context.getString(R.string.arrow_symbol), paperSizeLabel(context, option.paperSizeScale.getTo()));
            }
            default: {
                throw new RuntimeException("unexpected pattern");
            }
        }
    }

    /**
     * Reverse lookup over layoutExCodes; unmatched codes, including those of layouts with no code,
     * fall back to Normal.
     */
    private static CopyLayoutEx toLayoutEx(int code) {
        for (CopyLayoutEx option : layoutExCodes.keySet()) {
            if (layoutExCodes.get(option) == code) {
                return option;
            }
        }

        return CopyLayoutEx.Normal;
    }

    /**
     * Builds up to three independent parts after one title: a copies notice, an enlarge/reduce
     * notice and a list of allowed paper sizes. Any non-empty part makes the result title plus
     * every part in that order; with none it returns "". For example, only the copies condition
     * holding gives title followed by the copies_range text.
     */
    public static String validationMessage(Context context, CopyCapability capability, CopySettings settings) {
        String title = context.getString(R.string.print_layout_conflict_title);
        String copiesContent = "";
        CopyLayoutAndNumCopiesValidation copies = capability.validationGroup.layoutCopiesValidation;
        if (copies != null) {
            // The copies notice appears when the validation is active and settings.copies lies
            // inside its range.
            if (copies.isValid && copies.range.isInRange(settings.copies)) {
                copiesContent = context.getString(R.string.copies_range);
            }
        }

        String enlargeReduceContent = "";
        CopyLayoutAndEnlargeReduceValidation enlargeReduce = capability.validationGroup.layoutEnlargeReduceValidation;
        if (enlargeReduce != null) {
            // The enlarge/reduce notice appears when the current type is in the validation's type
            // list or the current ratio lies outside its ratio range, either condition being
            // enough.
            if (enlargeReduce.isValid && (enlargeReduce.enlargeReduceTypes.contains(settings.enlargeReduce.enlargeReduceType) || !capability.validationGroup.layoutEnlargeReduceValidation.ratioRange.isInRange(settings.enlargeReduce.ratio))) {
                enlargeReduceContent = context.getString(R.string.enlarge_reduce_range);
            }
        }

        String paperSizeContent = "";
        CopyLayoutAndPaperSizeValidation paperSize = capability.validationGroup.layoutPaperSizeValidation;
        if (paperSize != null) {
            if (paperSize.isValid && paperSize.paperSizes.contains(settings.paperSize)) {
                paperSizeContent = context.getString(R.string.only_enable_following_paper_size);
                // Lists each device paper size that is not restricted, skipping UnKnown; labels
                // are unboxed from paperSizeLabels, so every listed size needs an entry.
                for (int index = 0; index < capability.paperSizeCapability.paperSizes.size(); index++) {
                    CopyPaperSize option = capability.paperSizeCapability.paperSizes.get(index);
                    if (option != CopyPaperSize.UnKnown && !capability.validationGroup.layoutPaperSizeValidation.paperSizes.contains(option)) {
                        paperSizeContent += context.getString(paperSizeLabels.get(option));
                        // Here the separator test uses the capability list size, so no space
                        // follows a label at the final index of that list.
                        if (index < capability.paperSizeCapability.paperSizes.size() - 1) {
                            paperSizeContent += " ";
                        }
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(copiesContent) || !TextUtils.isEmpty(enlargeReduceContent) || !TextUtils.isEmpty(paperSizeContent)) {
            return String.format("%s%s%s%s", title, copiesContent, enlargeReduceContent, paperSizeContent);
        }

        return "";
    }

    /**
     * Returns "unknown_option" if either the layout or the orientation has no label; otherwise the
     * text matches buildLayoutOptions, with the orientation in parentheses only for landscape.
     */
    private static final String layoutExLabel(@Nonnull Context context, CopyLayoutEx option) {
        if (!layoutLabels.containsKey(option.layout) || !layoutOrientationLabels.containsKey(option.orientation)) {
            return "unknown_option";
        }

        int layoutLabelId = layoutLabels.get(option.layout);
        int orientationLabelId = layoutOrientationLabels.get(option.orientation);
        if (option.orientation == CopyLayoutOrientation.Landscape) {
            return String.format("%s%s%s%s", context.getString(layoutLabelId), "(", context.getString(orientationLabelId), ")");
        }

        return context.getString(layoutLabelId);
    }
}
