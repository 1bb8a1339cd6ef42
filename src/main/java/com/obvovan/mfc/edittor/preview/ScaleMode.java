package com.obvovan.mfc.edittor.preview;

/**
 * Which way a pinch gesture scales the preview.
 */
public enum ScaleMode {
    /**
     * The value before any direction is known.
     */
    UNKNOWN,
    Larged,
    Smalled,
    FitPageAspect,
}
