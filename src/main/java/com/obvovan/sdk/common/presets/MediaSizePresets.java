package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.MediaSize;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Fixed, read-only lists of media sizes grouped by device capability. Every list is wrapped with
 * Collections.unmodifiableList, so add, remove or set on any of them throws
 * UnsupportedOperationException, and callers must copy a list before changing it. The order of
 * entries is kept as written, so code that shows or walks these lists sees them in that order. The
 * same size may appear in several lists. allSizes follows MediaSize.values(), so it grows on its
 * own whenever a constant is added to the enum.
 */
public final class MediaSizePresets {

    /** Basic media sizes: A4, Letter, Legal, A5, Executive, B6, Folio */
    public static final List<MediaSize> basicSizes = Collections.unmodifiableList(Arrays.asList(
        MediaSize.A4,
        MediaSize.Letter,
        MediaSize.Legal,
        MediaSize.A5,
        MediaSize.Executive,
        MediaSize.B6,
        MediaSize.Folio
    ));

    /** Common print sizes: A4, Letter, Legal, A5, Executive, PhotoL, Index4x6, Photo2L, C5Envelope, DLEnvelope */
    public static final List<MediaSize> commonSizes = Collections.unmodifiableList(Arrays.asList(
        MediaSize.A4,
        MediaSize.Letter,
        MediaSize.Legal,
        MediaSize.A5,
        MediaSize.Executive,
        MediaSize.PhotoL,
        MediaSize.Index4x6,
        MediaSize.Photo2L,
        MediaSize.C5Envelope,
        MediaSize.DLEnvelope
    ));

    /** A3, Ledger, A4, Letter, Legal, A5, Executive, PhotoL, Index4x6, Photo2L, Hagaki, C5Envelope, DLEnvelope */
    public static final List<MediaSize> allEnvelopeAndCardSizes = Collections.unmodifiableList(Arrays.asList(
        MediaSize.A3,
        MediaSize.Ledger,
        MediaSize.A4,
        MediaSize.Letter,
        MediaSize.Legal,
        MediaSize.A5,
        MediaSize.Executive,
        MediaSize.PhotoL,
        MediaSize.Index4x6,
        MediaSize.Photo2L,
        MediaSize.Hagaki,
        MediaSize.C5Envelope,
        MediaSize.DLEnvelope
    ));

    /** All media sizes */
    public static final List<MediaSize> allSizes = Collections.unmodifiableList(
        Arrays.asList(MediaSize.values())
    );

    /** Media sizes: JISB5 and Hagaki */
    public static final List<MediaSize> hagakiJisB5Sizes = Collections.unmodifiableList(Arrays.asList(
        MediaSize.JISB5,
        MediaSize.Hagaki
    ));

    /** The JIS sizes - JISB4, JISB5 and Hagaki */
    public static final List<MediaSize> jisSizesWithHagaki = Collections.unmodifiableList(Arrays.asList(
        MediaSize.JISB4,
        MediaSize.JISB5,
        MediaSize.Hagaki
    ));

    /** JISB5 only */
    public static final List<MediaSize> jisB5Only = Collections.unmodifiableList(
        Collections.singletonList(MediaSize.JISB5)
    );

    /** JISB4, JISB5 only */
    public static final List<MediaSize> jisB4AndB5Sizes = Collections.unmodifiableList(Arrays.asList(
        MediaSize.JISB4,
        MediaSize.JISB5
    ));

    /** B5, JISB5 only */
    public static final List<MediaSize> b5AndJisB5Sizes = Collections.unmodifiableList(Arrays.asList(
        MediaSize.B5,
        MediaSize.JISB5
    ));
}
