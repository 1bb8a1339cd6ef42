/*
 * Describes, for three printer models, which media types and sizes each paper feeding tray
 * accepts, and answers whether a given tray, media type and size combination is allowed.
 * createSkipTrayConstraint matches the model name by case-insensitive substring and builds
 * per-tray lists for the given country spec; it returns null for other models. The result is a
 * tree: each FeedingTrayMediaTypeSizeConstraint maps one tray to MediaTypeSizeConstraint entries,
 * and each entry maps one media type to its sizes. isSupportedSettings walks that tree from tray
 * to type to size. Several trays and types share the same list objects rather than copies.
 */
package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.printer.PaperFeedingTray;
import com.obvovan.sdk.common.device.printer.PrintMediaType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Instances are built by createSkipTrayConstraint or by the public constructor with a
 * caller-supplied list, and are queried through the lookup and isSupportedSettings methods.
 */
public class SkipTrayConstraint implements Serializable {
    /**
     * Order matters. Lookups return the first entry whose tray matches, and getFeedingTrays
     * reports trays in this order.
     */
    private List<FeedingTrayMediaTypeSizeConstraint> feedingTrayMediaTypeSizeConstraints;
    public final static String MODEL_MFC_J6999CDW = "MFC-J6999CDW";
    public final static String MODEL_MFC_J6947DW = "MFC-J6947DW";
    public final static String MODEL_HL_J6100DW = "HL-J6100DW";
    /**
     * Matching uppercases only the input with Locale.US and then checks contains against these
     * names. The names must therefore stay upper-case, or no input will ever match them.
     */
    public  final static List<String> SKIP_TRAY_3BIN_MODELS = Arrays.asList(MODEL_MFC_J6999CDW, MODEL_MFC_J6947DW, MODEL_HL_J6100DW);

    /**
     * Stores the given list by reference. A null or empty list makes every lookup return null and
     * isSupportedSettings return false.
     */
    public SkipTrayConstraint(List<FeedingTrayMediaTypeSizeConstraint> feedingTrayMediaTypeSizeConstraints) {
        this.feedingTrayMediaTypeSizeConstraints = feedingTrayMediaTypeSizeConstraints;
    }

    /**
     * Returns null for a null, empty or unknown model name; the first check rules out a null value
     * before toUpperCase runs. A null countrySpec matches none of the country branches, so only
     * the base size lists are used.
     */
    public static SkipTrayConstraint createSkipTrayConstraint(String selectedModel, CountrySpec countrySpec) {
        if (!isSkipTray3BinModel(selectedModel)) {
            return null;
        }

        // Branches use the same upper-casing and contains test as isSkipTray3BinModel, and the
        // first match wins. For example, "brother mfc-j6947dw" becomes "BROTHER MFC-J6947DW" and
        // takes the second branch.
        selectedModel = selectedModel.toUpperCase(Locale.US);
        if (selectedModel.contains(MODEL_MFC_J6999CDW)) {
            List<FeedingTrayMediaTypeSizeConstraint> tray123Constraints = new ArrayList<>();
            // Each size list is a fresh, mutable ArrayList, because the country-specific sizes are
            // appended afterward.
            List<MediaSize> tray123SupportedMediaSize = new ArrayList<MediaSize>() {{
                add(MediaSize.A4);
                add(MediaSize.Letter);
                add(MediaSize.Executive);
                add(MediaSize.A3);
                add(MediaSize.Ledger);
                add(MediaSize.Legal);
                add(MediaSize.A5);
                add(MediaSize.A6);
                add(MediaSize.Index4x6);
                add(MediaSize.PhotoL);
                add(MediaSize.Photo2L);
                add(MediaSize.DLEnvelope);
            }};
            List<MediaSize> mpTraySupportedMediaSize = new ArrayList<MediaSize>() {{
                add(MediaSize.A4);
                add(MediaSize.Letter);
                add(MediaSize.A3);
                add(MediaSize.Ledger);
                add(MediaSize.Legal);
            }};
            // Japan adds Hagaki, JISB5 and JISB4 to both size lists. EastAsia and China add only
            // JISB5 and JISB4. Any other country spec adds nothing, which leaves 12 sizes in the
            // first list and 5 in the second.
            if (countrySpec == CountrySpec.Japan) {
                tray123SupportedMediaSize.add(MediaSize.Hagaki);
                tray123SupportedMediaSize.add(MediaSize.JISB5);
                tray123SupportedMediaSize.add(MediaSize.JISB4);

                mpTraySupportedMediaSize.add(MediaSize.Hagaki);
                mpTraySupportedMediaSize.add(MediaSize.JISB5);
                mpTraySupportedMediaSize.add(MediaSize.JISB4);
            } else if (countrySpec == CountrySpec.EastAsia || countrySpec == CountrySpec.China) {
                tray123SupportedMediaSize.add(MediaSize.JISB5);
                tray123SupportedMediaSize.add(MediaSize.JISB4);

                mpTraySupportedMediaSize.add(MediaSize.JISB5);
                mpTraySupportedMediaSize.add(MediaSize.JISB4);
            }
            List<PrintMediaType> tray123SupportedMediaTypes = Arrays.asList(PrintMediaType.Plain, PrintMediaType.InkjetPaper, PrintMediaType.Photographic, PrintMediaType.RecycledPaper);
            List<MediaTypeSizeConstraint> tray123MediaTypeSizeConstraints = new ArrayList<>();
            for (PrintMediaType type : tray123SupportedMediaTypes) {
                // Every media type receives the same tray123SupportedMediaSize object, so a later
                // change to that list would show up under all four types.
                tray123MediaTypeSizeConstraints.add(new MediaTypeSizeConstraint(type, tray123SupportedMediaSize));
            }
            // AutoTray, MPTray and Tray1 all share one tray123MediaTypeSizeConstraints list. This
            // gives each of them the four media types with the larger size list.
            FeedingTrayMediaTypeSizeConstraint tray1Constraint = new FeedingTrayMediaTypeSizeConstraint(PaperFeedingTray.AutoTray, tray123MediaTypeSizeConstraints);
            FeedingTrayMediaTypeSizeConstraint mpTrayConstraint = new FeedingTrayMediaTypeSizeConstraint(PaperFeedingTray.MPTray, tray123MediaTypeSizeConstraints);
            FeedingTrayMediaTypeSizeConstraint tray2Constraint = new FeedingTrayMediaTypeSizeConstraint(PaperFeedingTray.Tray1, tray123MediaTypeSizeConstraints);

            tray123Constraints.add(tray1Constraint);
            tray123Constraints.add(mpTrayConstraint);
            tray123Constraints.add(tray2Constraint);

            // Despite its name, this plain-only list with mpTraySupportedMediaSize is given to
            // Tray2 and Tray3 below, not to MPTray.
            List<PrintMediaType> mpTraySupportedMediaTypes = Arrays.asList(PrintMediaType.Plain);
            List<MediaTypeSizeConstraint> mpTrayMediaTypeSizeConstraints = new ArrayList<>();
            for (PrintMediaType type : mpTraySupportedMediaTypes) {
                mpTrayMediaTypeSizeConstraints.add(new MediaTypeSizeConstraint(type, mpTraySupportedMediaSize));
            }
            // Tray2 and Tray3 accept only Plain paper, in the five base sizes plus any country
            // additions.
            FeedingTrayMediaTypeSizeConstraint tray3Constraint =
                    new FeedingTrayMediaTypeSizeConstraint(PaperFeedingTray.Tray2, mpTrayMediaTypeSizeConstraints);
            FeedingTrayMediaTypeSizeConstraint tray4Constraint =
                    new FeedingTrayMediaTypeSizeConstraint(PaperFeedingTray.Tray3, mpTrayMediaTypeSizeConstraints);

            tray123Constraints.add(tray3Constraint);
            tray123Constraints.add(tray4Constraint);
            // The returned list holds five entries in the order AutoTray, MPTray, Tray1, Tray2,
            // Tray3.
            return new SkipTrayConstraint(tray123Constraints);
        } else if (selectedModel.contains(MODEL_MFC_J6947DW)) {
            List<FeedingTrayMediaTypeSizeConstraint> tray123Constraints = new ArrayList<>();
            List<MediaSize> tray123SupportedMediaSize = new ArrayList<MediaSize>() {{
                add(MediaSize.A4);
                add(MediaSize.Letter);
                add(MediaSize.Executive);
                add(MediaSize.A3);
                add(MediaSize.Ledger);
                add(MediaSize.Legal);
                add(MediaSize.Folio);
                add(MediaSize.A5);
                add(MediaSize.A6);
                add(MediaSize.Index4x6);
                add(MediaSize.PhotoL);
                add(MediaSize.Photo2L);
                add(MediaSize.C5Envelope);
                add(MediaSize.DLEnvelope);
            }};
            List<MediaSize> mpTraySupportedMediaSize = new ArrayList<MediaSize>() {{
                add(MediaSize.A4);
                add(MediaSize.Letter);
                add(MediaSize.A3);
                add(MediaSize.Ledger);
                add(MediaSize.Legal);
            }};
            if (countrySpec == CountrySpec.Japan) {
                tray123SupportedMediaSize.add(MediaSize.Hagaki);
                tray123SupportedMediaSize.add(MediaSize.JISB5);

                mpTraySupportedMediaSize.add(MediaSize.Hagaki);
                mpTraySupportedMediaSize.add(MediaSize.JISB5);
            } else if (countrySpec == CountrySpec.EastAsia || countrySpec == CountrySpec.China) {
                tray123SupportedMediaSize.add(MediaSize.JISB5);

                mpTraySupportedMediaSize.add(MediaSize.JISB5);
            }
            List<PrintMediaType> tray123SupportedMediaTypes = Arrays.asList(PrintMediaType.Plain, PrintMediaType.InkjetPaper, PrintMediaType.Photographic, PrintMediaType.RecycledPaper);
            List<MediaTypeSizeConstraint> tray123MediaTypeSizeConstraints = new ArrayList<>();
            for (PrintMediaType type : tray123SupportedMediaTypes) {
                tray123MediaTypeSizeConstraints.add(new MediaTypeSizeConstraint(type, tray123SupportedMediaSize));
            }
            FeedingTrayMediaTypeSizeConstraint tray1Constraint = new FeedingTrayMediaTypeSizeConstraint(PaperFeedingTray.AutoTray, tray123MediaTypeSizeConstraints);
            FeedingTrayMediaTypeSizeConstraint mpTrayConstraint = new FeedingTrayMediaTypeSizeConstraint(PaperFeedingTray.MPTray, tray123MediaTypeSizeConstraints);
            FeedingTrayMediaTypeSizeConstraint tray2Constraint = new FeedingTrayMediaTypeSizeConstraint(PaperFeedingTray.Tray1, tray123MediaTypeSizeConstraints);

            tray123Constraints.add(tray1Constraint);
            tray123Constraints.add(mpTrayConstraint);
            tray123Constraints.add(tray2Constraint);

            List<PrintMediaType> mpTraySupportedMediaTypes = Arrays.asList(PrintMediaType.Plain);
            List<MediaTypeSizeConstraint> mpTrayMediaTypeSizeConstraints = new ArrayList<>();
            for (PrintMediaType type : mpTraySupportedMediaTypes) {
                mpTrayMediaTypeSizeConstraints.add(new MediaTypeSizeConstraint(type, mpTraySupportedMediaSize));
            }
            FeedingTrayMediaTypeSizeConstraint tray3Constraint =
                    new FeedingTrayMediaTypeSizeConstraint(PaperFeedingTray.Tray2, mpTrayMediaTypeSizeConstraints);
            FeedingTrayMediaTypeSizeConstraint tray4Constraint =
                    new FeedingTrayMediaTypeSizeConstraint(PaperFeedingTray.Tray3, mpTrayMediaTypeSizeConstraints);

            tray123Constraints.add(tray3Constraint);
            tray123Constraints.add(tray4Constraint);
            return new SkipTrayConstraint(tray123Constraints);
        } else if (selectedModel.contains(MODEL_HL_J6100DW)) {
            List<FeedingTrayMediaTypeSizeConstraint> tray123Constraints = new ArrayList<>();
            List<MediaSize> tray123SupportedMediaSize = new ArrayList<MediaSize>() {{
                add(MediaSize.A4);
                add(MediaSize.Letter);
                add(MediaSize.Executive);
                add(MediaSize.A3);
                add(MediaSize.Ledger);
                add(MediaSize.Legal);
                add(MediaSize.Folio);
                add(MediaSize.A5);
                add(MediaSize.A6);
                add(MediaSize.Index4x6);
                add(MediaSize.PhotoL);
                add(MediaSize.Photo2L);
                add(MediaSize.C5Envelope);
                add(MediaSize.DLEnvelope);
            }};
            List<MediaSize> mpTraySupportedMediaSize = new ArrayList<MediaSize>() {{
                add(MediaSize.A4);
                add(MediaSize.Letter);
                add(MediaSize.A3);
                add(MediaSize.Ledger);
                add(MediaSize.Legal);
            }};
            if (countrySpec == CountrySpec.Japan) {
                tray123SupportedMediaSize.add(MediaSize.Hagaki);
                tray123SupportedMediaSize.add(MediaSize.JISB5);

                mpTraySupportedMediaSize.add(MediaSize.Hagaki);
                mpTraySupportedMediaSize.add(MediaSize.JISB5);
            } else if (countrySpec == CountrySpec.EastAsia || countrySpec == CountrySpec.China) {
                tray123SupportedMediaSize.add(MediaSize.JISB5);

                mpTraySupportedMediaSize.add(MediaSize.JISB5);
            }
            List<PrintMediaType> tray123SupportedMediaTypes = Arrays.asList(PrintMediaType.Plain, PrintMediaType.InkjetPaper, PrintMediaType.Photographic, PrintMediaType.RecycledPaper);
            List<MediaTypeSizeConstraint> tray123MediaTypeSizeConstraints = new ArrayList<>();
            for (PrintMediaType type : tray123SupportedMediaTypes) {
                tray123MediaTypeSizeConstraints.add(new MediaTypeSizeConstraint(type, tray123SupportedMediaSize));
            }
            FeedingTrayMediaTypeSizeConstraint tray1Constraint = new FeedingTrayMediaTypeSizeConstraint(PaperFeedingTray.AutoTray, tray123MediaTypeSizeConstraints);
            FeedingTrayMediaTypeSizeConstraint mpTrayConstraint = new FeedingTrayMediaTypeSizeConstraint(PaperFeedingTray.MPTray, tray123MediaTypeSizeConstraints);
            FeedingTrayMediaTypeSizeConstraint tray2Constraint = new FeedingTrayMediaTypeSizeConstraint(PaperFeedingTray.Tray1, tray123MediaTypeSizeConstraints);

            tray123Constraints.add(tray1Constraint);
            tray123Constraints.add(mpTrayConstraint);
            tray123Constraints.add(tray2Constraint);

            List<PrintMediaType> mpTraySupportedMediaTypes = Arrays.asList(PrintMediaType.Plain);
            List<MediaTypeSizeConstraint> mpTrayMediaTypeSizeConstraints = new ArrayList<>();
            for (PrintMediaType type : mpTraySupportedMediaTypes) {
                mpTrayMediaTypeSizeConstraints.add(new MediaTypeSizeConstraint(type, mpTraySupportedMediaSize));
            }
            FeedingTrayMediaTypeSizeConstraint tray3Constraint =
                    new FeedingTrayMediaTypeSizeConstraint(PaperFeedingTray.Tray2, mpTrayMediaTypeSizeConstraints);
            FeedingTrayMediaTypeSizeConstraint tray4Constraint =
                    new FeedingTrayMediaTypeSizeConstraint(PaperFeedingTray.Tray3, mpTrayMediaTypeSizeConstraints);

            tray123Constraints.add(tray3Constraint);
            tray123Constraints.add(tray4Constraint);
            return new SkipTrayConstraint(tray123Constraints);
        }
        return null;
    }

    /**
     * Null and empty input return false. Otherwise the input is uppercased and checked for
     * containing any listed name, so "hl-j6100dw series" returns true.
     */
    public static boolean isSkipTray3BinModel(String selectedModel) {
        if (selectedModel == null || "".equals(selectedModel)) {
            return false;
        }
        for (String modelName : SKIP_TRAY_3BIN_MODELS) {
            if (selectedModel.toUpperCase(Locale.US).contains(modelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats a null list and an empty list the same, so callers need a single check.
     */
    private static <T> boolean isValidList(List<T> list) {
        return (list != null) && (list.size() != 0);
    }

    /**
     * Linear search by == on the tray. Returns the first matching entry, or null when the list is
     * null or empty or when no entry matches.
     */
    public FeedingTrayMediaTypeSizeConstraint getFeedingTrayMediaTypeSizeConstraint(PaperFeedingTray feedingTray) {
        if (!isValidList(feedingTrayMediaTypeSizeConstraints)) {
            return null;
        }

        for (FeedingTrayMediaTypeSizeConstraint constraint : feedingTrayMediaTypeSizeConstraints) {
            if (constraint.feedingTray == feedingTray) {
                return constraint;
            }
        }
        return null;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change this constraint.
     */
    public List<FeedingTrayMediaTypeSizeConstraint> getFeedingTrayMediaTypeSizeConstraints() {
        return feedingTrayMediaTypeSizeConstraints;
    }

    /**
     * Builds a new list of trays in stored order, or returns null when there are no constraints.
     * For the models built above, the result is AutoTray, MPTray, Tray1, Tray2, Tray3.
     */
    public List<PaperFeedingTray> getFeedingTrays() {
        if (!isValidList(feedingTrayMediaTypeSizeConstraints)) {
            return null;
        }

        List<PaperFeedingTray> feedingTrays = new ArrayList<>();
        for (FeedingTrayMediaTypeSizeConstraint constraint : feedingTrayMediaTypeSizeConstraints) {
            feedingTrays.add(constraint.feedingTray);
        }
        return feedingTrays;
    }

    /**
     * Each step returns false as soon as a level lacks the value, and true comes only when the
     * tray, then the type, then the size are all found. For example, with MFC-J6999CDW and Japan,
     * (Tray2, Plain, JISB4) gives true, but (Tray2, Photographic, A4) gives false because Tray2
     * lists only Plain. (MPTray, Photographic, A6) gives true because MPTray shares the larger
     * lists.
     */
    public boolean isSupportedSettings(PaperFeedingTray feedingTray, PrintMediaType printMediaType, MediaSize mediaSize) {
        if (!isValidList(feedingTrayMediaTypeSizeConstraints)) {
            return false;
        }

        List<PaperFeedingTray> feedingTrays = getFeedingTrays();
        if (!isValidList(feedingTrays) || !feedingTrays.contains(feedingTray)) {
            return false;
        }

        FeedingTrayMediaTypeSizeConstraint feedingTrayMediaTypeSizeConstraint = getFeedingTrayMediaTypeSizeConstraint(feedingTray);
        if (feedingTrayMediaTypeSizeConstraint == null) {
            return false;
        }

        List<PrintMediaType> printMediaTypes = feedingTrayMediaTypeSizeConstraint.getMediaTypes();
        if (!isValidList(printMediaTypes) || !printMediaTypes.contains(printMediaType)) {
            return false;
        }
        // Reached only when printMediaTypes contains the type, and it uses the same first-match
        // rule as getMediaTypes.
        MediaTypeSizeConstraint mediaTypeSizeConstraint = feedingTrayMediaTypeSizeConstraint.getMediaTypeSizeConstraint(printMediaType);
        if (mediaTypeSizeConstraint == null) {
            return false;
        }
        List<MediaSize> mediaSizeList = mediaTypeSizeConstraint.getMediaSizes();
        if (!isValidList(mediaSizeList) || !mediaSizeList.contains(mediaSize)) {
            return false;
        }
        return true;
    }

    /**
     * Pairs one feeding tray with its per-media-type size lists. The outer class reads the private
     * feedingTray field directly, which is allowed because the class is nested.
     */
    public static class FeedingTrayMediaTypeSizeConstraint implements Serializable {
        private PaperFeedingTray feedingTray;
        private List<MediaTypeSizeConstraint> mediaTypeSizeConstraints;

        public FeedingTrayMediaTypeSizeConstraint(PaperFeedingTray feedingTray, List<MediaTypeSizeConstraint> mediaTypeSizeConstraints) {
            this.feedingTray = feedingTray;
            this.mediaTypeSizeConstraints = mediaTypeSizeConstraints;
        }

        public PaperFeedingTray getFeedingTray() {
            return feedingTray;
        }

        /**
         * Returns the first entry whose media type equals the argument by ==, or null when the
         * list is null or empty or when no entry matches.
         */
        public MediaTypeSizeConstraint getMediaTypeSizeConstraint(PrintMediaType mediaType) {
            if (!isValidList(mediaTypeSizeConstraints)) {
                return null;
            }
            for (MediaTypeSizeConstraint constraint : mediaTypeSizeConstraints) {
                if (constraint.mediaType == mediaType) {
                    return constraint;
                }
            }
            return null;
        }

        public List<MediaTypeSizeConstraint> getMediaTypeSizeConstraints() {
            return mediaTypeSizeConstraints;
        }

        /**
         * Builds a new list of media types in stored order, or returns null when there are no
         * entries. isSupportedSettings uses it to test membership.
         */
        public List<PrintMediaType> getMediaTypes() {
            if (!isValidList(mediaTypeSizeConstraints)) {
                return null;
            }

            List<PrintMediaType> mediaTypes = new ArrayList<>();
            for (MediaTypeSizeConstraint constraint : mediaTypeSizeConstraints) {
                mediaTypes.add(constraint.mediaType);
            }
            return mediaTypes;
        }
    }

    /**
     * Pairs one media type with its allowed sizes. The size list is held by reference, so it is
     * the same object that other entries built from it also hold.
     */
    public static class MediaTypeSizeConstraint implements Serializable {
        private PrintMediaType mediaType;
        private List<MediaSize> mediaSizes;

        public MediaTypeSizeConstraint(PrintMediaType mediaType, List<MediaSize> mediaSizes) {
            this.mediaType = mediaType;
            this.mediaSizes = mediaSizes;
        }

        public List<MediaSize> getMediaSizes() {
            return mediaSizes;
        }
        public PrintMediaType getMediaType() {
            return mediaType;
        }
    }
}
