package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.MediaSize;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Paper sizes that landscape-feed models print without the app rotating the page.
 */
public final class LandscapePaperSizePresets {

    /**
     * The list is read-only: add or set throws UnsupportedOperationException.
     */
    public static final List<MediaSize> paperSizes = Collections.unmodifiableList(Arrays.asList(
        MediaSize.A4,
        MediaSize.Letter
    ));
}
