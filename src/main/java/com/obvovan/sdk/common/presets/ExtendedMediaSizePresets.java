package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.MediaSize;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Further media size presets that include card, photo and large paper sizes.
 */
public final class ExtendedMediaSizePresets {
    
    /**
     * Card and photo paper:
     * Business Card, Business Card Landscape, Hagaki, Index 4x6, Photo L, 
     * Photo 2L, A5, JIS B5, B5, Executive, A4, Letter
     */
    public static final List<MediaSize> cardAndPhotoSizes = Collections.unmodifiableList(Arrays.asList(
        MediaSize.BusinessCard,
        MediaSize.BusinessCardLandscape,
        MediaSize.Hagaki,
        MediaSize.Index4x6,
        MediaSize.PhotoL,
        MediaSize.Photo2L,
        MediaSize.A5,
        MediaSize.JISB5,
        MediaSize.B5,
        MediaSize.Executive,
        MediaSize.A4,
        MediaSize.Letter
    ));

    /**
     * All extended preset sizes: BusinessCard, BusinessCardLandscape,
     * Hagaki, Index4x6, PhotoL, Photo2L, A5, JISB5,
     * B5, Executive, A4, Letter, JISB4, B4, Legal, Ledger, A3
     */
    public static final List<MediaSize> allPresetSizes = Collections.unmodifiableList(Arrays.asList(
        MediaSize.BusinessCard,
        MediaSize.BusinessCardLandscape,
        MediaSize.Hagaki,
        MediaSize.Index4x6,
        MediaSize.PhotoL,
        MediaSize.Photo2L,
        MediaSize.A5,
        MediaSize.JISB5,
        MediaSize.B5,
        MediaSize.Executive,
        MediaSize.A4,
        MediaSize.Letter,
        MediaSize.JISB4,
        MediaSize.B4,
        MediaSize.Legal,
        MediaSize.Ledger,
        MediaSize.A3
    ));

    /**
     * Standard document sizes: Hagaki, Index4x6, PhotoL, Photo2L,
     * A5, JISB5, B5, Executive, A4, Letter, Legal
     */
    public static final List<MediaSize> standardSizes = Collections.unmodifiableList(Arrays.asList(
        MediaSize.Hagaki,
        MediaSize.Index4x6,
        MediaSize.PhotoL,
        MediaSize.Photo2L,
        MediaSize.A5,
        MediaSize.JISB5,
        MediaSize.B5,
        MediaSize.Executive,
        MediaSize.A4,
        MediaSize.Letter,
        MediaSize.Legal
    ));

    /**
     * Standard document sizes with large paper: JISB4, B4, Ledger, A3
     */
    public static final List<MediaSize> standardAndLargeSizes = Collections.unmodifiableList(Arrays.asList(
        MediaSize.Hagaki,
        MediaSize.Index4x6,
        MediaSize.PhotoL,
        MediaSize.Photo2L,
        MediaSize.A5,
        MediaSize.JISB5,
        MediaSize.B5,
        MediaSize.Executive,
        MediaSize.A4,
        MediaSize.Letter,
        MediaSize.Legal,
        MediaSize.JISB4,
        MediaSize.B4,
        MediaSize.Ledger,
        MediaSize.A3
    ));

    /**
     * Business card, hagaki, photos and standard documents
     */
    public static final List<MediaSize> mainSizes = Collections.unmodifiableList(Arrays.asList(
        MediaSize.BusinessCard,
        MediaSize.Hagaki,
        MediaSize.Index4x6,
        MediaSize.PhotoL,
        MediaSize.Photo2L,
        MediaSize.A5,
        MediaSize.JISB5,
        MediaSize.B5,
        MediaSize.Executive,
        MediaSize.A4,
        MediaSize.Letter,
        MediaSize.Legal
    ));

    /**
     * Business card, hagaki, photos and standard documents with large paper
     */
    public static final List<MediaSize> mainAndLargeSizes = Collections.unmodifiableList(Arrays.asList(
        MediaSize.BusinessCard,
        MediaSize.Hagaki,
        MediaSize.Index4x6,
        MediaSize.PhotoL,
        MediaSize.Photo2L,
        MediaSize.A5,
        MediaSize.JISB5,
        MediaSize.B5,
        MediaSize.Executive,
        MediaSize.A4,
        MediaSize.Letter,
        MediaSize.Legal,
        MediaSize.JISB4,
        MediaSize.B4,
        MediaSize.Ledger,
        MediaSize.A3
    ));
}
