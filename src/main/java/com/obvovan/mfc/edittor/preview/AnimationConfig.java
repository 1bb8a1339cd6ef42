/*
 * Fade-out length in milliseconds, copied once into TouchPreviewView's animation constant.
 */
package com.obvovan.mfc.edittor.preview;

class AnimationConfig {
    public static int durationMs = 500;
}
