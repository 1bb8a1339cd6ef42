/*
 * Holds a printer's capability description as a tree of objects with public fields that Gson fills
 * when reading JSON; this code never assigns, checks or computes any of them. The outer object
 * points to one object or list per capability. Many capabilities hold an option list whose entries
 * carry a default flag, and enums fix which string values are accepted. Some nested types reuse
 * other types' enums: Duplex.Type feeds PwgRasterConfig.Transformation, and Color.Type and
 * MediaSize.Name feed PrintingSpeed.Option. Every class overrides toString by string
 * concatenation, so printing the root walks the whole tree and shows absent parts as null.
 */
package com.obvovan.sdk.evlatra;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Serializable;
import java.util.List;

/**
 * The fields are public and are never assigned in this code because the JSON reader writes them.
 * The annotation silences the two unwritten-field warnings that would otherwise flag them.
 */
@SuppressFBWarnings(justification = "This class is for Json conversion by Gson.", value = {"UWF_UNWRITTEN_FIELD",
        "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class PrinterDescriptionSection {
    // These lists have no initializer, so a key missing from the input leaves them null rather
    // than empty. Callers must check for null before they iterate.
    public List<InputTrayUnit> input_tray_unit;
    public List<OutputBinUnit> output_bin_unit;
    public List<SupportedContentType> supported_content_type;
    // These two are single objects, not lists, so there is one speed table and one raster
    // configuration per printer. Either one is null when the input omits it.
    public PrintingSpeed printing_speed;
    public PwgRasterConfig pwg_raster_config;
    public List<Marker> marker;
    public List<Cover> cover;
    public List<MediaPath> media_path;
    // Vendor capabilities, their nested capability types and LocalizedString are the only types in
    // this tree that implement Serializable. The outer class does not.
    public List<VendorCapability> vendor_capability;

    // Settings follow. Each field's type is the nested class of the same name declared below.
    // Inside this class, Color means the top-level Color class, not Marker.Color.
    public Color color;
    public Duplex duplex;
    public PageOrientation page_orientation;
    public Copies copies;
    public Margins margins;
    public Dpi dpi;
    public FitToPage fit_to_page;
    public PageRange page_range;
    public MediaSize media_size;
    public Collate collate;
    public ReverseOrder reverse_order;

    // Wraps a single flag, so its JSON form is an object with one key rather than a bare boolean.
    public static class ReverseOrder {
        /**
         * A missing key leaves this false, so an absent value and an explicit false cannot be told
         * apart here.
         */
        public boolean deflt;

        @Override
        public String toString() {
            return "PrinterDescriptionSection.ReverseOrder(" +
                    "deflt=" + deflt +
                    ')';
        }
    }

    // Has the same shape as ReverseOrder: one boolean that stays false when the input omits it.
    public static class Collate {
        public boolean deflt;

        @Override
        public String toString() {
            return "PrinterDescriptionSection.Collate(" +
                    "deflt=" + deflt +
                    ')';
        }
    }

    // Describes the supported paper sizes as a list of named options plus width and height bounds,
    // all in microns. A millimetre is 1000 microns, so 210 mm is stored as 210000.
    public static class MediaSize {
        /**
         * Stays null when absent. Nothing here ensures that the listed sizes fall inside the
         * bounds below.
         */
        public List<Option> option;
        /**
         * The bounds are ints that stay 0 when absent. Nothing checks that a minimum is below its
         * maximum, so a missing minimum reads as 0 and a missing maximum also reads as 0.
         */
        public int max_width_microns;
        public int max_height_microns;
        public int min_widht_microns;
        public int min_height_micorns;

        /**
         * One paper size entry. It carries the same display-name trio (plain name, vendor_id and
         * localized names) that Dpi.Option also uses.
         */
        public static class Option {
            /**
             * Gson matches an enum by its exact constant name, so the JSON string must read
             * exactly like NA_LETTER. A string that matches no constant leaves this field null
             * while the other fields still load.
             */
            public Name name;
            /**
             * Size in microns. An int holds up to 2147483647 microns, about 2147 metres, so real
             * paper sizes cannot overflow it.
             */
            public int width_microns;
            public int height_microns;
            public boolean is_continuous_feed;
            public boolean is_default;
            public String custom_display_name;
            public String vendor_id;
            /**
             * Null when absent. Each entry pairs a locale constant with a translated label.
             */
            public List<LocalizedString> custom_display_name_localized;

            @Override
            public String toString() {
                return "PrinterDescriptionSection.MediaSize.Option(" +
                        "name=" + name +
                        ", width_microns=" + width_microns +
                        ", height_microns=" + height_microns +
                        ", is_continuous_feed=" + is_continuous_feed +
                        ", is_default=" + is_default +
                        ", custom_display_name=" + custom_display_name +
                        ", vendor_id=" + vendor_id +
                        ", custom_display_name_localized=" + custom_display_name_localized +
                        ')';
            }
        }

        /**
         * Gson reads these constants by name, so adding or reordering constants keeps existing
         * JSON readable, while renaming a constant makes inputs that use the old name load as
         * null. Only code that uses ordinal() or compareTo depends on the order.
         */
        public enum Name {
            CUSTOM,
            NA_INDEX_3X5,
            NA_PERSONAL,
            NA_MONARCH,
            NA_NUMBER_9,
            NA_INDEX_4X6,
            NA_NUMBER_10,
            NA_A2,
            NA_NUMBER_11,
            NA_NUMBER_12,
            NA_5X7,
            NA_INDEX_5X8,
            NA_NUMBER_14,
            NA_INVOICE,
            NA_INDEX_4X6_EXT,
            NA_6X9,
            NA_C5,
            NA_7X9,
            NA_EXECUTIVE,
            NA_GOVT_LETTER,
            NA_GOVT_LEGAL,
            NA_QUARTO,
            NA_LETTER,
            NA_FANFOLD_EUR,
            NA_LETTER_PLUS,
            NA_FOOLSCAP,
            NA_LEGAL,
            NA_SUPER_A,
            NA_9X11,
            NA_ARCH_A,
            NA_LETTER_EXTRA,
            NA_LEGAL_EXTRA,
            NA_10X11,
            NA_10X13,
            NA_10X14,
            NA_10X15,
            NA_11X12,
            NA_EDP,
            NA_FANFOLD_US,
            NA_11X15,
            NA_LEDGER,
            NA_EUR_EDP,
            NA_ARCH_B,
            NA_12X19,
            NA_B_PLUS,
            NA_SUPER_B,
            NA_C,
            NA_ARCH_C,
            NA_D,
            NA_ARCH_D,
            NA_ASME_F,
            NA_WIDE_FORMAT,
            NA_E,
            NA_ARCH_E,
            NA_F,
            ROC_16K,
            ROC_8K,
            PRC_32K,
            PRC_1,
            PRC_2,
            PRC_4,
            PRC_5,
            PRC_8,
            PRC_6,
            PRC_3,
            PRC_16K,
            PRC_7,
            OM_JUURO_KU_KAI,
            OM_PA_KAI,
            OM_DAI_PA_KAI,
            PRC_10,
            ISO_A10,
            ISO_A9,
            ISO_A8,
            ISO_A7,
            ISO_A6,
            ISO_A5,
            ISO_A5_EXTRA,
            ISO_A4,
            ISO_A4_TAB,
            ISO_A4_EXTRA,
            ISO_A3,
            ISO_A4X3,
            ISO_A4X4,
            ISO_A4X5,
            ISO_A4X6,
            ISO_A4X7,
            ISO_A4X8,
            ISO_A4X9,
            ISO_A3_EXTRA,
            ISO_A2,
            ISO_A3X3,
            ISO_A3X4,
            ISO_A3X5,
            ISO_A3X6,
            ISO_A3X7,
            ISO_A1,
            ISO_A2X3,
            ISO_A2X4,
            ISO_A2X5,
            ISO_A0,
            ISO_A1X3,
            ISO_A1X4,
            ISO_2A0,
            ISO_A0X3,
            ISO_B10,
            ISO_B9,
            ISO_B8,
            ISO_B7,
            ISO_B6,
            ISO_B6C4,
            ISO_B5,
            ISO_B5_EXTRA,
            ISO_B4,
            ISO_B3,
            ISO_B2,
            ISO_B1,
            ISO_B0,
            ISO_C10,
            ISO_C9,
            ISO_C8,
            ISO_C7,
            ISO_C7C6,
            ISO_C6,
            ISO_C6C5,
            ISO_C5,
            ISO_C4,
            ISO_C3,
            ISO_C2,
            ISO_C1,
            ISO_C0,
            ISO_DL,
            ISO_RA2,
            ISO_SRA2,
            ISO_RA1,
            ISO_SRA1,
            ISO_RA0,
            ISO_SRA0,
            JIS_B10,
            JIS_B9,
            JIS_B8,
            JIS_B7,
            JIS_B6,
            JIS_B5,
            JIS_B4,
            JIS_B3,
            JIS_B2,
            JIS_B1,
            JIS_B0,
            JIS_EXEC,
            JPN_CHOU4,
            JPN_HAGAKI,
            JPN_YOU4,
            JPN_CHOU2,
            JPN_CHOU3,
            JPN_OUFUKU,
            JPN_KAHU,
            JPN_KAKU2,
            OM_SMALL_PHOTO,
            OM_ITALIAN,
            OM_POSTFIX,
            OM_LARGE_PHOTO,
            OM_FOLIO,
            OM_FOLIO_SP,
            OM_INVITE
        }

        @Override
        public String toString() {
            // The option list prints through List.toString as bracketed, comma-separated Option
            // strings, or as null when the list is absent.
            return "PrinterDescriptionSection.MediaSize(" +
                    "option=" + option +
                    ", max_width_microns=" + max_width_microns +
                    ", max_height_microns=" + max_height_microns +
                    ", min_widht_microns=" + min_widht_microns +
                    ", min_height_micorns=" + min_height_micorns +
                    ')';
        }
    }

    // Holds the default page selection as a list of intervals. Nothing here sorts, merges or
    // validates the intervals.
    public static class PageRange {
        /**
         * Null when absent, and an empty list when the input gives an empty array; callers have to
         * treat these two cases themselves.
         */
        public List<Interval> deflt;

        /**
         * Example: start=2 and end=5 print as
         * PrinterDescriptionSection.PageRange.Interval(start=2, end=5). Nothing checks that start
         * <= end, and a missing bound reads as 0.
         */
        public static class Interval {
            public int start;
            public int end;

            @Override
            public String toString() {
                return "PrinterDescriptionSection.PageRange.Interval(" +
                        "start=" + start +
                        ", end=" + end +
                        ')';
            }
        }

        @Override
        public String toString() {
            return "PrinterDescriptionSection.PageRange(" +
                    "deflt=" + deflt +
                    ')';
        }
    }

    // Each option pairs one fitting mode with a default flag. Nothing here ensures that exactly
    // one option is flagged as the default.
    public static class FitToPage {
        public List<Option> option;

        public static class Option {
            public Type type;
            public boolean is_default;

            @Override
            public String toString() {
                return "PrinterDescriptionSection.FitToPage.Option(" +
                        "type=" + type +
                        ", is_default=" + is_default +
                        ')';
            }
        }

        /**
         * A mode string from the input that matches none of these names loads as a null type, not
         * as NO_FITTING.
         */
        public enum Type {
            NO_FITTING,
            FIT_TO_PAGE,
            GROW_TO_PAGE,
            SHRINK_TO_PAGE,
            FILL_PAGE
        }

        @Override
        public String toString() {
            return "PrinterDescriptionSection.FitToPage(" +
                    "option=" + option +
                    ')';
        }
    }

    // Holds discrete resolution options and, separately, horizontal and vertical bounds. The two
    // parts are independent, and nothing checks the listed options against the bounds.
    public static class Dpi {
        public List<Option> option;
        public int min_horizontal_dpi;
        public int max_horizontal_dpi;
        public int min_vertical_dpi;
        public int max_vertical_dpi;

        @Override
        public String toString() {
            return "PrinterDescriptionSection.Dpi(" +
                    "option=" + option +
                    ", min_horizontal_dpi=" + min_horizontal_dpi +
                    ", max_horizontal_dpi=" + max_horizontal_dpi +
                    ", min_vertical_dpi=" + min_vertical_dpi +
                    ", max_vertical_dpi=" + max_vertical_dpi +
                    ')';
        }

        /**
         * A single resolution pair whose axes may differ, for example horizontal_dpi=600 with
         * vertical_dpi=1200. Each axis reads 0 when absent.
         */
        public static class Option {
            public int horizontal_dpi;
            public int vertical_dpi;
            public boolean is_default;
            public String custom_display_name;
            public String vendor_id;
            public List<LocalizedString> custom_display_name_localized;

            @Override
            public String toString() {
                return "PrinterDescriptionSection.Dpi.Option(" +
                        "horizontal_dpi=" + horizontal_dpi +
                        ", vertical_dpi=" + vertical_dpi +
                        ", is_default=" + is_default +
                        ", custom_display_name=" + custom_display_name +
                        ", vendor_id=" + vendor_id +
                        ", custom_display_name_localized=" + custom_display_name_localized +
                        ')';
            }
        }
    }

    // Margin choices, each option giving a margin kind and four edge widths.
    public static class Margins {
        public List<Option> option;

        public static class Option {
            public Type type;
            /**
             * Edge widths are in microns and read 0 when absent, so a zero does not show whether
             * the input supplied it.
             */
            public int top_microns;
            public int right_microns;
            public int bottom_microns;
            public int left_microns;
            public boolean is_default;

            @Override
            public String toString() {
                return "PrinterDescriptionSection.Margins.Option(" +
                        "type=" + type +
                        ", top_microns=" + top_microns +
                        ", right_microns=" + right_microns +
                        ", bottom_microns=" + bottom_microns +
                        ", left_microns=" + left_microns +
                        ", is_default=" + is_default +
                        ')';
            }
        }

        /**
         * A kind string outside these three names loads as a null type.
         */
        public enum Type {
            BORDERLESS,
            STANDARD,
            CUSTOM
        }

        @Override
        public String toString() {
            return "PrinterDescriptionSection.Margins(" +
                    "option=" + option +
                    ')';
        }
    }

    // Example: deflt=1 and max=99 print as PrinterDescriptionSection.Copies(deflt=1, max=99).
    // Nothing checks deflt against max, and both read 0 when absent.
    public static class Copies {
        public int deflt;
        public int max;

        @Override
        public String toString() {
            return "PrinterDescriptionSection.Copies(" +
                    "deflt=" + deflt +
                    ", max=" + max +
                    ')';
        }
    }

    // Orientation choices, each option being one Type value plus a default flag.
    public static class PageOrientation {
        public List<Option> option;

        public static class Option {
            public Type type;
            public boolean is_default;

            @Override
            public String toString() {
                return "PrinterDescriptionSection.PageOrientation.Option(" +
                        "type=" + type +
                        ", is_default=" + is_default +
                        ')';
            }
        }

        public enum Type {
            PORTRAIT,
            LANDSCAPE,
            AUTO
        }

        @Override
        public String toString() {
            return "PrinterDescriptionSection.PageOrientation(" +
                    "option=" + option +
                    ')';
        }
    }

    // Duplex.Type is also the element type of PwgRasterConfig.Transformation.duplex_type, so
    // changing these constants changes which modes a transformation can name.
    public static class Duplex {
        public List<Option> option;

        public static class Option {
            public Type type;
            public boolean is_default;

            @Override
            public String toString() {
                return "PrinterDescriptionSection.Duplex.Option(" +
                        "type=" + type +
                        ", is_default=" + is_default +
                        ')';
            }
        }

        public enum Type {
            NO_DUPLEX,
            LONG_EDGE,
            SHORT_EDGE
        }

        @Override
        public String toString() {
            return "PrinterDescriptionSection.Duplex(" +
                    "option=" + option +
                    ')';
        }
    }

    // Top-level colour options. PrintingSpeed.Option reuses Color.Type, while Marker declares its
    // own separate Color class.
    public static class Color {
        public List<Option> option;

        public enum Type {
            STANDARD_COLOR,
            STANDARD_MONOCHROME,
            CUSTOM_COLOR,
            CUSTOM_MONOCHROME,
            AUTO
        }

        /**
         * The type, vendor_id and display names are independent fields. Nothing ties a custom
         * display name to the CUSTOM_ types.
         */
        public static class Option {
            public String vendor_id;
            public Type type;
            public String custom_display_name;
            public boolean is_defalut;
            public List<LocalizedString> custom_display_name_localized;

            @Override
            public String toString() {
                return "PrinterDescriptionSection.Color.Option(" +
                        "vendor_id=" + vendor_id +
                        ", type=" + type +
                        ", custom_display_name=" + custom_display_name +
                        ", is_defalut=" + is_defalut +
                        ", custom_display_name_localized=" + custom_display_name_localized +
                        ')';
            }
        }

        @Override
        public String toString() {
            return "PrinterDescriptionSection.Color(" +
                    "option=" + option +
                    ')';
        }
    }

    // Pairs a locale constant with text. Because it is Serializable, Java serialization of the
    // Serializable vendor capability types, which hold lists of these entries, can include them.
    public static class LocalizedString implements Serializable {
        /**
         * Null when the input's locale string matches no constant name exactly; for example, a
         * lower-case en_gb does not match EN_GB. The value field still loads.
         */
        public Locale locale;
        public String value;

        /**
         * Regional variants are separate constants joined by an underscore, such as EN_GB next to
         * EN. Nothing here falls back from a variant to its base locale.
         */
        public enum Locale {
            AF, AM, AR, AR_XB, BG, BN, CA, CS, CY, DA, DE, DE_AT, DE_CH, EL, EN, EN_GB, EN_IE, EN_IN, EN_SG, EN_XA,
            EN_XC, EN_ZA, ES, ES_419, ES_AR, ES_BO, ES_CL, ES_CO, ES_CR, ES_DO, ES_EC, ES_GT, ES_HN, ES_MX, ES_NI,
            ES_PA, ES_PE, ES_PR, ES_PY, ES_SV, ES_US, ES_UY, ES_VE, ET, EU, FA, FI, FR, FR_CA, FR_CH, GL, GU, HE,
            HI, HR, HU, HY, ID, IN, IT, JA, KA, KM, KN, KO, LN, LO, LT, LV, ML, MO, MR, MS, NB, NE, NL, NO, PL,
            PT, PT_BR, PT_PT, RM, RO, RU, SK, SL, SR, SR_LATN, SV, SW, TA, TE, TH, TL, TR, UK, UR, VI, ZH, ZH_CN,
            ZH_HK, ZH_TW, ZU
        }

        @Override
        public String toString() {
            return "PrinterDescriptionSection.LocalizedString(" +
                    "locale=" + locale +
                    ", value=" + value +
                    ')';
        }
    }

    // Describes one vendor-defined setting. type says which of range_cap, select_cap or
    // typed_value_cap goes with it, but nothing here ensures that only that one is set or that it
    // is set at all.
    public static class VendorCapability implements Serializable {
        public String id;
        public String display_name;
        public Type type;
        /**
         * At most one of these three is expected to match type. When the input leaves all three
         * out, they stay null.
         */
        public RangeCapability range_cap;
        public SelectCapability select_cap;
        public TypedValueCapability typed_value_cap;
        public List<LocalizedString> display_name_localized;

        public enum Type {
            RANGE, // # The 'range_cap' attribute is included in the response object and specifies the range in addition to the default.
            SELECT, // # The 'select_cap' attribute is included in the request and response objects listing all supported keyword values.
            TYPED_VALUE // # The 'typed_value_cap' attribute is included in the request and response objects specifying the value and its type.
        }

        /**
         * The bounds and the default are kept as strings, so a numeric comparison needs parsing
         * that value_type guides. Compared as strings, "10" sorts before "9".
         */
        public static class RangeCapability implements Serializable {
            public ValueType value_type;
            /**
             * Not checked against min or max. A value outside the range loads unchanged.
             */
            public String deflt;
            public String min;
            public String max;

            public enum ValueType {
                FLOAT, INTEGER
            }

            @Override
            public String toString() {
                return "PrinterDescriptionSection.VendorCapability.RangeCapability(" +
                        "value_type=" + value_type +
                        ", deflt=" + deflt +
                        ", min=" + min +
                        ", max=" + max +
                        ')';
            }
        }

        /**
         * Select-style capability whose choices are the option list. Duplicate values are not
         * rejected.
         */
        public static class SelectCapability implements Serializable {
            public List<Option> option;

            /**
             * One selectable value with its label, its localized labels and a default flag.
             * Nothing enforces a single default across the list.
             */
            public static class Option implements Serializable {
                public String value;
                public String display_name;
                public boolean is_default;
                public List<LocalizedString> display_name_localized;

                @Override
                public String toString() {
                    return "PrinterDescriptionSection.VendorCapability.SelectCapability.Option(" +
                            "value=" + value +
                            ", display_name=" + display_name +
                            ", is_default=" + is_default +
                            ", display_name_localized=" + display_name_localized +
                            ')';
                }
            }

            @Override
            public String toString() {
                return "PrinterDescriptionSection.VendorCapability.SelectCapability(" +
                        "option=" + option +
                        ')';
            }
        }

        /**
         * Unlike RangeCapability, value_type here is a free string rather than an enum, so any
         * type name is accepted and an unknown name does not turn into null.
         */
        public static class TypedValueCapability implements Serializable {
            public String value_type;
            public String deflt;

            @Override
            public String toString() {
                return "PrinterDescriptionSection.VendorCapability.TypedValueCapability(" +
                        "value_type=" + value_type +
                        ", deflt=" + deflt +
                        ')';
            }
        }

        @Override
        public String toString() {
            return "PrinterDescriptionSection.VendorCapability(" +
                    "id=" + id +
                    ", display_name=" + display_name +
                    ", type=" + type +
                    ", range_cap=" + range_cap +
                    ", select_cap=" + select_cap +
                    ", typed_value_cap=" + typed_value_cap +
                    ", display_name_localized=" + display_name_localized +
                    ')';
        }
    }

    // Carries only a vendor_id string, and toString shows that field alone.
    public static class MediaPath {
        public String vendor_id;

        @Override
        public String toString() {
            return "PrinterDescriptionSection.MediaPath(" +
                    "vendor_id=" + vendor_id +
                    ')';
        }
    }

    // A printer cover entry: its kind, position index and display names.
    public static class Cover {
        public String vendor_id;
        public Type type;
        /**
         * An int that reads 0 when absent, so a real index 0 and a missing index look the same.
         */
        public int index;
        public String custom_display_name;
        public List<LocalizedString> custom_display_name_localized;

        public enum Type {
            CUSTOM,
            DOOR,
            COVER
        }

        @Override
        public String toString() {
            return "PrinterDescriptionSection.Cover(" +
                    "vendor_id=" + vendor_id +
                    ", type=" + type +
                    ", index=" + index +
                    ", custom_display_name=" + custom_display_name +
                    ", custom_display_name_localized=" + custom_display_name_localized +
                    ')';
        }
    }

    // Inside Marker, the names Color and Type resolve to Marker's own nested types, not to the
    // top-level Color, so the color field below is a Marker.Color.
    public static class Marker {
        public Type type;
        public String vendor_id;
        public Color color;
        public String custom_display_name;
        public List<LocalizedString> custom_display_name_localized;

        /**
         * Has its own Type enum of ink and toner colours and shares nothing with the top-level
         * Color class except the name.
         */
        public static class Color {
            public Type type;
            public String custom_display_name;
            public List<LocalizedString> custom_display_name_localized;

            /**
             * Java allows the trailing comma after the last constant, and it adds nothing.
             */
            public enum Type {
                CUSTOM,
                BLACK,
                COLOR,
                CYAN,
                MAGENTA,
                YELLOW,
                LIGHT_CYAN,
                LIGHT_MAGENTA,
                GRAY,
                LIGHT_GRAY,
                PIGMENT_BLACK,
                MATTE_BLACK,
                PHOTO_CYAN,
                PHOTO_MAGENTA,
                PHOTO_YELLOW,
                PHOTO_GRAY,
                RED,
                GREEN,
                BLUE,
            }

            @Override
            public String toString() {
                return "PrinterDescriptionSection.Marker.Color(" +
                        "type=" + type +
                        ", custom_display_name=" + custom_display_name +
                        ", custom_display_name_localized=" + custom_display_name_localized +
                        ')';
            }
        }

        public enum Type {
            CUSTOM,
            TONER,
            INK,
            STAPLES
        }

        @Override
        public String toString() {
            // Prints vendor_id before type, which is not the declaration order. Only the text
            // layout differs; the fields do not.
            return "PrinterDescriptionSection.Marker(" +
                    "vendor_id=" + vendor_id +
                    ", type=" + type +
                    ", color=" + color +
                    ", custom_display_name=" + custom_display_name +
                    ", custom_display_name_localized=" + custom_display_name_localized +
                    ')';
        }
    }

    // Has the same field layout as Cover and InputTrayUnit, with its own Type enum. Its index also
    // reads 0 when absent.
    public static class OutputBinUnit {
        public String vendor_id;
        public Type type;
        public int index;
        public String custom_display_name;
        public List<LocalizedString> custom_display_name_localized;

        public enum Type {
            CUSTOM,
            OUTPUT_BIN,
            MAILBOX,
            STACKER
        }

        @Override
        public String toString() {
            return "PrinterDescriptionSection.OutputBinUnit(" +
                    "vendor_id=" + vendor_id +
                    ", type=" + type +
                    ", index=" + index +
                    ", custom_display_name=" + custom_display_name +
                    ", custom_display_name_localized=" + custom_display_name_localized +
                    ')';
        }
    }

    // Has the same layout as OutputBinUnit. A type string outside these seven names loads as null.
    public static class InputTrayUnit {
        public String vendor_id;
        public Type type;
        public int index;
        public String custom_display_name;
        public List<LocalizedString> custom_display_name_localized;

        public enum Type {
            CUSTOM,
            INPUT_TRAY,
            BYPASS_TRAY,
            MANUAL_FEED_TRAY,
            LCT,
            ENVELOPE_TRAY,
            ROLL
        }

        @Override
        public String toString() {
            return "PrinterDescriptionSection.InputTrayUnit(" +
                    "vendor_id=" + vendor_id +
                    ", type=" + type +
                    ", index=" + index +
                    ", custom_display_name=" + custom_display_name +
                    ", custom_display_name_localized=" + custom_display_name_localized +
                    ')';
        }
    }

    // Raster format settings: lists of supported resolutions and document types, one sheet-back
    // mode, two flags and a list of page transformations.
    public static class PwgRasterConfig {
        /**
         * Null when absent. Entries keep input order, and duplicates are not removed.
         */
        public List<Resolution> document_resolution_supported;
        public List<PwgDocumentTypeSupported> document_type_supported;
        public DocumentSheetBack document_sheet_back;
        /**
         * Both flags stay false when absent, so an absent flag and an explicit false cannot be
         * told apart.
         */
        public boolean reverse_order_streaming;
        public boolean rotate_all_pages;
        public List<Transformation> transformation;

        /**
         * A resolution pair along the cross-feed and feed directions. Each is 0 when absent.
         */
        public static class Resolution {
            public int cross_feed_dir;
            public int feed_dir;

            @Override
            public String toString() {
                return "PrinterDescriptionSection.PwgRasterConfig.Resolution(" +
                        "cross_feed_dir=" + cross_feed_dir +
                        ", feed_dir=" + feed_dir +
                        ')';
            }
        }

        /**
         * Each name ends with a bit-depth suffix, such as SRGB_8 beside SRGB_16. Gson reads each
         * one by its exact name.
         */
        public enum PwgDocumentTypeSupported {
            BLACK_1,
            SGRAY_1,
            ADOBE_RGB_8,
            BLACK_8,
            CMYK_8,
            DEVICE1_8,
            DEVICE2_8,
            DEVICE3_8,
            DEVICE4_8,
            DEVICE5_8,
            DEVICE6_8,
            DEVICE7_8,
            DEVICE8_8,
            DEVICE9_8,
            DEVICE10_8,
            DEVICE11_8,
            DEVICE12_8,
            DEVICE13_8,
            DEVICE14_8,
            DEVICE15_8,
            RGB_8,
            SGRAY_8,
            SRGB_8,
            ADOBE_RGB_16,
            BLACK_16,
            CMYK_16,
            DEVICE1_16,
            DEVICE2_16,
            DEVICE3_16,
            DEVICE4_16,
            DEVICE5_16,
            DEVICE6_16,
            DEVICE7_16,
            DEVICE8_16,
            DEVICE9_16,
            DEVICE10_16,
            DEVICE11_16,
            DEVICE12_16,
            DEVICE13_16,
            DEVICE14_16,
            DEVICE15_16,
            RGB_16,
            SGRAY_16,
            SRGB_16
        }

        public enum DocumentSheetBack {
            NORMAL,
            ROTATED,
            MANUAL_TUMBLE,
            FLIPPED
        }

        /**
         * Pairs an operation with the pages it applies to. duplex_type limits it to the listed
         * Duplex.Type modes, and a null list means the input gave none.
         */
        public static class Transformation {
            public Operation operation;
            public Operand operand;
            public List<Duplex.Type> duplex_type;

            /**
             * An operation name outside these three loads as null, and the operand and duplex_type
             * still load.
             */
            public enum Operation {
                ROTATE_180,
                FLIP_ON_LONG_EDGE,
                FLIP_ON_SHORT_EDGE
            }

            public enum Operand {
                ALL_PAGES,
                ONLY_DUPLEXED_EVEN_PAGES,
                ONLY_DUPLEXED_ODD_PAGES,
                EVEN_PAGES,
                ODD_PAGES,
            }

            @Override
            public String toString() {
                return "PrinterDescriptionSection.PwgRasterConfig.Transformation(" +
                        "operation=" + operation +
                        ", operand=" + operand +
                        ", duplex_type=" + duplex_type +
                        ')';
            }
        }

        @Override
        public String toString() {
            return "PrinterDescriptionSection.PwgRasterConfig(" +
                    "document_resolution_supported=" + document_resolution_supported +
                    ", document_type_supported=" + document_type_supported +
                    ", document_sheet_back=" + document_sheet_back +
                    ", reverse_order_streaming=" + reverse_order_streaming +
                    ", rotate_all_pages=" + rotate_all_pages +
                    ", transformation=" + transformation +
                    ')';
        }
    }

    // Speed table in which each option applies to the listed colour types and media sizes.
    public static class PrintingSpeed {
        public List<Option> option;

        public static class Option {
            /**
             * A float, so a fractional rate such as 12.5 loads as written. It reads 0.0 when
             * absent.
             */
            public float speed_ppm;
            /**
             * Reuses Color.Type and MediaSize.Name, so only those enums' constant names are
             * accepted here, and any other string becomes a null element.
             */
            public List<Color.Type> color_type;
            public List<MediaSize.Name> media_size_name;

            @Override
            public String toString() {
                return "PrinterDescriptionSection.PrintingSpeed.Option(" +
                        "speed_ppm=" + speed_ppm +
                        ", color_type=" + color_type +
                        ", media_size_name=" + media_size_name +
                        ')';
            }
        }

        @Override
        public String toString() {
            return "PrinterDescriptionSection.PrintingSpeed(" +
                    "option=" + option +
                    ')';
        }
    }

    // The version bounds are plain strings, so comparing min_version with max_version is left to
    // callers.
    public static class SupportedContentType {
        public String content_type;
        public String min_version;
        public String max_version;

        @Override
        public String toString() {
            return "PrinterDescriptionSection.SupportedContentType(" +
                    "content_type=" + content_type +
                    ", min_version=" + min_version +
                    ", max_version=" + max_version +
                    ')';
        }
    }

    @Override
    public String toString() {
        // Lists the fields in a fixed order that starts with supported_content_type rather than
        // declaration order. Nested values expand through their own toString methods, so a full
        // description prints as one long line.
        return "PrinterDescriptionSection(" +
                "supported_content_type=" + supported_content_type +
                ", printing_speed=" + printing_speed +
                ", pwg_raster_config=" + pwg_raster_config +
                ", input_tray_unit=" + input_tray_unit +
                ", output_bin_unit=" + output_bin_unit +
                ", marker=" + marker +
                ", cover=" + cover +
                ", media_path=" + media_path +
                ", vendor_capability=" + vendor_capability +
                ", color=" + color +
                ", duplex=" + duplex +
                ", page_orientation=" + page_orientation +
                ", copies=" + copies +
                ", margins=" + margins +
                ", dpi=" + dpi +
                ", fit_to_page=" + fit_to_page +
                ", page_range=" + page_range +
                ", media_size=" + media_size +
                ", collate=" + collate +
                ", reverse_order=" + reverse_order +
                ')';
    }
}
