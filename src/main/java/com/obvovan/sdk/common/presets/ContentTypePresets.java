/*
 * Holds one shared read-only list whose only element is IMAGE_JPEG, created once when the class is
 * first loaded.
 */
package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.ContentType;

import java.util.Collections;
import java.util.List;

/**
 * Presets for ContentTypes
 */
public final class ContentTypePresets {

    /**
     * ContentTypes with [IMAGE_JPEG] only
     */
    public static final List<ContentType> jpegOnly;

    static {
        jpegOnly = Collections.unmodifiableList(Collections.singletonList(ContentType.IMAGE_JPEG));
    }

}
